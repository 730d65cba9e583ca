package com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.ImageUtils;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Works out the size an image message is previewed at, before the picture itself is loaded. The
 * picture's own size comes from the message body's "WxH" size, else from the local file (the
 * given path, else the message's file path); when neither is known the default size is used. The image is scaled to fit the maximum size,
 * keeping its aspect ratio, then raised to the minimum size; a very tall image gets the long
 * image height.
 */
public class ImgPreviewSizeHelper {

    private static final String TAG = "ImgPreviewSizeHelper";

    /** Height over width from which an image counts as a long image (width/height <= 0.25). */
    private static final float LONG_IMG_RATIO = 4f;

    private static final Pattern SIZE_PATTERN = Pattern.compile("^\\d+x\\d+$");

    private FileMessageEntity fileEntity;
    private HistoryMsg.MessageItem message;
    private String imgFilePath;
    private int defWidth;
    private int defHeight;
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;
    private int longImgHeight;

    private ImgPreviewSizeHelper() {
    }

    public static ImgPreviewSizeHelper newBuilder() {
        return new ImgPreviewSizeHelper();
    }

    public ImgPreviewSizeHelper fileEntity(FileMessageEntity val) {
        fileEntity = val;
        return this;
    }

    public ImgPreviewSizeHelper message(HistoryMsg.MessageItem val) {
        message = val;
        return this;
    }

    public ImgPreviewSizeHelper imgFilePath(String val) {
        imgFilePath = val;
        return this;
    }

    public ImgPreviewSizeHelper defWidth(int val) {
        defWidth = val;
        return this;
    }

    public ImgPreviewSizeHelper defHeight(int val) {
        defHeight = val;
        return this;
    }

    public ImgPreviewSizeHelper maxWidth(int val) {
        maxWidth = val;
        return this;
    }

    public ImgPreviewSizeHelper maxHeight(int val) {
        maxHeight = val;
        return this;
    }

    public ImgPreviewSizeHelper minWidth(int val) {
        minWidth = val;
        return this;
    }

    public ImgPreviewSizeHelper minHeight(int val) {
        minHeight = val;
        return this;
    }

    public ImgPreviewSizeHelper longImgHeight(int val) {
        longImgHeight = val;
        return this;
    }

    public ImgSizeInfo handle(Context context) {
        int[] size = imageSize();
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return new ImgSizeInfo(defWidth, defHeight);
        }
        float width = size[0];
        float height = size[1];

        if (height / width >= LONG_IMG_RATIO) {
            // A long image keeps the fixed height, its width follows from the ratio within limits.
            int h = longImgHeight > 0 ? longImgHeight : maxHeight;
            int w = Math.round(h * width / height);
            return new ImgSizeInfo(clamp(w, minWidth, maxWidth), h);
        }

        float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        width *= scale;
        height *= scale;
        if (width < minWidth || height < minHeight) {
            float up = Math.max(minWidth / width, minHeight / height);
            width *= up;
            height *= up;
        }
        ImgSizeInfo info = new ImgSizeInfo(clamp(Math.round(width), minWidth, maxWidth),
                clamp(Math.round(height), minHeight, maxHeight));
        L.d_debug(TAG, "handle: %s", info);
        return info;
    }

    private int[] imageSize() {
        if (fileEntity != null && fileEntity.getSize() != null && SIZE_PATTERN.matcher(fileEntity.getSize()).matches()) {
            String[] sizes = fileEntity.getSize().split("x");
            try {
                return new int[]{Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1])};
            } catch (NumberFormatException e) {
                L.e(TAG, "imageSize: %s", e.toString());
            }
        }
        String path = imgFilePath;
        if (!isLocalFile(path) && message != null) {
            path = message.getFilePath();
        }
        if (!isLocalFile(path)) {
            return null;
        }
        return ImageUtils.getImageSize(path);
    }

    private static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && !path.startsWith("http") && new File(path).isFile();
    }

    private static int clamp(int value, int min, int max) {
        if (max > 0 && value > max) {
            value = max;
        }
        if (value < min) {
            value = min;
        }
        return value;
    }
}
