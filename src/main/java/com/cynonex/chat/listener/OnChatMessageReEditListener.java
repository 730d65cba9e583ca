/*
 * Asks for the given message item to be re-edited.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatMessageReEditListener {
    void onMessageReEdit(HistoryMsg.MessageItem entity);
}
