/*
 * Glide bitmap transformation that first shrinks any image larger than the screen's longer side,
 * so that it fits within a square of that size. It then paints the image over an opaque white
 * background, so transparent areas come out white. The limit is read once per instance from the
 * screen size. Equality, hash code and the disk cache key all depend on that limit, so Glide
 * treats instances with the same limit as the same transformation when caching.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMConfig;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class AddBgTransformation extends BitmapTransformation {

    public static final String TAG = "AddBgTransformation";

    private static final String ID = "com.cynonex.wave.ucm.ui.chat.manager.AddBgTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Longer of the screen width and height in pixels; for example, a 1080x2340 screen gives 2340.
     */
    private final int mLimitSize;

    public AddBgTransformation() {
        mLimitSize = Math.max(ScreenUtils.getScreenWidth(UCMConfig.instance().getAppContext()),
                ScreenUtils.getScreenHeight(UCMConfig.instance().getAppContext()));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool,
                               @NonNull Bitmap toTransform,
                               int outWidth,
                               int outHeight) {
        Bitmap newBitmap;
        if (toTransform.getWidth() > mLimitSize
                || toTransform.getHeight() > mLimitSize) {
            // fitCenter keeps the aspect ratio: a 4000x3000 image with a limit of 2340 scales by
            // min(2340/4000, 2340/3000) = 0.585 to 2340x1755.
            newBitmap = TransformationUtils.fitCenter(pool, toTransform, mLimitSize, mLimitSize);
        } else {
            newBitmap = toTransform;
        }

        Bitmap result = pool.get(newBitmap.getWidth(),
                newBitmap.getHeight(),
                getNonNullConfig(newBitmap));
        Canvas canvas = new Canvas(result);
        // White is drawn before the image, so any transparent pixels of the source show white in
        // the result.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(newBitmap, 0, 0, paint);
        // Only the intermediate scaled copy is recycled here; the input bitmap is never recycled
        // by this method.
        if (newBitmap != toTransform) {
            newBitmap.recycle();
        }

        return result;
    }

    /**
     * Falls back to ARGB_8888 when the source reports no config, because the pool needs a concrete
     * config.
     */
    private static Bitmap.Config getNonNullConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null
                ? bitmap.getConfig()
                : Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AddBgTransformation) {
            AddBgTransformation other = (AddBgTransformation) o;
            return mLimitSize == other.mLimitSize;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), mLimitSize);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        byte[] radiusData = ByteBuffer.allocate(8).putInt(mLimitSize).array();
        messageDigest.update(radiusData);
    }
}
