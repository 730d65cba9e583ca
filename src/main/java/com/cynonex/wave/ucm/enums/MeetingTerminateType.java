/*
 * String codes for a conference terminate type, declared as constants of an annotation type.
 */
package com.cynonex.wave.ucm.enums;

/**
 * conference terminate type
 */
public @interface MeetingTerminateType {
    String TERMINATE_UNKNOWN = "unknown";
    String TERMINATE_WEBRTC = "gswave";
    String TERMINATE_GVC = "gvc";
    String TERMINATE_WAVE_APP = "waveapp";
    String TERMINATE_NORMAL = "normal";
}
