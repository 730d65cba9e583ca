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

/**
 * Wraps IM favorite requests; every request goes through account 0.
 */
public class MessageFavoriteTask {

    public static final String TAG = "MessageFavoriteTask";

    public static MessageFavoriteTask newTask() {
        return new MessageFavoriteTask();
    }

    /**
     * Add message to favorite.
     *
     * @param context     The Context.
     * @param sessionType The session type of message session.
     * @param sessionId   The session id of message session.
     * @param msg         The message which will be added to favorite.
     */
    public void addMessageFavorite(Context context, int sessionType, long sessionId, HistoryMsg.MessageItem msg) {
        addMessageFavorite(context, sessionType, sessionId, msg, null);
    }

    /**
     * Add message to favorite.
     *
     * @param context     The Context.
     * @param sessionType The session type of message session.
     * @param sessionId   The session id of message session.
     * @param msg         The message which will be added to favorite.
     * @param callback    The OnMessageFavoriteCallback callback.
     */
    public void addMessageFavorite(
            Context context, int sessionType, long sessionId, HistoryMsg.MessageItem msg,
            OnMessageFavoriteCallback callback
    ) {
        ArrayList<Long> msgList = new ArrayList<>();
        ArrayList<String> userIdList = new ArrayList<>();
        // A single message becomes one-element lists; msgList and userIdList must stay the same
        // length and order.
        msgList.add(msg.getMsgSeq());
        userIdList.add(ChatHelper.chatUsername(context, sessionType, msg));
        addMessageFavorite(context, sessionId, msgList, userIdList, callback);
    }


    /**
     * Add messages to favorite.
     *
     * @param context     The Context.
     * @param sessionType The session type of message session.
     * @param sessionId   The session id of message session.
     * @param msgList     The messages which will be added to favorite.
     */
    public void addMessageFavorites(
            Context context, int sessionType, long sessionId, List<HistoryMsg.MessageItem> msgList
    ) {
        addMessageFavorites(context, sessionType, sessionId, msgList, null);
    }

    /**
     * Add messages to favorite.
     *
     * @param context     The Context.
     * @param sessionType The session type of message session.
     * @param sessionId   The session id of message session.
     * @param msgList     The messages which will be added to favorite.
     * @param callback    The OnMessageFavoriteCallback callback.
     */
    public void addMessageFavorites(
            Context context, int sessionType, long sessionId, List<HistoryMsg.MessageItem> msgList,
            OnMessageFavoriteCallback callback
    ) {
        ArrayList<Long> msgSeqList = new ArrayList<>();
        ArrayList<String> userIdList = new ArrayList<>();
        // Builds parallel lists: the sequence and sender name at each position belong to the same
        // message.
        for (HistoryMsg.MessageItem msg : msgList) {
            msgSeqList.add(msg.getMsgSeq());
            userIdList.add(ChatHelper.chatUsername(context, sessionType, msg));
        }
        addMessageFavorite(context, sessionId, msgSeqList, userIdList, callback);
    }

