/*
 * Keeps a process-wide record of the app's activities and reacts to their lifecycle through one
 * callback object registered on the Application. Created activities are appended to a list in
 * creation order and removed when destroyed, and the lookup and finish helpers read that list or a
 * snapshot of it. A counter of started but not yet stopped activities marks each move between
 * foreground and background, where media, IM and SIP connection work is switched. Each start also
 * runs a chain of microphone, notification and lock-screen prompts, which stops once the first-run
 * flag is cleared.
 */
package com.cynonex.wave.ucm.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynonex.audioroute.listener.AudioBtPermissionListener;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatTransitionActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.phone.FullScreenNotificationActivity;
import com.cynonex.wave.ucm.view.dialog.NotificationPermissionDialog;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.CallForegroundService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManage {
    private static final String TAG = "ActivityManager";
    /**
     * Message waiting for the next resumed activity; set by toastOnNextResume and cleared once
     * shown.
     */
    private static String sMsg = null;
    /**
     * Last lock-screen notification dialog built, kept so it can be dismissed when a Home or
     * Welcome activity is destroyed.
     */
    private static NotificationPermissionDialog mNotificationPermissionDialog;
    /**
     * Activities in creation order, newest last; added in onActivityCreated and removed in
     * onActivityDestroyed, so it can hold activities that are finishing but not yet destroyed.
     */
    private static final List<Activity> mActivityStack = new ArrayList<>();

    /**
     * Number of activities between onActivityStarted and onActivityStopped; going from 0 to 1
     * means the app came to the foreground, and going from 1 to 0 means it went to the background.
     */
    public static int activeCount = 0;
    /**
     * True until the first onActivityStarted in this process, so the pull-up event is not sent on
     * the first launch.
     */
    private static boolean isFirst = true;
    /**
     * Set once the notification prompt flow has run in this process, so later starts skip it.
     */
    private static boolean isHandledNotificationPermission = false;

    /**
     * Matches by simple class name and is called at pre-create, create and resume.
     */
    private static void lifecycleCleanRing(String message, Activity activity) {
        if (activity.getClass().getSimpleName().equals("CallActivity")) {
            UCMLog.d(TAG, message + " lifecycleCleanRing handlerSystemRing");
            ManageListener.instance().handlerSystemRing();
        }
    }

    /**
     * A later call made before any resume replaces the earlier message, so only one toast is ever
     * queued.
     */
    public static void toastOnNextResume(String toastMsg) {
        UCMLog.i(TAG, "toastOnNextResume: ");
        sMsg = toastMsg;
    }

    /**
     * Activities created before this registration are not recorded and not counted, and
     * registering twice would count each activity twice.
     */
    public static void registerActivityLife(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                UCMLog.d(TAG, "onActivityCreated: " + activity);
                mActivityStack.add(activity);
                lifecycleCleanRing("onActivityCreated", activity);

                // A HomeActivity created without a stored UCM cookie is replaced by the login
                // screen; the home activity is finished even when the login class cannot be
                // loaded.
                if (activity.getClass().getSimpleName().equals("HomeActivity")
                        && TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(application))) {
                    try {
                        Intent loginIntent = new Intent(activity, Class.forName("com.cynonex.wave.ucm.ui.login.LoginActivity"));
                        loginIntent.putExtra("auto_biometric", false);
                        activity.startActivity(loginIntent);
                        UCMLog.d(TAG, "HomeActivity show error!");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((HomeActivity) activity).finishDirect();
                }

                // From API 34, opening the call or full-screen notification screen starts the call
                // foreground service when a line is busy, background mode is off and the service
                // is not already live.
                if ((activity instanceof CallActivity || activity instanceof FullScreenNotificationActivity)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (!UCMConfig.instance().isBackGroundMode() && LineStatusBase.instance().isAnyLineBusy()
                            && !CallForegroundService.serviceIsLive) {
                        CallForegroundService.startCallService(application, true);
                    }
                }
            }


            @Override
            public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                Application.ActivityLifecycleCallbacks.super.onActivityPostCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                Application.ActivityLifecycleCallbacks.super.onActivityPreCreated(activity, savedInstanceState);
                lifecycleCleanRing("onActivityPreCreated", activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                UCMLog.i(TAG, "onActivityStarted : " + activeCount + " and is first " + isFirst + ", activity :" + activity);
                // This foreground work uses the count before it is incremented, so it runs only on
                // the 0 to 1 transition.
                if (activeCount == 0) {
                    UCMLog.d(TAG, "on start----------------------");
                    if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(application))) {
                        SipIMConnectManager.instance().sendDelay();
                    }
                }
                // Skipped on the very first start, so the event logged as notify_pullup goes out
                // only when the app returns from the background.
                if (!isFirst) {
                    if (activeCount == 0) {
                        UCMLog.i(TAG, " send dbus notify_pullup");
                        PhoneEventHandler.handleEvent(144, 0);
                    }
                }
                if (activeCount == 0) {
                    MediaJNI.instance().setInBackGround(false);
                    IMSDK.instance(UCMConfig.instance().getAppContext()).setAppBackground(false, UCMConfig.instance().isBackGroundMode());
                    PermissionManage.instance().moveToFront();
                    AudioBtPermissionListener.instance().onAppInForeground();
                }
                isFirst = false;
                activeCount++;
                UCMLog.i(TAG, " activeCount: " + activeCount);
                // Runs on every start; the notification part stops itself through the first-run
                // and handled flags.
                checkMicPermission(activity);

                // Starts the call foreground service again when an earlier start failed and a call
                // is still active.
                if (CallForegroundService.mStartServiceError && LineStatusBase.instance().isAnyLineBusy()
                        && !UCMConfig.instance().isBackGroundMode()) {
                    CallForegroundService.startCallService(UCMConfig.instance().getAppContext());
                }
                ManageListener.instance().moveToFront();
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                UCMLog.i(TAG, "onActivityResumed activity :" + activity);
                lifecycleCleanRing("onActivityResumed", activity);
                MemoryMonitor.statisticsMemory(activity);
                // While a ChatTransitionActivity is resumed the toast is held back, and the next
                // other activity to resume shows it.
                if (!TextUtils.isEmpty(sMsg)) {
                    if (!(activity instanceof ChatTransitionActivity)) {
                        UCMLog.i(TAG, "onActivityResumed: toast");
                        Utils.showToast(activity, sMsg);
                        sMsg = null;
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                UCMLog.i(TAG, "onActivityPaused activity :" + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each stop follows a start, so reaching 0 means no activity is visible; this
                // background work mirrors the foreground block in onActivityStarted, without the
                // permission and Bluetooth calls.
                activeCount--;
                UCMLog.i(TAG, "onActivityStopped activity :" + activity + ", activeCount :" + activeCount);
                if (activeCount == 0) {
                    if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(application))) {
                        SipIMConnectManager.instance().cancelSend();
                    }
                    UCMLog.d(TAG, "on onActivityStopped----------------");
                    MediaJNI.instance().setInBackGround(true);
                    boolean isBackgroundMode = UCMConfig.instance().isBackGroundMode();
                    IMSDK.instance(UCMConfig.instance().getAppContext()).setAppBackground(true, isBackgroundMode);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                UCMLog.d(TAG, "onActivityDestroyed: " + activity);
                // Removed first, so the emptiness check below shows whether this was the last
                // recorded activity.
                mActivityStack.remove(activity);
                boolean isBusy = LineStatusBase.instance().isAnyLineBusy();
                L.i(TAG, "lineBusy: %b", isBusy);
                // When the last recorded activity was a call screen, WelcomeActivity is started;
                // starting it from the application context needs FLAG_ACTIVITY_NEW_TASK.
                if (mActivityStack.isEmpty() && activity instanceof CallActivity) {
                    try {
                        Context applicationContext = activity.getApplicationContext();
                        Intent loginIntent = new Intent(applicationContext, Class.forName("com.cynonex.wave.ucm.ui.welcome.WelcomeActivity"));
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        applicationContext.startActivity(loginIntent);
                        UCMLog.d(TAG, "onActivity welcome activity");
                    } catch (Exception e) {
                        e.printStackTrace();
                        UCMLog.d(TAG, "onActivityDestroyed Exception :" + e);
                    }
                }

                // The dialog is built on a Home or, from API 33, a Welcome activity, so it is
                // dismissed when such an activity is destroyed.
                boolean permissions = handleNotificationPermissionIfNeed(activity);
                if (permissions) {
                    dismissNotificationPermissionDialog();
                }
            }
        });

    }

    /**
     * Also true before any activity has started, since the count begins at 0.
     */
    public static boolean isBackgroundRunning() {
        return activeCount <= 0;
    }


    /**
     * With the audio permission the notification flow runs at once; without it the flow waits for
     * the grant callback from PermissionManage.
     */
    private static void checkMicPermission(Activity activity) {
        boolean permission = PermissionUtil.hasAudioPermission(activity);
        if (permission) {
            handleNotificationPermission(activity);
        } else {
            PermissionManage.instance().handleRequestMicPermission(() -> {
                L.d(TAG, "onMicrophonePermissionGranted: ");
                handleNotificationPermission(activity);
            });
        }
    }

    /**
     * Runs only on a first run, at most once per process, and only for the activities accepted by
     * handleNotificationPermissionIfNeed; once it passes, the first-run flag is cleared, so later
     * launches skip the whole flow.
     */
    private static void handleNotificationPermission(Activity activity) {
        boolean isFirstRun = SharePreferenceUtil.isFirstRun(activity);
        if (!isFirstRun) {
            L.d(TAG, "handleNotificationPermission: not first run");
            return;
        }
        if (isHandledNotificationPermission) {
            L.d(TAG, "handleNotificationPermission: has handled notification permission");
            return;
        }

        boolean permissions = handleNotificationPermissionIfNeed(activity);
        if (permissions) {
            // From API 33, notifications need the runtime POST_NOTIFICATIONS permission; if it is
            // missing it is requested and the lock-screen step follows the grant, and if it is
            // already granted no lock-screen step runs here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    SharePreferenceUtil.setBoolean(activity, "notification_permission_check", true);
                    PermissionManage.instance().requestNotificationPermission(activity, notificationPermission -> {
                        L.d(TAG, "onPermissionGrand: ");
                        handleLockScreenNotificationPermission(activity);
                    });
                }
                L.d(TAG, "handleNotificationPermission: Android Version >= 33");
            } else {
                // Below API 33 there is no runtime permission, so the lock-screen step runs
                // directly when notifications are enabled.
                L.d(TAG, "handleNotificationPermission: Android Version < 33");
                NotificationManagerCompat from = NotificationManagerCompat.from(activity);
                boolean notificationsEnabled = from.areNotificationsEnabled();
                if (notificationsEnabled) {
                    handleLockScreenNotificationPermission(activity);
                }
                // Set after the lock-screen step, which reads the flag with a default of true, so
                // an unset flag still lets the dialog show.
                SharePreferenceUtil.setBoolean(activity, "notification_permission_check", true);
            }
            isHandledNotificationPermission = true;
            SharePreferenceUtil.isFirstRun(activity, false);
        }
    }

    /**
     * Shows the dialog only while notification_permission_check is true; any click sets the flag
     * to false, so the dialog does not come back until handleNotificationPermission sets the flag
     * to true again.
     */
    private static void handleLockScreenNotificationPermission(Activity activity) {
        L.d(TAG, "handleLockScreenNotificationPermission: ");
        boolean permission = BadgeManager.hasLockedScreenShowPermission();
        if (permission) {
            if (SharePreferenceUtil.getBoolean(activity, "notification_permission_check", true)) {
                mNotificationPermissionDialog = new NotificationPermissionDialog(activity);
                mNotificationPermissionDialog.setOnDialogClickListener((dialog, which) -> {
                    SharePreferenceUtil.setBoolean(activity, "notification_permission_check", false);
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        NotificationUtils.openNotificationSetting(activity);
                    }
                });
                mNotificationPermissionDialog.show();
            }
            isHandledNotificationPermission = true;
        }
    }

    private static void dismissNotificationPermissionDialog() {
        if (mNotificationPermissionDialog != null && mNotificationPermissionDialog.isShowing()) {
            mNotificationPermissionDialog.dismiss();
        }
    }

    /**
     * Example: HomeActivity gives true on every API level, WelcomeActivity only from API 33, and
     * any other activity false.
     */
    private static boolean handleNotificationPermissionIfNeed(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ("WelcomeActivity".equals(simpleName) || "HomeActivity".equals(simpleName)) {
                return true;
            }
        } else {
            if ("HomeActivity".equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the newest activity and, if it is finishing or destroyed, falls back one place only;
     * that earlier activity is returned without the same check, and an empty list gives null.
     */
    public static Activity getActivity() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        L.d(TAG, "getActivity: %d", activities.size());
        if (activities.isEmpty()) {
            return null;
        }

        Activity activity = activities.remove(activities.size() - 1);
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (!activities.isEmpty()) {
                activity = activities.get(activities.size() - 1);
            } else {
                activity = null;
            }
        }
        L.d(TAG, "getActivity: " + activity);
        return activity;
    }

    /**
     * Like getActivity, but it also skips a newest activity named CallActivity. Example: [Home,
     * Call] gives Home, while [Call] alone gives null.
     */
    public static Activity getRTPTimeoutTop() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        UCMLog.d(TAG, "getRTPTimeoutTop: %d", activities.size());
        if (activities.isEmpty()) {
            return null;
        }

        Activity activity = activities.remove(activities.size() - 1);
        if (activity.isFinishing() || activity.isDestroyed() || "CallActivity".equals(activity.getClass().getSimpleName())) {
            if (!activities.isEmpty()) {
                activity = activities.get(activities.size() - 1);
            } else {
                activity = null;
            }
        }
        UCMLog.d(TAG, "getRTPTimeoutTop: " + activity);
        return activity;
    }

    /**
     * Same selection as getActivity, with different logging.
     */
    public static Activity getActivityTop() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        if (activities.isEmpty()) {
            return null;
        }

        Activity activity = activities.remove(activities.size() - 1);
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (!activities.isEmpty()) {
                activity = activities.get(activities.size() - 1);
            } else {
                activity = null;
            }
        }
        UCMLog.d(TAG, "getActivityTop: " + activity);
        return activity;
    }

    /**
     * Returns the newest recorded activity even when it is finishing, or null when none is
     * recorded.
     */
    public static Activity getTopActivity() {
        Activity activity = null;
        if (!mActivityStack.isEmpty()) {
            activity = mActivityStack.get(mActivityStack.size() - 1);
        }
        L.d(TAG, "getTopActivity: "+activity);
        return activity;
    }

    /**
     * Returns the oldest recorded HomeActivity, or null.
     */
    public static Activity getMainActivity() {
        Activity activity = null;
        for (Activity item : mActivityStack) {
            if (item instanceof HomeActivity) {
                activity = item;
                break;
            }
        }
        L.d(TAG, "getMainActivity: " + activity);
        return activity;
    }

    /**
     * Walks from newest to oldest, skipping call and meeting-detail screens, and returns the first
     * other activity without checking whether it is finishing. Example: [Home, Chat, Call] gives
     * Chat.
     */
    public static Activity getForwardTargetActivity() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        Activity activity;
        while (!activities.isEmpty()) {
            activity = activities.remove(activities.size() - 1);
            if (activity instanceof CallActivity) {
                L.d(TAG, "getForwardTargetActivity this is call activity");
            } else if (activity instanceof MeetingDetailActivity){
                L.d(TAG, "getForwardTargetActivity this is meeting detail activity");
            } else {
                L.d(TAG, "getForwardTargetActivity this is " + activity);
                return activity;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so callers cannot change the recorded list.
     */
    public static List<Activity> getActivityStack() {
        return new ArrayList<>(mActivityStack);
    }

    /**
     * Goes from oldest to newest, keeps the first JoinUrlActivity that is not already finishing,
     * and finishes every later one. Example: [Home, JoinA, JoinB, JoinC] keeps JoinA and finishes
     * JoinB and JoinC.
     */
    public static void finishJoinActivity() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        Iterator<Activity> iterator = activities.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            UCMLog.d(TAG, "finishJoinActivity activity :" + activity);
            if (activity instanceof JoinUrlActivity) {
                if (activity.isFinishing()) {
                    UCMLog.d(TAG, "finishJoinActivity isFinishing :");
                } else {
                    if (index == 0) {
                        index = 1;
                    } else {
                        UCMLog.d(TAG, "finishJoinActivity --");
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Finishes every recorded JoinUrlActivity that is not already finishing.
     */
    public static void finishAllJoinActivity() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        for (Activity activity : activities) {
            UCMLog.d(TAG, "finishAllJoinActivity activity :" + activity);
            if (activity instanceof JoinUrlActivity) {
                if (activity.isFinishing()) {
                    UCMLog.d(TAG, "finishAllJoinActivity isFinishing :");
                } else {
                    UCMLog.d(TAG, "finishAllJoinActivity --");
                    activity.finish();
                }
            }
        }
    }

    /**
     * Works like finishJoinActivity but from newest to oldest, so it keeps the newest live
     * JoinUrlActivity; [Home, JoinA, JoinB, JoinC] keeps JoinC. The local isFirst hides the static
     * launch flag.
     */
    public static void finishFrontJoinActivity() {
        List<Activity> activities = new ArrayList<>(mActivityStack);
        boolean isFirst = true;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            UCMLog.d(TAG, "finishFrontJoinActivity activity :" + activity);
            if (activity instanceof JoinUrlActivity) {
                if (activity.isFinishing()) {
                    UCMLog.d(TAG, "finishFrontJoinActivity isFinishing :");
                } else {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        UCMLog.d(TAG, "finishFrontJoinActivity --");
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * True when the activity created just before the newest one is a WelcomeActivity that is not
     * finishing; false when fewer than two activities are recorded.
     */
    public static boolean isLastWelcome() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        if (activities.size() > 1) {
            Activity activity = activities.get(activities.size() - 2);
            if (activity.getClass().getSimpleName().equals("WelcomeActivity")) {
                return !activity.isFinishing();
            }
        }
        return false;
    }

    /**
     * Finishing activities count too, since they stay in the list until destroyed.
     */
    public static boolean hasHomeActivity() {
        ArrayList<Activity> activities = new ArrayList<>(mActivityStack);
        for (Activity item : activities) {
            if (item instanceof HomeActivity) {
                return true;
            }
        }
        return false;
    }
}
