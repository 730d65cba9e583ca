/*
 * Asks the server which users have read given messages, with one path for @-mentions in the user's
 * own messages and one for plain read status. Both paths build AtUserReadStatusRequestEntity
 * lists, send them with the "getReadStatus" action through IMRequest, and pass the result to
 * callback(), which flattens it into a map from msgSeq to reader ids. Both paths share the single
 * stored callback: each request replaces it, and responses are delivered to whichever callback is
 * stored when they arrive, not the one passed with that request. clear() drops it, so later
 * responses are only logged.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.AtReadStatusResponseEntity;
import com.cynonex.im.sdk.entity.AtUserReadStatusRequestEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class MessageAtReadStatusTask {

    public static final String TAG = "MessageReadAtTask";

    /**
     * Shared by both request paths and read only when a response arrives; null after clear().
     */
    OnMessageReadStatusCallback mCallback;

    /**
     * msgStatus maps each msgSeq in the response to its read list; success is false only on the
     * plain read status failure path.
     */
    public interface OnMessageReadStatusCallback {
        void onMessageReadStatus(boolean success, AtReadStatusResponseEntity result,
                Map<Long/*seq*/, List<Long>/*read list*/> msgStatus);
    }

    /**
     * get at message user read info
     *
     * @param context context
     * @param account account type
     * @param groupId group id
     * @param message history message item
     */
    public void atMessageUserReadStatus(Context context, int account, long groupId,
            HistoryMsg.MessageItem message, OnMessageReadStatusCallback callback) {
        // Wraps the single message so both overloads share one request builder.
        List<HistoryMsg.MessageItem> messages = new ArrayList<>();
        messages.add(message);

        atMessageUserReadStatus(context, account, groupId, messages, callback);
    }

    /**
     * get at message user read info
     *
     * @param context  context
     * @param account  account type
     * @param groupId  group id
     * @param messages history messages
     */
    public void atMessageUserReadStatus(Context context, int account, long groupId,
            List<HistoryMsg.MessageItem> messages, OnMessageReadStatusCallback callback) {
        // When no message yields a mention to query, the method returns and the callback is never
        // called.
        mCallback = callback;
        List<AtUserReadStatusRequestEntity> entities =
                atMessageUserReadStatusRequest(account, messages);

        if (entities.isEmpty()) {
            L.w(TAG, "atMessageUserReadStatus: at message list is empty");
            return;
        }

        new IMRequest.Builder<AtReadStatusResponseEntity>().
                with(context).
                action("getReadStatus").
                account(account).
                response(AtReadStatusResponseEntity.class).
                onRequestCallback(() -> IMSDK.instance(context)
                        .getAtUserReadStatus(account, groupId, entities)).
                onResponseCallback((isOk, response) -> {
                    // Only a successful, non-null result reaches the caller; a failure or null
                    // result is only logged on this path.
                    if (isOk) {
                        final AtReadStatusResponseEntity result = response.getResult();
                        if (result != null) {
                            callback(isOk, result);
                        } else {
                            L.w(TAG,
                                    "atMessageUserReadStatus: result is null");
                        }
                    } else {
                        L.w(TAG,
                                "atMessageUserReadStatus: request failed and error code %d",
                                response.getRetCode());
                    }
                }).build().send();
    }

    /**
     * create at message request data for user read list
     *
     * @param account  account type
     * @param messages message items
     * @return request data
     */
    private List<AtUserReadStatusRequestEntity> atMessageUserReadStatusRequest(int account,
            List<HistoryMsg.MessageItem> messages) {
        // Only messages that are of type 1 and whose from/to id isMe accepts are scanned. For a
        // match such as "@123:Name", the id is the text between the first '@' and the first ':',
        // here "123".
        List<AtUserReadStatusRequestEntity> requestEntities = new ArrayList<>();

        for (HistoryMsg.MessageItem messageItem : messages) {
            //filter outgoing message
            final boolean isMe = ChatManager.newInstance().isMe(messageItem.getFromToLong());
            final boolean atMessage = 1 == messageItem.getMsgType();
            final long msgSeq = messageItem.getMsgSeq();

            if (atMessage && isMe) {
                List<Long> atList = new ArrayList<>();
                int start = 0;
                String msg = messageItem.getMsgBody();
                Matcher matcher = EmojiUtil.PATTERN_AT.matcher(msg);

                // find(start) resets the matcher and searches from start, and start moves to the
                // end of each match before any continue, so every mention is visited once and the
                // loop ends.
                while (matcher.find(start)) {
                    String atStr = matcher.group();
                    int lastSingleAt = atStr.indexOf("@");
                    int doubleDot = atStr.indexOf(":");
                    String id = atStr.substring(lastSingleAt + 1, doubleDot);
                    start = matcher.end();

                    // A mention of "all" names no single user, so it adds nothing to the request.
                    if ("all".equals(id)) {
                        // at all, ignore
                        continue;
                    }

                    // filter at id
                    long userId =
                            filterUserId(account, ContactHelper.safeLong(id),
                                    messageItem.getReadAtList());
                    // A zero return means the id was dropped; filterUserId does not look at
                    // atList, so an id mentioned twice in one message is added twice.
                    if (userId > 0) {
                        atList.add(userId);
                    }
                }

                // Messages whose mentions were all dropped produce no request entity.
                if (!atList.isEmpty()) {
                    AtUserReadStatusRequestEntity entity = new AtUserReadStatusRequestEntity();
                    entity.setMsgSeq(msgSeq);
                    entity.setUserIds(atList);
                    requestEntities.add(entity);
                }
            }
        }

        L.d_debug(TAG, "atMessageUserReadStatusRequest: %d", requestEntities.size());
        return requestEntities;
    }

    /**
     * filter id, remove invalid Ids
     *
     * @param account   account type
     * @param id        be at user id
     * @param alreadyAt at successful Ids
     * @return user id, or 0 if filtered out
     */
    private long filterUserId(int account, long id, List<Long> alreadyAt) {
        // Returns 0 for the user's own id, for an id already in the message's read-at list, and
        // for an id unknown to the relevant cache: the cached IM accounts for account 0, and the
        // meeting members for any other account; otherwise returns the id.
        if (account == 0) {
            // filter my sip account
            UCMContactAccount imAccount =
                    ContactCache.newCache().getImAccounts().get(id);
            boolean notValidId = imAccount == null;
            final boolean loadAt = alreadyAt.contains(id);

            if (ChatManager.newInstance().isMe(id) || notValidId || loadAt) {
                return 0L;
            } else {
                return id;
            }
        } else {
            // filter non-conf id
            final boolean notValidId = SessionCache.newCache().getMeetingMember(id) == null;

            boolean isMeAt = ChatManager.newInstance().isMe(id);
            final boolean isLoadAt = alreadyAt.contains(id);

            if (isMeAt || notValidId || isLoadAt) {
                return 0L;
            } else {
                return id;
            }
        }
    }

    /**
     * get message read info
     *
     * @param context  context
     * @param account  account type
     * @param groupId  group id
     * @param message  history message item
     * @param callback call back
     */
    public void messageReadStatus(Context context, int account, long groupId,
            HistoryMsg.MessageItem message, OnMessageReadStatusCallback callback) {
        List<HistoryMsg.MessageItem> messages = new ArrayList<>();
        messages.add(message);

        messageReadStatus(context, account, groupId, messages, callback);
    }

    /**
     * get message read info
     *
     * @param context  context
     * @param account  account type
     * @param groupId  group id
     * @param messages history message
     * @param callback call back
     */
    public void messageReadStatus(Context context, int account, long groupId,
            List<HistoryMsg.MessageItem> messages, OnMessageReadStatusCallback callback) {
        // Every message except type 4 gets an entity with only its msgSeq and no user ids.
        mCallback = callback;

        List<AtUserReadStatusRequestEntity> entities = new ArrayList<>();

        for (HistoryMsg.MessageItem messageItem : messages) {
            if (4 != messageItem.getMsgType()) {
                AtUserReadStatusRequestEntity entity = new AtUserReadStatusRequestEntity();
                entity.setMsgSeq(messageItem.getMsgSeq());
                entities.add(entity);
            }
        }

        // An empty request list returns without calling the callback.
        if (entities.isEmpty()) {
            L.d(TAG, "messageReadStatus: message read request list is empty");
            return;
        }

        new IMRequest.Builder<AtReadStatusResponseEntity>().
                with(context).
                action("getReadStatus").
                account(account).
                response(AtReadStatusResponseEntity.class).
                onRequestCallback(
                        () -> IMSDK.instance(context).getAtUserReadStatus(account, groupId,
                                entities)).
                onResponseCallback((isOk, response) -> {
                    if (isOk) {
                        final AtReadStatusResponseEntity result = response.getResult();
                        if (result != null) {
                            callback(true, result);
                        } else {
                            L.d(TAG,
                                    "messageReadStatus: result is null");
                        }
                    } else {
                        // Unlike the mention path, a failure is reported to the caller: a new
                        // entity carries the server's return code and success is false.
                        AtReadStatusResponseEntity failedEntity =
                                new AtReadStatusResponseEntity();
                        failedEntity.setErrorCode(response.getRetCode());
                        callback(false, failedEntity);
                    }
                }).build().send();
    }

    /**
     * let the caller know result response
     *
     * @param isOk     result
     * @param response response data
     */
    private void callback(boolean isOk, AtReadStatusResponseEntity response) {
        // One map entry per returned ReadStatusMsg; if two share a msgSeq, the later read list
        // replaces the earlier one.
        if (mCallback != null) {
            List<AtReadStatusResponseEntity.ReadStatusMsg> msg = response.getMsg();
            Map<Long, List<Long>> readUserCount = new HashMap<>();
            for (AtReadStatusResponseEntity.ReadStatusMsg statusMsg : msg) {
                readUserCount.put(statusMsg.getMsgSeq(), statusMsg.getReadList());
            }

            mCallback.onMessageReadStatus(isOk, response, readUserCount);
        } else {
            L.d(TAG, "callback: callback is null");
        }
    }

    /**
     * Responses still in flight after this call reach callback() and are only logged.
     */
    public void clear() {
        mCallback = null;

        L.d(TAG, "clear ");
    }

    /**
     * Each task has its own stored callback, so separate tasks do not replace each other's.
     */
    public static MessageAtReadStatusTask newTask() {
        return new MessageAtReadStatusTask();
    }
}
