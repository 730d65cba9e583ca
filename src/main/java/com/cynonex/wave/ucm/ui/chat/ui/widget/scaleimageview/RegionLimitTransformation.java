/*
 * Glide bitmap transformation that rotates a decoded bitmap backwards by an EXIF angle, crops one
 * rectangle out of it while scaling by the inverse sample size, and can then stretch the crop to a
 * requested width and height. The rectangle, sample size and orientation are fixed at
 * construction, while the wanted size comes from two setters and stays at -1, meaning no resize,
 * unless both are set positive. Every parameter feeds equals, hashCode and the disk cache key, so
 * transformations with different regions or sizes are cached as separate results. Intermediate
 * bitmaps are recycled once a later one replaces them, unless they are the input bitmap.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Objects;

public class RegionLimitTransformation extends BitmapTransformation {
    public final static String TAG = "RegionLimitTransformation";
    private static final String ID = "com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview.RegionLimitTransformation";
    /**
     * Class name bytes prefix the disk cache key so that keys from other transformation types
     * differ.
     */
    private static final byte[] ID_BYTES = RegionLimitTransformation.class.getName().getBytes(CHARSET);
    private final Rect mRect;
    private final int mSampleSize;
    private final int mExifOrientation;
    private int mWantWidth = -1;
    private int mWantHeight = -1;

    public RegionLimitTransformation(Rect rect, int sampleSize, int exifOrientation) {
        mRect = rect;
        mSampleSize = sampleSize;
        mExifOrientation = exifOrientation;
    }

    /**
     * Set the wanted sizes before the transformation is handed to Glide, because they are part of
     * equals, hashCode and the cache key.
     */
    public void setWantWidth(int wantWidth) {
        this.mWantWidth = wantWidth;
    }

    public void setWantHeight(int wantHeight) {
        this.mWantHeight = wantHeight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        // A negative angle undoes the EXIF rotation, for example 90 gives preRotate(-90), and
        // createBitmap sizes its output to the rotated bounds.
        matrix.preRotate(-mExifOrientation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(),
                matrix, false);
        Matrix matrix1 = new Matrix();
        // With sampleSize 4, a 400x200 region becomes 100x50, and the 1f numerator avoids integer
        // division.
        matrix1.postScale(1f / mSampleSize, 1f / mSampleSize);
        // mRect is read in the rotated bitmap's coordinates and must lie inside it, otherwise
        // createBitmap throws.
        Bitmap cropBitmap = Bitmap.createBitmap(rotatedBitmap,
                mRect.left, mRect.top, mRect.width(), mRect.height(), matrix1, false);
        // createBitmap may return its source unchanged, so the rotated bitmap is recycled only
        // when it is a separate intermediate.
        if (rotatedBitmap != toTransform && rotatedBitmap != cropBitmap && !rotatedBitmap.isRecycled()) rotatedBitmap.recycle();
        if (mWantWidth > 0 && mWantHeight > 0) {
            Matrix matrix2 = new Matrix();
            // Per-axis factors stretch the crop to the wanted size without keeping its aspect
            // ratio, for example 100x50 to 200x200 gives factors 2 and 4.
            matrix2.postScale(mWantWidth / (float)cropBitmap.getWidth(), mWantHeight / (float)cropBitmap.getHeight());
            Bitmap cropBitmap2 = Bitmap.createBitmap(cropBitmap,
                    0, 0, cropBitmap.getWidth(), cropBitmap.getHeight(), matrix2, false);
            if (cropBitmap != toTransform && cropBitmap != cropBitmap2 && !cropBitmap.isRecycled()) cropBitmap.recycle();
            cropBitmap = cropBitmap2;
        }
        // outWidth and outHeight are ignored, so the output size comes only from the region, the
        // sample size and the wanted size.
        return cropBitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RegionLimitTransformation) {
            RegionLimitTransformation other = (RegionLimitTransformation) o;
            return mSampleSize == other.mSampleSize
                    && mExifOrientation == other.mExifOrientation
                    && mWantWidth == other.mWantWidth
                    && mWantHeight == other.mWantHeight
                    && Objects.equals(mRect, other.mRect);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in turn onto a seed of the rect and ID, covering the same fields
        // that equals compares.
        int result = Util.hashCode(mRect.hashCode(), ID.hashCode());
        result = Util.hashCode(Util.hashCode(mSampleSize), result);
        result = Util.hashCode(Util.hashCode(mExifOrientation), result);
        result = Util.hashCode(Util.hashCode(mWantWidth), result);
        result = Util.hashCode(Util.hashCode(mWantHeight), result);
        return result;
    }

    @Override
    public String toString() {
        return "RegionLimitTransformation{" +
                "mSampleSize=" + mSampleSize +
                ", mRect=" + mRect +
                ", mExifOrientation=" + mExifOrientation +
                ", mWantWidth=" + mWantWidth +
                ", mWantHeight=" + mWantHeight +
                '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Thirty-two bytes hold exactly eight 4-byte ints, so adding a field without enlarging the
        // buffer makes putInt overflow.
        messageDigest.update(
                ByteBuffer.allocate(32)
                        .putInt(mSampleSize)
                        .putInt(mRect.left)
                        .putInt(mRect.top)
                        .putInt(mRect.right)
                        .putInt(mRect.bottom)
                        .putInt(mExifOrientation)
                        .putInt(mWantWidth)
                        .putInt(mWantHeight)
                        .array()
        );
    }
}
