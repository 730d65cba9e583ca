/*
 * Starts a reply to the given message item.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatMessageReplyListener {
    void onMessageReply(HistoryMsg.MessageItem entity);
}
