/*
 * Asks for the given message item to be sent again.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatMessageResendListener {
    void onMessageResend(HistoryMsg.MessageItem entity);
}
