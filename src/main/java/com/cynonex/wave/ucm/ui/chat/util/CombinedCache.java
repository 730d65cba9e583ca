/*
 * Keeps merged avatar bitmaps in a 10 MiB in-memory LRU and as PNG files in a subdirectory of the
 * app cache dir, with one file per cacheKey. cache() writes a file only when none exists yet, and
 * trims the directory before writing. getCacheBitmap() looks in memory first, then decodes the
 * file and puts the result into memory. Trimming deletes the oldest-modified file, re-measures,
 * and repeats until the directory totals at most 50 MiB. The single instance from newCache() also
 * holds a lazily fetched SharedPreferences, used to read the login server string.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.util.LruCache;
import com.cynonex.im.sdk.common.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 合并头像的内存及本地文件缓存
 */
public class CombinedCache {

    // 缓存文件夹
    public static final String COMBINED_DIRECTORY = "combined_avatar";
    // 最大缓存空间 50M
    public static final long MAX_CACHE_MEMORY = 1024 * 1024 * 50;
    public static final String TAG = "CombinedCache";
    public static final String PREFERENCE_KEY_LOGIN_SERVER = "ucm_login_server";
    private static final String DEFAULT_SHARED_PREFERENCE = "default_shared_preference";
    /**
     * Marked volatile so that the double-checked locking in newCache() never hands out a partly
     * constructed instance.
     */
    private static volatile CombinedCache newCache;
    /**
     * The budget is counted in bitmap bytes; a 200x200 ARGB_8888 bitmap takes 160,000 bytes, so
     * about 65 of them fit in 10,485,760.
     */
    LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        @Override
        protected int getSize(Bitmap value) {
            if (value != null) {
                return value.getByteCount();
            }
            // A null value is charged one unit rather than zero.
            return 1;
        }
    };
    SharedPreferences mPreferences;

    private CombinedCache() {

    }

    /**
     * 生成{@code CombinedCache}对象
     *
     * @return {@code CombinedCache}对象
     */
    public static CombinedCache newCache() {
        // The unlocked first check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (newCache == null) {
            synchronized (CombinedCache.class) {
                if (newCache == null) {
                    newCache = new CombinedCache();
                }
            }
        }

        return newCache;
    }

    /**
     * 缓存合并头像
     *
     * @param context 上下文
     * @param bitmap 需要缓存的bitmap
     * @param cacheKey 对应头像的cacheKey
     */
    public void cache(Context context, Bitmap bitmap, String cacheKey) {
        // Any existing file, even a zero-length one, makes this call a no-op; exists() below
        // additionally requires a non-zero length.
        if (getCombinedCacheFile(context, cacheKey).exists()) {
            return;
        }

        // Disk work runs off the caller's thread; the caller gets no result or error, and on
        // IOException the error is printed and the partial file is removed.
        ThreadManager.execute(() -> {
            FileOutputStream stream = null;
            try {
                // Trimming runs before writing, so the limit is checked only against the files
                // already present.
                checkCacheMemory(context);
                stream = new FileOutputStream(getCombinedCacheFile(context, cacheKey));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial file keeps the existence check at the top from skipping
                // later attempts for this key.
                getCombinedCacheFile(context, cacheKey).delete();
            } finally {
                CloseableUtils.close(stream);
            }
        });
    }

    /**
     * 检查缓存内存，如果达到{@link CombinedCache#MAX_CACHE_MEMORY} 缓存清理
     *
     * @param context 上下文
     */
    private void checkCacheMemory(Context context) {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, COMBINED_DIRECTORY);
        checkCacheMemory(file);
    }

    /**
     * 清理指定目录下的缓存文件
     *
     * @param file 指定目录
     */
    private void clearCache(File file) {
        File[] files = file.listFiles();

        // listFiles() gives null when the path is not a readable directory, and then nothing is
        // deleted.
        if (files != null) {
            List<File> files1 = Arrays.asList(files);
            // Ascending lastModified order puts the oldest file at index 0. The list is non-empty
            // here, because this is reached only when the summed size exceeds the limit.
            files1.sort(Comparator.comparingLong(File::lastModified));

            File file1 = files1.get(0);
            file1.delete();

            // Re-checking after each single delete repeats until the total is within the limit: 52
            // MiB with a 3 MiB oldest file drops to 49 MiB and stops.
            checkCacheMemory(file);
        }

    }

    /**
     * 检查cacheDir下文件夹的大小
     *
     * @param file cacheDir
     */
    private void checkCacheMemory(File file) {
        if (file.exists()) {
            // Only the lengths of direct children are summed, so the contents of nested
            // directories are not counted.
            long cacheMemory = getCacheMemory(file);
            if (cacheMemory > MAX_CACHE_MEMORY) {
                L.d(TAG, "checkCacheMemory: %s", FileUtil.formatSize(cacheMemory));
                clearCache(file);
            }
        }
    }

    /**
     * 获取指定文件夹的大小
     *
     * @param file 指定文件夹
     * @return 文件夹大小 单位byte
     */
    private long getCacheMemory(File file) {
        File[] files = file.listFiles();
        long cacheMemorySize = 0;
        if (files != null) {
            for (File item : files) {
                cacheMemorySize += item.length();
            }
        }

        return cacheMemorySize;
    }

    /**
     * 获取合并头像的本地缓存文件
     *
     * @param context {@code Context}
     * @param cacheKey key
     * @return {@code File}对象
     */
    public File getCombinedCacheFile(Context context, String cacheKey) {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, COMBINED_DIRECTORY);
        // The directory is created lazily on every lookup, so callers of cache() and
        // getCacheBitmap() need no setup step.
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            L.d(TAG, "getCombinedCacheFile: %s", mkdirs);
        }

        // The key is used verbatim as the file name, so key "abc" maps to combined_avatar/abc.png.
        File cacheFile = new File(file, cacheKey + ".png");

        return cacheFile;
    }

    /**
     * 判断缓存文件是否存在
     *
     * @param context 上下文
     * @param cacheKey key
     * @return 是否存在
     */
    public boolean exists(Context context, String cacheKey) {
        File cacheFile = getCombinedCacheFile(context, cacheKey);
        // A zero-length file counts as absent.
        return cacheFile.exists() && (cacheFile.length() > 0);
    }

    /**
     * 获取全局的 {@code SharedPreferences}
     *
     * @param context 上下文
     * @return {@code SharedPreferences}
     */
    public SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            // Only the first Context passed is used; later calls reuse the stored instance.
            mPreferences = context.getSharedPreferences(DEFAULT_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    public String getServer(Context context) {
        // Returns an empty string when no server has been stored.
        return getPreferences(context).getString(PREFERENCE_KEY_LOGIN_SERVER, "");
    }

    /**
     * 获取缓存Bitmap
     *
     * @param context 上下文
     * @param cacheKey key
     * @return bitmap
     */
    public Bitmap getCacheBitmap(Context context, String cacheKey) {
        // A hit in memory skips disk entirely. A disk hit is decoded once and then served from
        // memory. Null means neither memory nor disk had a decodable image.
        Bitmap bitmap = mLruCache.get(cacheKey);
        if (bitmap == null) {
            File file = getCombinedCacheFile(context, cacheKey);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if (bitmap != null) {
                mLruCache.put(cacheKey, bitmap);
            }
        }

        return bitmap;
    }
}
