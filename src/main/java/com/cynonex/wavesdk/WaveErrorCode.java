package com.cynonex.wavesdk;

/**
 * Integer codes handed to SDK listeners as their first argument. ERR_SUCCESS is the only success
 * value, and every other code is nonzero.
 */
public class WaveErrorCode {
    /**
     * Zero means success. WaveEndMeeting compares the server status against this value to decide
     * whether an error message is needed.
     */
    public static final int ERR_SUCCESS = 0;

    //* common
    /**
     * Invalid parameters.
     */
    public static final int ERR_INVALID_PARAMETERS = 1001;
    /**
     * No network.
     */
    public static final int ERR_NO_NETWORK = 1002;
    /**
     * The data is not full or failed to operate the database.
     */
    public static final int ERR_DATA_ERROR = 1003;
    /**
     * The network exception or the server is not started.
     */
    public static final int ERR_CONNECT_ERROR = 1004;
    /**
     * No camera permission.
     */
    public static final int ERR_NO_CAMERA_PERMISSION = 1005;
    /**
     * No record audio permission.
     */
    public static final int ERR_NO_RECORD_AUDIO_PERMISSION = 1006;
    /**
     * Unknown error.
     */
    public static final int ERR_UNKNOWN = 1007;
    /**
     * If the user's token has expired, ignore operations while logging in again.
     */
    public static final int ERR_RELOGINING = 1008;
    /**
     * Frequent operations.
     */
    public static final int ERR_OPERATION_FREQUENTLY = 1009;
    /**
     * No permission.
     */
    public static final int ERR_NO_PERMISSION = 1010;
    /**
     * No meeting room resources.
     */
    public static final int ERR_NO_MEETING_ROOM_RESOURCES = 1011;
    /**
     * Server busy.
     */
    public static final int ERR_SERVER_BUSY = 1012;
    /**
     * The current user does not have meeting minutes permission.
     */
    public static final int ERR_NO_MEETING_RESOURCE = 1013;

    //* join meeting 1200-1299
    /**
     * Invite link is empty.
     */
    public static final int ERR_JOIN_MEETING_LINK_EMPTY = 1201;
    /**
     * Invite link error.
     */
    public static final int ERR_JOIN_MEETING_LINK_ERROR = 1202;
    /**
     * Join meeting username is null.
     */
    public static final int ERR_JOIN_MEETING_USERNAME_EMPTY = 1203;
    /**
     * Join meeting password is null.
     */
    public static final int ERR_JOIN_MEETING_PSWWORD_EMPTY = 1204;
    /**
     * Join meeting username is illegal.
     */
    public static final int ERR_JOIN_MEETING_USERNAME_ILLEGAL = 1205;
    /**
     * Line are not allowed to join the meeting.
     */
    public static final int ERR_JOIN_MEETING_LINE_NOALLOW_JOIN = 1206;
    /**
     * The current user has already joined the meeting.
     */
    public static final int ERR_JOIN_MEETING_ALREADY_IN_MEETINGN = 1207;
    /**
     * The meeting is locked.
     */
    public static final int ERR_JOIN_MEETING_LOCKED = 1208;
    /**
     * The meeting need password.
     */
    public static final int ERR_JOIN_MEETING_NEED_PASSWORD = 1209;
    /**
     * Host has been joined, cannot join an online meeting.
     */
    public static final int ERR_JOIN_MEETING_HAD_HOST = 1210;
    /**
     * Login fail.
     */
    public static final int ERR_JOIN_MEETING_LOGIN_FAIL = 1211;
    /**
     * The meeting invite link has expired.
     */
    public static final int ERR_JOIN_MEETING_LINK_END = 1212;
    /**
     * The meeting has not started.
     */
    public static final int ERR_JOIN_MEETING_LINK_NOSTART = 1213;
    /**
     * Authentication fail.
     */
    public static final int ERR_JOIN_MEETING_AUTH_FAIL = 1214;
    /**
     * Connection timed out.
     */
    public static final int ERR_JOIN_MEETING_TIME_OUT = 1215;
    /**
     * All line are busy.
     */
    public static final int ERR_JOIN_MEETING_ALL_LINE_BUSY = 1216;
    /**
     * Meeting password error.
     */
    public static final int ERR_JOIN_MEETING_PASSWORD_ERROR = 1217;
    /**
     * Meeting username error.
     */
    public static final int ERR_JOIN_MEETING_LINK_USERNAME_EMPTY = 1218;
    /**
     * You are taking calls.
     */
    public static final int ERR_JOIN_MEETING_YOU_ARE_TAKING = 1219;
    /**
     * You dialed an unknown number to make a call on 
     * non -WebRTC device.
     */
    public static final int ERR_JOIN_DIAL_UNKNOWN_NUMBER_CALL_FAIL = 1220;
    /**
     * Cancel the meeting invite link.
     */
    public static final int ERR_JOIN_MEETING_LINK_CANCEL = 1221;
    /**
     * The current line is in call.
     */
    public static final int ERR_SYSTEM_IN_CALL = 1222;
    /**
     * Call port is full.
     */
    public static final int ERR_CALL_LINE_MAX = 1223;
    /**
     * Sip register fail.
     */
    public static final int ERR_CALL_SIP_REGISTER_FAIL = 1224;
    /**
     * The meeting does not exist.
     */
    public static final int ERR_MEETING_NO_EXIST = 1225;
    /**
     * The meeting invite link has expired.Please contact the meeting organizer for a new link.
     */
    public static final int ERR_MEETING_LINK_EXPIRED = 1226;