    private void addMessageFavorite(
            Context context, long sessionId, List<Long> msgList, List<String> userIdList,
            OnMessageFavoriteCallback callback
    ) {
        L.d(TAG, "addMessageFavorite sessionId: %d, msgList: %s", sessionId, msgList);
        new IMRequest.Builder<AddMsgFavorite>()
                .with(context)
                .account(0)
                .action("addMsgFavorite")
                .response(AddMsgFavorite.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .failedMsg(context.getString(R.string.chat_message_favorite_failed))
                .onRequestCallback(() -> IMSDK.instance(context).addMsgFavorite(
                        0, sessionId, msgList, userIdList
                ))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b", success);
                    // The callback runs only on success, but a toast is shown either way.
                    if (success && callback != null) {
                        callback.onMessageFavorite();
                    }
                    // Both success and failure show a toast here even though failed and error
                    // toasts are also turned on in the builder.
                    Toast.makeText(context, context.getString(
                            success ? R.string.chat_message_favorite_success : R.string.chat_message_favorite_failed
                    ), Toast.LENGTH_SHORT).show();
                })
                .build()
                .send();
    }

    /**
     * Cancel message favorite.
     *
     * @param context    The Context.
     * @param favoriteId The favorite id of message.
     * @param callback   The OnMessageCancelFavoriteCallback callback.
     */
    public void cancelMessageFavorite(Context context, long favoriteId, OnMessageCancelFavoriteCallback callback) {
        List<Long> favoriteIds = new ArrayList<>();
        favoriteIds.add(favoriteId);
        cancelMessageFavorite(context, favoriteIds, callback);
    }

    /**
     * Cancel message favorite.
     *
     * @param context     The Context.
     * @param favoriteIds The list of favorite id .
     * @param callback    The OnMessageCancelFavoriteCallback callback.
     */
    public void cancelMessageFavorite(Context context, List<Long> favoriteIds, OnMessageCancelFavoriteCallback callback) {
        new IMRequest.Builder<DeleteMsgFavoriteResp>()
                .with(context)
                .account(0)
                .action("deleteMsgFavorite")
                .response(DeleteMsgFavoriteResp.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).deleteMsgFavorite(
                        0, favoriteIds
                ))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b", success);
                    // The callback is skipped when the request fails or the result is null, so
                    // callers get no failure signal.
                    if (success) {
                        DeleteMsgFavoriteResp result = response.getResult();
                        if (callback != null && result != null) {
                            callback.onMessageCancelFavorite(result);
                        }
                    }
                })
                .build()
                .send();
    }

    /**
     * Get message to favorite.
     *
     * @param context   The Context.
     * @param sessionId The session id of message session.
     * @param callback  The OnMessageFavoriteListCallback callback.
     */
    public void getMessageFavorite(Context context, long sessionId, OnMessageFavoriteListCallback callback) {
        // Empty keyword and 0 start time are passed as the defaults for an unfiltered list.
        getMessageFavorite(context, sessionId, "", 0, callback);
    }

    /**
     * Get message to favorite.
     *
     * @param context         The Context.
     * @param sessionId       The session id of message session.
     * @param keyword         The keyword of message.
     * @param startTimeFilter The starting time of message.
     * @param callback        The OnMessageFavoriteListCallback callback.
     */
    public void getMessageFavorite(
            Context context, long sessionId, String keyword, long startTimeFilter,
            OnMessageFavoriteListCallback callback
    ) {
        new IMRequest.Builder<MsgFavoriteList>()
                .with(context)
                .account(0)
                .action("getMsgFavoriteList")
                .response(MsgFavoriteList.class)
                .onRequestCallback(() -> IMSDK.instance(context).getMsgFavoriteList(
                        0,
                        sessionId, true, 20, keyword, startTimeFilter
                ))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b", success);
                    // The callback always gets a non-null list, empty when the request fails or
                    // there is no result.
                    if (callback != null) {
                        List<MsgFavoriteList.MsgFavoriteItem> msgList = new ArrayList<>();
                        if (success) {
                            MsgFavoriteList result = response.getResult();
                            if (result != null) {
                                msgList.addAll(result.getMsg());
                            }
                        }
                        callback.onMessageFavoriteList(success, msgList);
                    }
                })
                .build()
                .send();
    }

    /**
     * Check whether message in favorite is viewable.
     *
     * @param context      The Context.
     * @param favoriteItem The MsgFavoriteItem of message.
     * @param callback     The OnMessageFavoriteMsgCheckCallback callback.
     */
    public void checkMessageViewable(
            Context context, MsgFavoriteList.MsgFavoriteItem favoriteItem, OnMessageFavoriteMsgCheckCallback callback
    ) {
        int sessionType = favoriteItem.getSessionType();
        L.d(TAG, "checkMessageViewable sessionType: %d", sessionType);
        // Session type 10 is rejected locally with the conference message toast, and no request is
        // sent.
        if (10 == sessionType) {
            Toast.makeText(context, context.getString(
                    R.string.chat_fav_message_not_view_conf_message
            ), Toast.LENGTH_SHORT).show();
            return;
        }

        new IMRequest.Builder<BaseResponse>()
                .with(context)
                .account(0)
                .action("checkMsgViewable")
                .response(BaseResponse.class)
                .onRequestCallback(() -> IMSDK.instance(context).checkMsgViewable(
                        0,
                        favoriteItem.getSessionId(), favoriteItem.getMsgSeq()
                ))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "checkMessageViewable: %b", success);
                    if (success) {
                        // Only success reaches the callback; on failure the user gets a toast and
                        // the callback is never called.
                        if (callback != null) {
                            callback.onMessageFavoriteMsgCheck(true);
                        }
                    } else {
                        int retCode = response.getRetCode();
                        L.d(TAG, "checkMessageViewable  retCode: %d", retCode);
                        // Return code 443 shows the left-group message and 538 the conference
                        // message; any other failure is reported as a deleted message.
                        if (443 == retCode) {
                            Toast.makeText(context, context.getString(
                                    R.string.chat_fav_message_not_view_exit_group_message
                            ), Toast.LENGTH_SHORT).show();
                        } else if (538 == retCode) {
                            Toast.makeText(context, context.getString(
                                    R.string.chat_fav_message_not_view_conf_message
                            ), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(
                                    R.string.chat_fav_message_not_view_deleted_message
                            ), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build()
                .send();
    }

    public interface OnMessageFavoriteCallback {
        /**
         * Called immediate when get {@link #addMessageFavorite} call back.
         */
        void onMessageFavorite();
    }

    public interface OnMessageCancelFavoriteCallback {
        /**
         * Called immediate when get {@link #cancelMessageFavorite} call back.
         */
        void onMessageCancelFavorite(DeleteMsgFavoriteResp result);
    }

    public interface OnMessageFavoriteListCallback {
        /**
         * Called immediate when get {@link #getMessageFavorite} call back.
         */
        void onMessageFavoriteList(boolean success, List<MsgFavoriteList.MsgFavoriteItem> msgList);
    }

    public interface OnMessageFavoriteMsgCheckCallback {
        /**
         * Called immediate when get {@link #checkMessageViewable} call back.
         */
        void onMessageFavoriteMsgCheck(boolean viewable);
    }
}
