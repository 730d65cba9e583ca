package com.cynonex.wave.statistics.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Keys for the app's encrypted databases.
 */
public class StatisticsUtil {

    private static final String PREFS = "statistics_util";
    private static final String KEY_SALT = "db_salt";

    /**
     * A password for an encrypted database, made from appKey and a random value drawn once per
     * install, so it stays the same for the life of the install.
     */
    public static synchronized String getDBPassword(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String salt = prefs.getString(KEY_SALT, null);
        if (salt == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = toHex(bytes);
            prefs.edit().putString(KEY_SALT, salt).apply();
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((appKey + ":" + salt).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return appKey + salt;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
