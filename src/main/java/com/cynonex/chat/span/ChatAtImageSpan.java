/*
 * Centered image span that also carries a message body; getMsgBody returns it, or an empty string
 * when none was given.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class ChatAtImageSpan extends CenterAlignImageSpan {
    private static final String TAG = "ChatAtImageSpan";
    private final String msgBody;
    public ChatAtImageSpan(@NonNull Context context, @NonNull Bitmap b, String msgBody) {
        super(context, b);
        this.msgBody = msgBody;
    }

    public String getMsgBody() {
        return msgBody==null?"":msgBody;
    }
}
