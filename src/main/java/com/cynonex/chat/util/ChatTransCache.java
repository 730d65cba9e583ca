/*
 * A process-wide singleton that remembers an incoming share. init reads a send intent and stores
 * the shared file's path, and clear empties the path and resets the session id to -1, while
 * isExportShare keeps the value init gave it.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ChatTransCache {
    public static final String TAG = "ChatTransCache";
    long mSessionId;
    boolean isExportShare;
    String mShareFilePath;

    private static volatile ChatTransCache instance;

    private ChatTransCache() {
        mSessionId = -1L;
    }

    public static ChatTransCache newCache() {
        if (instance == null) {
            synchronized (ChatTransCache.class) {
                if (instance == null) {
                    instance = new ChatTransCache();
                }
            }
        }

        return instance;
    }

    public void init(Context context, Intent intent) {

        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // share file
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            isExportShare = true;
            // FileUtil resolves the EXTRA_STREAM Uri to a path string; getShareFilePath later
            // turns a null path into an empty string.
            mShareFilePath = FileUtil.getIntentFilePath(context, uri);
            L.d(TAG, "filePath: %s", mShareFilePath);
        } else {
            isExportShare = false;
        }
    }

    public void clear() {
        mShareFilePath = "";
        mSessionId = -1;
    }

    public boolean isExportShare() {
        return isExportShare;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public String getShareFilePath() {
        return mShareFilePath == null ? "" : mShareFilePath;
    }
}
