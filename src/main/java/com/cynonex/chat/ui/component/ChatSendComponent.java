/*
 * Sends chat text to a contact, forwards conference chat history to people and sessions, creates
 * conference group sessions, and offers a meeting dialog, all through an IM SDK whose replies
 * arrive later on a listener registered with ChatManager in the constructor. Session-creating
 * requests keep the returned IMRequestEntity in mRequestEntity, and callbacks compare its tid so
 * they act only on the latest request's reply. Fields such as mMsgBody, mRejectMessage and
 * mGroupName are saved before a request so the matching callback knows what to do next. onDestroy
 * must be called to unregister the listener, dismiss the loading dialog and drop the Activity
 * reference.
 */
package com.cynonex.chat.ui.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.activity.ChatActivity;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.meeting.MeetingCreateSessionDialog;
import com.cynonex.wave.ucm.ui.meeting.entity.Attendee;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatSendComponent {
    public static final String TAG = "ChatSendComponent";
    long mTargetSessionId;
    private volatile boolean isIntercept = false;
    /**
     * Decides what toChatConversation does once a new single session exists: 0 sends mMsgBody into
     * it, 1 opens the chat, and the default -1 or any other value does nothing.
     */
    private int mRejectMessage = -1;
    private String mMsgBody;
    private String mFeatureId;
    private String mGroupName;
    private UCMLoading ucmLoading;
    private WeakReference<Activity> reference;
    /**
     * Handle of the most recent createSession or createConfSession call; each new call overwrites
     * it, so a reply to an earlier request is ignored. forwardConfHistory results are not stored
     * here.
     */
    private IMRequestEntity mRequestEntity;

    private final AbstractChatMessageListenerImpl listener = new AbstractChatMessageListenerImpl() {
        @Override
        public void toChatConversation(int errorCode, IMCreateSession session, long tid, boolean createdGroup, String subject, boolean delete) {
            super.toChatConversation(errorCode, session, tid, createdGroup, subject, delete);
            L.d(TAG, "create session result: %s", session.toString());
            // Replies are matched by transaction id, so results belonging to other components or
            // to a superseded request fall through with no effect.
            if (mRequestEntity == null || (mRequestEntity.tid != session.getTid())) {
                return;
            }
            if (mRejectMessage == 0) {
                send(session.getSessionId(), mMsgBody);
            } else if (mRejectMessage == 1) {
                // The tid argument is passed where toChat expects the chat id, and -1 is passed as
                // the last message sequence.
                toChat(session.getSessionId(), tid, -1, ChatHelper.chatUsername(getContext(), tid));
            }
        }

        @Override
        public void onCreateConfSession(int errorCode, CreateConfSessionEntity createConfSessionEntity) {
            super.onCreateConfSession(errorCode, createConfSessionEntity);
            L.d(TAG, "create conference session result: %s", createConfSessionEntity.toString());
            if (mRequestEntity == null || (mRequestEntity.tid != createConfSessionEntity.getTid())) {
                return;
            }
            dismissLoading();
            Activity activity = getActivity();
            if (activity != null) {
                // The entity's own error code replaces the callback parameter, so success is
                // judged only by the entity.
                errorCode = createConfSessionEntity.getErrorCode();
                L.d(TAG, "errorCode: %s", errorCode);
                if (errorCode == 0) {
                    long sessionId = createConfSessionEntity.getSessionId();
                    ChatActivity.toChatGroup(activity, sessionId, -1, mGroupName, true);
                    // The invite selection is cleared only after the group chat has been opened
                    // successfully.
                    InviteCache.newCache().clear();
                } else toast(errorCode);
            }
        }

        @Override
        public void onForwardConfHistory(int errorCode, ForwardConfHistoryEntity forwardConfHistoryEntity) {
            // Unlike the other callbacks there is no tid check, so any forward-history reply
            // dismisses the loading dialog and, on a non-zero code, shows a toast and clears the
            // invite selection.
            super.onForwardConfHistory(errorCode, forwardConfHistoryEntity);
            dismissLoading();
            errorCode = forwardConfHistoryEntity.getErrorCode();
            if (errorCode != 0) {
                toast(errorCode);
                InviteCache.newCache().clear();
            }
        }

        @Override
        public void onTimeout(int reqType, Map<Long, IMTimeoutEntity> requests) {
            super.onTimeout(reqType, requests);
            // The timeout map is keyed by transaction id, so only a timeout of the tracked request
            // hides the loading dialog.
            if (mRequestEntity == null || !requests.containsKey(mRequestEntity.tid)) {
                return;
            }
            dismissLoading();
        }
    };

    public ChatSendComponent(Activity activity) {
        reference = new WeakReference<>(activity);
        // The listener is live from construction, so replies can arrive before any request method
        // is called here.
        registerChatListener();
        L.d(TAG, "ChatSendComponent constructor");
    }

    private void toast(int errorCode) {
        Context context = getContext();
        if (context != null && errorCode != 0) {
            L.d(TAG, "errorCode: %d", errorCode);
            // Posting through a new Handler runs the toast on the looper of the calling thread,
            // which therefore needs a Looper.
            new Handler().post(() -> Toast.makeText(context, ErrorCode.getServerErrorCode(context, errorCode), 1).show());
        }
    }

    /**
     * 转发会议聊天记录
     */
    public void forwardConferenceHistoryMessages(long sessionId, UCMContactAccount account, String subject, boolean openChat, String groupName) {
        // When openChat is set and an account is given, an existing single conversation whose chat
        // id equals the account's user id replaces the passed sessionId. Example: sessionId 0,
        // account user 42, conversation 7 belongs to 42, giving sessionIds [7] and accountIds [].
        // Only one target list is filled; with sessionId <= 0 and a null account, both lists are
        // empty. openChat does not open any screen here.
        Context context = getContext();
        if (context != null) {
            if (openChat && account != null) {
                Set<Map.Entry<Long, IMSession>> sessions = ChatManager.newInstance().getSingleConversations().entrySet();
                for (Map.Entry<Long, IMSession> entry : sessions) {
                    if (ChatHelper.chatId(entry.getValue()) == account.getUser_id()) {
                        sessionId = entry.getValue().getSessionId();
                        break;
                    }
                }
            }
            L.d(TAG, "session id: %d", sessionId);
            List<Long> sessionIds = new ArrayList<>();
            List<Long> accountIds = new ArrayList<>();
            if (sessionId > 0) {
                sessionIds.add(sessionId);
            } else if (account != null) {
                accountIds.add(account.getUser_id());
            }
            showLoading();
            IMSDK.instance(context).forwardConfHistory(0, subject, groupName, sessionIds, accountIds);
        }
    }

    public void forwardMultiConferenceHistoryMessages(String subject, ArrayList<InviteBean> beans, String groupName, boolean openChat) {
        ArrayList<UCMContactAccount> departAccounts = new ArrayList<>();
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        ArrayList<IMSession> sessions = new ArrayList<>();

        //find out the account, session, department
        for (InviteBean bean : beans) {
            int type = bean.getType();
            if (type == 0) accounts.add(bean.getAccount());
            else if (type == 4) sessions.add(bean.getSession());
            else if (type == 5) {
                long departmentId = bean.getDepartment().getId();
                departAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(departmentId));
            }
        }
        //de-duplicate
        L.d(TAG, "departAccounts: %d", departAccounts.size());
        // The HashSet removes duplicate department members using UCMContactAccount equality, and
        // the list order after this is not kept.
        Set<UCMContactAccount> temp = new HashSet<>(departAccounts);
        departAccounts.clear();
        departAccounts.addAll(temp);
        L.d(TAG, "departAccounts De-duplicate : %d", departAccounts.size());
        // Removing and re-adding the explicitly chosen accounts means each one appears once, after
        // the department members; duplicates within the explicit list itself are kept.
        departAccounts.removeAll(accounts);
        departAccounts.addAll(accounts);
        L.d(TAG, "final accounts size: %d", departAccounts.size());

        //filter account
        Map<Long, IMSession> singleConversations = ChatManager.newInstance().getSingleConversations();
        // External accounts are dropped and accounts that already have a single conversation are
        // moved to the session list; remove(i--) keeps the index on the element that slid into
        // position i. Example: accounts [A, B, C] with B having conversation S gives sessions [S]
        // and accounts [A, C].
        for (int i = 0; i < departAccounts.size(); i++) {
            if (ContactHelper.isExternal(departAccounts.get(i))) departAccounts.remove(i--);
            else {
                //need added the corresponding conversation of the accounts exist of conversation.
                long userId = departAccounts.get(i).getUserId();
                if (!singleConversations.containsKey(userId)) continue;
                IMSession session = singleConversations.get(userId);
                if (session == null) continue;
                sessions.add(session);
                departAccounts.remove(i--);
            }
        }
        L.d(TAG, "sessions size: %d, accounts size: %d", sessions.size(), departAccounts.size());

        //fill the target
        List<Long> sessionIds = new ArrayList<>();
        List<Long> accountIds = new ArrayList<>();
        for (IMSession session : sessions)
            sessionIds.add(session.getSessionId());
        for (UCMContactAccount account : departAccounts)
            accountIds.add(account.getUser_id());

        showLoading();
        Context context = getContext();
        if (context == null) return;
        IMSDK.instance(context).forwardConfHistory(0, subject, groupName, sessionIds, accountIds);
        // A chat is opened only when the forward targets exactly one session, no bare accounts,
        // and openChat is true.
        if (sessions.size() != 1 || accountIds.size() != 0 || !openChat)
            return;
        IMSession session = sessions.get(0);
        // Group sessions open by group name, others by the peer's name and chat id, both starting
        // at the session's last message sequence.
        if (ChatHelper.isChatGroup(session)) {
            ChatActivity.toChatGroup(context, session.getSessionId(), session.getLastMsgSeq(), session.getGroupName(), true);
        } else {
            ChatActivity.toChat(context, session.getSessionId(), session.getLastMsgSeq(), ChatHelper.chatUsername(context, session), ChatHelper.chatId(session), true);
        }
    }

    public void createConferenceHistorySession(List<UCMContactAccount> accounts, String subject, String groupName) {
        // mGroupName is read back in onCreateConfSession as the title of the opened group chat.
        mGroupName = groupName;
        mFeatureId = subject;
        Context context = getContext();
        if (context != null) {
            List<String> accountList = new ArrayList<>();
            for (UCMContactAccount account : accounts)
                accountList.add(String.valueOf(account.getUser_id()));
            L.d(TAG, "sendConfMerge create conference members: %s", accountList);
            // The request is tracked before the loading dialog appears so that the matching reply
            // or timeout can dismiss it.
            mRequestEntity = IMSDK.instance(context).createConfSession(0, subject, groupName, accountList);
            showLoading();
        }
    }

    public void send(String toAccount, String msgBody, int rejectMessage) {
        ContactCache cache = ContactCache.newCache();
        Map<String, UCMContactAccount> map = cache.getEnableAccountMap();
        UCMContactAccount target = map.get(toAccount);
        // toAccount is a key into the enabled-account map; unknown or external accounts are logged
        // and dropped without feedback to the user.
        if (target == null || ContactHelper.isExternal(target)) {
            L.w(TAG, "the account no support send chat message");
            return;
        }

        IMSession session = ChatManager.newInstance().getSingleConversations().get(target.getUserId());
        if (session != null && session.getSessionId() > 0) {
            // With an existing session, 0 sends at once and any other value opens the chat,
            // whereas after session creation only 1 opens it.
            if (rejectMessage == 0) {
                send(session.getSessionId(), msgBody);
            } else {
                toChat(session.getSessionId(), ChatHelper.chatId(session), session.getLastMsgSeq(), ChatHelper.chatUsername(getContext(), session));
            }
        } else {
            // Body and mode are saved for toChatConversation, which runs after the SDK reports the
            // new session.
            mMsgBody = msgBody;
            mRejectMessage = rejectMessage;
            List<UCMContactAccount> accounts = new ArrayList<>();
            accounts.add(target);
            createSession(accounts);
        }
    }

    private void createSession(List<UCMContactAccount> accounts) {
        Context context = getContext();
        if (context != null) {
            List<String> members = new ArrayList<>();
            for (UCMContactAccount account : accounts) {
                // External accounts are filtered again here, so members can end up empty if every
                // account is external.
                if (!ContactHelper.isExternal(account)) members.add(String.valueOf(account.getUser_id()));
            }
            mRequestEntity = IMSDK.instance(context).createSession(0, members, "", false);
        }
    }

    public void send(long sessionId, String msgBody) {
        Context context = getContext();
        if (context != null) {
            UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
            // The sender's display name comes from the cached "me" account, and an empty list is
            // passed to sendMessage.
            IMSDK.instance(context).sendMessage(0, sessionId, 1, new ArrayList<>(), msgBody, ContactHelper.fullName(context, meAccount));
        }
    }

    private void toChat(long sessionId, long tid, long lastMessageSeq, String sessionName) {
        Context context = getContext();
        if (context != null) {
            ChatActivity.toChat(context, sessionId, lastMessageSeq, sessionName, tid, true);
        }
    }

    private Context getContext() {
        // Returns null after onDestroy or once the Activity has been garbage collected, which
        // every caller checks.
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    private Activity getActivity() {
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    public void onDestroy() {
        // The listener is removed first so no late reply reaches a component whose Activity
        // reference is being cleared.
        unregisterChatListener();
        dismissLoading();
        if (reference != null) reference.clear();
        reference = null;
        L.i(TAG, "onDestroy");
    }

    private void registerChatListener() {
        ChatManager chatManager = ChatManager.newInstance();
        chatManager.registerChatMessageListener(listener);
    }

    private void unregisterChatListener() {
        ChatManager chatManager = ChatManager.newInstance();
        chatManager.unregisterChatMessageListener(listener);
    }

    /**
     * 弹框选择对应操作
     */
    public void buildConfSession(String subject, String groupName, List<Attendee> attendees, boolean addLink) {
        showConfOptions(subject, groupName, attendees, addLink);
    }

    /**
     * 选择是否需要进入聊天
     */
    private void showConfOptions(String subject, String groupName, List<Attendee> attendees, boolean addLink) {
        List<UCMContactAccount> accounts = new ArrayList<>();
        if (attendees != null) {
            for (Attendee attendee : attendees) {
                String userId;
                // Each attendee is looked up by related extension when present, otherwise by user
                // id; unknown, external and already-added accounts are skipped.
                if (!TextUtils.isEmpty(attendee.getRelated_exten())) {
                    userId = attendee.getRelated_exten();
                } else {
                    userId = attendee.getUser_id();
                }
                UCMContactAccount contactAccount = ContactCache.newCache().getEnableAccountMap().get(userId);
                if (contactAccount != null && !ContactHelper.isExternal(contactAccount) && !accounts.contains(contactAccount)) {
                    accounts.add(contactAccount);
                }
            }
        }

        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        // The current user is added to the member list when absent, so it always has at least one
        // entry.
        if (!accounts.contains(meAccount)) {
            accounts.add(meAccount);
        }

        MeetingCreateSessionDialog dialog = MeetingCreateSessionDialog.newInstance(subject, groupName, accounts, addLink);
        Activity activity = getActivity();
        if (activity != null) {
            // The dialog is built even when the Activity is gone, but is shown only while it is
            // alive.
            dialog.show(activity.getFragmentManager(), "ChatSendComponent");
        }
    }

    private void showLoading() {
        Context context = getContext();
        if (ucmLoading == null && context != null) {
            // One loading dialog is created lazily and reused; its callback sets isIntercept,
            // which each show resets to false.
            ucmLoading = new UCMLoading(context, dialog -> isIntercept = true);
        }

        if (ucmLoading != null) {
            ucmLoading.show();
            isIntercept = false;
        }
    }

    private synchronized boolean isShowing() {
        return ucmLoading != null && ucmLoading.isShowing();
    }

    private void dismissLoading() {
        if (ucmLoading != null) ucmLoading.dismiss();
    }
}
