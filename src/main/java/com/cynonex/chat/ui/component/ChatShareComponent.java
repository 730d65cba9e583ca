/*
 * Shares a file or a piece of text into a chat with a contact or an existing session, optionally
 * follows it with a leave message, and then opens the chat screen. shareFile validates input,
 * resolves a session, shows a loading dialog and starts the first request: sending text, uploading
 * the file, or creating a chat. Each later step is driven by the listener, which matches SDK
 * callbacks against transaction ids stored in fields. The steps run as content, then leave
 * message, then jumpToChat. The constructor registers the listener and destroy unregisters it, and
 * the activity is held only weakly.
 */
package com.cynonex.chat.ui.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cynonex.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatActivity;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.FileParameterFactory;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.PhoneApplication;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.common.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatShareComponent {

    public static final String TAG = ChatShareComponent.class.getSimpleName();
    protected final int mAccount;
    private final WeakReference<Activity> mReference;
    /**
     * Target session of the share. It stays 0 until it is known from the caller, an existing
     * conversation, a created chat or a finished upload, and every callback is filtered against
     * it.
     */
    private long mSelectedSessionId;
    private UCMLoading mUcmLoading;
    private boolean mSentLeaveMsg;
    private boolean mJumpedToChat;
    /**
     * Transaction ids of the pending requests. The listener compares incoming tids with these to
     * tell its own replies from unrelated events.
     */
    private long mCreateChatTid;
    private long mFileTaskTid;
    private String mLeaveMsg;
    private long mSendLeaveMsgTid;
    private long mSendShareTextTid;
    private String mFilePath;
    private String mFileName;
    private String mShareText;
    /**
     * Every callback first drops events for other accounts, then reacts only to tids or sessions
     * this component started.
     */
    private final AbstractChatMessageListenerImpl mListener = new AbstractChatMessageListenerImpl() {

        @Override
        public void onFileTaskStatusUpdate(FileParameter p) {
            super.onFileTaskStatusUpdate(p);
            IMLog.i(TAG, "onFileTaskStatusUpdate: account: " + mAccount + ", sessionId: " + mSelectedSessionId + ", parameter: " + p);
            if (p.getAccount() != mAccount) {
                return;
            }
            // Only the upload started by sendFile is followed; other uploads on the same account
            // are ignored.
            if (p.getTid() != mFileTaskTid) {
                return;
            }
            if (p.getStatus() == DownloadStatus.SUCCESS) {
                /*
                 * Upload file success.
                 */
                mSelectedSessionId = p.getSessionId();
                sendLeaveMessage();
            } else if (p.getStatus() == DownloadStatus.FAILED) {
                /*
                 * Upload file failed.
                 */
                dismissLoading();
            }
        }

        @Override
        public void toChatConversation(int account, IMCreateSession session, long result, boolean success, String message, boolean existing) {
            super.toChatConversation(account, session, result, success, message, existing);
            if (account != mAccount) {
                return;
            }
            if (session == null) {
                return;
            }
            // The reply to this component's own createChat: the new session becomes the target and
            // the pending content is sent into it.
            if (mCreateChatTid > 0
                    && mCreateChatTid == session.getTid()) {
                mSelectedSessionId = session.getSessionId();
                if (TextUtils.isEmpty(mShareText)) {
                    sendFile();// Share the file to others.
                } else {
                    sendShareText();// Share the text to others.
                }
            } else {
                /*
                 * Not matched.
                 */
                if (mSelectedSessionId <= 0) {
                    return;
                }
                if (mSelectedSessionId != session.getSessionId()) {
                    return;
                }

                jumpToChat();
            }
        }

        @Override
        public void onMessageReceived(int account, HistoryMsg.MessageItem messageItem) {
            super.onMessageReceived(account, messageItem);
            if (account != mAccount) {
                return;
            }
            if (messageItem == null) {
                return;
            }
            // Messages are only tracked in the target session, so mSelectedSessionId must already
            // be set when the echo of a sent message arrives.
            if (mSelectedSessionId != messageItem.getSessionId()) {
                return;
            }
            // The echo of the leave message ends the flow; the echo of the share text moves on to
            // the leave message.
            if (messageItem.getTid() == mSendLeaveMsgTid) {
                /*
                 * Leave message has been sent.
                 */
                mSentLeaveMsg = true;

                jumpToChat();
            } else if (messageItem.getTid() == mSendShareTextTid) {
                sendLeaveMessage();
            }
        }

    };

    /**
     * Registering here means the component receives callbacks from construction until destroy is
     * called.
     */
    public ChatShareComponent(Activity activity, int account) {
        mReference = new WeakReference<>(activity);
        mAccount = account;
        ChatManager.newInstance().registerChatMessageListener(mListener);
    }

    /**
     * Without this call the manager keeps a reference to the listener and keeps delivering events
     * to it.
     */
    public void destroy() {
        ChatManager.newInstance().unregisterChatMessageListener(mListener);
    }

    public void shareFile(UCMContactAccount contactAccount, long selectSessionId,
                          String path, String fileName, String leaveMsg, String shareText) {
        mLeaveMsg = leaveMsg;
        // An empty leave message counts as already sent, so jumpToChat can run right after the
        // content is delivered.
        mSentLeaveMsg = TextUtils.isEmpty(leaveMsg);
        mFilePath = path;
        mFileName = fileName;
        mShareText = shareText;
        Activity activity = mReference.get();
        if (activity == null) {
            dismissLoading();
            return;
        }
        // Needs either an explicit session or a contact to resolve one.
        if (selectSessionId == 0 && contactAccount == null) {
            dismissLoading();
            return;
        }

        // At least one of a file path or a share text is required; when both are given, the text
        // path below wins.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(shareText)) {
            L.w(TAG, "shareFile: the share file path and share text all is not empty");
            dismissLoading();
            Utils.showToast(activity, R.string.chat_file_path_error);
            return;
        }

        long sessionId = selectSessionId;

        /*
         * Query the existing single session with the contact, so the history stays in the same session.
         */
        if (contactAccount != null) {
            // An existing single session with the contact replaces selectSessionId. For example,
            // contact user id 42 with a session 7 in the map gives sessionId 7.
            for (Map.Entry<Long, IMSession> localEntry : ChatManager.newInstance()
                    .getSingleConversations().entrySet()) {
                long localUserId = ChatHelper.chatId(localEntry.getValue());
                if (localUserId == contactAccount.getUserId()) {
                    sessionId = localEntry.getValue().getSessionId();
                    break;
                }
            }
        }

        // Shown only after validation; the earlier dismissLoading calls do nothing if the dialog
        // was never shown.
        showLoading();

        if (!TextUtils.isEmpty(shareText)) {
            // There is a shared text(Input box text)

            L.d(TAG, "shareFile: has sahre  text");

            // A sessionId of 0 here implies contactAccount is non-null, because a null contact
            // leaves sessionId equal to the non-zero selectSessionId.
            if (sessionId != 0) {
                mSelectedSessionId = sessionId;

                sendShareText();// Send share text to other, and then send share file to other,
            } else {// Create the new chat session.
                List<String> members = new ArrayList<>();
                members.add(String.valueOf(contactAccount.getUserId()));
                IMCreateSession result = ChatManager.newInstance().createChat(activity, members, "", false);
                // The tid lets toChatConversation recognize the reply to this request.
                mCreateChatTid = result.tid;

                L.d(TAG, "shareFile: createChat");
            }
            return;
        }

        if (sessionId != 0) {
            /*
             * Share the file to the existing session.
             */
            mSelectedSessionId = sessionId;

            sendFile();
        } else {
            /*
             * The check is whether support to user id to send file.
             */
            if (isSupportToUserId(activity)) {
                /*
                 * Support, the operation of creating a chat session can be eliminated.
                 */

                sendFile(contactAccount.getUserId());
            } else {
                // Create the new chat session.
                List<String> members = new ArrayList<>();
                members.add(String.valueOf(contactAccount.getUserId()));
                IMCreateSession result = ChatManager.newInstance().createChat(activity, members, "", false);
                mCreateChatTid = result.tid;

                L.d(TAG, "shareFile: createChat");
            }
        }
    }

    /**
     * True only when SDK info exists and its maximum API version is at least 1.3; for example, 1.2
     * gives false and 1.3 gives true.
     */
    private boolean isSupportToUserId(Context context) {
        IMSDK imsdk = IMSDK.instance(context);
        boolean isSupport = false;

        IMInfoEntity imInfo = imsdk.getInfo(0);
        if (imInfo != null) {
            IMInfoEntity.ApiVersionEntity apiVersion = imInfo.getApiVersion();
            if (apiVersion != null && apiVersion.getMax() >= 1.3) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    private void showLoading() {
        // The dialog is built once and reused. Its callback cancels it and finishes the activity,
        // so dismissing the dialog abandons the share.
        if (mUcmLoading == null) {
            Activity activity = mReference.get();
            if (activity == null) {
                return;
            }
            mUcmLoading = new UCMLoading(activity, dialog -> {
                dialog.cancel();

                Activity activity1 = mReference.get();
                if (activity1 != null) {
                    activity1.finish();
                }
            }, false);
        }

        // Avoids calling show twice when the flow re-enters showLoading.
        if (mUcmLoading.isShowing()) {
            return;
        }

        mUcmLoading.show();
    }

    private void dismissLoading() {
        if (mUcmLoading != null && mUcmLoading.isShowing()) {
            mUcmLoading.dismiss();
        }
    }

    private void sendLeaveMessage() {
        // With no leave message, mSentLeaveMsg is already true from shareFile, so navigation can
        // happen immediately.
        if (TextUtils.isEmpty(mLeaveMsg)) {
            jumpToChat();
            return;
        }

        PhoneApplication context = PhoneApplication.getContext();
        // Sends the leave message as a text message to the target session and keeps its tid.
        // Navigation waits for onMessageReceived to report that tid.
        mSendLeaveMsgTid = IMSDK.instance(context).sendMessage(mAccount,
                mSelectedSessionId, 1,
                new ArrayList<>(), mLeaveMsg,
                ChatManager.newInstance().senderName(context)).tid;
    }

    private void sendShareText() {

        PhoneApplication context = PhoneApplication.getContext();
        // Same send as the leave message but with the share text; its echo in onMessageReceived
        // triggers sendLeaveMessage.
        mSendShareTextTid = IMSDK.instance(context).sendMessage(mAccount,
                mSelectedSessionId, 1,
                new ArrayList<>(), mShareText,
                ChatManager.newInstance().senderName(context)).tid;
    }

    private void sendFile() {
        // A contactId of 0 uploads into mSelectedSessionId rather than to a user id.
        sendFile(0);
    }

    private void sendFile(long contactId) {
        String path = mFilePath;
        long sessionId = mSelectedSessionId;

        Activity activity = mReference.get();
        if (activity == null) {
            dismissLoading();
            return;
        }

        File uploadFile = new File(path);
        if (!uploadFile.exists()) {
            L.w(TAG, " select share file is not exists");
            dismissLoading();
            Utils.showToast(activity, R.string.chat_file_path_error);
            return;
        }
        // Files larger than the limit from FileUtil are rejected with a hint that shows the limit.
        if (uploadFile.length() > FileUtil.maxFileSize(activity)) {
            L.w(TAG, " select share file is too big");
            dismissLoading();
            Utils.showToast(activity, activity.getString(com.cynonex.ucm.R.string.message_file_upload_hint, FileUtil.maxFileSizeString(activity)));
            return;
        }

        FileParameter fileParameter = FileParameterFactory.getUpload(
                activity, mAccount, uploadFile, mFileName, sessionId, contactId);
        // A null parameter means the upload could not be prepared, so the flow stops here.
        if (fileParameter == null) {
            dismissLoading();
            Utils.showToast(activity, R.string.chat_file_break);
            return;
        }

        // Stored before starting the upload so the listener can match the status update that
        // reports its outcome.
        mFileTaskTid = fileParameter.getTid();

        FileTaskHelper.getInstance().uploadFile(activity, fileParameter);
    }

    private void jumpToChat() {
        // Navigation waits until the leave message is sent, and the flag makes it happen at most
        // once.
        if (!mSentLeaveMsg) {
            return;
        }
        if (mJumpedToChat) {
            return;
        }

        long sessionId = mSelectedSessionId;

        Activity activity = mReference.get();
        if (activity == null) {
            return;
        }
        IMSession session = ChatManager.newInstance().allConversations().get(sessionId);
        // If the session is not known yet, this returns without setting mJumpedToChat, so a later
        // conversation event can retry.
        if (session == null) {
            return;
        }
        mJumpedToChat = true;
        long sequence = session.getLastMsgSeq();
        // A last sequence below 1 becomes -1; for example, 0 gives -1 and 15 stays 15.
        sequence = sequence < 1 ? -1 : sequence;

        // Session type 2 is a group chat, 3 is passed to the single chat as its flag.
        if (session.getSessionType() == 2) {
            ChatActivity.toChatGroup(
                    activity,
                    session.getSessionId(),
                    sequence,
                    session.getGroupName(), false);
        } else {
            // The peer is whichever of the two user ids in the session is not the current user.
            long userId = ChatManager.newInstance().isMe(session.getUserIDBigger()) ?
                    session.getUserIDSmaller() : session.getUserIDBigger();
            ChatActivity.toChat(
                    activity,
                    session.getSessionId(),
                    sequence,
                    ChatHelper.chatUsername(activity, session),
                    userId,
                    false,
                    session.getSessionType() == 3);
        }

        // Closes the dialog, reports success to the caller and finishes the share screen.
        dismissLoading();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
