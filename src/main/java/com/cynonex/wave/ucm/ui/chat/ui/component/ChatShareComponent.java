/*
 * Shares or forwards files and text into a chat session, then leaves the share screen. shareFile
 * resets the per-share state, finds or creates the target session, and starts uploads or a text
 * send. The registered listener moves the flow forward as SDK callbacks arrive, matching each one
 * by the transaction id stored when its request was made. The order is files (or share text), then
 * the optional leave message, then jumpToChat, which opens the chat or returns a result and
 * finishes the host activity. Encrypted sessions fetch a bundle and uuid first, and a forwarded
 * file that is not on the device is downloaded before the upload path resumes.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.Conversation;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileInfo;
import com.cynonex.wave.ucm.view.dialog.UCMTextLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天分享组件
 */
public class ChatShareComponent {

    public static final String TAG = "ChatShareComponent";

    /**
     * Callbacks carrying a different account are ignored, while the SDK calls made here pass
     * account index 0.
     */
    protected final int mAccount;
    /**
     * Transaction ids of the uploads started by sendFile. Only status updates whose tid is in this
     * list count toward completion, and only onSendFailed clears it.
     */
    private final List<Long> mFileTaskTidList = new ArrayList<>(10);
    /**
     * When false, jumpToChat shows a one-time forwarded toast instead of opening the chat, and the
     * activity is left running.
     */
    private boolean mNeedJumpToChat = true;
    private String mLeaveMsg;
    private List<ShareFileInfo> mShareInfoList;
    /**
     * Target session (-1 or 0 while none is known) and the sequence of the last message this flow
     * sent, which jumpToChat combines with the session's own last sequence.
     */
    private long mSelectedSessionId, mLastSendMsgSeq;
    private String mShareText;
    /**
     * Set on the first failure of a share so that later failures of the same share raise no second
     * toast. shareFile resets it.
     */
    private boolean mToastFailed;
    /**
     * True once the leave message has been echoed back or there was none. jumpToChat does not open
     * the chat before this.
     */
    private boolean mSentLeaveMsg;
    private int mSendSuccessFileCount;
    /**
     * Transaction ids of the leave message, share text and session creation requests, matched
     * against incoming callbacks. -1 means no request is pending.
     */
    private long mSendLeaveMsgTid;
    private long mSendShareTextTid;
    private long mCreateChatTid;
    private boolean mJumpedToChat;
    /**
     * -1 means no user target. It is set when uploads go to a user id instead of a session, or
     * when a session must be created after a forward download.
     */
    private long mSelectUserId = -1;

    /**
     * Transaction id of the pending e2ee bundle request. onE2eeUserBundle ignores responses with
     * any other id.
     */
    private long mGetBundleTid;
    /**
     * sendMultipleFile sets this to 1 when it requests the bundle for an encrypted single chat.
     * The resumed call then skips the request and marks each upload as e2ee.
     */
    private int mE2ee;
    /**
     * Bundle and uuid from the last bundle response. shareFile does not reset them, so later
     * shares on this instance reuse them.
     */
    private String mBombBundle;
    private String mBombUuid;
    /**
     * When true, jumpToChat opens the home chat list before the chat screen.
     */
    private boolean mShowChatList = false;

    /**
     * Created lazily by showLoading and reused for every later show.
     */
    private UCMTextLoading mUcmLoading;


    /**
     * In forward mode, jumpToChat returns a result to the caller instead of opening a chat.
     */
    private boolean isForward = false;
    /**
     * Message being forwarded. When it is a file-type message, its file must exist locally before
     * the upload can start.
     */
    private HistoryMsg.MessageItem mSrcMessageItem;
    /**
     * Transaction id of the download of the forwarded file. Updates with this tid go to
     * isDownloadFile, not to the upload path.
     */
    private long mDownloadFileTid;

    /**
     * Weak, so this component does not keep a finished activity alive. Every use checks the result
     * for null.
     */
    private final WeakReference<Activity> mReference;

