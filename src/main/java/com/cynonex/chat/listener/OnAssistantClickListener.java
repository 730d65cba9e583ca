/*
 * Handles a click on an assistant item, passing its type, message and meeting entity.
 */
package com.cynonex.chat.listener;

import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnAssistantClickListener {
    void onAssistantItemClick(int type, HistoryMsg.MessageItem item, AssistantMeetingEntity assistantMeetingEntity);
}
