/*
 * Resend callback receiving one HistoryMsg.MessageItem; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatMessageResendListener {

    void onMessageResend(HistoryMsg.MessageItem item);
}