    /**
     * Registered in the constructor and removed in destroy. Every callback except onSessionList
     * checks the account, and each one acts only when its stored tid or session id matches.
     */
    private final AbstractChatMessageListenerImpl mListener = new AbstractChatMessageListenerImpl() {

        @Override
        public void onFileTaskStatusUpdate(FileParameter fileParameter) {
            super.onFileTaskStatusUpdate(fileParameter);
            DownloadStatus status = fileParameter.getStatus();
            // Ongoing progress is not logged; every other status is.
            if (status != DownloadStatus.ON_GOING) {
                IMLog.i(TAG, "onFileTaskStatusUpdate: account: " + mAccount + ", sessionId: " + mSelectedSessionId + ", parameter: " + fileParameter);
            }
            if (fileParameter.getAccount() != mAccount) {
                return;
            }

            // The forwarded-file download is handled on its own and must not be counted as an
            // upload.
            if (isDownloadFile(fileParameter)) {
                return;
            }

            // Ignore uploads this component did not start.
            if (!mFileTaskTidList.contains(fileParameter.getTid())) {
                return;
            }
            if (status == DownloadStatus.SUCCESS) {
                // Taking the session id from the finished upload fills mSelectedSessionId when
                // uploads began with only a user id. sendLeaveMessage and jumpToChat both need
                // that id.
                mSelectedSessionId = fileParameter.getSessionId();
                mLastSendMsgSeq = fileParameter.getMsgSeq();
                checkIsSendFileFinished();
            } else if (status == DownloadStatus.FAILED) {
                // Any failed upload aborts the whole share. onSendFailed clears the tid list, so
                // later updates from the other uploads are ignored.
                onSendFailed(R.string.send_file_failed);
            }
        }

        @Override
        public void onSessionList(int account, List<IMSession> result) {
            super.onSessionList(account, result);
            if (mSelectedSessionId <= 0) {
                return;
            }
            // When the target session appears in a session list, the jump is retried. jumpToChat
            // still requires the leave message to be sent and the session to be cached.
            for (IMSession session : result) {
                if (mSelectedSessionId == session.getSessionId()) {
                    jumpToChat();
                    break;
                }
            }
        }

        @Override
        public void toChatConversation(int account, IMCreateSession imCreateSession, long requestId, boolean isMock, String c2s, boolean b) {
            super.toChatConversation(account, imCreateSession, requestId, isMock, c2s, b);
            IMLog.i(TAG, "toChatConversation: " + imCreateSession);
            if (account != mAccount) {
                return;
            }
            if (imCreateSession == null) {
                return;
            }
            // Acts only on the creation this component requested, then resumes with files if there
            // are any, otherwise with the share text.
            if (mCreateChatTid > 0 && mCreateChatTid == imCreateSession.getTid()) {
                mSelectedSessionId = imCreateSession.getSessionId();
                if (mShareInfoList != null && mShareInfoList.size() > 0) {
                    sendMultipleFile();
                } else {
                    sendShareText();
                }
            }
        }

        @Override
        public void onMessageReceived(int account, HistoryMsg.MessageItem rec) {
            super.onMessageReceived(account, rec);
            if (account != mAccount) {
                return;
            }
            if (rec == null) {
                return;
            }

            // Only echoes of messages sent into the target session matter here.
            if (mSelectedSessionId != rec.getSessionId()) {
                return;
            }
            // The leave message is the last step, so its echo triggers the jump, and its sequence
            // feeds the scroll position.
            if (rec.getTid() == mSendLeaveMsgTid) {
                mSentLeaveMsg = true;
                mLastSendMsgSeq = rec.getMsgSeq();
                jumpToChat();
            } else if (rec.getTid() == mSendShareTextTid) {
                sendLeaveMessage();
            }
        }

        @Override
        public void onE2eeUserBundle(int account, E2eeGetBundleEntity e2eeGetBundleEntity) {
            super.onE2eeUserBundle(account, e2eeGetBundleEntity);
            if (account != mAccount) {
                return;
            }
            // Resumes whichever step asked for the bundle: files when there are any, otherwise the
            // share text. On this second pass sendMultipleFile finds mE2ee already at 1 and goes
            // straight to uploading.
            if (e2eeGetBundleEntity.getTid() != mGetBundleTid) {
                return;
            }
            mBombBundle = e2eeGetBundleEntity.getBundle();
            mBombUuid = e2eeGetBundleEntity.getUuid();
            L.d_debug(TAG, "chat user uuid: %s, bundle: %s", mBombUuid, mBombBundle);
            if (mShareInfoList != null && !mShareInfoList.isEmpty()) {
                sendMultipleFile();
            } else {
                sendShareText();
            }
        }
    };

