/*
 * Applies the style passed in and also turns on fake bold on the paint, so the text is drawn with
 * synthetic bold whatever style is given.
 */
package com.cynonex.chat.span;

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
