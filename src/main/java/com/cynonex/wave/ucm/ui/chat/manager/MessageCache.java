package com.cynonex.wave.ucm.ui.chat.manager;

import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-account message state kept between screens: messages still being sent, the newest
 * assistant message sequence per meeting or broadcast target, and new-message markers.
 */
public class MessageCache {

    private static volatile MessageCache instance;

    private final List<HistoryMsg.MessageItem> mSendingQueue = new CopyOnWriteArrayList<>();

    private final Map<Integer, Map<String, Long>> mMeetingAssistantSeq = new ConcurrentHashMap<>();

    private final Map<Integer, Map<String, Long>> mBroadcastAssistantSeq = new ConcurrentHashMap<>();

    private final Map<Integer, List<HistoryMsg.MessageItem>> mNewMessages = new ConcurrentHashMap<>();

    private MessageCache() {
    }

    public static MessageCache newCache() {
        if (instance == null) {
            synchronized (MessageCache.class) {
                if (instance == null) {
                    instance = new MessageCache();
                }
            }
        }
        return instance;
    }

    public List<HistoryMsg.MessageItem> getSendingQueue() {
        return mSendingQueue;
    }

    /**
     * Drops the queued message of the same session and tid as the answered one.
     */
    public void removeSendingQueue(HistoryMsg.MessageItem message) {
        if (message == null) {
            return;
        }
        mSendingQueue.removeIf(item -> item.getSessionId() == message.getSessionId() && item.getTid() == message.getTid());
    }

    public long getMeetingAssistantMsgSeq(int account, String uniqueId) {
        return seq(mMeetingAssistantSeq, account, uniqueId);
    }

    public void updateMeetingAssistantMsgSeq(int account, String uniqueId, long seq) {
        update(mMeetingAssistantSeq, account, uniqueId, seq);
    }

    public long getBroadcastAssistantMsgSeq(int account, String uniqueId) {
        return seq(mBroadcastAssistantSeq, account, uniqueId);
    }

    public void updateBroadcastAssistantMsgSeq(int account, String uniqueId, long seq) {
        update(mBroadcastAssistantSeq, account, uniqueId, seq);
    }

    private static long seq(Map<Integer, Map<String, Long>> map, int account, String uniqueId) {
        if (uniqueId == null) {
            return 0;
        }
        Long seq = map.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).get(uniqueId);
        return seq == null ? 0 : seq;
    }

    /**
     * Keeps the highest sequence seen for the target.
     */
    private static void update(Map<Integer, Map<String, Long>> map, int account, String uniqueId, long seq) {
        if (uniqueId == null) {
            return;
        }
        map.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).merge(uniqueId, seq, Math::max);
    }

    public void clearNewMessage(int account) {
        mNewMessages.remove(account);
    }

    public void clear() {
        mSendingQueue.clear();
        mMeetingAssistantSeq.clear();
        mBroadcastAssistantSeq.clear();
        mNewMessages.clear();
    }
}
