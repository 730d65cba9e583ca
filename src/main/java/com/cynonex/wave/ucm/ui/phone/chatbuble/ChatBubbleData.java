/*
 * Built once per message from the chat item, with sender and sequence fixed; only the content
 * changes later, when the adapter applies an edit.
 */
package com.cynonex.wave.ucm.ui.phone.chatbuble;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

/**
 * What one chat bubble over the meeting shows: who wrote and what (text, or a label for an image
 * or a file), keyed by the message's sequence number.
 */
public class ChatBubbleData {
    private final long mMsgSeq;
    private final String mName;
    private CharSequence mContent;

    private ChatBubbleData(long msgSeq, String name, CharSequence content) {
        mMsgSeq = msgSeq;
        mName = name;
        mContent = content;
    }

    public static ChatBubbleData create(Context context, LineObj lineObj, HistoryMsg.MessageItem item) {
        String name = item.getName();
        // An empty display name falls back to the value of getFrom.
        if (TextUtils.isEmpty(name)) {
            name = item.getFrom();
        }
        return new ChatBubbleData(item.getMsgSeq(), name, content(context, item));
    }

    static CharSequence content(Context context, HistoryMsg.MessageItem item) {
        // Type 2 shows the file label and 3 the image label; any other type shows its body, or an
        // empty string when the body is null.
        switch (item.getMsgType()) {
            case 2:
                return context.getString(R.string.chat_bubble_file);
            case 3:
                return context.getString(R.string.chat_bubble_image);
            default:
                return item.getMsgBody() == null ? "" : item.getMsgBody();
        }
    }

    public long getMsgSeq() {
        return mMsgSeq;
    }

    public String getName() {
        return mName;
    }

    public CharSequence getContent() {
        return mContent;
    }

    /**
     * Package-private, so code outside this package can't change the text; the adapter uses it for
     * edits.
     */
    void setContent(CharSequence content) {
        mContent = content;
    }
}
