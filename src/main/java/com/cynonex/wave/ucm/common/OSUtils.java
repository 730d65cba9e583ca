/*
 * Detects the device maker by a substring of Build.MANUFACTURER or Build.BRAND, lowercased with
 * the root locale, and detects MIUI by a system property as well.
 */
package com.cynonex.wave.ucm.common;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's system the app runs on, for the places that need a maker-specific path.
 */
public class OSUtils {

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    /**
     * A device that is not Xiaomi still counts as MIUI when ro.miui.ui.version.name is set.
     */
    public static boolean isMiui() {
        return isXiaomi() || !isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String maker) {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(maker)
                || Build.BRAND.toLowerCase(Locale.ROOT).contains(maker);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * SystemProperties is reached by reflection because it is not in the public SDK; any failure
     * returns null, which isMiui treats as unset.
     */
    private static String systemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
