/*
 * setProgress clamps the value and requests a redraw. onDraw works out the ring's size and stroke
 * from the view's current bounds on each draw.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of an image upload or download, 0 to 100: a faint ring with the done part as an
 * arc over it, starting at the top.
 */
public class CircleProgressView extends View {
    private static final int RING_COLOR = 0x66FFFFFF;
    private static final int PROGRESS_COLOR = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The ring is fitted to the smaller side, and the stroke is a twelfth of it.
        float stroke = size / 12f;
        mPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        // For a 120×96 view, size is 96 and stroke is 8, giving the rect 20,8 to 100,88. The
        // centred stroke then stays inside the view.
        mRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        mPaint.setColor(RING_COLOR);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        // -90 degrees is the top. A progress of 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100f, false, mPaint);
    }
}
