/*
 * Pairs a received message with its arrival time so the bubble manager can drop it once it is
 * older than five seconds.
 */
package com.cynonex.wave.ucm.ui.phone.chatbuble;

import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;

public class ChatBubbleMsg {

    private MessageItem mMessage;

    private long mReceiveTime;

    public ChatBubbleMsg(MessageItem item) {
        mMessage = item;
        mReceiveTime = System.currentTimeMillis();
    }

    public MessageItem getMessage() {
        return mMessage;
    }

    public void setMessage(MessageItem message) {
        mMessage = message;
    }

    public long getReceiveTime() {
        return mReceiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        mReceiveTime = receiveTime;
    }

    /**
     * Uses wall-clock milliseconds: a message received 5000 ms ago is still fresh, while one
     * received 5001 ms ago is expired.
     */
    public boolean isExpired() {
        long subTime = System.currentTimeMillis() - mReceiveTime;
        return subTime > 5000;
    }
}
