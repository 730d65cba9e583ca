/*
 * Turns numbered GUI events into named signals for the native phone layer. handleEvent switches on
 * an EventType code, picks a signal name and passes one of three things to sendSignal: the
 * caller's args, a fixed key name such as END or MUTE, or nothing. sendSignal logs the call and
 * hands it to PhoneJNI. A few cases also change line state: ACPT_CALL and VIDEO_ON update flags on
 * the line. SEND_DTMF keeps the last key and its press state in two static fields shared by every
 * caller, so its output depends on the order in which press and release events arrive.
 */
package com.garnelio.phone.event;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.garnelio.phone.base.LineStatusBase;

public class PhoneEventHandler {

    /**
     * Last DTMF key forwarded, paired with mOldDtmfKeyPress; until the first SEND_DTMF event
     * stores a key, it holds its initial value and every DTMF event is let through.
     */
    private static String mOldDtmfKey = "";
    /**
     * Whether the last forwarded event for mOldDtmfKey was a press (true) or a release (false); it
     * decides whether a release for that key is sent before a different key is pressed.
     */
    private static Boolean mOldDtmfKeyPress = false;

    /**
     * Logs the signal with each argument on one line, then forwards the name and the array
     * unchanged to PhoneJNI; a null signal is dropped before logging. With no extra arguments,
     * args is an empty array and the log shows only the braces.
     */
    private static void sendSignal(String signal, Object... args) {

        if (signal == null) {
            return;
        }

        int length = args.length;
        StringBuffer strbuf = new StringBuffer("{   ");
        for (int i = 0; i < length; i++) {
            strbuf.append("args[" + i + "]=" + args[i] + "   ");
        }
        strbuf.append("}");

        UCMLog.i("PhoneJNI",
                "----SEND Event ---signal[" + signal + "]---------"
                        + strbuf.toString());

        PhoneJNI.instance().handleGuiEvent(signal, args);
    }

