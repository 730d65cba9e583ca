/*
 * Starts an instant meeting. It checks audio permission, then camera permission, then whether the
 * system phone is in use. It then validates the params and turns the member list into a JSON array
 * string. The subject and members go to HttpManager.instanceMeeting, and a WaveMeetingNowCallback
 * receives the result. An early failure reaches the listener as a WaveErrorCode plus a localized
 * message, and validation failures arrive as a WaveException that onError reports.
 */
package com.cynonex.wavesdk;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.bean.WaveMeetingNowParams;
import com.cynonex.wavesdk.bean.WaveMember;
import com.cynonex.wavesdk.listener.WaveMeetingNowCallback;
import com.cynonex.wavesdk.listener.WaveMeetingNowListener;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.SDKDialUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WaveMeetingNow {
    public static final String TAG = "WaveMeetingNow";

    private WaveMeetingNowListener mMeetingNowListener;
    private Context mContext;

    public void meetingNow(final Context context, WaveMeetingNowParams meetingNowBean,
                           final WaveMeetingNowListener meetingNowListener) {
        // These fields are set before any check because findErrorMsg reads mContext and onError
        // reads mMeetingNowListener.
        mMeetingNowListener = meetingNowListener;
        mContext = context;
        // Audio is checked before camera, so a caller missing both permissions gets
        // ERR_NO_RECORD_AUDIO_PERMISSION (1006), not 1005.
        if (!PermissionUtil.hasAudioPermission(context)) {
            meetingNowListener.onMeetingNow(WaveErrorCode.ERR_NO_RECORD_AUDIO_PERMISSION, findErrorMsg(R.string.err_no_record_audio_permission));
            return;
        }
        if (!PermissionUtil.hasCameraPermission(context)) {
            meetingNowListener.onMeetingNow(WaveErrorCode.ERR_NO_CAMERA_PERMISSION, findErrorMsg(R.string.err_no_camera_permission));
            return;
        }

        ErrorCode.SDKErrorBean error = SDKDialUtils.checkSystemPhoneInuse(context);
        if (error != null) {
            // The raw error from the phone-in-use check is mapped through parseSDKError to get the
            // code and message passed on.
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parseSDKError(error.error);
            meetingNowListener.onMeetingNow(sdkErrorBean.error, sdkErrorBean.message);
            return;
        }
        try {
            // Validation runs before the member list is built and may shorten the subject in
            // place, so instanceMeeting receives the truncated subject.
            checkMeetingNowParameter(meetingNowBean);
            String members = buildMeetingMembersParameter(meetingNowBean);
            HttpManager.instance(context).instanceMeeting(0, meetingNowBean.subject, members,
                    new WaveMeetingNowCallback(meetingNowListener, meetingNowBean));
        } catch (WaveException e) {
            e.printStackTrace();
            onError(e);
        }
    }

    /**
     * A member with a non-empty number is looked up in the contact cache's account map. If the
     * number is empty or no account is found, a placeholder is made from the number and email with
     * type "account_unknown". For example, a member with only an email becomes an unknown account
     * with that email and an empty extension.
     */
    private String buildMeetingMembersParameter(WaveMeetingNowParams meetingNowBean) {
        List<UCMContactAccount> members = new ArrayList<>();
        List<WaveMember> meetingMembers = meetingNowBean.getMemberList();
        for (WaveMember bean : meetingMembers) {
            UCMContactAccount account = null;
            if (!TextUtils.isEmpty(bean.number))
                account = ContactCache.newCache().getUcmAccountMap().get(bean.number);
            if (account == null) {
                account = new UCMContactAccount();
                account.setExtension(bean.number);
                account.setEmail(bean.email);
                account.setAccount_type("account_unknown");
            }
            members.add(account);
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (UCMContactAccount bean : members) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("member_extension", bean.getExtension());
                jsonObject.put("first_name", bean.getFirstName());
                jsonObject.put("last_name", bean.getLastName());
                jsonObject.put("email", bean.getEmail());
                jsonObject.put("location", location(bean));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonArray.toString();
    }

    /**
     * The checks run in this order: LDAP accounts give "remote", then unknown accounts such as the
     * placeholders above give "special". Only after that is the device id compared: a match with
     * the local device gives "local", and anything else gives "remote".
     */
    private String location(UCMContactAccount bean) {
        if (ContactHelper.isLdap(bean)) return "remote";
        if (ContactHelper.isUnknown(bean)) return "special";
        if (IMContactCache.instance().getLocalDeviceId() == bean.getDeviceId())
            //本地
            return "local";
        else
            //同系统其他设备
            return "remote";
    }

    /**
     * The first failing check throws: null params, then an empty subject, then an invalid subject,
     * then any member with neither email nor number.
     */
    private void checkMeetingNowParameter(final WaveMeetingNowParams meetingNowBean) throws WaveException {
        if (meetingNowBean == null)
            throw new WaveException(WaveErrorCode.ERR_INVALID_PARAMETERS, findErrorMsg(R.string.err_invalid_parameters));
        if (TextUtils.isEmpty(meetingNowBean.subject))
            throw new WaveException(WaveErrorCode.ERR_MEETING_SUBJECT_EMPTY, findErrorMsg(R.string.err_meeting_subject_empty));
        if (UCMDialCommon.isInvalidTheme(meetingNowBean.subject))
            throw new WaveException(WaveErrorCode.ERR_MEETING_SUBJECT_INVALID, findErrorMsg(R.string.err_meeting_subject_invalid));
        if (meetingNowBean.getMemberList().size() > 0) {
            for (WaveMember meetingMember : meetingNowBean.getMemberList()) {
                if (!TextUtils.isEmpty(meetingMember.email) || !TextUtils.isEmpty(meetingMember.number))
                    continue;
                throw new WaveException(WaveErrorCode.ERR_MEETING_MEMBERLIST_INVALID, findErrorMsg(R.string.err_meeting_memberlist_invalid));
            }
        }
        // Subjects longer than 120 characters are truncated
        String meetingNum = meetingNowBean.subject;
        if (!TextUtils.isEmpty(meetingNum)) {
            int meetingNumLength = meetingNum.length();
            // A 150-character subject keeps only its first 120 characters; a subject of exactly
            // 120 is left as is.
            if (meetingNumLength > 120)
                meetingNowBean.subject = meetingNum.substring(0, 120);
        }
    }

    /**
     * Reporting is skipped when no listener is stored, but the error is still logged.
     */
    private void onError(WaveException e) {
        if (mMeetingNowListener != null)
            mMeetingNowListener.onMeetingNow(e.getErrorCode(), e.getErrorMsg());
        L.d(TAG, "onError: %s", e);
    }

    /**
     * Returns an empty string when no context is stored or the lookup throws, so the listener may
     * get a code with an empty message.
     */
    private String findErrorMsg(int resId) {
        try {
            if (mContext != null)
                return mContext.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
