/*
 * Foreground service that keeps screen capture alive. Each start command posts the sharing
 * notification as a foreground notification, typed as media projection on Android 12 and later. It
 * then passes the "code" and "data" extras to ScreenRecordController.setMediaProjection.
 * ScreenRecordController.releaseProjection stops the service, and onDestroy removes the
 * notification.
 */
package com.cynonex.wave.ucm.ui.phone.screenshare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.LanguageUtil;

public class ScreenRecorderService extends Service {

    private final static String TAG = "ScreenRecorderService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        //语言切换后，多语言生效
        LanguageUtil.updateLanguage(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground status is set up before the projection is requested, because recent Android
        // versions require a running media-projection foreground service for getMediaProjection.
        createNotificationChannel();
        //获取到mediaprojection对象
        if (intent!=null) {
            // Defaults to -1 if the extra is absent.
            int code = intent.getIntExtra("code", -1);
            Intent data = intent.getParcelableExtra("data");
            ScreenRecordController.instance().setMediaProjection(code, data);
            UCMLog.d(TAG, "onStartCommand not nulllllllllllllllllllllllll");
        }else{

            UCMLog.d(TAG, "onStartCommand nulllllllllllllllllllllllll");
        }
        // START_NOT_STICKY: the projection dies with the process, so the system does not restart
        // the service with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Besides the channel, this builds the notification and calls startForeground. On API 26+ the
     * channel uses IMPORTANCE_LOW, and recreating an existing channel id has no effect.
     */
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取Notification.Builder
        Intent nfIntent = new Intent(this, CallActivity.class);
        PendingIntent contentIntent;
        // Android 12 requires an explicit mutability flag, so the intent is marked immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, NotificationUtils.getOptions()); //android 12
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);
        }
        builder.setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gsphone_logo )) // 设置通知图标和背景图标
                .setSmallIcon(R.drawable.gs_panel_icon)// 设置状态栏内的小图标
                .setContentText(getString(R.string.nofication_sharing_screen))
                .setWhen(System.currentTimeMillis()); // 通知出现时间

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8系统，通知必须设置 channelId
            builder.setChannelId(NotificationChannelUtil.getCallChannelId());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //创建通知渠道
            // 唯一的通知通道的id.
            // 通知的重要级别.
            NotificationChannel notificationChannel = new NotificationChannel(NotificationChannelUtil.getCallChannelId(), NotificationChannelUtil.getCallChannelName(), NotificationManager.IMPORTANCE_LOW);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        Notification n = builder.build(); //获取构建好的Notification
        n.defaults = Notification.DEFAULT_SOUND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//android 12
            // The fixed id 110 means repeated start commands replace one notification instead of
            // stacking new ones.
            startForeground(110, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(110, n);
        }
    }

    @Override
    public void onDestroy() {
        UCMLog.d(TAG, "pppppppppppppppppppppp");
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
