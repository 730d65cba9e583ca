/*
 * Keeps, in static state, the chat bubbles shown during a conference. onGetConfSession starts a
 * fresh list for one session, and onReceiveMsg appends messages from other users in that session
 * and passes each one to a weakly held listener. onConfFinished and onChatActivityResumed empty
 * the list and tell the listener to clear it. While the chat activity is resumed, incoming
 * messages are dropped until onChatActivityPaused runs. The list exists only between
 * onGetConfSession with a session and onConfFinished.
 */
package com.cynonex.wave.ucm.ui.phone.chatbuble;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChatBubbleManger {

    public static final String TAG = ChatBubbleManger.class.getSimpleName();

    /**
     * Held weakly so this class does not keep the listener alive; setListener(null) drops it.
     */
    private static WeakReference<InnerListener>  sListener;

    private static boolean  sShowBubble = true;

    /**
     * A value of -1 means no session, and type 1 messages are then rejected.
     */
    private static long sSessionId;

    private static List<ChatBubbleMsg> sMsgList;

    private static boolean sChatActivityResumed;

    /**
     * A null session only sets the id to -1 and leaves any current list as it is; a non-null one
     * replaces the list, discarding earlier bubbles.
     */
    public static void onGetConfSession(IMSession session) {
        if (session == null) {
            sSessionId = -1 ;
            return;
        }
        sSessionId = session.getSessionId();
        sMsgList = new ArrayList<>();
    }

    public static void setShowBubble(boolean showBubble) {
        sShowBubble = showBubble;
    }

    public static void inverseShowBubble() {
        sShowBubble = !sShowBubble;
    }

    public static boolean isShowBubble() {
        return sShowBubble;
    }

    /**
     * The result is a read-only view of the live list, so callers see later additions and removals
     * until the list is replaced.
     */
    public static List<ChatBubbleMsg> getMsgList() {
        if (sMsgList == null) return Collections.emptyList();
        return Collections.unmodifiableList(sMsgList);
    }

    /**
     * Returns at once when no list exists, which is before a session is given or after
     * onConfFinished; only msgType 1 is handled and other types are ignored.
     */
    public static void onReceiveMsg(int msgType, MessageItem item) {
        if (sMsgList == null) return;
        if (sChatActivityResumed) {
            UCMLog.i(TAG, "onReceiveMsg: sChatActivityResumed");
            return;
        }
        switch (msgType) {
            case 1:
                if (sSessionId < 0 || item.getSessionId() != sSessionId) {
                    UCMLog.i(TAG, "onReceiveMsg: sSessionId: " + sSessionId + ", msgSession: " + item.getSessionId());
                    return;
                }
                if (ChatManager.newInstance().isMe(item.getFromToLong())) return;
                ChatBubbleMsg msg = new ChatBubbleMsg(item);
                sMsgList.add(msg);
                // Messages are appended in arrival order, so expired ones form a leading run. The
                // loop prunes from the head and stops at the first fresh message, at the latest at
                // the one just added.
                Iterator<ChatBubbleMsg> iterator = sMsgList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isExpired()) {
                        iterator.remove();
                    } else {
                        break;
                    }
                }
                if (sListener != null) {
                    InnerListener listener = sListener.get();
                    if (listener != null) listener.onReceiveMsg(msg);
                }
                break;
        }
    }

    public static void onConfFinished() {
        sShowBubble = true;
        sSessionId = -1;
        if (sMsgList != null) {
            sMsgList.clear();
            sMsgList = null;
        }

        if (sListener != null) {
            InnerListener listener = sListener.get();
            if (listener != null) listener.onMsgClear();
        }
    }

    public static void onChatActivityPaused() {
        UCMLog.i(TAG, "onChatActivityPaused: ");
        sChatActivityResumed = false;
    }

    public static void onChatActivityResumed() {
        UCMLog.i(TAG, "onChatActivityResumed: ");
        sChatActivityResumed = true;
        if (sMsgList != null) sMsgList.clear();
        if (sListener != null) {
            InnerListener listener = sListener.get();
            if (listener != null) listener.onMsgClear();
        }
    }

    public static void setListener(InnerListener listener) {
        if (listener != null) {
            sListener = new WeakReference<>(listener);
        } else if (sListener != null) {
            sListener.clear();
            sListener = null;
        }
    }

    public interface InnerListener {
        void onReceiveMsg(ChatBubbleMsg msg);
        void onMsgClear();
    }
}
