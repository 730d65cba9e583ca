/*
 * Lets voice playback refresh an item by position and read the message list.
 */
package com.cynonex.wave.ucm.ui.chat.listener.voice;

import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.List;

public interface OnVoiceItemPlayListener {

    void onVoiceItemUpdate(int position);

    List<? extends HistoryMsg.MessageItem> getMessages();
}
