/*
 * Keeps one PackageExpiredData per device in the private "package_expired" preferences file,
 * stored as JSON under a key derived from the MAC. Keys are "data_" plus the upper-cased MAC, so
 * "aa:bb" and "AA:BB" map to the same entry.
 */
package com.cynonex.wave.ucm.common.packageexpired;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.wave.ucm.common.GsonUtils;

public class PackageExpiredSpUtils {

    private static final String SP_NAME = "package_expired";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * ucmMac must not be null, because toUpperCase is called on it.
     */
    public static void setData(Context context, String ucmMac, PackageExpiredData data) {
        String key = "data_" + ucmMac.toUpperCase();
        String value = GsonUtils.toJson(data);
        setString(context, key, value);
    }

    public static PackageExpiredData getData(Context context, String ucmMac) {
        String key = "data_" + ucmMac.toUpperCase();
        String value = getString(context, key, null);
        // A missing entry returns null, which the controller reads as never shown.
        if (value == null) return null;

        return GsonUtils.toObject(value, PackageExpiredData.class);
    }

    private static void setString(Context context, String key, String value) {
        if (context == null) return;

        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, and a null context skips the write
        // without any signal.
        editor.commit();
    }

    private static String getString(Context context, String key, String defaultValue) {
        if (context == null) return defaultValue;

        return getSp(context).getString(key, defaultValue);
    }
}
