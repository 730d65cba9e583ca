/*
 * Decides how a dial request for a number or conference is placed, and reports the outcome through
 * a callback. The public entry points first check audio and camera permissions. canDialErrorBean
 * then rejects or redirects the request based on phone and line state, and doCallConf may ask the
 * user to hang up active conference lines before doCall runs. doCall either accepts a cached
 * contact extension at once or asks the server, choosing the doCallFP11 or doCallBeforeFP11 lookup
 * by HttpManager.isUCMFp11. Conference numbers go through a status query, an optional
 * IdentityDialog and an account auth request that fills the shared UCMConfig.CallInfo, while one
 * DialBean and one UCMLoading spinner are carried and changed across the asynchronous steps.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.bean.json.MeetingPreparationsEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConferenceExtenEntity;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.listener.ICallBack;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.IdentityDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.cynonex.wavesdk.bean.WaveDialParams;
import com.cynonex.wavesdk.bean.WaveJoinMeetingParams;
import com.garnelio.common.DialUtils;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.SDKDialUtils;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;

import java.util.List;

/**
 * Holds only static helpers and keeps no state of its own. State moves between steps in the
 * DialBean, the CallInfo and the listener passed along, plus the LineStatusBase, HttpManager and
 * UCMConfig singletons that are read or written on the way.
 */
public class DialCommon {
    private static final String TAG = "DialCommon";

