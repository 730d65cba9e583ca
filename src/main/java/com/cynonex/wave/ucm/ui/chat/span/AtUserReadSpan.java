/*
 * Image span that draws a bitmap inline in text, optionally over a tinted rectangle sized to the
 * span's measured width.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

public class AtUserReadSpan extends ImageSpan {

    public static final String TAG = "AtUserReadSpan";

    /**
     * Set by getSize and read by draw, so the background uses whatever width layout measured last.
     */
    private int labelWidth;
    private final Paint mPaint = new Paint();

    private boolean isDrawBackground;

    public AtUserReadSpan(@NonNull Context context, @NonNull Bitmap b) {
        super(context, b);
        mPaint.setAntiAlias(true);
        mPaint.setColor(ActivityCompat.getColor(context, R.color.color_4D4795ED));

    }

    public void setDrawBackground(boolean drawBackground) {
        this.isDrawBackground = drawBackground;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (getDrawable() != null) {
            Rect rect = getDrawable().getBounds();
            // The width is the drawable's bounds width plus 5; fm is left unchanged, so the line
            // height comes from the text.
            labelWidth = rect.width() + 5;// 5 is offset

            return labelWidth;
        }
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();

        // The background fills the line from top to bottom; the image is shifted 3 px right, which
        // leaves 2 px after it, and save/restore keeps that shift out of later drawing.
        canvas.save();
        if (isDrawBackground)
            canvas.drawRect(x, top, x + labelWidth, bottom, mPaint);
        canvas.translate(x + 3, top);// 3 is offset of image and gradient block

        b.draw(canvas);
        canvas.restore();
    }
}
