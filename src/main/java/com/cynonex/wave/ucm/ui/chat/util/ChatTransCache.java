/*
 * Process-wide holder for data being shared into a chat. initForShare stores the ShareData and
 * raises the export flag, and init lowers only the flag. clear resets the session id to -1, drops
 * the data and lowers the flag. Callers get the single instance through newCache.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;

/**
 * Singleton cache holding the current share data
 */
public class ChatTransCache {
    public static final String TAG = "ChatTransCache";
    /**
     * -1 stands for no session; clear restores it.
     */
    long mSessionId = -1;
    // isExportShare is false after init
    boolean isExportShare;
    private ShareData mShareData;

    private ChatTransCache() {
    }

    private static volatile ChatTransCache instance;

    /**
     * Double-checked locking on the volatile field creates the instance once, even under
     * concurrent first calls.
     */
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

    public void initForShare(ShareData shareData) {
        isExportShare = true;
        this.mShareData = shareData;
    }

    public void init() {
        // Leaves any stored ShareData in place; only clear drops it.
        isExportShare = false;
    }

    public void clear() {
        UCMLog.i(TAG, "clear: ");
        mSessionId = -1;
        mShareData = null;
        isExportShare = false;
    }

    public boolean isExportShare() {
        return isExportShare;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public ShareData getShareData() {
        return mShareData;
    }
}
