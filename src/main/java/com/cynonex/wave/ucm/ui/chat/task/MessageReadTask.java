/*
 * Marks one message of a session as read and reports the outcome through
 * onMessageReadTaskCallback. execute stores the target account, session and sequence in fields,
 * then getMessage looks for the message locally. If nothing is found, a getSpecifiedMsg request
 * fetches it from the server first. Either way readMessage sends a sessionRead request carrying
 * the message's read info, and onResponse passes the result to the caller's callback.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.List;
import java.util.Map;

public class MessageReadTask {
    public static final String TAG = "MessageReadTask";

    onMessageReadTaskCallback mCallback;
    Context mContext;
    /**
     * The request lambdas read these fields when they run rather than capturing execute's
     * arguments, so calling execute again on the same instance changes what a pending request
     * sends.
     */
    int targetAccount;
    long targetSessionId;
    long targetMsgSeq;

    public MessageReadTask(Context context) {
        this.mContext = context;
    }

    public void execute(int account, long sessionId, long msgSeq, onMessageReadTaskCallback callback) {
        L.d(TAG, "read message account: %d, sessionId: %d, msgSeq: %d", account, sessionId, msgSeq);

        this.targetAccount = account;
        this.targetSessionId = sessionId;
        this.targetMsgSeq = msgSeq;
        this.mCallback = callback;

        // A sequence of zero or below ends the task before any lookup or request, and the callback
        // is not invoked.
        if (msgSeq <= 0) {
            return;
        }

        HistoryMsg.MessageItem item = getMessage();
        if (item == null) {
            new IMRequest.Builder<HistoryMsg>()
                    .with(mContext)
                    .action("getSpecifiedMsg")
                    .account(account)
                    .response(HistoryMsg.class)
                    .onRequestCallback(() -> {
                        L.d(TAG, "getSpecifiedMsg requestBody sessionId: %d, msgSeq: %d", targetSessionId, targetMsgSeq);
                        // Fetches just the target message so its read info can be attached to the
                        // sessionRead call below.
                        return IMSDK.instance(mContext).getSpecifiedMsg(targetAccount, targetSessionId, targetMsgSeq);
                    })
                    .onResponseCallback((success, response) -> {
                        L.d(TAG, "getSpecifiedMsg onResponse: %b", success);
                        if (success) {
                            HistoryMsg historyMsg = response.getResult();
                            if (historyMsg != null) {
                                List<HistoryMsg.MessageItem> messageItems = historyMsg.getMsgList();
                                L.d(TAG, "getSpecifiedMsg: " + messageItems);
                                // Only the first returned item is used; a successful response with
                                // a null or empty list reaches neither readMessage nor the
                                // callback.
                                if (messageItems != null && !messageItems.isEmpty()) {
                                    readMessage(messageItems.get(0));
                                }
                            }
                        } else {
                            onResponse(false);
                        }
                    })
                    .build().send();
        } else {
            readMessage(item);
        }
    }

    private void readMessage(HistoryMsg.MessageItem item) {
        new IMRequest.Builder<BaseResponse>()
                .with(mContext)
                .account(targetAccount)
                .action("sessionRead")
                .response(BaseResponse.class)
                .onRequestCallback(() -> {
                    // The sequence sent is targetMsgSeq, not the item's own; the item only
                    // supplies msgReadInfo.
                    String msgReadInfo = item.getMsgReadInfo();
                    L.d(TAG, "readMessage requestBody sessionId: %d, msgSeq: %d, msgReadInfo: %s", targetSessionId, targetMsgSeq, msgReadInfo);
                    return IMSDK.instance(mContext).readMessage(targetAccount, targetSessionId, targetMsgSeq, msgReadInfo);
                })
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "readMessage onResponse: %b", success);
                    onResponse(success);
                })
                .build().send();
    }

    private void onResponse(boolean success) {
        L.d(TAG, "onResponse: %b", success);
        // The callback is optional; with null the outcome is only logged.
        if (mCallback != null) {
            mCallback.onMessageRead(success);
        }
    }

    private HistoryMsg.MessageItem getMessage() {
        HistoryMsg.MessageItem item = null;
        // Account 0 reads the message from the local IM database and builds a minimal item holding
        // only the sequence and read info; any other account asks the SDK for a meeting chat
        // message. A null from either path makes execute fetch the message from the server.
        if (targetAccount == 0) {
            IMMessage message = IMDBCommon.getMessage(mContext, targetSessionId, targetMsgSeq);
            if (message != null) {
                item = new HistoryMsg.MessageItem();
                item.setMsgSeq(targetMsgSeq);
                // The stored read info is a JSON string and is parsed into a Map for the item.
                item.setMsgReadInfo(GsonUtil.fromJson(message.getMsgReadInfo(), Map.class));
            }
        } else {
            item = IMSDK.instance(mContext).getMeetingChatMessage(mContext, targetSessionId, targetMsgSeq);
        }
        return item;
    }

    public interface onMessageReadTaskCallback {
        void onMessageRead(boolean success);
    }
}
