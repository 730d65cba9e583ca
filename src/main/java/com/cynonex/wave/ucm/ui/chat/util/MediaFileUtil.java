/*
 * Identifies image files in two ways: by looking up the extension in a static table, or by
 * decoding only the bounds of the file's content. The static initializer fills the table before
 * any lookup can run. isImageFileType depends on the image type numbers forming one contiguous
 * range. transformHeifToJpg detects HEIF by extension or by header brand, decodes the whole
 * picture and writes a full-quality JPEG beside the source, closing the stream and recycling the
 * bitmap whether the write succeeds or fails.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media kinds of files, by name (the platform's media file type numbers) or by content.
 */
public class MediaFileUtil {

    private static final String TAG = "MediaFileUtil";

    public static final int FILE_TYPE_JPEG = 31;
    public static final int FILE_TYPE_GIF = 32;
    public static final int FILE_TYPE_PNG = 33;
    public static final int FILE_TYPE_BMP = 34;
    public static final int FILE_TYPE_WBMP = 35;
    public static final int FILE_TYPE_WEBP = 36;
    public static final int FILE_TYPE_HEIF = 37;
    /**
     * The bounds cover 31 through 37, so a new image type needs a number inside this range, or
     * isImageFileType will return false for it.
     */
    private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_HEIF;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are upper-case extensions without the dot, and several keys can share one type: both
     * JPG and JPEG map to 31.
     */
    private static final Map<String, MediaFileType> sFileTypeMap = new HashMap<>();

    static {
        addFileType("JPG", FILE_TYPE_JPEG, "image/jpeg");
        addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg");
        addFileType("GIF", FILE_TYPE_GIF, "image/gif");
        addFileType("PNG", FILE_TYPE_PNG, "image/png");
        addFileType("BMP", FILE_TYPE_BMP, "image/x-ms-bmp");
        addFileType("WBMP", FILE_TYPE_WBMP, "image/vnd.wap.wbmp");
        addFileType("WEBP", FILE_TYPE_WEBP, "image/webp");
        addFileType("HEIC", FILE_TYPE_HEIF, "image/heif");
        addFileType("HEIF", FILE_TYPE_HEIF, "image/heif");
    }

    private static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    /**
     * The media type named by the file's extension, or null for an extension not listed.
     */
    public static MediaFileType getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Only the text after the last dot counts, so "a.tar.png" gives "PNG", while a path ending
        // in a dot gives an empty key and null.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // Locale.ROOT keeps the upper-casing the same whatever the device locale; "photo.heic"
        // becomes "HEIC" and maps to type 37.
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    /**
     * True when the file's extension names an image.
     */
    public static boolean isImageFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType >= FIRST_IMAGE_FILE_TYPE && type.fileType <= LAST_IMAGE_FILE_TYPE;
    }

    /**
     * True when the file's content decodes as an image, whatever its name.
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header sizes are read, with no pixel memory allocated; content that cannot be
        // decoded leaves the sizes not positive, giving false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * A HEIF picture is re-encoded as a JPEG beside it, since not every receiver can show HEIF.
     * Gives the JPEG file, or null when the file is not HEIF or cannot be converted.
     */
    public static File transformHeifToJpg(File file) {
        if (file == null || !file.isFile() || !isHeif(file)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            L.w(TAG, "transformHeifToJpg: decode failed");
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is replaced, so "IMG_1.heic" becomes "IMG_1.jpg", and an
        // existing file with that name is overwritten.
        File jpgFile = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(jpgFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                return null;
            }
            return jpgFile;
        } catch (IOException e) {
            L.e(TAG, "transformHeifToJpg: %s", e.toString());
            return null;
        } finally {
            // The finally block runs after every return inside the try, so the stream is closed
            // and the bitmap recycled on success and on failure alike.
            CloseableUtils.close(outputStream);
            bitmap.recycle();
        }
    }

    /**
     * HEIF files are ISO media files whose "ftyp" box names a HEIF brand.
     */
    private static boolean isHeif(File file) {
        MediaFileType type = getFileType(file.getName());
        // A matching extension answers without opening the file, so the header is read only for
        // names that are not listed as HEIF.
        if (type != null && type.fileType == FILE_TYPE_HEIF) {
            return true;
        }
        byte[] header = new byte[12];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // One read must fill all 12 bytes; a shorter file or a short read counts as not HEIF.
            if (inputStream.read(header) != header.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            CloseableUtils.close(inputStream);
        }
        // Bytes 4 to 7 hold the box type and bytes 8 to 11 the major brand, so a header of size,
        // "ftyp", "mif1" is accepted.
        String box = new String(header, 4, 4);
        String brand = new String(header, 8, 4);
        return "ftyp".equals(box) && ("heic".equals(brand) || "heix".equals(brand) || "hevc".equals(brand)
                || "hevx".equals(brand) || "mif1".equals(brand) || "msf1".equals(brand));
    }
}
