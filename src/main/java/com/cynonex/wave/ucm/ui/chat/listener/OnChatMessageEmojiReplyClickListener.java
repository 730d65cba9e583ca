/*
 * Reports an emoji-reply click, passing the message item and the emoji id as a String.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatMessageEmojiReplyClickListener {
    
    void onMessageEmojiReplyClick(HistoryMsg.MessageItem item, String emojiId);
}
