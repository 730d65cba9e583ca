/*
 * Provides a lazily created singleton with helpers for a GSdownload folder under the app's
 * external cache directory. getDir returns a file path there, and when that name is taken it asks
 * createFile for a free name with a numeric suffix. saveBitmap uses getDir and writes a bitmap to
 * that file as PNG. The integer constants serve as intent extra keys and download status codes.
 */
package com.cynonex.im.sdk.fileload.download;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * describe：文件下载工具类
 */

public class DownloadHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static DownloadHelper SINGLETANCE;
    public final static String TAG = "DownloadHelper";

    public final static String EXTRA_INTENT_DOWNLOAD = "download_extra";
    public final static String SERVICE_INTENT_EXTRA = "service_intent_extra";
    public final static String SERVICE_INTENT_EXTRA_CANCEL = "service_intent_extra_cancel";

    public final static int LOADING = 10;
    public final static int PAUSE = 11;
    public final static int CANCEL = 12;

    private DownloadHelper() {

    }

    public static DownloadHelper getInstance() {
        if (SINGLETANCE == null) {
            synchronized (DownloadHelper.class) {
                if (SINGLETANCE == null) {
                    SINGLETANCE = new DownloadHelper();
                }
            }
        }
        return SINGLETANCE;
    }

    public File getDir(Context context, String fileName) {
        File dir = new File(context.getExternalCacheDir(), "/GSdownload/" + fileName);
        // If the file already exists, createFile reserves a new name by creating an empty file
        // with it. Otherwise only the parent folders are made, and the file itself is not created.
        if (dir.getParentFile().exists() && dir.exists()) {
            String newName = createFile(context, fileName);
            dir = new File(context.getExternalCacheDir(), "/GSdownload/" + newName);
        } else {
            dir.getParentFile().mkdirs();
        }

        return dir;
    }

    /**
     * Recursively bumps a trailing (n) counter until the name is free, then creates an empty file
     * with that name and returns it. Example: photo.png exists, so photo(1).png is tried; if that
     * exists too, photo(2).png is tried. A name with no dot keeps an empty suffix. A counter too
     * large for int makes Integer.valueOf throw NumberFormatException.
     */
    public static String createFile(Context context, String filename) {
        File dir = new File(context.getExternalCacheDir(), "/GSdownload/" + filename);
        if (dir.exists()) {
            String fileName = dir.getName();
            int index = fileName.lastIndexOf(".");
            String suffix = "";
            if (index != -1) {
                suffix = fileName.substring(index);
            }
            if (suffix.length() != 0) {
                fileName = fileName.substring(0, index);
            }
            // Matches a parenthesised number at the end of the base name.
            String reg = "[(][0-9]+[)]$";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(fileName);
            String newFileName = "";
            if (matcher.find()) {
                String indexStr = matcher.group();
                String indexStrs = indexStr.substring(1, indexStr.length() - 1);
                int indexInt = Integer.valueOf(indexStrs) + 1;
                String name = fileName.substring(0, matcher.start());
                newFileName = name + "(" + indexInt + ")";
            } else {
                newFileName = fileName + "(1)";
            }

            return createFile(context, newFileName + suffix);

        } else {
            try {
                dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filename;
    }

    public String  saveBitmap(Context context, String filename, Bitmap bitmap){
        File file = getDir(context, filename);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // 压缩格式，压缩率（0-100），输出流
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty string signals that the bitmap could not be written.
        return "";
    }

    /**
     * 下载状态
     */
    public class DownloadStatus {
        public static final int NOT_SUPPORT = -1;
        public static final int FIRST = 0;
        public static final int WAIT = 42;
        public static final int PREPARE = 43;
        public static final int LOADING = 44;
        public static final int PAUSE = 45;
        public static final int COMPLETE = 46;
        public static final int FAIL = 47;
        public static final int CANCEL = 48;
    }
}
