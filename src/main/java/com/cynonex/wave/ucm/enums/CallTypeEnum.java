/*
 * Int codes telling a point-to-point call from a video or an audio conference.
 */
package com.cynonex.wave.ucm.enums;

public class CallTypeEnum {
    public static final int CALL_TYPE_P2P = 0;
    public static final int CALL_TYPE_VIDEO_CONF = 1;
    public static final int CALL_TYPE_AUDIO_CONF = 2;
}
