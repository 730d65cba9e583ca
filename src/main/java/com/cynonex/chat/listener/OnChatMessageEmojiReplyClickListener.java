/*
 * Handles a click on an emoji reply, with the message and the emoji string.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatMessageEmojiReplyClickListener {
    void onMessageEmojiReplyClick(HistoryMsg.MessageItem entity, String emoji);
}
