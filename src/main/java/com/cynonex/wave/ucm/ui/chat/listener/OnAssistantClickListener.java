/*
 * Reports a click on an assistant meeting entry, passing a parent position, a
 * HistoryMsg.MessageItem and the AssistantMeetingEntity that was clicked.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;

public interface OnAssistantClickListener {
    
    void onAssistantItemClick(int parentPosition, HistoryMsg.MessageItem preMessageItem, AssistantMeetingEntity item);
}
