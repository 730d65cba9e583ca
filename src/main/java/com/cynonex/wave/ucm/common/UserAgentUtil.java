package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.os.Build;

/**
 * The text the app names itself with to the SIP engine, the UC server and the chat server.
 */
public class UserAgentUtil {

    private static final String APP_NAME = "Wave";

    /**
     * SIP user agent, e.g. "Wave Android 1.2.3".
     */
    public static String getUserAgent(Context context) {
        return APP_NAME + " Android " + Common.getVersionName(context);
    }

    /**
     * Sent with the login so the server can list this device among the user's devices.
     */
    public static String getWaveUserAgent(Context context) {
        return getUserAgent(context) + " (" + getDevInfo(context) + ")";
    }

    /**
     * The device: maker, model and system version.
     */
    public static String getDevInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }
}
