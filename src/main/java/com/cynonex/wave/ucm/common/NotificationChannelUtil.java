/*
 * Holds the notification channel ids and registers the high-importance incoming call channel on
 * Android 8.0 and up. Channel names are read from string resources through the application context
 * held by UCMConfig, so that context must be set before the name getters run. The id getters
 * return fixed constants.
 */
package com.cynonex.wave.ucm.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.cynonex.wavesdk.R;

public class NotificationChannelUtil {

    public static final String TAG = "NotificationChannelUtil";

    public static final String CHANNEL_NORMAL_ID = "com.cynonex.ucm.messages";
    public static final String CHANNEL_CALL_ID = "com.cynonex.ucm.call";
    public static final String CHANNEL_INCOMING_CALL_ID = "com.cynonex.ucm.incoming.call";
    public static final String MIUI_CHANNEL_INCOMING_CALL_ID = "mipush|com.cynonex.ucm|high_custom_1";
    public static final String SP_NAME = "notification_builder_storage";

    public static String getNormalChannelName() {
        return UCMConfig.instance().getAppContext().getString(R.string.notification_normal);
    }

    public static String getCallChannelName() {
        return UCMConfig.instance().getAppContext().getString(R.string.application_notification);
    }

    public static String getIncomingCallChannelName() {
        return UCMConfig.instance().getAppContext().getString(R.string.ringtone_name);
    }

    /**
     * Builds the incoming call channel with high importance, a ringtone taken from the raw
     * resource incoming_call, vibration and Do Not Disturb bypass. Calling it again with the same
     * id is allowed; the system then updates only the name and description and keeps the other
     * settings as first created.
     */
    public static void createNotificationChannel(Context context) {
        UCMLog.d(TAG, "createNotificationChannel aa");

        // For devices running Android 8.0 or higher, you must create a NotificationChannel instance and pass it to createNotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getIncomingCallChannelName();
            String description = context.getString(R.string.ringtone_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getIncomingCallChannelId(), channelName, importance);
            channel.setDescription(description);
            // Register this notify channel with the system: you can't change the importance
            // Or other notification behaviors after this
            Uri ringtoneUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/incoming_call");
            channel.getId();
            channel.setSound(ringtoneUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Set Vibration Mode
            channel.enableVibration(true); // Enable vibration
            channel.setBypassDnd(true);
            // The values alternate off and on times in milliseconds, starting with an off period:
            // wait 100, vibrate 200, wait 300 and so on, nine entries totalling 2500 ms.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100}); // Vibration Mode: Delay - Vibration - Delay - Vibration
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static String getNormalChannelId() {
        return CHANNEL_NORMAL_ID;
    }

    public static String getCallChannelId() {
        return CHANNEL_CALL_ID;
    }

    public static String getIncomingCallChannelId() {
        return CHANNEL_INCOMING_CALL_ID;
    }

    /**
     * Returned as is; createNotificationChannel does not create a channel under this id.
     */
    public static String getMiuiIncomingCallChannelId() {
        return MIUI_CHANNEL_INCOMING_CALL_ID;
    }

}
