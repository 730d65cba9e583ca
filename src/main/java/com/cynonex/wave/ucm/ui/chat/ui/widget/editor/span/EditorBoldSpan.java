package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Bold text in the rich text editor (action 1).
 */
public class EditorBoldSpan extends StyleSpan {
    public EditorBoldSpan() {
        super(Typeface.BOLD);
    }
}