    /**
     * Maps one event code to its signal and always returns null, and codes with no matching case
     * send nothing. When args is passed on to sendSignal, the array itself becomes its varargs, so
     * the native side receives exactly the caller's elements.
     */
    public static Object handleEvent(int type, final Object... args) {
        switch (type) {
        case EventType.SELECT_LINE:
            sendSignal("line", args);
            break;
        case EventType.END_LINE:
            sendSignal("endcall", args);
            break;
        case EventType.END_CALL:
            // Ignores args: ending the call is sent as the END key rather than as a per-line
            // signal like END_LINE above.
            sendSignal("key", "END");
            break;
        case EventType.END_CONFERENCE:
            // Like CFG_UPDATED, CONFERENCE_URI and the recorder cases, this sends the signal with
            // no arguments, so any args passed in are ignored.
            sendSignal("endconf");
            break;
        case EventType.PAGE_CALL:
            sendSignal("page", args);
            break;
        case EventType.DIRECT_CALL:
            sendSignal("dial_full", args);
            break;
        case EventType.IPCALL:
            sendSignal("ipcall_full", args);
            break;
        case EventType.MUTE:
            sendSignal("key", "MUTE");
            break;
        case EventType.REJECT_RINGING:
            sendSignal("reject_ringing", args);
            break;
        case EventType.TRANSFER_LINE_TO_LINE:
            sendSignal("transferline2", args);
            break;
         case EventType.TRANSFER_LINE_TO_NUMBER:
         sendSignal("transferline", args);
            break;
         case EventType.AUTO_ATTENDED_LINE_TO_NUMBER:
         sendSignal("auto_attended_trnf",
         args);
         break;
         case EventType.TRNAFER_SPLIT: // 不需要传line参数
         sendSignal("trnf_split");
         break;
        case EventType.AVS_API:
            sendSignal("avsapi", args);
            break;
        case EventType.SEND_DTMF:
            // Lets a key that differs from the stored one through only as a press. args[0] must be
            // a String key and args[1] a Boolean press flag; a null flag fails on unboxing.
            // Example: press 1 then press 2 sends dtmf 1 false before dtmf 2 true. A later release
            // of 1 differs from 2 and is dropped, leaving the stored state unchanged.
            boolean isValidKey = false;
            if (mOldDtmfKey.equals("")) {
                isValidKey = true;
            } else if (((String) args[0]).equals(mOldDtmfKey)) {
                isValidKey = true;
            }
            if (!isValidKey) {
                // a different key: release the previous one first, ignore releases
                if ((boolean) args[1]) {
                    // The extra release goes out only when the previous key was still down; if it
                    // was already released, nothing extra is sent.
                    if (mOldDtmfKeyPress) {
                        sendSignal("dtmf", mOldDtmfKey, false);
                    }
                } else {
                    return null;
                }
            }
            // The key and flag are stored before sending, for same-key events and accepted new
            // presses alike, so the next event is compared with this one.
            mOldDtmfKey = (String) args[0];
            mOldDtmfKeyPress = (Boolean) args[1];
            sendSignal("dtmf", args);
            break;
        case EventType.HOLD_CALL:
            sendSignal("key", "HOLD");
            break;
        case EventType.HOLD_LINE:
            sendSignal("change_hold", args);
            break;
        case EventType.CFG_UPDATED:
            sendSignal("cfupdated");
            break;
        case EventType.ACPT_AUDIO:
            sendSignal("key", "ACPT_AUDIO");
            break;
        case EventType.ACPT:
            sendSignal("key", "ACPT");
            break;
        case EventType.VIDEO_ON:
            sendSignal("video_on", args);
            // args[0] must be an Integer line number that has a line object; the line's
            // mIsAllowVitateVideo flag is cleared only after the signal is sent.
            int video_acpt_line = (int) args[0];
            LineStatusBase.instance().getLineObj(video_acpt_line).mIsAllowVitateVideo = false;
            break;
        case EventType.VIDEO_OFF:
            sendSignal("video_off", args);
            IMLog.trace();
            break;
        case EventType.VIDEO_ACPT:
            sendSignal("video_invite_res", args);
            break;
        case EventType.MIC_BLOCK:
            sendSignal("mic_block", args);
            // also forwarded to the AVS API
            sendSignal("avsapi", args);
            break;
        case EventType.CONFERENCE_ADD_USER:
            sendSignal("conf_add_user", args);
            break;
        case EventType.CONFERENCE_ADD_LINE:
            sendSignal("conf_add_line", args);
            break;
        case EventType.ACPT_CALL:
            // The accept flag for line args[0], which must be an Integer, is set before the acpt
            // signal is sent.
            LineStatusBinder.instance().setGuiIsAcceptCall(
                    (Integer) args[0], true);
            sendSignal("acpt", args);
            break;
        case EventType.PRESENTATION_ON:
            sendSignal("presentation_on", args);
            break;
        case EventType.PRESENTATION_OFF:
            sendSignal("presentation_off", args);
            break;
        case EventType.SOUNT_CHANNEL_CHANGED:
            sendSignal("sound_channel_changed", args);
            break;
        case EventType.EXTERNAL_SERVICE_CONTROL:
            sendSignal("external_service_control", args);
            break;
        case EventType.AVS_CALL_MODE:
            sendSignal("avs_mode", args);
            break;
        case EventType.PREVIEW:
            sendSignal("preview", args);
            break;
        case EventType.CONFERENCE_URI:
            sendSignal("conf_uri_trnf");
            break;
        case EventType.LOCAL_VIDEO_ON:
            sendSignal("local_video_on", args);
            break;
        case EventType.LOCAL_VIDEO_OFF:
            sendSignal("local_video_off", args);
            break;
        case EventType.IPCAMERA_CONTROL_ACTION:
            sendSignal("ipc_control_action", args);
            break;
        case EventType.START_RECORDER:
            sendSignal("record_start");
            break;
        case EventType.STOP_RECORDER:
            sendSignal("record_stop");
            break;
        case EventType.CALLCENTER_DISPCODE:
            sendSignal("bs_call_center_dispcode", args);
            break;
        case EventType.CALLCENTER_AGENT_STATUS:
            sendSignal("bs_call_center_agent_status", args);
            break;
        case EventType.CALLCENTER_CUSTOMERTRACE:
            sendSignal("bs_call_center_customertrace", args);
            break;
        case EventType.CALLCENTER_HOTELING_GUEST:
            sendSignal("bs_call_center_hoteling_guest", args);
            break;
        case EventType.CALLCENTER_EMERGESCL:
            sendSignal("bs_call_center_emergescl", args);
            break;
        case EventType.SCA_ACTION:
            sendSignal("sca_action",args);
            break;
        case EventType.CONF_VIDEO_ACPT:
            sendSignal("open_camera_resp",args);
            break;
        case EventType.NOTIFY_PUSHKIT:
            sendSignal("notify_pushkit",args);
            break;
        case EventType.NOTIFY_PULL_UP:
            sendSignal("notify_pullup",args);
            break;
        case EventType.NWAY_CONF:
            sendSignal("init_nway_conf",args);
            break;
        case EventType.CONTROL_PARTICIPANT_CAMERA:
            sendSignal("control_participant_camera",args);
            break;
        case EventType.CANCEL_CALL_CONTROL:
            sendSignal("cancel_call_control",args);
            break;
        case EventType.PUSH_CALL_STATE:
            sendSignal("push_call_state",args);
            break;
        case EventType.GESTURE_STATE:
            sendSignal("gesture_state",args);
            break;
        case EventType.AVS_CTRL:
            sendSignal("avs_ctrl",args);
            break;
        case EventType.OPEN_DOOR:
            sendSignal("vanke_open_door",args);
            break;
        }

        // Every path returns null, including the early return for a dropped DTMF release.
        return null;
    }

