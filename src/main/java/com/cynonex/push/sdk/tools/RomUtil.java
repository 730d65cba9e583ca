package com.cynonex.push.sdk.tools;

import android.os.Build;

public class RomUtil {

    /** True on OPPO devices and on its sister brands that run ColorOS (realme, OnePlus). */
    public static boolean isOPPO() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus");
    }
}
