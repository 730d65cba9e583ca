/*
 * Runs a foreground service with a microphone-type notification while a call is active, so the
 * process stays alive when the app is in the background. Static startCallService and
 * stopCallService start and bind or unbind and stop it, and static flags shared with the service
 * instance record whether startForeground has been called yet. A stop requested before the
 * notification is posted is deferred: stopCallService sets mStopServiceError, and
 * showCallLineNotification repeats the stop once no line is busy.
 */
package com.garnelio.phone.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.ServiceUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.LanguageUtil;
import com.garnelio.phone.base.LineStatusBase;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 维持通话服务存活，类似于信令服务
 */
public class CallForegroundService extends Service {
    private static final String TAG = "CallForegroundService";
    private static CallForegroundService mInstance = null;
    private final static int NOTIFICATION_ID = 100001;
    private NotificationManager mNotificationManager;
    private Notification.Builder mIncallNotif = null;
    /**
     * True from a start request until a successful stop or a failed start; stopCallService does
     * nothing while it is false.
     */
    private static AtomicBoolean isStart = new AtomicBoolean();
    /**
     * Set false by startCallService and true once showCallLineNotification has called
     * startForeground; stopCallService refuses to stop while it is false.
     */
    public static boolean mHasStartForeground = false;
    /**
     * mStartServiceError records whether the last start threw; mStopServiceError records a stop
     * deferred because the notification was not yet shown, and is cleared by the next successful
     * start.
     */
    public static boolean mStartServiceError = false;
    public static boolean mStopServiceError = false;
    public static boolean serviceIsLive = false;


    @Override
    public void onCreate() {
        LanguageUtil.updateLanguage(this);
        super.onCreate();
        UCMLog.d(TAG, "onCreate");
        mInstance = this;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // startForegroundService requires startForeground soon after, so the notification is
        // posted right in onCreate; onStartCommand posts it again for starts to a live instance.
        showCallLineNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        UCMLog.d(TAG, "onBind");
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UCMLog.d(TAG, "onStartCommand");
        // Skips reposting when onCreate or an earlier start has already called startForeground.
        if (!mHasStartForeground) {
            showCallLineNotification();
        }
        serviceIsLive = true;
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public static void startCallService(Context context) {
        startCallService(context, false);
    }

    public static void startCallService(Context context, boolean force) {
        if (UCMConfig.instance().isDND()) { //免打扰 直接return不启动前台服务
            return;
        }
        // 后台 才启动前台服务
        if (force || MediaJNI.instance().isInBackGround()) {
            isStart.set(true);
            Intent intent = new Intent(context, CallForegroundService.class);
            // Reset before starting so a stopCallService that arrives before the new notification
            // is posted is deferred rather than stopping the service mid-start.
            mHasStartForeground = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    UCMLog.d(TAG, "startCallNotificationService startForegroundService start");
                    context.startForegroundService(intent);
                    UCMLog.d(TAG, "startCallNotificationService startForegroundService end");
                } else {
                    context.startService(intent);
                }
                // Binds as well as starts; stopCallService unbinds before stopping.
                bindService(context);
                mStopServiceError = false;
                UCMLog.d(TAG, "startCallService ");
                mStartServiceError = false;
            } catch (Exception e) {
                e.printStackTrace();
                UCMLog.e(TAG, "startCallService error :" + e);
                isStart.set(false);
                mStartServiceError = true;
            }
        } else {
            UCMLog.d(TAG, "startCallService return :");
        }
    }

    /**
     * 停止前台服务
     */
    public static void stopCallService(Context context) {
        // If a start was requested but startForeground has not run yet, the stop is only flagged;
        // showCallLineNotification calls this method again after posting the notification if no
        // line is busy.
        UCMLog.d(TAG, "stopCallService ");
        if (isStart.get()) {
            if (!mHasStartForeground) { // 没有启动前台服务
                mStopServiceError = true;
                UCMLog.d(TAG, "stopCallService error");
                return;
            }
            unBindService(context);
            context.stopService(new Intent(context, CallForegroundService.class));
            isStart.set(false);
        }
    }

    /**
     * Shared by bindService and unBindService; its callbacks only log.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            UCMLog.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            UCMLog.d(TAG, "onServiceDisconnected");
        }
    };

    public static void bindService(Context context) {
        Intent intent = new Intent(context, CallForegroundService.class);
        context.bindService(intent, serviceConnection, ServiceUtils.getBindFlag());
    }

    public static void unBindService(Context context) {
        UCMLog.d(TAG, "unBindService---------------------------");
        context.unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        UCMLog.d(TAG, "onDestroy");
        // Posts the notification if this instance never did, so startForeground is called once
        // before the service is torn down.
        if (!mHasStartForeground) { //没有启动过服务
            UCMLog.d(TAG, "onDestroy not hasStartService");
            showCallLineNotification();
        }
        mInstance = null;
        serviceIsLive = false;
        // Removes the notification; mHasStartForeground is then reset so the next start waits for
        // a fresh notification.
        stopForeground(true);
        mHasStartForeground = false;
        super.onDestroy();
    }

    /**
     * Creates the notification builder on first use and reuses it; each call refreshes title, time
     * and text and calls startForeground again, so it doubles as an update.
     */
    public synchronized void showCallLineNotification() {
        Context context = UCMConfig.instance().getLanguageContext();
        UCMLog.d(TAG, "showCallLineNotification");
        if (mIncallNotif == null) {
            Intent intent = new Intent(this, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent notifyIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Uses mInstance as the context, which onCreate sets before calling this method.
                notifyIntent = PendingIntent.getActivity(mInstance, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, NotificationUtils.getOptions());
            } else {
                notifyIntent = PendingIntent.getActivity(mInstance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = NotificationChannelUtil.getCallChannelId();
                String channelName = NotificationChannelUtil.getCallChannelName();
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
                mIncallNotif = new Notification.Builder(this, channelId);
            } else {
                mIncallNotif = new Notification.Builder(getApplicationContext());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mIncallNotif.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            mIncallNotif.setContentIntent(notifyIntent);
            mIncallNotif.setLargeIcon(BitmapFactory.decodeResource(
                    getResources(), R.drawable.gsphone_logo));
            mIncallNotif.setSmallIcon(R.drawable.trac_talking_icon);
        }
        // set the Title of the notification
        mIncallNotif.setContentTitle(getString(R.string.call_status)).setWhen(System.currentTimeMillis());
        mIncallNotif.setContentText(context.getString(R.string.call_connected));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (S) the microphone foreground service type is passed explicitly.
            startForeground(NOTIFICATION_ID, mIncallNotif.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(NOTIFICATION_ID, mIncallNotif.build());
        }
        mHasStartForeground = true;
        UCMLog.d(TAG, "showCallLineNotification end");
        // Retries a stop that stopCallService deferred, but only when no line is busy; otherwise
        // the service stays running.
        if (mStopServiceError) {
            if (!LineStatusBase.instance().isAnyLineBusy()) {
                UCMLog.d(TAG, "stop error restop!");
                stopCallService(UCMConfig.instance().getAppContext());
            }
        }
    }
}
