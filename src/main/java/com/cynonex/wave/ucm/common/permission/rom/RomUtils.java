/*
 * Tells the device's maker from the build's manufacturer and brand strings. Each check treats
 * several related brands as one family.
 */
package com.cynonex.wave.ucm.common.permission.rom;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's system the device runs, for tips that differ by maker.
 */
public class RomUtils {

    public static boolean checkIsHuaweiRom() {
        return is("huawei") || is("honor");
    }

    public static boolean checkIsMiuiRom() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean checkIsSamsunRom() {
        return is("samsung");
    }

    public static boolean checkIsOppoRom() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean checkIsVivoRom() {
        return is("vivo");
    }

    /**
     * The check matches part of a name, in either field and in any case. Locale.ROOT keeps the
     * lowercasing the same whatever the device language is.
     */
    private static boolean is(String maker) {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(maker)
                || Build.BRAND.toLowerCase(Locale.ROOT).contains(maker);
    }
}
