/*
 * An annotation type used only to hold string constants, which are implicitly public static final.
 * They name plugin bridge actions and callbacks, grouped as login, chat, call, meeting, contacts
 * and a custom view. The values are separate from the action names built in PluginJsHelper: for
 * example, CALL_INIT_P2P_CALL is "onInitP2PCall" while that helper sends "initP2PCall". The two
 * sets must not be swapped for each other.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

public @interface PluginPermissions {

    String PLUGIN_RECEIVED_LOGIN = "onRecvPluginLoginCallback";

    String CHAT_SEND_MESSAGE = "sendMessage";
    String CHAT_RECEIVED_CHAT_MESSAGE = "onRecvChatTextMsg";
    String CHAT_RECEIVED_TELEGRAM_MESSAGE = "onRecvTelegramMsg";
    String CHAT_FILE_ATTACH = "setChatFileAttach";
    String CHAT_UPLOAD_FILE = "uploadFileDemo";
    String CHAT_CREATE_SESSION = "createSession";

    String CALL_INIT_P2P_CALL = "onInitP2PCall";
    String CALL_MAKE_P2P_AUDIO_CALL = "makeP2PAudioCall";
    String CALL_MAKE_P2P_VIDEO_CALL = "makeP2PVideoCall";
    String CALL_RECEIVED_P2P_CALL = "onRecvP2PIncomingCall";
    String CALL_ANSWER_P2P_CALL = "onAnswerP2PCall";
    String CALL_REJECT_P2P_CALL = "onRejectP2PCall";
    String CALL_CANCEL_P2P_CALL = "onP2PCallCanceled";
    String CALL_HANGUP_P2P_CALL = "onHangupP2PCall";
    String CALL_SEND_DTMF = "sendDTMF";

    String MEETING_INSTANT = "quickStart";
    String MEETING_SCHEDULE = "schedule";
    String MEETING_JOIN = "join";

    String CONTACTS_ME = "getMe";
    String CONTACTS_READ = "getContactList";

    String CUSTOM_VIEW_CUSTOMER_INFO = "onViewCustomerInfos";
}
