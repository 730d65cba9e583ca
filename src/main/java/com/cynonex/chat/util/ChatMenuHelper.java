/*
 * Decides which context-menu items are available for one selected chat message, kept as shared
 * state in a lazily created singleton. updateMessage stores the item, isMenuAble answers for each
 * numeric item id, and clear resets the item and the reply flag. The static helpers apply the same
 * sender, state, type and age checks to any message without touching that state.
 */
package com.cynonex.chat.util;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.im.sdk.entity.HistoryMsg;

public class ChatMenuHelper {
    public static final String TAG = "ChatMenuHelper";
    private static ChatMenuHelper instance;

    private HistoryMsg.MessageItem messageItem;
    /**
     * 24 h in ms = 86,400,000; used as the age limit both for deleting and for editing.
     */
    public static final long DELETE_DURATION = 24 * 60 * 60 * 1000L;
    /**
     * Read only for type-1 messages, by items 13 and 12; clear() restores it to true.
     */
    private boolean isEnableReply = true;


    private ChatMenuHelper() {

    }

    public static ChatMenuHelper newInstance() {
        if (instance == null) {
            synchronized (ChatMenuHelper.class) {
                if (instance == null) {
                    instance = new ChatMenuHelper();
                }
            }
        }

        return instance;
    }

    public void updateMessage(HistoryMsg.MessageItem messageItem) {
        this.messageItem = messageItem;
    }

    public boolean isAllowDeleteMessage() {
        if (this.messageItem == null) {
            return false;
        }

        long fromId = this.messageItem.getFromToLong();
        long time = this.messageItem.getTime();

        boolean fromMe = ChatManager.newInstance().isMe(fromId);
        boolean isSuccess = this.messageItem.getMsgState() == 0;
        // Age is measured from the message's own time field, so a message sent 23 h ago passes and
        // one sent 25 h ago fails.
        boolean within24Hour = (System.currentTimeMillis() - time) < DELETE_DURATION;

        boolean isAllowDelete = fromMe && within24Hour && isSuccess;

        // State 2 allows the action at any age, while the state-0 case also needs the 24 h window.
        boolean isAllowRecall = fromMe && this.messageItem.getMsgState() == 2;

        return isAllowDelete || isAllowRecall;
    }

    public void clear() {
        messageItem = null;
        isEnableReply = true;
    }

    /**
     * Returns false when no message is stored. Item ids not handled below default to true, while
     * 15 and 17 are always false.
     */
    public boolean isMenuAble(int itemId) {

        if (this.messageItem == null) {
            return false;
        }

        int msgType = messageItem.getMsgType();

        if (16 == itemId) {
            return isAllowDeleteMessage();
        }

        if (11 == itemId) {
            return msgType == 1;
        }

        // For type 1, item 13 needs state 0 and the reply flag; every other type except 5 allows
        // it.
        if (13 == itemId) {
            if (msgType == 1) {
                boolean isCanForward = this.messageItem.getMsgState() == 0 && isEnableReply;
                return isCanForward;
            }

            return msgType != 5;
        }

        // Same rule as item 13, but it excludes type 8 instead of type 5.
        if (12 == itemId) {
            if (msgType == 1) {
                boolean can = this.messageItem.getMsgState() == 0 && isEnableReply;
                return can;
            }

            return msgType != 8;
        }

        if (14 == itemId) {
            return isEditMessage(ChatManager.newInstance().getChatAccount(), messageItem);
        }

        if (15 == itemId) {
            return false;
        }

        if (17 == itemId) {
            return false;
        }

        return true;
    }

    /**
     * The same checks as isOptionEditMessage plus the 24 h age limit; all five conditions must
     * hold.
     */
    public static boolean isEditMessage(int account, HistoryMsg.MessageItem item) {
        if (item == null) {
            return false;
        }

        boolean isEditable = ChatManager.newInstance().isMessageEditable(account);
        boolean isFromMe = ChatManager.newInstance().isMe(item.getFromToLong());
        boolean isSuccess = item.getMsgState() == 0;
        boolean isTextMessage = item.getMsgType() == 1;

        boolean has24Hour = (System.currentTimeMillis() - item.getTime()) < ChatMenuHelper.DELETE_DURATION;

        L.i(TAG, "isEditMessage isFromMe: %b, isSuccess: %b, isTextMessage: %b, isEditable: %b, has: %b",
                isFromMe, isSuccess, isTextMessage, isEditable, has24Hour);

        return isFromMe && isSuccess && isTextMessage && isEditable && has24Hour;
    }

    /**
     * Has no age check, so it can be true for an old message that isEditMessage rejects.
     */
    public static boolean isOptionEditMessage(int account, HistoryMsg.MessageItem item) {
        if (item == null) {
            return false;
        }

        boolean isEditable = ChatManager.newInstance().isMessageEditable(account);
        boolean isFromMe = ChatManager.newInstance().isMe(item.getFromToLong());
        boolean isSuccess = item.getMsgState() == 0;
        boolean isTextMessage = item.getMsgType() == 1;


        L.i(TAG, "isEditMessage isFromMe: %b, isSuccess: %b, isTextMessage: %b, isEditable: %b",
                isFromMe, isSuccess, isTextMessage, isEditable);

        return isFromMe && isSuccess && isTextMessage && isEditable;
    }

    // text message is reply
    public void isTextMessageReplyEnable(int peer, boolean isReplyEnable) {
        // Sets the flag read by items 12 and 13; it stays until clear() or the next call.
        this.isEnableReply = isReplyEnable;
    }

    public static boolean isConfHistory(HistoryMsg.MessageItem messageItem) {
        if (messageItem == null) {
            return false;
        }

        // True when the message belongs to a session other than the current conversation; a null
        // item gives false.
        return ChatManager.newInstance().getsCurrentConversation() != messageItem.getSessionId();
    }
}
