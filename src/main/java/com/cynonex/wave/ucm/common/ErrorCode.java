/*
 * Turns numeric error codes from the meeting SDK, from the server and from logout events into
 * localized text, or into SDKErrorBean pairs of a public SDK code and a message, and it shows
 * network-failure toasts. parseSDKError and parserLogoutError look up strings through getRes,
 * which uses the application context held by UCMConfig, while the other methods use the Context
 * the caller passes. Each mapper is a switch that falls back to a preset or default value, so an
 * unmatched code still gives a result. The network helpers first ask
 * NetWorkStatusHelper.isNetAvailable and then pick either the offline message or the server
 * message. Input codes and output SDK codes share number ranges, so a result should never be fed
 * back through the same mapper.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;

import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

/**
 * Holds only static members and two small public value holders, so callers never create an
 * instance and there is no shared mutable state beyond the beans each call returns.
 */
public class ErrorCode {

    /**
     * Each CODE_n constant below holds -n, so CODE_235 is -235; the one exception is CODE__3,
     * which is +3. These are the negative internal codes that parseSDKError, parserLogoutError and
     * getError switch on.
     */
    public final static int CODE_1 = -1;
    public final static int CODE__3 = 3;
    public final static int CODE_5 = -5;
    public final static int CODE_6 = -6;
    public final static int CODE_7 = -7;
    public final static int CODE_8 = -8;
    public final static int CODE_9 = -9;
    public final static int CODE_11 = -11;
    public final static int CODE_15 = -15;
    public final static int CODE_16 = -16;
    public final static int CODE_19 = -19;
    public final static int CODE_21 = -21;
    public final static int CODE_24 = -24;
    public final static int CODE_25 = -25;
    public final static int CODE_26 = -26;
    public final static int CODE_37 = -37;
    public final static int CODE_43 = -43;
    public final static int CODE_44 = -44;
    public final static int CODE_45 = -45;
    public final static int CODE_46 = -46;
    public final static int CODE_47 = -47;
    public final static int CODE_50 = -50;
    public final static int CODE_51 = -51;
    public final static int CODE_52 = -52;
    public final static int CODE_57 = -57;
    public final static int CODE_68 = -68;
    public final static int CODE_69 = -69;
    public final static int CODE_70 = -70;
    public final static int CODE_71 = -71;
    public final static int CODE_80 = -80;
    public final static int CODE_90 = -90;
    public final static int CODE_98 = -98;
    public final static int CODE_100 = -100;
    public final static int CODE_116 = -116;
    public final static int CODE_119 = -119;
    public final static int CODE_123 = -123;
    public final static int CODE_126 = -126;
    public final static int CODE_127 = -127;
    public final static int CODE_128 = -128;
    public final static int CODE_130 = -130;
    public final static int CODE_131 = -131;
    public final static int CODE_132 = -132;
    public final static int CODE_134 = -134;
    public final static int CODE_135 = -135;
    public final static int CODE_136 = -136;
    public final static int CODE_139 = -139;
    public final static int CODE_143 = -143;
    public final static int CODE_147 = -147;
    public final static int CODE_148 = -148;
    public final static int CODE_149 = -149;
    public final static int CODE_151 = -151;
    public final static int CODE_152 = -152;
    public final static int CODE_156 = -156;
    public final static int CODE_159 = -159;
    public final static int CODE_170 = -170;
    public final static int CODE_174 = -174;
    public final static int CODE_198 = -198;
    public final static int CODE_203 = -203;
    public final static int CODE_204 = -204;
    public final static int CODE_231 = -231;
    public final static int CODE_234 = -234;
    public final static int CODE_235 = -235;
    public final static int CODE_248 = -248;
    public final static int CODE_251 = -251;
    public final static int CODE_256 = -256;
    public final static int CODE_259 = -259;
    public final static int CODE_264 = -264;

    /**
     * Resolves a string resource without a caller-supplied Context, so parseSDKError and
     * parserLogoutError work only once UCMConfig holds the application context.
     */
    private static String getRes(int res) {
        return UCMConfig.instance().getAppContext().getString(res);
    }

