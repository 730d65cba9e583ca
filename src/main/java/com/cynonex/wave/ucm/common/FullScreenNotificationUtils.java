/*
 * Posts a high-priority call-category notification whose full-screen intent and tap action both
 * open the given intent. sendFullscreenNotification does nothing below Android 10 (API 29).
 * Otherwise it registers the channel first, then builds and posts the notification. It always uses
 * id 0, so a newer notification replaces the previous one.
 */
package com.cynonex.wave.ucm.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class FullScreenNotificationUtils
{

  public static final String TAG = "FullScreenNotificationUtils";
  Context mContext;

  public FullScreenNotificationUtils(Context mContext)
  {
    this.mContext = mContext;
  }

  private NotificationManager getNotificationManager()
  {
    if (mContext != null) {
      return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    return null;
  }

  public void sendFullscreenNotification(Intent intent)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      createNotificationChannel();
      getNotificationManager().notify(0, getChannelNotification(intent));
      L.i(TAG,"send notification");
    }
  }

  public void createNotificationChannel()
  {
    NotificationChannel channel = new NotificationChannel(mContext.getPackageName(),
        "Wave", NotificationManager.IMPORTANCE_HIGH);
    // 注册通道，注册后除非卸载应用，否则不能更改
    getNotificationManager().createNotificationChannel(channel);
    L.i(TAG,"create NotificationChannel ");
  }

  private Notification getChannelNotification(Intent intent)
  {
    // Returns null when no context was given.
    if (mContext == null) {
      return null;
    }
    // 跳转意图
    PendingIntent clickPendingIntent;
    // From Android 12 (API 31) a PendingIntent must declare mutability, so FLAG_IMMUTABLE is
    // added; with request code 0, FLAG_UPDATE_CURRENT makes a matching earlier PendingIntent take
    // this intent's extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      clickPendingIntent = PendingIntent.getActivity(mContext, 0,
          intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    } else {
      clickPendingIntent = PendingIntent.getActivity(mContext, 0,
          intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // VISIBILITY_SECRET keeps the notification off the lock screen, and one PendingIntent serves
    // as both full-screen intent and tap action, with auto-cancel removing the notification on
    // tap.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
        NotificationChannelUtil.getNormalChannelId()).setSmallIcon(R.drawable.gsphone_logo)
        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.gsphone_logo))
        .setContentTitle("来电通知")
        .setTicker("来电通知")
        .setContentText("来电通知")
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_VIBRATE)
        .setPriority(Notification.PRIORITY_HIGH)
        .setCategory(Notification.CATEGORY_CALL)
        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
        .setFullScreenIntent(clickPendingIntent, true);
    builder.setContentIntent(clickPendingIntent);
    return builder.build();
  }

  RemoteViews createNotificationView()
  {
    return null;
  }
}