    /**
     * Registers the listener immediately; destroy must be called to stop receiving callbacks.
     */
    public ChatShareComponent(Activity activity, int account) {
        mReference = new WeakReference<>(activity);
        mAccount = account;
        ChatManager.newInstance().registerChatMessageListener(mListener);
    }

    public void destroy() {
        ChatManager.newInstance().unregisterChatMessageListener(mListener);
    }

    /**
     * Starts one share, aimed at either an existing session or a user id. If both sessionId and
     * selectUserId are zero, nothing happens. The per-share state is reset first so callbacks from
     * an earlier share no longer match. Files with a known session upload at once; without a
     * session they go to the user id when the server API allows it, otherwise a session is created
     * and toChatConversation resumes the share. A text-only share always needs a session and
     * creates one if none exists.
     */
    public void shareFile(long selectUserId, long sessionId, List<ShareFileInfo> shareInfoList, String leaveMessage, String shareText) {
        this.mLeaveMsg = leaveMessage;
        this.mShareInfoList = shareInfoList;
        this.mShareText = shareText;
        this.mToastFailed = false;
        this.mSentLeaveMsg = false;
        // Reset here, then overwritten with the given sessionId inside isDisableSendE2eeMessage.
        this.mSelectedSessionId = -1L;
        this.mCreateChatTid = -1;
        this.mSendShareTextTid = -1;
        this.mJumpedToChat = false;
        this.mSendSuccessFileCount = 0;
        Activity activity = mReference.get();
        if (activity == null) {
            dismissLoading();
            return;
        }
        if (sessionId == 0 && selectUserId == 0) {
            dismissLoading();
            return;
        }

        // This check also stores sessionId in mSelectedSessionId and may start the forward
        // download. The share then continues from isDownloadFile, so the target session or user is
        // recorded here for that continuation.
        if (isDisableSendE2eeMessage(activity, sessionId)) {
            if (sessionId == 0 && selectUserId > 0) {
                IMSession session = SessionCache.newCache().findSingleSession(selectUserId);
                if (session != null) {
                    mSelectedSessionId = session.getSessionId();
                } else {
                    mSelectUserId = selectUserId;
                }
            }
            return;
        }
        // 有分享文件或者分享文本
        if ((mShareInfoList != null && !mShareInfoList.isEmpty()) || !TextUtils.isEmpty(shareText)) {
            // A cached single session with this user is preferred over creating a new one or
            // sending by user id.
            if (selectUserId > 0) {
                IMSession session = SessionCache.newCache().findSingleSession(selectUserId);
                if (session != null) {
                    sessionId = session.getSessionId();
                }
            }
            showLoading();
            if (mShareInfoList != null && !mShareInfoList.isEmpty()) {
                if (sessionId != 0) {
                    this.mSelectedSessionId = sessionId;
                    sendMultipleFile();
                } else {
                    // Without a session, uploads can target the user id directly when the server's
                    // maximum API version is at least 1.3. For example, a maximum of 1.2 forces a
                    // session to be created first.
                    if (isSupportToUserId(activity)) {
                        this.mSelectUserId = selectUserId;
                        sendMultipleFile();
                    } else {
                        createSession(activity, selectUserId);
                    }
                }
            }
            // 有分享文本，无分享文件
            else {
                L.d(TAG, "shareFile: has share text");
                if (sessionId != 0) {
                    this.mSelectedSessionId = sessionId;
                    sendShareText();
                } else {
                    // Text is never sent by user id, so a missing session is always created first.
                    createSession(activity, selectUserId);
                }
            }
        } else {
            // Reached when there are neither files nor text to share.
            L.w(TAG, "shareFile: the share file path and share text all is not empty");
            dismissLoading();
            Utils.showToast(activity, R.string.chat_file_path_error);
        }
    }

