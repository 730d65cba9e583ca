/*
 * Each getter builds a new span instead of sharing one. Spannable text finds and removes spans by
 * object identity, so every span placed in the text has to be a separate object.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

/**
 * Makes a new span for each editor action.
 */
public class SpanFactory {

    public EditorBoldSpan getBoldSpan() {
        return new EditorBoldSpan();
    }

    public EditorItalicSpan getItalicSpan() {
        return new EditorItalicSpan();
    }

    public EditorUnderlineSpan getUnderlineSpan() {
        return new EditorUnderlineSpan();
    }

    public EditorStrikethroughSpan getStrikethroughSpan() {
        return new EditorStrikethroughSpan();
    }

    /**
     * value is a colour string such as "#FF311C", as EditorCommon.colorHexString gives.
     */
    public ForegroundColorSpan getTextColorSpan(String value) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, and no check
        // is made before the call.
        return new ForegroundColorSpan(Color.parseColor(value));
    }

    public EditorBulletSpan getBulletSpan() {
        return new EditorBulletSpan();
    }

    public EditorOrderedSpan getOrderedSpan() {
        return new EditorOrderedSpan();
    }

    public EditorQuoteSpan getQuoteSpan() {
        return new EditorQuoteSpan();
    }
}
