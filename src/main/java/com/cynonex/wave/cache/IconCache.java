/*
 * Keeps decoded drawable-resource bitmaps in one process-wide Glide LruCache keyed by resource id,
 * so repeated getBitmap calls for the same icon reuse one decode until it is evicted.
 */
package com.cynonex.wave.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.util.LruCache;

public class IconCache {

    private static final String TAG = IconCache.class.getSimpleName();

    /**
     * Cache capacity in the units getSize returns, which here is 4 MiB of bitmap bytes.
     */
    private static final int maxMemory = 4 * 1024 * 1024;


    private static volatile IconCache newCache;

    private final LruCache<Integer, Bitmap> mIconCache = new LruCache<Integer, Bitmap>(maxMemory) {
        @Override
        protected int getSize(Bitmap value) {
            if (value != null) {
                return value.getByteCount();
            }
            // A null value is sized as 1 instead of being dereferenced.
            return 1;
        }
    };

    private IconCache() {
    }

    public static IconCache newCache() {
        if (newCache == null) {
            synchronized (IconCache.class) {
                if (newCache == null) {
                    newCache = new IconCache();
                }
            }
        }
        return newCache;
    }

    /**
     * On a miss the resource is decoded, stored and returned; the context only supplies the
     * resources for decoding.
     */
    public Bitmap getBitmap(Context context, int icon) {
        Bitmap bitmap = mIconCache.get(icon);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
            mIconCache.put(icon, bitmap);
        }
        return bitmap;
    }


}
