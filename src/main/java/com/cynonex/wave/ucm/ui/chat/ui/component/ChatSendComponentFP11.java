/*
 * Extends the send component with conference flows: launching group creation, forwarding
 * conference chat history, and creating a conference session. createConferenceSession stores the
 * uuid, theme, group name and history flag in fields, sends a createSession request that excludes
 * the current user, and on success enterSession reads those fields to open the chat and finish the
 * host activity. A second call before the response therefore changes what enterSession shows.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.app.Activity;
import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatSendComponentFP11 extends ChatSendComponent {
    /**
     * Hides the parent's TAG, so methods inherited from ChatSendComponent still log under the
     * parent tag.
     */
    public static final String TAG = "ChatSendComponentFP11";

    String mConfTheme;
    String mUuid;
    String mReservationId;

    boolean hasHistory;

    public ChatSendComponentFP11(Activity activity) {
        super(activity);
    }

    /**
     * No request is made here; the caller's list is changed in place by appending the "me" account
     * when equals finds it missing, and the list is then passed to the group-creation screen.
     */
    public void createConfSession(Activity activity, String uuid, String reservationId, String conferenceTheme, ArrayList<UCMContactAccount> accounts, boolean enableAnonymousCall, boolean enableSecondaryPassword) {
        L.d(TAG, "createConfSession uuid: %s, reservationId: %s", uuid, reservationId);
        mConfTheme = conferenceTheme;
        mReservationId = reservationId;
        mUuid = uuid;

        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        if (!accounts.contains(meAccount)) {
            accounts.add(meAccount);
        }
        ChatGroupCreateActivity.start(activity, accounts, uuid, reservationId, conferenceTheme, enableAnonymousCall, enableSecondaryPassword);
    }

    /**
     * Opens the forward picker with source 4 and a label from msgLabel type 5. Request code 1025
     * is the value the calling activity receives the result with.
     */
    public void forwardConfChatHistory(Activity activity, String uuid) {
        L.d(TAG, "forwardConfChatHistory: " + uuid);

        ChatForwardActivity.start(activity, ForwardExtra.newBuilder()
                .forwardedSource(4)
                .forwardedConfTheme(MessageHelper.msgLabel(activity, 5, false))
                .forwardedConfUUID(uuid)
                .build(), 1025);
    }

    public void createConferenceSession(ArrayList<UCMContactAccount> accounts, String uuid, String reservationId, String confTheme, String groupName, boolean hasHistory, boolean enableBindSession) {
        L.d(TAG, "createConferenceSession uuid: %s, confTheme: %s, groupName: %s, reservationId: %s, hasHistory: %b, enableBindSession: %b", uuid, confTheme, groupName, reservationId, hasHistory, enableBindSession);
        mUuid = uuid;
        mReservationId = reservationId;
        mConfTheme = confTheme;
        mGroupName = groupName;
        this.hasHistory = hasHistory;

        Context context = getContext();
        if (context == null) {
            return;
        }

        List<String> contacts = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            // The current user is left out by user id, because the session creator is not sent as
            // a member.
            if (!ChatManager.newInstance().isMe(account.getUserId())) {
                contacts.add(String.valueOf(account.getUser_id()));
            }
        }
        L.d(TAG, "createConferenceSession conference members: %d", contacts.size());
        new IMRequest.Builder<IMCreateSession>().with(context)
                .account(0)
                .action("createSession")
                .response(IMCreateSession.class)
                .showLoading(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .handleSocketDisconnected(true)
                .onRequestCallback(() -> {
                    // When binding is off, an empty reservation id is sent, so the session is not
                    // tied to the reservation.
                    String reservationId1 = !enableBindSession ? "" : reservationId;
                    return IMSDK.instance(context)
                            .createSession(0, contacts, groupName, reservationId1, true);
                })
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "createConferenceSession: %s", success);
                    if (success) {
                        IMCreateSession data = response.getResult();
                        if (data != null) {
                            enterSession(data);
                        }
                    }
                }).build().send();
    }

    private void enterSession(IMCreateSession bean) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        long sessionId = bean.getSessionId();
        // With history, the conference uuid is passed and the input box is hidden; without
        // history, the uuid is empty and input is shown.
        String uuid = hasHistory ? mUuid : "";
        ChatActivity.toChat(
            activity,
            new IntentExtra()
                .setSessionType(2)
                .setSessionId(sessionId)
                .setLastMsgSeq(-1L)
                .setSessionName(mGroupName)
                .setUuid(uuid)
                .setShowInput(!hasHistory));
        // The host activity is finished after launching the chat, so returning from the chat skips
        // the screen that started it.
        activity.finish();
    }
}
