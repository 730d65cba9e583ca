/*
 * Adapts a meeting's attendee list to a ListView in one of two modes. When isHistory is set, rows
 * come from AttendeeData records; otherwise they come from Attending records. getView picks the
 * number, name and email to show according to the isImm and isVideoConf flags. It then looks up a
 * contact account, falling back to the cached contact map, and chooses between the bridge layout,
 * one of three renderers, or an email-only row. History rows with more than one time entry get an
 * info button whose popup is kept so that dismissPopupWindow can close it.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.meeting.entity.AttendeeData;
import com.cynonex.wave.ucm.ui.meeting.entity.Attending;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.meeting.joinleavetime.JoinLeaveTimePopupWindow;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class MeetingAttendeeAdapter extends BaseAdapter {
    private static final String TAG = "MeetingAttendeeAdapter";
    /**
     * These mode flags are fixed at construction. Only the list that matches isHistory is ever
     * read, so the other list may be null.
     */
    boolean isHistory;
    boolean isVideoConf;
    boolean isImm;
    ArrayList<AttendeeData> mAttendees;
    ArrayList<Attending> mAttendings;
    private JoinLeaveTimePopupWindow mPopupWindow;
    private static class ViewHolder {
        AvatarView avatarView;
        TextView tvName;
        TextView tvNumber;
        TextView tvHost;
        TextView tvTime;
        AvatarStatusView ivStatus;
        ImageView email;
        ImageView infoButton;

    }

    Context mContext;
    long deviceId;

    public MeetingAttendeeAdapter(Context context, boolean isVideoConf, boolean isHistory, boolean isImm,
                                  ArrayList<AttendeeData> attendees, ArrayList<Attending> attendings) {
        mContext = context;
        this.isHistory = isHistory;
        mAttendees = attendees;
        mAttendings = attendings;
        this.isVideoConf = isVideoConf;
        this.isImm = isImm;
        deviceId = IMContactCache.instance().getLocalDeviceId();

    }

    private String parseTime(String time) {
        // The time string is parsed to a Date, turned into epoch millis, and formatted by
        // TimeUtils.
        return TimeUtils.formatTime(mContext, TimeUtils.parseDate(time).getTime());
    }

    @Override
    public int getCount() {
        // The count comes from whichever list the mode uses. For example, a history list of 4
        // gives 4 rows.
        return isHistory ? mAttendees.size() : mAttendings.size();
    }

    @Override
    public MembersEntity getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row reuses its holder. This is why each branch below sets every visibility it
        // touches, so nothing is left over from a previous row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_detail_invitees_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.email = convertView.findViewById(R.id.email);
            viewHolder.avatarView = convertView.findViewById(R.id.tv_avatar);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvNumber = convertView.findViewById(R.id.tv_number);
            viewHolder.tvHost = convertView.findViewById(R.id.tv_owner);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.ivStatus = convertView.findViewById(R.id.iv_status);
            viewHolder.infoButton = convertView.findViewById(R.id.info_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Exactly one of attend and attending is non-null, as chosen by isHistory.
        AttendeeData attend = isHistory ? mAttendees.get(position) : null;
        Attending attending = isHistory ? null : mAttendings.get(position);
        String name, caller_id, callerName, email;
        // In IMM mode the extension and name come from either source, and no email is shown.
        if (isImm) {
            caller_id = isHistory ? attend.getAttendee().getExtension() : attending.getMember_number();
            callerName = isHistory ? attend.getAttendee().getName() : attending.getMember_name();
            email = null;
        } else {
            // Outside IMM mode, history rows use the user id, user name and email. Live rows use
            // member fields for video meetings and caller fields otherwise.
            caller_id = isHistory ? attend.getAttendee().getUser_id() : isVideoConf ? attending.getMember_number() : attending.getCaller_id();
            email = isHistory ? attend.getAttendee().getEmail() : null;
            callerName = isHistory ? attend.getAttendee().getUser_name() : isVideoConf ? attending.getMember_name() : attending.getCaller_name();
        }
        name = caller_id;
        // Live rows still parse the join time, but tvTime is hidden for them below.
        String callTime = isHistory ? attend.getTimeFormat() : parseTime(attending.getJoin_time());
        // A history attendee counts as admin when the role is "ADMIN" or is_admin is 1. A live
        // attendee counts as admin only when is_admin is 1.
        boolean isAdmin = isHistory ?
                "ADMIN".equals(attend.getAttendee().getRole()) || attend.getAttendee().getIs_admin() == 1 :
                attending.getIs_admin() == 1;
        // History rows are looked up by their related extension, and live rows by the displayed
        // number.
        String relatedNumber = attend != null ? attend.getAttendee().getRelated_exten() : name;
        UCMContactAccount account = ContactHelper.findAccount(relatedNumber);
        // The contact map is consulted only when no account matched.
        UCMContactInfo linkInfo = account == null ? ContactCache.newCache().getContactMap().get(relatedNumber) : null;
        viewHolder.tvTime.setText(callTime);
        viewHolder.tvTime.setVisibility(isHistory ? View.VISIBLE : View.GONE);
        viewHolder.tvHost.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // A row whose caller name is exactly this literal is drawn with the bridge avatar and its
        // number line hidden.
        boolean isMacId = "Multi-conference Bridge".equals(callerName);
        // An empty number makes the row show the email instead. In live modes the email is null.
        if (!TextUtils.isEmpty(name)) {
            if (isMacId) {
                viewHolder.tvNumber.setVisibility(View.GONE);
                viewHolder.tvName.setText(name);
                viewHolder.avatarView.setBackgroundResource(R.mipmap.user_favorites_1);
                viewHolder.tvName.setCompoundDrawablesRelative(null, null, null, null);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.email.setVisibility(View.GONE);
            } else if (account != null) {
                memberInformation(viewHolder, account, email);
            } else if (linkInfo != null) {
                memberInformation(viewHolder, linkInfo, email, relatedNumber);
            } else {
                touristsInformation(viewHolder, name, callerName, email);
            }
        } else {
            viewHolder.tvNumber.setVisibility(View.GONE);
            viewHolder.tvName.setText(email);
            viewHolder.tvName.setCompoundDrawablesRelative(null, null, null, null);
            viewHolder.avatarView.setBackgroundResource(R.mipmap.user_favorites);
            viewHolder.avatarView.setTextAvatar(null);
            viewHolder.email.setVisibility(View.GONE);
        }
        // For example, a time list of 2 shows the button, while a list of 1 hides it.
        if (isHistory && attend != null
                && attend.getTimeDataList().size() > 1) {
            viewHolder.infoButton.setVisibility(View.VISIBLE);
            viewHolder.infoButton.setOnClickListener(v -> {
                // The popup is stored so that dismissPopupWindow can close it. Each click replaces
                // the earlier reference.
                mPopupWindow = new JoinLeaveTimePopupWindow(viewHolder.infoButton, attend);
            });
        } else {
            // This is hidden explicitly because a recycled view may still show the button.
            viewHolder.infoButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Draws a row for an entry from the contact map. The number line shows the lookup key, and no
     * label icon is added.
     */
    private void memberInformation(ViewHolder viewHolder, UCMContactInfo info,
                                   String email, String ext) {
        viewHolder.email.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        String fullName = ContactHelper.contactsName(info);
        UCMLog.d(TAG, "fullName: " + fullName);
        viewHolder.tvName.setText(fullName);
        viewHolder.tvNumber.setVisibility(View.VISIBLE);
        viewHolder.tvNumber.setText(ext);
        viewHolder.tvName.setCompoundDrawablesRelative(null, null, null, null);
        viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, info));
    }

    /**
     * Draws a row for a number with no matching account or cached contact. A label is added when
     * the number is in the LDAP data, or in the personal phone or family maps.
     */
    private void touristsInformation(ViewHolder viewHolder, String name, String extension, String email) {
        boolean ldap = ContactCache.newCache().isLDAP(name);
        boolean personalPhone = ContactCache.newCache().getPersonalPhoneMap().containsKey(name);
        boolean callerContact = personalPhone || ContactCache.newCache().getPersonalFamilyMap().containsKey(name);

        viewHolder.tvNumber.setVisibility(View.VISIBLE);
        viewHolder.tvNumber.setText(name);
        viewHolder.email.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);

        String account = UCMConfig.getAccount(0);
        boolean isMe = account.equals(name);
        // An empty caller name falls back to the number. For example, name "1001" with no caller
        // name gives the title "1001", or the me string followed by "(1001)" when account 0 is
        // "1001".
        if (TextUtils.isEmpty(extension)) {
            extension = name;
        }
        if (!TextUtils.isEmpty(extension)) {
            // The number line stays visible unless the name is empty or starts with "conf". For
            // example, "conf12" hides it and "1001" shows it.
            boolean shared = !(TextUtils.isEmpty(name) || name.startsWith("conf"));
            extension = isMe ?
                    mContext.getString(R.string.me) + "(" + extension + ")" :
                    extension;
            viewHolder.tvName.setText(extension);
            viewHolder.tvNumber.setVisibility(shared ? View.VISIBLE : View.GONE);
        } else {
            extension = isMe ? mContext.getString(R.string.me) + "(" + name + ")" : name;
            viewHolder.tvName.setText(extension);
            viewHolder.tvNumber.setVisibility(View.GONE);
        }
        Drawable drawable = null;
        if (ldap) {
            drawable = new LabelDrawable(mContext, 0);
            // setCompoundDrawablesRelative draws a drawable using its bounds, so the bounds are
            // set to the intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else if (callerContact) {
            drawable = new LabelDrawable(mContext, 2);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        viewHolder.tvName.setCompoundDrawablesRelative(null, null, drawable, null);
        // These numbers get an avatar built from an empty key and no image.
        Object[] color = ContactHelper.avatarImageRes(mContext, "");
        viewHolder.avatarView.setTextAvatar(new AvatarView.Config(color, ""));
    }

    /**
     * Draws a row for a matched account. The name gets the me prefix when the account's extension
     * equals account 0, and the label and avatar come from ContactHelper.
     */
    private void memberInformation(ViewHolder viewHolder, UCMContactAccount account, String email) {
        viewHolder.email.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        boolean isMe = UCMConfig.getAccount(0).equals(account.getExtension());
        String fullName = ContactHelper.fullName(mContext, account);
        UCMLog.d(TAG, "fullName: " + fullName);
        UCMLog.d(TAG, "account: " + account.toString());
        fullName = isMe ? mContext.getString(R.string.me) + "(" + fullName + ")" : fullName;
        viewHolder.tvName.setText(fullName);
        viewHolder.tvNumber.setVisibility(View.VISIBLE);
        viewHolder.tvNumber.setText(ContactHelper.getNumByType(account));
        viewHolder.tvName.setCompoundDrawablesRelative(null, null, ContactHelper.labelDrawable(mContext, account), null);
        Object[] color = ContactHelper.avatarImageRes(mContext, account);
        viewHolder.avatarView.setTextAvatar(new AvatarView.Config(color, ContactHelper.avatarURL(mContext, account)));
    }
    /**
     * Does nothing when no popup has been created yet.
     */
    public void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
