/*
 * Glide URL whose cache key drops the token query parameter, so the same image fetched with
 * different tokens is cached only once.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import com.bumptech.glide.load.model.GlideUrl;

public class CacheUrlUtils extends GlideUrl {
    private String mUrl;

    private static final String TAG = "CacheUrlUtils";

    public CacheUrlUtils(String url) {
        super(url);
        this.mUrl = url;
    }


    @Override
    public String getCacheKey() {
        String TOKEN_PARAM = findTokenParam();
        return mUrl.replace(TOKEN_PARAM, "");
    }

    // Returns the token query parameter so that it can be stripped from the cache key
    private String findTokenParam() {
        String tokenParam = "";
        // Looks for ?token= first and otherwise &token=. For a?token=k&x=1 it returns token=k&
        // (the trailing & is kept), which turns the key into a?x=1. For a?x=1&token=k it returns
        // &token=k. With no token, the key is the full URL.
        int tokenKeyIndex = ((mUrl.indexOf("?token=") >= 0) ? mUrl : mUrl).indexOf("?token=") != -1 ? mUrl.indexOf("?token=") : mUrl.indexOf("&token=");
        if (tokenKeyIndex != -1) {
            int nextAndIndex = mUrl.indexOf("&", tokenKeyIndex + 1);
            if (nextAndIndex != -1) {
                tokenParam = mUrl.substring(tokenKeyIndex + 1, nextAndIndex + 1);
            } else {
                tokenParam = mUrl.substring(tokenKeyIndex);
            }
        }
        return tokenParam;
    }
}
