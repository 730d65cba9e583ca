package com.cynonex.wave.ucm.ui.chat.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Blank room after italic text, so the slanted last glyph is not cut off at the end of the line.
 * It stands in for the placeholder or trailing blanks it is set on and draws nothing.
 */
public class ItalicEndSpan extends ReplacementSpan {

    /** Share of the text size an italic glyph leans past its advance. */
    private static final float OVERHANG = 0.25f;

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return Math.round(paint.getTextSize() * OVERHANG);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
    }
}
