/*
 * Callback through which a caller reads the message list, the current voice state and voice file,
 * and reports item position updates and record playback state back.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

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
