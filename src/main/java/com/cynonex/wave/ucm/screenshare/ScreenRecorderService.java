/*
 * Foreground service that holds the screen capture grant while sharing runs. Each start posts an
 * ongoing notification, then passes the code and data extras to
 * ScreenRecordController.setMediaProjection. ScreenRecordController.releaseProjection stops the
 * service, and onDestroy takes the notification down.
 */
package com.cynonex.wave.ucm.screenshare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.CallActivity;

public class ScreenRecorderService extends Service {
    private static final String TAG = "ScreenRecorderService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; null is returned.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification goes up before the projection is requested, so the service is already
        // in the foreground at that point.
        createNotificationChannel();
        if (intent != null) {
            //获取录屏 Intent
            int resultCode = intent.getIntExtra("code", -1);  //获取录屏结果码
            Intent data = intent.getParcelableExtra("data"); //回传数据
            ScreenRecordController.instance().setMediaProjection(resultCode, data);
            UCMLog.d(TAG,"onStartCommand not nulllllllllllllllllllllllll");
        } else {
            UCMLog.d(TAG,"onStartCommand nulllllllllllllllllllllllll");
        }

        // START_NOT_STICKY: if the system kills the service it is not recreated unless new start
        // requests are pending.
        return START_NOT_STICKY;
    }

    /**
    * 创建前台服务通知
    * */
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器

        //点击该通知后要跳转的Activity
        Intent nfIntent = new Intent(this, CallActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gsphone_logo)) // 设置下拉列表中的图标(大图标)
                .setSmallIcon(R.drawable.gs_panel_icon) // 设置状态栏内的小图标
                .setContentText(getString(R.string.nofication_sharing_screen)) // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        /*以下是对Android 8.0的适配*/
        //普通notification适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the notification names the call channel, and the channel is
            // created on each start at low importance; creating an existing channel ID again does
            // not add a second one.
            builder.setChannelId(NotificationChannelUtil.getCallChannelId());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String nativeId = NotificationChannelUtil.getCallChannelId();
            String name = NotificationChannelUtil.getCallChannelName();
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(nativeId, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build(); // 获取构建好的Notification
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        // Fixed ID 110, so repeated starts update the same notification rather than adding more.
        startForeground(110, notification);
    }

    @Override
    public void onDestroy() {
        UCMLog.d(TAG,"pppppppppppppppppppppp");
        stopForeground(true);// 停止前台服务--参数：表示是否移除之前的通知
        super.onDestroy();
    }
}
