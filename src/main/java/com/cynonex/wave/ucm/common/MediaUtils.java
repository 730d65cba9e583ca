/*
 * Writes bitmaps, local files, byte arrays and streams into the shared MediaStore collections and
 * returns a WrapFile for the new item, or null on failure. Each save method follows the same
 * sequence: build ContentValues with display name, MIME type and relative folder, insert a row to
 * get a content Uri, write the data through that Uri, then wrap it. If an IOException occurs after
 * the row exists, the row is deleted so no partly written entry stays behind. One static parser
 * listener, set through setParserListener, is used by every file save whose extension yields the
 * catch-all MIME type.
 */
package com.cynonex.wave.ucm.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtils {

    public interface GlideImageHeaderParserListener {
        String parse(File file);
    }

    private static GlideImageHeaderParserListener sParserListener;

    public static void setParserListener(GlideImageHeaderParserListener listener) {
        sParserListener = listener;
    }

    /**
     * Saves the bitmap as PNG into the Images collection. An empty name becomes IMG_ plus the
     * current milliseconds plus .png, so 123 ms gives IMG_123.png; a given name is used unchanged,
     * so the caller supplies its own extension. RELATIVE_PATH (DCIM/Camera) is set only on Android
     * 10 (Q) and up, where that column exists.
     */
    public static WrapFile saveInMedia(Context context, Bitmap bitmap, String savedName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, TextUtils.isEmpty(savedName) ? getDefSavedName() + ".png" : savedName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, getDefSavedPath());
        }

        ContentResolver resolver = context.getContentResolver();

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The provider returned no row, so nothing was created and there is nothing to delete.
            if (uri == null) {
                return null;
            }
            try (OutputStream stream = resolver.openOutputStream(uri)) {
                // A null stream is turned into an IOException so that the catch below removes the
                // inserted, still empty row.
                if (stream == null) {
                    throw new IOException("Cannot open output stream");
                }
                // The quality argument is ignored for PNG; a false return is treated as a write
                // error, so the delete below removes the empty row.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw new IOException("Bitmap compression failed");
                }

                stream.flush();
            }
            // Reached only after try-with-resources has closed the stream, so the content is
            // complete before it is wrapped.
            return WrapFile.fromSingleUri(context, uri);
        } catch (IOException e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        }
        return null;
    }

    /**
     * Passes a null folder, which the four-argument overload replaces with DCIM/Camera on Q and
     * up.
     */
    public static WrapFile saveInMedia(Context context, File source, String savedName) {
        return saveInMedia(context, source, null, savedName);
    }

    /**
     * Writes the byte array as a new item in the Downloads collection, with the MIME type that
     * AndroidFileUtil derives from the name's extension. The whole array is written in one call;
     * on a write failure the row is deleted and null is returned.
     */
    public static WrapFile saveInDownload(Context context, byte[] aes, String savedName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, savedName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, AndroidFileUtil.getMIMEtype(savedName));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        ContentResolver resolver = context.getContentResolver();

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null) {
                    throw new IOException("Cannot open output stream");
                }
                stream.write(aes);

                stream.flush();
            }
            return WrapFile.fromSingleUri(context, uri);
        } catch (IOException e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        }
        return null;
    }

    /**
     * Works like the byte-array overload but copies the stream in 1 MiB chunks. The input is read
     * to its end but not closed here, so the caller still owns it.
     */
    public static WrapFile saveInDownload(Context context, InputStream is, String savedName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, savedName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, AndroidFileUtil.getMIMEtype(savedName));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        ContentResolver resolver = context.getContentResolver();

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null) {
                    throw new IOException("Cannot open output stream");
                }

                int ret;
                byte[] temp = new byte[1024 * 1024];
                // Each pass writes only the ret bytes just read, so a short last chunk of 300
                // bytes writes 300 bytes, not the full buffer.
                while ((ret = is.read(temp)) > 0) {
                    stream.write(temp, 0, ret);
                }

                stream.flush();
            }
            return WrapFile.fromSingleUri(context, uri);
        } catch (IOException e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        }
        return null;
    }

    private static Uri getContentUri(String mimeType) {
        Uri uriExternal;
        if(mimeType.startsWith("image/")){
            uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }else if(mimeType.startsWith("video/")){
            uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }else if(mimeType.startsWith("audio/")){
            uriExternal = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }else {
            return null;
        }
        return uriExternal;
    }

    public static WrapFile saveInMedia(Context context, File source, String savedPath, String savedName) {
        ContentValues values = new ContentValues();
        IMLog.i(ImageUtils.TAG, "saveImageInMedia: file: " + source + ", savedName: " + savedName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, savedName);

        String mimeType = AndroidFileUtil.getMIMEtype(source.getAbsolutePath());
        if("*/*".equals(mimeType)){
            if(sParserListener != null){
                mimeType = sParserListener.parse(source);
            }
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, TextUtils.isEmpty(savedPath) ? getDefSavedPath() : savedPath);
        }

        ContentResolver resolver = context.getContentResolver();

        Uri collection = getContentUri(mimeType);
        if(collection == null){
            return null;
        }
        Uri uri = null;
        try {
            uri = resolver.insert(collection, values);
            if (uri == null) {
                return null;
            }
            // Both streams are closed on every exit path, including a null output stream.
            try (OutputStream stream = resolver.openOutputStream(uri);
                 FileInputStream fis = new FileInputStream(source)) {
                if (stream == null) {
                    throw new IOException("Cannot open output stream");
                }

                int ret;
                byte[] temp = new byte[1024 * 1024];
                while ((ret = fis.read(temp)) > 0) {
                    stream.write(temp, 0, ret);
                }

                stream.flush();
            }
            return WrapFile.fromSingleUri(context, uri);
        } catch (IOException e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        }
        return null;
    }

    /**
     * Used only when no name is given; two saves in the same millisecond produce the same name.
     */
    private static String getDefSavedName() {
        return "IMG_" + System.currentTimeMillis();
    }

    /**
     * Relative folder DCIM/Camera, shared by RELATIVE_PATH and by getDefSavedFullPath so that the
     * two agree.
     */
    private static String getDefSavedPath() {
        return Environment.DIRECTORY_DCIM + File.separator + "Camera";
    }

    /**
     * Joins the external storage root, DCIM/Camera and the name, so a.png gives
     * <root>/DCIM/Camera/a.png. It only builds the string and does not check that the file exists.
     */
    public static String getDefSavedFullPath(String fullName) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getDefSavedPath() + File.separator + fullName;
    }

    /**
     * Same join for the Downloads folder used by saveInDownload.
     */
    public static String getDownloadFullPath(String fullName) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + fullName;
    }

}
