package com.cynonex.wavesdk;

/**
 * Wave line state.
 * 5 line state {@link LineStateEnum#CONNECTED} {@link LineStateEnum#HOLD}
 *               {@link LineStateEnum#CALLING} {@link LineStateEnum#RINGING} {@link LineStateEnum#OTHER}
 */
public enum LineStateEnum {

    /**
     * Connected.
     */
    CONNECTED,
    /**
     * Hold.
     */
    HOLD,
    /**
     * Dialing ringing.
     */
    CALLING,
    /**
     * Calling.
     */
    RINGING,
    /**
     * Other.
     */
    OTHER

}
