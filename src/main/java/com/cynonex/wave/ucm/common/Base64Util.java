/*
 * Static helpers that convert between text and Base64 with Android's Base64 class: a standard form
 * over UTF-8 strings and a URL-safe form over raw bytes.
 */
package com.cynonex.wave.ucm.common;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class Base64Util {
    /**
     * Uses - and _ instead of + and /, with no = padding and no line breaks; 2 input bytes encode
     * to 3 characters.
     */
    public static final int URL_SAFE_FLAG = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * Returns null for null or empty input. DEFAULT pads with = and breaks long output into lines,
     * so the result can contain newlines.
     */
    public static String encryptBASE64(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        String encodeKey = null;
        try {
            byte[] bytes = key.getBytes("UTF-8");
            encodeKey = new String(Base64.encode(bytes, 0, bytes.length, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeKey;
    }

    /**
     * Returns an empty string for null or empty input. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, which is not caught here.
     */
    public static String decryptBASE64(String key) {
        if (TextUtils.isEmpty(key))
            return "";
        String decryptKey = "";
        try {
            byte[] bytes = key.getBytes("UTF-8");
            decryptKey = new String(Base64.decode(bytes, 0, bytes.length, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decryptKey;
    }

    /**
     * Returns null, not an empty string, for null or empty input.
     */
    public static String encodeUrlSafe(byte[] binaryData) {
        String encoderStr = null;
        if (binaryData != null && binaryData.length > 0) {
            byte[] encodeArray = Base64.encode(binaryData, 0, binaryData.length, URL_SAFE_FLAG);
            encoderStr = new String(encodeArray, StandardCharsets.UTF_8);
        }
        return encoderStr;
    }

    /**
     * Empty input gives an empty array rather than null.
     */
    public static byte[] decodeUrlSafe(String input) {
        if (TextUtils.isEmpty(input))
            return new byte[0];
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        bytes = Base64.decode(bytes, 0, bytes.length, URL_SAFE_FLAG);

        return bytes;
    }
}
