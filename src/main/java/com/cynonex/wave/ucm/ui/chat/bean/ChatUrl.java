/*
 * Gives Glide a cache key in which every query parameter containing "token" is rewritten to a
 * fixed token. The URL is split at '?' once in the constructor, and `cacheKey` rebuilds the key
 * from those pieces each time it is asked.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 *
 * 描述：缓存key中的token被替换为mCacheToken，这样，
 *
 * 描述：同一个文件通过token不同的URL获取时使用同一个缓存key
 */
public class ChatUrl extends GlideUrl {

    public static final String TAG = "ChatUrl";
    public final static String DEFAULT_CACHE = "glide_cache";
    private String mCacheToken;
    String[] mBase;

    public ChatUrl(String url) {
        super(url);
        // With no '?', or with more than one, the split gives a length other than 2, and the
        // default Glide key is used instead.
        mBase = url.split("\\?");
    }

    public ChatUrl(String url, String tokenKey) {
        super(url);
        mBase = url.split("\\?");
        mCacheToken = tokenKey;
    }

    @Override
    public String getCacheKey() {
        return cacheKey();
    }

    /**
     * 仅将token替换为mCacheToken（为空时为DEFAULT_CACHE）作为缓存key
     */
    private String cacheKey() {
        StringBuilder builder = new StringBuilder();
        if (mBase.length == 2) {
            builder.append(mBase[0]).append("?");
            String[] params = mBase[1].split("&");
            for (int i = 0; i < params.length; i++) {
                // This matches "token" anywhere in the parameter text, so a parameter whose name
                // or value includes it is replaced too. For example, "base?id=7&token=abc" with no
                // cache token becomes "base?id=7&token=glide_cache".
                if (params[i].contains("token")) {
                    builder.append("token=");
                    builder.append(TextUtils.isEmpty(mCacheToken) ? DEFAULT_CACHE : mCacheToken);
                } else {
                    builder.append(params[i]);
                }
                // Puts '&' between parameters but not after the last one.
                if (i < (params.length - 1)) {
                    builder.append("&");
                }
            }
        }
        return mBase.length == 2 ? builder.toString() : super.getCacheKey();
    }
}
