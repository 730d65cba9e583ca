package com.cynonex.wave.ucm.ui.call.voicemail;

/**
 * The actions an expanded voicemail row offers.
 */
public enum VoiceMailButtonType {
    AUDIO_CALL,
    VIDEO_CALL,
    CHAT,
    CONTACT_DETAIL,
    ADD_TO_CONTACT,
    DELETE,
    EDIT_BEFORE_CALL
}
