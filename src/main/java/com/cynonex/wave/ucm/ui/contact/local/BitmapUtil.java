/*
 * Two separate bitmap operations, and each returns a new bitmap. getRoundedBitmap draws the input
 * through a shader onto a square, cropping it to a centred circle. fastBlur scales the input down,
 * then runs a separable box blur: blurPass goes once along rows and once along columns, passing
 * pixels back and forth between two buffers.
 */
package com.cynonex.wave.ucm.ui.contact.local;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for contact photos and scanned pictures.
 */
public class BitmapUtil {

    /**
     * Returns a new bitmap holding the largest centred circle of the given one.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        // The circle's diameter is the shorter side.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the source by half of the extra length on each axis so the centre square is the
        // one drawn. For example, a 200x100 bitmap gives size 100 and a shift of (-50, 0), so
        // source columns 50 to 150 are sampled.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only pixels inside the circle are painted; the corners of the output stay untouched.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * Box blur of the bitmap scaled by scale, with the given radius; returns a new bitmap, or null
     * for a null input.
     */
    public static Bitmap fastBlur(Bitmap bitmap, float scale, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Each side is rounded and kept at least 1. For example, 101x50 at scale 0.1 gives 10x5,
        // and scale 0 gives 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // The scaled bitmap is copied as mutable ARGB_8888 so setPixels can write into it.
        Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the scaled copy with no blur.
        if (radius < 1) {
            return out;
        }
        int[] pix = new int[width * height];
        int[] tmp = new int[width * height];
        out.getPixels(pix, 0, width, 0, 0, width, height);
        // The horizontal pass goes from pix into tmp, then the vertical pass goes from tmp back
        // into pix. That is why pix is the buffer written out.
        blurPass(pix, tmp, width, height, radius, true);
        blurPass(tmp, pix, width, height, radius, false);
        out.setPixels(pix, 0, width, 0, 0, width, height);
        return out;
    }

    /** One direction of a box blur: averages 2*radius+1 neighbours per channel.*/
    private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int len = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the edges, and n counts only the pixels actually
                // summed. For example, radius 2 at i=0 averages k=0..2, so n=3.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha in 0..255 when the top bit is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * width + i : i * width + line;
                // The four channel averages, each 0..255, are packed back into one ARGB int.
                out[idx] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
