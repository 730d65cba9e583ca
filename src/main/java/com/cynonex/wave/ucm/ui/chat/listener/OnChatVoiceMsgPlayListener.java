/*
 * Binds OnChatVoicePlayListener's T to HistoryMsg.MessageItem; the redeclared onPlay renames its
 * int parameter to position.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatVoiceMsgPlayListener extends
        OnChatVoicePlayListener<HistoryMsg.MessageItem> {
    
    @Override
    void onPlay(int position, HistoryMsg.MessageItem item);
}
