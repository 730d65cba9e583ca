/*
 * Stand-in for the Vivo push SDK's client, which no registry here serves. It reaches no push
 * server: turning push on makes a registration id on this machine, keeps it for the app, and
 * hands it to the app's own OpenClientPushMessageReceiver subclasses by a broadcast limited to
 * the app's package (action OpenClientPushMessageReceiver.ACTION_REG_ID).
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private static final String PREFS = "vivo_push_standin";

    private static volatile PushClient sInstance;

    private final Context mContext;
    private boolean mInitialized;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushClient.class) {
                if (sInstance == null) {
                    sInstance = new PushClient(context);
                }
            }
        }
        return sInstance;
    }

    /** Declared like the service's; the stand-in's start cannot fail. */
    public void initialize() throws VivoPushException {
        mInitialized = true;
    }

    /** Declared like the service's; the stand-in needs no manifest entries of its own. */
    public void checkManifest() throws VivoPushException {
    }

    /** The stand-in service is always present on this machine. */
    public boolean isSupport() {
        return true;
    }

    /** State 0 when push is on; 1 when initialize was not called first. */
    public void turnOnPush(IPushActionListener listener) {
        if (!mInitialized) {
            listener.onStateChanged(1);
            return;
        }
        SharedPreferences sp = prefs();
        String regId = sp.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        sp.edit().putString("reg_id", regId).putBoolean("push_on", true).commit();
        listener.onStateChanged(0);
        mContext.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_REG_ID)
                .setPackage(mContext.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().putBoolean("push_on", false).apply();
        listener.onStateChanged(0);
    }

    /** The id made by turnOnPush, or null before push was first turned on. */
    public String getRegId() {
        return prefs().getString("reg_id", null);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
