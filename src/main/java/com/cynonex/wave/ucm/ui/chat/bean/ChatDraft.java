/*
 * Holds an unsent chat message: its type, text, the message being replied to and a time. equals
 * and hashCode both use type, text and reply item but not msgTime, so drafts that differ only in
 * time are equal and hash alike, as hash-based collections require.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import com.cynonex.im.sdk.entity.HistoryMsg;

import java.util.Objects;

public class ChatDraft
{

  int                     msgType;
  String                  draft;
  HistoryMsg.MessageItem  replyItem;

  long                    msgTime;

  public int getMsgType()
  {
    return msgType;
  }

  public void setMsgType(int msgType)
  {
    this.msgType = msgType;
  }

  public String getDraft()
  {
    // A null draft reads as an empty string, so callers can use the text without a null check.
    return draft == null ? "" : draft;
  }

  public void setDraft(String draft)
  {
    this.draft = draft;
  }

  public HistoryMsg.MessageItem getReplyItem()
  {
    return replyItem;
  }

  public void setReplyItem(HistoryMsg.MessageItem replyItem)
  {
    this.replyItem = replyItem;
  }

  public long getMsgTime()
  {
    return msgTime;
  }

  public void setMsgTime(long msgTime)
  {
    this.msgTime = msgTime;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChatDraft chatDraft = (ChatDraft) o;
    // Drafts with no reply item are equal when type and text match; msgTime is ignored.
    return msgType == chatDraft.msgType && Objects.equals(draft, chatDraft.draft) && Objects.equals(replyItem,
        chatDraft.replyItem);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(msgType, draft, replyItem);
  }

  @Override
  public String toString()
  {
    // msgTime is printed under the label generateDraftTime.
    return "ChatDraft{" +
        "msgType=" + msgType +
        ", generateDraftTime=" + msgTime +
        ", draft='" + draft + '\'' +
        ", replyItem=" + replyItem +
        '}';
  }
}
