/*
 * Process-wide, lazily created store of one-shot flags, kept per session id. connectedStatusChange
 * raises every tracked key for a session. isConnectedChanged reads a key and removes it, so each
 * raised flag reports true exactly once. clear drops all of a session's flags.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import androidx.annotation.StringDef;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMStatusCache {

    public static final String TAG = "IMStatusCache";

    @StringDef({Key.SESSION_UNREAD})
    public @interface Key {

        String SESSION_UNREAD = "SESSION_UNREAD";

    }

    /**
     * Volatile together with the double null check, so only one instance is built even if several
     * threads call newCache at the same time.
     */
    private static volatile IMStatusCache newCache;

    public static IMStatusCache newCache() {
        if (newCache == null) {
            synchronized (IMStatusCache.class) {
                if (newCache == null) {
                    newCache = new IMStatusCache();
                }
            }
        }
        return newCache;
    }

    /**
     * Maps session id to key to flag; the inner maps are created on demand by both the setter and
     * the reader.
     */
    private final Map<Integer, Map<String, Boolean>> mStatusCache;

    /**
     * Keys raised on every connection change; it holds only SESSION_UNREAD.
     */
    private final List<String> mStatusList;

    private IMStatusCache() {
        mStatusCache = new HashMap<>();
        mStatusList = new ArrayList<>();
        mStatusList.add(Key.SESSION_UNREAD);
    }

    public void connectedStatusChange(int sessionId) {
        L.d(TAG, "connectedStatusChange: %d", sessionId);
        for (String key : mStatusList) {
            L.d_debug(TAG, "connectedStatusChange: %s", key);
            mStatusCache.computeIfAbsent(sessionId, id -> new HashMap<>()).put(key, true);
        }
    }

    public boolean isConnectedChanged(int sessionId, @Key String key) {
        // Reading consumes the flag, so a second call without a new connectedStatusChange returns
        // false. An unknown session gets an empty inner map that stays behind until clear.
        Boolean result = mStatusCache.computeIfAbsent(sessionId, id -> new HashMap<>())
                .remove(key);
        return result != null && result;
    }

    public void clear(int sessionId) {
        mStatusCache.remove(sessionId);
    }

}
