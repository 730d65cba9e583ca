/*
 * Decides once whether the device is a tablet, from the build characteristics system property, and
 * applies that to screen orientation. init must be called before isPad, isNotPad or
 * setupAutoRotation give meaningful answers: until then the cached flag is false and every device
 * is treated as a phone. init also reports the result to StatisticsManager.
 */
package com.garnelio.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.UCMConfig;

import java.lang.reflect.Method;

public class PadUtils {
    private static final String TAG = "PadUtils";
    private static boolean sIsPad;


    public static void init() {
        sIsPad = isPadInner();

        StatisticsManager.instance(UCMConfig.instance().getAppContext())
                .setPad(sIsPad);
    }

    public static boolean isPad() {
        return sIsPad;
    }

    public static boolean isNotPad() {
        return !isPad();
    }

    public static void setupAutoRotation(Activity activity) {
        // Tablets may rotate freely while phones are locked to portrait; the orientation is
        // written only when it differs from the current request.
        if (sIsPad) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
            }
        }
    }


    private static boolean isPadInner() {
        String deviceType = PadUtils.getProperty("ro.build.characteristics", "default");
        // Only an exact, case-insensitive match counts, so "Tablet" gives true while "default",
        // the fallback, gives false.
        boolean isPad = "tablet".equalsIgnoreCase(deviceType);
        Log.d(TAG, "deviceType: " + deviceType + ",isPad:" + isPad);
        return isPad;
    }


    /**
     * 读取ROM中的属性信息
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is a hidden platform class, so its get(key, default) is reached by
            // reflection; any failure leaves the caller's default in place.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getProperty: error = " + e.toString());
        }
        return value;
    }


}
