/*
 * Places an image span on the vertical center of the text font instead of on its baseline. getSize
 * widens the line's font metrics around the font center to fit the image. draw shifts the image by
 * the same amount, using the same numbers from the paint.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A span which aligns {@link ImageSpan} to the vertical center of the text.
 */
public class CenterAlignImageSpan extends ImageSpan {
    private static final String TAG = "CenterAlignImageSpan";

    public CenterAlignImageSpan(@NonNull Context context, @NonNull Bitmap b) {
        super(context, b);
    }

    public CenterAlignImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    /**
     * update the text line height.
     * ImageSpan的getSize逻辑
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            // Centering uses the paint's own metrics, not fm, which is overwritten below. Example:
            // ascent -40 and descent 10 give fontHeight 50 and centerY -15, and a 60 px image
            // makes ascent and top -45 and bottom and descent 15.
            final Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            final int fontHeight = paintFm.descent - paintFm.ascent;
            final int drawableHeight = rect.bottom - rect.top;
            final int centerY = paintFm.ascent + fontHeight / 2;

            fm.ascent = centerY - drawableHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drawableHeight / 2;
            fm.descent = fm.bottom;
        }
        // Width is taken as the right edge of the drawable's bounds.
        return rect.right;
    }

    /**
     * center draw.
     * ImageSpan的draw逻辑
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translation from reaching later drawing on the canvas.
        canvas.save();
        Rect rect = b.getBounds();

        final Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
        final int fontHeight = paintFm.descent - paintFm.ascent;
        final int drawableHeight = rect.bottom - rect.top;

        // With the numbers above, offsetY is 10 - 25 - 30 = -45, so the image top lands 45 px
        // above the baseline, matching the ascent set in getSize.
        final int offsetY = paintFm.descent - fontHeight / 2 - drawableHeight / 2;
        canvas.translate(x, y + offsetY);
        b.draw(canvas);
        canvas.restore();
    }
}
