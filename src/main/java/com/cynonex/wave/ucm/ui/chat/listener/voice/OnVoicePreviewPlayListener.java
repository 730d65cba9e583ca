/*
 * Adds preview playback to the item contract: a play callback with state, plus getters for the
 * voice file and its state.
 */
package com.cynonex.wave.ucm.ui.chat.listener.voice;

import com.cynonex.im.sdk.entity.VoiceMsgState;

public interface OnVoicePreviewPlayListener extends OnVoiceItemPlayListener {

    void onVoiceRecordPlay(VoiceMsgState msgState);

    String getVoiceFile();

    VoiceMsgState getVoiceState();


}
