/*
 * Carries out one forward built through Builder. start validates input, stores the activity and a
 * fresh request queue, then picks a path. Conference history is forwarded server-side by
 * conference UUID. When ChatHelper.isFP7 holds, one "fwdSend" request forwards by message sequence
 * numbers. Otherwise each message is resent from the client into every target session, and a
 * single session is created first for each user who has none. The client path keeps pending
 * createSession transaction ids in mRequestQueue and finishes when that queue empties. Every
 * success path sets RESULT_OK with an isForwardCurrent flag and finishes the activity.
 */
package com.cynonex.wave.ucm.ui.chat.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ForwardTask {

    public static final String TAG = "ForwardTask";

    Forward mForward;

    /**
     * Never null: Builder substitutes an empty list.
     */
    List<InviteBean> mInviteeList;

    /**
     * Stays null until start passes validation, so the send paths rely on start having run first.
     */
    Activity mActivity;

    /**
     * Holds transaction ids of createSession requests still awaiting a response; the client-side
     * path finishes once it is empty.
     */
    List<Long> mRequestQueue;

    /**
     * Created on first use and only when an activity is present.
     */
    UCMLoading mLoading;

    /**
     * Reads only the builder's data; the activity arrives later through start.
     */
    public ForwardTask(Builder builder) {
        mForward = builder.getForward();
        mInviteeList = builder.getForwardInvitees();
    }

    /**
     * Any exception, including the NullPointerExceptions from validation, is logged and swallowed.
     * The forward then just does not happen, and the caller gets no signal.
     */
    public void start(Activity context) {

        try {
            checkRequireParameters(context);

            startForward(context);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "start: %s", e);
        }
    }

    /**
     * The conference check comes before the sequence check, so conference history never takes the
     * other two paths.
     */
    private void startForward(Activity context) {
        L.d(TAG, "startForward: %d", mForward.getForwardExtra().getForwardedSource());

        // A meeting's chat history is forwarded by the server from the meeting's id (forwardConfChat).
        if (ForwardedSources.SOURCE_HISTORY_CONF_CHAT_MESSAGES == mForward.getForwardExtra().getForwardedSource()) {
            forwardConfHistory();
            return;
        }
        if (isForwardMsgSeq(context)) {
            forwardMessageSeq();
        } else {
            forwardMessage();
        }
    }

    /**
     * The request callback builds every list only when the request is sent. The response callback
     * finishes the activity on success alone; on failure the activity stays open, with the toasts
     * this request enables.
     */
    private void forwardMessageSeq() {
        L.d(TAG, "forwardMessageSeq ForwardedSource: %d",
                mForward.getForwardExtra().getForwardedSource());

        IMRequest<BaseResponse> request = new IMRequest.Builder<BaseResponse>()
                .with(mActivity)
                .account(0)
                .action("fwdSend")
                .response(BaseResponse.class)
                .showLoading(true)
                .showFailedToast(true)
                .showErrorToast(true)
                .handleSocketDisconnected(true)
                .onRequestCallback(()-> {
                    ForwardExtra forwardExtra = mForward.getForwardExtra();
                    long forwardedSessionId = forwardExtra.getForwardedSessionId();
                    // The same transaction id is passed to every file-forward parameter below and
                    // to the forwardMessage call.
                    long tid = MapUtils.getTransactionid();
                    ForwardContact forwardContact = ForwardHelper.forwardContact(mForward, mInviteeList);
                    ArrayList<Long> sessionIdList = forwardContact.getSessionIds();
                    ArrayList<Long> userIdList = forwardContact.getUserIds();
                    ArrayList<Long> messageSeqList = ForwardHelper.forwardedMessageSeqList(mForward);

                    long mergedChatSessionId = 0;
                    long mergedMsgSeq = 0;
                    int forwardedSource = forwardExtra.getForwardedSource();

                    // An image-viewer forward adds the viewed image's seq. For a merged chat on an
                    // FP14 account, the merged session and seq are sent, and the source session id
                    // sent becomes 0.
                    if (ForwardedSources.SOURCE_CHAT_IMAGE_VIEWER == forwardedSource) {
                        ChatImageViewerData imageViewerData = forwardExtra.getForwardedImageViewerData();
                        messageSeqList.add(imageViewerData.getMsgSeq());
                        if (imageViewerData.isMergedChat() && ChatHelper.isFP14(mActivity)) {
                            mergedChatSessionId = imageViewerData.getMergedChatSessionId();
                            mergedMsgSeq = imageViewerData.getMergedChatMsgSeq();
                            forwardedSessionId = 0;
                        }
                    } else if (ForwardedSources.SOURCE_CHAT_DOWNLOAD_FILE == forwardExtra.getForwardedSource()) {
                        messageSeqList.add(forwardExtra.getForwardedFileBean().getMsgSeq());
                    }

                    L.d(TAG, "forwardMessageSeq messageSeqList: %d, sessionIdList: %d, userIdList: %d",
                            messageSeqList.size(), sessionIdList.size(), userIdList.size());

                    String leaveMeg = mForward.getLeaveMsg();

                    // One file-forward task is started per target. For sources other than
                    // download-file and image viewer, it carries file info only when the single
                    // forwarded message is a file message; otherwise it carries an empty
                    // FileMessageEntity.
                    for (Long sessionId : sessionIdList) {
                        forwardFileParameter(forwardExtra, sessionId, 0, tid);
                    }

                    for (Long userId : userIdList) {
                        forwardFileParameter(forwardExtra, 0, userId, tid);
                    }

                    L.d(TAG, "forwardMessageSeq forwardedSessionId: %d, mergedSessionId: %d, mergedMsgSeq: %d",
                            forwardedSessionId, mergedChatSessionId, mergedMsgSeq);

                    return IMSDK.instance(mActivity)
                            .forwardMessage(0, forwardedSessionId, fwdType(forwardExtra), mergedChatSessionId, mergedMsgSeq,
                                    sessionIdList, userIdList, messageSeqList, leaveMeg, tid);
                })
                .onResponseCallback((success, BaseResponse) -> {
                    L.d(TAG, "forwardMessageSeq: %b", success);
                    if (success) {
                        forwardMessageSuccess();
                    }
                })
                .build();
        request.send();
    }

    /**
     * Resolves targets the same way as the sequence path and sends the conference UUID plus the
     * leave message in one request.
     */
    private void forwardConfHistory() {
        IMRequest<BaseResponse> request = new IMRequest.Builder<BaseResponse>()
                .with(mActivity)
                .account(0)
                .action("forwardConfChat")
                .response(BaseResponse.class)
                .showLoading(true)
                .showFailedToast(true)
                .showErrorToast(true)
                .handleSocketDisconnected(true)
                .onRequestCallback(() -> {
                    ForwardContact forwardContact = ForwardHelper.forwardContact(mForward, mInviteeList);
                    return IMSDK.instance(mActivity).forwardConfHistory(0, mForward.getForwardExtra().getForwardedConfUUID(),
                            mForward.getLeaveMsg(), forwardContact.getSessionIds(), forwardContact.getUserIds());
                })
                .onResponseCallback((success, response) -> {
                    if (success) {
                        forwardMessageSuccess();
                    }
                })
                .build();
        request.send();
    }

    /**
     * Client-side path. Session targets get their messages right away, while user targets first
     * need a session, so completion is driven either by a fixed delay or by the last createSession
     * response.
     */
    private void forwardMessage() {
        L.d(TAG, "forwardMessage: ");

        ForwardContact forwardContact = ForwardHelper.forwardContact(mForward, mInviteeList);
        ArrayList<Long> sessionIdList = forwardContact.getSessionIds();
        ArrayList<Long> userIdList = forwardContact.getUserIds();

        L.d(TAG, "forwardMessage sessionIds: %d, userIds: %d", sessionIdList.size(), userIdList.size());

        // Walks backward so that remove(i) does not shift elements that are still to be visited.
        // Users now found with a cached single session move to the session list without a
        // duplicate check.
        for (int i = userIdList.size() - 1; i >= 0; i--) {
            Long userId = userIdList.get(i);
            IMSession session = SessionCache.newCache().findSingleSession(userId, false);

            if (session != null) {
                sessionIdList.add(session.getSessionId());
                userIdList.remove(i);
            }
        }

        L.d(TAG, "forwardMessage sessionIds: %d, userIds: %d", sessionIdList.size(), userIdList.size());

        showLoading();

        for (Long sessionId : sessionIdList) {
            forwardMessage(sessionId);
        }

        for (Long userId : userIdList) {
            mRequestQueue.add(createSession(userId));
        }
        // With no sessions to create, nothing would ever drain the queue, so the task finishes
        // itself after 500 ms. The no-arg Handler binds to the calling thread's Looper, so this
        // must run on a Looper thread.
        if (userIdList.isEmpty()) {
            new Handler().postDelayed(() -> {
                dismissLoading();
                forwardMessageSuccess();
            }, 500);
        }
    }

    /**
     * Re-reads the message list for each target. File messages start a local forward-file task and
     * tell the SDK the source session and file id. Merged messages are forwarded with their seq
     * and original session. Any other message is sent as type 1 text with its mention markup
     * flattened. A non-empty leave message follows the forwarded content.
     */
    private void forwardMessage(long targetSessionId) {
        L.d(TAG, "forwardMessage targetSessionId: %d", targetSessionId);

        List<HistoryMsg.MessageItem> messageList = ForwardHelper.forwardedMessageList(mForward);
        String leaveMsg = mForward.getLeaveMsg();

        for (HistoryMsg.MessageItem messageItem : messageList) {
            long sourceSessionId = messageItem.getSessionId();

            if (ChatHelper.isFileMsg(messageItem.getMsgType())) {
                FileMessageEntity fileMessage = ChatHelper.fileMessage(messageItem.getMsgBody());
                String path = messageItem.getFilePath();
                FileParameter parameter = FileParameterFactory.getForward(mActivity, 0, targetSessionId,
                        fileMessage, path, messageItem.getMsgType());

                FileTaskHelper.getInstance().forwardFile(mActivity, parameter);

                IMSDK.instance(mActivity).forwardFileMessage(0, sourceSessionId, fileMessage.getFileId(), parameter);
            } else if (ChatHelper.isMergedMessage(messageItem.getMsgType())) {
                IMSDK.instance(mActivity).sendForwardMsg(0, targetSessionId, messageItem.getMsgType(),
                        messageItem.getMsgBody(), ChatManager.newInstance().senderName(mActivity),
                        messageItem.getMsgSeq(), messageItem.getSessionId());
            } else {
                String text = ignoreAt(messageItem.getMsgBody());
                IMSDK.instance(mActivity).sendMessage(0, targetSessionId, 1, new ArrayList<>(),
                        text, "", ChatManager.newInstance().senderName(mActivity), null);
            }
        }

        if (!TextUtils.isEmpty(leaveMsg)) {
            IMSDK.instance(mActivity).sendMessage(0, targetSessionId, 1, new ArrayList<>(),
                    leaveMsg, "", ChatManager.newInstance().senderName(mActivity), null);
        }
    }

    /**
     * Requests a session whose only listed member is userId, and returns the request's tid so the
     * caller can queue it as pending.
     */
    private long createSession(long userId) {
        IMRequest<IMCreateSession> request = new IMRequest.Builder<IMCreateSession>()
                .with(mActivity)
                .action("createSession")
                .account(0)
                .response(IMCreateSession.class)
                .onRequestCallback(() -> {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(String.valueOf(userId));
                    return IMSDK.instance(mActivity).createSession(0, list, "", "",
                            false, false);
                })
                .onResponseCallback((success, imCreateSessionIMResponse) -> {
                    L.d(TAG, "createSession: %b", success);
                    if (success) {
                        // A successful response with no result skips forwarding but still takes
                        // part in the queue bookkeeping below.
                        IMCreateSession createSession = imCreateSessionIMResponse.getResult();
                        if (createSession != null) {
                            forwardMessage(createSession.getSessionId());
                            updateSessionCache(createSession);
                        }
                    }
                    // This runs on success and on failure alike, so a failed creation still lets
                    // the queue drain. Once it empties, the task finishes after 1000 ms.
                    mRequestQueue.remove(imCreateSessionIMResponse.getTid());
                    L.d(TAG, "createSession: %d", mRequestQueue.size());

                    if (mRequestQueue.isEmpty()) {
                        new Handler().postDelayed(() -> {
                            dismissLoading();
                            forwardMessageSuccess();
                        }, 1000);
                    }
                })
                .build();
        request.send();

        return request.getRequestTid();
    }

    /**
     * Caches a minimal record of the new session: its id, session type 1 and e2ee 0.
     */
    private void updateSessionCache(IMCreateSession method) {
        IMSession session = new IMSession();
        session.setSessionId(method.getSessionId());
        session.setSessionType( 1);
        session.setE2ee(0);
        SessionCache.newCache().updateIMSessionCache(session);
    }

    private String ignoreAt(String text) {
        Matcher matcher = EmojiUtil.PATTERN_AT.matcher(text);
        while (matcher.find()) {
            String org = matcher.group();
            text = text.replace(org, "@" + org.substring(org.indexOf(":") + 1, org.indexOf("」")));
        }
        return text;
    }

    /**
     * A single forwarded message forces type 1; otherwise the extra's own forward type is used.
     */
    private int fwdType(ForwardExtra forwardExtra) {
        if (forwardExtra.getForwardedMessage() != null) {
            return 1;
        }
        return forwardExtra.getForwardType();
    }

    /**
     * Exactly one of targetSessionId and targetPeerUserId is non-zero at each call site. A
     * download-file source fills the entity from the file bean. An image-viewer source uses file
     * type 3 and category 3. Any other source copies the single message's parsed file entity when
     * one exists, and keeps the empty entity when none does.
     */
    private void forwardFileParameter(ForwardExtra forwardExtra, long targetSessionId, long targetPeerUserId, long tid) {
        String path = "";
        int forwardedSource = forwardExtra.getForwardedSource();
        // 2: file, 3: picture
        int category = 2;
        FileMessageEntity fileMessage = new FileMessageEntity();

        if (ForwardedSources.SOURCE_CHAT_DOWNLOAD_FILE == forwardedSource) {
            FileListEntity.FileBean fileBean = forwardExtra.getForwardedFileBean();
            path = fileBean.getFilePath();
            fileMessage.setSize(String.valueOf(fileBean.getFileSize()));
            fileMessage.setFileId(fileBean.getFileId());
            fileMessage.setFileName(fileBean.getFileName());
            fileMessage.setFileType(fileBean.getFileType());
            fileMessage.setUrlSessionId(fileBean.getSessionId());
        } else if (ForwardedSources.SOURCE_CHAT_IMAGE_VIEWER == forwardedSource) {
            ChatImageViewerData chatImage = forwardExtra.getForwardedImageViewerData();
            path = chatImage.getFilePath();
            fileMessage.setFileId(chatImage.getFileId());
            fileMessage.setFileName(chatImage.getFileName());
            fileMessage.setFileType(3);
            fileMessage.setUrlSessionId(chatImage.getUrlSessionId());
            category = 3;
        } else {
            HistoryMsg.MessageItem messageItem = forwardExtra.getForwardedMessage();
            if (ChatHelper.isFileMsg(messageItem)) {
                FileMessageEntity fileObject = MessageBodyUtil.getFile(messageItem);
                if (fileObject != null) {
                    fileMessage = fileObject;
                }
            }
        }

        L.d_debug(TAG, "forwardFileParameter: %s, %s", fileMessage, path);

        FileParameter parameter = FileParameterFactory.getForward(mActivity, 0, targetSessionId,
                fileMessage, path, category, targetPeerUserId, tid);

        FileTaskHelper.getInstance().forwardFile(mActivity, parameter);
    }

    /**
     * Does nothing visible when there is no activity and no earlier dialog; it never shows a
     * second copy of a dialog already showing.
     */
    private void showLoading() {
        if (mActivity != null) {
            if (mLoading == null) {
                mLoading = new UCMLoading(mActivity);
            }
        }

        if (mLoading != null && !mLoading.isShowing()) {
            mLoading.show();
        }
    }

    private void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Reports whether the forward went only to the session it came from, then closes the activity.
     * Nothing happens when start never stored an activity.
     */
    private void forwardMessageSuccess() {
        L.d(TAG, "forwardMessageSeqSuccess: ");
        if (mActivity != null) {
            Intent intent = new Intent();
            intent.putExtra("isForwardCurrent", isForwardCurrentSession());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * True only when there are no user targets and exactly one session target equal to the source
     * session. The Long is unboxed here, so == compares values. The lists are rebuilt from the
     * forward and invitees, not taken from the ones used for sending.
     */
    private boolean isForwardCurrentSession() {
        ArrayList<Long> sessionIdList = ForwardHelper.forwardSessionIdList(mForward.getForwardSessions(), mInviteeList);
        ArrayList<Long> userIdList = ForwardHelper.forwardUserIdList(mForward.getForwardContacts(), mInviteeList);

        return userIdList.isEmpty() && sessionIdList.size() == 1
                && sessionIdList.get(0) == mForward.getForwardExtra().getForwardedSessionId();
    }

    /**
     * Fields are set only after all three checks pass, so a failed check leaves the task
     * unstarted.
     */
    private void checkRequireParameters(Activity context) throws NullPointerException {
        if (mForward == null) {
            throw new NullPointerException("forward is null");
        }
        if (mForward.getForwardExtra() == null) {
            throw new NullPointerException("forward extra is null");
        }
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        mActivity = context;
        mRequestQueue = new ArrayList<>();
    }

    /**
     * The sequence-number path is chosen exactly when ChatHelper.isFP7 is true for this context.
     */
    private boolean isForwardMsgSeq(Context context) {
        return ChatHelper.isFP7(context);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * build performs no validation; missing data only surfaces when start runs.
     */
    public static class Builder {

        Forward forward;

        List<InviteBean> forwardInvitees;

        public Builder forward(Forward forward) {
            this.forward = forward;
            return this;
        }

        public Builder forwardInvitees(List<InviteBean> forwardInvitees) {
            this.forwardInvitees = forwardInvitees;
            return this;
        }

        public Forward getForward() {
            return forward;
        }

        public List<InviteBean> getForwardInvitees() {
            return forwardInvitees == null ? new ArrayList<>() : forwardInvitees;
        }

        public ForwardTask build() {
            return new ForwardTask(this);
        }
    }
}
