/*
 * Click handler for an emoji reply on a message: a click passes the message item and the emoji to
 * the listener given at construction.
 */
package com.cynonex.chat.span;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.cynonex.chat.listener.OnChatMessageEmojiReplyClickListener;
import com.cynonex.im.sdk.entity.HistoryMsg;

public class ChatEmojiReplyClickSpan extends ClickableSpan {

    OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener;
    HistoryMsg.MessageItem mItem;
    String mEmoji;
    public ChatEmojiReplyClickSpan(HistoryMsg.MessageItem item, String emoji, OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener) {
        this.mItem = item;
        this.mEmoji = emoji;
        this.onChatMessageEmojiReplyClickListener = onChatMessageEmojiReplyClickListener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With no listener the click does nothing; drawing is left to the default link styling.
        if(onChatMessageEmojiReplyClickListener!=null) {
            onChatMessageEmojiReplyClickListener.onMessageEmojiReplyClick(mItem, mEmoji);
        }
    }
}
