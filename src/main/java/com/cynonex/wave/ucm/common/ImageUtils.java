/*
 * Image helpers that read an image file's pixel size and ask the media scanner to index a file.
 * getImageSize prefers EXIF tags and falls back to decoding only the image bounds.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;

import java.io.File;
import java.io.IOException;

public class ImageUtils {
    public final static String TAG = "ImageUtils";

    /**
     * 获取原图的尺寸
     *
     * @return int[宽, 高]
     */
    public static int[] getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Paths starting with http get null rather than a size, as empty paths do.
        if (path.startsWith("http")) {
            return null;
        }
        int width = 0;
        int height = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            // When EXIF gives no width, inJustDecodeBounds makes decodeFile fill only outWidth and
            // outHeight without allocating pixels. The height read from EXIF is replaced as well.
            if (width == 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                height = opts.outHeight;
                width = opts.outWidth;
            }
            // Width and height are swapped for orientation 6 or 8, so a 4000x3000 file with
            // orientation 6 returns {3000, 4000}.
            if (orientation == 6 || orientation == 8) {
                int temp = width;
                width = height;
                height = temp;
            }
        } catch (IOException e) {
            IMLog.e(TAG, "getImageSize exception: %s", e.toString());
        }
        return new int[]{width, height};
    }

    public static void scanImg(Context context, File file) {
        // Broadcasts a scan request for the file so the system media store indexes it. The call
        // returns at once without waiting for the scan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}
