/*
 * Integer view-type codes for the chat list. Each voice row code is 100 times MESSAGE_VOICE plus 1
 * for incoming (801) or 2 for outgoing (802).
 */
package com.cynonex.chat.ui.adapter.holder;

/**
 * 适配器类型和布局类型
 */
public interface ViewType {
    int MESSAGE_UNKNOWN     = -100;
    int MESSAGE_TEXT        = 1;
    int MESSAGE_FILE        = 2;
    int MESSAGE_IMAGE       = 3;
    int MESSAGE_NOTIFY      = 4;
    int MESSAGE_MERGE_FWD   = 5;
    int MESSAGE_ASSISTANT   = 7;
    int MESSAGE_VOICE       = 8;

    int MESSAGE_VOICE_FROM  = 100*8 + 1;
    int MESSAGE_VOICE_SEND  = 100*8 + 2;
    /** ui 布局类型 */
    int MESSAGE_LAST_EMPTY  = 21;
    int MESSAGE_CONF_HISTORY = 22;


}
