/*
 * Host side of voice playback in a message list: it supplies the messages, the current voice state
 * and file, and takes row updates and play callbacks.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoiceMsgState;

import java.util.List;

public interface OnChatVoiceItemPlayListener {
    List<HistoryMsg.MessageItem> getMessages();

    VoiceMsgState getVoiceState();

    String getVoiceFile();

    void onVoiceItemUpdate(int position);

    void onVoiceRecordPlay(VoiceMsgState state);
}
