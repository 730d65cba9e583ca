/*
 * Handles file message actions: action is one of the three ACTION_ constants, with the position
 * and message.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnChatFileOperateListener {
    int ACTION_START = 1;
    int ACTION_OPEN = 2;
    int ACTION_CANCEL = 3;

    void onChatFile(int action, int position, HistoryMsg.MessageItem messageItem);
}
