/*
 * Wraps the SDK's message-favorite calls: adding messages as favorites or reminders, removing
 * them, listing them and checking whether a favorited message can still be opened. Each public
 * method builds one IMRequest whose request callback calls the SDK and whose response callback
 * unpacks the result and notifies an optional listener. Every request is sent with account 0,
 * whatever account the caller passes; that account only feeds the display names built by
 * ChatHelper.chatUsername. The class keeps no state, so one instance from newTask can serve many
 * calls.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.DeleteMsgFavoriteResp;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MessageSaveTask {
    public static final String TAG = "MessageFavoriteTask";

    public static MessageSaveTask newTask() {
        return new MessageSaveTask();
    }

    /**
     * A plain favorite: timestamp -1 becomes a null reminder time in the request and selects the
     * favorite failure text.
     */
    public void saveMessage(Context context, int account, long sessionId, HistoryMsg.MessageItem messageItem, OnMessageSavedCallback callback) {
        executeSaveMessage(context, sessionId, msgSeqList(messageItem), msgNameList(context, account, messageItem), -1L, callback);
    }

    /**
     * Sends the same request with a reminder time. A positive timestamp is sent as-is and switches
     * the failure text to the reminder one. A timestamp of 0 is still sent, but failedMsg then
     * picks the favorite text.
     */
    public void reminderMessage(Context context, int account, long sessionId, HistoryMsg.MessageItem messageItem, long timestamp, OnMessageSavedCallback callback) {
        executeSaveMessage(context, sessionId, msgSeqList(messageItem), msgNameList(context, account, messageItem), timestamp, callback);
    }

    /**
     * Batch form; the sequence and name lists are built in the same order, so index i in both
     * refers to messageItems[i].
     */
    public void saveMessages(Context context, int account, long sessionId, List<HistoryMsg.MessageItem> messageItems, OnMessageSavedCallback callback) {
        executeSaveMessage(context, sessionId, msgSeqList(messageItems), msgNameList(context, account, messageItems), -1L, callback);
    }

    /**
     * Wraps one item in a list so the single and batch paths share the stream mapping.
     */
    private List<Long> msgSeqList(HistoryMsg.MessageItem messageItem) {
        List<HistoryMsg.MessageItem> messageItems = new ArrayList<>();
        messageItems.add(messageItem);
        return msgSeqList(messageItems);
    }

    private List<Long> msgSeqList(List<HistoryMsg.MessageItem> messageItems) {
        return messageItems.stream().map(HistoryMsg.MessageItem::getMsgSeq).collect(Collectors.toList());
    }

    private List<String> msgNameList(Context context, int account, HistoryMsg.MessageItem messageItem) {
        List<HistoryMsg.MessageItem> messageItems = new ArrayList<>();
        messageItems.add(messageItem);
        return msgNameList(context, account, messageItems);
    }

    private List<String> msgNameList(Context context, int account, List<HistoryMsg.MessageItem> messageItems) {
        // One name per item, as resolved by ChatHelper for the given account.
        return messageItems.stream().map(e -> ChatHelper.chatUsername(context, account, e)).collect(Collectors.toList());
    }

    private void executeSaveMessage(Context context, long sessionId, List<Long> msgSeqList, List<String> msgNameList, long timestamp, OnMessageSavedCallback callback) {
        L.d(TAG, "addMessageFavorite sessionId: %d, msgList: %s", sessionId, msgSeqList);

        // Negative timestamps are sent as null, so no reminder time is requested; otherwise the
        // value is boxed, e.g. -1 gives null and 0 gives 0. The text from failedMsg is given to
        // the builder and also used for the explicit toast below.
        new IMRequest.Builder<AddMsgFavorite>()
                .with(context)
                .account(0)
                .action("addMsgFavorite")
                .response(AddMsgFavorite.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .failedMsg(failedMsg(context, timestamp))
                .onRequestCallback(() -> IMSDK.instance(context).addMsgFavorite(0, sessionId, msgSeqList, msgNameList, timestamp < 0 ? null : Long.valueOf(timestamp)))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b", success);
                    // The listener hears only about success; failures are reported to the user by
                    // toast.
                    if (success && callback != null) {
                        callback.onMessageSaved();
                    }
                    if (!success) {
                        Toast.makeText(context, failedMsg(context, timestamp), Toast.LENGTH_SHORT).show();
                    }
                })
                .build().send();
    }

    private String failedMsg(Context context, long timestamp) {
        // Only a positive timestamp means a reminder; e.g. 1 picks the reminder text while -1 or 0
        // pick the favorite text.
        if (timestamp > 0) {
            return context.getString(R.string.chat_message_reminder_setting_failed);
        }
        return context.getString(R.string.chat_message_favorite_failed);
    }

    /**
     * Convenience form that removes a single favorite by wrapping its sequence in a list.
     */
    public void cancelSavedMessage(Context context, long msgSeq, OnMessageCancelSavedCallback callback) {
        List<Long> msgSeqList = new ArrayList<>();
        msgSeqList.add(msgSeq);
        cancelSavedMessage(context, msgSeqList, callback);
    }

    public void cancelSavedMessage(Context context, List<Long> msgSeqList, OnMessageCancelSavedCallback callback) {
        new IMRequest.Builder<DeleteMsgFavoriteResp>()
                .with(context)
                .account(0)
                .action("deleteMsgFavorite")
                .response(DeleteMsgFavoriteResp.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).deleteMsgFavorite(0, msgSeqList))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b", success);
                    if (success) {
                        DeleteMsgFavoriteResp result = response.getResult();
                        // The listener gets the SDK's delete response only when the call succeeded
                        // and returned a body; on failure nothing is delivered beyond the
                        // builder's toasts.
                        if (callback != null && result != null) {
                            callback.onMessageCancelSaved(result);
                        }
                    }
                }).build().send();
    }

    public void getSavedMessage(Context context, long sessionId, OnMessageSavedListCallback callback) {
        // Default query: an empty time anchor and sequence 0 as the starting point.
        getSavedMessage(context, sessionId, "", 0, callback);
    }

    public void getSavedMessage(Context context, long sessionId, String timeAnchor, long msgSeq, OnMessageSavedListCallback callback) {
        // Passes a fixed count of 20 plus the caller's anchor and sequence to getMsgFavoriteList.
        new IMRequest.Builder<MsgFavoriteList>()
                .with(context)
                .account(0)
                .action("getMsgFavoriteList")
                .response(MsgFavoriteList.class)
                .onRequestCallback(() -> IMSDK.instance(context).getMsgFavoriteList(0, sessionId, true, 20, timeAnchor, msgSeq))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b", success);
                    if (callback != null) {
                        // The list handed to the listener is never null. It stays empty on failure
                        // or when the result is missing, so callers must check success to tell an
                        // empty list from an error.
                        List<MsgFavoriteList.MsgFavoriteItem> items = new ArrayList<>();
                        if (success) {
                            MsgFavoriteList result = response.getResult();
                            if (result != null) {
                                items.addAll(result.getMsg());
                            }
                        }

                        callback.onMessageSavedList(success, items);
                    }
                })
                .build().send();
    }


    public void checkMessageViewable(Context context, MsgFavoriteList.MsgFavoriteItem item, OnMessageSavedMsgCheckCallback callback) {
        int sessionType = item.getSessionType();
        L.d(TAG, "checkMessageViewable sessionType: %d", sessionType);
        // Session type 10 is refused locally with a toast. No request is made and the callback is
        // not invoked.
        if (10 == sessionType) {
            Toast.makeText(context, context.getString(R.string.chat_fav_message_not_view_conf_message), Toast.LENGTH_SHORT).show();
            return;
        }

        new IMRequest.Builder<BaseResponse>()
                .with(context).
                account(0)
                .action("checkMsgViewable")
                .response(BaseResponse.class)
                .onRequestCallback(() -> IMSDK.instance(context).checkMsgViewable(0, item.getSessionId(), item.getMsgSeq()))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "checkMessageViewable: %b", success);
                    // Only a viewable result reaches the callback, always with true; a failure is
                    // shown as a toast chosen by retCode, and the callback stays silent.
                    if (success) {
                        if (callback != null) {
                            callback.onMessageSavedMsgCheck(true);
                        }
                    } else {
                        int retCode = response.getRetCode();
                        L.d(TAG, "checkMessageViewable " + " retCode: %d", retCode);
                        // retCodes 443 and 538 each map to their own toast text; any other failure
                        // code falls back to a third text.
                        if (443 == retCode) {
                            Toast.makeText(context, context.getString(R.string.chat_fav_message_not_view_exit_group_message), Toast.LENGTH_SHORT).show();
                        } else if (538 == retCode) {
                            Toast.makeText(context, context.getString(R.string.chat_fav_message_not_view_conf_message), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.chat_fav_message_not_view_deleted_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build().send();

    }

    public interface OnMessageSavedCallback {
        void onMessageSaved();
    }

    public interface OnMessageCancelSavedCallback {
        void onMessageCancelSaved(DeleteMsgFavoriteResp response);
    }

    public interface OnMessageSavedMsgCheckCallback {
        void onMessageSavedMsgCheck(boolean success);
    }

    public interface OnMessageSavedListCallback {
        void onMessageSavedList(boolean success, List<MsgFavoriteList.MsgFavoriteItem> items);
    }
}
