/*
 * Shows a schedule's invitees as one flat list built from five backing lists, in the order
 * accounts, contacts, emails, remote meetings, members. notifyDataSetChanged(...) replaces all
 * five at once, getCount sums their sizes, and getItem maps a flat position back into one list.
 * getView checks that item's type to choose the name, number line, avatar, email tag and checkbox
 * image. Each bound row gets fresh click listeners carrying its position, so the remove and
 * edit-email buttons report the position and the resolved item to the single
 * OnAdapterItemClickListener.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleInviteeAdapter extends ScheduleAdapter {

    /**
     * These lists are only changed by notifyDataSetChanged(...), which copies into them; their
     * order here is the order their rows appear.
     */
    private List<UCMContactAccount> accounts = new ArrayList<>();
    private List<UCMContactInfo> contacts = new ArrayList<>();
    private List<EmailEntity> emails = new ArrayList<>();
    private List<RemoteMeeting> remoteMeetings = new ArrayList<>();
    private List<MembersEntity> membersEntities = new ArrayList<>();

    private OnAdapterItemClickListener mOnAdapterItemClickListener;
    /**
     * Read once at construction; a member row counts as the user's own when its extension equals
     * this and its location is "local".
     */
    private String meAccount;

    public ScheduleInviteeAdapter(Context context) {
        super(context);
        meAccount = SharePreferenceUtil.getUCMAccount(context);
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        mOnAdapterItemClickListener = onAdapterItemClickListener;
    }

    @Override
    public int getCount() {
        return accounts.size() + contacts.size() + emails.size() + remoteMeetings.size() + membersEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are consumed list by list: with 2 accounts, 1 contact and 3 emails, position 4
        // skips the accounts (4-2=2, not below 1), then the contact (4-3=1), and returns
        // emails.get(1). A position past all five lists returns null, so getView leaves that row
        // in its reset state.
        if (position < accounts.size()) {
            return accounts.get(position);
        }
        int _position = position - accounts.size();
        if (_position < contacts.size()) {
            return contacts.get(_position);
        }
        _position = position - accounts.size() - contacts.size();
        if (_position >= 0 && _position < emails.size()) {
            return emails.get(_position);
        }
        _position = position - accounts.size() - contacts.size() - emails.size();
        if (_position >= 0 && _position < remoteMeetings.size()) {
            return remoteMeetings.get(_position);
        }
        _position = position - accounts.size() - contacts.size() - emails.size() - remoteMeetings.size();
        if (_position >= 0 && _position < membersEntities.size()) {
            return membersEntities.get(_position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View tempConvertView = convertView;
        // The holder is stored as the view's tag on inflate and read back for a recycled view, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            tempConvertView = mInflater.inflate(R.layout.item_schedule_invitee, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.ivCheckbox = tempConvertView.findViewById(R.id.iv_checkbox);
            viewHolder.ivStatus = tempConvertView.findViewById(R.id.iv_status);
            viewHolder.ibEditEmail = tempConvertView.findViewById(R.id.btn_edit_email);
            viewHolder.ibRemove = tempConvertView.findViewById(R.id.btn_remove);
            viewHolder.avatarView = tempConvertView.findViewById(R.id.tv_avatar);
            viewHolder.tvName = tempConvertView.findViewById(R.id.tv_name);
            viewHolder.tvNumber = tempConvertView.findViewById(R.id.tv_number);
            viewHolder.layoutCheckbox = tempConvertView.findViewById(R.id.layout_checkbox);

            tempConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tempConvertView.getTag();
        }
        // Reset everything that only some branches set: avatar config, background, email tag
        // drawable, number text, edit button and status icon. Without this a recycled row keeps
        // values from the item it showed last; remote meeting rows rely on it to keep the edit
        // button hidden.
        viewHolder.avatarView.setTextAvatar(null);
        viewHolder.avatarView.setBackground(null);
        viewHolder.tvName.setCompoundDrawablesRelative(null, null, null, null);
        viewHolder.tvNumber.setText("");
        viewHolder.ibEditEmail.setVisibility(View.GONE);
        viewHolder.ivStatus.setVisibility(View.GONE);

        Object obj = getItem(position);
        if (obj instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) obj;
            String contactsName = ContactHelper.fullName(mContext, account);
            boolean isMe = ContactHelper.isMe(mContext, account);
            boolean hasContactsName = !TextUtils.isEmpty(contactsName);
            boolean hasEmail = !TextUtils.isEmpty(account.getEmail());

            viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
            viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            // Presence status is shown only for accounts that are not unknown, external or
            // personal.
            viewHolder.ivStatus.setVisibility(ContactHelper.isUnknown(account) || ContactHelper.isExternal(account) || ContactHelper.isPersonal(account) ? View.GONE : View.VISIBLE);
            // The user's own row fills the schedule_invite_me format with the full name, or the
            // extension when there is no name; other rows show the name or extension and append
            // the LDAP account-type label for LDAP accounts.
            if (isMe) {
                viewHolder.tvName.setText(String.format(mContext.getString(R.string.schedule_invite_me), !hasContactsName ? account.getExtension() : contactsName));
            } else {
                String name = account.getExtension();
                if (hasContactsName) {
                    name = contactsName;
                }
                if (ContactHelper.isLdap(account)) {
                    name = name + String.format(mContext.getString(R.string.account_type), mContext.getString(R.string.account_type_ldap));
                }
                viewHolder.tvName.setText(name);
            }
            // The extension appears as a second line only when the first line holds a name, so it
            // is not printed twice.
            viewHolder.tvNumber.setText(hasContactsName ? account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId()) : "");
            viewHolder.tvNumber.setVisibility(hasContactsName ? View.VISIBLE : View.GONE);

            // The host account's checkbox uses the disabled checked image; every other account
            // gets the normal checked image.
            boolean isHost = ScheduleManager.newInstance().isHostAccount(account);
            Log.i(TAG, "getView: " + isHost);
            viewHolder.tvName.setCompoundDrawablesRelative(null, null, getEmailTag(hasEmail), null);
            viewHolder.ibEditEmail.setImageResource(hasEmail ? R.mipmap.ic_schedule_btn_edit_email : R.mipmap.ic_schedule_btn_add_email);
            viewHolder.ibEditEmail.setVisibility(View.VISIBLE);
            viewHolder.ivCheckbox.setImageResource(isHost ? R.mipmap.ic_checkbox_checked_disable : R.mipmap.ic_checkbox_checked);
        }
        if (obj instanceof UCMContactInfo) {
            UCMContactInfo contactInfo = (UCMContactInfo) obj;
            String contactsName = ContactHelper.contactsName(contactInfo);
            boolean hasContactsName = !TextUtils.isEmpty(contactsName);
            boolean hasEmail = !TextUtils.isEmpty(contactInfo.getEmail());

            // The avatar is built from the contact name, or from the phone number when there is
            // none; the number line is hidden when the number is already shown as the name.
            Object res[] = ContactHelper.avatarImageRes(mContext, hasContactsName ? contactsName : contactInfo.getPhoneNumber());
            viewHolder.avatarView.setTextAvatar(new AvatarView.Config(res, ""));
            viewHolder.tvName.setText(!hasContactsName ? contactInfo.getPhoneNumber() : contactsName);
            viewHolder.tvNumber.setText(contactInfo.getPhoneNumber());
            viewHolder.tvNumber.setVisibility(hasContactsName ? View.VISIBLE : View.GONE);
            Log.i(TAG, "getView contact email: " + contactInfo.getEmail());

            viewHolder.ibEditEmail.setImageResource(hasEmail ? R.mipmap.ic_schedule_btn_edit_email : R.mipmap.ic_schedule_btn_add_email);
            viewHolder.tvName.setCompoundDrawablesRelative(null, null, getEmailTag(hasEmail), null);
            viewHolder.ibEditEmail.setVisibility(View.VISIBLE);
            viewHolder.ivCheckbox.setImageResource(R.mipmap.ic_checkbox_checked);
        }
        if (obj instanceof EmailEntity) {
            EmailEntity emailEntity = (EmailEntity) obj;

            // The background set here is cleared at the top of getView, so a recycled view does not
            // keep whichever background its last typed row set.
            viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_schedule_user_email);
            viewHolder.avatarView.setTextAvatar(null);
            viewHolder.tvName.setText(emailEntity.getEmail());
            viewHolder.tvNumber.setVisibility(View.GONE);
            viewHolder.ibEditEmail.setImageResource(R.mipmap.ic_schedule_btn_edit_email);
            viewHolder.ibEditEmail.setVisibility(View.VISIBLE);
            viewHolder.ivCheckbox.setImageResource(R.mipmap.ic_checkbox_checked);
        }
        if (obj instanceof RemoteMeeting) {
            RemoteMeeting remoteMeeting = (RemoteMeeting) obj;

            // Remote meeting rows show the meeting id with a fixed avatar image and no number
            // line.
            viewHolder.avatarView.setBackgroundResource(R.mipmap.user_favorites_1);
            viewHolder.avatarView.setTextAvatar(null);
            viewHolder.tvName.setText(remoteMeeting.getMeetingId());
            viewHolder.tvNumber.setVisibility(View.GONE);
            viewHolder.ivCheckbox.setImageResource(R.mipmap.ic_checkbox_checked);
        }
        if (obj instanceof MembersEntity) {
            MembersEntity member = (MembersEntity) obj;

            // Both the "local" location and a matching extension are needed; only that member's
            // checkbox gets the disabled image.
            boolean isMe = "local".equals(member.getLocation()) && meAccount.equals(member.getMember_extension());
            boolean hasEmail = !TextUtils.isEmpty(member.getEmail());
            // The first line falls back from first and last name to member_name, then to the
            // extension.
            String contactsName = ContactHelper.fullName(mContext, member.getFirst_name(), member.getLast_name());
            if (TextUtils.isEmpty(contactsName)) {
                contactsName = member.getMember_name();
            }

            boolean hasContactsName = !TextUtils.isEmpty(contactsName);
            viewHolder.tvName.setText(!hasContactsName ? member.getMember_extension() : contactsName);
            viewHolder.tvNumber.setText(member.getMember_extension());
            viewHolder.tvNumber.setVisibility(hasContactsName ? View.VISIBLE : View.GONE);
            viewHolder.avatarView.setBackgroundResource(R.mipmap.icon_invitees_user);
            viewHolder.avatarView.setTextAvatar(null);
            viewHolder.ibEditEmail.setImageResource(hasEmail ? R.mipmap.ic_schedule_btn_edit_email : R.mipmap.ic_schedule_btn_add_email);
            viewHolder.ibEditEmail.setVisibility(View.VISIBLE);
            viewHolder.ivCheckbox.setImageResource(isMe ? R.mipmap.ic_checkbox_checked_disable : R.mipmap.ic_checkbox_checked);
        }
        // Listeners are replaced on every bind so a recycled view reports the position it now
        // shows; the item is looked up again with getItem at click time. The remove button reports
        // through onCheckedChange.
        viewHolder.ibRemove.setOnClickListener(new OnItemClickListener(position));
        viewHolder.ibEditEmail.setOnClickListener(new OnEditClickListener(position));
        return tempConvertView;
    }

    /**
     * setCompoundDrawablesRelative draws a drawable at its own bounds, so the tag is given its
     * intrinsic size here; null comes back when there is no email, which leaves no tag on the
     * name.
     */
    private Drawable getEmailTag(boolean hasEmail) {
        if (hasEmail) {
            Drawable drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_schedule_email_tag);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
        return null;
    }

    /**
     * Callbacks get the flat position and whatever getItem returns for it, which can be any of the
     * five row types, so the receiver must check the object's type.
     */
    public interface OnAdapterItemClickListener<T> {
        void onCheckedChange(int postion, T obj);

        void onEditEmail(int position, T obj);
    }


    /**
     * Attached to the remove button; forwards to onCheckedChange and does nothing while no
     * listener is set.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int position;

        public OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnAdapterItemClickListener) {
                mOnAdapterItemClickListener.onCheckedChange(position, getItem(position));
            }
        }
    }

    /**
     * Attached to the edit-email button; forwards to onEditEmail and is likewise ignored without a
     * listener.
     */
    private class OnEditClickListener implements View.OnClickListener {
        private int position;

        public OnEditClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnAdapterItemClickListener) {
                mOnAdapterItemClickListener.onEditEmail(position, getItem(position));
            }
        }
    }

    /**
     * Clears and refills all five lists from the arguments, then refreshes the list once. Every
     * argument must be non-null because addAll throws on null; pass an empty list for a section
     * with no rows.
     */
    public void notifyDataSetChanged(List<UCMContactAccount> accounts, List<UCMContactInfo> contacts, List<EmailEntity> emails, List<RemoteMeeting> remoteMeetings, List<MembersEntity> membersEntities) {
        this.accounts.clear();
        this.contacts.clear();
        this.emails.clear();
        this.remoteMeetings.clear();
        this.membersEntities.clear();

        this.accounts.addAll(accounts);
        this.contacts.addAll(contacts);
        this.emails.addAll(emails);
        this.remoteMeetings.addAll(remoteMeetings);
        this.membersEntities.addAll(membersEntities);
        super.notifyDataSetChanged();
    }

    /**
     * Row views looked up once when a row is inflated and reused through the view's tag.
     */
    static class ViewHolder {
        ImageView ivCheckbox;
        AvatarStatusView ivStatus;
        ImageButton ibEditEmail;
        ImageButton ibRemove;
        AvatarView avatarView;
        TextView tvName;
        TextView tvNumber;
        LinearLayout layoutCheckbox;
    }
}
