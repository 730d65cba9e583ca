package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.text.style.UnderlineSpan;

/**
 * Underlined text in the rich text editor (action 3).
 */
public class EditorUnderlineSpan extends UnderlineSpan {
}
