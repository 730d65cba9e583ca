/*
 * Sends the server requests for fixing messages in a session, removing fixes, marking a fixed
 * message read, setting whether others may fix, and listing fixed messages. Each public method
 * builds an IMRequest on account 0 with an action name, supplies the IMSDK call as the request
 * callback, and passes the outcome to an optional listener. Single-item and callback-less
 * overloads forward to the list-taking versions with a one-element list or a null callback. The
 * class keeps no state; the toast flags differ per operation.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.FixMsgReq;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReadFixMsg;
import com.cynonex.im.sdk.entity.UnFixMsg;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class MessageFixedTask {
    public static final String TAG = "MessageFixedTask";

    public interface OnFixedMessageCallback {
        void onFixedMessage();
    }

    public interface OnFixedMessageCancelCallback {
        void onFixedMessageCancel();
    }

    public interface OnFixedMessageAllowCallback {
        void onFixedMessageAllow(boolean allow);
    }

    /**
     * items is null when the request fails or the response carries no result.
     */
    public interface OnFixedMessageListCallback {
        void onFixedMessageList(List<FixMsgResult.FixMsgItem> items);
    }

    /**
     * Instances hold no fields, so a new task per use shares nothing with others.
     */
    public static MessageFixedTask newTask() {
        return new MessageFixedTask();
    }

    /**
     * A null callback means the caller gets only the success toast.
     */
    public void fixedMessage(Context context, long id, HistoryMsg.MessageItem message) {
        fixedMessage(context, id, message, null);
    }

    /**
     * @param context context
     * @param message message item
     */
    public void fixedMessage(Context context, long id, HistoryMsg.MessageItem message,
            OnFixedMessageCallback callback) {
        // Wraps the message so both overloads build the same request.
        List<HistoryMsg.MessageItem> messageResults = new ArrayList<>();
        messageResults.add(message);

        fixedMessage(context, id, messageResults, callback);
    }

    /**
     * @param context  context
     * @param messages message items
     */
    public void fixedMessage(Context context, long id, List<HistoryMsg.MessageItem> messages) {
        fixedMessage(context, id, messages, null);
    }

    /**
     * @param context  context
     * @param messages message items
     */
    public void fixedMessage(Context context, long id, List<HistoryMsg.MessageItem> messages,
            OnFixedMessageCallback callback) {
        // The operator name and the per-message requests are built inside the request callback, so
        // they use the cached account and message names at send time; each FixMsgReq carries only
        // the seq and name.
        new IMRequest.Builder<FixMsgResult>().
                with(context).
                account(0).
                action("fixMsg").
                response(FixMsgResult.class).
                showErrorToast(true).
                showFailedToast(true).
                onRequestCallback(() -> {
                    String operator =
                            ContactHelper.fullName(context, ContactCache.newCache().getMeAccount());
                    ArrayList<FixMsgReq> messageList = new ArrayList<>();
                    for (HistoryMsg.MessageItem message : messages) {
                        FixMsgReq fixMsgReq = new FixMsgReq();
                        fixMsgReq.setMsgSeq(message.getMsgSeq());
                        fixMsgReq.setName(message.getName());
                        messageList.add(fixMsgReq);
                    }

                    return IMSDK.instance(context)
                            .fixMsg(0, id, operator, messageList);
                }).
                onResponseCallback((isOk, response) -> {
                    L.d(TAG, "fixedMessage: %b", isOk);

                    // The callback runs before the toast whether or not the request succeeded, so
                    // a listener cannot tell the two apart; the success toast appears only when
                    // isOk.
                    if (callback != null) {
                        callback.onFixedMessage();
                    }

                    if (isOk) {
                        Toast.makeText(context,
                                context.getString(R.string.chat_message_fixed_success),
                                Toast.LENGTH_SHORT).show();
                    }
                }).build().
                send();
    }

    /**
     * cancel message fixed
     *
     * @param context      context
     * @param msgSeq       session id
     * @param pinMessageId pinMessage id
     */
    public void cancelFixedMessage(Context context, long msgSeq, long pinMessageId) {
        // The first long is forwarded as the id of the list overload, and pinMessageId becomes the
        // only entry of the list.
        cancelFixedMessage(context, msgSeq, pinMessageId, null);
    }

    /**
     * cancel message fixed
     *
     * @param context      context
     * @param msgSeq       sessionId
     * @param pinMessageId pinMessage id
     * @param callback     callback
     */
    public void cancelFixedMessage(Context context, long msgSeq, long pinMessageId,
            OnFixedMessageCancelCallback callback) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(pinMessageId);

        cancelFixedMessage(context, msgSeq, ids, callback);
    }

    /**
     * cancel message fixed
     *
     * @param context context
     * @param id      sessionId
     * @param msgSeq  msgSeq
     */
    public void cancelFixedMessage(Context context, long id, ArrayList<Long> msgSeq) {
        cancelFixedMessage(context, id, msgSeq, null);
    }

    /**
     * cancel message fixed
     *
     * @param context  context
     * @param id       sessionId
     * @param msgSeq   msgSeq
     * @param callback callback
     */
    public void cancelFixedMessage(Context context, long id, ArrayList<Long> msgSeq,
            OnFixedMessageCancelCallback callback) {
        // Failure toasts are on but error toasts are off; the callback runs on any outcome without
        // being told whether it succeeded.
        new IMRequest.Builder<UnFixMsg>().
                with(context).
                account(0).
                action("unFixMsg").
                response(UnFixMsg.class).
                showFailedToast(true).
                showErrorToast(false).
                onRequestCallback(
                        () -> IMSDK.instance(context).unFixMsg(0,
                                id, msgSeq)).onResponseCallback((isOk, response) -> {
            L.d(TAG, "cancelFixedMessage: %b", isOk);
            if (callback != null) {
                L.d(TAG, "cancelFixedMessage: ");
                callback.onFixedMessageCancel();
            }
        }).build().send();
    }

    /**
     * read fixed message
     *
     * @param context    context
     * @param id         sessionId
     * @param pinMessage msgSeq
     */
    public void readFixedMessage(Context context, long id, long pinMessage) {
        // The outcome is only recorded in the log; no callback is offered.
        new IMRequest.Builder<ReadFixMsg>().with(context).account(0)
                .action("readFixMsg").response(ReadFixMsg.class).showErrorToast(true)
                .showFailedToast(true).onRequestCallback(
                        () -> IMSDK.instance(context).readFixMsg(0, id,
                                pinMessage)).onResponseCallback((isOk, response) -> {
            L.d(TAG, "readFixedMessage: %b", isOk);
        }).build().send();
    }

    /**
     * allow others to fixed messages
     *
     * @param context    context
     * @param id         sessionId
     * @param allowValue allow value
     * @param callback   callback
     */
    public void allowFixedMessage(Context context, long id, int allowValue,
            OnFixedMessageAllowCallback callback) {
        // Only allowValue 1 sends true; any other value, such as 0 or 2, sends false. The callback
        // receives whether the request succeeded, not the value that was set.
        new IMRequest.Builder<BaseResponse>().with(context)
                .action("setAllowFixMsg")
                .account(0)
                .response(BaseResponse.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context)
                        .setAllowFixMsg(0, id,
                                1 == allowValue))
                .onResponseCallback((isOk, response) -> {
                    L.d(TAG, "allowFixedMessage: %b", isOk);
                    if (callback != null) {
                        callback.onFixedMessageAllow(isOk);
                    }
                })
                .build()
                .send();
    }

    /**
     * fixed message list
     *
     * @param context  context
     * @param id       sessionId
     * @param msgSeq   msgSeq
     * @param callback callback
     */
    public void getFixedMessages(Context context, long id, long msgSeq,
            OnFixedMessageListCallback callback) {
        // Uses the same "getFixMsg" action as getFixedMessage but with trailing arguments 1 and 20
        // instead of 0 and 1, and with error toasts on and failure toasts off.
        new IMRequest.Builder<FixMsgResult>().
                with(context).
                account(0).
                action("getFixMsg").
                response(FixMsgResult.class).
                showErrorToast(true).
                showFailedToast(false).
                onRequestCallback(() -> IMSDK.instance(context)
                        .getFixMsg(0, id, msgSeq, 1,
                                20)).onResponseCallback((isOk, response) -> {
            L.d(TAG, "getFixedMessages response: %b", isOk);
            if (callback != null) {
                if (isOk) {
                    FixMsgResult result = response.getResult();
                    // A successful response with no result still reaches the callback, as null.
                    callback.onFixedMessageList(result != null ? result.getMsg() : null);
                } else {
                    callback.onFixedMessageList(null);
                }
            }
        }).build().send();
    }

    /**
     * fixed message list
     *
     * @param context  context
     * @param id       sessionId
     * @param msgSeq   msgSeq
     * @param callback callback
     */
    public void getFixedMessage(Context context, long id, long msgSeq,
            OnFixedMessageListCallback callback) {
        // No toast flags are set here, so the builder's defaults apply; the callback gets null on
        // failure or when the result is missing.
        new IMRequest.Builder<FixMsgResult>().
                with(context).
                account(0).
                action("getFixMsg").
                response(FixMsgResult.class).
                onRequestCallback(() -> IMSDK.instance(context)
                        .getFixMsg(0, id, msgSeq, 0,
                                1)).
                onResponseCallback((isOk, response) -> {
                    L.d(TAG, "getFixedMessage response: %b", isOk);
                    if (callback != null) {
                        if (isOk) {
                            FixMsgResult result = response.getResult();

                            callback.onFixedMessageList(result != null ? result.getMsg() : null);
                        } else {
                            callback.onFixedMessageList(null);
                        }
                    }
                }).
                build().
                send();
    }
}