    public void setShowChatList(boolean showChatList) {
        mShowChatList = showChatList;
    }

    public void setNeedJumpToChat(boolean needJumpToChat) {
        mNeedJumpToChat = needJumpToChat;
    }

    /**
     * Requests a new single chat with the user and stores its tid. toChatConversation resumes the
     * share when the matching creation result arrives.
     */
    private void createSession(Context context, long selectUserId) {
        List<String> num = new ArrayList<>();
        num.add(String.valueOf(selectUserId));
        mCreateChatTid = ChatComponent.newInstance().newChat(context, new Conversation(System.currentTimeMillis(), "", false, num)).tid;
        L.d(TAG, "shareFile: createSession");
    }

    /**
     * Reads the API version of account index 0. Missing info or a missing version counts as
     * unsupported.
     */
    private boolean isSupportToUserId(Context context) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(0);
        boolean isSupportToUserId = false;
        if (info != null) {
            IMInfoEntity.ApiVersionEntity apiVersionEntity = info.getApiVersion();
            if (apiVersionEntity != null && apiVersionEntity.getMax() >= 1.3) {
                isSupportToUserId = true;
            }
        }
        return isSupportToUserId;
    }

    /**
     * The dialog is created once, and its file-count title is set only at creation. Cancelling the
     * dialog finishes the host activity, which abandons the share.
     */
    private void showLoading() {
        if (mUcmLoading == null) {
            Activity activity = mReference.get();
            if (activity == null) {
                return;
            }
            mUcmLoading = new UCMTextLoading(activity);
            mUcmLoading.setOnCancelListener(dialog -> {
                dialog.cancel();
                Activity hostActivity = mReference.get();
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            });
            if (mShareInfoList != null && mShareInfoList.size() > 0) {
                mUcmLoading.setTitle(activity.getResources().getString(R.string.sending_d_file, mShareInfoList.size()));
            }
        }
        UCMTextLoading dialog = mUcmLoading;
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or the dialog is already hidden.
     */
    private void dismissLoading() {
        UCMTextLoading dialog = mUcmLoading;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Resolves the message through the activity. If the activity is gone it passes null, which
     * shows no toast.
     */
    private void onSendFailed(int stringResId) {
        Activity activity = mReference.get();
        onSendFailed(activity != null ? activity.getString(stringResId) : null);
    }

    /**
     * Resets the target and the pending tids so late callbacks from this share no longer match,
     * then shows at most one toast per share. A null or empty message still counts as this share's
     * toast.
     */
    private void onSendFailed(String errorMsg) {
        dismissLoading();
        mFileTaskTidList.clear();

        mSelectedSessionId = -1;
        mSelectUserId = -1;
        mSendShareTextTid = -1;
        mCreateChatTid = -1;
        mGetBundleTid = -1;
        mE2ee = 0;
        if (mToastFailed) {
            return;
        }
        mToastFailed = true;

        if (TextUtils.isEmpty(errorMsg)) {
            return;
        }
        Activity activity = mReference.get();
        if (activity == null) {
            return;
        }
        Utils.showToast(activity, errorMsg);
    }

    /**
     * Final send step. With no leave message the share counts as complete and jumps at once;
     * otherwise the jump waits until onMessageReceived sees mSendLeaveMsgTid echoed back.
     */
    private void sendLeaveMessage() {
        if (TextUtils.isEmpty(mLeaveMsg)) {
            mSentLeaveMsg = true;
            jumpToChat();
            return;
        }
        Application context = UCMConfig.instance().getAppContext();

        // An encrypted session either sends through the e2ee path or first requests a bundle, and
        // the plain send below is skipped.
        if (isSendE2eeLeaveMessage(mSelectedSessionId)) {
            return;
        }
        mSendLeaveMsgTid = IMSDK.instance(context).
                sendMessage(0, mSelectedSessionId, 1,
                        new ArrayList(), mLeaveMsg, "",
                        ChatManager.newInstance().senderName(context), null).tid;
    }

    /**
     * Sends the share text. Its echo in onMessageReceived moves the flow on to the leave message.
     */
    private void sendShareText() {
        Application context = UCMConfig.instance().getAppContext();

        if (isSendE2eeMessage(mSelectedSessionId)) {
            return;
        }
        mSendShareTextTid = IMSDK.instance(context).
                sendMessage(0, mSelectedSessionId, 1,
                        new ArrayList(), mShareText, "",
                        ChatManager.newInstance().senderName(context), null).tid;
    }

    /**
     * Uploads every share file to the current target. For an encrypted single session (type 1),
     * the first call only requests the bundle and returns; onE2eeUserBundle calls back in once it
     * arrives. When uploads go by user id (no session), no encryption check is made.
     */
    private void sendMultipleFile() {
        Activity activity = mReference.get();
        if (activity == null) {
            dismissLoading();
            return;
        }
        if (mSelectedSessionId > 0) {
            IMSession session = SessionCache.newCache().getSession(mSelectedSessionId);
            if (session == null) {
                L.w(TAG, "session is not exists: " + mSelectedSessionId);
                // A null message records the failure without a toast.
                onSendFailed((String) null);
                return;
            }
            if (session.getE2ee() == 1
                    && session.getSessionType() == 1 && mE2ee != 1) {
                mE2ee = 1;
                mGetBundleTid = MapUtils.getTransactionid();
                long targetId = ChatHelper.chatId(session);
                IMSDK.instance(activity).e2eeGetBundle(0, targetId, mGetBundleTid);
                return;
            }
        }

        // Task ids are consecutive, starting from one fresh transaction id. For example, base 500
        // with three files gives 500, 501 and 502.
        long earliestTaskQueueId = MapUtils.getTransactionid();
        int count = 0;
        for (ShareFileInfo file : mShareInfoList) {
            // Stops at the first file that cannot be started. onSendFailed has already cleared the
            // earlier tids, so their results no longer count.
            if (!sendFile(file, earliestTaskQueueId + count++)) {
                break;
            }
        }
    }

    /**
     * Checks one file and starts its upload, returning false when the whole share must stop. The
     * file must exist and be no larger than FileUtil.maxFileSize. The upload carries both the
     * session id and mSelectUserId.
     */
    private boolean sendFile(ShareFileInfo file, long taskId) {
        String filePath = file.getFilePath();
        long sessionId = mSelectedSessionId;
        Activity activity = mReference.get();
        if (activity == null) {
            dismissLoading();
            return false;
        }
        File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            L.w(TAG, " select share file is not exists");
            onSendFailed(R.string.chat_file_path_error);
            return false;
        }
        if (sourceFile.length() > FileUtil.maxFileSize(activity)) {
            L.w(TAG, " select share file is too big");
            String fileMaxSize = FileUtil.maxFileSizeString(activity);
            onSendFailed(activity.getString(R.string.message_file_upload_hint, fileMaxSize));
            return false;
        }
        FileParameter fileParameter = FileParameterFactory.getUpload(activity, mAccount, sourceFile, file.getFileName(), sessionId, mSelectUserId);
        // Encrypted uploads carry the bundle and uuid fetched for the peer.
        if (mE2ee == 1) {
            fileParameter.setE2ee(1);
            fileParameter.setBBundle(mBombBundle);
            fileParameter.setBUuid(mBombUuid);
        }
        fileParameter.setTid(taskId);
        // The tid is recorded before uploadFile is called, so any status update that follows it
        // matches.
        mFileTaskTidList.add(taskId);
        FileTaskHelper.getInstance().uploadFile(activity, fileParameter);
        return true;
    }

    private void checkIsSendFileFinished() {
        // Only successes are counted; once the count reaches the list size, the leave message
        // follows. The count is reset in shareFile.
        mSendSuccessFileCount++;
        // For example, with three files the third success brings the count to 3 and triggers the
        // leave message.
        if (mSendSuccessFileCount < mShareInfoList.size()) {
            return;
        }
        sendLeaveMessage();
    }

    /**
     * Ends the share. Forward mode returns a result right away, and with mNeedJumpToChat off only
     * a one-time toast is shown. Otherwise it waits for the leave message and a cached session,
     * then opens the chat once (guarded by mJumpedToChat) and finishes the activity.
     */
    private void jumpToChat() {

        if (isForwardE2eeComplete()) {
            return;
        }
        if (!mNeedJumpToChat) {
            if (mJumpedToChat) {
                return;
            }
            mJumpedToChat = true;
            dismissLoading();
            Activity activity = mReference.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.chat_forwarded), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Any of these conditions may be unmet on a given call; onMessageReceived and
        // onSessionList call again later.
        if (!mSentLeaveMsg) {
            return;
        }
        if (mSelectedSessionId <= 0) {
            return;
        }
        IMSession session = SessionCache.newCache().getSession(mSelectedSessionId);
        if (session == null) {
            return;
        }
        Activity activity = mReference.get();
        if (activity == null) {
            return;
        }
        if (mJumpedToChat) {
            return;
        }
        keepCache();
        // Sharing files into the chat that is already open finishes with RESULT_OK instead of
        // opening that chat again.
        if (isShareCurrentChatting(session.getSessionId())) {
            dismissLoading();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        IMLog.i(TAG, "jumpToChat: ");
        mJumpedToChat = true;
        long lastMsgSeq = session.getLastMsgSeq();
        // Sequences below 1 become -1, then the larger of that value and the last sent sequence
        // wins. For example, session 0 and sent 42 give -1 and then 42, while 57 and 42 give 57.
        lastMsgSeq = lastMsgSeq < 1 ? -1 : lastMsgSeq;
        L.d(TAG, "jumpToChat lastMsgSeq: %d, lastSendMsgSeq: %d", lastMsgSeq, mLastSendMsgSeq);
        lastMsgSeq = Math.max(lastMsgSeq, mLastSendMsgSeq);

        if (mShowChatList) {
            HomeActivity.showChatList(activity);
        }

        // Type 2 is a group chat and is named by its group name. Any other type opens a one-to-one
        // chat with the peer.
        if (session.getSessionType() == 2) {
            ChatActivity.toChat(activity, new IntentExtra().setSessionType(2).setSessionId(session.getSessionId()).setSessionName(session.getGroupName()).setLastMsgSeq(lastMsgSeq)
                    .setShowInput(false));
        } else {
            // The peer is whichever of the two user ids is not the current user.
            long friendId = ChatManager.newInstance().isMe(session.getUserIDBigger()) ?
                    session.getUserIDSmaller() : session.getUserIDBigger();
            ChatActivity.toChat(activity, new IntentExtra()
                    .setSessionId(session.getSessionId())
                    .setLastMsgSeq(lastMsgSeq)
                    .setSessionName(ChatHelper.chatUsername(activity, session))
                    .setUserId(friendId)
                    .setE2ee(ChatHelper.isE2eeChat(mSelectedSessionId))
                    .setShowInput(false)
                    .setSessionType(session.getSessionType()));
        }
        dismissLoading();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Only a ChatForwardActivity host gets setClearCache(false); any other host is left as it is.
     */
    private void keepCache() {
        Activity activity = mReference.get();
        if (activity == null) {
            return;
        }
        if (activity instanceof ChatForwardActivity) {
            ((ChatForwardActivity) activity).setClearCache(false);
        }
    }

    /**
     * A text-only share never counts as the current chat, so jumpToChat always opens it. For any
     * other share, the target is compared with the conversation ChatManager reports as current.
     */
    private boolean isShareCurrentChatting(long sessionId) {
        long currentSessionId = ChatManager.newInstance().getsCurrentConversation();
        if (!TextUtils.isEmpty(mShareText) && (mShareInfoList == null || mShareInfoList.isEmpty())) {
            return false;
        }
        L.d(TAG, "isShareCurrentChatting currentSessionId: %d, sessionId: %d", currentSessionId, sessionId);
        return currentSessionId == sessionId;
    }

    public void setForward(boolean forward) {
        isForward = forward;
    }

    public void setSrcMessageItem(HistoryMsg.MessageItem srcMessageItem) {
        mSrcMessageItem = srcMessageItem;
    }

    /**
     * Returns true when the session is encrypted, which tells the caller not to send plain text.
     * Either the bundle is missing and a request goes out (onE2eeUserBundle later calls
     * sendShareText again), or the text is sent encrypted and its tid is stored. It also returns
     * true, sending nothing, when the activity is gone.
     */
    private boolean isSendE2eeMessage(long sessionId) {
        if (ChatHelper.isE2eeChat(sessionId)) {

            Activity activity = mReference.get();
            if (activity == null) {
                return true;
            }
            if (TextUtils.isEmpty(mBombBundle) || TextUtils.isEmpty(mBombUuid)) {
                mGetBundleTid = MapUtils.getTransactionid();
                IMSession session = SessionCache.newCache().getSession(sessionId);
                long targetId = ChatHelper.chatId(session);
                IMSDK.instance(activity).e2eeGetBundle(0, targetId, mGetBundleTid);
                return true;
            }
            mSendShareTextTid = IMSDK.instance(activity)
                    .sendE2eeMessage(0, sessionId, 1
                            , new ArrayList<>(), mShareText, "",
                            ChatManager.newInstance().senderName(activity), "",
                            true, mBombUuid, mBombBundle).tid;
            return true;
        }
        return false;
    }

    /**
     * Works like isSendE2eeMessage but for the leave message, and stores the result in
     * mSendLeaveMsgTid.
     */
    private boolean isSendE2eeLeaveMessage(long sessionId) {
        if (ChatHelper.isE2eeChat(sessionId)) {
            Activity activity = mReference.get();
            if (activity == null) {
                return true;
            }
            if (TextUtils.isEmpty(mBombBundle) || TextUtils.isEmpty(mBombUuid)) {
                mGetBundleTid = MapUtils.getTransactionid();
                IMSession session = SessionCache.newCache().getSession(sessionId);
                long targetId = ChatHelper.chatId(session);
                IMSDK.instance(activity).e2eeGetBundle(0, targetId, mGetBundleTid);
                return true;
            }
            mSendLeaveMsgTid = IMSDK.instance(activity)
                    .sendE2eeMessage(0, sessionId, 1
                            , new ArrayList<>(), mLeaveMsg, "",
                            ChatManager.newInstance().senderName(activity), "",
                            true, mBombUuid, mBombBundle).tid;
            return true;
        }
        return false;
    }

    /**
     * In forward mode, finishes with RESULT_OK and an isForwardCurrent extra that tells the caller
     * whether the target is the open chat. Returns isForward even when the activity is gone, so
     * jumpToChat stops here either way.
     */
    private boolean isForwardE2eeComplete() {
        L.d(TAG, "isForwardE2ee: %b", isForward);

        if (isForward) {
            Activity activity = mReference.get();
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("isForwardCurrent", isShareCurrentChatting(mSelectedSessionId));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
        return isForward;
    }

    /**
     * Returns true when the share must not go ahead now: either the encrypted chat is not synced
     * to the latest uuid, or a forwarded file must be downloaded first. As a side effect it stores
     * sessionId in mSelectedSessionId.
     */
    private boolean isDisableSendE2eeMessage(Context context, long sessionId) {
        mSelectedSessionId = sessionId;
        if (ChatHelper.isE2eeChat(sessionId)) {
            if (!IMSDK.instance(context).isE2eeChatLatestUUID(0)) {
                Toast.makeText(context, context.getString(R.string.chat_e2ee_secret_synchronize_tip), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        if (!isForwardTargetFileExists()) {

            downloadForwardTargetFile(context);
            return true;
        }
        return false;
    }

    /**
     * For a forwarded message of type 2, 3 or 8, adds its local file to the share list when the
     * file exists, then reports whether the list now holds any file. Any other type, or having no
     * forwarded message, reports true. A null list is created along the way.
     */
    private boolean isForwardTargetFileExists() {
        if (mSrcMessageItem != null) {
            if (mShareInfoList == null) {
                mShareInfoList = new ArrayList<>();
            }
            int msgType = mSrcMessageItem.getMsgType();
            if (2 == msgType || 3 == msgType || 8 == msgType) {
                String filePath = mSrcMessageItem.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        L.d(TAG, "isForwardTargetFileExists: file exists");
                        ShareFileInfo info = ShareFileInfo.newBuilder()
                                .fileName(file.getName())
                                .filePath(file.getAbsolutePath()).build();
                        mShareInfoList.add(info);
                    }
                }
                return !mShareInfoList.isEmpty();
            }
        }
        return true;
    }

    /**
     * Starts downloading the forwarded message's file and shows the loading dialog. With no
     * network it only shows a toast, and the share stays stopped.
     */
    private void downloadForwardTargetFile(Context context) {
        L.d(TAG, "downloadForwardTargetFile: ");
        if (!NetWorkStatusHelper.isNetAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.schedule_meeting_network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSrcMessageItem != null) {
            FileParameter fileParameter = FileParameterFactory.getDownloadInChat(context, 0, mSrcMessageItem);
            FileTaskHelper.getInstance().downloadFile(context, fileParameter);
            if (fileParameter != null) {
                mDownloadFileTid = fileParameter.getTid();
                showLoading();
            }
        }
    }

    /**
     * Returns true for every update of the forward download, whatever its status, so
     * onFileTaskStatusUpdate skips it. On success the downloaded file joins the share list and the
     * share resumes: a session is created first when there is only a user id and the server cannot
     * upload by user id, otherwise the upload starts. On failure it shows a toast and hides the
     * dialog.
     */
    private boolean isDownloadFile(FileParameter p) {
        DownloadStatus status = p.getStatus();
        if (mDownloadFileTid == p.getTid()) {
            L.d(TAG, "isDownloadFile: %s, %d, %d", status.name(), p.getTid(), mDownloadFileTid);
            if (DownloadStatus.SUCCESS == status) {
                if (mShareInfoList == null) {
                    mShareInfoList = new ArrayList<>();
                }
                ShareFileInfo info = ShareFileInfo.newBuilder()
                        .fileName(p.getFileName())
                        .filePath(p.getFilePath()).build();
                mShareInfoList.add(info);
                Activity activity = mReference.get();
                if (mSelectedSessionId <= 0 && mSelectUserId > 0 && activity != null && !isSupportToUserId(activity)) {
                    createSession(activity, mSelectUserId);
                } else {
                    sendMultipleFile();
                }
            } else if (DownloadStatus.FAILED == status) {
                Activity activity = mReference.get();
                if (activity != null) {
                    Utils.showToast(activity, R.string.chat_file_path_error);
                }
                dismissLoading();
            }
            return true;
        }
        return false;
    }

}
