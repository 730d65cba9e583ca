/*
 * Stand-in for the OPPO (HeyTap) push SDK's manager, which no registry here serves. It reaches no
 * push server: register makes a register id on this machine, keeps it for the app, and hands it
 * to the callback the app gives.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static final String TAG = "HeytapPushStandIn";
    private static final String PREFS = "heytap_push_standin";

    private static Context sContext;
    private static boolean sDebug;

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
        sDebug = debug;
    }

    /** The stand-in posts no notifications, so it has no notification permission to ask for. */
    public static void requestNotificationPermission() {
    }

    /** The stand-in service is always present on this machine. */
    public static boolean isSupportPush(Context context) {
        return true;
    }

    /** Reports onError(-1) when init was not called first. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (sContext == null) {
            callback.onError(-1, "HeytapPushManager.init not called");
            return;
        }
        SharedPreferences sp = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registerId = sp.getString("register_id", null);
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("register_id", registerId).apply();
        }
        if (sDebug) {
            Log.d(TAG, "register appKey: " + appKey + ", registerId: " + registerId);
        }
        callback.onRegister(0, registerId);
    }

    /** The stand-in sends no pushes; pausing and resuming only keep the state for the app. */
    public static void pausePush() {
        setPaused(true);
    }

    public static void resumePush() {
        setPaused(false);
    }

    private static void setPaused(boolean paused) {
        if (sContext != null) {
            sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("paused", paused).apply();
        }
    }
}
