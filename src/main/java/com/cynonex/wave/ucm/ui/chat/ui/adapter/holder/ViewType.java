/*
 * Integer codes for the kinds of chat message row; ViewFactory reads them to pick a sent or
 * received base layout.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

public interface ViewType {

    /**
     * The unknown kinds use negative values, so they cannot clash with the positive codes below.
     */
    int MESSAGE_UNKNOWN = -100;
    int MESSAGE_UNKNOWN_FROM = -101;
    int MESSAGE_UNKNOWN_SEND = -102;

    int MESSAGE_MERGE_FWD = 5;

    int MESSAGE_TEXT = 1;
    int MESSAGE_FILE = 2;
    int MESSAGE_NOTIFY = 4;
    int MESSAGE_LAST_EMPTY = 21;
    int MESSAGE_CONF_HISTORY = 22;
    int MESSAGE_ASSISTANT = 7;
    int MESSAGE_E2EE_CHAT_NOTIFY = 23;

    /**
     * Most directional codes are the base kind times 100, plus 1 for received or 2 for sent. For
     * example, text 1 gives 101 and 102, and voice 8 gives 801 and 802.
     */
    int MESSAGE_TEXT_FROM = 101;
    int MESSAGE_TEXT_SEND = 102;

    int MESSAGE_TEXT_REPLIED_FROM = 103;
    int MESSAGE_TEXT_REPLIED_SEND = 104;

    int MESSAGE_FILE_FROM = 201;
    int MESSAGE_FILE_SEND = 202;

    int MESSAGE_IMAGE_FROM = 301;
    int MESSAGE_IMAGE_SEND = 302;

    int MESSAGE_MERGE_FWD_FROM = 501;
    int MESSAGE_MERGE_FWD_SEND = 502;

    int MESSAGE_ENCRYPT_FROM = 601;
    int MESSAGE_ENCRYPT_SEND = 602;

    int MESSAGE_VOICE = 8;
    int MESSAGE_VOICE_FROM = 801;
    int MESSAGE_VOICE_SEND = 802;

    int MESSAGE_VOTE_FROM = 1301;
    int MESSAGE_VOTE_SEND = 1302;

    int MESSAGE_QUESTIONNAIRE_FROM = 1401;
    int MESSAGE_QUESTIONNAIRE_SEND = 1402;

    // Live message
    int MESSAGE_LIVE_CHAT_JOIN_CONF_FROM = 1901;
    int MESSAGE_LIVE_CHAT_JOIN_CONF_SEND = 1902;
    int MESSAGE_LIVE_CHAT_NEXT_NODE_FROM = 1801;
    int MESSAGE_LIVE_CHAT_NEXT_NODE_SEND = 1802;
    int MESSAGE_LIVE_CHAT_NODES_FROM = 2101;
    int MESSAGE_LIVE_CHAT_NODES_SEND = 2102;
    /**
     * This code has no from and send pair; ViewFactory treats it as sent.
     */
    int MESSAGE_LIVECHAT_AUTO_REPLIED = 2601;
    int MESSAGE_LIVE_CHAT_CALL_FROM = 2001;
    int MESSAGE_LIVE_CHAT_CALL_SEND = 2002;

}
