package com.cynonex.wave.ucm.ui.call.calls;

/**
 * The actions an expanded call-history row offers.
 */
public enum CallsButtonType {
    AUDIO_CALL,
    VIDEO_CALL,
    CHAT,
    MEETING_CALL,
    EDIT_BEFORE_CALL,
    ADD_TO_CONTACT,
    RECORD,
    CONTACT_DETAIL
}
