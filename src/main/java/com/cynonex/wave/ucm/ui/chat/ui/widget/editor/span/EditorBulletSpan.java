/*
 * Reserves a fixed 48 px margin and draws a filled dot in it, only on the first line of the
 * paragraph the span covers.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

/**
 * A bulleted list item (action 9): a dot before the first line of the paragraph.
 */
public class EditorBulletSpan extends EditorBlockSpan {
    private static final int BULLET_RADIUS = 6;
    private static final int MARGIN = 48;

    public EditorBulletSpan() {
        super(MARGIN);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // drawLeadingMargin runs for every line under the span, and only the line that begins
        // where the span begins gets a dot, so a wrapped item shows one bullet.
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        float cy = (top + bottom) / 2f;
        c.drawCircle(x + dir * (MARGIN / 2f), cy, BULLET_RADIUS, p);
        p.setStyle(style);
    }
}
