/*
 * Integer codes that name toast messages, covering room and host changes, codec and CPU limits,
 * focus video, automatic recording, lowered hands and hold errors. The values run consecutively
 * from 10001 to 10015, so each code is distinct; a new code keeps that by taking the next free
 * number.
 */
package com.cynonex.wave.ucm.common;

public class ToastMessageCode {

    public final static int MSG_NO_VIDEO_ROOM = 10001;
    public final static int MSG_ME_TOBE_HOST = 10002;
    public final static int MSG_ME_TOBE_TRANS_HOST = 10003;
    public final static int MSG_SOMEBODY_TOBE_TRANS_HOST = 10004;
    public final static int MSG_NO_VIDEO_CODEC = 10005;
    public final static int MSG_CPU_LIMIT_CAMERA = 10006;
    public final static int MSG_CPU_LIMIT_DEMO = 10007;
    public final static int MSG_CHANGED_FOCUS_VIDEO = 10008;
    public final static int MSG_CANCEL_FOCUS_VIDEO = 10009;
    public final static int MSG_SERVER_AUTO_RECORD_ON = 10010;
    public final static int MSG_NO_VIDEO_RESOURCE = 10011;
    public final static int MSG_ME_HAND_DOWN = 10012;
    public final static int MSG_ALL_HANDS_DOWN = 10013;
    public final static int MSG_HOLD_ERROR = 10014;
    public final static int MSG_UNHOLD_ERROR = 10015;
}
