package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Italic text in the rich text editor (action 2).
 */
public class EditorItalicSpan extends StyleSpan {
    public EditorItalicSpan() {
        super(Typeface.ITALIC);
    }
}
