/*
 * Hashes text with SHA-256 and returns the digest as hex.
 */
package com.cynonex.im.sdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {

    /**
     * Lower-case hex SHA-256 of the UTF-8 text; empty if the digest is unavailable.
     */
    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff and the %02x pattern give exactly two digits per byte. So byte
                // -1 gives "ff", 5 gives "05", and the whole result is 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            IMLog.e("SHA256", "getSHA256 " + e);
            return "";
        }
    }
}