    /**
     * Maps an internal error code to the SDK error code and message.
     */
    public static SDKErrorBean parseSDKError(int errorCode) {
        // Every code is logged before it is mapped, including 0 and unmatched values, which helps
        // when a caller reports the generic 1003 result.
        UCMLog.d("parseSDKError errorCode:" + errorCode);
        // The fallback is built before the switch and replaced when a case matches, so any code
        // without a case, such as -5 or CODE_ACCEPT_CALL (3000), comes back as SDK code 1003 with
        // the data-error text.
        SDKErrorBean err = new SDKErrorBean(1003, getRes(R.string.err_data_error));
        // The case labels mix negative server codes, 0, a literal 1401 and the positive internal
        // constants declared further down; all labels must stay distinct or the switch will not
        // compile.
        switch (errorCode) {
            case 0:
                err = new SDKErrorBean(0, getRes(R.string.err_success));
                break;
            case CODE_235:
                err = new SDKErrorBean(1309, getRes(R.string.err_login_error_account_not_enable));
                break;
            case CODE_234:
                err = new SDKErrorBean(1308, getRes(R.string.err_login_error_account_banned));
                break;
            // CODE_136 and CODE_MEETING_NOT_START (1110) both produce SDK code 1213 with the same
            // "not started" text, so callers cannot tell which source raised it.
            case CODE_136:
                err = new SDKErrorBean(1213, getRes(R.string.err_join_meeting_link_nostart));
                break;
            case CODE_135:
                err = new SDKErrorBean(1013, getRes(R.string.err_no_meeting_resource));
                break;
            // CODE_RELOGIN is -10001, and it reaches SDK code 1008; getError maps the same value
            // to a different string resource.
            case CODE_RELOGIN:
                err = new SDKErrorBean(1008, getRes(R.string.err_relogining));
                break;
            case CODE_198:
                err = new SDKErrorBean(1120, getRes(R.string.err_meeting_duration_max));
                break;
            case CODE_174:
                err = new SDKErrorBean(1121, getRes(R.string.err_meeting_time_close_current_time));
                break;
            // Two server codes share one result: both -149 and -80 become 1012 with the
            // server-busy message.
            case CODE_149:
            case CODE_80:
                err = new SDKErrorBean(1012, getRes(R.string.err_server_busy));
                break;
            case CODE_132:
                err = new SDKErrorBean(1402, getRes(R.string.err_meeting_participant_reached));
                break;
            case CODE_130:
                err = new SDKErrorBean(1011, getRes(R.string.err_no_meeting_room_resources));
                break;
            case CODE_128:
                err = new SDKErrorBean(1225, getRes(R.string.err_meeting_no_exist));
                break;
            case CODE_100:
                err = new SDKErrorBean(1226, getRes(R.string.err_meeting_link_expired));
                break;
            // Three codes (-57, -46, -45) collapse into 1009, so the SDK caller sees one "too
            // frequent" error for all of them.
            case CODE_57:
            case CODE_46:
            case CODE_45:
                err = new SDKErrorBean(1009, getRes(R.string.err_operation_frequently));
                break;
            case CODE_47:
                err = new SDKErrorBean(1010, getRes(R.string.err_no_permission));
                break;
            case CODE_37:
                err = new SDKErrorBean(1302, getRes(R.string.err_login_password_error));
                break;
            case CODE_15:
                err = new SDKErrorBean(1001, getRes(R.string.err_invalid_parameters));
                break;
            // The literal 1401 is matched directly and passed through unchanged as SDK code 1401;
            // it has no named constant in this class.
            case 1401:
                err = new SDKErrorBean(1401, getRes(R.string.err_meeting_now_invalid_meetingroom));
                break;
            // Input and output codes overlap here: CODE_NO_NETWORK is 1001 but yields SDK code
            // 1002, and input 1002 yields 1006. Passing an already-mapped SDK code back in
            // therefore gives a different error.
            case CODE_NO_NETWORK:
                err = new SDKErrorBean(1002, getRes(R.string.err_no_network));
                break;
            case CODE_NO_PERMISSION_AUDIO:
                err = new SDKErrorBean(1006, getRes(R.string.err_no_record_audio_permission));
                break;
            case CODE_NO_PERMISSION_CAMERA:
                err = new SDKErrorBean(1005, getRes(R.string.err_no_camera_permission));
                break;
            case CODE_URL_ERROR:
                err = new SDKErrorBean(1202, getRes(R.string.err_join_meeting_link_error));
                break;
            case CODE_LINK_IN_MEETING:
                err = new SDKErrorBean(1206, getRes(R.string.err_join_meeting_line_noallow_join));
                break;
            case CODE_LINK_NAME_EMPTY:
                err = new SDKErrorBean(1203, getRes(R.string.err_join_meeting_username_empty));
                break;
            case CODE_LINK_NAME_ERROR:
                err = new SDKErrorBean(1205, getRes(R.string.err_join_meeting_username_illegal));
                break;
            case CODE_MODERATOR_AS_PARTICIPANT:
                err = new SDKErrorBean(1210, getRes(R.string.err_join_meeting_had_host));
                break;
            case CODE_SIP_REGISTER_FAIL:
                err = new SDKErrorBean(1224, getRes(R.string.err_call_sip_register_fail));
                break;
            case CODE_MEETING_LOCK:
                err = new SDKErrorBean(1208, getRes(R.string.err_join_meeting_locked));
                break;
            case CODE_URL_TIME_OUT:
                err = new SDKErrorBean(1215, getRes(R.string.err_join_meeting_time_out));
                break;
            case CODE_MEETING_NOT_EXIST:
                err = new SDKErrorBean(1221, getRes(R.string.err_join_meeting_link_cancel));
                break;
            case CODE_MEETING_NOT_START:
                err = new SDKErrorBean(1213, getRes(R.string.err_join_meeting_link_nostart));
                break;
            case CODE_MEETING_ENDED:
                err = new SDKErrorBean(1212, getRes(R.string.err_join_meeting_link_end));
                break;
            case CODE_AUTH_FAIL:
                err = new SDKErrorBean(1214, getRes(R.string.err_join_meeting_auth_fail));
                break;
            case CODE_LINK_MEETING_PASSWORD_EMPTY:
                err = new SDKErrorBean(1204, getRes(R.string.err_join_meeting_pswword_empty));
                break;
            case CODE_MEETING_PASSWORD_ERROR:
                err = new SDKErrorBean(1217, getRes(R.string.err_join_meeting_password_error));
                break;
            case CODE_MEETING_URL_EMPTY:
                err = new SDKErrorBean(1201, getRes(R.string.err_join_meeting_link_empty));
                break;
            case CODE_CONNECT_SERVER_ERROR:
                err = new SDKErrorBean(1004, getRes(R.string.err_connect_error));
                break;
            // Both server-address variants (1202 and 1203) produce SDK code 1303, so the result
            // does not reveal whether the port was missing.
            case CODE_LOGIN_SERVER_ERROR:
            case CODE_LOGIN_SERVER_ERROR_NO_PORT:
                err = new SDKErrorBean(1303, getRes(R.string.err_login_server_address_error));
                break;
            case CODE_LOGIN_ALC:
                err = new SDKErrorBean(1304, getRes(R.string.err_login_acl));
                break;
            case CODE_SIP_TIMEOUT:
                err = new SDKErrorBean(1306, getRes(R.string.err_sip_register_timeout));
                break;
            case CODE_SIP_REGISTER_FORBIDDEN:
                err = new SDKErrorBean(1305, getRes(R.string.err_sip_register_forbidden));
                break;
            case CODE_LOGIN_NOT_SUPPORT_SDK:
                err = new SDKErrorBean(1301, getRes(R.string.err_login_no_permission));
                break;
            case CODE_LOGIN_ERROR_MAX_TIMES:
                err = new SDKErrorBean(1307, getRes(R.string.err_login_error_max_times));
                break;
            case CODE_SYSTEM_IN_CALL:
                err = new SDKErrorBean(1222, getRes(R.string.err_system_in_call));
                break;
            case CODE_NUMBER_IN_TALKING:
                err = new SDKErrorBean(1219, getRes(R.string.err_join_meeting_you_are_taking));
                break;
            case CODE_NUMBER_IN_MEETING:
                err = new SDKErrorBean(1207, getRes(R.string.err_join_meeting_already_in_meetingn));
                break;
            case CODE_MAX_LINE:
                err = new SDKErrorBean(1223, getRes(R.string.err_call_line_max));
                break;
            case CODE_DIAL_NUMBER_UNKNOWN:
                err = new SDKErrorBean(1220, getRes(R.string.err_join_dial_unknown_number_call_fail));
                break;
            case CODE_DIAL_LINE_BUSY:
                err = new SDKErrorBean(1216, getRes(R.string.err_join_meeting_all_line_busy));
                break;
            // CODE_DIAL_CHECK_ACCOUNT (1307) becomes SDK code 1007 with the generic unknown-error
            // text. CODE_DIAL_NUMBER_FORMAT_ERROR (1308) has no case and so takes the 1003
            // fallback.
            case CODE_DIAL_CHECK_ACCOUNT:
                err = new SDKErrorBean(1007, getRes(R.string.err_unknown));
                break;
        }
        // Never null: the result is either the matched bean or the 1003 fallback created before
        // the switch.
        return err;
    }

