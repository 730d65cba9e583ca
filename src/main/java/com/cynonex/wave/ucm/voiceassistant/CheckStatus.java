/*
 * Names the pending step of the voice-assistant call check chain.
 */
package com.cynonex.wave.ucm.voiceassistant;

public enum CheckStatus {
    STATUS_DEFAULT,
    STATUS_CONTACTS,
    STATUS_PING,
    STATUS_REGISTER,
    STATUS_CALL
}
