/*
 * Singleton cache of emoji bitmaps keyed by resource id and scale, bounded by total bitmap bytes
 * through Glide's LruCache. Keys are "res_size" strings memoised in a nested map per scale and
 * resource, so repeated lookups reuse the same key string. getBitmap and addCache share one key
 * path, so a bitmap is found only with the exact resource and scale it was stored under.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * LRU cache of emoji bitmaps, keyed by resource and scale
 */
public class EmojiLruCache {
    public static final String TAG = "EmojiLruCache";
    private LruCache<String, Bitmap> mEmojiLruCache;
    private Map<Float, Map<Integer, String>> mLruKeyCache;

    private EmojiLruCache() {
        initLruCache();
    }

    private void initLruCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Capacity is fixed at 8 × 1024 × 1024 = 8,388,608 bytes; the runtime's maxMemory is only
        // logged.
        int max = 8 * 1024 * 1024;
        L.d(TAG, "application max memory: %d b", maxMemory);
        L.d(TAG, "cache max memory: %d b", max);
        mEmojiLruCache = new LruCache<String, Bitmap>(max) {
            @Override
            protected int getSize(Bitmap value) {
                // Entries weigh their byte count, with a null bitmap counted as 1.
                return value == null ? 1 : value.getByteCount();
            }
        };
        mLruKeyCache = new HashMap<>();
    }

    private static volatile EmojiLruCache cache;

    public static EmojiLruCache newCache() {
        if (cache == null) {
            synchronized (EmojiLruCache.class) {
                if (cache == null) {
                    cache = new EmojiLruCache();
                }
            }
        }
        return cache;
    }

    public Bitmap getBitmap(int res, float size) {
        return mEmojiLruCache.get(generateLruKey(res, size));
    }

    public void addCache(int res, float size, Bitmap bm) {
        mEmojiLruCache.put(generateLruKey(res, size), bm);
    }

    private String generateLruKey(int res, float size) {
        // The outer map is keyed by scale and the inner one by resource. A missing key comes back
        // null, which isEmpty treats as absent.
        String key = mLruKeyCache.computeIfAbsent(size, key_ -> new HashMap<>()).get(res);
        if (TextUtils.isEmpty(key)) {
            key = safeKey(res, size);
            mLruKeyCache.computeIfAbsent(size, key_ -> new HashMap<>()).put(res, key);
        }
        return key;
    }

    private String safeKey(int res, float size) {
        L.d(TAG, "emoji: %s, scale: %f", res, size);
        // Example: resource 5 at scale 1.5 yields "5_1.5".
        return res + "_" + size;
    }
}
