/*
 * Notification-type codes held as int constants, which are implicitly public, static and final in
 * an interface. Codes 0 through 29 form one unbroken run with no repeats, while the remaining two
 * codes sit well outside that run.
 */
package com.cynonex.im.sdk.enums;

public interface MessageNotifyType {
    /**
     * This negative code lies outside the 0 to 29 run, so it cannot clash with any ordinary type
     * value.
     */
    int MESSAGE_NOTIFY_UNKNOWN = -1007;
    /**
     * The value 102 stands apart from the 0 to 29 sequence, so adding new codes at 30 and above
     * does not reach it until the run grows to 102.
     */
    int MESSAGE_NOTIFY_ME_LEAVE_SESSION = 102;

    /**
     * The codes from here down to 29 run one by one with no gaps; a new code added at the end
     * would take 30.
     */
    int MESSAGE_NOTIFY_CREATE_GROUP = 0;
    int MESSAGE_NOTIFY_JOIN_GROUP = 1;
    int MESSAGE_NOTIFY_LEAVE_GROUP = 2;
    int MESSAGE_NOTIFY_DISBAND_GROUP = 3;
    int MESSAGE_NOTIFY_CHANGE_GROUP_NAME = 4;
    int MESSAGE_NOTIFY_KICKED_OUT = 5;
    int MESSAGE_HOST_TRANSFER = 6;
    int MESSAGE_NOTIFY_MSG_DELETE = 7;
    int MESSAGE_NOTIFY_TEXT_EDIT = 8;
    int MESSAGE_NOTIFY_EMOJI_REPLY = 9;
    int MESSAGE_NOTIFY_EMOJI_REPLY_DELETE = 10;
    int MESSAGE_NOTIFY_OTHER_INVITE_CHANGED = 11;
    int MESSAGE_NOTIFY_E2EE_NEW_CHAT = 12;
    int MESSAGE_NOTIFY_E2EE_RESET_KEY = 13;
    int MESSAGE_NOTIFY_VOTE_SUBMIT = 14;
    int MESSAGE_NOTIFY_QUESTIONNAIRE_SUBMIT = 15;
    int MESSAGE_NOTIFY_VOTE_END = 16;
    int MESSAGE_NOTIFY_QUESTIONNAIRE_END = 17;
    int MESSAGE_NOTIFY_VOTE_MODIFY = 18;
    int MESSAGE_NOTIFY_QUESTIONNAIRE_MODIFY = 19;

    int MESSAGE_NOTIFY_LIVE_CHAT_RECEIVED = 20;
    int MESSAGE_NOTIFY_LIVE_CHAT_TRANSFER = 21;
    int MESSAGE_NOTIFY_LIVE_CHAT_END = 22;
    int MESSAGE_NOTIFY_LIVE_CHAT_PROCESSED = 23;
    int MESSAGE_NOTIFY_LIVE_CHAT_START = 24;
    int MESSAGE_NOTIFY_LIVE_CHAT_CALL_ANSWERED = 25;

    int MESSAGE_NOTIFY_LIVE_CHAT_AUTO_REPLIED = 26;

    int MESSAGE_NOTIFY_MESSAGE_FIXED = 27;
    int MESSAGE_NOTIFY_MESSAGE_CANCEL_FIXED = 28;
    int MESSAGE_NOTIFY_MESSAGE_ALLOW_FIXED = 29;


}
