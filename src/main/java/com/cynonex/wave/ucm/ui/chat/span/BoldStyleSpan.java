/*
 * Applies the given StyleSpan style and also switches on the paint's synthetic fake-bold before it
 * does.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.text.TextPaint;
import android.text.style.StyleSpan;

public class BoldStyleSpan extends StyleSpan {
    public static final String TAG = "BoldStyleSpan";

    public BoldStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
        super.updateDrawState(ds);
    }
}
