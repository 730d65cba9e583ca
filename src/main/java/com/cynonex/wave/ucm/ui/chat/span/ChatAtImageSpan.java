/*
 * Image span that also carries a text body, stored with a trailing space appended.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Bitmap;

public class ChatAtImageSpan extends CenterAlignImageSpan {
    private static final String TAG = "ChatAtImageSpan";

    private final String msgBody;

    public ChatAtImageSpan(Context context, Bitmap bitmap, String msgBody) {
        super(context, bitmap);
        // For example "abc" is stored and returned as "abc ".
        this.msgBody = msgBody + " ";
    }

    public String getMsgBody() {
        return msgBody == null ? "" : msgBody;
    }
}
