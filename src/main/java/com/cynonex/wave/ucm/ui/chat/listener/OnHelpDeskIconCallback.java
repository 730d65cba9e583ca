package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

/**
 * model is a String passed along with the message.
 */
public interface OnHelpDeskIconCallback {

    /**
     * Get the corresponding model
     *
     * @param messageItem
     * @param model
     */
    void onHelpDeskIcon(HistoryMsg.MessageItem messageItem, String model);
}
