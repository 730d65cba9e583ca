/*
 * Makes a tap on an emoji reply call the listener with the reply's message item and emoji.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.text.style.ClickableSpan;
import android.view.View;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageEmojiReplyClickListener;

public class ChatEmojiReplyClickSpan extends ClickableSpan {

    OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener;
    HistoryMsg.MessageItem mItem;
    /**
     * eg:👍
     */
    String mEmoji;

    public ChatEmojiReplyClickSpan(HistoryMsg.MessageItem item, String emoji, OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener) {
        this.mItem = item;
        this.mEmoji = emoji;
        this.onChatMessageEmojiReplyClickListener = onChatMessageEmojiReplyClickListener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the tap do nothing.
        if (null != onChatMessageEmojiReplyClickListener) {
            onChatMessageEmojiReplyClickListener.onMessageEmojiReplyClick(mItem, mEmoji);
        }
    }
}
