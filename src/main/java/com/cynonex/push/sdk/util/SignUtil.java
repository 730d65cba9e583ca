/*
 * Builds request signatures with SHA-256. The request body is hashed to hex, then project code,
 * project secret, timestamp and that hash are joined into one string, and the SHA-256 hex of that
 * string is the signature. The config is read from SDK.newInstance() on every call, so it must be
 * set before signing. If the digest algorithm or encoding is unavailable, sign returns an empty
 * string instead of throwing.
 */
package com.cynonex.push.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.cynonex.push.sdk.SDK;
import com.cynonex.push.sdk.SDKConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    private static final String TAG = "[PUSH]";

    public static final String register = "register";

    public static final String logout = "logout";

    public static long timestamp() {
        return System.currentTimeMillis();
    }


    public static String sign(String sTimestamp, String requestBody) {
        String sig = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            Log.d(TAG, "requestBody: " + requestBody);

            String requestBodySign = "";
            if (!TextUtils.isEmpty(requestBody)) {
                digest.update(requestBody.getBytes("UTF-8"));
                // digest() resets the MessageDigest, so the same instance starts fresh for the
                // second hash below.
                requestBodySign = byte2Hex(digest.digest());
            }

            SDKConfig SDKConfig = SDK.newInstance().getSDKConfig();
            // With a body the string is "&projectCode=C&projectSecret=S&timestamp=T&H&", where H
            // is the body hash; with an empty or null body it simply ends "&timestamp=T&".
            String str = "&projectCode=" + SDKConfig.getProjectCode() + "&projectSecret=" + SDKConfig.getProjectSecret() +
                    "&timestamp=" + sTimestamp + (!TextUtils.isEmpty(requestBodySign) ? "&" + requestBodySign + "&" : "&");

            digest.update(str.getBytes("UTF-8"));
            sig = byte2Hex(digest.digest());
            Log.d(TAG, "sign: " + sig);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sig;
    }

    private static String byte2Hex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so the result is "ff" and
            // not the hex of a negative int.
            temp = Integer.toHexString(bytes[i] & 0xFF);
            // Single-digit values are zero-padded: for example 0x0A gives "a" and then "0a". Each
            // byte therefore yields exactly two characters, and a SHA-256 result yields 64.
            if (temp.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }

    /**
     * Query-string template whose three %s take project code, signature and timestamp, in that
     * order.
     */
    public static final String REQUEST_PARAMS = "?projectCode=%s&signature=%s&timestamp=%s";

}
