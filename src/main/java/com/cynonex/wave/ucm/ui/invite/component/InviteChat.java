/*
 * Turns the invite selection into a chat action and follows the IM SDK's asynchronous replies.
 * toChat picks one of four paths: create a session for a new conference chat, add members to the
 * current group, open a one-to-one chat, or create a group from a single chat plus the new people.
 * Creating a session first asks the SDK for existing group sessions with the same users.
 * onSameGroupConversations then opens ChatGroupCreateActivity or returns its intent as the result.
 * The activity, loading dialog and request ids kept in fields tie each reply back to the screen
 * that started it.
 */
package com.cynonex.wave.ucm.ui.invite.component;

import android.app.Activity;
import android.content.Intent;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatViewHistoryDialog;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteChat extends AbstractChatMessageListenerImpl {

    public static final String TAG = "InviteChat";

    /**
     * Set only by toChat; the callbacks that use it return early or skip finishing while it is
     * still null.
     */
    Activity mActivity;

    UCMLoading mUcmLoading;

    /**
     * tid of the last session-list request; onTimeout dismisses the loading dialog only when this
     * id timed out.
     */
    long requestSequence;

    /**
     * Last add-member request; onAddGroupMember acts only on a reply whose tid matches it.
     */
    IMRequestEntity entity;

    public void toChat(Activity activity) {
        mActivity = activity;

        long sessionId = ChatManager.newInstance().getsCurrentConversation();

        IMSession session = SessionCache.newCache().getGroupSession(sessionId);
        // 查询单聊判断逻辑
        ArrayList<UCMContactAccount> selectedAccounts =
                new ArrayList<>(InviteComponent.newInstance().getSelectedAccounts());
        // A group session counts only when the cache has one for the current conversation id and
        // its id is positive.
        boolean hasSession = session != null && session.getSessionId() > 0;

        int disableSelectSize = InviteComponent.newInstance().getDisableSelectIds().size();

        L.d(TAG, "sessionId: %d, has group session: %b, selected size: %d, disable size: %d",
                sessionId, hasSession, selectedAccounts.size(), disableSelectSize);

        // This path resets the shared cache and reloads it with the current selection and the
        // disabled accounts before creating the session.
        if (InviteComponent.newInstance().isCreateConfSession()) { // 发起聊天

            InviteCache.newCache().clear();
            InviteCache.newCache().getAccounts().addAll(selectedAccounts);
            InviteCache.newCache().getDisAccounts().addAll(InviteComponent.newInstance().getDisableSelectAccounts());
            toCreateSession(activity, selectedAccounts);

        } else if (hasSession) {

            // The members added come from InviteCache's accounts, not from selectedAccounts above.
            addChatGroupMembers(activity, sessionId);

        } else {

            // With exactly one disabled id and one selected account, a one-to-one chat is opened.
            // With one disabled id and several selected, a new group is created from the selection
            // alone.
            if (disableSelectSize == 1) {

                if (selectedAccounts.size() == 1) {

                    UCMContactAccount account = selectedAccounts.get(0);
                    // 查询单聊
                    boolean findSingleChat = SessionCache.newCache().findSingleSession(account.getUserId()) != null;
                    ChatComponent.newInstance().toChat(activity, account);
                    L.d(TAG, "create session %b", findSingleChat);

                    // 当两个人时，原来有聊天则 finish 邀请页面
                    if (findSingleChat) {
                        InviteCache.newCache().clear();
                        mActivity.finish();
                    }

                } else {

                    L.d(TAG, "create group session ");
                    toCreateSession(activity, selectedAccounts);
                }

            } else {

                // For any other count of disabled ids, the disabled accounts are merged into the
                // selection so they join the new group too.
                L.d(TAG, "single chat to group chat ");
                selectedAccounts.addAll(InviteComponent.newInstance().mDisableSelectAccounts);
                toCreateSession(activity, selectedAccounts);
            }
        }
    }

    private void addChatGroupMembers(Activity activity, long sessionId) {
        // 0 is the history option sent when no dialog is shown.
        int viewHistory = 0;
        ArrayList<UCMContactAccount> add_accounts = new ArrayList<>(InviteCache.newCache().getAccounts());
        List<String> accounts = new ArrayList<>();
        for (UCMContactAccount account : add_accounts) {
            accounts.add(String.valueOf(account.getUser_id()));
        }

        // An empty account list sends nothing and leaves the screen open.
        if (!accounts.isEmpty()) {

            L.i(TAG, "isGroupOwner: %b, isFP8: %b",
                    InviteComponent.newInstance().isGroupOwner(), ChatHelper.isFP8(activity));
            // When the user is not group owner and ChatHelper.isFP8 is false, members are added at
            // once. Otherwise ChatViewHistoryDialog asks for a history option first, and its
            // callback passes that choice to doAddMembers.
            if (!InviteComponent.newInstance().isGroupOwner() && !ChatHelper.isFP8(activity)) {

                doAddMembers(activity, sessionId, viewHistory, accounts);

            } else {

                ChatViewHistoryDialog fragment = ChatViewHistoryDialog.newInstance();

                fragment.setOnChatViewHistoryListener((history) -> {

                    doAddMembers(activity, sessionId, history, accounts);
                });

                fragment.show(activity.getFragmentManager(),
                        InviteChat.TAG);
            }
        }
    }

    private void doAddMembers(Activity activity, long sessionId, int viewHistory, List<String> accounts) {

        L.i(TAG, "viewHistory: %d", viewHistory);

        // Stored so onAddGroupMember can match the reply; a later call replaces it, so only the
        // latest request's reply closes the screen.
        entity = IMSDK.instance(activity).addGroupMember(0, sessionId, accounts, viewHistory);

        L.i(TAG, "request: %b", entity.isRequested);
    }

    private void toCreateSession(Activity activity, List<UCMContactAccount> selectedAccounts) {
        ArrayList<Long> userIds = new ArrayList<>();

        // Adds the own account if missing, then the loop leaves it out of userIds through isMe;
        // the caller's list is changed by this add. For [A, B] the list becomes [A, B, me] and
        // userIds holds the ids of A and B, so the log shows 2.
        if (!selectedAccounts.contains(ContactCache.newCache().getMeAccount())) {
            selectedAccounts.add(ContactCache.newCache().getMeAccount());
        }

        for (UCMContactAccount account : selectedAccounts) {
            long userId = account.getUser_id();

            if (!ChatManager.newInstance().isMe(userId)) {
                userIds.add(userId);
            }
        }

        L.d(TAG, "userIds: %d", userIds.size());

        IMRequestEntity requestEntity = IMSDK.instance(activity).getUserGroupSessionList(0, userIds);

        // Saved before isRequested is checked, so onTimeout can recognise this request.
        requestSequence = requestEntity.tid;
        if (requestEntity.isRequested) {
            mUcmLoading = new UCMLoading(activity);
            mUcmLoading.show();
        } else {
            // When the SDK did not send the request, no loading dialog is shown and the screen
            // stays open.
            Toast.makeText(activity, activity.getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSameGroupConversations(int code, IMSessionListEntity entity) {
        super.onSameGroupConversations(code, entity);
        L.d(TAG, "onSameGroupConversations ");
        if (mUcmLoading != null) {
            mUcmLoading.dismiss();
        }
        if (mActivity == null) return;

        // A null entity is treated as an empty session list.
        List<IMSession> sessionList = entity != null ? entity.getSessionList() : new ArrayList<>();

        boolean isEmpty = sessionList.isEmpty();

        Intent intent = new Intent(mActivity, ChatGroupCreateActivity.class);
        // tab is 2 when no group session with these users exists, 1 otherwise.
        intent.putExtra("tab", isEmpty ? 2 : 1);
        intent.putExtra("checkFragment", InviteComponent.newInstance().isCreateConfSession);

        // When the screen should close itself or is in conference mode, the intent goes back as
        // this activity's result. Otherwise ChatGroupCreateActivity starts on top, and its result
        // returns under REQUEST_INVITE_CHAT.
        if (InviteComponent.newInstance().isFinishSelf() || InviteComponent.newInstance().isCreateConfSession()) {
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            mActivity.startActivityForResult(intent, ChatGroupCreateActivity.REQUEST_INVITE_CHAT);
        }
    }

    @Override
    public void onAddGroupMember(int errorCode, ChangeSessionMember member) {
        super.onAddGroupMember(errorCode, member);

        if (mActivity == null) return;

        // The screen closes only when the reply matches the request and reports no error.
        if (entity != null && entity.tid == member.getTid()) {

            int ecode = member.getErrorCode();

            L.d_debug(TAG, "success: %b, errorCode: %d", ecode == 0, ecode);

            // A nonzero code leaves the screen open and shows no message here.
            if (ecode == 0) {
                Intent intent = new Intent();
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }
    }

    @Override
    public void toChatConversation(int errorCode, IMCreateSession session, long sessionId, boolean isNew,
                                   String messageId, boolean isGroup) {
        super.toChatConversation(errorCode, session, sessionId, isNew, messageId, isGroup);
        L.d(TAG, "toChatConversation");
        if (mUcmLoading != null) {
            mUcmLoading.dismiss();
        }

        // Closes the screen whatever errorCode reports.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onTimeout(int status, Map<Long, IMTimeoutEntity> timeoutMap) {
        super.onTimeout(status, timeoutMap);

        // Timeouts for other request ids are ignored.
        if (timeoutMap.containsKey(requestSequence)) {
            if (mUcmLoading != null) {
                mUcmLoading.dismiss();
            }
        }
    }
}
