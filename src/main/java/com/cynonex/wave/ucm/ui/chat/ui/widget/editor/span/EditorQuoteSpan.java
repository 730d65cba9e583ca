/*
 * Reserves a margin of the stripe plus a gap, 6 + 24 = 30 px, and paints the stripe on every line
 * under the span, so a wrapped quote shows one continuous bar.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

/**
 * A quoted paragraph (action 11): a grey bar before the text.
 */
public class EditorQuoteSpan extends EditorBlockSpan {
    private static final int STRIPE_WIDTH = 6;
    private static final int GAP_WIDTH = 24;
    private static final int STRIPE_COLOR = 0xFFD0D3D9;

    public EditorQuoteSpan() {
        super(STRIPE_WIDTH + GAP_WIDTH);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Style and colour are saved here and restored below because the same paint goes on to
        // draw the text after the margin.
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(STRIPE_COLOR);
        c.drawRect(x, top, x + dir * STRIPE_WIDTH, bottom, p);
        p.setStyle(style);
        p.setColor(color);
    }
}
