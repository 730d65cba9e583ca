package com.cynonex.wave.ucm.ui.chat.manager;

import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Link previews in progress: the messages whose links are being loaded, and the text messages
 * just sent, by request tid; nothing here looks the sent ones up or removes them.
 */
public class MessagePreloadCache {

    private static volatile MessagePreloadCache instance;

    private final Set<String> mPreloadTasks = ConcurrentHashMap.newKeySet();

    private final Map<Long, HistoryMsg.MessageItem> mURLLinkMessages = new ConcurrentHashMap<>();

    private MessagePreloadCache() {
    }

    public static MessagePreloadCache newCache() {
        if (instance == null) {
            synchronized (MessagePreloadCache.class) {
                if (instance == null) {
                    instance = new MessagePreloadCache();
                }
            }
        }
        return instance;
    }

    private static String key(HistoryMsg.MessageItem item) {
        return item.getSessionId() + "_" + item.getMsgSeq() + "_" + item.getTid();
    }

    public void addPreloadTask(HistoryMsg.MessageItem item) {
        if (item != null) {
            mPreloadTasks.add(key(item));
        }
    }

    public void removePreloadTask(HistoryMsg.MessageItem item) {
        if (item != null) {
            mPreloadTasks.remove(key(item));
        }
    }

    public boolean isPreloadTaskRunning(HistoryMsg.MessageItem item) {
        return item != null && mPreloadTasks.contains(key(item));
    }

    public void addMessageURLLink(long tid, HistoryMsg.MessageItem item) {
        if (item != null) {
            mURLLinkMessages.put(tid, item);
        }
    }
}
