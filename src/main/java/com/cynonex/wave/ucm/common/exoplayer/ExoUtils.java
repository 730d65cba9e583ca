/*
 * Lazily builds one process-wide media DataSource.Factory that serves reads from a disk cache and
 * fetches misses over the shared OkHttp client. The first call's context fixes the cache folder;
 * later calls return the same factory and ignore their argument.
 */
package com.cynonex.wave.ucm.common.exoplayer;

import android.content.Context;

import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

import okhttp3.OkHttpClient;

public class ExoUtils {
    private static DataSource.Factory sCacheDataSourceFactory;

    public static DataSource.Factory getCacheDataSourceFactory(Context context) {
        if (sCacheDataSourceFactory == null) {
            OkHttpClient okHttpClient = OKHttpEngine.newInstance().getClient();
            OkHttpDataSource.Factory upstreamDataSourceFactory = new OkHttpDataSource.Factory(okHttpClient);

            SimpleCache simpleCache = new SimpleCache(new File(context.getCacheDir(), "media_cache"),
                    new LeastRecentlyUsedCacheEvictor(10 * 1024 * 1024),
                    new ExoDatabaseProvider(context));
            sCacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(simpleCache)
                    .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        return sCacheDataSourceFactory;
    }
}
