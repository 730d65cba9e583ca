/*
 * Handles a long press on a chat avatar, with the view, user id and message.
 */
package com.cynonex.chat.listener;

import android.view.View;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatAvatarLongClickListener {
    void onChatAvatarLongClick(View view, long userId, HistoryMsg.MessageItem bean);
}
