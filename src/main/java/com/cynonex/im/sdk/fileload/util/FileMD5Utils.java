/*
 * Computes a file's MD5 digest by reading it in 1024-byte blocks and renders the 16 digest bytes
 * as a lowercase hex string.
 */
package com.cynonex.im.sdk.fileload.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileMD5Utils {

    /**
     * 获取文件MD5值
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths return null, as does any read or digest failure.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // If reading throws, the stream is closed in the catch block.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * byte转16进制
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte b : src) {
            // Masking gives a value from 0 to 255. Example: byte -1 becomes ff, and byte 10
            // becomes a, which is padded to 0a.
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
