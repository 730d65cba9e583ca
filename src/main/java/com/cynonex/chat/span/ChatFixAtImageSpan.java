/*
 * Centered image span built from a bitmap that adds nothing of its own.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.graphics.Bitmap;

public class ChatFixAtImageSpan extends CenterAlignImageSpan {

    public ChatFixAtImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
