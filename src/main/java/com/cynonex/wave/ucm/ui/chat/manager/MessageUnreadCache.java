package com.cynonex.wave.ucm.ui.chat.manager;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unread state pushed by the server, per account and session.
 */
public class MessageUnreadCache {

    public static final String TAG = "MessageUnreadCache";

    private static volatile MessageUnreadCache instance;

    private final Map<Integer, Map<Long, UnreadStatus.UnreadList>> mUnreadMap = new ConcurrentHashMap<>();

    private MessageUnreadCache() {
    }

    public static MessageUnreadCache newCache() {
        if (instance == null) {
            synchronized (MessageUnreadCache.class) {
                if (instance == null) {
                    instance = new MessageUnreadCache();
                }
            }
        }
        return instance;
    }

    /**
     * Pushed entries replace those of the same sessions; other sessions keep theirs.
     */
    public void updateUnread(int account, Map<Long, UnreadStatus.UnreadList> unreadListMap) {
        if (unreadListMap == null) {
            return;
        }
        getUnreadStatus(account).putAll(unreadListMap);
    }

    public Map<Long, UnreadStatus.UnreadList> getUnreadStatus(int account) {
        return mUnreadMap.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
    }

    public UnreadStatus.UnreadList getUnreadStatus(int account, long sessionId) {
        return getUnreadStatus(account).get(sessionId);
    }

    public long getUnreadCount(int account, long sessionId) {
        UnreadStatus.UnreadList unread = getUnreadStatus(account, sessionId);
        return unread == null ? 0 : unread.getUnreadCount();
    }

    /**
     * Sequence of the newest unread message that mentions the user, 0 when there is none.
     */
    public long getUnreadAtMsgSeq(int account, long sessionId) {
        UnreadStatus.UnreadList unread = getUnreadStatus(account, sessionId);
        return unread == null ? 0 : unread.getAtMsgSeq();
    }

    /**
     * 1 when the unread mention names the user, another value for a mention of everyone.
     */
    public long getUnreadAtMsgType(int account, long sessionId) {
        UnreadStatus.UnreadList unread = getUnreadStatus(account, sessionId);
        return unread == null ? 0 : unread.getAtType();
    }

    public long getUnreadCallMsgSeq(int account, long sessionId) {
        UnreadStatus.UnreadList unread = getUnreadStatus(account, sessionId);
        return unread == null ? 0 : unread.getCallMsgSeq();
    }

    /**
     * Unread messages of the sessions that show a count: muted sessions, the assistants and
     * processed live chats are left out.
     */
    public long getAllUnreadCount(int account) {
        long count = 0;
        for (Map.Entry<Long, UnreadStatus.UnreadList> entry : getUnreadStatus(account).entrySet()) {
            if (entry.getValue() == null || isHidden(entry.getKey())) {
                continue;
            }
            count += entry.getValue().getUnreadCount();
        }
        return count;
    }

    /**
     * True when every unread message is in a session whose count is hidden, so only a dot shows.
     */
    public boolean isOnlyHideUnreadCount() {
        boolean hidden = false;
        for (Map.Entry<Long, UnreadStatus.UnreadList> entry : getUnreadStatus(0).entrySet()) {
            if (entry.getValue() == null || entry.getValue().getUnreadCount() <= 0) {
                continue;
            }
            if (!isHidden(entry.getKey())) {
                return false;
            }
            hidden = true;
        }
        return hidden;
    }

    private static boolean isHidden(long sessionId) {
        IMSession session = SessionCache.newCache().getSession(sessionId);
        return ChatHelper.isHideUnreadCount(session) || ChatHelper.isLivechatProcessed(sessionId);
    }

    public void clear(int account) {
        L.d(TAG, "clear account: %d", account);
        mUnreadMap.remove(account);
    }

    public void clear() {
        mUnreadMap.clear();
    }
}
