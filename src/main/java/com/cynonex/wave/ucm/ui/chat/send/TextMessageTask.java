/*
 * Sends a chat text message in one of three modes, new, resend or edit, chosen from flags on the
 * wrapped TextMessage. Each path builds a TextMessageBody through MessageFactory, and the new and
 * edit paths first send over-long content to a file that is handed to OnTextToFileCallback instead
 * of being sent. Otherwise the item is reported through onMessageResult. When the account passes
 * ChatHelper.isFP13 and the text has URLs, the item then goes through MessageURLPreloadTask to
 * fill link previews. It is finally sent through IMSDK, and the send step passes the returned
 * request entity to OnTextMessageSendCallback and, under the same isFP13 check, caches the item by
 * its tid in MessagePreloadCache.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.wave.ucm.ui.chat.bean.RepliedBody;
import com.cynonex.wave.ucm.ui.chat.bean.TextMessageBody;
import com.cynonex.wave.ucm.ui.chat.factory.MessageFactory;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.MessagePreloadCache;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageURLPreloadTask;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableTask;
import com.garnelio.common.NetWorkStatusHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextMessageTask extends MessageTask {

    public static final String TAG = "TextMessageTask";

    /**
     * Limits are compared with the built message content using a strict greater-than, so a
     * 5000-character plain body is still sent while 5001 characters are turned into a file;
     * end-to-end encrypted chats use the lower limit, where 1001 characters already go to a file.
     */
    public static final int MAX_TEXT_LENGTH = 5000;
    public static final int MAX_E2EE_TEXT_LENGTH = 1000;

    /**
     * Carries all input for the send (mode flags, account, session, text, E2EE data and
     * callbacks); most methods read from it directly instead of taking these as parameters.
     */
    TextMessage mTextMessage;

    /**
     * Receives the sent item and the IMSDK request entity, whose isRequested field tells whether
     * the request went out; in the new-message path that field also sets the item's state before
     * this call.
     */
    public interface OnTextMessageSendCallback {

        void onMessageSend(HistoryMsg.MessageItem newMessage, IMRequestEntity requestEntity, boolean isReplyMsg);

    }

    /**
     * Receives the file written by text2File when the content is over the length limit; in that
     * case no message is sent for this task.
     */
    public interface OnTextToFileCallback {

        void onTextToFile(File file);

    }

    public TextMessageTask(TextMessage message) {
        mTextMessage = message;
    }

    @Override
    public void sendMessage(Context context) {
        // Both checks run before any mode is chosen, so resends and edits are validated the same
        // way as new messages.
        checkRequireParameter(context, mTextMessage);
        checkE2eeRequireParameter(mTextMessage);

        boolean isReplyMsg = mTextMessage.isReplyMsg();
        boolean isResendMsg = mTextMessage.isResendMsg();
        boolean isEditMsg = mTextMessage.isEditMsg();
        int accountId = mTextMessage.getAccount();
        long sessionId = mTextMessage.getSessionId();
        CharSequence msgText = mTextMessage.getMsgText();
        String msgBlockBody = mTextMessage.getBlockMsgBody();

        // If more than one flag is set, resend wins over edit and edit wins over a new message.
        if (isResendMsg) {

            resendTextMessage(context);

        } else if (isEditMsg) {

            sendEditTextMessage(context);

        } else {

            // The same reply body is passed to both the body factory and the item factory, so the
            // item and the sent content agree on what is quoted.
            RepliedBody repliedBody = MessageFactory.newReplyBody(mTextMessage.getRepliedMessage(), isReplyMsg);
            TextMessageBody messageBody = MessageFactory.newTextMessageBody(accountId, sessionId, msgText, msgBlockBody, repliedBody);

            String msgBody = messageBody.getMessageContent();
            // The length is measured on the content the factory produced, not on the raw msgText.
            if (isReachedMaxLimit(msgBody.length())) {
                text2File(context, msgBody);
                return;
            }

            HistoryMsg.MessageItem newMessage = MessageFactory.newTextMessage(sessionId, messageBody, repliedBody);

            // Reporting and sending happen only inside the spannable callback, after the item has
            // been processed by TextMessageSpannableTask.
            TextMessageSpannableTask.newTask()
                    .with(context)
                    .account(accountId)
                    .message(newMessage)
                    .onTextMessageSpannableCallback(message -> {

                        L.d(TAG, "sendMessage: text spannable");

                        // The item reaches the UI through onMessageResult before any network
                        // request, so it is shown before its request entity exists.
                        onMessageResult(mTextMessage, newResult(message, isReplyMsg, false));

                        // With preloading on, the send is deferred until MessageURLPreloadTask
                        // returns the item with its URL links filled, so urlBrief can include
                        // them.
                        if (isEnablePreloadLink(context, message)) {
                            preloadURLLinkPreview(context, message, messageBody);
                        } else {
                            sendTextMessage(context, message, messageBody, isReplyMsg);
                        }

                    }).execute();

        }


    }

    /**
     * Rebuilds the body from the stored item's own text, block body and reply data rather than
     * from the TextMessage input; a null resend item makes the method do nothing, with no result
     * and no callback.
     */
    private void resendTextMessage(Context context) {
        L.d(TAG, "resendTextMessage: ");

        HistoryMsg.MessageItem messageItem = mTextMessage.getResendMessage();
        int accountId = mTextMessage.getAccount();

        if (messageItem != null) {
            long sessionId = messageItem.getSessionId();
            // A positive related sequence marks a reply: a getRelMsgSeq() of 42 rebuilds a
            // RepliedBody with seq 42 and the stored related info, while 0 resends it as a plain
            // message.
            boolean isReplyMsg = messageItem.getRelMsgSeq() > 0;
            L.d(TAG, "resendTextMessage isReply: %b", isReplyMsg);

            RepliedBody repliedBody = null;
            if (isReplyMsg) {
                repliedBody = new RepliedBody();
                repliedBody.setMsgSeq(messageItem.getRelMsgSeq());
                repliedBody.setMsgBody(messageItem.getRelMsgInfo());
            }

            TextMessageBody messageBody = MessageFactory
                    .newTextMessageBody(accountId, sessionId, messageItem.getMsgBody(), messageItem.getBlockMsgBody(), repliedBody);

            onMessageResult( mTextMessage, newResult(messageItem, isReplyMsg, true) );

            // Links are preloaded only when the item has none yet, so a resend reuses previews
            // already attached to it; the resend path has no length check.
            if (isEnablePreloadLink(context, messageItem) && messageItem.getURLLinks().isEmpty()) {
                preloadURLLinkPreview(context, messageItem, messageBody, isReplyMsg);
            } else {
                sendTextMessage(context, messageItem, messageBody, isReplyMsg);
            }

        }
    }

    private void sendEditTextMessage(Context context) {
        L.d(TAG, "sendEditTextMessage: ");

        // Edits need the network: when it is down, the callback gets the unchanged edit item with
        // an entity marked not requested and a tid from the current time, and nothing else runs,
        // not even the length check.
        if (!NetWorkStatusHelper.isNetAvailable(context)) {
            OnTextMessageSendCallback msgSendCallback = mTextMessage.getOnTextMessageSendCallback();
            if (msgSendCallback != null) {
                IMRequestEntity requestEntity = new IMRequestEntity();
                requestEntity.isRequested = false;
                requestEntity.tid = System.currentTimeMillis();
                msgSendCallback.onMessageSend(mTextMessage.getEditMessage(), requestEntity, false);
            }
            return;
        }

        HistoryMsg.MessageItem messageItem = mTextMessage.getEditMessage();
        int accountId = mTextMessage.getAccount();

        if (messageItem != null) {
            boolean isReplyMsg = messageItem.getRelMsgSeq() > 0;
            long sessionId = messageItem.getSessionId();
            L.d(TAG, "sendEditTextMessage isReply: %b", isReplyMsg);

            RepliedBody repliedBody = null;
            if (isReplyMsg) {
                repliedBody = new RepliedBody();
                repliedBody.setMsgSeq(messageItem.getRelMsgSeq());
                repliedBody.setMsgBody(messageItem.getRelMsgInfo());
            }

            TextMessageBody messageBody = MessageFactory
                    .newTextMessageBody(accountId, sessionId, mTextMessage.getEditText(), mTextMessage.getBlockMsgBody(), repliedBody);

            String msgBody = messageBody.getMessageContent();
            if (isReachedMaxLimit(msgBody.length())) {
                text2File(context, msgBody);
                return;
            }

            // The item is changed in place; its URL brief and links are cleared so previews of the
            // old text are not sent, and they are filled again only if preloading runs.
            messageItem.setMsgBody(messageBody.getMessageContent());
            messageItem.setBlockMsgBody(messageBody.getBlockMsgBody());
            messageItem.setUrlBrief("");
            messageItem.setURLLinks(new ArrayList<>());

            TextMessageSpannableTask.newTask()
                    .with(context)
                    .account(mTextMessage.getAccount())
                    .message(messageItem)
                    .onTextMessageSpannableCallback(message -> {

                        L.d(TAG, "sendMessage: text spannable");

                        // Edit results are always reported as non-reply and non-resend, even when
                        // the edited message is a reply.
                        onMessageResult(mTextMessage, newResult(message, false, false));

                        if (isEnablePreloadLink(context, message)) {
                            preloadURLLinkPreview(context, message, messageBody);
                        } else {
                            sendEditTextMessage(context, message, messageBody);
                        }

                    }).execute();

        }


    }

    /**
     * This form takes the reply flag from the TextMessage input; the resend path calls the
     * four-argument form with the flag derived from the stored item instead.
     */
    private void preloadURLLinkPreview(Context context,
                                       HistoryMsg.MessageItem messageItem,
                                       TextMessageBody messageBody) {

        preloadURLLinkPreview(context, messageItem, messageBody, mTextMessage.isReplyMsg());

    }

    private void preloadURLLinkPreview(Context context,
                                       HistoryMsg.MessageItem messageItem,
                                       TextMessageBody messageBody,
                                       boolean isReply) {
        L.d_debug(TAG, "preloadURLLinkPreview: ");

        MessageURLPreloadTask.newTask()
                .preload(context, messageItem, (message) -> {

                    L.d(TAG, "onMessageURLPreload: %d", message.getURLLinks().size());

                    // After the preload, the edit flag picks the send call, so one preload path
                    // serves edits as well as new and resent messages.
                    if (mTextMessage.isEditMsg()) {
                        sendEditTextMessage(context, message, messageBody);
                    } else {
                        sendTextMessage(context, message, messageBody, isReply);
                    }

                });
    }

    private Message.Result newResult(HistoryMsg.MessageItem newMessage, boolean isReplyMsg, boolean isResendMsg) {
        Message.Result result = new Message.Result();
        result.isReplyMsg = isReplyMsg;
        result.isResend = isResendMsg;
        result.newMessage = newMessage;
        return result;
    }

    /**
     * Replies go through sendMessage, and non-replies go through sendE2eeMessage with the chat's
     * E2EE flag, uuid and bundle; in both cases the session comes from the TextMessage input, not
     * from the item.
     */
    private void sendTextMessage(Context context,
                                 HistoryMsg.MessageItem newMessage,
                                 TextMessageBody messageBody,
                                 boolean isReplyMsg) {
        int accountId = mTextMessage.getAccount();
        long sessionId = mTextMessage.getSessionId();
        OnTextMessageSendCallback msgSendCallback = mTextMessage.getOnTextMessageSendCallback();
        IMRequestEntity requestEntity;
        if (isReplyMsg) {
            String relMsgInfo = messageBody.getRelMsgInfo();
            // The replied sequence is read from the "seq" field of the related-info JSON and falls
            // back to 0 when the field is absent.
            long oldSequence = GsonUtil.json(relMsgInfo).optLong("seq", 0L);

            requestEntity = IMSDK.instance(context).sendMessage(accountId,
                    sessionId,
                    1,
                    messageBody.getUserIdList(),
                    messageBody.getMessageContent(),
                    messageBody.getBlockMsgBody(),
                    ChatManager.newInstance().senderName(context),
                    urlBrief(context, newMessage),
                    oldSequence,
                    sessionId,
                    relMsgInfo);
        } else {
            requestEntity = IMSDK.instance(context).sendE2eeMessage(accountId,
                    sessionId,
                    1,
                    messageBody.getUserIdList(),
                    messageBody.getMessageContent(),
                    messageBody.getBlockMsgBody(),
                    ChatManager.newInstance().senderName(context),
                    urlBrief(context, newMessage),
                    mTextMessage.isE2eeChat(),
                    mTextMessage.getE2eeUuid(),
                    mTextMessage.getE2eeBundle());
        }

        if (msgSendCallback != null) {
            // The state becomes 1 when the request went out and 2 otherwise, but only when a
            // callback is registered; without one the item keeps its previous state.
            newMessage.setMsgState(requestEntity.isRequested ? 1 : 2);
            msgSendCallback.onMessageSend(newMessage, requestEntity, isReplyMsg);
        }

        if (ChatHelper.isFP13(context, mTextMessage.getAccount())) {
            MessagePreloadCache.newCache().addMessageURLLink(requestEntity.tid, newMessage);
        }

        recordLivechat(sessionId);
    }

    /**
     * Targets the original message by its sequence. E2EE edits pass no URL brief, so link previews
     * go only with plain edits. Unlike the new-message send, this neither changes the item's state
     * nor calls recordLivechat.
     */
    private void sendEditTextMessage(Context context,
                                     HistoryMsg.MessageItem messageItem,
                                     TextMessageBody messageBody) {
        int accountId = mTextMessage.getAccount();
        long sessionId = mTextMessage.getSessionId();
        boolean isE2ee = mTextMessage.isE2eeChat();
        OnTextMessageSendCallback msgSendCallback = mTextMessage.getOnTextMessageSendCallback();

        String senderName = ChatManager.newInstance().senderName(context);

        IMRequestEntity requestEntity;
        if (isE2ee) {
            requestEntity = IMSDK.instance(context).sendE2eeEditTextMessage(accountId,
                    sessionId,
                    messageBody.getUserIdList(),
                    messageBody.getMessageContent(),
                    messageBody.getBlockMsgBody(),
                    senderName,
                    messageItem.getMsgSeq(),
                    mTextMessage.getE2eeUuid(),
                    mTextMessage.getE2eeBundle());
        } else {
            requestEntity = IMSDK.instance(context).sendEditTextMessage( accountId,
                    sessionId,
                    messageBody.getUserIdList(),
                    messageBody.getMessageContent(),
                    messageBody.getBlockMsgBody(),
                    senderName,
                    urlBrief(context, messageItem),
                    messageItem.getMsgSeq());
        }

        if (msgSendCallback != null) {
            msgSendCallback.onMessageSend(messageItem, requestEntity, false);
        }

        if (ChatHelper.isFP13(context, mTextMessage.getAccount())) {
            MessagePreloadCache.newCache().addMessageURLLink(requestEntity.tid, messageItem);
        }
    }

    /**
     * Serializes the item's URL links with Gson into a JSON array string, so two links give a
     * two-element array; the result is empty when the account fails isFP13 or the item has no
     * links.
     */
    private String urlBrief(Context context, HistoryMsg.MessageItem messageItem) {
        String urlBrief = "";

        if (ChatHelper.isFP13(context, mTextMessage.getAccount())) {
            List<URLLink> urlLinks = messageItem.getURLLinks();
            if (!urlLinks.isEmpty()) {
                JsonArray jsonArray = new Gson().toJsonTree(urlLinks).getAsJsonArray();
                L.d_debug(TAG, "urlBrief: %s", jsonArray.toString());
                urlBrief = jsonArray.toString();
            }
        }

        return urlBrief;
    }

    /**
     * Preloading needs both the isFP13 account check and at least one URL in getUrls(), a list
     * separate from the filled preview links in getURLLinks().
     */
    private boolean isEnablePreloadLink(Context context, HistoryMsg.MessageItem message) {
        L.d(TAG, "isEnablePreloadLink urls size: %d", message.getUrls().size());
        return ChatHelper.isFP13(context, mTextMessage.getAccount()) && !message.getUrls().isEmpty();
    }

    private boolean isReachedMaxLimit(int length) {
        return mTextMessage.isE2eeChat() ? length > MAX_E2EE_TEXT_LENGTH : length > MAX_TEXT_LENGTH;
    }

    /**
     * FileUtil.toTextFile writes the file inside a BackgroundTask, and the callback only forwards
     * that file; nothing is sent afterwards.
     */
    private void text2File(Context context, String msgBody) {
        new BackgroundTask.Builder<String, File>()
                .with(context)
                .taskParameter(msgBody)
                .taskRunnable(text -> FileUtil.toTextFile(context, text))
                .taskCallback(file -> {

                    L.d(TAG, "text2File: ");

                    OnTextToFileCallback textToFileCallback = mTextMessage.getOnTextToFileCallback();
                    if (textToFileCallback != null) {
                        textToFileCallback.onTextToFile(file);
                    }

                }).build()
                .execute();
    }

}
