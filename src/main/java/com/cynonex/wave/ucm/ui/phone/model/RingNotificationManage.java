/*
 * A lazily made singleton bound to the application context keeps three things. The first is the
 * push platform code, loaded from preferences and written back when changed. The second is the
 * message notification channels, and the third is a map from line id to the ring notification
 * posted for that line. addRingNotification posts a full-screen incoming-call notification and
 * records it; endCall later cancels those whose line has gone idle, been accepted or vanished.
 */
package com.cynonex.wave.ucm.ui.phone.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.phone.FullScreenNotificationActivity;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Incoming-call notifications shown while the app is in the background, the message notification
 * channels, and which push platform delivers the app's notifications.
 */
public class RingNotificationManage {
    private static final String TAG = "RingNotificationManage";

    /**
     * Push platform code of Google's push (FCM); the other codes name the phone makers' services.
     */
    public static final int PLATFORM_GOOGLE = 0;

    private static final String CHANNEL_SILENT_ID = "com.cynonex.ucm.messages.silent";
    private static final int NOTIFY_ID_RING_BASE = 20000;

    /**
     * volatile so the double-checked creation in instance() publishes a fully built object to
     * other threads.
     */
    private static volatile RingNotificationManage mInstance;

    private final Context mContext;

    /**
     * Line id to the id of its ring notification.
     */
    private final Map<Integer, Integer> mRingNotifications = new ConcurrentHashMap<>();

    /**
     * Kept in memory so reads need no preference lookup; updatePlateForm keeps it and the stored
     * value in step.
     */
    private int mPlateForm;

    public static RingNotificationManage instance() {
        if (mInstance == null) {
            synchronized (RingNotificationManage.class) {
                if (mInstance == null) {
                    mInstance = new RingNotificationManage();
                }
            }
        }
        return mInstance;
    }

    private RingNotificationManage() {
        mContext = UCMConfig.instance().getAppContext();
        mPlateForm = SharePreferenceUtil.getPushPlatform(mContext);
    }

    public int getPlateForm() {
        return mPlateForm;
    }

    public void updatePlateForm(Context context, int plateForm) {
        mPlateForm = plateForm;
        SharePreferenceUtil.setPushPlatform(context, plateForm);
    }

    public boolean isFCMPush() {
        return mPlateForm == PLATFORM_GOOGLE;
    }

    public void createMessageChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; the utility call below runs on every version.
            NotificationChannel channel = new NotificationChannel(NotificationChannelUtil.getNormalChannelId(),
                    NotificationChannelUtil.getNormalChannelName(), NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(channel);
        }
        NotificationChannelUtil.createNotificationChannel(mContext);
    }

    /**
     * Creates (once) the message channel that makes no sound and returns its id.
     */
    public String createSilentChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_SILENT_ID,
                    mContext.getString(R.string.notification_silent), NotificationManager.IMPORTANCE_LOW);
            // Clearing sound and vibration on the channel keeps it silent; creating a channel
            // whose id already exists does not add a second one.
            channel.setSound(null, null);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
        }
        // The id is returned on every version, so callers can pass it to a builder even where
        // channels don't exist.
        return CHANNEL_SILENT_ID;
    }

    /**
     * Whether the incoming-call channel, which rings for pushed calls, is set to vibrate.
     */
    public boolean getFCMRingVibrate(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(NotificationChannelUtil.getIncomingCallChannelId());
            // A missing channel counts as vibrating.
            return channel == null || channel.shouldVibrate();
        }
        return isRingVibrate();
    }

    /**
     * The system's "vibrate when ringing" setting.
     */
    public boolean isRingVibrate() {
        // An unset value counts as off.
        return Settings.System.getInt(mContext.getContentResolver(), "vibrate_when_ringing", 0) == 1;
    }

    public boolean hasRingNotification() {
        return !mRingNotifications.isEmpty();
    }

    public void addRingNotification(int lineId, String number, String name) {
        UCMLog.d(TAG, "addRingNotification lineId:" + lineId);
        int notifyId = NOTIFY_ID_RING_BASE + lineId;
        Intent callIntent = new Intent(mContext, CallActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra("line", lineId);
        Intent fullScreenIntent = new Intent(mContext, FullScreenNotificationActivity.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.putExtra("line", lineId);
        // From Android 12 a PendingIntent must state its mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The title is the caller's name, or the number when the name is empty; the call category,
        // max priority, ongoing flag and full-screen intent let it open its activity at once, even
        // on a locked screen.
        Notification notification = new NotificationCompat.Builder(mContext, NotificationChannelUtil.getIncomingCallChannelId())
                .setSmallIcon(R.drawable.gs_panel_icon)
                .setContentTitle(TextUtils.isEmpty(name) ? number : name)
                .setContentText(mContext.getString(R.string.incoming_call_notification))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(mContext, notifyId, callIntent, flags))
                .setFullScreenIntent(PendingIntent.getActivity(mContext, notifyId + 100, fullScreenIntent, flags), true)
                .build();
        getNotificationManager().notify(notifyId, notification);
        // Recorded after posting; posting again for the same line replaces both the notification
        // and the map entry.
        mRingNotifications.put(lineId, notifyId);
    }

    /**
     * Removes the ring notifications of lines that are no longer ringing.
     */
    public void endCall() {
        // The concurrent map's iterator allows remove while other threads add entries.
        Iterator<Map.Entry<Integer, Integer>> it = mRingNotifications.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            LineObj line = LineStatusBase.instance().getLineObj(entry.getKey());
            // A notification stays only while its line exists, is not idle and has not been
            // accepted.
            if (line == null || line.getState() == LineStatusBase.STATUS_IDLE || line.mIsAccept) {
                getNotificationManager().cancel(entry.getValue());
                it.remove();
            }
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
