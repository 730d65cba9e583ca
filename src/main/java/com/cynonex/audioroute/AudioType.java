/*
 * Deprecated enum of four audio purposes: calling, in call, ringtone, voice message.
 */
package com.cynonex.audioroute;

@Deprecated
public enum AudioType {

    CALLING, IN_CALL, RINGTONE, VOICE_MSG
}
