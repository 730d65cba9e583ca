/*
 * Reports a seek to the given progress in the voice message at the given position.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatVoiceSeekChangeListener {
    void onSeek(int position, HistoryMsg.MessageItem messageItem, int progress);
}
