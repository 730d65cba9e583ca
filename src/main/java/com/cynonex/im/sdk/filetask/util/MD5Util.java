/*
 * Computes MD5 digests of files and streams as lowercase hex strings and compares a content Uri's
 * data with a file by digest. Both md5 overloads read in 1024-byte chunks, return an empty string
 * when the input cannot be hashed, and pass the 16-byte digest to bytesToHexString.
 */
package com.cynonex.im.sdk.filetask.util;

import android.content.Context;
import android.net.Uri;

import com.cynonex.im.sdk.common.IMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
    public static final String TAG = "MD5Util";

    /**
     * 获取文件的MD5值
     *
     * @param file
     * @return String
     */
    public static String md5(File file) {
        // Directories and missing paths are not regular files, so they yield the empty string
        // without opening anything.
        if(!file.isFile()){
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer,0,len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A read or algorithm failure also yields the empty string, so callers cannot tell it
            // apart from a non-file.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * 获取Stream的MD5值
     *
     * @param inputStream
     * @return String
     */
    public static String md5(InputStream inputStream) {
        // The stream is read to its end and closed here, so the caller must not reuse it
        // afterwards.
        byte buffer[] = new byte[1024];
        MessageDigest digest = null;
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer,0,len);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * 字节数组(byte array)转换成16进制字符串
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return "";
        }
        for (byte b : src) {
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints as ff
            // rather than a negative value.
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 give one hex digit and get a leading zero: 0x0A gives a, written as
            // 0a, so each byte takes two characters and an MD5 digest becomes 32.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 比较Uri对应的文件的md5 和 File的文件的MD5是否相同
     *
     * @param context
     * @param uri
     * @param file
     * @return
     */
    public static boolean compareMD5(Context context, Uri uri, File file) {
        try {
            // The stream is closed inside md5(InputStream); a Uri the resolver cannot open throws
            // FileNotFoundException and the method falls through to false.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            String md5Stream = md5(inputStream);
            String md5File = md5(file);
            IMLog.d(TAG, "stream md5: " + md5Stream + ", file md5: " + md5File);

            // A failed hash is empty and never counts as a match.
            return !md5Stream.isEmpty() && md5Stream.equals(md5File);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }
}
