/*
 * Signs requests with two SHA-256 passes: one over the JSON body text, then one over the project
 * code, secret, timestamp and the body's hex hash. Both results are written as lowercase hex, and
 * if SHA-256 is unavailable, sign returns an empty string.
 */
package com.cynonex.push.sdk.tools;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SignUtil {

    private static final String TAG = "SignUtil";
    /**
     * Filled in order with project code, signature and timestamp, e.g.
     * "?projectCode=P&signature=ab12&timestamp=T".
     */
    public static final String REQUEST_PARAMS = "?projectCode=%s&signature=%s&timestamp=%s";

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    public static String sign(long timestamp,
                              String projectCode,
                              String projectSecret,
                              JSONObject body) {
        try {
            String requestBody = body.toString();
            L.d(TAG, "requestBody: " + requestBody);
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(requestBody.getBytes(StandardCharsets.UTF_8));
            String bodySign = byte2Hex(sha256.digest());
            // The second digest covers the project fields, timestamp and body hash, e.g.
            // "&projectCode=P&projectSecret=S&timestamp=T&<hex>&".
            String s = "&projectCode=" + projectCode + "&projectSecret="+projectSecret+"&timestamp=" + timestamp + (!TextUtils.isEmpty(bodySign) ? "&" +bodySign+ "&" : "&");
            // The earlier digest() call reset the instance, so this hash covers only s, not the
            // body bytes again.
            sha256.update(s.getBytes(StandardCharsets.UTF_8));
            String sign = byte2Hex(sha256.digest());
            L.d(TAG, "sign: " + sign);
            return sign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String byte2Hex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF makes negative bytes positive, e.g. -1 becomes 255, written "ff".
            // Single-digit values such as 10 ("a") get a leading zero, so each byte takes two
            // characters.
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
