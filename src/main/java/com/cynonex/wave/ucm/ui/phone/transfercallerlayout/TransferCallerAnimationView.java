/*
 * Draws a row of eight dots whose transparency moves along the row as a repeating wave. When
 * attached, a looping linear animator counts 0 to 999 every 999 ms, stores the value in
 * mFirstPointValue and invalidates; onDraw gives each dot that value shifted by a fixed phase and
 * maps it to an alpha. Detaching stops the animator, and right-to-left layouts mirror the dot
 * order.
 */
package com.cynonex.wave.ucm.ui.phone.transfercallerlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.cynonex.wavesdk.R;

public class TransferCallerAnimationView extends View {

    public static final String TAG = "TransferCallerAnimationView";

    private Paint mPaint;
    private float mRadius;
    private float mSpacing;
    /**
     * Current animator value, 0 to 999, read by onDraw as the phase of the first dot.
     */
    private int mFirstPointValue;
    private ValueAnimator mValueAnimator;

    public TransferCallerAnimationView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TransferCallerAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TransferCallerAnimationView(Context context, @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TransferCallerAnimationView(Context context, @Nullable AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xff3890ff);
        mRadius = getContext().getResources().getDimension(R.dimen.size_2);
        mSpacing = getContext().getResources().getDimension(R.dimen.size_8);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on each attach, because detaching removes its listener and
        // cancels it.
        mValueAnimator = ValueAnimator.ofInt(0, 999);
        mValueAnimator.setDuration(999);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(animation -> {
            mFirstPointValue = (int) animation.getAnimatedValue();
            invalidate();
        });
        mValueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before cancelling so no further update can call invalidate on the
        // detached view.
        mValueAnimator.removeAllUpdateListeners();
        mValueAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int index = 0; index < 8; index++) {

            // Each dot lags the one before it by 125 of a 1000-step cycle, an eighth of a turn; a
            // negative result wraps by adding 1000, so value 100 at index 2 gives 100 - 250 =
            // -150, then 850.
            int value = mFirstPointValue - index * 125;

            if (value < 0) {
                value = 1000 + value;
            }

            int alpha = animVal2Alpha(value);

            mPaint.setAlpha(alpha);

            int i = index;

            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                i = 7 - i;
            }

            // Dot centres sit at i * spacing + radius horizontally and at radius vertically, so
            // the row starts at the top-left edge of the view.
            canvas.drawCircle(i * mSpacing + mRadius, mRadius, mRadius, mPaint);
        }
    }

    /**
     * Piecewise linear mapping on a 0 to 1000 scale: rises slowly from 100 at 0 to 400 at 400,
     * steeply to 1000 at 500, drops steeply to 400 at 600, then slowly back near 100 at 999; the
     * result is scaled to a 0 to 255 alpha, so val 500 gives 255 and val 0 gives 26.
     */
    private int animVal2Alpha(int val) {

        int alpha = 1000;

        if (val > 500) {
            if (val < 600) {
                alpha = 1000 - (val - 500) * 6;
            } else {
                alpha = 400 - Math.round((val - 600) / 4f * 3);
            }
        } else {
            if (val < 400) {
                alpha = Math.round(val / 4f * 3) + 100;
            } else {
                alpha = (val - 400) * 6 + 400;
            }
        }

        return Math.round(alpha / 1000f * 255);
    }

}
