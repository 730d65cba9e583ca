/*
 * Builds the rows of the invite participant list, where each item is either a phone contact
 * (UCMContactInfo) or an account (UCMContactAccount). getView inflates a row only when no recycled
 * one is given and caches its child views in a ViewHolder tag. It then fills the avatar, title,
 * subtitle, checkbox and click handling from the item. Section headers come from comparing each
 * row with the previous item, so the list must be grouped by section and, for contacts, have
 * favourites first. In search mode no headers are drawn. Checkbox images, text highlighting, the
 * click listener class and the editable and forwarding flags come from InviteBaseAdapter.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.db.ContactsDao;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

public class InviteParticipantAdapter extends InviteBaseAdapter {
    private static final String TAG = "InviteAdapter";
    /**
     * When true, no section headers are drawn, and only the first row hides its divider line.
     */
    private boolean isSearch;

    public InviteParticipantAdapter(Context context) {
        super(context);
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v;
        // The ViewHolder stored as the tag lets a recycled row skip the findViewById lookups.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_invite_search, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            viewHolder.ivStatus = (AvatarStatusView) v.findViewById(R.id.iv_status);
            viewHolder.tvAvatar = (TextView) v.findViewById(R.id.tv_avatar);
            viewHolder.tvBusy = (TextView) v.findViewById(R.id.tv_busy);
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            viewHolder.tvSubTitle = (TextView) v.findViewById(R.id.tv_sub_title);
            viewHolder.checkBox = (ImageButton) v.findViewById(R.id.checkbox_invite);
            viewHolder.tvGroupTitle = v.findViewById(R.id.tv_title_group);
            viewHolder.line = v.findViewById(R.id.line);
            viewHolder.itemView = v;
            // The header background is the same for every row, so it is set once at inflation
            // rather than on each bind.
            viewHolder.tvGroupTitle.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_F2F4F5));
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        Object obj = getItem(position);
        // Reset on every bind because recycled rows keep their old state; only account rows show
        // the status icon again.
        viewHolder.ivStatus.setVisibility(View.GONE);
        if (obj instanceof UCMContactInfo) {
            UCMContactInfo contactInfo = (UCMContactInfo) obj;
            viewHolder.tvAvatar.setVisibility(View.GONE);
            viewHolder.tvBusy.setVisibility(View.GONE);
            viewHolder.ivAvatar.setVisibility(View.VISIBLE);
            String photoUri = contactInfo.getPhotoUri();
            String displayName = contactInfo.getDisplayName();
            String phoneNumber = contactInfo.getPhoneNumber();
            boolean isStarred = contactInfo.isStarred();
            String sectionHeader = contactInfo.getSectionHeader();
            boolean isNameEmpty = TextUtils.isEmpty(displayName);
            long contactID = contactInfo.getContactId();
            /* icon*/
            if (TextUtils.isEmpty(photoUri)) {
                viewHolder.tvAvatar.setVisibility(View.VISIBLE);
                viewHolder.ivAvatar.setVisibility(View.GONE);
                Object[] res = ContactHelper.avatarImageRes(mContext, displayName);
                viewHolder.tvAvatar.setBackgroundResource((Integer) res[0]);
                viewHolder.tvAvatar.setTextColor((Integer) res[1]);
                viewHolder.tvAvatar.setText((String) res[2]);
            } else {
                viewHolder.tvAvatar.setVisibility(View.GONE);
                viewHolder.ivAvatar.setVisibility(View.VISIBLE);
                Bitmap roundBitmp = ContactsDao.getRoundBitmp(mContext, photoUri, contactID, R.drawable.contacts_detail_user);
                viewHolder.ivAvatar.setImageBitmap(roundBitmp);
            }
            /* title && subTitle */
            if (isSearch) {
                viewHolder.tvGroupTitle.setVisibility(View.GONE);
                viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            } else if (!isStarred) {
                // A non-favourite at position 0 has no favourites above it, so it opens its own
                // section.
                if (position == 0) {
                    viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvGroupTitle.setText(sectionHeader);
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    // The previous item is cast to UCMContactInfo, so a list showing contacts must
                    // hold only contacts.
                    UCMContactInfo contactInfo1 = (UCMContactInfo) getItem(position - 1);
                    boolean starred = contactInfo1.isStarred();
                    String sectionHeaderTemp = contactInfo1.getSectionHeader();
                    // A header is shown when the previous row is a favourite, or has a different
                    // section; an empty previous section counts as different from a non-empty one.
                    if (starred || !sectionHeaderTemp.equals(sectionHeader)) {
                        viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvGroupTitle.setText(sectionHeader);
                        viewHolder.line.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvGroupTitle.setVisibility(View.GONE);
                        viewHolder.line.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Only position 0 gets the favourites header, so favourites have to be the first
                // rows. A favourite further down gets only a divider.
                if (position == 0) {
                    viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvGroupTitle.setText(R.string.favourite_contacts);
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    viewHolder.tvGroupTitle.setVisibility(View.GONE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.tvSubTitle.setVisibility(View.VISIBLE);
            // A row without a name shows the phone number as its title, so the number then appears
            // in both lines.
            SpannableString title = highlight(isNameEmpty ? phoneNumber : displayName, 2);
            viewHolder.tvTitle.setText(title);
            SpannableString suTitle = highlight(phoneNumber, 2);
            viewHolder.tvSubTitle.setText(suTitle);
            viewHolder.checkBox.setImageResource(getCheckBoxImageResource(contactInfo));
            // Setting a null listener when not editable removes any listener a recycled row still
            // carried.
            viewHolder.itemView.setOnClickListener(isEditable ? new OnItemClickListener<UCMContactInfo>(position, contactInfo) : null);
        } else if (obj instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) obj;
            String fullName = ContactHelper.fullName(mContext, account);
            String account_type = account.getAccount_type();
            String section;
            // This flag decides whether the title shows the full name; it starts true for any
            // non-empty name.
            boolean isSectionEnable = !TextUtils.isEmpty(fullName);
            String name = isSectionEnable ? String.valueOf(fullName.charAt(0)) : "#";
            Common.isNameFirstIncorrect(name);
            boolean isMeetingRoom = TextUtils.equals("conference_room", account_type);
            boolean isVideoMeetingRoom = TextUtils.equals("videoconf_room", account_type);
            String text = "";
            int color = ActivityCompat.getColor(mContext, R.color.white);
            int imgResId;
            // Audio and video meeting rooms get fixed icons, no avatar text and white text colour.
            // Clearing isSectionEnable makes their title show the extension instead of the name.
            if (isMeetingRoom) {
                isSectionEnable = false;
                imgResId = R.mipmap.ic_contacts_details_meeting_audio_list;
            } else if (isVideoMeetingRoom) {
                isSectionEnable = false;
                imgResId = R.mipmap.ic_contacts_details_meeting_video_list;
            } else {
                Object[] res = ContactHelper.avatarImageRes(mContext, account);
                imgResId = (int) res[0];
                color = (int) res[1];
                text = (String) res[2];
            }
            // Same header rule as contact rows but without a favourites case: a header appears at
            // position 0 and wherever the section differs from the previous account's section.
            if (isSearch) {
                viewHolder.tvGroupTitle.setVisibility(View.GONE);
                viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            } else {
                section = account.getSection();
                if (position == 0) {
                    viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvGroupTitle.setText(section);
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    // The previous item is cast to UCMContactAccount, so a list showing accounts
                    // must hold only accounts.
                    if (section.equals(((UCMContactAccount) (getItem(position - 1))).getSection())) {
                        viewHolder.tvGroupTitle.setVisibility(View.GONE);
                        viewHolder.tvGroupTitle.setText("");
                        viewHolder.line.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvGroupTitle.setText(section);
                        viewHolder.line.setVisibility(View.GONE);
                    }
                }
            }

            viewHolder.tvSubTitle.setVisibility(View.VISIBLE);
            // Account rows always use the text avatar; the image avatar is hidden below.
            viewHolder.tvAvatar.setBackgroundResource(imgResId);
            viewHolder.tvAvatar.setText(text);
            viewHolder.tvAvatar.setTextColor(color);
            viewHolder.tvAvatar.setVisibility(View.VISIBLE);
            // The extension shown in the subtitle is chosen for the local device id.
            String extension = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
            viewHolder.tvSubTitle.setText(highlight(extension, 1));
            viewHolder.ivAvatar.setVisibility(View.GONE);

            boolean isLdap = ContactHelper.isLdap(account);
            boolean isMe = ContactHelper.isMe(mContext, account);

            // For the user's own LDAP account, the title is built as the "me" label, "(", the
            // name, the formatted LDAP account type and ")". A meeting room, or an account with no
            // full name, shows its extension where the name would go.
            SpannableString titleStr = highlight(isSectionEnable ? fullName : account.getExtension(), 1);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (isMe) sb.append(mContext.getString(R.string.me)).append("(");
            sb.append(titleStr);
            if (isLdap) {
                sb.append(String.format(mContext.getString(R.string.account_type),
                        mContext.getString(R.string.account_type_ldap)));
            }
            if (isMe) sb.append(")");
            viewHolder.tvTitle.setText(sb);

            // LDAP accounts have no presence icon; every other account shows one.
            viewHolder.ivStatus.setVisibility(ContactHelper.isLdap(account) ? View.GONE : View.VISIBLE);
            viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            viewHolder.tvBusy.setVisibility(View.GONE);

            viewHolder.checkBox.setImageResource(getCheckBoxImageResource(account));
            // In chat forwarding without multi choice the checkbox is hidden; in every other mode
            // it is shown.
            viewHolder.checkBox.setVisibility((isChatForward && !isMultiChoice) ? View.GONE : View.VISIBLE);
            viewHolder.itemView.setOnClickListener(isEditable ? new OnItemClickListener<>(position, account) : null);
        }
        return v;
    }

    /**
     * Child views of one row, kept as that row's tag; itemView is the row itself and receives the
     * click listener.
     */
    static class ViewHolder {
        ImageView ivAvatar;
        AvatarStatusView ivStatus;
        TextView tvAvatar;
        TextView tvBusy;
        TextView tvTitle;
        TextView tvSubTitle;
        ImageButton checkBox;
        TextView tvGroupTitle;
        View line;
        View itemView;
    }
}
