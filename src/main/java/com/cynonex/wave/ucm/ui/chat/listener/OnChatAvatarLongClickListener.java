/*
 * Reports a long click on a chat avatar, passing its view, a conference id and a message item.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatAvatarLongClickListener {

    void onChatAvatarLongClick(View view, long conferenceId, HistoryMsg.MessageItem item);
}
