/*
 * Asks for the voice message at the given position to play.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatVoicePlayListener {
    void onPlay(int position, HistoryMsg.MessageItem messageItem);
}
