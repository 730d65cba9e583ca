/*
 * Key and values for a voice-assistant type: 0 selects call creation and -1 is the default.
 */
package com.cynonex.wave.ucm.common;

public class VoiceAssistantUtil{

    public static final String VOICE_TYPE = "voiceType";

    public static final int VOICE_TYPE_CREATE_CALL = 0;

    public static final int VOICE_TYPE_DEFAULT = -1;
}
