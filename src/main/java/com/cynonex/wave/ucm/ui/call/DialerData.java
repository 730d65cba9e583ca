/*
 * Models one dialer row, built around one source: a UCM account, a phone contact or meeting data,
 * checked in that order wherever more than one is set. Besides the source, a row holds an expand
 * flag, an optional status icon and an ordered list of action buttons. Each create overload sets
 * one source on a Builder, fills the buttons through setupButtonList, then the status through
 * updateStatus, and builds. getNumber, getName and getAvatar pick their value by the same
 * precedence, and builder() starts a modified copy of an existing row.
 */
package com.cynonex.wave.ucm.ui.call;

import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonData;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonType;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class DialerData {
    public final static String TAG = "DialerData";
    /**
     * Mutable UI state; the adapter flips it in place when a row is tapped.
     */
    private boolean mExpand;
    private UCMContactAccount mUCMAccount;
    private UCMContactInfo mPhoneAccount;
    private MeetingData mMeetingData;

    private boolean mShowStatus;
    private int mStatusResId;

    /**
     * Order matters: the adapter maps entry i to button slot i.
     */
    private List<CallsButtonData> mButtonList;

    private DialerData(Builder builder) {
        setExpand(builder.mExpand);
        setUCMAccount(builder.mUCMAccount);
        setPhoneAccount(builder.mPhoneAccount);
        setMeetingData(builder.mMeetingData);
        setShowStatus(builder.mShowStatus);
        setStatusResId(builder.mStatusResId);
        setButtonList(builder.mButtonList);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public UCMContactAccount getUCMAccount() {
        return mUCMAccount;
    }

    public void setUCMAccount(UCMContactAccount UCMAccount) {
        mUCMAccount = UCMAccount;
    }

    public UCMContactInfo getPhoneAccount() {
        return mPhoneAccount;
    }

    public void setPhoneAccount(UCMContactInfo phoneAccount) {
        mPhoneAccount = phoneAccount;
    }

    public boolean isShowStatus() {
        return mShowStatus;
    }

    public void setShowStatus(boolean showStatus) {
        mShowStatus = showStatus;
    }

    public int getStatusResId() {
        return mStatusResId;
    }

    public void setStatusResId(int statusResId) {
        mStatusResId = statusResId;
    }

    public List<CallsButtonData> getButtonList() {
        return mButtonList;
    }

    public void setButtonList(List<CallsButtonData> buttonList) {
        mButtonList = buttonList;
    }

    public MeetingData getMeetingData() {
        return mMeetingData;
    }

    public void setMeetingData(MeetingData meetingData) {
        mMeetingData = meetingData;
    }

    /**
     * Falls back to an empty string when no source is set.
     */
    public String getNumber() {
        if (mUCMAccount != null) {
            return ContactHelper.getNumByType(mUCMAccount);
        } else if (mPhoneAccount != null) {
            return mPhoneAccount.getPhoneNumber();
        } else if (mMeetingData != null) {
            return mMeetingData.getNumber();
        }
        return "";
    }

    public String getName(Context context) {
        if (mUCMAccount != null) {
            return ContactHelper.fullName(context, mUCMAccount);
        } else if (mPhoneAccount != null) {
            return ContactHelper.contactsName(mPhoneAccount);
        } else if (mMeetingData != null) {
            return context.getString(R.string.video_meeting);
        }
        return "";
    }

    /**
     * Returns an empty Config when no source is set, so callers never get null.
     */
    public AvatarView.Config getAvatar(Context context) {
        if (mUCMAccount != null) {
            return ContactHelper.avatarConfig(context, mUCMAccount);
        } else if (mPhoneAccount != null) {
            return ContactHelper.avatarConfig(context, mPhoneAccount);
        } else if (mMeetingData != null) {
            AvatarView.Config localAvatar = new AvatarView.Config();
            localAvatar.setAvatarArray(new Object[]{R.mipmap.ic_contacts_details_meeting_video, -1, ""});
            return localAvatar;
        }
        return new AvatarView.Config();
    }

    /**
     * Copies every field into a new Builder, but the button list reference is shared, so changing
     * that list in place affects both rows.
     */
    public Builder builder() {
        return newBuilder()
                .expand(isExpand())
                .uCMAccount(getUCMAccount())
                .phoneAccount(getPhoneAccount())
                .meetingData(getMeetingData())
                .showStatus(isShowStatus())
                .statusResId(getStatusResId())
                .buttonList(getButtonList());
    }

    public static DialerData create(Context context, MeetingData meetingData) {
        Builder builder = newBuilder().meetingData(meetingData);
        setupButtonList(context, builder);
        updateStatus(context, builder);
        return builder.build();
    }

    public static DialerData create(Context context, UCMContactInfo phoneAccount) {
        Builder builder = newBuilder().phoneAccount(phoneAccount);
        setupButtonList(context, builder);
        updateStatus(context, builder);
        return builder.build();
    }

    public static DialerData create(Context context, UCMContactAccount uCMAccount) {
        Builder builder = newBuilder().uCMAccount(uCMAccount);
        setupButtonList(context, builder);
        updateStatus(context, builder);
        return builder.build();
    }

    /**
     * Button rules: a meeting gets only MEETING_CALL and no detail button. An LDAP account gets
     * audio, plus video when enabled. A phone contact or external account gets audio and
     * edit-before-call. A personal account gets audio, optional video and edit-before-call. Any
     * other account gets audio, optional video and optional chat. Every non-meeting row then gets
     * CONTACT_DETAIL last. For example, an ordinary account with video and chat enabled gets
     * [AUDIO_CALL, VIDEO_CALL, CHAT, CONTACT_DETAIL], and no branch yields more than four entries.
     */
    public static void setupButtonList(Context context, Builder builder) {
        boolean hasDetail = true;
        boolean meetingDetail = builder.mMeetingData != null;
        boolean ldapContact = false;
        boolean unKnownContact = false;
        boolean personalContact = false;
        boolean externalContact = false;
        if (builder.mUCMAccount != null) {
            UCMContactAccount account = builder.mUCMAccount;
            // Checks are ordered LDAP, then external, then personal in the branches below, so an
            // account matching more than one gets the buttons of the first match.
            ldapContact = ContactHelper.isLdap(account);
            personalContact = ContactHelper.isPersonal(account);
            externalContact = ContactHelper.isExternal(account);
        } else if (builder.mPhoneAccount != null) {
            unKnownContact = true;
        }

        List<CallsButtonData> dataList = new ArrayList<>();
        if (meetingDetail) {
            dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_meeting).type(CallsButtonType.MEETING_CALL).build());
            hasDetail = false;
        } else {
            if (ldapContact) {
                dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                if (isEnableVideoCall()) {
                    dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
                }
            } else if (unKnownContact || externalContact) {
                dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_edit_before_call).type(CallsButtonType.EDIT_BEFORE_CALL).build());
            } else {
                if (personalContact) {
                    dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                    if (isEnableVideoCall()) {
                        dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
                    }
                    dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_edit_before_call).type(CallsButtonType.EDIT_BEFORE_CALL).build());
                } else {
                    dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_audio_call).type(CallsButtonType.AUDIO_CALL).build());
                    if (isEnableVideoCall()) {
                        dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_video_call).type(CallsButtonType.VIDEO_CALL).build());
                    }
                    // Chat needs both the chat privilege and the account being Wave-enabled.
                    if (WavePrivilegeHelper.enableChat(0) && ContactHelper.isEnableWave(builder.mUCMAccount)) {
                        dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_chat).type(CallsButtonType.CHAT).build());
                    }
                }
            }
        }
        // Only the meeting branch clears hasDetail.
        if (hasDetail)
            dataList.add(CallsButtonData.newBuilder().icon(R.mipmap.calls_icon_contact_details).type(CallsButtonType.CONTACT_DETAIL).build());
        builder.buttonList(dataList);
    }

    private static boolean isEnableVideoCall() {
        return WavePrivilegeHelper.enableVideoCall(0);
    }

    /**
     * Resets showStatus first, so a builder copied from an existing row does not keep a stale
     * status. Phone-only rows never show a status. External, LDAP, unknown and personal accounts
     * also show none, and any other account shows one only when statusRes returns a positive
     * resource id.
     */
    public static void updateStatus(Context context, Builder builder) {
        builder.showStatus(false);
        if (builder.mMeetingData != null) {
            updateMeetingStatus(builder);
            return;
        }
        UCMContactAccount account = builder.mUCMAccount;
        if (account == null) return;
        if (ContactHelper.isExternal(account) || ContactHelper.isLdap(account)
                || ContactHelper.isUnknown(account) || ContactHelper.isPersonal(account))
            return;

        int statusRes = ContactHelper.statusRes(context, account);
        if (statusRes <= 0) return;
        builder.showStatus(true).statusResId(statusRes);
    }

    /**
     * Status is looked up by the meeting's name in MeetingListHelper's map, not read from the
     * builder's own MeetingData. A meeting missing from the map shows no status.
     */
    public static void updateMeetingStatus(Builder builder) {
        builder.showStatus(false);
        MeetingData meetingData = MeetingListHelper.getMap().get(builder.mMeetingData.getName());
        if (meetingData == null) return;
        builder.showStatus(true).statusResId(meetingData.getStatusRes());
    }

    /**
     * Fields mirror DialerData; the static setup methods above read them directly to decide
     * buttons and status before build.
     */
    public static final class Builder {
        private boolean mExpand;
        private UCMContactAccount mUCMAccount;
        private UCMContactInfo mPhoneAccount;
        private MeetingData mMeetingData;

        private boolean mShowStatus;
        private int mStatusResId;

        private List<CallsButtonData> mButtonList;

        private Builder() {
        }

        public Builder expand(boolean val) {
            mExpand = val;
            return this;
        }

        public Builder uCMAccount(UCMContactAccount val) {
            mUCMAccount = val;
            return this;
        }

        public Builder phoneAccount(UCMContactInfo val) {
            mPhoneAccount = val;
            return this;
        }

        public Builder meetingData(MeetingData meetingData) {
            this.mMeetingData = meetingData;
            return this;
        }

        public Builder showStatus(boolean showStatus) {
            mShowStatus = showStatus;
            return this;
        }

        public Builder statusResId(int statusResId) {
            mStatusResId = statusResId;
            return this;
        }

        public Builder buttonList(List<CallsButtonData> buttonList) {
            mButtonList = buttonList;
            return this;
        }

        public DialerData build() {
            return new DialerData(this);
        }
    }
}
