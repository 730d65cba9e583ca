/*
 * Binds each invite-list row into a recycled item_invite_search view; a row can be a phone
 * contact, an enterprise account or a remote meeting room. getView first resets per-row
 * visibility, then decides whether the row opens a group header. It then fills the avatar, title,
 * subtitle and checkbox according to the item's type. Two flags set from outside change the
 * layout: setSelected hides group headers and changes how external accounts look, and
 * setRemoveButton swaps the checkbox for a remove button. Rows get a click listener only while
 * isEditable is set.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.db.ContactsDao;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;

public class InviteAdapter extends InviteBaseAdapter {
    private static final String TAG = "InviteAdapter";
    /**
     * When true, group headers and divider lines are hidden on every row, and external accounts
     * get the phone-user avatar instead of letters.
     */
    private boolean isSelected = false;
    /**
     * Chooses between the remove button and the checkbox on every row; it is read on each getView,
     * so rows already on screen change only after they are bound again.
     */
    private boolean isRemoveButton = false;

    public InviteAdapter(Context ctx) {
        super(ctx);
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setRemoveButton(boolean isRemoveButton) {
        this.isRemoveButton = isRemoveButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // Views are recycled, so every visibility, image and listener below is set on each bind
        // rather than only at inflate time.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_invite_search, parent, false);
            holder = new ViewHolder();
            holder.ivAvatar = view.findViewById(R.id.iv_avatar);
            holder.ivStatus = view.findViewById(R.id.iv_status);
            holder.tvAvatar = view.findViewById(R.id.tv_avatar);
            holder.tvBusy = view.findViewById(R.id.tv_busy);
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.tvSubTitle = view.findViewById(R.id.tv_sub_title);
            holder.checkBox = view.findViewById(R.id.checkbox_invite);
            holder.btnRemove = view.findViewById(R.id.btn_remove);
            holder.tvGroupTitle = view.findViewById(R.id.tv_title_group);
            holder.line = view.findViewById(R.id.line);
            holder.itemView = view;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // region 1 item data
        Object item = getItem(position);
        Common.isDigital(key);
        // The status icon starts hidden on each bind and is shown again later only for internal
        // accounts that are not LDAP.
        holder.ivStatus.setVisibility(View.GONE);
        holder.checkBox.setVisibility(isRemoveButton ? View.GONE : View.VISIBLE);
        holder.btnRemove.setVisibility(isRemoveButton ? View.VISIBLE : View.GONE);
        boolean isChat = InviteManager.newInstance().isChat();
        // endregion

        // region 2 title view
        boolean isHeader;
        if (isSelected) {
            holder.tvGroupTitle.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        } else if (hasKey) {
            // While searching, account rows come first and phone contacts start at
            // accounts.size(), so headers open position 0 and the first contact; e.g. with 3
            // accounts, headers sit at 0 and 3. In chat mode the header shows the total row count
            // instead of a group name.
            isHeader = (position == 0 || position == accounts.size());
            String headerTitle = isChat ? String.format(mContext.getString(R.string.contact_search_count), String.valueOf(getCount())) :
                    (item instanceof UCMContactAccount) ? mContext.getString(R.string.invite_enterprise_contacts) :
                            mContext.getString(R.string.invite_phone_contacts);
            if (isHeader) {
                holder.tvGroupTitle.setVisibility(View.VISIBLE);
                holder.tvGroupTitle.setText(headerTitle);
                holder.line.setVisibility(View.GONE);
            } else {
                holder.tvGroupTitle.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a search key, position 0 sits under the external-contacts header, and
            // positions 1 and accounts.size() open the enterprise or phone group chosen by the
            // row's item type; e.g. with 4 accounts, headers sit at 0, 1 and 4.
            if (position == 0) {
                holder.tvGroupTitle.setVisibility(View.VISIBLE);
                String headerTitle = mContext.getString(R.string.invite_external_contacts);
                holder.tvGroupTitle.setText(headerTitle);
                holder.line.setVisibility(View.GONE);
            } else if (position == 1 || position == accounts.size()) {
                holder.tvGroupTitle.setVisibility(View.VISIBLE);
                String headerTitle = item instanceof UCMContactAccount ?
                        mContext.getString(R.string.invite_enterprise_contacts) :
                        mContext.getString(R.string.invite_phone_contacts);
                holder.tvGroupTitle.setText(headerTitle);
                holder.line.setVisibility(View.GONE);
            } else {
                holder.tvGroupTitle.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        // endregion

        // region 3 contact data
        if (item instanceof UCMContactInfo) {
            UCMContactInfo contactInfo = (UCMContactInfo) item;
            holder.tvAvatar.setVisibility(View.GONE);
            holder.tvBusy.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.VISIBLE);

            String photoUri = contactInfo.getPhotoUri();
            String displayName = contactInfo.getDisplayName();
            String phoneNumber = contactInfo.getPhoneNumber();
            // A contact without a display name uses its number as the title, so the number then
            // appears in both lines.
            boolean isPhone = TextUtils.isEmpty(displayName);
            long contactId = contactInfo.getContactId();

            if (TextUtils.isEmpty(photoUri)) {
                holder.tvAvatar.setVisibility(View.VISIBLE);
                holder.ivAvatar.setVisibility(View.GONE);
                // avatarImageRes returns the background resource, text colour and text at indexes
                // 0, 1 and 2; here it builds the letter avatar from the display name when there is
                // no photo.
                Object[] avatarInfo = ContactHelper.avatarImageRes(mContext, displayName);
                holder.tvAvatar.setBackgroundResource((int) avatarInfo[0]);
                holder.tvAvatar.setTextColor((int) avatarInfo[1]);
                holder.tvAvatar.setText((String) avatarInfo[2]);
            } else {
                holder.tvAvatar.setVisibility(View.GONE);
                holder.ivAvatar.setVisibility(View.VISIBLE);
                // Contacts with a photo get a round bitmap, with contacts_detail_user as the
                // fallback drawable.
                holder.ivAvatar.setImageBitmap(ContactsDao.getRoundBitmp(mContext, photoUri, contactId,
                        R.drawable.contacts_detail_user));
            }
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(highlight(isPhone ? phoneNumber : displayName, 2));
            holder.tvSubTitle.setText(highlight(phoneNumber, 2));

            holder.checkBox.setImageResource(getCheckBoxImageResource(contactInfo));
            // item click
            holder.itemView.setOnClickListener(isEditable ? new OnItemClickListener<>(position, contactInfo) : null);
        } else if (item instanceof UCMContactAccount) {
            UCMContactAccount contactInfo = (UCMContactAccount) item;
            contactInfo.getStatus();
            String fullName = ContactHelper.fullName(mContext, contactInfo);
            String accountType = contactInfo.getAccount_type();
            boolean hasFullName = !TextUtils.isEmpty(fullName);
            Object[] avatarInfo = ContactHelper.avatarImageRes(mContext, contactInfo);
            int tvAvatarBg = (int) avatarInfo[0];
            int tvAvatarColor = (int) avatarInfo[1];
            String tvAvatarText = (String) avatarInfo[2];
            holder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, contactInfo));

            // In selected mode, external accounts get the phone-user icon with no letters;
            // otherwise only row 0 does, and only when there is no search key. The colour from
            // avatarImageRes is still applied.
            if (isSelected ? contactInfo.isExternal() :
                    (!hasKey && position == 0)) {
                tvAvatarBg = R.mipmap.contacts_icon_phone_user;
                tvAvatarText = "";
            }

            // External accounts keep the status icon hidden from the reset above, and LDAP
            // accounts hide it as well.
            if (!contactInfo.isExternal()) {
                holder.ivStatus.setVisibility(ContactHelper.isLdap(accountType) ? View.GONE : View.VISIBLE);
            }

            holder.tvSubTitle.setVisibility(View.VISIBLE);
            holder.tvAvatar.setBackgroundResource(tvAvatarBg);
            holder.tvAvatar.setText(tvAvatarText);
            holder.tvAvatar.setTextColor(tvAvatarColor);
            holder.tvAvatar.setVisibility(View.VISIBLE);

            holder.tvSubTitle.setText(highlight(contactInfo.getDisplayExtension(
                    IMContactCache.instance().getLocalDeviceId()), 1));
            holder.ivAvatar.setVisibility(View.GONE);

            boolean isLdap = ContactHelper.isLdap(contactInfo);
            boolean isMe = ContactHelper.isMe(mContext, contactInfo);
            // The title falls back to the local-device extension when there is no full name, and
            // the subtitle always shows that extension.
            SpannableString titleString = highlight(hasFullName ? fullName : contactInfo.getDisplayExtension(
                    IMContactCache.instance().getLocalDeviceId()), 1);

            // The title is built as the R.string.me label, "(", the highlighted name, an optional
            // LDAP account-type suffix, then ")", so for the current user the suffix sits inside
            // the brackets.
            SpannableStringBuilder tStringBuilder = new SpannableStringBuilder();
            if (isMe) tStringBuilder.append(mContext.getString(R.string.me)).append("(");
            tStringBuilder.append(titleString);
            if (isLdap)
                tStringBuilder.append(String.format(mContext.getString(R.string.account_type),
                        mContext.getString(R.string.account_type_ldap)));
            if (isMe) tStringBuilder.append(")");
            holder.tvTitle.setText(tStringBuilder);
            holder.tvBusy.setVisibility(View.GONE);
            holder.checkBox.setImageResource(getCheckBoxImageResource(contactInfo));
            // item click
            holder.itemView.setOnClickListener(isEditable ? new OnItemClickListener<>(position, contactInfo) : null);
        } else if (item instanceof RemoteMeeting) {
            RemoteMeeting meeting = (RemoteMeeting) item;
            holder.tvBusy.setVisibility(View.GONE);
            holder.tvAvatar.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            holder.ivAvatar.setImageResource(R.mipmap.user_favorites_1);
            holder.tvSubTitle.setVisibility(View.GONE);
            holder.tvTitle.setText(meeting.getMeetingId());
            // Remote meeting rows always show the checked icon, have no subtitle, and use the
            // meeting id as the title.
            holder.checkBox.setImageResource(R.mipmap.ic_checkbox_checked);
            // item click
            holder.itemView.setOnClickListener(isEditable ? new OnItemClickListener<>(position, meeting) : null);
        }
        // endregion
        return view;
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        View itemView;
        ImageView ivAvatar;
        AvatarStatusView ivStatus;
        TextView tvAvatar, tvBusy, tvTitle, tvSubTitle, tvGroupTitle;
        ImageButton checkBox, btnRemove;
        View line;
    }
}
