package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler.OrderedHandler;

/**
 * A numbered list item (action 10). While editing, the number comes from OrderedHandler, which
 * counts the list items of the text; a span made for showing a message keeps the number it was
 * given.
 */
public class EditorOrderedSpan extends EditorBlockSpan {
    private static final int MARGIN = 60;

    private final int mNumber;
    private final boolean mFromHandler;

    public EditorOrderedSpan() {
        this(OrderedHandler.DEFAULT_ORDER_NUMBER, true);
    }

    public EditorOrderedSpan(int number) {
        this(number, false);
    }

    public EditorOrderedSpan(int number, boolean fromHandler) {
        super(MARGIN);
        this.mNumber = number;
        this.mFromHandler = fromHandler;
    }

    public int getNumber() {
        return mFromHandler ? OrderedHandler.instance().getOrderNumber(this) : mNumber;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        String label = getNumber() + ".";
        float width = p.measureText(label);
        float left = dir > 0 ? x + (MARGIN - width) / 2f : x - (MARGIN + width) / 2f;
        c.drawText(label, left, baseline, p);
    }
}