    //* schedule meeting create and modify 1100-1199
    /**
     * The subject of the meeting cannot be empty.
     */
    public static final int ERR_MEETING_SUBJECT_EMPTY = 1103;
    /**
     * The subject of the meeting is invalid.
     */
    public static final int ERR_MEETING_SUBJECT_INVALID = 1108;
    /**
     * The member of the meeting is invalid.
     */
    public static final int ERR_MEETING_MEMBERLIST_INVALID = 1106;
    /**
     * The remaining time format is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_REMAINTIME = 1105;
    /**
     * The time zone cannot be empty.
     */
    public static final int ERR_SCHEDULE_EMPTY_TIMEZONE = 1104;
    /**
     * Error message prompts when time format is not correct.
     */
    public static final int ERR_SCHEDULE_INVALID_TIME_FORMAT = 1102;
    /**
     * The time difference is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_TIME_DIFFERENCE = 1107;
    /**
     * The hostcode length is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_HOSTCODE_LENGTH = 1109;
    /**
     * The password length is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_PASSWORD_LENGTH = 1110;
    /**
     * Error message prompts when hostcode is same as the password.
     */
    public static final int ERR_SCHEDULE_SAME_HOSTANDPASSWORD = 1111;
    /**
     * The end time should be later than the start time.
     */
    public static final int ERR_SCHEDULE_ENDTIME_LESSTHAN_STARTTIME = 1112;
    /**
     * The start time of the meeting cannot be empty.
     */
    public static final int ERR_SCHEDULE_EMPTY_START_TIME = 1113;
    /**
     * The end time of the meeting cannot be empty.
     */
    public static final int ERR_SCHEDULE_EMPTY_END_TIME = 1114;
    /**
     * The password is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_PASSWORD_FORMAT = 1115;
    /**
     * Error message prompts when the special characters in the subject of the meeting are illegal.
     */
    public static final int ERR_SCHEDULE_INVALID_SEQUENSPECIAL = 1116;
    /**
     * The description of the meeting is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_DESC_LENGTH = 1117;
    /**
     * The hostcode is invalid.
     */
    public static final int ERR_SCHEDULE_INVALID_HOSTCODE_FORMAT = 1118;
    /**
     * Meeting members rank higher than the host.
     */
    public static final int ERR_SCHEDULE_MEMBER_MORE_HOST = 1119;
    /**
     * The meeting duration is invalid.
     */
    public static final int ERR_MEETING_DURATION_MAX = 1120;
    /**
     * The meeting time is too close to the current time.
     */
    public static final int ERR_MEETING_TIME_CLOSE_CURRENT_TIME = 1121;

    //* meeting now 1400-1499
    /**
     * Invalid meeting room.
     */
    public static final int ERR_MEETING_NOW_INVALID_MEETINGROOM = 1401;
    /**
     * The number of participants in the meeting has reached the upper limit.
     */
    public static final int ERR_MEETING_PARTICIPANT_REACHED = 1402;

    //* cancel meeting 1500-1599
    /**
     * MeetingId is empty.
     */
    public static final int ERR_CANCEL_MEETING_ID_EMPTY = 1501;
    /**
     * The meeting number has expired or doesn't exist.
     */
    public static final int ERR_CANCEL_MEETING_NUMBER_EMPTY = 1502;

    //* logout 1600-1699
    /**
     * Sever update.
     */
    public static final int ERR_LOGOUT_SERVER_UPDATE = 1601;
    /**
     * The account has been suspended.
     */
    public static final int ERR_LOGOUT_ACCOUNT_FORBIDDEN = 1602;
    /**
     * The account security service has expired.
     */
    public static final int ERR_LOGOUT_SERVICE_EXPIRED = 1603;
    /**
     * The account is abnormal.
     */
    public static final int ERR_LOGOUT_ACCOUNT_ABNORMAL = 1604;
    /**
     * Server connect error.
     */
    public static final int ERR_LOGOUT_SERVER_CONNECT_ERROR = 1605;
    /**
     * Account login information has been modified, log in again.
     */
    public static final int ERR_LOGOUT_ACCOUNT_PASSWORD_ERROR = 1606;
    /**
     * System update.
     */
    public static final int ERR_LOGOUT_ACCOUNT_UPDATE = 1607;
    /**
     * Logged in elsewhere.
     */
    public static final int ERR_LOGOUT_LOGGED_IN_ELSEWHERE = 1608;
    /**
     * Logged in by other devices.
     */
    public static final int ERR_LOGOUT_BY_OTHER_DEVICE = 1609;

    //* login 1300-1399
    /**
     * The account role used does not have permission to log in.
     */
    public static final int ERR_LOGIN_NO_PERMISSION = 1301;
    /**
     * Account error or password error.
     */
    public static final int ERR_LOGIN_PASSWORD_ERROR = 1302;
    /**
     * The server address is incorrect.
     */
    public static final int ERR_LOGIN_SERVER_ADDRESS_ERROR = 1303;
    /**
     * The IP address of the local area network is forbidden.
     */
    public static final int ERR_LOGIN_ACL = 1304;
    /**
     * Sip register forbidden.
     */
    public static final int ERR_SIP_REGISTER_FORBIDDEN = 1305;
    /**
     * Sip register timeout.
     */
    public static final int ERR_SIP_REGISTER_TIMEOUT = 1306;
    /**
     * The account logins fail for many times and is temporarily prohibited from login.
     */
    public static final int ERR_LOGIN_ERROR_MAX_TIMES = 1307;
    /**
     * The account is temporarily prohibited from login.
     */
    public static final int ERR_LOGIN_ERROR_ACCOUNT_BANNED = 1308;
    /**
     * The account is unavailable.
     */
    public static final int ERR_LOGIN_ERROR_ACCOUNT_NOT_ENABLE = 1309;

}
