/*
 * Shifts every line of the covered paragraph by a fixed 48 px and draws nothing in the gap.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

/**
 * An indented paragraph: a blank leading margin.
 */
public class EditorIndentSpan extends EditorBlockSpan {
    private static final int INDENT_WIDTH = 48;

    public EditorIndentSpan() {
        super(INDENT_WIDTH);
    }

    /**
     * Nothing is drawn; the indent comes only from getLeadingMargin.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }
}
