/*
 * Builds the IntentExtra describing a chat session, either from a session id looked up in the
 * session cache or from a session object. Both paths copy type, name, peer user id, E2EE flag,
 * last message sequence and id; the name and peer id depend on the session type.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;

public class ExtraFactory {

    public static IntentExtra newExtra(long sessionId) {
        IntentExtra intentExtra = new IntentExtra();
        // Set before the lookup so the extra still carries the id when the session is not cached,
        // with other fields left at their defaults.
        intentExtra.setSessionId(sessionId);
        IMSession session = SessionCache.newCache().getSession(sessionId);
        if (session != null) {
            intentExtra.setSessionType(session.getSessionType());
            intentExtra.setSessionName(sessionName(session));
            intentExtra.setUserId(sessionChatUserId(session));
            intentExtra.setE2ee(ChatHelper.isChatE2EE(session));
            intentExtra.setLastMsgSeq(session.getLastMsgSeq());
            intentExtra.setSessionId(session.getSessionId());
            intentExtra.setLastMsgSeq(session.getLastMsgSeq());
        }
        return intentExtra;
    }

    public static IntentExtra newExtra(IMSession session) {
        IntentExtra intentExtra = new IntentExtra();
        // A null session yields an IntentExtra with nothing set.
        if (session != null) {
            intentExtra.setSessionType(session.getSessionType());
            intentExtra.setSessionName(sessionName(session));
            intentExtra.setUserId(sessionChatUserId(session));
            intentExtra.setE2ee(ChatHelper.isChatE2EE(session));
            intentExtra.setLastMsgSeq(session.getLastMsgSeq());
            intentExtra.setSessionId(session.getSessionId());
            intentExtra.setLastMsgSeq(session.getLastMsgSeq());
        }
        return intentExtra;
    }

    private static String sessionName(IMSession session) {
        int type = session.getSessionType();

        // Types 2, 7 and 11 use the group name, type 1 uses the peer's name (as the contacts know
        // it, else as the session holds it), and any other type gets an empty string.
        if (2 == type ||
                7 == type ||
                11 == type) {
            return session.getGroupName();
        } else if (1 == type) {
            // ChatManager's application serves as the Context for the name lookup.
            return ChatHelper.chatUsername(ChatManager.newInstance().getApplication(), session);
        } else {
            return "";
        }
    }

    /**
     * Type 7 reports the live-chat visitor, type 1 the peer from ChatHelper.chatId, and every
     * other type 0, e.g. a group session of type 2 gets 0.
     */
    private static long sessionChatUserId(IMSession session) {
        int type = session.getSessionType();
        if (7 == type) {
            return session.getLiveChatVisitor();
        } else if (1 == type) {
            return ChatHelper.chatId(session);
        }
        return 0;
    }

}
