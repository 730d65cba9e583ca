/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get(String)
 * method through reflection. It returns an empty string when the lookup or call fails.
 */
package com.cynonex.wave.ucm.push.notify;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PropertyHelper {
    /**
     * Build property key read by NotificationUtils.isHuaweiOVSVersion.
     */
    public static final String PRODUCT_BASE_VERSION = "ro.comp.hl.product_base_version";

    @SuppressLint("PrivateApi")
    public static String getProperty(String key){
        String value = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            // The target method is static, so the first invoke argument is ignored. Any reflective
            // failure leaves value at its empty default.
            value = (String) method.invoke(systemProperties, key);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }
}
