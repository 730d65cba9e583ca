/*
 * Stand-in for the Baidu push SDK, which no registry here serves. It reaches no push server:
 * startWork makes a user id and channel id on this machine, keeps them for the app, and hands the
 * bind result to the app's own PushMessageReceiver subclasses by a broadcast limited to the app's
 * package (action ACTION_BIND).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    static final String TAG = "BaiduPushStandIn";
    public static final String ACTION_BIND = "com.baidu.android.pushservice.standin.BIND";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";

    private static final String PREFS = "baidu_push_standin";

    private static BasicPushNotificationBuilder sDefaultBuilder;

    /** Binds the app (loginType 0: by API key) and reports the ids to its receivers. */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = prefs(context);
        sp.edit().putString("api_key", apiKey).putBoolean("working", true).apply();
        log("startWork apiKey: " + apiKey);
        Intent intent = new Intent(ACTION_BIND).setPackage(context.getPackageName())
                .putExtra(EXTRA_ERROR_CODE, 0)
                .putExtra(EXTRA_APP_ID, apiKey)
                .putExtra(EXTRA_USER_ID, keptId(sp, "user_id"))
                .putExtra(EXTRA_CHANNEL_ID, keptId(sp, "channel_id"))
                .putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("working", false).apply();
        log("stopWork");
    }

    /** Binds again with the last API key, if the work was stopped. */
    public static void resumeWork(Context context) {
        SharedPreferences sp = prefs(context);
        String apiKey = sp.getString("api_key", null);
        if (apiKey != null && !sp.getBoolean("working", false)) {
            startWork(context, 0, apiKey);
        }
    }

    // The proxies route through other vendors' services; the stand-in binds directly, so the
    // choice is only logged.
    public static void enableHuaweiProxy(Context context, boolean enable) {
        log("enableHuaweiProxy " + enable);
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
        log("enableXiaomiProxy " + enable);
    }

    public static void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
        log("enableOppoProxy " + enable);
    }

    public static void enableVivoProxy(Context context, boolean enable) {
        log("enableVivoProxy " + enable);
    }

    /** Kept as the default; the stand-in posts no notifications of its own. */
    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        sDefaultBuilder = builder;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String keptId(SharedPreferences sp, String key) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    static void log(String msg) {
        if (PushSettings.sDebug) {
            Log.d(TAG, msg);
        }
    }
}