    /**
     * The public result of parseSDKError and parserLogoutError: error holds the SDK-facing code,
     * not the internal one, and message holds the already-resolved localized text. Both fields are
     * public and mutable.
     */
    public static class SDKErrorBean {
        public int error;
        public String message;

        public SDKErrorBean(int error, String msg) {
            this.error = error;
            this.message = msg;
        }
    }

    /**
     * Positive internal codes, grouped as 1001–1003 for device or network problems, 1101–1115 for
     * joining by link, 1201–1208 for server or login problems and 1301–1308 for dialing.
     * parseSDKError turns each into its own SDK code; for example 1201 becomes 1004.
     */
    public final static int CODE_NUMBER_IN_TALKING = 1302;
    public final static int CODE_NUMBER_IN_MEETING = 1303;
    public final static int CODE_MAX_LINE = 1304;
    public final static int CODE_SYSTEM_IN_CALL = 1301;
    public final static int CODE_DIAL_NUMBER_UNKNOWN = 1305;
    public final static int CODE_DIAL_LINE_BUSY = 1306;
    public final static int CODE_DIAL_CHECK_ACCOUNT = 1307;
    public final static int CODE_DIAL_NUMBER_FORMAT_ERROR = 1308;
    public final static int CODE_ACCEPT_CALL = 3000;
    /**
     * NO_NETWORK (-10000) is not used as a case label in parseSDKError, so there it falls to 1003.
     * getError does handle the literal -10000 with its own message.
     */
    public final static int NO_NETWORK = -10000;
    public final static int CODE_RELOGIN = -10001;
    public final static int CODE_NO_NETWORK = 1001;
    public final static int CODE_NO_PERMISSION_AUDIO = 1002;
    public final static int CODE_NO_PERMISSION_CAMERA = 1003;
    public final static int CODE_URL_ERROR = 1101;
    public final static int CODE_LINK_IN_MEETING = 1102;
    public final static int CODE_LINK_NAME_EMPTY = 1103;
    public final static int CODE_LINK_NAME_ERROR = 1104;
    public final static int CODE_MODERATOR_AS_PARTICIPANT = 1105;
    public final static int CODE_SIP_REGISTER_FAIL = 1106;
    public final static int CODE_MEETING_LOCK = 1107;
    public final static int CODE_URL_TIME_OUT = 1108;
    public final static int CODE_MEETING_NOT_EXIST = 1109;
    public final static int CODE_MEETING_NOT_START = 1110;
    public final static int CODE_MEETING_ENDED = 1111;
    public final static int CODE_AUTH_FAIL = 1112;
    public final static int CODE_LINK_MEETING_PASSWORD_EMPTY = 1113;
    public final static int CODE_MEETING_PASSWORD_ERROR = 1114;
    public final static int CODE_MEETING_URL_EMPTY = 1115;
    public final static int CODE_CONNECT_SERVER_ERROR = 1201;
    public final static int CODE_LOGIN_SERVER_ERROR = 1202;
    public final static int CODE_LOGIN_SERVER_ERROR_NO_PORT = 1203;
    public final static int CODE_LOGIN_ALC = 1204;
    public final static int CODE_SIP_TIMEOUT = 1205;
    public final static int CODE_SIP_REGISTER_FORBIDDEN = 1206;
    public final static int CODE_LOGIN_NOT_SUPPORT_SDK = 1207;
    public final static int CODE_LOGIN_ERROR_MAX_TIMES = 1208;