    /**
     * Event codes accepted by handleEvent. They are grouped by feature rather than in numeric
     * order and have gaps. Each must be distinct because they are switch case labels, where
     * duplicates do not compile. A new code needs a matching case in handleEvent, or its events
     * are ignored.
     */
    public static class EventType {
        // 选择line
        public static final int SELECT_LINE = 1;
        // 结束单个Line
        public static final int END_LINE = 2;
        public static final int END_CALL = 3;
        // 静音
        public static final int MUTE = 4;
        // 结束conference
        public static final int END_CONFERENCE = 5;
        // 拒绝来电
        public static final int REJECT_RINGING = 21;
        // 转移当前Line到另一个Line
        public static final int TRANSFER_LINE_TO_LINE = 31;
        // 转移当前Line到另一个Number
        public static final int TRANSFER_LINE_TO_NUMBER = 32;

        public static final int TRNAFER_SPLIT = 34;

        public static final int AUTO_ATTENDED_LINE_TO_NUMBER = 33;
        public static final int DIRECT_CALL = 11;
        public static final int PAGE_CALL = 12;
        public static final int IPCALL = 13;
        /**
         * HOLD_CALL sends the HOLD key with no line, while HOLD_LINE passes its args to
         * change_hold.
         */
        public static final int HOLD_CALL = 41;
        // 发送DTMF
        public static final int SEND_DTMF = 42;
        public static final int HOLD_LINE = 43;
        public static final int CFG_UPDATED = 61;
        public static final int ACPT_AUDIO = 71;
        public static final int ACPT = 72;
        public static final int ACPT_CALL = 73;
        // AVS API 接口
        public static final int AVS_API = 120;
        // AVS通话模式
        public static final int AVS_CALL_MODE = 121;

        public static final int VIDEO_ON = 110;
        public static final int VIDEO_OFF = 111;
        public static final int VIDEO_ACPT = 112;
        public static final int MIC_BLOCK = 113;
        public static final int CONFERENCE_ADD_USER = 51;
        // 会议中,增加line到会议
        public static final int CONFERENCE_ADD_LINE = 52;
        public static final int EXTERNAL_SERVICE_CONTROL = 123;
        public static final int SOUNT_CHANNEL_CHANGED = 122;
        public static final int PREVIEW = 124;
        public static final int PRESENTATION_ON = 148;
        public static final int PRESENTATION_OFF = 149;

        public static final int CONFERENCE_URI = 80;
        public static final int START_RECORDER = 81;
        public static final int STOP_RECORDER = 82;
        // 本地摄像头开启
        public static final int LOCAL_VIDEO_ON = 130;
        // 本地摄像头关闭
        public static final int LOCAL_VIDEO_OFF = 131;

        public static final int IPCAMERA_CONTROL_ACTION = 100;

        public static final int CALLCENTER_AGENT_STATUS = 94;
        public static final int CALLCENTER_CUSTOMERTRACE = 92;
        public static final int CALLCENTER_DISPCODE = 90;
        public static final int CALLCENTER_EMERGESCL = 91;
        public static final int CALLCENTER_HOTELING_GUEST = 93;

        public static final int SCA_ACTION = 74;

        public static final int CONF_VIDEO_ACPT = 142;

        public static final int NOTIFY_PUSHKIT = 143;
        public static final int NOTIFY_PULL_UP = 144;

        public static final int NWAY_CONF = 145;

        public static final int CONTROL_PARTICIPANT_CAMERA = 146;
        public static final int CANCEL_CALL_CONTROL = 147;

        public static final int PUSH_CALL_STATE = 150;
        public static final int GESTURE_STATE = 151;
        public static final int AVS_CTRL = 152;

        public static final int OPEN_DOOR = 1001;
    }
}
