/*
 * Keeps a foreground service running to maintain the signaling connection, with an ongoing
 * notification showing the default account's name and presence state. The notification is rebuilt
 * on create, on each start command, on configuration changes and on chat listener callbacks for
 * user config, own presence or IM close. Each rebuild calls startForeground with one of two
 * notification ids depending on do-not-disturb, cancelling the other id, and then drops the
 * notification if the user turned it off. The chat listener is registered in onCreate and
 * unregistered in onDestroy.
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
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.ServiceUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;
import com.garnelio.common.LanguageUtil;
import com.garnelio.settings.CallSettings;

import java.util.Arrays;
import java.util.List;

/**
 * 维持信令服务
 *
 */
public class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";
    private NotificationManager mNotificationManager;
    /**
     * Instance field set in onCreate; showDefaultAccountRegisterState returns early while it is
     * null, so calls before onCreate do nothing.
     */
    private ForegroundService mInstance;
    /**
     * Separate ids for the normal and DND notifications; posting one cancels the other so only one
     * stays visible.
     */
    private static final int NOTIF_ACCOUNT_ID = 10001;
    private static final int NOTIF_ACCOUNT_ID_DND = 100150;
    PowerManager.WakeLock wakeLock;
    /**
     * Set when the last startJWebSClientService threw, cleared when it succeeded.
     */
    public static boolean mStartServiceError = false;


    /**
     * Binds with the shared serviceConnection, whose callbacks only log; unBindService uses the
     * same connection.
     */
    public static void bindService(Context context) {
        Intent intent = new Intent(context, ForegroundService.class);
        context.bindService(intent, serviceConnection, ServiceUtils.getBindFlag());
    }

    public static void unBindService(Context context) {
        context.unbindService(serviceConnection);
    }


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

    /**
     * On Android O and later startForegroundService is used, which onCreate answers by calling
     * startForeground through showDefaultAccountRegisterState.
     */
    public static void startJWebSClientService(Context context) {
        IMLog.d(TAG, "startClientService");
        Intent intent = new Intent(context, ForegroundService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            mStartServiceError = false;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG, "startJWebSClientService Exception: " + e);
            mStartServiceError = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UCMLog.d(TAG, "onStartCommand");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            }
        }
        // Refreshes the notification on every start request.
        showDefaultAccountRegisterState(0);
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        LanguageUtil.updateLanguage(this);
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mInstance = this;
        IMLog.d(TAG, "onCreate");
        // Registered before the first notification so later user-config and presence changes
        // refresh it.
        registerChatMessageListener();
        showDefaultAccountRegisterState(0);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is updated before super, then the notification is rebuilt so its
        // strings are read under the new configuration.
        LanguageUtil.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        showDefaultAccountRegisterState(0);
    }


    /**
     * Creates and acquires a partial wake lock only on the first call; later calls leave the
     * existing lock untouched.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE
                    , "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        UCMLog.d(TAG, "IBinder");
        return new Binder();
    }

    /**
     * Failures to stop are caught and logged, not rethrown.
     */
    public static void stop(Context context) {
        try {
            context.stopService(new Intent(context, ForegroundService.class));
            UCMLog.d(TAG, "stopService -------------");
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "stopService Exception :" + e);
        }
    }

    /**
     * flag is used as an account id; every caller here passes 0. When the user has disabled the
     * default-account notification, it is removed again right after startForeground.
     */
    public void showDefaultAccountRegisterState(int flag) {
        UCMLog.d(TAG, "show Register");
        if (mInstance == null) {
            return;
        }

        boolean status = SharePreferenceUtil.isDefaultAccountNotify(mInstance);
        sendAccountRegisterNotification(flag);
        if (!status) {
            // stopForeground(true) leaves the service running but no longer in the foreground.
            mInstance.stopForeground(true);
        }

    }

    /**
     * Builds a notification whose tap opens WelcomeActivity as a launcher entry, with text from
     * getAccountMessage and, on Android O and later, the call channel created with low importance
     * on every call.
     */
    private synchronized void sendAccountRegisterNotification(int flag) {

        UCMLog.d(TAG, "send notify begin");
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(mInstance.getPackageName(), WelcomeActivity.class.getName());
        intent.setComponent(cmp);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PendingIntent pendingIntent = getPendingIntent(intent);

        // flag is the account id; when no such account is found, getAccountMessage shows the
        // no-active-account text.
        Account account = AccountManager.instance().getAccountByAccountID(flag);
        String message = getAccountMessage(account);

        boolean isDND = CallSettings.instance().isDndEnabled(mInstance);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotificationChannelUtil.getCallChannelId();
            String channelName = NotificationChannelUtil.getCallChannelName();
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            mInstance.mNotificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(mInstance, channelId);
        } else {
            builder = new Notification.Builder(mInstance.getApplicationContext());
        }
        builder.setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentTitle(mInstance.getString(R.string.app_name))
                .setContentText(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        int notificationId;
        // DND picks the DND icon and id and cancels the normal notification; otherwise the
        // reverse, so toggling DND swaps one notification for the other.
        if (isDND) {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    mInstance.getResources(), R.drawable.gsphone_logo))
                    .setSmallIcon(R.drawable.panel_dnd);
            mInstance.mNotificationManager.cancel(NOTIF_ACCOUNT_ID);
            notificationId = NOTIF_ACCOUNT_ID_DND;
        } else {
            builder.setSmallIcon(R.drawable.gs_panel_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    mInstance.getResources(), R.drawable.gsphone_logo));
            mInstance.mNotificationManager.cancel(NOTIF_ACCOUNT_ID_DND);
            notificationId = NOTIF_ACCOUNT_ID;
        }
        Notification notification = builder.build();
        UCMLog.d(TAG, "send notify end");
        // A failing startForeground is logged and not rethrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mInstance.startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                mInstance.startForeground(notificationId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "startForeground Exception :" + e);
        }
    }

    /**
     * Produces "state:accountName": with no account, the no-active-account text alone; when IM
     * login for id 0 has not succeeded, the offline label; otherwise the label at the index of the
     * stored status among accountStatusIds, e.g. a stored status equal to accountStatusIds[2]
     * gives statusNames[2] + ":" + name.
     */
    private String getAccountMessage(Account account) {
        String message;
        Context context = UCMConfig.instance().getLanguageContext();
        if (account == null) {
            message = context.getString(R.string.no_active_account);
        } else {
            if (!IMSDK.instance(context).isLoginSuccess(0)) {
                message = context.getString(R.string.chat_user_status_offline) + ":" + account.getAccountName();
            } else {
                // Labels are taken by position, so this array must list states in the same order
                // as ContactHelper.accountStatusIds.
                String[] statusNames = context.getResources().getStringArray(R.array.all_account_status);
                List<String> statusIds = Arrays.asList(ContactHelper.accountStatusIds);
                String status = SharePreferenceUtil.getMeAccountStatus(context);
                // An empty stored status falls back to the index of "0".
                int index = statusIds.indexOf("0");
                if (!TextUtils.isEmpty(status)) {
                    index = statusIds.indexOf(status);
                }
                // index is -1 if the stored status is not among accountStatusIds; fall back to "0".
                if (index < 0) {
                    index = statusIds.indexOf("0");
                }
                String statusName = statusNames[index];
                message = statusName + ":" + account.getAccountName();
            }
        }
        return message;
    }



    /**
     * Request code 1; from Android S the intent is immutable, before that no flags are passed.
     */
    private PendingIntent getPendingIntent(Intent intent) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(mInstance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, NotificationUtils.getOptions());
        } else {
            pendingIntent = PendingIntent.getActivity(mInstance, 1, intent, 0);
        }
        return pendingIntent;
    }


    @Override
    public void onDestroy() {
        UCMLog.i(TAG, "onDestroy");
        // Removes the foreground notification and stops listening for chat events before the
        // service is destroyed.
        stopForeground(true);
        unregisterChatMessageListener();
        super.onDestroy();
    }


    /**
     * Each callback first runs the base implementation, then refreshes the notification when the
     * change can alter its text.
     */
    private final AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onUpdateUserConfig(int status, UserConfigEntity entity) {
            super.onUpdateUserConfig(status, entity);
            showDefaultAccountRegisterState(0);
        }

        @Override
        public void onUpdateModifyUserConfig(int accountId, UserConfigEntity entity) {
            super.onUpdateModifyUserConfig(accountId, entity);
            showDefaultAccountRegisterState(0);
        }

        @Override
        public void onUpdateAccountStatus(int accountId, List<ExtensionStatusList.ContactStatusList> list) {
            super.onUpdateAccountStatus(accountId, list);
            // Refreshes at most once, and only when the update includes the current user's own id.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getU() == ContactCache.newCache().getMeAccount().getUser_id()) {
                    showDefaultAccountRegisterState(0);
                    break;
                }
            }
        }

        @Override
        public void onIMClose(int status, int code, String reason, boolean remote) {
            super.onIMClose(status, code, reason, remote);
            String cookie = SharePreferenceUtil.getUCMCookie(UCMConfig.instance().getAppContext());
            // Refreshes only when a UCM cookie is still stored; with no cookie the close leaves
            // the notification as it is.
            if (!TextUtils.isEmpty(cookie)) {
                showDefaultAccountRegisterState(0);
            }
        }
    };

    private void registerChatMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
    }


    private void unregisterChatMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
    }

}
