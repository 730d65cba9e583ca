/*
 * Decides how a dialed number or meeting code is placed and hands the result to a DialCallBack as
 * a UCMConfig.CallInfo. An emergency number goes straight to the callback. Otherwise doCallConf
 * checks the lines already in use and may ask the user to hang them up. doCall then either matches
 * a contact extension or asks the server through HttpManager whether the number is a conference.
 * For a conference, the chain goes through a status lookup and then account authentication, with
 * IdentityDialog asking for a password or role when needed. One optional UCMLoading is passed down
 * the whole chain, and each end of it dismisses that loading. The rest of the class holds
 * standalone checks for numbers, network, registration, server identity and meeting themes, plus
 * caller-name formatting for an existing line.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.json.HttpserverEntity;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.bean.json.MeetingPreparationsEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConferenceExtenEntity;
import com.cynonex.wave.ucm.bean.xml.FeatureCodeEntity;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.enums.McmAccountAuthRoleEnum;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.IdentityDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.PhoneNumberUtils;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;

import java.util.List;
import java.util.regex.Pattern;

public class UCMDialCommon {
    private static final String TAG = "UCMDialCommon";

    /**
     * Regex character class of the characters not allowed in a meeting theme. The Java literal
     * "\\\\" becomes the regex \\, which matches one backslash; the other members are ` % # ? < >
     * @ $ ^ ~ |.
     */
    private static final String specialChars = "[\\\\`%#?<>@$^~|]";
    private static final Pattern pattern = Pattern.compile(specialChars);

    /**
     * Readable, space-separated form of the same characters, inserted into the theme toast; it is
     * not derived from specialChars, so the two must be kept in step by hand.
     */
    public static final String THEME_INVALID_CHARS_SHOW = "\\ ` % # ? < > @ $ ^ ~ |";

    /**
     * Receives the CallInfo to dial once a number has been resolved. In this class it is called
     * only on paths that end in a dial; error, lock and refusal paths show a toast and never call
     * it.
     */
    public interface DialCallBack {
        void onSuccess(UCMConfig.CallInfo info);
    }

    /**
     * Entry point for a plain dial or meeting code with a caller-supplied loading indicator, no
     * schedule id and no password; is_conf true means the number must be a conference, or the user
     * gets the code_128 toast.
     */
    public static void doCallConf(int account, Context context, String raw_number, boolean is_conf, UCMLoading loading, DialCallBack dialCallBack) {
        doCallConf(account,context, false, raw_number, "",
                is_conf, "", loading, dialCallBack);
    }

    /**
     * Same as the loading variant, but passes no loading, so doCall creates its own when the
     * context is an Activity.
     */
    public static void doCallConf(int account, Context context, String raw_number, boolean is_conf, DialCallBack dialCallBack) {
        doCallConf(account,context, false, raw_number, "",
                is_conf, "", null, dialCallBack);
    }

    /**
     * Returns true and fires the callback at once when emergency dialing is enabled in preferences
     * and the number is recognised as an emergency number. This skips the network, registration,
     * line and conference checks.
     */
    private static boolean isEmergency(Context context, String raw_number, DialCallBack dialCallBack) {
        if (SharePreferenceUtil.isEmergencyNumberEnable(context) && PhoneNumberUtils.isEmergencyNumber(context,raw_number)) {
            // The CallInfo carries the cleaned number to dial, while mRawNumber keeps the text
            // exactly as entered.
            String number = DialerNumberUtils.replaceSpecialCharacters(raw_number);

            UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo(number);
            callInfo.mRawNumber = raw_number;
            dialCallBack.onSuccess(callInfo);
            return true;
        }
        return false;
    }

    /**
     * Entry point for joining a known meeting: schedule_id selects a scheduled or pending meeting
     * on the server, and a non-empty password is tried before any dialog is shown.
     */
    public static void doCallConf(int account, Context context, String conf, String schedule_id, boolean is_conf, String password, DialCallBack dialCallBack) {
        doCallConf(account,context, false, conf, schedule_id,
                is_conf, password, null, dialCallBack);
    }

    /**
     * Public variant that exposes is_conf_call. When it is true, the video paths and the
     * getMcmAccountAuth retry path show a toast instead of opening IdentityDialog for a password.
     */
    public static void doCallConf(int account, Context context, boolean is_conf_call,
                                  String conf, String schedule_id, boolean is_conf, String password,
                                  DialCallBack dialCallBack) {
        doCallConf(account,context, is_conf_call,conf, schedule_id,
                is_conf, password, null, dialCallBack);
    }

    /**
     * Central dispatcher. It normalises schedule_id, tries the emergency shortcut, then checks the
     * existing lines before handing over to doCall.
     */
    private static void doCallConf(int account, Context context, boolean is_conf_call,
                                   String conf, String schedule_id, boolean is_conf, String password,
                                   UCMLoading loading, DialCallBack dialCallBack) {

        // Later code calls schedule_id.equals(...) directly, so null must become "" here; an empty
        // id also makes the server's own reservation or schedule id be used as meeting_id.
        if (TextUtils.isEmpty(schedule_id)) {
            schedule_id = "";
        }

        UCMLog.d("UCMDialCommon", "doCallConf+++++++++++++++++++++++");
        // Emergency handling comes before every other check. It still has to dismiss a loading the
        // caller may already be showing.
        if (isEmergency(context, conf, dialCallBack)) {
            if (loading != null && loading.isShowing()){
                loading.dismiss();
            }
            return;
        }
        // Snapshot of the lines currently held. An empty list means nothing can conflict, so
        // dialing goes on without canDialOut.
        List<LineObj> connectLine = LineStatusBase.instance().getAllLine();
        if (connectLine.isEmpty()) {
            //call
            doCall(account,context, is_conf_call, conf, schedule_id,
                    is_conf, password, loading, dialCallBack);
        } else {
            // canDialOut is given the caller's account. Besides showing its
            // own toasts, it may bring an existing call to the front, and in that case dialing
            // stops here.
            if (!canDialOut(account, context, conf)){
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                return;
            }
            // A line whose mConnectType is non-zero counts as a conference line; the auth methods
            // set 1 for video and 2 for audio. Lines with type 0 (one-to-one calls) do not block
            // dialing here.
            for (final LineObj obj : connectLine) {
                if (obj.mConnectType != 0) {
                    if (loading != null && loading.isShowing()){
                        loading.dismiss();
                    }

                    // The first conference line found triggers a confirmation dialog; the user
                    // must agree to end the conference lines before the new call is made.
                    BottomAlertDialog dialog = new BottomAlertDialog(context);
                    dialog.setSureRes(R.string.create, true);
                    dialog.setTitles(R.string.call_hangup_other);

                    // schedule_id is reassigned above, so the lambda needs an effectively final
                    // copy.
                    String finalSchedule_id = schedule_id;
                    dialog.setSureListener(v -> {
                        // The lines are read again when the user confirms, because calls may have
                        // started or ended while the dialog was open. Only non-zero connect types
                        // are ended, so one-to-one calls stay up.
                        List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                        for (LineObj line : allLine) {
                            if (line.mConnectType != 0) {
                                UCMLog.d("UCMDialCommon", "endCallAndLaunch +++ END_LINE111");
                                DialUtils.endCall(line.getLineId());
                            }
                        }
                        doCall(account,context, is_conf_call, conf,
                                finalSchedule_id, is_conf, password, loading,dialCallBack);
                        dialog.dismiss();
                    });
                    dialog.show();
                    // Returning here keeps the trailing doCall from dialing before the user
                    // confirms. Only one dialog is shown even if several conference lines exist.
                    return;
                }
            }

            //call
            doCall(account,context, is_conf_call, conf, schedule_id,
                    is_conf, password, loading, dialCallBack);
        }
    }

    /**
     * Resolves a number that has passed the line checks. A contact extension is dialed directly;
     * anything else is sent to the server to learn whether it is a conference.
     */
    private static void doCall(int account, Context context, boolean is_conf_call,
                               String raw_number, String schedule_id, boolean is_conf,
                               String password,  UCMLoading loading, DialCallBack dialCallBack) {

        // All later lookups and the server requests use the cleaned number; the raw text survives
        // only in callInfo.mRawNumber.
        String number = DialerNumberUtils.replaceSpecialCharacters(raw_number);
        UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo(number);
        callInfo.mRawNumber = raw_number;

        // When the cleaned number equals a cached contact account's extension, it is treated as a
        // person, not a conference, and no server request is made.
        List<UCMContactAccount> udmContactAccounts = ContactCache.newCache().getAllAccounts();
        for (UCMContactAccount uenter : udmContactAccounts) {
            if (number.equals(uenter.getExtension())) {
                // Even a known extension is refused with a format-error toast when notAllowedCall
                // rejects it, and the callback is not fired.
                if (DialerNumberUtils.notAllowedCall(number)) {
                    Utils.showToast(context, R.string.number_format_error);
                    if (loading != null && loading.isShowing()){
                        loading.dismiss();
                    }
                    return;
                }
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                dialCallBack.onSuccess(callInfo);
                return;
            }
        }

        // With no caller-supplied loading, one is created only for an Activity context. Cancelling
        // it cancels the pending multimedia conference extension request.
        if (loading == null) {
            if (context instanceof Activity) {
                loading = new UCMLoading(context, dialogInterface -> {
                    HttpManager.instance(context).cancelMultimediaConferenceExten();
                });
            }
            // The cast is reached only when loading was just created, which requires an Activity.
            // The isDestroyed check keeps a window from being shown on a finished activity.
            if (loading != null && !((Activity) context).isDestroyed()) {
                loading.show();
            }
        }

        // On servers reported as FP11, one meeting-preparations request returns type, lock, member
        // count and pincode together; older servers need the extension lookup followed by a
        // separate status request.
        if (HttpManager.instance(context).isUCMFp11()) {
            doCallFP11(account, context,is_conf_call, number, schedule_id, is_conf, password, loading, dialCallBack, callInfo);
        } else {
            doCallBeforeFP11(account,context,is_conf_call, number, schedule_id, is_conf, password, loading,  dialCallBack, callInfo);
        }
    }

    /**
     * Convenience overload that passes a null loading, so the main doCall builds its own indicator
     * when it can.
     */
    private static void doCall(int account, Context context, boolean is_conf_call,
                               String raw_number, String schedule_id, boolean is_conf,
                               String password, DialCallBack dialCallBack) {
        doCall(account, context, is_conf_call, raw_number, schedule_id, is_conf, password, null, dialCallBack);
    }

    /**
     * Newer lookup path. When no line is held, a video conference is authenticated straight from
     * the preparations data; an audio conference, or any conference after the hang-up dialog, goes
     * through a separate status request.
     */
    private static void doCallFP11(int account, Context context, boolean is_conf_call, String conf, String schedule_id, boolean is_conf, String password,
                                   UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {
        // The request is keyed by account, the cleaned number and schedule_id. Both callbacks must
        // dismiss the loading, because nothing later will do it on these paths.
        HttpManager.instance(context).getMeetingPreparations(account,conf, schedule_id, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                ErrorCode.error(context);
            }

            @Override
            public void onRequestSuccess(Object obj, int code) {
                // Code 0 is success, -1 means the server lacks this interface, and any other code
                // is turned into a message by ErrorCode.getError.
                if (code == 0) {
                    MeetingPreparationsEntity meetingPreparations = (MeetingPreparationsEntity) obj;
                    // The server may map the dialed number to a conference speed-dial number; when
                    // it returns none, the number as dialed is used for every later request.
                    String speed_dial_number = meetingPreparations.getSpeed_dial_to_conference();
                    if (TextUtils.isEmpty(speed_dial_number)) {
                        speed_dial_number = conf;
                    }
                    // Only "1" (video) and "2" (audio) count as conferences. Any other value,
                    // including null, is an ordinary number: it is dialed through the callback
                    // unless the caller demanded a conference with is_conf.
                    String conf_type = meetingPreparations.getIs_conf();
                    boolean conference = "1".equals(conf_type);
                    if (!conference && !"2".equals(conf_type)) {
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                        if (is_conf) {
                            Toast.makeText(context, R.string.code_128, Toast.LENGTH_LONG).show();
                        } else {
                            dialCallBack.onSuccess(callInfo);
                        }
                        return;
                    }
                    // A full conference (zero or fewer free member slots) is refused for both
                    // types before any line is touched; the older path has no such check.
                    if (meetingPreparations.getAvailable_member_count() <= 0) {
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                        Toast.makeText(context, R.string.meeting_member_maximum, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //no line connect
                    List<LineObj> connectLine = LineStatusBase.instance().getAllLine();
                    if (connectLine.isEmpty()) {
                        if (conference) { //video conf
                            // A locked video conference is refused before authentication. Audio
                            // lock is checked later in getAudioConfStatus.
                            if ("yes".equals(meetingPreparations.getIs_locked())) {
                                if (loading != null && loading.isShowing()){
                                    loading.dismiss();
                                }
                                Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // meeting_id prefers the caller's schedule_id. For example,
                            // schedule_id "" takes the server's reservation id, while "42" stays
                            // "42" even when the reservation id differs.
                            String meeting_id = TextUtils.isEmpty(schedule_id) ? meetingPreparations.getReservation_id() : schedule_id;
                            String subject = meetingPreparations.getSubject();
                            String pin_code = meetingPreparations.getPincode();
                            // A schedule_id other than the current reservation may name the
                            // conference's pending meeting. Its subject and pincode are used only
                            // when pending_schedule_id matches exactly; otherwise the current
                            // meeting's values stay.
                            if (!schedule_id.equals(meetingPreparations.getReservation_id())) {
                                //join pending meeting
                                MultimediaConfStatusEntity.PendingConfBean pendingConfBean = meetingPreparations.getPending_conf();
                                // With schedule_id "" and a non-empty reservation id, this still
                                // runs, and it matches only a pending entry whose id is also "".
                                if (pendingConfBean != null && schedule_id.equals(pendingConfBean.getPending_schedule_id())) {
                                    subject = pendingConfBean.getPending_subject();
                                    pin_code = pendingConfBean.getPending_pincode();
                                }
                            }
                            // A pincode of "no" means no password: authenticate with role 0 and an
                            // empty password. A pincode of "yes" with a supplied password tries it
                            // directly with auth_success true. Any other combination needs the
                            // identity dialog.
                            if ("no".equals(pin_code)) { //no password - login conf
                                getMcmAccountAuth(account, context, is_conf_call,speed_dial_number, meeting_id, subject, "", 0,
                                        true, false, false, loading, dialCallBack, callInfo);
                            } else if ("yes".equals(pin_code) && !TextUtils.isEmpty(password)) { //has password
                                getMcmAccountAuth(account, context, is_conf_call,speed_dial_number, meeting_id, subject, password, 0,
                                        true, true, false, loading, dialCallBack, callInfo);
                            } else {
                                // Callers using is_conf_call cannot show a dialog, so a conference
                                // that needs a password the caller did not supply is refused with
                                // a toast.
                                if (is_conf_call) {
                                    if (loading != null && loading.isShowing()){
                                        loading.dismiss();
                                    }
                                    Toast.makeText(context, R.string.join_conf_need_input_password, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The dialog is given the conf value passed into this method and
                                // the meeting id worked out above. The "yes" pincode test is
                                // passed as the dialog's auth_success flag.
                                showIdentityDialog(account, context, true, false, false, "yes".equals(pin_code), false, conf, meeting_id, subject, loading, dialCallBack, callInfo);
                            }
                        } else {
                            // Audio conferences always take the separate status request, with the
                            // original schedule_id rather than the derived meeting_id.
                            getAudioConfStatus(account,context, is_conf_call, speed_dial_number, schedule_id, password, loading, dialCallBack, callInfo);
                        }
                        return;
                    } else {
                        // The loading is hidden while the confirmation dialog waits; the status
                        // methods show it again after the user confirms.
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }

                        BottomAlertDialog dialog = new BottomAlertDialog(context);
                        dialog.setSureRes(R.string.create, true);
                        dialog.setTitles(R.string.call_hangup_other);

                        // The captured values are copied to effectively final locals for the
                        // lambda.
                        String finalSpeed_dial_number = speed_dial_number;
                        boolean finalIs_conference = conference;
                        dialog.setSureListener(v -> {
                            // Every held line is ended here, whatever its connect type, before the
                            // conference status is requested.
                            List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                            for (LineObj line : allLine) {
                                UCMLog.d("UCMDialCommon", "endCallAndLaunch +++ END_LINE222");
                                DialUtils.endCall(line.getLineId());
                            }

                            // After hanging up, the video path asks for the status again instead
                            // of reusing the preparations response, so lock and pincode are read
                            // fresh.
                            if (finalIs_conference) {
                                getMultimediaConfStatus(account, context,is_conf_call, finalSpeed_dial_number, schedule_id, password, loading, dialCallBack, callInfo);
                            } else {
                                getAudioConfStatus(account, context, is_conf_call, finalSpeed_dial_number, schedule_id, password, loading, dialCallBack,callInfo);
                            }
                            dialog.dismiss();
                        });
                        // If the dialog is dismissed without confirming, nothing further happens
                        // and the callback is never fired.
                        dialog.show();
                    }
                } else if (code == -1) {// new interface not supported, fall back to the old one
                    doCallBeforeFP11(account, context,is_conf_call, conf, schedule_id, is_conf, password, loading, dialCallBack, callInfo);
                } else {
                    if (loading != null && loading.isShowing()){
                        loading.dismiss();
                    }
                    // Any other failure code ends the flow with a toast of the mapped message.
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Older lookup path. The extension request returns only the speed-dial number and conference
     * type, so lock state and pincode are always fetched by getMultimediaConfStatus or
     * getAudioConfStatus.
     */
    private static void doCallBeforeFP11(int account, Context context, boolean is_conf_call, String conf, String schedule_id, boolean is_conf, String password,
                                         UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {
        HttpManager.instance(context).getMultimediaConferenceExten(account,conf, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                ErrorCode.error(context);
            }

            @Override
            public void onRequestSuccess(Object obj, int code) {
                if (code == 0) {
                    MultimediaConferenceExtenEntity conferenceExtenEntity = (MultimediaConferenceExtenEntity) obj;
                    String speed_dial_number = conferenceExtenEntity.getSpeed_dial_to_conference();
                    if (TextUtils.isEmpty(speed_dial_number)) {
                        speed_dial_number = conf;
                    }
                    String conf_type = conferenceExtenEntity.getIs_conf();
                    boolean conference = "1".equals(conf_type);
                    // Same type rule as the FP11 path: anything but "1" or "2" is dialed as a
                    // plain number, or refused when is_conf is set.
                    if (!conference && !"2".equals(conf_type)) {
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                        if (is_conf) {
                            Toast.makeText(context, R.string.code_128, Toast.LENGTH_LONG).show();
                        } else {
                            dialCallBack.onSuccess(callInfo);
                        }
                        return;
                    }
                    //no line connect
                    List<LineObj> connectLine = LineStatusBase.instance().getAllLine();
                    // With no line held, the matching status request is made at once; the loading
                    // stays visible through it.
                    if (connectLine.isEmpty()) {
                        if (conference) { //video conf
                            getMultimediaConfStatus(account, context, is_conf_call, speed_dial_number, schedule_id, password, loading, dialCallBack, callInfo);
                        } else {
                            getAudioConfStatus(account, context, is_conf_call, speed_dial_number, schedule_id, password,loading, dialCallBack, callInfo);
                        }
                        return;
                    } else {
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                        BottomAlertDialog dialog = new BottomAlertDialog(context);
                        dialog.setSureRes(R.string.create, true);
                        dialog.setTitles(R.string.call_hangup_other);

                        String finalSpeed_dial_number = speed_dial_number;
                        boolean finalIs_conference = conference;
                        // The confirm handler ends all lines, then requests status for the
                        // captured speed-dial number and type.
                        dialog.setSureListener(v -> {
                            List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                            for (LineObj line : allLine) {
                                UCMLog.d("UCMDialCommon", "endCallAndLaunch +++ END_LINE222");
                                DialUtils.endCall(line.getLineId());
                            }

                            if (finalIs_conference) {
                                getMultimediaConfStatus(account, context,is_conf_call, finalSpeed_dial_number, schedule_id, password, loading, dialCallBack, callInfo);
                            } else {
                                getAudioConfStatus(account, context, is_conf_call, finalSpeed_dial_number, schedule_id, password,loading, dialCallBack, callInfo);
                            }
                            dialog.dismiss();
                        });
                        dialog.show();
                    }
                } else {
                    if (loading != null && loading.isShowing()){
                        loading.dismiss();
                    }
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads lock state, subject and pincode of a video conference and picks direct authentication
     * or the identity dialog.
     */
    private static void getMultimediaConfStatus(int account, Context context, boolean is_conf_call, String conf, String schedule_id, String password,
                                                UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {
        // The loading is shown again here because the hang-up dialog path dismissed it before this
        // call.
        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }
        HttpManager.instance(context).getMultimediaConfStatus(account,conf, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                ErrorCode.error(context);
            }

            @Override
            public void onRequestSuccess(Object obj, int code) {
                if (code == 0) {
                    MultimediaConfStatusEntity multimediaConfStatus = (MultimediaConfStatusEntity) obj;
                    // A locked conference is refused before any credentials are sent.
                    if ("yes".equals(multimediaConfStatus.getIs_locked())) {
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                        Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                        return;
                    }

                    //use schedule_id for web auth
                    String meeting_id = TextUtils.isEmpty(schedule_id) ? multimediaConfStatus.getSchedule_id() : schedule_id;
                    String subject = multimediaConfStatus.getSubject();
                    String pin_code = multimediaConfStatus.getPincode();
                    // The same pending-meeting rule as the FP11 path: the pending subject and
                    // pincode replace the current ones only on an exact id match.
                    if (!schedule_id.equals(multimediaConfStatus.getSchedule_id())) {//join pending meeting
                        MultimediaConfStatusEntity.PendingConfBean pendingConfBean = multimediaConfStatus.getPending_conf();
                        if (pendingConfBean != null && schedule_id.equals(pendingConfBean.getPending_schedule_id())) {
                            subject = pendingConfBean.getPending_subject();
                            pin_code = pendingConfBean.getPending_pincode();
                        }
                    }
                    // Identical branching to the FP11 video path: no password, supplied password,
                    // or dialog (refused with a toast for is_conf_call).
                    if ("no".equals(pin_code)) { //no password - login conf
                        getMcmAccountAuth(account, context, is_conf_call,conf, meeting_id, subject, "", 0,
                                true, false, false, loading, dialCallBack, callInfo);
                    } else if ("yes".equals(pin_code) && !TextUtils.isEmpty(password)) { //has password
                        getMcmAccountAuth(account, context, is_conf_call,conf, meeting_id, subject, password, 0,
                                true, true, false, loading, dialCallBack, callInfo);
                    } else {
                        if (is_conf_call) {
                            if (loading != null && loading.isShowing()){
                                loading.dismiss();
                            }
                            Toast.makeText(context, R.string.join_conf_need_input_password, Toast.LENGTH_LONG).show();
                            return;
                        }
                        showIdentityDialog(account, context, true, false, false, "yes".equals(pin_code), false, conf, meeting_id, subject, loading, dialCallBack, callInfo);
                    }
                } else {
                    if (loading != null && loading.isShowing()){
                        loading.dismiss();
                    }
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Audio counterpart of getMultimediaConfStatus. It has no pending-meeting lookup, uses
     * schedule_id as given, and authenticates through getConfAccountAuth with video false.
     */
    private static void getAudioConfStatus(int account, Context context, boolean is_conf_call, String conf, String schedule_id, String password,
                                           UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {

        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }

        HttpManager.instance(context).getAudioConfStatus(account, conf, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                ErrorCode.error(context);
            }

            @Override
            public void onRequestSuccess(Object obj, int code) {
                if (code == 0) {
                    MultimediaConfStatusEntity conferenceStatus = (MultimediaConfStatusEntity) obj;
                    // A locked audio conference is refused here, before authentication.
                    if ("yes".equals(conferenceStatus.getIs_locked())) {
                        if (loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                        Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String subject = conferenceStatus.getSubject();

                    // With pincode "no", authentication sends an empty password and role 0. With
                    // "yes" and a password, that password is tried and auth_success is true.
                    if ("no".equals(conferenceStatus.getPincode())) { //no password - login conf
                        getConfAccountAuth(account, context, is_conf_call,conf, schedule_id, subject, "",
                                0, false, false, false, loading, dialCallBack, callInfo);
                    } else if ("yes".equals(conferenceStatus.getPincode()) && !TextUtils.isEmpty(password)) { //has password
                        getConfAccountAuth(account, context, is_conf_call,conf, schedule_id, subject, password,
                                0, false, true, false, loading, dialCallBack, callInfo);
                    } else {
                        // Unlike the video path, there is no is_conf_call check here, so the
                        // identity dialog opens even for those callers.
                        showIdentityDialog(account, context, false, false, false, "yes".equals(conferenceStatus.getPincode()), false,
                                conf, schedule_id, subject,loading, dialCallBack, callInfo);
                    }
                } else {
                    if (loading != null && loading.isShowing()){
                        loading.dismiss();
                    }
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Authenticates against a video (or FP11-path) conference. It sends the conference number,
     * password, account name, meeting id and role, then fills callInfo and fires the callback on
     * success.
     */
    private static void getMcmAccountAuth(int account, Context context, boolean is_conf_call, String conf, String schedule_id, String subject,
                                          String password, int role, boolean video, boolean auth_success, boolean can_select_identity, UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {

        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }

        // role is 0 on the first attempt and 1 or 0 from the identity dialog's host choice on
        // retries.
        HttpManager.instance(context).getMcmAccountAuth(account,conf, password, UCMConfig.getAccount(account), schedule_id, role, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                ErrorCode.error(context);
            }

            @Override
            public void onRequestSuccess(Object obj, int code) {
                // The loading is dismissed before the branch, so every outcome below, including
                // the retry dialog, starts with it hidden.
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                if (code == 0) {
                    McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity) obj;
                    // A locked conference still admits a user whose server-reported role is
                    // "admin"; anyone else is refused.
                    if ("yes".equals(entity.getIs_locked()) && !"admin".equals(entity.getRole())) {
                        Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // This toast is only informational; the join continues below.
                    if ("host exists".equals(entity.getDescription())) {
                        Toast.makeText(context, R.string.moderator_as_participant, Toast.LENGTH_SHORT).show();
                    }
                    // 1 - video meeting, 2 - audio conference
                    int type = video ? 1 : 2;
                    // The callback receives subject, connect type (1 when video is true, otherwise
                    // 2), host flag from the server's role, and whether the user must wait to be
                    // admitted.
                    callInfo.mSubject = subject;
                    callInfo.mConnectType = type;
                    callInfo.isHost = "admin".equals(entity.getRole());
                    callInfo.needWait = "yes".equals(entity.getNeed_wait());
                    dialCallBack.onSuccess(callInfo);
                } else if (code == -9 || code == -52) {
                    boolean ishost = McmAccountAuthRoleEnum.isHost(role);
                    // is_conf_call callers get the code_52 toast instead of a dialog; retries from
                    // the dialog always pass false, so they can open the dialog again.
                    if (is_conf_call) {
                        Toast.makeText(context, R.string.code_52, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showIdentityDialog(account,context, video, can_select_identity, ishost, auth_success, true, conf, schedule_id, subject, loading, dialCallBack, callInfo);
                    UCMLog.d("UCMDialCommon", "getMcmAccountAuth password error!");
                } else {
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Audio-conference authentication. It has the same request shape as getMcmAccountAuth, but
     * both the lock check and isHost use the requested role rather than a role reported by the
     * server.
     */
    private static void getConfAccountAuth(int account, Context context, boolean is_conf_call, String conf, String schedule_id, String subject,
                                           String password, int role, boolean video, boolean auth_success, boolean can_select_identity, UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {
        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }

        HttpManager.instance(context).getConfAccountAuth(account,conf, password, UCMConfig.getAccount(account), schedule_id, role, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }
                ErrorCode.error(context);
            }

            @Override
            public void onRequestSuccess(Object obj, int code) {
                if (loading != null && loading.isShowing()){
                    loading.dismiss();
                }

                if (code == 0) {
                    McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity) obj;
                    // A locked audio conference refuses only a role 0 request; a request made as
                    // host (role 1) gets past this check.
                    if ("yes".equals(entity.getIs_locked()) && role == 0) {
                        Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if ("host exists".equals(entity.getDescription())) {
                        Toast.makeText(context, R.string.moderator_as_participant, Toast.LENGTH_SHORT).show();
                    }
                    // 1 - video meeting, 2 - audio conference
                    int type = video ? 1 : 2;
                    callInfo.mSubject = subject;
                    callInfo.mConnectType = type;
                    // isHost reflects what the user asked for in the dialog; the server's role
                    // field is not read on this path.
                    callInfo.isHost = McmAccountAuthRoleEnum.isHost(role);
                    callInfo.needWait = "yes".equals(entity.getNeed_wait());
                    dialCallBack.onSuccess(callInfo);
                } else if (code == -9 || code == -52) {
                    boolean ishost = McmAccountAuthRoleEnum.isHost(role);

                    // No is_conf_call check here, so a wrong password reopens the dialog for every
                    // caller.
                    showIdentityDialog(account, context, video, can_select_identity, ishost, auth_success, true, conf, schedule_id, subject, loading, dialCallBack, callInfo);
                    UCMLog.d("UCMDialCommon", "getMcmAccountAuth password error!");
                } else {
                    Toast.makeText(context, ErrorCode.getError(context, code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows IdentityDialog only for a live Activity. The user's choice becomes a new
     * authentication with role 1 for host or 0 otherwise, routed to video or audio by the video
     * flag.
     */
    private static void showIdentityDialog(int account, Context context, boolean video, boolean can_select_identity, boolean ishost, boolean auth_success,
                                           boolean can_edit, String conf, String schedule_id, String subject, UCMLoading loading, DialCallBack dialCallBack, UCMConfig.CallInfo callInfo) {
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            if (loading != null && loading.isShowing()){
                loading.dismiss();
            }
            // can_select_identity, ishost, auth_success and can_edit are passed as given to set up
            // the dialog. can_edit is true only when re-prompting after a rejected password.
            IdentityDialog identityDialog = new IdentityDialog(context, can_select_identity, ishost, auth_success, can_edit, (isHost, password) -> {
                UCMLog.d("UCMDialCommon", "isHost :" + isHost);
                // Retries pass is_conf_call false and the same loading and callInfo, so the dialog
                // can repeat until authentication succeeds, the user cancels, or a different error
                // ends the flow.
                if (video) {
                    getMcmAccountAuth(account,context, false, conf, schedule_id, subject, password,
                            isHost ? 1 : 0, video, auth_success, can_select_identity, loading, dialCallBack, callInfo);
                } else {
                    getConfAccountAuth(account,context, false,conf, schedule_id, subject, password,
                            isHost ? 1 : 0, video, auth_success, can_select_identity, loading, dialCallBack, callInfo);
                }
            });
            identityDialog.show();
        } else {
            // With a non-Activity or destroyed context, the flow only logs and stops; the callback
            // is not fired.
            UCMLog.d("UCMDialCommon", "showIdentityDialog context null ");
        }
    }

    /**
     * Ordered checks before dialing out. Each failure returns false; all but the system-call case
     * show their own toast. A number already on a line brings that call forward instead of dialing
     * again.
     */
    public static boolean canDialOut(Integer account, Context context, String raw_number) {
        UCMLog.d(TAG, "canDialOut phoneIsInUse!");
        // When the number should go through the system phone, this returns false silently; any
        // follow-up happens outside these shown checks.
        if (PhoneNumberUtils.useSystemCall(context, raw_number)) {
            return false;
        } else if (!NetWorkStatusHelper.isNetAvailable(context)) { //无网络
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
            return false;
        } else if (PhoneAudioManager.instance().phoneIsInUse()) {
            Toast.makeText(context, R.string.system_call_inuse, Toast.LENGTH_LONG, true).show();
            return false;
        } else if (account != null && !AccountService.isRegister(account)) {
            Toast.makeText(context, R.string.no_account_register, Toast.LENGTH_LONG).show();
            return false;
        } else {
            //判断通话是否存在
            if (!TextUtils.isEmpty(raw_number)) {
                // Looks up a held line for the same raw number; without one, dialing depends only
                // on the line limit.
                LineObj lineConnectLine = LineStatusBase.instance().getLineConnectLine(raw_number);
                if (lineConnectLine != null) {
                    // For a one-to-one line, a ringing call is taken up and shown on the call
                    // screen, while any other state only tells the user the number is already in a
                    // call.
                    if (lineConnectLine.mConnectType == 0) { //单人通话
                        if (lineConnectLine.mState == LineStatusBase.STATUS_RINGING) {
                            // bring the existing call back to the call screen
                            PhoneEventHandler.handleEvent(73, lineConnectLine.getLineId(), true, 0);
                            Intent intent = new Intent(context, CallActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("line", lineConnectLine.getLineId());
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.number_talking, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // For a conference line, the call screen always opens, but the
                        // in-conference toast is skipped while that line is still ringing.
                        if (lineConnectLine.mState != LineStatusBase.STATUS_RINGING) {
                            Toast.makeText(context, R.string.me_in_conference, Toast.LENGTH_LONG, true).show();
                        }
                        Intent intent = new Intent(context, CallActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    return false;
                }
            }

            // The limit toast is formatted with the fixed count 6, independent of what isMaxLine
            // checks.
            if (LineStatusBase.instance().isMaxLine()) {
                Toast.makeText(context, String.format(context.getString(R.string.multi_line_max_lines_tips), Integer.valueOf(6)), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the number is usable and false, with a toast, when it is not. The checks
     * run on the trimmed number.
     */
    public static boolean isValidNumber(Context context, String number) {
        // Null or "" is rejected here. A whitespace-only string passes this check, is trimmed to
        // "", and is then judged by isUnknownNumber.
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(context, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        number = number.trim();
        if (DialUtils.isUnknownNumber(number)) {
            Toast.makeText(context, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        // "PBX" and "anonymous" are exact, case-sensitive matches on the trimmed text; "PBX" gets
        // its own toast text.
        if ("PBX".equals(number)) {
            Toast.makeText(context, R.string.call_history_detail_not_rule, Toast.LENGTH_SHORT).show();
            return false;
        }

        if ("anonymous".equals(number)) {
            Toast.makeText(context, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same rule as the registration step of canDialOut: a null account always passes, and an
     * unregistered one gets a toast and false.
     */
    public static boolean isAccountRegistered(Integer account, Context context) {
        if (account != null && !AccountService.isRegister(account)) {
            Toast.makeText(context, R.string.no_account_register, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Standalone form of canDialOut's network step, with the same toast.
     */
    public static boolean isNetAvailable(Context context) {
        if (!NetWorkStatusHelper.isNetAvailable(context)) { //无网络
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public static boolean isSameServer(String infoStr, String server) {
        if (TextUtils.isEmpty(infoStr)) {
            return false;
        }

        try {
            // Empty input or a null parse result means no match. Any exception while parsing or
            // reading is logged, and the method falls through to false.
            HttpserverEntity entity = IMJSONHelper.parseGson(infoStr, HttpserverEntity.class);
            if (entity == null) {
                return false;
            }
            String web_public_url = entity.getWeb_public_url();
            if (web_public_url != null && (web_public_url.equals(server) || web_public_url.equals("https://" + server))) {
                return true;
            }

            // Without a LAN IP, neither port-based form can be built, so the answer is false.
            String lan_ip = entity.getLan_ip();
            if (TextUtils.isEmpty(lan_ip)) {
                return false;
            }

            int gswave_port = entity.getGswave_port();
            if (gswave_port > 0) {
                String gswave_url = lan_ip + ":" + gswave_port;
                if (gswave_url.equals(server) || gswave_url.equals("https://" + server)) {
                    return true;
                }
            }
            int web_port = entity.getWeb_port();
            // The web management port is the last candidate, tried only after the gswave form
            // fails.
            if (web_port > 0) {
                String mgmt_http_url = lan_ip + ":" + web_port;
                if (mgmt_http_url.equals(server) || mgmt_http_url.equals("https://" + server)) {
                    return true;
                }
            }
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "isSameServer :" + infoStr, e);
        }

        return false;
    }

    /**
     * find() reports any single forbidden character anywhere in the text; str must be non-null,
     * because Pattern.matcher throws on null.
     */
    public static boolean isInvalidTheme(String str) {
        return pattern.matcher(str).find();
    }

    /**
     * Same test, plus a toast that lists the forbidden characters in readable form.
     */
    public static boolean isInvalidTheme(Context context, String str) {
        boolean find = pattern.matcher(str).find();
        if (find) {
            Toast.makeText(context, context.getString(R.string.schedule_meeting_theme_toast, THEME_INVALID_CHARS_SHOW), Toast.LENGTH_SHORT).show();
        }
        return find;
    }

    /**
     * Builds the name shown for a line: the subject if set, else the caller name, else the number.
     * When the line's mCallStartType is 2 and a raw number is set, the raw number replaces the
     * plain number.
     */
    public static String getCallerName(LineObj line){
        String callerName;
        if (TextUtils.isEmpty(line.mSubject)) {
            callerName = line.getCallerName();
        } else {
            callerName = line.mSubject;
        }
        String callerNumber = line.mCallerNumber;
        // For example, a name "1000" equal to number "1000" with raw number "+1 1000" is cleared,
        // so the fallback below shows "+1 1000".
        if (line.mCallStartType == 2){
            String rawCallerNumber = line.mCallerRawNumber;
            if (!TextUtils.isEmpty(rawCallerNumber)){
                if (TextUtils.equals(callerNumber,callerName)){
                    callerName = "";
                }
                callerNumber = rawCallerNumber;
            }
        }
        // The number fallback runs after the start-type 2 swap, so it uses the raw number when one
        // was set.
        if (TextUtils.isEmpty(callerName)) {
            callerName = callerNumber;
        }

        // A name equal to the account's call-flip feature code is wrapped in the call_rollover
        // text. With no code configured the code is "", so only an empty name matches.
        if (getCallFlipCode(line).equals(callerName)) {
            // The string is taken from UCMConfig's language context, so the wording follows the
            // app's chosen language.
            callerName = String.format(UCMConfig.instance().getLanguageContext().getString(R.string.call_rollover), callerName);
        }
        return callerName;
    }

    /**
     * Returns the call-flip feature code for the line's account. It never returns null: a null
     * line, missing feature settings, missing code entry or empty code all give "".
     */
    public static String getCallFlipCode(LineObj line) {
        if (line == null) {
            return "";
        }
        // Feature codes are looked up per account through SipIMConnectManager, keyed by the line's
        // mAccount.
        GSConfigProvider.FeatureCodeIdle featureIdle = SipIMConnectManager.instance().getFeatureIdle(line.mAccount);
        if (featureIdle == null) {
            return "";
        }
        FeatureCodeEntity callFlipCodec = featureIdle.getCallFlipCodec();
        if (callFlipCodec == null) {
            return "";
        }
        return !TextUtils.isEmpty(callFlipCodec.getCode()) ? callFlipCodec.getCode() : "";
    }

}
