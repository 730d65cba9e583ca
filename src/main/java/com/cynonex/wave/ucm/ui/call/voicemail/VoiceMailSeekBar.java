/*
 * Draws a horizontal seek bar with a rounded track, a filled progress segment and a thumb
 * drawable, mirrored for right-to-left layouts. Progress is kept both as mProgress in the range 0
 * to mMax and as the fraction mPercent, which onDraw uses to place the fill and the thumb. Code
 * sets it through setProgress and touches set it through handleMotionEvent, each reporting to the
 * listener with a fromUser flag. While a drag is under way mUserDown makes setProgress ignore
 * calls, so outside updates cannot move the thumb away from the finger.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.wavesdk.R;

public class VoiceMailSeekBar extends View {

    private int mMax;
    private int mProgress;
    /**
     * Kept equal to mProgress / mMax by setProgress and handleMotionEvent; onDraw reads only this
     * value to position the fill and the thumb.
     */
    private float mPercent;

    private RectF mRect;
    private Paint mPaint;

    private OnChangeListener mListener;

    private Drawable mThumbDrawable;
    private int mThumbSize;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mUserDown;

    private float mBarHeight;
    private float mBarRadius;
    /**
     * Horizontal inset of the track from each side of the view.
     */
    private float mBarGap;
    private int mBarBgColor;
    private int mProgressColor;

    public VoiceMailSeekBar(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public VoiceMailSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public VoiceMailSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public VoiceMailSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attribute set and style arguments are not read; sizes, colors and the thumb come from
     * fixed resources.
     */
    public void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRect = new RectF();
        Resources res = context.getResources();
        mBarRadius = res.getDimension(R.dimen.size_2);
        mBarHeight = res.getDimension(R.dimen.size_4);
        mBarGap = getResources().getDimension(R.dimen.size_2);
        mBarBgColor = ActivityCompat.getColor(context, R.color.color_EBEBEB);
        mProgressColor = ActivityCompat.getColor(context, R.color.color_3890FF);
        mThumbSize = context.getResources().getDimensionPixelSize(R.dimen.size_16);
        mThumbDrawable = ContextCompat.getDrawable(context, R.mipmap.voice_mail_seek_bar_thumb);

        mMax = 100;
        mProgress = 50;
        mPercent = 0.5f;
    }

    public void setListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * These setters do not invalidate or re-measure; the new values show on the next draw or
     * measure.
     */
    public void setThumbSize(int thumbSize) {
        mThumbSize = thumbSize;
    }

    public void setBarBgColor(int barBgColor) {
        this.mBarBgColor = barBgColor;
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The width follows the parent's spec, while the height is always the thumb size.
        setMeasuredDimension(width, mThumbSize);
    }

    public void setMax(int max, int progress) {
        // A floor of 1 keeps mPercent from dividing by zero; for example setMax(0, 5) gives max 1,
        // progress 1 and percent 1.0.
        mMax = Math.max(1, max);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // Ignored during a drag, so the listener is not called either.
        if (mUserDown) {
            return;
        }
        // Clamped into range; for example progress 150 with max 100 becomes 100 and percent 1.0.
        mProgress = Math.min(Math.max(0, progress), mMax);
        mPercent = (float) mProgress / mMax;
        invalidate();

        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, false);
        }
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public float getPercent() {
        return mPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        final int direction = getLayoutDirection();
        // For example, width 200 with a gap of 2 leaves a 196-wide track, centred vertically.
        final float contentWidth = width - mBarGap * 2;
        final float barTop = (height - mBarHeight) / 2;
        mPaint.setColor(mBarBgColor);
        mRect.set(mBarGap, barTop, mBarGap + contentWidth, mBarHeight + barTop);
        canvas.drawRoundRect(mRect, mBarRadius, mBarRadius, mPaint);

        final float progressWidth = contentWidth * mPercent;
        // At zero progress no fill is drawn, leaving only the track.
        if (mProgress > 0) {

            mPaint.setColor(mProgressColor);
            if (direction == View.LAYOUT_DIRECTION_LTR) {
                mRect.set(mBarGap, barTop, progressWidth + mBarGap, mBarHeight + barTop);
            } else {
                mRect.set(width - mBarGap - progressWidth, barTop, width - mBarGap, barTop + mBarHeight);
            }
            canvas.drawRoundRect(mRect, mBarRadius, mBarRadius, mPaint);

        }

        // The thumb moves over width minus its size so it stays inside the view; for example width
        // 200, thumb 16 and percent 0.5 give x = 92.
        int coordinateX = Math.round((width - mThumbSize) * mPercent);
        if (direction == View.LAYOUT_DIRECTION_LTR) {
            mThumbDrawable.setBounds(coordinateX, 0, coordinateX + mThumbSize, mThumbSize);
        } else {
            mThumbDrawable.setBounds(width - coordinateX - mThumbSize, 0, width - coordinateX, mThumbSize);
        }
        mThumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                mUserDown = true;
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // falls through to update the progress at the touch point
            case MotionEvent.ACTION_MOVE:
                handleMotionEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied while mUserDown is still true, then the flag is
                // cleared so setProgress works again.
                handleMotionEvent(event);
                mUserDown = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }

        // Every event is consumed while enabled so the following MOVE and UP events reach this
        // view.
        return true;
    }

    private void handleMotionEvent(MotionEvent event) {
        // Half the thumb width, so the touch point maps to the thumb's centre.
        int thumbSize2 = mThumbSize >> 1;
        int barWidth = getWidth() - mThumbSize;
        // In RTL the x is mirrored to match onDraw, so dragging runs right to left.
        float touchX = getLayoutDirection() == View.LAYOUT_DIRECTION_LTR
                ? event.getX() : getWidth() - event.getX();
        float position = Math.max(touchX - thumbSize2, 0);
        // For example width 200 and thumb 16: touchX 100 gives position 92 of 184, percent 0.5,
        // progress 50; touches past either end are clamped to 0 or 1.
        mPercent = Math.min(position, barWidth) / (float) barWidth;
        mProgress = Math.round(mMax * mPercent);
        invalidate();

        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, true);
        }
    }

    /**
     * fromUser is true for touch updates and false for setProgress calls.
     */
    public interface OnChangeListener {
        void onProgressChanged(VoiceMailSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VoiceMailSeekBar seekBar);

        void onStopTrackingTouch(VoiceMailSeekBar seekBar);
    }
}
