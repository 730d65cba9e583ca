/*
 * Carries three lists of history messages, each set by the caller: ones to show, system ones, and
 * new text ones. Each getter returns a fresh empty list when its field is null, without storing
 * it.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.ArrayList;
import java.util.List;

public class MessageFilter {
    List<HistoryMsg.MessageItem> showMessages;
    List<HistoryMsg.MessageItem> systemMessages;
    List<HistoryMsg.MessageItem> newTextMessages;

    public List<HistoryMsg.MessageItem> getShowMessages() {
        // Items added to the returned empty list are lost, because the field stays null until
        // setShowMessages is called. The other two getters behave the same way.
        return showMessages == null ? new ArrayList<>() : showMessages;
    }

    public void setShowMessages(List<HistoryMsg.MessageItem> showMessages) {
        this.showMessages = showMessages;
    }

    public List<HistoryMsg.MessageItem> getSystemMessages() {
        return systemMessages == null ? new ArrayList<>() : systemMessages;
    }

    public void setSystemMessages(List<HistoryMsg.MessageItem> systemMessages) {
        this.systemMessages = systemMessages;
    }

    public List<HistoryMsg.MessageItem> getNewTextMessages() {
        return newTextMessages == null ? new ArrayList<>() : newTextMessages;
    }

    public void setNewTextMessages(List<HistoryMsg.MessageItem> newTextMessages) {
        this.newTextMessages = newTextMessages;
    }
}
