package com.cynonex.wave.ucm.ui.chat.util;

import okhttp3.HttpUrl;

/**
 * Download URLs of files kept by the IM server.
 */
public class URLBuildFactory {

    /**
     * A user's avatar; the timestamp changes the URL whenever the avatar does. Empty when the host
     * is not a usable address.
     */
    public static String userIconUrl(String host, String token, long userId, boolean preview, long iconTimestamp) {
        HttpUrl url = HttpUrl.parse("https://" + host);
        if (url == null) {
            return "";
        }
        return url.newBuilder()
                .addPathSegments("gsim/icon/download")
                .addQueryParameter("token", token)
                .addQueryParameter("userId", String.valueOf(userId))
                .addQueryParameter("preview", preview ? "1" : "0")
                .addQueryParameter("timestamp", String.valueOf(iconTimestamp))
                .build().toString();
    }
}
