package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.text.style.StrikethroughSpan;

/**
 * Struck-through text in the rich text editor (action 4).
 */
public class EditorStrikethroughSpan extends StrikethroughSpan {
}
