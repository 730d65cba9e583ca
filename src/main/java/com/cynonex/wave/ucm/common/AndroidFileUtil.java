package com.cynonex.wave.ucm.common;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types from file names.
 */
public class AndroidFileUtil {

    private static final String DEFAULT_TYPE = "*/*";

    /**
     * The type for the suffix of a path or name, "*&#47;*" when it has none or it is unknown.
     */
    public static String getMIMEtype(String path) {
        if (TextUtils.isEmpty(path)) {
            return DEFAULT_TYPE;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return DEFAULT_TYPE;
        }
        return getMimeTypBySuffix(path.substring(dot));
    }

    /**
     * suffix with or without the dot, e.g. ".jpg" or "jpg".
     */
    public static String getMimeTypBySuffix(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return DEFAULT_TYPE;
        }
        String ext = suffix.startsWith(".") ? suffix.substring(1) : suffix;
        ext = ext.toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            switch (ext) {
                case "raw":
                    return "image/x-raw";
                case "webp":
                    return "image/webp";
                default:
                    return DEFAULT_TYPE;
            }
        }
        return type;
    }
}