    /**
     * Chooses between two messages by checking connectivity at call time. Offline gives code 1001
     * with tip_network_error; online gives code 1201 with network_error. These codes equal
     * CODE_NO_NETWORK and CODE_CONNECT_SERVER_ERROR, so passing errorCode to parseSDKError gives
     * SDK code 1002 or 1004.
     */
    public static ErrorBean errorBean(Context context) {
        boolean internet = NetWorkStatusHelper.isNetAvailable(context);
        if (!internet) {
            return new ErrorBean(1001, context.getString(R.string.tip_network_error));
        } else {
            return new ErrorBean(1201, context.getString(R.string.network_error));
        }
    }

    /**
     * joinmeeting link error bean
     */
    public static ErrorBean errorBeanByJoinLink(Context context) {
        // Same connectivity split as errorBean with the same codes 1001 and 1201. Only the online
        // message differs: connect_meeting_server_error replaces network_error.
        boolean internet = NetWorkStatusHelper.isNetAvailable(context);
        if (!internet) {
            return new ErrorBean(1001, context.getString(R.string.tip_network_error));
        } else {
            return new ErrorBean(1201, context.getString(R.string.connect_meeting_server_error));
        }
    }

    /**
     * error bean
     */
    public static class ErrorBean {
        /**
         * errorCode carries an internal code such as 1001 or 1201. res holds the resolved message
         * text, not a resource id, because the factories call getString before building the bean.
         */
        public int errorCode;
        public String res;

