/*
 * Maps a file name or bare extension to a MIME type through Android's MimeTypeMap, falling back to
 * application/octet-stream for empty input, an unknown extension or an exception.
 */
package com.cynonex.im.sdk.filetask.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cynonex.im.sdk.common.IMLog;

public class MimeTypeUtils {

    private static final String TAG = "MimeTypeUtils";

    // 获取文件的mimeType
    public static String getMimeType(String extension) {
        String contentType = "application/octet-stream";
        try {
            if (TextUtils.isEmpty(extension)) {
                return contentType;
            }
            // Keeps the text after the last dot: photo.jpg gives jpg, a bare jpg stays jpg, and
            // file. gives an empty string.
            extension = extension.substring(Math.min(extension.lastIndexOf(".") + 1, extension.length()));
            if (TextUtils.isEmpty(extension)) {
                return contentType;
            }
            extension = extension.trim();
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }
            IMLog.i(TAG, "extension: " + extension + ", contentType: " + contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentType;
    }
}
