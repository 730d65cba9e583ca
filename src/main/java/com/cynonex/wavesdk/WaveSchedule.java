/*
 * Checks the caller's video-meeting and cancel requests, and reports the first rule that fails to
 * the caller's listener as a WaveException code and a localized message. Scheduling validates in a
 * fixed order: context, then meeting fields, then members. It then clears the shared
 * ScheduleParameter and ScheduleManager singletons, copies the request into them and starts a new
 * WaveScheduleComponent. Cancelling validates its parameters and calls one of two HttpManager
 * delete requests, and the result reaches the listener through WaveCancelMeetingCallback.
 * findErrorMsg resolves messages with the context that checkContext stores, so the context must be
 * checked before any other rule.
 */
package com.cynonex.wavesdk;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.bean.WaveCancelMeetingParams;
import com.cynonex.wavesdk.bean.WaveScheduleMeetingParams;
import com.cynonex.wavesdk.bean.WaveScheduleMember;
import com.cynonex.wavesdk.listener.WaveCancelMeetingCallback;
import com.cynonex.wavesdk.listener.WaveCancelMeetingListener;
import com.cynonex.wavesdk.listener.WaveScheduleMeetingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预约会议
 */
public class WaveSchedule {
    public static final String TAG = "WaveSchedule";

    /**
     * Set by checkContext and kept across calls, so after a failed check it may still hold the
     * context of an earlier call.
     */
    private Context mContext;

    /**
     * The target of onError for schedule validation failures, replaced on every scheduleMeeting
     * call even when the new listener is null.
     */
    private WaveScheduleMeetingListener mScheduleMeetingListener;


    /**
     * 调用该方法--创建预约会议
     * <p>
     * context 环境上下文
     * paramScheduleMeeting 预约会议参数
     * listener Callback接口,当创建预约会议完成时回调该接口
     * <p>
     */
    public void scheduleMeeting(final Context context, final WaveScheduleMeetingParams paramScheduleMeeting,
                                final WaveScheduleMeetingListener listener) {
        // Stored before validation so that onError can report a failure from any of the checks
        // below.
        mScheduleMeetingListener = listener;
        try {
            checkContext(context);
            checkScheduleParameters(paramScheduleMeeting);
            checkScheduleMembers(paramScheduleMeeting);
            // Only reached when every check passed, and it can still throw when the member list
            // marks more than one host.
            buildScheduleParameter(paramScheduleMeeting);
            // Later outcomes, success or server error, go from the component straight to the
            // listener, not through onError.
            new WaveScheduleComponent().schedule(context, listener);
        } catch (WaveException e) {
            e.printStackTrace();
            onError(e);
        }
    }

    /**
     * 取消预约会议
     */
    public void cancelMeeting(Context context, WaveCancelMeetingParams waveCancelMeetingParams, WaveCancelMeetingListener listener) {
        try {
            checkContext(context);
            checkCancelMeetingParameters(waveCancelMeetingParams);
            // With cancelNextMeeting set, the meeting number is sent too, and
            // checkCancelMeetingParameters has already ensured it is not empty in that case.
            if (waveCancelMeetingParams.cancelNextMeeting) {
                HttpManager.instance(context).deleteNextMeeting(0, true, waveCancelMeetingParams.meetingId, waveCancelMeetingParams.meetingNumber, "", new WaveCancelMeetingCallback(listener));
            } else {
                HttpManager.instance(context).deleteMeeting(0, true, waveCancelMeetingParams.meetingId, "", new WaveCancelMeetingCallback(listener));

            }
        } catch (WaveException e) {
            e.printStackTrace();
            // Validation failures go back through the cancel listener.
            if (listener != null) {
                listener.onCancelMeeting(e.getErrorCode(), e.getErrorMsg());
            }
            L.d(TAG, "onError: %s", e);
        }

    }

