/*
 * Checks and requests Android runtime permissions for calls, the camera, storage, notifications
 * and the microphone. When a permission is missing, it starts a system request and, when needed, a
 * dialog that leads to the app settings. A caller gets a synchronous true only when everything is
 * already granted; otherwise the answer comes later through an IPermissionCallBack subtype. A list
 * of callback tokens lets each request report its grant or denial at most once. A separate
 * microphone flow debounces requests through a Handler, asks again from the top activity, and on
 * denial either opens settings or exits the app.
 */
package com.cynonex.wave.ucm.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.common.permission.PermissionUtils;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.PermissionUtil;
import com.garnelio.phone.event.PhoneAudioManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All state here, meaning callback tokens, the GSM latch, and the microphone dialog, activity and
 * listener references, is shared by every caller of instance().
 */
public class PermissionManage {
    private static final String TAG = "PermissionManage";
    /**
     * Volatile so the double-checked locking in instance() cannot publish a partly constructed
     * object to another thread.
     */
    private static volatile PermissionManage mInstance = null;
    /**
     * Set once phone permission is first seen granted in backgroundOpenPhonePermission and never
     * cleared, so that method registers the GSM listener only once.
     */
    private boolean mHasRegisterGSM = false;

    /**
     * String hash codes of callbacks whose request is still open. checkCallback adds one before a
     * request and enableCallback removes it when a result is reported, so a second grant or denial
     * for the same request finds nothing and is dropped. Callbacks with equal hashCode share one
     * entry.
     */
    private final ArrayList<String> mHashCodes = new ArrayList<>();

    public static final long DURATION_ALLOW_MIC_ACCEPT_CALL = 600;

    /**
     * Also used as DURATION_DELAY_SHOW_AUDIO_DIALOG, the delay before the debounced microphone
     * check runs.
     */
    public static final long DURATION_DELAY_AUDIO_REQUEST = 100;

    private static final long DURATION_DELAY_SHOW_AUDIO_DIALOG = DURATION_DELAY_AUDIO_REQUEST;

    /**
     * The Message.what value that the handler treats as a microphone check.
     */
    private static final int MSG_CHECK_MIC = 1;

    /**
     * The unsynchronized read skips the lock once the instance exists. The second read inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static PermissionManage instance() {
        if (mInstance == null) {
            synchronized (PermissionManage.class) {
                if (mInstance == null) {
                    mInstance = new PermissionManage();
                }
            }
        }
        return mInstance;
    }

    /**
     * Whether the AudioPermission has been initialized
     *
     * @return init result
     */
    public boolean hasInitAudio() {
        // Checks against the application context from UCMConfig rather than any caller's context.
        return PermissionUtil.hasAudioPermission(UCMConfig.instance().getAppContext());
    }

    /**
     * Apart from logging, its only effect is to rerun the phone-permission check, so a phone
     * permission granted since the last check is picked up here.
     */
    public void moveToFront() {
        UCMLog.d(TAG, "moveToFront mHasInitAVSAudio:" + hasInitAudio() + "/" + "/" + mHasRegisterGSM);
        backgroundOpenPhonePermission();
    }

    private void backgroundOpenPhonePermission() {
        // PhoneState
        Context context = UCMConfig.instance().getAppContext();
        boolean phonePermission = PermissionUtil.hasPhonePermission(context);
        // Once the latch is set, a revoked permission is only logged and nothing is undone. Before
        // the latch is set, the first call that sees the permission granted sets it and registers
        // the GSM listener.
        if (mHasRegisterGSM) {
            if (!phonePermission) {
                UCMLog.d(TAG, "close the phone state permission !");
            }
        } else {
            if (phonePermission) {
                mHasRegisterGSM = true;
                onGrantPhonePermission();
            }
        }
    }

    /**
     * Only logs; a storage grant reported by hasPermission has no further effect in this class.
     */
    public void onGrantExternalPermission(Context context) {
        UCMLog.d(TAG, "onGrantExternalPermission");
    }

    /**
     * Notifies the listener most recently given to handleRequestMicPermission, if any. The
     * listener is not cleared afterwards, so later audio grants notify it again.
     */
    public void onGrantAudioPermission() {
        UCMLog.d(TAG, "onGrantAudioPermission");
        if (mOnMicrophonePermissionListener != null) {
            mOnMicrophonePermissionListener.onMicrophonePermissionGranted();
        }
    }