        public ErrorBean(int code, String resStr) {
            this.errorCode = code;
            this.res = resStr;
        }
    }

    /**
     * Toast counterpart of errorBean: it shows the same two messages for the same connectivity
     * result, always with Toast.LENGTH_LONG, and returns nothing to the caller.
     */
    public static void error(Context context) {
        boolean internet = NetWorkStatusHelper.isNetAvailable(context);
        if (!internet) {
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * joinmeeting link error
     */
    public static void joinMeetingError(Context context) {
        // Toast counterpart of errorBeanByJoinLink, with the same online and offline message
        // choice.
        boolean internet = NetWorkStatusHelper.isNetAvailable(context);
        if (!internet) {
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.connect_meeting_server_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same message choice as error(Context), but showLongTimer is passed on to Toast.makeText as
     * an extra fourth argument on both branches.
     */
    public static void error(Context context, boolean showLongTimer) {
        boolean internet = NetWorkStatusHelper.isNetAvailable(context);
        if (!internet) {
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG, showLongTimer).show();
        } else {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG, showLongTimer).show();
        }
    }

    /**
     * logout error code
     */
    public static SDKErrorBean parserLogoutError(int errorCode) {
        // Logs the code first, as parseSDKError does, so unmatched logout codes can be traced back
        // from the 1608 fallback.
        UCMLog.d("parserLogoutError errorCode:" + errorCode);
        // The fallback is SDK code 1608, the logged-in-elsewhere text, so any code without a case,
        // such as 805 or 100002, reports that reason.
        SDKErrorBean err = new SDKErrorBean(1608, getRes(R.string.err_logout_logged_in_elsewhere));
        // Each case returns at once, so no break is needed. The labels mix negative constants
        // (CODE_156 is -156, CODE_151 is -151) with positive literals, and two input values never
        // share a label.
        switch (errorCode) {
            // Four inputs lead to 1601. For example, both -156 and 100001 return SDK code 1601
            // with the server-update message.
            case CODE_156:
            case 462:
            case 467:
            case 100001:
                err = new SDKErrorBean(1601, getRes(R.string.err_logout_server_update));
                return err;
            // CODE_151 (-151) and 471 both return 1607, so the negative code and the positive code
            // are treated as the same logout reason.
            case CODE_151:
            case 471:
                err = new SDKErrorBean(1607, getRes(R.string.err_logout_account_update));
                return err;
            case 437:
                err = new SDKErrorBean(1606, getRes(R.string.err_logout_account_password_error));
                return err;
            case 473:
            case 483:
                err = new SDKErrorBean(1602, getRes(R.string.err_logout_account_forbidden));
                return err;
            case 504:
                err = new SDKErrorBean(1604, getRes(R.string.err_logout_account_abnormal));
                return err;
            // Code 609 maps to SDK code 1609 and uses the same logout_by_other_device resource
            // that getLogoutContent returns for 609.
            case 609:
                err = new SDKErrorBean(1609, getRes(R.string.logout_by_other_device));
                return err;
            case 470:
                err = new SDKErrorBean(1603, getRes(R.string.err_logout_service_expired));
                return err;
            case 803:
            case 804:
                err = new SDKErrorBean(1605, getRes(R.string.err_logout_server_connect_error));
                return err;
        }
        // Reached only when no case matched, and it returns the 1608 fallback built before the
        // switch.
        return err;
    }

    /**
     * Unlike parseSDKError, this returns only text and uses the caller's Context, so it does not
     * depend on UCMConfig. Every path assigns error, and the method never returns null.
     */
    public static String getError(Context context, final int res) {
        String error = null;
        // The cases are literal values that equal the CODE_n constants above, plus 3, -10000 and
        // -10001. Several codes that have constants, such as -116, -156 or -235, have no case here
        // and take the default.
        switch (res) {
            case 3:
                error = context.getString(R.string.code__3);
                break;
            case -1:
                error = context.getString(R.string.code_1);
                break;
            case -5:
                error = context.getString(R.string.code_5);
                break;
            case -6:
                error = context.getString(R.string.code_6);
                break;
            case -7:
                error = context.getString(R.string.code_7);
                break;
            case -8:
                error = context.getString(R.string.code_8);
                break;
            case -9:
                error = context.getString(R.string.code_9);
                break;
            case -11:
                error = context.getString(R.string.code_11);
                break;
            case -15:
                error = context.getString(R.string.code_15);
                break;
            case -16:
                error = context.getString(R.string.code_16);
                break;
            case -19:
                error = context.getString(R.string.code_19);
                break;
            case -21:
                error = context.getString(R.string.code_21);
                break;
            case -24:
                error = context.getString(R.string.code_24);
                break;
            case -25:
                error = context.getString(R.string.code_25);
                break;
            case -26:
                error = context.getString(R.string.code_26);
                break;
            case -37:
                error = context.getString(R.string.code_37);
                break;
            case -43:
                error = context.getString(R.string.code_43);
                break;
            case -44:
                error = context.getString(R.string.code_44);
                break;
            case -45:
                error = context.getString(R.string.code_45);
                break;
            case -46:
                error = context.getString(R.string.code_46);
                break;
            case -47:
                error = context.getString(R.string.code_47);
                break;
            case -50:
                error = context.getString(R.string.code_50);
                break;
            case -51:
                error = context.getString(R.string.code_51);
                break;
            case -52:
                error = context.getString(R.string.code_52);
                break;
            case -57:
                error = context.getString(R.string.code_57);
                break;
            case -68:
                error = context.getString(R.string.code_68);
                break;
            case -69:
                error = context.getString(R.string.code_69);
                break;
            case -70:
                error = context.getString(R.string.code_70);
                break;
            case -71:
                error = context.getString(R.string.code_71);
                break;
            case -80:
                error = context.getString(R.string.code_80);
                break;
            case -90:
                error = context.getString(R.string.code_90);
                break;
            case -98:
                error = context.getString(R.string.code_98);
                break;
            // Some cases use a resource named after the meaning rather than the code, for example
            // -100 gives uri_timeout and -136 gives conf_not_start, so a resource cannot be found
            // from the code alone.
            case -100:
                error = context.getString(R.string.uri_timeout);
                break;
            case -123:
                error = context.getString(R.string.code_123);
                break;
            case -126:
                error = context.getString(R.string.code_126);
                break;
            case -127:
                error = context.getString(R.string.schedule_time_conflict);
                break;
            case -128:
                error = context.getString(R.string.code_128);
                break;
            case -130:
                error = context.getString(R.string.code_130);
                break;
            case -131:
                error = context.getString(R.string.code_131);
                break;
            case -132:
                error = context.getString(R.string.code_132);
                break;
            case -134:
                error = context.getString(R.string.code_134);
                break;
            case -135:
                error = context.getString(R.string.code_135);
                break;
            case -136:
                error = context.getString(R.string.conf_not_start);
                break;
            case -149:
                error = context.getString(R.string.sever_error);
                break;
            case -159:
                error = context.getString(R.string.code_159);
                break;
            case -170:
                error = context.getString(R.string.code_170);
                break;
            case -174:
                error = context.getString(R.string.code_174);
                break;
            case -198:
                error = context.getString(R.string.code_198);
                break;
            case -203:
                error = context.getString(R.string.service_unavaible_503);
                break;
            case -204:
                error = context.getString(R.string.code_204_edit);
                break;
            case -231:
                error = context.getString(R.string.code_231);
                break;
            case -248:
                error = context.getString(R.string.code_248);
                break;
            case -251:
                error = context.getString(R.string.number_format_error);
                break;
            case -256:
                error = context.getString(R.string.video_codec_not_config);
                break;
            case -259:
                error = context.getString(R.string.code_259);
                break;
            case -264:
                error = context.getString(R.string.register_forbidden);
                break;
            case -10000:        // 无网络
                error = context.getString(R.string.schedule_meeting_network_error);
                break;
            case -10001:        // 重登录中
                error = context.getString(R.string.error_im_422);
                break;
            // Unmatched codes are put into the response_error template. For example, res = 42
            // gives that text with 42 filled in by String.format, so the raw code stays visible to
            // the user.
            default:
                error = String.format(context.getString(R.string.response_error), Integer.valueOf(res));
        }
        return error;
    }

    /**
     * server error code
     */
    public static String getServerErrorCode(Context context, int result) {
        // Covers positive server result codes and returns text using the caller's Context. Each
        // path assigns errorStr exactly once, including the default.
        String errorStr;
        switch (result) {
            case 414:
                errorStr = context.getString(R.string.error_im_414);
                break;
            case 402:
                errorStr = context.getString(R.string.error_im_402);
                break;
            case 407:
                errorStr = context.getString(R.string.error_im_407);
                break;
            case 501:
                errorStr = context.getString(R.string.error_im_501);
                break;
            case 500:
                errorStr = context.getString(R.string.error_im_500);
                break;
            case 425:
                errorStr = context.getString(R.string.error_im_425);
                break;
            case 426:
                errorStr = context.getString(R.string.error_im_426);
                break;
            case 428:
                errorStr = context.getString(R.string.error_im_428);
                break;
            case 429:
                errorStr = context.getString(R.string.error_im_429);
                break;
            case 430:
                errorStr = context.getString(R.string.error_im_430);
                break;
            case 542:
                errorStr = context.getString(R.string.error_im_542);
                break;
            case 431:
                errorStr = context.getString(R.string.error_im_431);
                break;
            case 432:
                errorStr = context.getString(R.string.error_im_432);
                break;
            case 433:
                errorStr = context.getString(R.string.error_im_433);
                break;
            case 441:
                errorStr = context.getString(R.string.error_im_441);
                break;
            case 427:
                errorStr = context.getString(R.string.error_im_427);
                break;
            case 436:
                errorStr = context.getString(R.string.error_im_436);
                break;
            case 437:
                errorStr = context.getString(R.string.error_im_437);
                break;
            case 440:
                errorStr = context.getString(R.string.error_im_440);
                break;
            case 503:
                errorStr = context.getString(R.string.error_im_503);
                break;
            case 505:
                errorStr = context.getString(R.string.error_im_505);
                break;
            case 422:
                errorStr = context.getString(R.string.error_im_422);
                break;
            case 420:
                errorStr = context.getString(R.string.error_im_420);
                break;
            case 525:
                errorStr = context.getString(R.string.error_im_525);
                break;
            case 423:
                errorStr = context.getString(R.string.error_im_423);
                break;
            // Codes 576 and 577 share one message about an invalid live chat.
            case 576:
            case 577:
                errorStr = context.getString(R.string.chat_live_chat_invalid);
                break;
            case 555:
                errorStr = context.getString(R.string.server_different_error);
                break;
            case 511:
                errorStr = context.getString(R.string.error_im_511);
                break;
            case 517:
                errorStr = context.getString(R.string.personal_contacts_reached_max_value);
                break;
            case 553:
                errorStr = context.getString(R.string.qr_code_invalid);
                break;
            case 504:
                errorStr = context.getString(R.string.error_im_504_new);
                break;
            case 454:
                errorStr = context.getString(R.string.chat_session_top_limit);
                break;
            // The fallback reuses the error_im_407 resource. An unknown code such as 999 therefore
            // shows exactly the same text as 407, and the two cannot be told apart.
            default:
                errorStr = context.getString(R.string.error_im_407);
        }
        return errorStr;
    }

    /**
     * logout content
     */
    public static int getLogoutContent(int errorCode) {
        // Returns a string resource id rather than text, so the caller must resolve it with
        // getString. Codes without a case, including the negative ones that parserLogoutError
        // handles, get sb_login_1.
        int errorString = R.string.sb_login_1;
        // This switch handles 805, 100002 and 100003, which parserLogoutError sends to its 1608
        // fallback. The two logout mappers therefore do not cover the same set of codes.
        switch (errorCode) {
            case 437:
                errorString = R.string.error_im_437;
                break;
            case 462:
            case 467:
            // 462, 467 and 100001 share one message. These are the same positive inputs that
            // parserLogoutError sends to 1601.
            case 100001:
                errorString = R.string.error_im_462;
                break;
            case 473:
                errorString = R.string.error_im_473;
                break;
            case 483:
                errorString = R.string.error_im_473;
                break;
            case 504:
                errorString = R.string.error_im_504_new;
                break;
            case 609:
                errorString = R.string.logout_by_other_device;
                break;
            // 100002 and 100003 appear only in this mapper; each chooses its own dedicated
            // resource.
            case 100002:
                errorString = R.string.server_config_change;
                break;
            case 470:
                errorString = R.string.error_im_470;
                break;
            case 471:
                errorString = R.string.error_im_471;
                break;
            case 803:
                errorString = R.string.sever_error;
                break;
            case 804:
                errorString = R.string.sever_error;
                break;
            case 805:
                errorString = R.string.error_im_805;
                break;
            case 100003:
                errorString = R.string.logout_sip_register_forbidden;
                break;
        }
        // Always a valid resource id, either a matched one or the sb_login_1 preset, so the caller
        // can pass it straight to getString.
        return errorString;
    }
}
