/*
 * Caches decoded bitmaps through one shared instance, using a byte-bounded LRU in memory backed by
 * key-named PNG files in the directory CombinedHelper returns. getBitmap reads those files on a
 * miss, and preloadCache loads them all on a background task. The same instance also reads and
 * writes strings in one private SharedPreferences file, and getServer resolves a server address
 * with an optional cloud override.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.util.LruCache;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinedCache {

    public static final String TAG = "CombinedCache";

    /**
     * Volatile so that the double-checked creation in newCache hands other threads a fully built
     * instance.
     */
    private static volatile CombinedCache newCache = null;
    private static final String PREFERENCES_SERVER_KEY = "ucm_login_server";
    private static final String PREFERENCES_IM_CLOUD_KEY = "ucm_cloud_info";
    private static final String PREFERENCES_NAME = "default_sharepreference";
    private SharedPreferences mPreferences;

    private CombinedCache() {
    }

    public static CombinedCache newCache() {

        // Checked once without the lock and again inside it, so two racing threads still create
        // only one instance.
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
     * Ten MiB (10,485,760), counted in bitmap bytes through getSize.
     */
    private static final int MAX_LRU_CACHE_SIZE = 10 * 1024 * 1024;

    private final LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(MAX_LRU_CACHE_SIZE) {
        @Override
        protected int getSize(Bitmap value) {

            if (value != null) {
                return value.getByteCount();
            } else {
                // A null value is charged one unit, so it still counts toward the limit.
                return 1;
            }

        }
    };

    public Bitmap getBitmap(Context context, String key) {

        Bitmap bitmap = mLruCache.get(key);

        // On a memory miss it looks for <key>.png, and a missing or empty file leaves the result
        // null with nothing cached.
        if (bitmap == null) {

            File file = getCacheFile(context, key);

            if (file.exists() && file.length() > 0) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                mLruCache.put(key, bitmap);
            }

        }

        return bitmap;
    }

    /**
     * Stores in memory only and writes no file, so the entry is gone after eviction unless a PNG
     * for the key already exists.
     */
    public void addCache(String key, Bitmap bitmap) {
        this.mLruCache.put(key, bitmap);
    }

    private File getCacheFile(Context context, String key) {

        File cacheDir = CombinedHelper.getCacheDir(context);

        return new File(cacheDir, key + ".png");
    }

    /**
     * Removes only the memory entry, so an existing PNG lets the next getBitmap reload it.
     */
    public void clearBitmap(String key) {
        this.mLruCache.remove(key);
    }

    public String getServer(Context context) {

        String server = getPreferences(context).getString(PREFERENCES_SERVER_KEY, "");
        //支持云平台信息
        String cloudInfo = getPreferences(context).getString(PREFERENCES_IM_CLOUD_KEY, "");

        // Example: with stored server "a" and cloud info
        // {"cloud_im_enabled":"on","cloud_im_https_address":"b"} it returns "b". "off", an empty
        // address or unparsable JSON returns "a", and with nothing stored the result is "".
        if (!TextUtils.isEmpty(cloudInfo)) {
            {
                try {
                    JSONObject jsonObject = new JSONObject(cloudInfo);

                    String cloudEnabled = jsonObject.optString("cloud_im_enabled");
                    String server_  = jsonObject.optString("cloud_im_https_address");

                    if ("on".equals(cloudEnabled) && !TextUtils.isEmpty(server_)) {
                        server = server_;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return server;
    }


    private SharedPreferences getPreferences(Context context) {

        // Opened with the first caller's context and reused for every later call.
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    public void update(Context context, String key, String value) {
        // apply writes to disk asynchronously, but getValue sees the new value at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public String getValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * 统计缓存数量和大小,请在子线程操作
     */
    public void checkCache(Context context) {
        // Only logs the file count and formatted total size, and logs nothing if the directory
        // cannot be listed.
        long totalSize = 0;
        File cacheDir = CombinedHelper.getCacheDir(context);
        File[] files = cacheDir.listFiles();
        if (files != null) {

            for (File file : files) {
                totalSize += file.length();
            }

            String formatSize = FileUtil.formatSize(totalSize);

            L.d(TAG, "checkCache files size: %d, cacheDir size: %s", files.length, formatSize);

        }
    }


    /**
     * 预加载头像
     */
    public void preloadCache(Context context) {
        File cacheDir = CombinedHelper.getCacheDir(context);
        if (cacheDir.exists()) {
            // Decoding runs on ThreadManager, so this method returns before any bitmap is cached.
            ThreadManager.execute(() -> {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String key = file.getName();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // The key is the name before the first dot, so "abc.png" becomes "abc",
                        // the key that getCacheFile maps to that file.
                        mLruCache.put(key.split("\\.")[0], bitmap);
                    }
                }
            });
        }
    }

}
