/*
 * Sends a chat message to a contact, or opens the chat screen, creating an IM session by request
 * when no cached one exists. send(accountKey, …) looks up a cached single session and either sends
 * the body at once (rejectMsg 0) or opens the chat. Without a session it stores the body and flag
 * in fields that the createSession response callback reads later, so a second call before that
 * response overwrites them. setE2ee switches sends to the encrypted path and fetches the peer's
 * bundle asynchronously; sends use whatever bundle is stored at that moment. The activity is held
 * weakly, and onDestroy drops it, after which every method that needs a context returns early.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.app.Activity;
import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatSendComponent {
    public static final String TAG = "ChatSendComponent";

    /**
     * Weak so the component does not keep the activity alive; both getContext and getActivity read
     * it, and it becomes null after onDestroy.
     */
    protected WeakReference<Activity> reference;

    // 会议聊天参数
    protected String mFeatureId;
    protected String mGroupName;

    // 单聊聊天参数
    protected String mMsgBody;
    /**
     * Carries the send flag from send(accountKey, …) to the createSession response: 0 sends the
     * stored body, 1 opens the chat, and any other value (including the initial -1) does nothing
     * once the session is created.
     */
    private int mRejectMessage = -1;
    /** An encrypted chat's other user (0 for a plain chat) and the key sends are ciphered for. */
    private long mE2eeUserId;
    private String mE2eeBundle;

    public ChatSendComponent(Activity activity) {
        reference = new WeakReference<>(activity);
        L.d(TAG, "ChatSendComponent constructor");
    }

    /**
     * The name and uuid are stored before the context check, so they change even when no request
     * is sent. Members are passed as decimal strings of getUser_id().
     */
    public void createConferenceHistorySession(List<UCMContactAccount> members, String uuid, String groupName) {
        L.d(TAG, "createConferenceHistorySession uuid: %s, groupName: %s", uuid, groupName);
        mGroupName = groupName;
        mFeatureId = uuid;

        Context context = getContext();
        if (context == null) {
            return;
        }

        List<String> contacts = new ArrayList<>();
        for (UCMContactAccount account : members) {
            contacts.add(String.valueOf(account.getUser_id()));
        }
        L.d(TAG, "sendConfMerge create conference members: %s", contacts);
        // The whole flow runs through the request builder: the request lambda calls the SDK, and
        // the response lambda runs with the success flag and the parsed CreateConfSessionEntity.
        new IMRequest.Builder<CreateConfSessionEntity>()
                .with(context)
                .account(0)
                .action("createConfSession")
                .response(CreateConfSessionEntity.class)
                .showLoading(true)
                .showFailedToast(true)
                .showErrorToast(true)
                .handleSocketDisconnected(true)
                .onRequestCallback(() -> IMSDK.instance(context)
                        .createConfSession(0, uuid, groupName, contacts))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "createConferenceHistorySession: %b", success);
                    if (success) {
                        // The activity is read again here because the response arrives later and
                        // the activity may have been destroyed by then.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        CreateConfSessionEntity data = response.getResult();
                        if (data != null) {
                            // Session type 2 with last sequence -1 opens a conference chat with no
                            // known read position; mGroupName is read at response time, so a later
                            // call can change the name shown.
                            ChatActivity.toChat(
                                activity,
                                new IntentExtra()
                                    .setSessionType(2)
                                    .setSessionId(data.getSessionId())
                                    .setLastMsgSeq(-1L)
                                    .setSessionName(mGroupName)
                                    .setShowInput(true));
                            // The invite cache is cleared only after a successful creation that
                            // returned data.
                            InviteCache.newCache().clear();
                        }
                    }
                }).build().send();
    }


    /**
     * accountKey is looked up among enabled accounts; unknown or external accounts log a warning
     * and stop.
     */
    public void send(String accountKey, String msgBody, int rejectMsg) {
        UCMContactAccount account = ContactCache.newCache().getEnableAccountMap().get(accountKey);
        if (account == null || ContactHelper.isExternal(account)) {
            L.w(TAG, "the account no support send chat message");
            return;
        }
        IMSession session = SessionCache.newCache().findSingleSession(account.getUserId());
        // A session counts as existing only when its id is positive; a cached session with id 0
        // falls through to creating a new one.
        if (session != null && session.getSessionId() > 0L) {
            if (rejectMsg == 0) {
                send(session.getSessionId(), msgBody);
            } else {
                // Any nonzero rejectMsg opens the existing chat at its last sequence instead of
                // sending; the body is ignored.
                toChat(session.getSessionId(), ChatHelper.chatId(session), session.getLastMsgSeq(), ChatHelper.chatUsername(getContext(), session));
            }
        } else {
            // Stored for the createSession callback, which reads them when the response arrives
            // rather than when the request is made.
            mMsgBody = msgBody;
            mRejectMessage = rejectMsg;
            ArrayList<UCMContactAccount> contacts = new ArrayList<>();
            contacts.add(account);
            createSession(contacts);
        }
    }

    /**
     * External accounts are skipped, so the member list can end up empty. The SDK call passes an
     * empty name and false for the last flag.
     */
    private void createSession(List<UCMContactAccount> contacts) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        List<String> members = new ArrayList<>();
        for (UCMContactAccount account : contacts) {
            if (!ContactHelper.isExternal(account)) {
                members.add(String.valueOf(account.getUser_id()));
            }
        }
        new IMRequest.Builder<IMCreateSession>()
                .with(context)
                .action("createSession")
                .account(0)
                .response(IMCreateSession.class)
                .showLoading(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .handleSocketDisconnected(true)
                .onRequestCallback(() -> IMSDK.instance(context)
                        .createSession(0, members, "", false))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "createSession: %s", success);
                    if (success) {
                        IMCreateSession data = response.getResult();
                        if (data != null) {
                            if (mRejectMessage == 0) {
                                send(data.getSessionId(), mMsgBody);
                            } else if (mRejectMessage == 1) {
                                // The peer id is known only for a one-member session. For example,
                                // members ["57"] gives userId 57, while two members give -1, which
                                // is then also used to build the chat title.
                                long userId = members.size() == 1 ? ContactHelper.safeLong(members.get(0)) : -1L;

                                toChat(data.getSessionId(), userId, -1L, ChatHelper.chatUsername(getContext(), userId));
                            }
                        }
                    }
                }).build().send();
    }

    /**
     * The sender's display name comes from the cached "me" account. Message type 1 is sent with an
     * empty list and an empty string for the extra fields.
     */
    public void send(long sessionId, String body) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Any nonzero user id selects the encrypted path, and mE2eeBundle is passed as it stands,
        // which is null until the fetch in setE2ee succeeds.
        if (mE2eeUserId != 0) {
            // ciphered for the other user's key, with this device's
            IMSDK.instance(context).sendE2eeMessage(0, sessionId, 1, new ArrayList<>(), body, "",
                    ContactHelper.fullName(context, ContactCache.newCache().getMeAccount()), null, true,
                    MessageManager.instance(context).getLocalE2eeUUID(0), mE2eeBundle);
            return;
        }
        IMSDK.instance(context).sendMessage(
                0,
                sessionId, 1,
                new ArrayList<>(), body, "",
                ContactHelper.fullName(context, ContactCache.newCache().getMeAccount()), null);
    }

    /** An encrypted chat with the user (0: a plain chat): the user's key is fetched for the sends. */
    public void setE2ee(long userId) {
        mE2eeUserId = userId;
        // Cleared first so a bundle fetched for an earlier user is never used with the new one.
        mE2eeBundle = null;
        Context context = getContext();
        // A user id of 0 leaves the component in plain mode with no fetch.
        if (context == null || userId == 0) {
            return;
        }
        new IMRequest.Builder<E2eeGetBundleEntity>()
                .with(context)
                .action("e2eeGetBundle")
                .account(0)
                .response(E2eeGetBundleEntity.class)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).e2eeGetBundle(0, userId, System.currentTimeMillis()))
                .onResponseCallback((success, response) -> {
                    E2eeGetBundleEntity result = response.getResult();
                    // The bundle is stored only when the request succeeded and the result reports
                    // error code 0; otherwise it stays null.
                    if (success && result != null && result.getErrorCode() == 0) {
                        mE2eeBundle = result.getBundle();
                    }
                })
                .build()
                .send();
    }

    /**
     * Opens a single chat. No session type is set here, unlike the conference path, which sets
     * type 2.
     */
    private void toChat(long sessionId, long userId, long lastSeq, String sessionName) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ChatActivity.toChat(context,
                new IntentExtra()
                    .setSessionId(sessionId)
                    .setLastMsgSeq(lastSeq)
                    .setSessionName(sessionName)
                    .setUserId(userId)
                    .setShowInput(true));
    }


    protected Context getContext() {
        return reference != null ? reference.get() : null;
    }

    /**
     * Returns the same referent as getContext, typed as Activity for callers that need activity
     * APIs.
     */
    protected Activity getActivity() {
        return reference != null ? reference.get() : null;
    }


    /**
     * Clearing and nulling the reference makes pending callbacks find no context or activity and
     * return without acting.
     */
    public void onDestroy() {
        if (reference != null) {
            reference.clear();
        }
        reference = null;

        L.i(TAG, "onDestroy");
    }
}
