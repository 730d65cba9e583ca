/*
 * Binds OnChatVoiceSeekChangeListener's T to HistoryMsg.MessageItem and adds no members.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatVoiceMsgSeekChangeListener extends
        OnChatVoiceSeekChangeListener<HistoryMsg.MessageItem> {
    
}
