/*
 * Holds the unsent composer state of a chat: plain text, rich text, message type, the message
 * being replied to, and a time. equals compares type, both texts and the reply item but not
 * msgTime. hashCode uses a subset of those fields (type, draft, reply item), so equal drafts still
 * hash alike.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.Objects;

public class MessageDraft {
    int msgType;
    /**
     * Both texts start as "", but the setters accept null, so the fields themselves can become
     * null.
     */
    String draft = "";
    String richText = "";
    long msgTime;

    HistoryMsg.MessageItem replyItem;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getDraft() {
        // The getter returns "" for a null draft, but equals reads the field directly and allows
        // null.
        return draft == null ? "" : draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public HistoryMsg.MessageItem getReplyItem() {
        return replyItem;
    }

    public void setReplyItem(HistoryMsg.MessageItem replyItem) {
        this.replyItem = replyItem;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageDraft that = (MessageDraft) o;
        // The reply items match when both are null, or when the first is non-null and its equals
        // accepts the other. A null item never equals a non-null one.
        return msgType == that.msgType &&
                Objects.equals(draft, that.draft) &&
                Objects.equals(richText, that.richText) &&
                (((replyItem == null) && (that.replyItem == null))
                        || (replyItem != null && replyItem.equals(that.replyItem)));
    }

    public String getRichText() {
        return richText == null ? "" : richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    @Override
    public int hashCode() {
        // richText and msgTime are left out of the hash. Two drafts that differ only in rich text
        // are unequal but share a hash code.
        return Objects.hash(msgType, draft, replyItem);
    }

    @Override
    public String toString() {
        return "MessageDraft{" +
                "msgType=" + msgType +
                ", msgTime=" + msgTime +
                ", draft='" + draft + '\'' +
                ", richText='" + richText + '\'' +
                ", replyItem=" + replyItem +
                '}';
    }
}