    /**
     * The first failed rule wins: null params, then an empty meetingId, then an empty
     * meetingNumber, which counts only when the next occurrence is being cancelled.
     */
    private void checkCancelMeetingParameters(WaveCancelMeetingParams params) throws WaveException {
        if (params == null) {
            throw new WaveException(WaveErrorCode.ERR_INVALID_PARAMETERS, findErrorMsg(R.string.err_invalid_parameters));
        } else if (TextUtils.isEmpty(params.meetingId)) {
            throw new WaveException(WaveErrorCode.ERR_CANCEL_MEETING_ID_EMPTY, findErrorMsg(R.string.err_cancel_meeting_id_empty));
        } else if (params.cancelNextMeeting && TextUtils.isEmpty(params.meetingNumber)) {
            throw new WaveException(WaveErrorCode.ERR_CANCEL_MEETING_NUMBER_EMPTY, findErrorMsg(R.string.err_cancel_meeting_number_empty));
        }
    }

    /**
     * Null is rejected before mContext is replaced, so the error message comes from whatever
     * context an earlier call stored, or is empty if none was stored.
     */
    private void checkContext(Context context) throws WaveException {
        if (context == null) {
            throw new WaveException(WaveErrorCode.ERR_INVALID_PARAMETERS, findErrorMsg(R.string.err_invalid_parameters));
        }
        mContext = context;
    }

