/*
 * Opens chat screens for contacts, groups and live-chat visitors, and creates a session through
 * the IM SDK when none is cached yet. toChat opens a cached one-to-one session directly; otherwise
 * newChat sends a create-session request and stores the Conversation in mRequestQueue, keyed by
 * the request's tid. When the SDK reports the result to the registered message listener,
 * onCreateSession takes the Conversation back out by tid and notifies OnNewChatListeners. On
 * success it also opens the chat and caches a minimal IMSession. toLivechat chains two IM
 * requests: visitor info yields a session id, which checkLivechat resolves to session details
 * before opening the chat.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.LivechatVisitorInfo;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.Conversation;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatComponent {

    public static final String TAG = "ChatComponent";
    /**
     * Lazily created singleton; volatile so the double-checked locking in newInstance publishes a
     * fully constructed object to other threads.
     */
    private static volatile ChatComponent component;

    /**
     * Instance field initializers run before this body, so messageListener is already built when
     * it is registered; the constructor is private and runs once, so this class registers the
     * listener only once.
     */
    private ChatComponent() {
        ChatManager.newInstance().registerChatMessageListener(messageListener);
        L.d(TAG, "register message listener");
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from creating two instances.
     */
    public static ChatComponent newInstance() {
        if (component == null) {
            synchronized (ChatComponent.class) {
                if (component == null) {
                    component = new ChatComponent();
                }
            }
        }
        return component;
    }

    /**
     * Pending create-session requests keyed by the tid returned from createSession. newChat fills
     * it, onCreateSession removes one tid per result, and the whole map is cleared when account 0
     * closes or errors.
     */
    Map<Long, Conversation> mRequestQueue = new HashMap<>();
    /**
     * Listeners told about each create-session result that matches a pending tid, successful or
     * not; registerOnNewChatListener keeps it free of duplicates.
     */
    List<OnNewChatListener> mOnNewChatListeners = new ArrayList<>();

    /**
     * Receives the SDK's asynchronous results; each override calls super first and then handles
     * only what this component tracks.
     */
    AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onCreateSession(int account, IMCreateSession session) {
            super.onCreateSession(account, session);
            L.d(TAG, "create session result: %d", session.getErrorCode());

            // Results for tids this component did not request skip this block, but the remove at
            // the end still runs for them.
            if (mRequestQueue.containsKey(session.getTid())) {
                Conversation conversation = mRequestQueue.get(session.getTid());
                // A HashMap key can map to null; an empty Conversation stops the listeners and the
                // rest of this flow from receiving null.
                if (conversation == null) {
                    L.w(TAG, "conversation is null !!! ");
                    conversation = new Conversation();
                }

                // Listeners are notified before the error code is checked, so they also see failed
                // creations.
                for (OnNewChatListener listener : mOnNewChatListeners) {
                    listener.onNewChat(account, session, conversation);
                }

                L.d(TAG, "conversation: %s", conversation);
                IMSession imSession;
                // Error code 0 means success; on any other code nothing is opened or cached and
                // the pending entry is only removed.
                if (session.getErrorCode() == 0) {
                    // Stays 0 for group chats and for single chats whose user id list is empty;
                    // passed to toConversation either way.
                    long userId = 0;
                    if (conversation.isEnterChat()) {
                        // 新建群聊后，执行此
                        if (conversation.isGroup()) {
                            L.d(TAG, "start group chat");
                            if (conversation.getContext() != null) {
                                // Group chats open with session type 2 and last message seq 1. The
                                // screen is skipped when the Conversation has no context, but the
                                // session is still cached below.
                                ChatActivity.toChat(conversation.getContext(), new IntentExtra().setSessionType(2).
                                        setSessionId(session.getSessionId()).setSessionName(conversation.getGroupName())
                                        .setLastMsgSeq(1).setShowInput(false).setE2ee(conversation.isE2ee()));
                            }
                            // Caches a minimal group session holding only the id, the group name
                            // and type 2.
                            imSession = new IMSession();
                            imSession.setSessionId(session.getSessionId());
                            imSession.setGroupName(conversation.getGroupName());
                            imSession.setSessionType(2);
                            SessionCache.newCache().updateIMSessionCache(imSession);
                        } else {
                            String name = "";
                            // Only the first user id is used for a single chat; an id missing from
                            // the contact cache leaves the name empty.
                            if (conversation.getUserIds().size() > 0) {
                                userId = ContactHelper.safeLong(conversation.getUserIds().get(0));
                                UCMContactAccount contact = ContactCache.newCache().getImAccounts().get(userId);
                                if (contact != null) {
                                    name = ContactHelper.fullName(conversation.getContext(), contact);
                                }
                            }

                            // Both branches open with last message seq -1 and the input hidden;
                            // the e2ee branch also sets the e2ee flag.
                            if (conversation.isE2ee()) {
                                L.d(TAG, "start e2ee chat");
                                ChatActivity.toChat(conversation.getContext(),
                                        new IntentExtra().setSessionId(session.getSessionId()).setLastMsgSeq(-1).
                                                setSessionName(name).setUserId(userId).setE2ee(true).setShowInput(false));
                            } else {
                                L.d(TAG, "start single chat");
                                ChatActivity.toChat(conversation.getContext(),
                                        new IntentExtra().setSessionId(session.getSessionId()).setLastMsgSeq(-1).setSessionName(name).
                                                setUserId(userId).setShowInput(false));
                            }
                            imSession = new IMSession();
                            imSession.setSessionId(session.getSessionId());
                            imSession.setSessionType(1);
                            // The two user ids are stored in order, smaller first: me=42 and
                            // peer=7 give smaller 7 and bigger 42, so the stored pair does not
                            // depend on which side is the current user.
                            long me = ChatManager.newInstance().getUserId();
                            imSession.setUserIDSmaller(Math.min(me, userId));
                            imSession.setUserIDBigger(Math.max(me, userId));
                            // E2EE is stored as an int: 1 when encrypted, 0 otherwise.
                            imSession.setE2ee(conversation.isE2ee() ? 1 : 0);
                            SessionCache.newCache().updateIMSessionCache(imSession);
                        }
                    }

                    // Cleared before the hand-off, so toConversation always receives the
                    // conversation with the enter-chat flag off, whether or not a chat was opened
                    // here.
                    conversation.setEnterChat(false);
                    ChatManager.newInstance().toConversation(account, session, userId, conversation);
                }
            }

            // Runs for every result, including unmatched tids, so each pending request is consumed
            // at most once.
            mRequestQueue.remove(session.getTid());
        }

        @Override
        public void onIMClose(int account, int error, String reason, boolean reconnectImmediately) {
            super.onIMClose(account, error, reason, reconnectImmediately);
            // newChat makes every pending request on account 0, so only a close or error on
            // account 0 discards them.
            if (account == 0) mRequestQueue.clear();
        }

        @Override
        public void onError(int account, int error) {
            super.onError(account, error);
            if (account == 0) mRequestQueue.clear();
        }

    };

    /**
     * Registering the same listener twice has no effect; removal goes through List.remove, which
     * matches with equals.
     */
    public void registerOnNewChatListener(OnNewChatListener listener) {
        if (!mOnNewChatListeners.contains(listener)) {
            mOnNewChatListeners.add(listener);
        }
    }

    public void unregisterOnNewChatListener(OnNewChatListener listener) {
        mOnNewChatListeners.remove(listener);
    }

    public void toChat(Context context, UCMContactAccount contact) {
        toChat(context, contact, false);
    }

    /**
     * A null contact is logged and ignored. An existing single session of the same e2ee kind is
     * opened directly; otherwise a new session is requested for this one user.
     */
    public void toChat(Context context, UCMContactAccount contact, boolean isE2ee) {

        if (contact == null) {
            L.e(TAG, "toChat: the chat account is null");
            return;
        }

        IMSession imSession = findSession(contact.getUserId(), isE2ee);
        if (imSession != null) {
            // Non-positive cached seqs become -1: a cached seq of 0 gives -1, while 57 is passed
            // through unchanged.
            long lastMsgSeq = -1;
            if (imSession.getLastMsgSeq() > 0) {
                lastMsgSeq = imSession.getLastMsgSeq();
            }
            // The display name falls back from the helper's full name to the contact's own full
            // name, then to its extension.
            String name = ContactHelper.fullName(context, contact);
            if (TextUtils.isEmpty(name)) {
                name = contact.getFullname();
            }
            if (TextUtils.isEmpty(name)) {
                name = contact.getExtension();
            }
            if (isE2ee) {
                ChatActivity.toChat(context, new IntentExtra().setSessionId(imSession.getSessionId()).
                        setSessionName(name).setLastMsgSeq(lastMsgSeq).setUserId(contact.getUserId())
                        .setE2ee(true).setShowInput(false));
            } else {
                ChatActivity.toChat(context, new IntentExtra().setSessionId(imSession.getSessionId()).setLastMsgSeq(lastMsgSeq)
                        .setSessionName(name).setUserId(contact.getUserId()).setShowInput(false));
            }
            L.i(TAG, "has conversation and to chat");
        } else {
            L.d(TAG, "create single session begin");
            ArrayList<String> userIds = new ArrayList<>();
            // createSession takes the user ids as strings.
            userIds.add(String.valueOf(contact.getUserId()));
            newChat(context, new Conversation(context, System.currentTimeMillis(), false, isE2ee, true, "", userIds));
        }
    }

    /**
     * Looks up a cached single session for this user and e2ee mode; when none exists it logs 0 as
     * the id and returns null.
     */
    private IMSession findSession(long userId, boolean isE2ee) {
        IMSession imSession = SessionCache.newCache().findSingleSession(userId, isE2ee);
        L.d(TAG, "find session id: %d", imSession != null ? imSession.getSessionId() : 0L);
        return imSession;
    }

    /**
     * Always requests on account 0. Only a request the SDK reports as sent is queued for
     * onCreateSession; otherwise a network-error toast is shown. The entity is returned in both
     * cases, so callers can check isRequested.
     */
    public IMRequestEntity newChat(Context context, Conversation conversation) {
        IMRequestEntity requestEntity = IMSDK.instance(context).createSession(0,
                conversation.getUserIds(), conversation.getGroupName(), "", conversation.isGroup(), conversation.isE2ee());
        if (requestEntity.isRequested) {
            mRequestQueue.put(requestEntity.tid, conversation);
            L.d(TAG, "has send create session request successfully");
        } else {
            L.d(TAG, "im server maybe disconnected, create session failed");
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

        return requestEntity;
    }

    /**
     * First step of opening a live chat: asks account 0 for the visitor's info and, on success
     * with a non-null result, passes its session id to checkLivechat. Failures only show the
     * builder's toasts.
     */
    public void toLivechat(Context context, String visitorUserName) {
        L.d(TAG, "toLivechat visitorUserName: %s", visitorUserName);
        new IMRequest.Builder<LivechatVisitorInfo>()
                .with(context)
                .account(0)
                .action("getVisitorInfo")
                .response(LivechatVisitorInfo.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).liveChatVisitorInfo(0, 0L, visitorUserName, 1))
                .onResponseCallback((isSuccess, response) -> {
                    L.d(TAG, "toLivechat response: %b", isSuccess);
                    if (isSuccess) {
                        LivechatVisitorInfo livechatVisitorInfo = response.getResult();
                        if (livechatVisitorInfo != null) {
                            checkLivechat(context, livechatVisitorInfo.getSessionId());
                        }
                    }
                })
                .build()
                .send();
    }

    /**
     * Requests info for this one session id and scans the returned list for that exact id. A null
     * result or no match shows the chat-not-exists toast instead of opening a screen.
     */
    private void checkLivechat(Context context, long sessionId) {
        new IMRequest.Builder<SessionInfo<SessionInfo.SessionList>>()
                .with(context)
                .account(0)
                .action("getSessionInfo")
                .responseType(new TypeToken<SessionInfo<SessionInfo.SessionList>>() {
                }.getType())
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).getSessionInfo(0, new long[]{sessionId}))
                .onResponseCallback((isSuccess, response) -> {
                    L.d(TAG, "checkLivechat response: %b", isSuccess);
                    if (isSuccess) {
                        SessionInfo<SessionInfo.SessionList> sessionInfo = response.getResult();
                        SessionInfo.SessionList session = null;
                        if (sessionInfo != null) {
                            for (SessionInfo.SessionList list : sessionInfo.getSessionList()) {
                                if (sessionId == list.getSessionId()) {
                                    session = list;
                                    break;
                                }
                            }
                        }

                        if (session == null) {
                            Toast.makeText(context, context.getString(R.string.chat_not_exists), Toast.LENGTH_SHORT).show();
                        } else {
                            // Type, id, name, seq and user id all come from the server's session
                            // record; the user id is the live-chat visitor.
                            ChatActivity.toChat(context, new IntentExtra()
                                    .setSessionType(session.getSessionType())
                                    .setSessionId(session.getSessionId())
                                    .setSessionName(session.getGroupName())
                                    .setLastMsgSeq(session.getLastMsgSeq())
                                    .setUserId(session.getLiveChatVisitor())
                                    .setShowInput(false));
                        }
                    }
                })
                .build()
                .send();
    }

    /**
     * Called for each create-session result that matches a pending request, with the Conversation
     * that was queued for it.
     */
    public interface OnNewChatListener {
        void onNewChat(int account, IMCreateSession session, Conversation conversation);
    }
}