    /**
     * Reached from the foreground check and from any request that grants READ_PHONE_STATE; only
     * the foreground path sets mHasRegisterGSM.
     */
    public void onGrantPhonePermission() {
        UCMLog.d(TAG, "onGrantPhonePermission");
        PhoneAudioManager.instance().registerGSMStateListener();
    }

    /**
     * Returns only the call permissions still missing, in a fixed order. For example, a video call
     * with nothing granted yields RECORD_AUDIO, CAMERA, READ_PHONE_STATE, MANAGE_OWN_CALLS. An
     * audio call with only the microphone granted yields READ_PHONE_STATE, MANAGE_OWN_CALLS. An
     * empty list means nothing is missing.
     */
    public List<String> getCallPermission(Context context, boolean isVideo) {
        boolean microphonePermission = PermissionUtil.hasAudioPermission(context);
        boolean phonePermission = PermissionUtil.hasPhonePermission(context);
        boolean cameraPermission = PermissionUtil.hasCameraPermission(context);
        List<String> permissionList = new ArrayList<>();
        if (!microphonePermission) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!cameraPermission && isVideo) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        // Phone state decides both entries, so MANAGE_OWN_CALLS is added only when
        // READ_PHONE_STATE is missing and is not checked on its own.
        if (!phonePermission) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            permissionList.add(Manifest.permission.MANAGE_OWN_CALLS);
        }
        return permissionList;
    }

    /**
     * Builds the readable list of missing permissions for the dialog or toast text, joining
     * resource labels with "、". The storage family gets one label. For example, RECORD_AUDIO,
     * READ_MEDIA_VIDEO, READ_MEDIA_IMAGES gives the mic label, then "、", then the storage label,
     * and the second media entry is skipped.
     */
    private String getPermissionRes(Context context, List<String> included) {
        StringBuilder contentString = new StringBuilder();
        boolean isLoadedRes = false;
        for (int i = 0; i < included.size(); i++) {
            String str = "";
            if (Manifest.permission.RECORD_AUDIO.equals(included.get(i))) {
                str = context.getString(R.string.permission_mic);
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(included.get(i)) ||
                    Manifest.permission.READ_EXTERNAL_STORAGE.equals(included.get(i)) ||
                    Manifest.permission.READ_MEDIA_VIDEO.equals(included.get(i)) ||
                    Manifest.permission.READ_MEDIA_AUDIO.equals(included.get(i)) ||
                    Manifest.permission.READ_MEDIA_IMAGES.equals(included.get(i))) {
                // Later storage entries hit continue, which skips both the label and its
                // separator.
                if (isLoadedRes) {
                    continue;
                }
                isLoadedRes = true;
                str = context.getString(R.string.permission_storage);
            } else if (Manifest.permission.READ_CONTACTS.equals(included.get(i))) {
                str = context.getString(R.string.contact);
            } else if (Manifest.permission.READ_PHONE_STATE.equals(included.get(i))) {
                str = context.getString(R.string.permission_phone);
            } else if (Manifest.permission.CAMERA.equals(included.get(i))) {
                str = context.getString(R.string.permission_camera);
            } else if (Manifest.permission.POST_NOTIFICATIONS.equals(included.get(i))) {
                // The notification label reuses another string with its square brackets stripped.
                str = context.getString(R.string.assistant_meeting_message_list_item).replace("[", "").replace("]", "");
            }
            // Index 0 is never skipped, because isLoadedRes is still false there, so it always
            // starts the builder. Every later entry that is kept is prefixed with the separator.
            if (i == 0) {
                contentString = new StringBuilder(str);
            } else {
                contentString.append("、").append(str);
            }
        }
        return contentString.toString();
    }

    /**
     * Check application permission with dialog
     *
     * @param context    The context of dialog on it
     * @param included   The permissions to be checked and requested
     * @param callBack   The call back of result
     * @return Whether the permission has been granted before this
     */
    public boolean hasPermission(Context context, List<String> included, IPermissionCallBack callBack) {
        // Passes no exempt list, so any denied permission can raise the settings dialog.
        return hasPermission(context, included, null, callBack);
    }

    /**
     * Check application permission with dialog
     *
     * @param context            The context of dialog on it
     * @param included           The permissions to be checked and requested
     * @param doNotNeedRequested The permissions whose denial does not show the settings dialog
     * @param callBack           The call back of result
     * @return Whether the permission has been granted before this
     */
    private boolean hasPermission(Context context, List<String> included, List<String> doNotNeedRequested, IPermissionCallBack callBack) {
        // Returns true only when nothing in included is missing. Otherwise it returns false at
        // once and the outcome arrives later through the callback. For a context that is not an
        // AppCompatActivity, only a toast is shown and no callback fires.
        UCMLog.d(TAG, "hasPermission list:" + included);
        List<String> permissionList = new ArrayList<>();
        for (String permissionStr : included) {
            // Collects only the permissions not yet granted. These drive the dialog text and the
            // rationale check, while the system request below still asks for the full included
            // list.
            int flag = context.checkSelfPermission(permissionStr);
            if (flag != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissionStr);
            }
        }
        UCMLog.d(TAG, "hasPermission noPermissionList size:" + permissionList.size());
        if (permissionList.isEmpty()) {
            return true;
        }
        String contentString = getPermissionRes(context, permissionList);
        String content = String.format(context.getString(R.string.permission_content), contentString);
        // RxPermissions needs a FragmentActivity to host its request, and an AppCompatActivity is
        // one.
        if (context instanceof AppCompatActivity) {
            // A one-element array so the subscribe lambda can record the settings dialog it shows.
            // A non-null entry blocks a second dialog and suppresses the grant and denial reports
            // in this request's later emissions.
            DefaultDialog[] dialog = new DefaultDialog[1];
            RxPermissions rxPermissions = new RxPermissions((FragmentActivity) context);
            String[] included1 = included.toArray(new String[included.size()]);
            UCMLog.d(TAG, "hasPermission request size :" + permissionList.size());
            UCMLog.d(TAG, "hasPermission noPermissionList :" + permissionList);
            // True only if every missing permission should show a rationale
            boolean shouldShowRationale = true;
            // Evaluated before the request is made, so it reflects the state left by earlier
            // requests rather than this one.
            for (String permission : permissionList) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    shouldShowRationale = false;
                    break;
                }
            }
            // An effectively final copy, needed for use inside the lambda.
            boolean finalShouldShowRationale = shouldShowRationale;
            UCMLog.d(TAG, "shouldShowRequestPermissionRationale :" + shouldShowRationale);
            // Registers this callback's token before subscribing, so the first report from the
            // emissions below can consume it.
            checkCallback(callBack);
            // requestEach emits one Permission result per requested name, so the body runs once
            // for each entry in included1 and repeats the overall check each time.
            rxPermissions
                    .requestEach(included1)
                    .subscribe(permission -> {
                        // A grant of one of the three listed permissions triggers the matching
                        // onGrant hook; other granted names are only logged.
                        if (permission.granted) {
                            // Has permission
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                                instance().onGrantExternalPermission(context);
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permission.name)) {
                                instance().onGrantAudioPermission();
                            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                                instance().onGrantPhonePermission();
                            }
                            UCMLog.d(TAG, "permission.granted :" + permission.name);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            UCMLog.d(TAG, "Denied permission without ask never again :" + permission.name);
                        } else {
                            // Need to go to the settings
                            UCMLog.d(TAG, " Need to go to the settings :" + permission.name);
                            // The settings dialog needs both conditions: at least one missing
                            // permission had no rationale before the request, and no dialog has
                            // been shown yet in this request.
                            if (!finalShouldShowRationale && dialog[0] == null) {
                                // Exempt permissions, such as the camera from
                                // hasAcceptCallPermission, report denial at once instead of
                                // showing the dialog. The return also skips the overall check for
                                // this emission.
                                if (doNotNeedRequested != null && doNotNeedRequested.contains(permission.name)) {
                                    if (enableCallback(callBack)) {
                                        deniedCallback(callBack);
                                    }
                                    return;
                                }
                                UCMLog.d(TAG, "show Permission dialog");
                                // The negative button reports denial if the token is still open.
                                // The positive button reports the settings step and then opens the
                                // permission page.
                                dialog[0] = new DefaultDialog.Builder((Activity) context)
                                        .setMessage(context.getString(R.string.permission_title))
                                        .setSubMessage(content)
                                        .setNegativeButtonText(context.getString(R.string.phone_contact_permission_settings_not), (view, b) -> {
                                            if (enableCallback(callBack)) {
                                                deniedCallback(callBack);
                                            }
                                        })
                                        .setPositiveButtonText(context.getString(R.string.phone_contact_permission_settings_go), (view, b) -> {
                                            // gotoSettingsCallback leaves mHashCodes untouched, so
                                            // this button does not consume the token.
                                            gotoSettingsCallback(callBack);
                                            PermissionUtils.openPermissionPage((Activity) context);
                                        })
                                        .build();
                                dialog[0].show();
                            }
                        }
                        // Rechecks every requested permission after each emission. If all are
                        // granted and no dialog was shown, onPermissionGrand gets the full
                        // requested list once. If some are still missing and no dialog exists,
                        // denial is reported and the token is consumed, so no grant report follows
                        // for this request.
                        if (checkPermissions(context, included1)) {
                            boolean isShow = dialog[0] != null;
                            UCMLog.d(TAG, "vvvvvvvvvvvvvv isShow :" + isShow);
                            if (!isShow) {
                                if (callBack != null && enableCallback(callBack)) {
                                    callBack.onPermissionGrand(Arrays.asList(included1));
                                }
                            }
                        } else if (dialog[0] == null) {
                            if (enableCallback(callBack)) {
                                deniedCallback(callBack);
                            }
                        }
                    });
        } else {
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        }
        // Reached for every non-empty missing list, including the toast case, so false means "not
        // granted yet" rather than "denied".
        return false;
    }

    /**
     * Permission is denied
     *
     * @param callBack The result callBack of permission
     */
    private void deniedCallback(IPermissionCallBack callBack) {
        // A plain IPermissionCallBack has no denial method, so for it this only logs.
        UCMLog.d(TAG, "deniedCallback ");
        if (callBack instanceof IPermissionResultCallback) {
            ((IPermissionResultCallback) callBack).onPermissionDenied();
        }
    }

    private void gotoSettingsCallback(IPermissionCallBack callBack) {
        UCMLog.d(TAG, "gotoSettingsCallback ");
        // Only IPermissionSettingsCallback implementers hear about the settings step.
        if (callBack instanceof IPermissionSettingsCallback) {
            ((IPermissionSettingsCallback) callBack).onGotoPermissionSettings();
        }
    }

    /**
     * This code has been called?
     *
     * @param callBack The result callBack of permission
     * @return true is not called, false is called
     */
    private boolean enableCallback(IPermissionCallBack callBack) {
        // Removing and testing in one call makes the report one-shot: it returns true for the
        // first caller after checkCallback and false afterwards. A null callback maps to an empty
        // tag that checkCallback never adds, so it always yields false.
        String tag = hash(callBack);
        boolean result = mHashCodes.remove(tag);
        UCMLog.d(TAG, "enableCall: " + result);
        return result;

    }

    private String hash(IPermissionCallBack callBack) {
        // Must give the same string as checkCallback for the same object, since the two are
        // matched in mHashCodes.
        String hash = "";
        if (callBack != null) {
            hash = String.valueOf(callBack.hashCode());
        }
        return hash;
    }

    /**
     * Step into request permission flow
     *
     * @param callBack The result callBack of permission
     */
    private void checkCallback(IPermissionCallBack callBack) {
        L.d(TAG, "checkCallback: " + callBack);
        // Skips null callbacks and tags already present, so each tag is held at most once and a
        // single removal clears it.
        if (callBack != null) {
            String hash = String.valueOf(callBack.hashCode());
            if (!mHashCodes.contains(hash)) {
                mHashCodes.add(hash);
            }
        }
    }

    /**
     * All permission is granted?
     *
     * @param context      The context
     * @param permissionList The permission
     * @return granted result
     */
    private boolean checkPermissions(Context context, String[] permissionList) {
        // Stops at the first permission not granted; an empty array counts as all granted.
        for (String permission : permissionList) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                L.d(TAG, "checkPermissions: %s is not granted", permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Interface definition for a callback to be invoked when the requested permissions are granted.
     */
    public interface IPermissionCallBack {

        /**
         * Receives the full requested list, not only the newly granted entries.
         */
        void onPermissionGrand(List<String> permission);
    }

    /**
     * Interface definition for a callback to be invoked when requesting permission
     */
    public interface IPermissionResultCallback extends IPermissionCallBack {

        /**
         * hasPermission tests for this type with instanceof before reporting a denial.
         */
        void onPermissionDenied();
    }

    /**
     * Interface definition for a callback to be invoked when requesting permission
     */
    public interface IPermissionSettingsCallback extends IPermissionResultCallback {

        /**
         * Callbacks of this type receive both the denial and the settings-step reports.
         */
        void onGotoPermissionSettings();
    }

    /**
     * Has camera permission?
     *
     * @param context The context of dialog on it
     * @return true-have camera permission, false-no camera permission
     */
    public boolean hasCameraPermission(Context context) {
        // With no callback, a missing camera permission goes only through the system request and
        // the settings dialog, and no result is reported back.
        return hasCameraPermission(context, null);
    }

    /**
     * Has camera permission?
     *
     * @param context  The context of dialog on it
     * @param callBack The call back of result
     * @return true-have camera permission, false-no camera permission
     */
    public boolean hasCameraPermission(Context context, IPermissionCallBack callBack) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        return hasPermission(context, permissionList, callBack);
    }

    /**
     * Has permission of phone call
     *
     * @param context The context of dialog on it
     * @param isVideo Open camera permission when it is video call
     * @return false-no permission of call, true-has permission for call
     */
    public boolean hasCallPermission(Context context, boolean isVideo) {
        // Returns true only when no call permission is missing and the audio check through the
        // application context passes. If that check fails, the in-progress toast is shown and
        // false is returned.
        boolean hasPermission = hasPermission(context, getCallPermission(context, isVideo), null);
        if (hasPermission) {
            boolean showEnable = hasInitAudio();
            if (!showEnable) {
                Toast.makeText(context, R.string.permission_in_progress, Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Has permission of phone call
     *
     * @param context  The context of dialog on it
     * @param isVideo  Open camera permission when it is video call
     * @param callBack The callBack of result
     * @return false-no permission of call, true-has permission for call
     */
    public boolean hasCallPermission(Context context, boolean isVideo, IPermissionCallBack callBack) {
        // Same checks as the overload above, but the callback receives the later result of any
        // request.
        boolean hasPermission = hasPermission(context, getCallPermission(context, isVideo), callBack);
        if (hasPermission) {
            boolean showEnable = hasInitAudio();
            if (!showEnable) {
                Toast.makeText(context, R.string.permission_in_progress, Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when audio and phone state are granted and the audio check passes. Every
     * other path returns false, and any outcome comes through the callback.
     */
    public boolean hasAcceptCallPermission(final Context context, final boolean answerAsAudio, IPermissionCallBack callBack) {
        List<String> hasPermissionList = getAcceptCallPermission(context);
        // permissionList is all granted?
        if (hasPermissionList.isEmpty()) {
            boolean showEnable = hasInitAudio();
            if (!showEnable) {
                Toast.makeText(context, R.string.permission_in_progress, Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
        boolean hasVideo = PermissionUtil.hasCameraPermission(context);
        List<String> doNotNeedRequested = new ArrayList<>();
        // Camera is added only for a video answer. For an audio answer it is never requested here,
        // so a grant can report success with no camera permission.
        if (!answerAsAudio && !hasVideo) {
            // Index 0 puts the camera first in the request and in the dialog text. Listing it in
            // doNotNeedRequested makes its denial report failure without the settings dialog.
            hasPermissionList.add(0, Manifest.permission.CAMERA);
            doNotNeedRequested.add(Manifest.permission.CAMERA);
        }
        hasPermission(context, hasPermissionList, doNotNeedRequested, callBack);
        return false;
    }

    /**
     * Gives the same list as getCallPermission for an audio call, without the camera branch.
     */
    private List<String> getAcceptCallPermission(Context context) {
        boolean hasAudio = PermissionUtil.hasAudioPermission(context);
        boolean hasPhoneState = PermissionUtil.hasPhonePermission(context);
        List<String> permissionList = new ArrayList<>();
        if (!hasAudio) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!hasPhoneState) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            permissionList.add(Manifest.permission.MANAGE_OWN_CALLS);
        }
        return permissionList;
    }

    /**
     * Only checks; unlike hasAcceptCallPermission, it makes no request and shows no toast or
     * dialog.
     */
    public boolean canAcceptCall(Context context) {
        boolean audio = PermissionUtil.hasAudioPermission(context);
        boolean phoneState = PermissionUtil.hasPhonePermission(context);
        return audio && phoneState;
    }

    /**
     * Has external storage permission
     *
     * @param context Judgement of context of storage permission
     * @return has external storage permission or not
     */
    public boolean hasExternalPermission(Context context, IPermissionCallBack callBack) {
        // The permission set depends on the SDK level; see storagePermission.
        return hasPermission(context, storagePermission(), callBack);
    }

    /**
     * Set by handleRequestMicPermission and notified from onGrantAudioPermission.
     */
    private OnMicrophonePermissionListener mOnMicrophonePermissionListener;
    /**
     * Top activity captured for the microphone flow, held weakly so this singleton does not keep
     * it reachable.
     */
    private WeakReference<Activity> mActivity;
    /**
     * The current microphone settings dialog, held weakly. questMicPermission dismisses it once
     * audio is granted, and showMicPermission replaces it.
     */
    private WeakReference<DefaultDialog> mMicDialog;
    /**
     * Created during construction with the no-argument constructor, so it is bound to the looper
     * of the thread that first calls instance().
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // super runs first, then the microphone check. Exceptions from the check are caught
            // and logged so they do not escape the dispatch.
            super.dispatchMessage(msg);
            if (msg.what == MSG_CHECK_MIC) {
                try {
                    questMicPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                    UCMLog.d(TAG, "questMicPermission Exception:" + e);
                }
            }
        }
    };

    /**
     * Debounces: any pending check is removed before a new one is scheduled, so several calls
     * within 100 ms lead to one questMicPermission. The listener is replaced on every call, so
     * only the latest one is notified.
     */
    public void handleRequestMicPermission(OnMicrophonePermissionListener listener) {
        mHandler.removeMessages(MSG_CHECK_MIC);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_MIC, DURATION_DELAY_SHOW_AUDIO_DIALOG);
        mOnMicrophonePermissionListener = listener;
    }

    /**
     * Runs from the handler. If audio is already granted, it only closes a microphone dialog that
     * is showing. Otherwise it requests RECORD_AUDIO from the top activity, which must be a
     * FragmentActivity for RxPermissions.
     */
    private void questMicPermission() {
        Context context = UCMConfig.instance().getAppContext();
        boolean showEnable = PermissionUtil.hasAudioPermission(context);
        UCMLog.d(TAG, "showMicDialog =====" + showEnable);
        if (showEnable) {
            if (mMicDialog != null && mMicDialog.get() != null && mMicDialog.get().isDialogFragmentShowing()) {
                UCMLog.d(TAG, "showMeetingRetry hasAudioPermission ");
                mMicDialog.get().dismiss();
            }
            return;
        }
        Activity activity = ActivityManage.getActivityTop();
        if (activity instanceof FragmentActivity) {
            mActivity = new WeakReference<>(activity);
        } else {
            UCMLog.d(TAG, "showMicDialog activity is null!");
            return;
        }
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mActivity.get());
        // Holds the rationale flag as read before the request; a later denial is routed on it
        // below.
        boolean isNeverAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(mActivity.get(), Manifest.permission.RECORD_AUDIO);
        String[] included = {Manifest.permission.RECORD_AUDIO};

        UCMLog.d(TAG, "shouldShowRequestPermissionRationale :" + isNeverAskAgain);
        rxPermissions
                .requestEach(included)
                .subscribe(permission -> {
                    if (permission.granted) {
                        // Has permission
                        PermissionManage.instance().onGrantAudioPermission();
                        UCMLog.d(TAG, "permission.granted :" + permission.name);
                    } else {
                        // Need to go to the settings
                        UCMLog.d(TAG, " Need to go to the settings :" + permission.name);
                        // If no rationale was due before the request, a denial opens the settings
                        // dialog; otherwise the app is asked to exit.
                        if (!isNeverAskAgain) {
                            showMicPermission();
                            UCMLog.d(TAG, "show Permission dialog");
                        } else {
                            UCMLog.d(TAG, " exit app !");
                            ManageListener.instance().handlerExitApp();
                        }
                    }
                });
    }

    private void showMicPermission() {
        // Dismisses any microphone dialog that is showing, so at most one is visible before the
        // new one is built.
        if (mMicDialog != null && mMicDialog.get() != null) {
            if (mMicDialog.get().isDialogFragmentShowing()) {
                UCMLog.d(TAG, "showMicPermission dismiss !");
                mMicDialog.get().dismiss();
            }
        }
        Context context = UCMConfig.instance().getAppContext();
        String content = String.format(context.getString(R.string.permission_content), context.getString(R.string.mic));
        // mActivity is set by questMicPermission before it calls here; if the activity has been
        // collected, the flow ends with a log.
        if (mActivity.get() == null) {
            UCMLog.d(TAG, "showMicPermission mActivity is null!");
            return;
        }
        UCMLog.d(TAG, "showMicPermission !");
        DefaultDialog dialog = new DefaultDialog.Builder(mActivity.get())
                .setSubMessage(content)
                .setMessage(context.getString(R.string.permission_title))
                .setNegativeButtonText(context.getString(R.string.exit), (view, b) ->
                    ManageListener.instance().handlerExitApp()
                )
                .setPositiveButtonText(context.getString(R.string.open_permission), (view, b) -> {
                    try {
                        // Failures opening settings are caught and logged so the click does not
                        // throw.
                        PermissionUtils.toPermissionSetting(mActivity.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UCMLog.e("showMicPermission hasPermission ex :" + e);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .build();
        // The local dialog variable keeps the dialog reachable for the show() call right after.
        mMicDialog = new WeakReference<>(dialog);
        mMicDialog.get().show();
    }

    /**
     * Returns a new list on each call, chosen by SDK level. API 34 and up gets four entries:
     * partial visual media access plus the three media types. API 33 gets the three media entries.
     * Lower levels get legacy read and write external storage.
     */
    public static ArrayList<String> storagePermission() {
        ArrayList<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissionList.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionList;
    }

    /**
     * Check notification permission.
     *
     * @param context The context of dialog on it
     * @return true-has notification permission, false-no notification permission
     */
    public boolean checkNotificationPermission(Context context) {
        boolean hasPermission;
        // API 33 and up has a runtime POST_NOTIFICATIONS permission. Below that, the app-level
        // notification switch is used as the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
            hasPermission = notificationCompat.areNotificationsEnabled();
        }
        return hasPermission;
    }

    /**
     * Get notification permission.
     *
     * @param context The context of dialog on it
     * @param callBack Permission result callBack
     */
    public void requestNotificationPermission(Context context, IPermissionCallBack callBack) {
        L.d(TAG, "requestNotificationPermission");
        // If notifications are already enabled, this ends with a log and the callback is not
        // called.
        if (checkNotificationPermission(context)) {
            L.d(TAG, "requestNotificationPermission: has post notifications permission");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList<String> notificationPermission = new ArrayList<>();
            notificationPermission.add(Manifest.permission.POST_NOTIFICATIONS);
            // On API 33 and up this goes through the normal request flow, with its callback and
            // settings dialog.
            hasPermission(context, notificationPermission, callBack);
        } else {
            // Below API 33 there is no permission to request, so the app's notification settings
            // screen is opened, with the package and uid passed under several extra keys. If
            // starting it fails, the app details screen is opened instead.
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the application details settings page
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // The fallback start is not wrapped, so a failure here propagates to the caller.
                context.startActivity(intent);
            }
        }
    }

    /**
     * Notified through onGrantAudioPermission when RECORD_AUDIO is granted by either request flow.
     */
    public interface OnMicrophonePermissionListener {
        void onMicrophonePermissionGranted();
    }

}