    /**
     * Joins a meeting by number and reports one result through iCallBack. It sends 0 with an empty
     * message once SDKDialUtils.directDial returns no error, or otherwise a non-zero code with
     * text. Both permission checks run before any line or account check, and camera permission is
     * required even when params.isOpenCamera is false. The bean is built with isMeeting true, so a
     * number the server does not report as a conference fails with -128 instead of being dialed as
     * a plain call.
     */
    public static void joinMeeting(Context context, WaveJoinMeetingParams params, ICallBack iCallBack) {
        if (!PermissionUtil.hasAudioPermission(context)) {
            iCallBack.onMessage(1002,
                    "Please grant audio record permission!");
            return;
        }
        if (!PermissionUtil.hasCameraPermission(context)) {
            iCallBack.onMessage(1003,
                    "Please grant camera permission!");
            return;
        }

        // Account 0 is boxed to a non-null Integer, so the registration check inside
        // canDialErrorBean always runs here. Passing false means an existing plain line already
        // talking to the same number is refused with 1302.
        ErrorCode.ErrorBean errorBean = DialCommon.canDialErrorBean(0, context,
                params.meetingNumber, false);

        if (errorBean != null) {
            // 3000 is returned only when canDialErrorBean has already acted on a ringing line for
            // this number and opened CallActivity, so the caller gets no message at all. Every
            // other code is passed on with its text.
            if (errorBean.errorCode != 3000) {
                iCallBack.onMessage(errorBean.errorCode, errorBean.res);
            }
            return;
        }

        DialCommon.doCallConf(context, new DialCommon.DialBean(0,
                        params.meetingNumber, true), new IDialListener() {
                    @Override
                    public void onSuccess(UCMConfig.CallInfo callInfo) {
                        // Stored before dialing, so the subject, host flag and wait flag gathered
                        // by the auth steps are available from UCMConfig once the call starts.
                        UCMConfig.instance().setCallInfo(callInfo);
                        // mConnectType is set to 1 or 2 only by the auth steps for video and audio
                        // conferences. So the first argument is true only when the number went
                        // through none of them, for example a cached contact extension or a number
                        // the server reports as no conference.
                        ErrorCode.SDKErrorBean SDKErrorBean = SDKDialUtils.directDial(callInfo.mConnectType ==
                                0, context, callInfo.mCallNumber,
                                0, params.isOpenCamera);

                        if (SDKErrorBean != null) {
                            iCallBack.onMessage(SDKErrorBean.error, SDKErrorBean.message);
                        } else {
                            iCallBack.onMessage(0, "");
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Every failure from doCallConf, including server and auth errors, is
                        // forwarded unchanged with its code and text.
                        iCallBack.onMessage(errorCode, errorMsg);
                    }
                }
        );
    }


    /**
     * Extension or join conference
     */
    public static void dial(Context context, WaveDialParams params, ICallBack iCallBack) {
        // Follows the same pipeline as joinMeeting, except that the bean has isMeeting false. So a
        // number the server does not report as a conference is dialed as a normal call rather than
        // rejected with -128.
        if (!PermissionUtil.hasAudioPermission(context)) {
            iCallBack.onMessage(1002,
                    "Please grant audio record permission!");
            return;
        }

        if (!PermissionUtil.hasCameraPermission(context)) {
            iCallBack.onMessage(1003,
                    "Please grant camera permission!");
            return;
        }

        ErrorCode.ErrorBean errorBean = DialCommon.canDialErrorBean(0,
                context, params.number, false);

        if (errorBean != null) {
            if (errorBean.errorCode != 3000) {
                iCallBack.onMessage(errorBean.errorCode, errorBean.res);
            }
            return;
        }

        DialCommon.doCallConf(context, new DialCommon.DialBean(0,
                        params.number, false), new IDialListener() {

                    @Override
                    public void onSuccess(UCMConfig.CallInfo callInfo) {
                        // The CallInfo here is the object the auth steps filled, so its connect
                        // type decides the first directDial argument. Example: an audio conference
                        // leaves 2, which gives false.
                        boolean isCallConnect = callInfo.mConnectType == 0;
                        UCMConfig.instance().setCallInfo(callInfo);
                        ErrorCode.SDKErrorBean SDKErrorBean = SDKDialUtils.directDial(isCallConnect, context,
                                callInfo.mCallNumber, 0,
                                params.isOpenCamera);
                        if (SDKErrorBean != null) {
                            iCallBack.onMessage(SDKErrorBean.error, SDKErrorBean.message);
                        } else {
                            iCallBack.onMessage(0, "");
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        iCallBack.onMessage(errorCode, errorMsg);
                    }
                }
        );
    }

    /**
     * Guards against calls already up on other lines before doCall runs. With no lines it goes
     * straight to doCall. Otherwise UCMDialCommon.canDialOut must pass, and if any line has
     * connect type 1 or 2 the user is asked to hang up first. If every existing line is type 0,
     * the dial goes ahead and those lines stay up.
     */
    public static void doCallConf(Context context, DialBean bean, IDialListener callBack) {
        UCMLog.d(TAG, "doCallConf+++++++++++++++++++++++");
        List<LineObj> allLine = LineStatusBase.instance().getAllLine();
        if (allLine.isEmpty()) {
            doCall(context, bean, callBack);
            return;
        }
        if (!UCMDialCommon.canDialOut(0, context, bean.number))
            return;
        // Only the first line of type 1 or 2 matters. The dialog is shown once and the method
        // returns, leaving the dial to the dialog's confirm button.
        for (LineObj obj : allLine) {
            if (obj.mConnectType == 2 ||
                    obj.mConnectType == 1) {
                BottomAlertDialog bottomAlertDialog = new BottomAlertDialog(context);
                bottomAlertDialog.setSureRes(R.string.create, true);
                bottomAlertDialog.setTitles(R.string.call_hangup_other);
                bottomAlertDialog.setSureListener(v -> {
                    // Reads the line list again on confirm, because lines may have ended or
                    // changed while the dialog was open. Lines of type 0 are kept; all others are
                    // ended before doCall.
                    for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
                        if (lineObj.mConnectType != 0) {
                            UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE111");
                            DialUtils.endCall(lineObj.getLineId());
                        }
                    }
                    doCall(context, bean, callBack);
                    bottomAlertDialog.dismiss();
                });
                bottomAlertDialog.show();
                return;
            }
        }
        doCall(context, bean, callBack);
    }

    /**
     * Queries the server's meeting-preparation data for the number and schedule; this is the
     * lookup used when HttpManager reports isUCMFp11. Code 0 carries the conference facts used
     * below, -1 falls back to the older request in doCallBeforeFP11, and any other code fails with
     * text from ErrorCode.getError. Unlike the older path it checks the free member count. When no
     * line is active it also applies the lock, schedule and pin rules for video conferences
     * directly from this response, with no separate status request.
     */
    private static void doCallFP11(Context context, DialBean bean, UCMLoading loading, IDialListener callBack,
                                   UCMConfig.CallInfo callInfo) {
        HttpManager.instance(context).getMeetingPreparations(bean.account, bean.number, bean.scheduleId,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        // loading is created only for an Activity context in doCall, so the cast
                        // is reached only when loading is non-null. The isDestroyed check keeps
                        // the dialog of a finished Activity from being dismissed.
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        // The transport error text is dropped, and ErrorCode.errorBean supplies
                        // the code and message from the context.
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int code) {
                        if (code == 0) {
                            MeetingPreparationsEntity extenEntity = (MeetingPreparationsEntity) object;
                            // When the server maps the number to a speed-dial conference,
                            // bean.number is rewritten. Every later request in this chain,
                            // including auth and the identity dialog retries, then uses the new
                            // number.
                            String extension = extenEntity.getSpeed_dial_to_conference();
                            if (!TextUtils.isEmpty(extension)) {
                                bean.number = extension;
                            }
                            // is_conf "1" takes the multimedia path and "2" the audio path. Any
                            // other value, including null, is treated as no conference.
                            String is_conf = extenEntity.getIs_conf();
                            boolean isMulConf = "1".equals(is_conf);
                            boolean isLegacyConf = "2".equals(is_conf);
                            if (isMulConf || isLegacyConf) {
                                // A count of 0 or less fails with -130 before any line is touched,
                                // so a full meeting never makes the user hang up other calls.
                                if (extenEntity.getAvailable_member_count() <= 0){
                                    if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                        loading.dismiss();
                                    }
                                    callBack.onFail(-130, context.getString(R.string.meeting_member_maximum));
                                    return;
                                }
                                List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                                // With any line up, the user must agree to hang up first. Unlike
                                // doCallConf, this ends every line whatever its type. It then
                                // requests the conference status again through
                                // getMultimediaConfStatus or getAudioConfStatus rather than
                                // reusing this response.
                                if (!allLine.isEmpty()) {
                                    if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                        loading.dismiss();
                                    }
                                    BottomAlertDialog bottomAlertDialog = new BottomAlertDialog(context);
                                    bottomAlertDialog.setSureRes(R.string.create, true);
                                    bottomAlertDialog.setTitles(R.string.call_hangup_other);
                                    bottomAlertDialog.setSureListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                                            for (LineObj lineObj : allLine) {
                                                UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE222");
                                                DialUtils.endCall(lineObj.getLineId());
                                            }
                                            // isMulConf is captured by the listener, so the route
                                            // taken after hang-up matches the is_conf value read
                                            // from this same response.
                                            if (isMulConf) {
                                                getMultimediaConfStatus(context, bean, loading, callBack, callInfo);
                                            } else {
                                                getAudioConfStatus(context, bean, loading, callBack, callInfo);
                                            }
                                            bottomAlertDialog.dismiss();
                                        }
                                    });
                                    bottomAlertDialog.show();
                                    return;
                                }
                                if (isMulConf) {
                                    if ("yes".equals(extenEntity.getIs_locked())) {
                                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                            loading.dismiss();
                                        }
                                        callBack.onFail(1107, context.getString(R.string.conf_lock));
                                        return;
                                    }
                                    // DialBean constructors turn null into an empty string, so
                                    // this empty check is the only case in which the server's
                                    // reservation id replaces the caller's schedule id.
                                    if (TextUtils.isEmpty(bean.scheduleId)) {
                                        bean.scheduleId = extenEntity.getReservation_id();
                                    }
                                    String subject = extenEntity.getSubject();
                                    String pincode = extenEntity.getPincode();
                                    // When the requested schedule is not the one the server
                                    // reports as current, the pending conference is consulted. For
                                    // example, bean.scheduleId "B" with reservation "A" and
                                    // pending id "B" takes its subject and pincode from the
                                    // pending entry, while a pending id "C" keeps the current
                                    // values.
                                    if (!bean.scheduleId.equals(extenEntity.getReservation_id())) {
                                        MultimediaConfStatusEntity.PendingConfBean pendingConf = extenEntity.getPending_conf();
                                        if (pendingConf != null && bean.scheduleId.equals(pendingConf.getPending_schedule_id())) {
                                            subject = pendingConf.getPending_subject();
                                            pincode = pendingConf.getPending_pincode();
                                        }
                                    }
                                    // A pincode of "no" authenticates as participant (type 0) with
                                    // an empty password. "yes" with a password already in the bean
                                    // sends that password. Anything else, including "yes" with no
                                    // password, needs user input; a link join cannot give that, so
                                    // it fails with 1113.
                                    if ("no".equals(pincode)) {
                                        getMcmAccountAuth(bean.account, context, bean.number, bean.scheduleId,
                                                subject, "", 0, true, false, false, loading, bean.isJoinByLink,
                                                callBack, callInfo);
                                    } else if ("yes".equals(pincode) && !TextUtils.isEmpty(bean.password)) {
                                        getMcmAccountAuth(bean.account, context, bean.number, bean.scheduleId,
                                                subject, bean.password, 0, true, true, false, loading,
                                                bean.isJoinByLink, callBack, callInfo);
                                    } else {
                                        if (bean.isJoinByLink) {
                                            if (loading != null) {
                                                loading.dismiss();
                                            }
                                            callBack.onFail(1113,
                                                    context.getString(R.string.join_conf_need_input_password));
                                            return;
                                        }
                                        // The arguments mean a video conference, no role choice,
                                        // participant preselected, a password field only when the
                                        // pincode is "yes", and no error shown yet.
                                        showIdentityDialog(bean.account, context, true, false, false,
                                                "yes".equals(pincode), false, bean.number, bean.scheduleId, subject,
                                                loading, callBack, callInfo);
                                    }
                                } else {
                                    // Audio conferences still use their own status request on this
                                    // path, even though this response was already received.
                                    getAudioConfStatus(context, bean, loading, callBack, callInfo);
                                }
                            } else {
                                // In this branch the number is dialed as a plain call, unless the
                                // bean is a livechat meeting, a link join or a meeting join, each
                                // of which fails. The checks run in that order, so a link join
                                // that is also a meeting reports 1109, not -128.
                                if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                    loading.dismiss();
                                }
                                if (bean.isLivechatMeeting) {
                                    callBack.onFail(1109, context.getString(R.string.assistant_changed));
                                    return;
                                }
                                if (bean.isJoinByLink) {
                                    callBack.onFail(1109, context.getString(R.string.sip_error_code_404));
                                    return;
                                }
                                if (bean.isMeeting) {
                                    callBack.onFail(-128, context.getString(R.string.code_128));
                                    return;
                                }
                                // callInfo reaches the listener without any auth step, so its
                                // connect type keeps the value the CallInfo constructor gave it.
                                callBack.onSuccess(callInfo);
                            }
                        } else if (code == -1) {
                            // Reuses the same bean, loading and callInfo. bean.number is unchanged
                            // at this point, because the speed-dial rewrite happens only for code
                            // 0.
                            doCallBeforeFP11(context, bean, loading, callBack, callInfo);
                        } else {
                            if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                loading.dismiss();
                            }
                            callBack.onFail(code, ErrorCode.getError(context, code));
                        }
                    }
                });
    }

    /**
     * Older lookup that learns only whether the number is a conference and of which kind. Lock,
     * schedule and pin handling are always left to getMultimediaConfStatus or getAudioConfStatus.
     * The active-line prompt works as in doCallFP11. The no-conference branch checks only link and
     * meeting joins, and a link join gets the conf_not_exist text.
     */
    private static void doCallBeforeFP11(Context context, DialBean bean, UCMLoading loading, IDialListener callBack,
                                         UCMConfig.CallInfo callInfo) {
        HttpManager.instance(context).getMultimediaConferenceExten(bean.account, bean.number,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int code) {
                        if (code == 0) {
                            MultimediaConferenceExtenEntity extenEntity = (MultimediaConferenceExtenEntity) object;
                            String extension = extenEntity.getSpeed_dial_to_conference();
                            if (!TextUtils.isEmpty(extension)) {
                                bean.number = extension;
                            }
                            String is_conf = extenEntity.getIs_conf();
                            boolean isMulConf = "1".equals(is_conf);
                            boolean isLegacyConf = "2".equals(is_conf);
                            if (isMulConf || isLegacyConf) {
                                List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                                if (!allLine.isEmpty()) {
                                    if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                        loading.dismiss();
                                    }
                                    BottomAlertDialog bottomAlertDialog = new BottomAlertDialog(context);
                                    bottomAlertDialog.setSureRes(R.string.create, true);
                                    bottomAlertDialog.setTitles(R.string.call_hangup_other);
                                    bottomAlertDialog.setSureListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List<LineObj> allLine = LineStatusBase.instance().getAllLine();
                                            for (LineObj lineObj : allLine) {
                                                UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE222");
                                                DialUtils.endCall(lineObj.getLineId());
                                            }
                                            if (isMulConf) {
                                                getMultimediaConfStatus(context, bean, loading, callBack, callInfo);
                                            } else {
                                                getAudioConfStatus(context, bean, loading, callBack, callInfo);
                                            }
                                            bottomAlertDialog.dismiss();
                                        }
                                    });
                                    bottomAlertDialog.show();
                                    return;
                                }
                                // With no active line, the status request follows at once, and the
                                // spinner shown by doCall stays up.
                                if (isMulConf) {
                                    getMultimediaConfStatus(context, bean, loading, callBack, callInfo);
                                } else {
                                    getAudioConfStatus(context, bean, loading, callBack, callInfo);
                                }
                            } else {
                                if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                    loading.dismiss();
                                }
                                // No livechat check exists on this path, so a livechat bean with
                                // neither flag set is dialed as a plain call.
                                if (bean.isJoinByLink) {
                                    callBack.onFail(1109, context.getString(R.string.conf_not_exist));
                                    return;
                                }
                                if (bean.isMeeting) {
                                    callBack.onFail(-128, context.getString(R.string.code_128));
                                    return;
                                }
                                callBack.onSuccess(callInfo);
                            }
                        } else {
                            if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                loading.dismiss();
                            }
                            callBack.onFail(code, ErrorCode.getError(context, code));
                        }
                    }
                });
    }

    /**
     * Normalises the number and decides whether server checks are needed. The raw input is kept in
     * mRawNumber, while bean.number and the CallInfo use the result of replaceSpecialCharacters. A
     * match against a cached contact extension succeeds at once, unless notAllowedCall rejects the
     * number, which shows only a toast. Otherwise a spinner is shown for Activity contexts, and
     * the FP11 or older lookup is chosen from the server version.
     */
    private static void doCall(Context context, DialBean bean, IDialListener callBack) {
        String conf = bean.number;
        bean.number = DialerNumberUtils.replaceSpecialCharacters(bean.number);
        UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo(bean.number);
        callInfo.mRawNumber = conf;
        // Linear scan over every cached account; the first extension equal to the normalised
        // number ends the loop through one of the two returns.
        List<UCMContactAccount> allAccounts = ContactCache.newCache().getAllAccounts();
        for (UCMContactAccount contactAccount : allAccounts) {
            if (bean.number.equals(contactAccount.getExtension())) {
                if (DialerNumberUtils.notAllowedCall(bean.number)) {
                    Utils.showToast(context, R.string.number_format_error);
                    return;
                }
                callBack.onSuccess(callInfo);
                return;
            }
        }
        UCMLoading loading = null;
        // A non-Activity context gets no spinner, and every later step checks loading for null
        // before touching it. Cancelling the spinner calls cancelMultimediaConferenceExten on
        // HttpManager.
        if (context instanceof Activity) {
            loading = new UCMLoading(context, dialog -> HttpManager.instance(context).
                    cancelMultimediaConferenceExten());
        }
        if (loading != null && !((Activity) context).isDestroyed()) {
            loading.show();
        }
        // Logging only; the branch below depends on isUCMFp11, not on this version string.
        UCMLog.d(TAG, "version :" + HttpManager.instance(context).
                getVersion(bean.account));
        if (HttpManager.instance(context).isUCMFp11()) {
            doCallFP11(context, bean, loading, callBack, callInfo);
        } else {
            doCallBeforeFP11(context, bean, loading, callBack, callInfo);
        }

    }

    /**
     * Fetches the live state of a video conference and chooses between direct auth, the identity
     * dialog and failure. A locked conference fails with 1107 before any pin handling. The
     * schedule, pending-conference and pin rules are the same as in the video branch of
     * doCallFP11, but matched against getSchedule_id instead of getReservation_id.
     */
    private static void getMultimediaConfStatus(Context context, DialBean bean, UCMLoading loading, IDialListener
            callBack, UCMConfig.CallInfo callInfo) {
        // Shows the spinner again when entered from the hang-up dialog, which dismissed it. The
        // isShowing check avoids a second show when entered straight from a lookup.
        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }
        HttpManager.instance(context).getMultimediaConfStatus(bean.account, bean.number,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int code) {
                        if (code == 0) {
                            MultimediaConfStatusEntity multimediaConfStatus =
                                    (MultimediaConfStatusEntity) object;
                            if ("yes".equals(multimediaConfStatus.getIs_locked())) {
                                if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                    loading.dismiss();
                                }
                                callBack.onFail(1107, context.getString(R.string.conf_lock));
                                return;
                            }
                            if (TextUtils.isEmpty(bean.scheduleId)) {
                                bean.scheduleId = multimediaConfStatus.getSchedule_id();
                            }
                            String subject = multimediaConfStatus.getSubject();
                            String pincode = multimediaConfStatus.getPincode();
                            if (!bean.scheduleId.equals(multimediaConfStatus.getSchedule_id())) {
                                MultimediaConfStatusEntity.PendingConfBean pendingConf =
                                        multimediaConfStatus.getPending_conf();
                                if (pendingConf != null && bean.scheduleId.equals(pendingConf.getPending_schedule_id())) {
                                    subject = pendingConf.getPending_subject();
                                    pincode = pendingConf.getPending_pincode();
                                }
                            }
                            if ("no".equals(pincode)) {
                                getMcmAccountAuth(bean.account, context, bean.number, bean.scheduleId,
                                        subject, "", 0, true, false, false, loading, bean.isJoinByLink,
                                        callBack, callInfo);
                            } else if ("yes".equals(pincode) && !TextUtils.isEmpty(bean.password)) {
                                getMcmAccountAuth(bean.account, context, bean.number, bean.scheduleId,
                                        subject, bean.password, 0, true, true, false, loading, bean.isJoinByLink,
                                        callBack, callInfo);
                            } else {
                                // A link join cannot open the identity dialog, so a pin the bean
                                // cannot supply ends the request with 1113.
                                if (bean.isJoinByLink) {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    callBack.onFail(1113,
                                            context.getString(R.string.join_conf_need_input_password));
                                    return;
                                }
                                showIdentityDialog(bean.account, context, true, false, false,
                                        "yes".equals(pincode), false, bean.number, bean.scheduleId, subject,
                                        loading, callBack, callInfo);
                            }
                        } else {
                            if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                loading.dismiss();
                            }
                            callBack.onFail(code, ErrorCode.getError(context, code));
                        }
                    }
                });
    }

    /**
     * Audio counterpart of getMultimediaConfStatus; it calls getConfAccountAuth with isVideoConf
     * false, so success sets connect type 2. It skips schedule and pending-conference matching and
     * passes bean.scheduleId as given. It has no link-join case, so a pin the bean cannot supply
     * always opens the identity dialog.
     */
    private static void getAudioConfStatus(Context context, DialBean bean, UCMLoading loading, IDialListener
            callBack, UCMConfig.CallInfo callInfo) {
        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }
        HttpManager.instance(context).getAudioConfStatus(bean.account, bean.number,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int code) {
                        if (code == 0) {
                            MultimediaConfStatusEntity audioConfStatus = (MultimediaConfStatusEntity) object;
                            if ("yes".equals(audioConfStatus.getIs_locked())) {
                                if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                    loading.dismiss();
                                }
                                callBack.onFail(1107, context.getString(R.string.conf_lock));
                                return;
                            }
                            String subject = audioConfStatus.getSubject();
                            if ("no".equals(audioConfStatus.getPincode())) {
                                getConfAccountAuth(bean.account, context, bean.number, bean.scheduleId, subject,
                                        "", 0, false, false,
                                        false, loading, callBack, callInfo);
                            } else if ("yes".equals(audioConfStatus.getPincode()) && !TextUtils.isEmpty(bean.password)) {
                                getConfAccountAuth(bean.account, context, bean.number, bean.scheduleId, subject,
                                        bean.password, 0, false, true, false, loading, callBack, callInfo);
                            } else {
                                showIdentityDialog(bean.account, context, false, false, false,
                                        "yes".equals(audioConfStatus.getPincode()), false, bean.number, bean.scheduleId, subject,
                                        loading, callBack, callInfo);
                            }
                        } else {
                            if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                                loading.dismiss();
                            }
                            callBack.onFail(code, ErrorCode.getError(context, code));
                        }
                    }
                });
    }

    /**
     * Authenticates the account against a video conference with the given password and type;
     * showIdentityDialog sends 1 when host is chosen and 0 otherwise. On code 0 it fills callInfo
     * with the subject, connect type 1 for video or 2 otherwise, isHost when the returned role is
     * "admin", and needWait from need_wait, then calls onSuccess. The spinner is dismissed as soon
     * as any response arrives.
     */
    private static void getMcmAccountAuth(int account, Context context, String conf, String schedule_id,
                                          String subject, String password, int type, boolean isVideoConf,
                                          boolean isNeedPassword, boolean canSelectIdentity, UCMLoading loading,
                                          boolean isLinkJoin, IDialListener callBack, UCMConfig.CallInfo callInfo) {
        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }
        HttpManager.instance(context).getMcmAccountAuth(account, conf, password,
                UCMConfig.getAccount(account), schedule_id, type, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int code) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        if (code == 0) {
                            McmAccountAuthAddrEntity accountAuthAddr = (McmAccountAuthAddrEntity) object;
                            String description = accountAuthAddr.getDescription();
                            if ("host exists".equals(description)) {
                                callBack.onFail(1105, context.getString(R.string.moderator_as_participant));
                            }
                            // A locked conference admits only the "admin" role; any other role,
                            // including null, fails with 1107 and callInfo is left untouched.
                            if ("yes".equals(accountAuthAddr.getIs_locked()) && !"admin".equals(accountAuthAddr.getRole())) {
                                callBack.onFail(1107, context.getString(R.string.conf_lock));
                                return;
                            }
                            // Example: a video conference gives mConnectType 1, which later makes
                            // the first directDial argument false in dial and joinMeeting.
                            int connectType = isVideoConf ? 1 : 2;
                            callInfo.mSubject = subject;
                            callInfo.mConnectType = connectType;
                            callInfo.isHost = "admin".equals(accountAuthAddr.getRole());
                            callInfo.needWait = "yes".equals(accountAuthAddr.getNeed_wait());
                            callBack.onSuccess(callInfo);
                        } else {
                            // -9 and -52 mean the password was rejected
                            if (code == -9 || code == -52) {
                                // A link join has no dialog to retry in, so a rejected password
                                // ends with 1114. Otherwise the dialog opens again with the error
                                // flag set, and host is preselected when this attempt used type 1.
                                if (isLinkJoin) {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    callBack.onFail(1114, context.getString(R.string.meeting_password_error));
                                } else {
                                    showIdentityDialog(account, context, isVideoConf, canSelectIdentity, type == 1,
                                            isNeedPassword, true, conf, schedule_id, subject, loading, callBack, callInfo);
                                }
                                UCMLog.d(TAG, "getMcmAccountAuth password error!");
                            } else {
                                callBack.onFail(code, ErrorCode.getError(context, code));
                            }
                        }
                    }
                });
    }

    /**
     * Audio counterpart of getMcmAccountAuth. Host status comes from the requested type rather
     * than a returned role, so type 1 makes callInfo.isHost true. The lock check applies only to
     * type 0, so a host request passes a locked conference, and the "host exists" description is
     * read only for type 1.
     */
    private static void getConfAccountAuth(int account, Context context, String conf, String schedule_id,
                                           String subject, String password, int type, boolean isVideoConf,
                                           boolean isNeedPassword, boolean canSelectIdentity, UCMLoading loading,
                                           IDialListener callBack, UCMConfig.CallInfo callInfo) {
        if (loading != null && context != null && !((Activity) context).isDestroyed() && !loading.isShowing()) {
            loading.show();
        }
        HttpManager.instance(context).getConfAccountAuth(account, conf, password,
                UCMConfig.getAccount(account), schedule_id, type, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int code) {
                        if (loading != null && context != null && !((Activity) context).isDestroyed()) {
                            loading.dismiss();
                        }
                        if (code == 0) {
                            McmAccountAuthAddrEntity accountAuthAddr = (McmAccountAuthAddrEntity) object;
                            if (type == 1) {
                                String description = accountAuthAddr.getDescription();
                                if ("host exists".equals(description)) {
                                    callBack.onFail(1105, context.getString(R.string.moderator_as_participant));
                                }
                            }
                            if ("yes".equals(accountAuthAddr.getIs_locked()) && type == 0) {
                                callBack.onFail(1107, context.getString(R.string.conf_lock));
                                return;
                            }
                            int connectType = isVideoConf ? 1 : 2;
                            callInfo.mSubject = subject;
                            callInfo.mConnectType = connectType;
                            callInfo.isHost = type == 1;
                            callInfo.needWait = "yes".equals(accountAuthAddr.getNeed_wait());
                            callBack.onSuccess(callInfo);
                        } else {
                            // This path has no link-join flag, so a rejected password always goes
                            // back to the identity dialog with the error flag set.
                            if (code == -9 || code == -52) {
                                showIdentityDialog(account, context, isVideoConf, canSelectIdentity, type == 1,
                                        isNeedPassword, true, conf, schedule_id, subject, loading, callBack, callInfo);
                                UCMLog.d(TAG, "getMcmAccountAuth password error!");
                            } else {
                                callBack.onFail(code, ErrorCode.getError(context, code));
                            }
                        }
                    }
                });
    }

    /**
     * Asks the user for a role and, when isNeedPassword, a password, then retries the matching
     * auth request with type 1 for host or 0 for participant. It needs a live Activity; otherwise
     * it only logs and returns. The spinner is dismissed while the dialog is open, and the auth
     * call shows it again. With the auth methods this forms a loop: each rejected password opens
     * the dialog again with isOnError true.
     */
    private static void showIdentityDialog(int account, Context context, boolean isVideoConf,
                                           boolean canSelectIdentity, boolean isHostDefault, boolean isNeedPassword,
                                           boolean isOnError, String conf, String schedule_id, String subject,
                                           UCMLoading loading, IDialListener callBack,
                                           UCMConfig.CallInfo callInfo) {
        if (context == null || !(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            UCMLog.d(TAG, "showIdentityDialog context null ");
            return;
        }
        if (loading != null && context != null && !((Activity) context).isDestroyed() && loading.isShowing()) {
            loading.dismiss();
        }
        new IdentityDialog(context, canSelectIdentity, isHostDefault, isNeedPassword, isOnError,
                new IdentityDialog.IdentitySureCallBack() {
                    @Override
                    public void callBack(boolean isHost, String password) {
                        UCMLog.d(TAG, "isHost :" + isHost);
                        if (isVideoConf) {
                            // isLinkJoin is false here, since a user who reached the dialog can
                            // retry, so a later password error opens the dialog again rather than
                            // failing with 1114.
                            getMcmAccountAuth(account, context, conf, schedule_id, subject, password,
                                    isHost ? 1 : 0, isVideoConf, isNeedPassword, canSelectIdentity, loading, false,
                                    callBack, callInfo);
                        } else {
                            getConfAccountAuth(account, context, conf, schedule_id, subject, password,
                                    isHost ? 1 : 0, isVideoConf, isNeedPassword, canSelectIdentity, loading, callBack,
                                    callInfo);
                        }
                    }
                }).show();
    }

    /**
     * Returns null when a new call may be placed, otherwise an ErrorBean with the reason. Checks
     * run in a fixed order: phone in use (1301), registration when account is non-null (1106), an
     * existing line for the same number, then the line limit (1304). The line check can start
     * CallActivity and act on a ringing line, so calling this method can change the UI and call
     * state, not just test them.
     */
    public static ErrorCode.ErrorBean canDialErrorBean(Integer account, Context context, String callNumber,
                                                       boolean isLineAllowConnected) {
        UCMLog.d(TAG, "canDialOut phoneIsInUse!");
        if (PhoneAudioManager.instance().phoneIsInUse()) {
            return new ErrorCode.ErrorBean(1301, context.getString(R.string.system_call_inuse));
        }
        if (account != null && !AccountService.isRegister(account)) {
            return new ErrorCode.ErrorBean(1106, context.getString(R.string.no_account_register));
        }
        if (!TextUtils.isEmpty(callNumber)) {
            // Only a non-empty number looks up a line; an empty or null number goes straight to
            // the line-limit check.
            LineObj lineObj = LineStatusBase.instance().getLineConnectLine(callNumber);
            if (null != lineObj) {
                // A line of non-zero connect type for this number brings up CallActivity and
                // returns 1303. The message is null while that line is ringing, so callers then
                // forward 1303 with no text.
                if (lineObj.mConnectType != 0) {
                    Intent intent = new Intent(context, CallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    boolean onConf = lineObj.mState == LineStatusBase.STATUS_RINGING;
                    return new ErrorCode.ErrorBean(1303, onConf ? null : context
                            .getString(R.string.me_in_conference));
                } else if (lineObj.mState == LineStatusBase.STATUS_RINGING) {
                    // A ringing plain line for this number is passed to PhoneEventHandler with
                    // event 73 and its line id, and CallActivity opens on that line. Code 3000
                    // makes joinMeeting and dial stay silent.
                    PhoneEventHandler.handleEvent(73, lineObj.getLineId(), true, 0);
                    Intent intent = new Intent(context, CallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("line", lineObj.getLineId());
                    context.startActivity(intent);
                    return new ErrorCode.ErrorBean(3000, null);
                } else {
                    // Any other state of a plain line with this number is refused with 1302,
                    // unless the caller allows an existing connection; in that case the limit
                    // check still runs.
                    if (!isLineAllowConnected) {
                        return new ErrorCode.ErrorBean(1302, context.getString(R.string.number_talking));
                    }
                }
            }
        }
        if (LineStatusBase.instance().isMaxLine()) {
            // Any format placeholder in the tips string receives the literal 6. isMaxLine decides
            // the limit itself, and this number is not read from LineStatusBase.
            String error = String.format(context.getString(R.string.multi_line_max_lines_tips), 6);
            return new ErrorCode.ErrorBean(1304, error);
        }
        return null;
    }

    /**
     * Reduced check for link joins: only phone in use and the line limit, with the same codes as
     * canDialErrorBean. There is no account or line lookup and no activity start.
     */
    public static ErrorCode.ErrorBean canDialByLink(Context context) {
        UCMLog.d(TAG, "canDialByLink phoneIsInUse!");
        if (PhoneAudioManager.instance().phoneIsInUse()) {
            return new ErrorCode.ErrorBean(1301, context.getString(R.string.system_call_inuse));
        }
        if (LineStatusBase.instance().isMaxLine()) {
            String error = String.format(context.getString(R.string.multi_line_max_lines_tips), 6);
            return new ErrorCode.ErrorBean(1304, error);
        }
        return null;
    }

    /**
     * Result contract of the dial pipeline. onSuccess gets the CallInfo built in doCall and
     * possibly filled by an auth step. onFail gets a code from this class, ErrorCode or the
     * server, together with display text.
     */
    public interface IDialListener {
        void onSuccess(UCMConfig.CallInfo callInfo);

        void onFail(int code, String error);
    }

    /**
     * Mutable request shared by every step of one dial. Steps write back the speed-dial number and
     * a server schedule id, so a reused instance carries those values into the next dial.
     */
    public static class DialBean {
        public int account;
        public String number;
        public boolean isMeeting;
        /**
         * The constructors store "" instead of null, because doCallFP11 and
         * getMultimediaConfStatus call scheduleId.equals on this field.
         */
        public String scheduleId = "";
        public String password;
        /**
         * No constructor sets these flags; callers set them after building the bean. They change
         * which errors the no-conference and pin branches report.
         */
        public boolean isJoinByLink = false;
        public boolean isLivechatMeeting = false;

        public DialBean(int account, String number, boolean isMeeting) {
            // Delegates with an empty schedule id and password, so a conference whose pincode is
            // "yes" needs the identity dialog, or fails with 1113 for a link join.
            this(account, number, isMeeting, "", "");
        }

        public DialBean(int account, String number, boolean isMeeting, String password) {
            this(account, number, isMeeting, "", password);
        }

        public DialBean(int account, String number, boolean isMeeting, String scheduleId, String password) {
            this.account = account;
            this.number = number;
            this.isMeeting = isMeeting;
            // Null becomes empty, so the TextUtils.isEmpty checks treat a missing password the
            // same as an empty one.
            if (password == null) {
                password = "";
            }
            if (scheduleId == null) {
                scheduleId = "";
            }
            this.password = password;
            this.scheduleId = scheduleId;
        }
    }
}
