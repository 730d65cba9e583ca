package com.cynonex.wave.ucm.ui.phone.video.avs;

/**
 * Notification type codes 0 to 4; the values are compared as plain ints, so each must stay
 * distinct and unchanged.
 */
public interface AVSNotifyType
{
    /**
     * communication -- AVS port state changed
     */
    int GS_NOTIFY_TYPE_PORT_STATE = 0;
    /**
     * communication -- UI notification
     */
    int GS_NOTIFY_TYPE_UI = 1;
    /**
     * communication -- RTP UI notification
     */
    int GS_NOTIFY_TYPE_RTP_UI = 2;
    /**
     * communication -- Network state notification
     */
    int GS_NOTIFY_TYPE_NET_STATE = 3;
    /**
     * communication -- audio detection notification
     */
    int GS_NOTIFY_TYPE_AUDIO_DETECTION = 4;
}
