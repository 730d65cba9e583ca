/*
 * Wraps a bitmap as a centred image span and keeps the emoji text it stands for, which it returns
 * lowercased.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class EmojiImageSpan extends CenterAlignImageSpan {
    /**
     * The constructor replaces this empty default, even when it is passed null.
     */
    String emojiChar = "";
    public EmojiImageSpan(@NonNull Context context, @NonNull Bitmap b, String emojiChar) {
        super(context, b);
        this.emojiChar = emojiChar;
    }

    /**
     * Never null. The result is lowercased with the default locale.
     */
    public String getEmojiChar() {
        return emojiChar==null?"":emojiChar.toLowerCase();
    }
}
