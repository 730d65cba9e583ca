/*
 * A replacement span that measures and draws its text at the fixed size fontSizePx and shifts it
 * so the glyphs' vertical middle lands on the middle of the line box. getSize and draw both use
 * the same resized paint copy, so the reserved width matches what is drawn.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 自定义 Span 以实现文字垂直居中
public class VerticalCenterSpan extends ReplacementSpan {

    private float fontSizePx;

    public VerticalCenterSpan(float fontSizePx) {
        this.fontSizePx = fontSizePx;
    }

    @Override
    public int getSize(
            @NonNull Paint paint,
            CharSequence text,
            int start,
            int end,
            @Nullable Paint.FontMetricsInt fm
    ) {
        // fm is left untouched, so line height still comes from the surrounding text rather than
        // from fontSizePx.
        CharSequence substring = text.subSequence(start, end);
        Paint customTextPaint = getCustomTextPaint(paint);
        return (int) customTextPaint.measureText(substring.toString());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        CharSequence substring = text.subSequence(start, end);
        Paint customTextPaint = getCustomTextPaint(paint);
        Paint.FontMetricsInt metrics = customTextPaint.getFontMetricsInt();
        // Midpoint of the glyph box, between y+ascent and y+descent. Example: y=100, ascent=-40,
        // descent=10 gives 85; with top=50 and bottom=130 the center is 90, so offset=-5 and the
        // text is drawn at 105.
        int baseline = (metrics.descent + y + y + metrics.ascent) >> 1;
        int center = (bottom + top) >> 1;
        int offset = baseline - center;
        canvas.drawText(substring.toString(), x, y - offset, customTextPaint);
    }

    // 设置自定义的 TextPaint
    private TextPaint getCustomTextPaint(Paint paint) {
        // A copy, so the paint passed in by the layout keeps its own size for the rest of the
        // line.
        TextPaint newTextPaint = new TextPaint(paint);
        newTextPaint.setTextSize(fontSizePx); // 设置文字大小
        return newTextPaint;
    }
}
