/*
 * Glide URL whose cache key swaps the value of any parameter containing "token" for a fixed cache
 * token, so loads of the same resource under a changing access token map to one cache entry. URLs
 * without exactly one query part fall back to Glide's own key.
 */
package com.cynonex.chat.bean;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

public class ChatUrl extends GlideUrl {

    String []mBase;
    private String mCacheToken;
    public static final String TAG = "ChatUrl";

    public static final String DEFAULT_CACHE = "glide_cache";

    public ChatUrl(String url) {
        super(url);
        // Splitting on "?" gives two parts only for exactly one "?" with a non-empty query after
        // it; "a?" yields one part and two "?" yield three, both using the default key.
        mBase = url.split("\\?");
    }

    public ChatUrl(String url, String cacheToken) {
        super(url);
        mBase = url.split("\\?");
        mCacheToken = cacheToken;
    }

    @Override
    public String getCacheKey() {
        return cacheKey();
    }

    /**
     * if the url contains a token parameter, its value is replaced by the cache token
     * so the cache key does not change with the token
     */
    private String cacheKey() {
        StringBuilder builder = new StringBuilder();
        if (mBase.length == 2) {
            builder.append(mBase[0]);
            builder.append("?");
            String []param = mBase[1].split("&");
            for (int i = 0; i < param.length; i++) {
                // The match is a substring test on the whole pair, so a name like "mytoken" or a
                // value containing "token" is replaced too. Example: "a?id=5&token=abc" with no
                // cache token becomes "a?id=5&token=glide_cache".
                if (param[i].contains("token")) {
                    builder.append("token=");
                    builder.append(TextUtils.isEmpty(mCacheToken) ? DEFAULT_CACHE : mCacheToken);
                } else {
                    builder.append(param[i]);
                }
                if (i < param.length - 1) {
                    builder.append("&");
                }
            }
        } else {
            builder.append(super.getCacheKey());
        }
        return builder.toString();
    }
}
