package com.cynonex.push.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    private static final String PREFS = "push_sdk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * A stable id of this installation for the push server: the Android id, or a random uuid kept
     * in the preferences when there is none.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
