package com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper;

/**
 * Size in pixels that an image preview is laid out at.
 */
public class ImgSizeInfo {

    private final int width;
    private final int height;

    public ImgSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ImgSizeInfo{width=" + width + ", height=" + height + '}';
    }
}
