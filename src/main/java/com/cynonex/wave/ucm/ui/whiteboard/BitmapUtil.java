/*
 * Converts the top-left region of a bitmap to a YUV 4:2:0 semi-planar byte array using integer
 * BT.601 coefficients. The array holds a full Y plane followed by interleaved V and U samples.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cynonex.wave.ucm.ui.chat.util.L;

/**
 * video utils
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Returns an empty array when the bitmap is null or smaller than the requested size. Otherwise
     * it reads width by height pixels row by row with stride width.
     */
    public static byte[] convertBitmap2YUV(Bitmap bitmap, int width, int height) {

        L.d_debug(TAG, "width %d, height %d", width, height);
        if (null != bitmap && bitmap.getWidth() >= width && bitmap.getHeight() >= height) {
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);

            return argb2YUV(argb, width, height);
        } else {
            return new byte[0];
        }
    }

    private static byte[] argb2YUV(int[] argb, int width, int height) {

        int y, u, v, r, g, b;
        byte yByte, uByte, vByte;

        //////////////////////////////////////////////////////////
        //						YUV420SP method
        //			YUV space 		=		Width * Height * 3 / 2
        //			Y space			=		Width * Height;
        //			U/V space 		=		Y space / 4
        ///////////////////////////////////////////////////////////
        int ySpace = width * height;
        int yuvSpace = ySpace * 3 / 2;
        byte[] yuv = new byte[yuvSpace];
        int offset = 0;
        for (int logi = 0; logi < height; logi++) {
            for (int logj = 0; logj < width; logj++) {
                // R G B Get the color value
                r = Color.red(argb[offset]);
                g = Color.green(argb[offset]);
                b = Color.blue(argb[offset]);
                // Gives studio-range values: white (255,255,255) yields y = (56228 >> 8) + 16 =
                // 235 and u = v = 128, while black yields y 16.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                // Clamped to 0..255 before the byte cast, so values above 127 become negative
                // bytes with the same bit pattern.
                yByte = (byte) (y < 0 ? 0 : Math.min(y, 255));
                yuv[offset++] = yByte;
                // Calculate the value of U and V on even rows and even pixel offsets
                if (logi % 2 == 0 && ((offset - 1) % 2 == 0) && (ySpace <= (yuvSpace - 2))) {
                    vByte = (byte) (v < 0 ? 0 : Math.min(v, 255));
                    yuv[ySpace++] = vByte;
                    uByte = (byte) (u < 0 ? 0 : Math.min(u, 255));
                    yuv[ySpace++] = uByte;
                }
            }
        }

        L.d_debug(TAG, "YUV size %d", yuv.length);
        return yuv;
    }
}