    /**
     * The else-if chain stops at the first failed rule, so a value that breaks several rules
     * reports only the earliest one. Host code and password are optional, but when given they must
     * be 4 to 10 characters and all digits. For example, host code "12" fails on length before
     * format, while "12ab" passes length and fails on format.
     */
    private void checkScheduleParameters(WaveScheduleMeetingParams params) throws WaveException {
        if (params == null) {
            throw new WaveException(WaveErrorCode.ERR_INVALID_PARAMETERS, findErrorMsg(R.string.err_invalid_parameters));
        } else if (TextUtils.isEmpty(params.getSubject())) {
            throw new WaveException(WaveErrorCode.ERR_MEETING_SUBJECT_EMPTY, findErrorMsg(R.string.err_meeting_subject_empty));
        } else if (TextUtils.isEmpty(params.getTimeZone())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_EMPTY_TIMEZONE, findErrorMsg(R.string.err_schedule_empty_timezone));
        } else if (!TextUtils.isEmpty(params.getHostCode()) && (params.getHostCode().length() < 4 || params.getHostCode().length() > 10)) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_HOSTCODE_LENGTH, findErrorMsg(R.string.err_schedule_invalid_password_length));
        } else if (!TextUtils.isEmpty(params.getHostCode()) && !WaveScheduleCheck.checkHostCode(params.getHostCode())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_HOSTCODE_FORMAT, findErrorMsg(R.string.err_schedule_invalid_hostcode_format));
        } else if (!TextUtils.isEmpty(params.getPassword()) && (params.getPassword().length() < 4 || params.getPassword().length() > 10)) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_PASSWORD_LENGTH, findErrorMsg(R.string.err_schedule_invalid_password_length));
        } else if (!TextUtils.isEmpty(params.getPassword()) && !WaveScheduleCheck.checkHostCode(params.getPassword())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_PASSWORD_FORMAT, findErrorMsg(R.string.err_schedule_invalid_password_format));
        } else if (TextUtils.isEmpty(params.getStartTime())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_EMPTY_START_TIME, findErrorMsg(R.string.err_schedule_empty_start_time));
        } else if (TextUtils.isEmpty(params.getEndTime())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_EMPTY_END_TIME, findErrorMsg(R.string.err_schedule_empty_end_time));
        } else if (!WaveScheduleCheck.checkTimeFormat(params.getStartTime()) || !WaveScheduleCheck.checkTimeFormat(params.getEndTime())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_TIME_FORMAT, findErrorMsg(R.string.err_schedule_invalid_time_format));
        } else if (toMillis(params.getStartTime(), params.getTimeZone()) <= System.currentTimeMillis()) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_TIME_DIFFERENCE, findErrorMsg(R.string.err_schedule_invalid_time_difference));
        } else if (toMillis(params.getEndTime(), params.getTimeZone()) <= toMillis(params.getStartTime(), params.getTimeZone())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_ENDTIME_LESSTHAN_STARTTIME, findErrorMsg(R.string.err_schedule_endtime_lessthan_starttime));
        } else if (params.getEmailRemindTime() < 5 || params.getEmailRemindTime() > 120) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_REMAINTIME, findErrorMsg(R.string.err_schedule_invalid_remaintime));
        } else if (UCMDialCommon.isInvalidTheme(params.subject)) {
            throw new WaveException(WaveErrorCode.ERR_MEETING_SUBJECT_INVALID, findErrorMsg(R.string.err_meeting_subject_invalid));
        } else if (WaveScheduleCheck.isCommonPwd(params.getPassword()) || WaveScheduleCheck.isInvalid(params.getPassword())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_SEQUENSPECIAL, findErrorMsg(R.string.err_schedule_invalid_sequenspecial));
        } else if (WaveScheduleCheck.isCommonPwd(params.getHostCode()) || WaveScheduleCheck.isInvalid(params.getHostCode())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_SEQUENSPECIAL, findErrorMsg(R.string.err_schedule_invalid_sequenspecial));
        } else if (WaveScheduleCheck.isEquals(params.getPassword(), params.getHostCode())) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_SAME_HOSTANDPASSWORD, findErrorMsg(R.string.err_schedule_same_hostandpassword));
        } else if (params.getDescription().length() > 500) {
            throw new WaveException(WaveErrorCode.ERR_SCHEDULE_INVALID_DESC_LENGTH, findErrorMsg(R.string.err_schedule_invalid_desc_length));
        }
    }

    /**
     * Start and end times are both parsed with this one fixed pattern and the meeting's time zone,
     * which keeps their millisecond values on the same basis for the ordering checks.
     */
    private long toMillis(String startTime, String timeZone) {
        String pattern = "yyyy-MM-dd HH:mm";
        return TimeUtil.toTimeMillis(startTime, pattern, timeZone);
    }

    /**
     * Each member needs a number or an email, and one member with both empty rejects the whole
     * request. Host marking is checked later, in buildScheduleMembers.
     */
    private void checkScheduleMembers(WaveScheduleMeetingParams params) throws WaveException {
        for (WaveScheduleMember scheduleMember : params.getMemberList()) {
            if (TextUtils.isEmpty(scheduleMember.getNumber()) && TextUtils.isEmpty(scheduleMember.getEmail())) {
                throw new WaveException(WaveErrorCode.ERR_MEETING_MEMBERLIST_INVALID, findErrorMsg(R.string.err_meeting_memberlist_invalid));
            }
        }
    }

    /**
     * Both singletons are cleared first so that nothing from an earlier request carries into this
     * one, and then each value below is set from the validated params.
     */
    private void buildScheduleParameter(WaveScheduleMeetingParams params) throws WaveException {
        ScheduleParameter.newInstance().clear();
        ScheduleManager.newInstance().clear();
        //会议主题
        ScheduleParameter.newInstance().setConferenceTheme(params.getSubject());
        //时区
        ScheduleParameter.newInstance().setTimeZoneID(params.getTimeZone());
        //循环周期
        ScheduleParameter.newInstance().setConferenceCycle(params.getCycleType());
        //起始时间
        TimeEntity timeEntity = new TimeEntity();
        // The time entity keeps both the parsed millisecond values and the original strings, and
        // it is the only entry this method adds to the checked times.
        timeEntity.setStartTime(toMillis(params.getStartTime(), params.getTimeZone()));
        timeEntity.setEndTime(toMillis(params.getEndTime(), params.getTimeZone()));
        timeEntity.setFullStartTime(params.getStartTime());
        timeEntity.setFullEndTime(params.getEndTime());
        ScheduleManager.newInstance().getCheckedTimes().add(timeEntity);
        //会议参数
        ScheduleParameter.newInstance().setAllowUnmute(params.isAllowUserUnmuted());
        ScheduleParameter.newInstance().setInvitePermission(params.isUserInvite());
        ScheduleParameter.newInstance().setCallMember(params.isCallMember());
        ScheduleParameter.newInstance().setEmailRemindDuration(params.getEmailRemindTime());
        //设置密码
        ScheduleParameter.newInstance().setConferencePwd(params.getPassword());
        //设置主持人
        ScheduleParameter.newInstance().setConferenceHostCode(getMeetingHostCode(params));
        //描述
        ScheduleParameter.newInstance().setConferenceDesc(params.getDescription());
        //会议类型
        ScheduleParameter.newInstance().setConferenceType("video");
        //获取成员
        buildScheduleMembers(params);
    }

    private String getMeetingHostCode(WaveScheduleMeetingParams params) {
        if (!TextUtils.isEmpty(params.hostCode)) {
            return params.hostCode;
        } else {
            return WaveScheduleCheck.generateHostCode();
        }
    }

    /**
     * Splits the members into the host and the invitees. A host entry goes only to
     * ScheduleParameter, and every other entry goes into the list that replaces ScheduleManager's
     * accounts. Invitees are looked up by number among the contact cache's enabled accounts, and
     * one not found becomes a placeholder with its number, email and the type account_unknown.
     */
    private void buildScheduleMembers(WaveScheduleMeetingParams params) throws WaveException {
        List<WaveScheduleMember> waveScheduleMembers = params.getMemberList();
        List<UCMContactAccount> members = new ArrayList<>();
        int hostSize = 0;
        boolean findHost = false;
        for (WaveScheduleMember scheduleMember : waveScheduleMembers) {
            UCMContactAccount contactAccount;
            if (scheduleMember.isHost) {
                //获取Host信息
                ScheduleParameter.newInstance().setHostAccount(findHost(scheduleMember.getNumber(), scheduleMember.getEmail()));
                findHost = true;
                hostSize++;
            } else {
                contactAccount = ContactCache.newCache().getEnableAccountMap().get(scheduleMember.getNumber());
                if (contactAccount == null) {
                    contactAccount = new UCMContactAccount();
                    contactAccount.setExtension(scheduleMember.getNumber());
                    contactAccount.setEmail(scheduleMember.getEmail());
                    contactAccount.setAccount_type("account_unknown");
                }
                members.add(contactAccount);
            }
            // Checked inside the loop, so the exception is thrown as soon as a second host is met,
            // before later members are read.
            if (hostSize > 1) {
                throw new WaveException(WaveErrorCode.ERR_SCHEDULE_MEMBER_MORE_HOST, findErrorMsg(R.string.err_schedule_member_more_host));
            }
        }
        // When no member is marked as host, the current user's account from the contact cache
        // becomes the host.
        if (!findHost) {
            //默认当前用户为Host
            UCMContactAccount contactAccount = ContactCache.newCache().getMeAccount();
            ScheduleParameter.newInstance().setHostAccount(contactAccount);
            L.d(TAG, "I'm meeting host");
        }
        // Cleared and refilled here, so the list holds exactly this request's invitees.
        ScheduleManager.newInstance().getAccounts().clear();
        ScheduleManager.newInstance().getAccounts().addAll(members);
        L.d(TAG, "schedule members size: %d", members.size());
    }

    /**
     * Looks the host up by number with the "local" type. If nothing is found, it returns a
     * placeholder with the given number and email and, unlike invitee placeholders, no account
     * type.
     */
    private UCMContactAccount findHost(String number, String email) {
        UCMContactAccount contactAccount = ContactHelper.findAccount(number, "local");
        if (contactAccount == null) {
            contactAccount = new UCMContactAccount();
            contactAccount.setExtension(number);
            contactAccount.setEmail(email);
        }
        return contactAccount;
    }

    private void onError(WaveException e) {
        // With no listener, the failure is only logged.
        if (mScheduleMeetingListener != null) {
            mScheduleMeetingListener.onScheduleMeeting(e.getErrorCode(), e.getErrorMsg());
        }
        L.d(TAG, "onError: %s", e);
    }

    /**
     * Returns an empty string when no context is stored or the resource lookup throws, so a
     * WaveException can carry an empty message.
     */
    private String findErrorMsg(int res) {
        String msg = "";
        try {
            if (mContext != null)
                msg = mContext.getString(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
