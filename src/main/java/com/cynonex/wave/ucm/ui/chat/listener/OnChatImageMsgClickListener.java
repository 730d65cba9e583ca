/*
 * Binds OnChatImageClickListener's T to HistoryMsg.MessageItem without adding members.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatImageMsgClickListener extends
        OnChatImageClickListener<HistoryMsg.MessageItem> {

}
