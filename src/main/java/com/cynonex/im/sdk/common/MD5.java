/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 * Returns null if the digest cannot be created or the input is null, because getBytes throws
 * inside the try block.
 */
package com.cynonex.im.sdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
    private static final String TAG = "MD5";

    public static String getMD5Code(String password) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG,"getMD5Code",e);
            return null;
        }
        byte[] md5 = md.digest();
        StringBuilder md5Code = new StringBuilder();
        for (int i = 0; i < md5.length; i++) {
            // Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" and not
            // "a".
            if (Integer.toHexString(0xFF & md5[i]).length() == 1) {
                md5Code.append("0").append(Integer.toHexString(0xFF & md5[i]));
            } else {
                md5Code.append(Integer.toHexString(0xFF & md5[i]));
            }
        }
        return md5Code.toString();
    }
}
