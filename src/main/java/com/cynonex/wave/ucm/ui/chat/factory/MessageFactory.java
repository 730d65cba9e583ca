/*
 * Creates outgoing chat message objects: a text body, a reply reference built from an existing
 * message, and the message item for a text send. newReplyBody's output feeds newTextMessage, which
 * copies the replied sequence and, for replied messages of type 3, the file path and small image
 * URL.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.wave.ucm.ui.chat.bean.RepliedBody;
import com.cynonex.wave.ucm.ui.chat.bean.TextMessageBody;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;

/**
 * Message factory.
 */
public class MessageFactory {

    public static HistoryMsg.MessageItem newTextMessage(long sessionId, TextMessageBody body, RepliedBody mRepliedBody) {
        HistoryMsg.MessageItem messageItem = new HistoryMsg.MessageItem();
        // The sender is the current user id as a string; type 1, state 1 and the current clock
        // time mark a fresh text message.
        String from = String.valueOf(ChatManager.newInstance().getUserId());
        messageItem.setFrom(from);
        messageItem.setMsgBody(body.getMessageContent());
        messageItem.setBlockMsgBody(body.getBlockMsgBody());
        messageItem.setMsgType(1);
        messageItem.setRelMsgInfo(body.getRelMsgInfo());
        messageItem.setSessionId(sessionId);
        messageItem.setTime(System.currentTimeMillis());
        messageItem.setMsgState(1);
        if (mRepliedBody != null) {
            messageItem.setRelMsgSeq(mRepliedBody.getMsgSeq());
            // Only type 3 replies carry the file path and small image URL, with task state set to
            // 0; other types link by sequence alone.
            if (mRepliedBody.getMsgType() == 3L) {
                messageItem.setFilePath(mRepliedBody.getFilePath());
                messageItem.setSmallImageUrl(mRepliedBody.getSmallImgUrl());
                messageItem.setTaskState(0);
            }
        }
        return messageItem;
    }

    public static RepliedBody newReplyBody(HistoryMsg.MessageItem messageItem,boolean isReply){
        // Returns null unless isReply is set and a message is given. The quoted fields are stored
        // twice: serialised to JSON through GsonUtil as msgBody, and copied as plain fields that
        // newTextMessage reads.
        if (isReply && messageItem != null){
            RepliedBody repliedBody = new RepliedBody();
            ReplyBodyEntity replyBodyEntity = new ReplyBodyEntity();
            replyBodyEntity.setFrom(messageItem.getFrom());
            replyBodyEntity.setMsgBody(messageItem.getMsgBody());
            replyBodyEntity.setName(messageItem.getName());
            replyBodyEntity.setSeq(messageItem.getMsgSeq());
            replyBodyEntity.setType(messageItem.getMsgType());
            repliedBody.setMsgBody(GsonUtil.toJson(replyBodyEntity));
            repliedBody.setMsgSeq(messageItem.getMsgSeq());
            repliedBody.setMsgType(messageItem.getMsgType());
            repliedBody.setFilePath(messageItem.getFilePath());
            repliedBody.setSmallImgUrl(messageItem.getSmallImageUrl());
            return repliedBody;
        }else {
            return null;
        }
    }

    public static TextMessageBody newTextMessageBody(int sessionType,long entityNumber,CharSequence newText,
                                              String mentionString, RepliedBody mRepliedBody) {
        return new TextMessageBody(sessionType,entityNumber,newText,mentionString,mRepliedBody);
    }

}
