/*
 * A round hold-to-record button drawn entirely on a Canvas and driven by two ValueAnimators.
 * Pressing starts a 500 ms animation that grows the gray rim and shrinks the white centre. If the
 * finger is still down when it ends, a 15 s animation sweeps a green arc round the rim. Releasing
 * early cancels the first animation and reports onClick. Releasing during the sweep, or letting it
 * run out, reports onStop and resets both animated values to 0. So OnRecordButtonListener sees
 * onPrepare then onClick for a short press, and onPrepare, onStart, onStop for a long one.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.wave.ucm.ui.chat.util.ValueAnimatorFixed;

public class RecordButton extends View {

    public static final String TAG = "RecordButton";

    private float mMargin;
    private float mRadius;
    private float mCurrentX, mCurrentY;
    private float mPathWidth;
    /**
     * Progress of the press animation, from 0 to 1, which onDraw uses to size the rim and the
     * centre.
     */
    private float value = 0;
    /**
     * Fraction of the 15 s sweep, from 0 to 1, which onDraw uses as the share of the circle
     * coloured green.
     */
    private float durationValue = 0;
    /**
     * Set when the press animation is cancelled, so that its end callback does not start the
     * sweep.
     */
    private boolean isCancel;

    private Paint mPaint;

    private ValueAnimator mCircleValueAnimator, mDurationValueAnimator;

    private Path mPath, mCurrentPath;
    private PathMeasure mPathMeasure;
    /**
     * The length PathMeasure reports for mPath, taken as the full length of the green track; it is
     * set in onMeasure.
     */
    private float mLength;

    /**
     * Both flags are set by animator callbacks and cleared by reset or cancel; reset reads them to
     * decide which animator to cancel and which listener call to make.
     */
    private volatile boolean isDurationRunning;
    private volatile boolean isCircleRunning;

    private OnRecordButtonListener onRecordButtonListener;

    private final DisplayMetrics metrics = getResources().getDisplayMetrics();

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
        ValueAnimatorFixed.checkValueAnimator();
        setupCircleAnimator();
        setupDurationAnimator();
        System.out.println("init ");
    }

    private void setupPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void setupCircleAnimator() {
        mCircleValueAnimator = ValueAnimator.ofFloat(0, 1f);
        mCircleValueAnimator.setDuration(500);
        mCircleValueAnimator.addUpdateListener(animation -> {
            value = (float) animation.getAnimatedValue();
            invalidate();
        });

        mCircleValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isCancel = true;
                isCircleRunning = false;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isCircleRunning = false;

                // Cancelling also ends the animator, so this check is what keeps an early release
                // from starting the sweep.
                if (isCancel) {
                    System.out.println("circle value animation had cancel");
                    return;
                }
                startDurationAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isCancel = false;
                isCircleRunning = true;

                if (onRecordButtonListener != null){
                    onRecordButtonListener.onPrepare(RecordButton.this);
                }
            }
        });
    }

    private void setupDurationAnimator() {

        mPath = new Path();
        mCurrentPath = new Path();
        mPathMeasure = new PathMeasure();

        mDurationValueAnimator = ValueAnimator.ofFloat(0, 1f);
        mDurationValueAnimator.setDuration(15_000);
        mDurationValueAnimator.addUpdateListener(animation -> {
            durationValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        mDurationValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mDurationValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isDurationRunning = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This fires both when the sweep runs its full 15 s and when reset cancels it, so
                // each started sweep ends with one onStop.
                if (onRecordButtonListener != null){
                    onRecordButtonListener.onStop(RecordButton.this);
                }
                // The flag is still true only when the sweep finished on its own, because reset
                // clears it before cancelling; in that case reset is called here to clear the
                // drawing.
                if (isDurationRunning){
                    reset();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isDurationRunning = true;
                if (onRecordButtonListener != null){
                    onRecordButtonListener.onStart(RecordButton.this);
                }
            }
        });
    }

    public void setOnRecordButtonListener(OnRecordButtonListener onRecordButtonListener) {
        this.onRecordButtonListener = onRecordButtonListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // 计算边框
        mMargin = Math.min(width, height) * 1.0F / 10;
        // 计算半径
        mRadius = Math.min(width, height) * 1.0F / 2;
        // 计算圆心坐标
        mCurrentX = width * 1.0F / 2;
        mCurrentY = height * 1.0F / 2;
        // 线宽
        mPathWidth = Math.min(width, height) * 1.0F / 28;

        // The track is rebuilt on every measure, so onDraw depends on onMeasure having run. For a
        // 100-pixel square the track radius is 50 - (100/28)/2, about 48.2.
        mPath.reset();
        mPath.moveTo(0, mCurrentY);

        // 绿色圆周Path
        mPath.addCircle(mCurrentX, mCurrentY, mRadius - mPathWidth / 2, Path.Direction.CW);

        mPathMeasure.setPath(mPath, false);

        // 获取绿色动画周长
        mLength = mPathMeasure.getLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Worked case for a 100-pixel square (margin 10, radius 50): at value 0 the rim reaches
        // radius 40 and the white centre 30; at value 1 the rim reaches 50 and the centre 18.
        float rimRadius = mRadius - mMargin * (1.0f - value);

        // 白色内圆半径
        float diameter = mRadius - value * 1.2f * mMargin - 2 * mMargin;

        float rimWidth = rimRadius - diameter;

        // 绘制灰色圆圈
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(rimWidth);
        mPaint.setColor(0xff888888);
        // A stroke is centred on its path, so drawing at rimRadius - rimWidth/2 with width
        // rimWidth fills exactly the ring between the white centre and rimRadius.
        canvas.drawCircle(mCurrentX, mCurrentY, rimRadius - rimWidth / 2, mPaint);

        // 绘制灰色内的白色圆圈
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(mCurrentX, mCurrentY, diameter, mPaint);
        if (mDurationValueAnimator.isStarted()) {
            // 开启绿色绘制，计算绿色路径，从周长的四分之三处开始画
            mPaint.setColor(0xff00ff00);
            mPaint.setStrokeWidth(mPathWidth);
            mPaint.setStyle(Paint.Style.STROKE);

            // The arc starts at three quarters of the length and may wrap past the end. getSegment
            // clamps the first piece at mLength, and the second piece covers the overflow from 0.
            // At durationValue 0.5, stop is 0.5L: the first piece runs from 0.75L to L and the
            // second from 0 to 0.25L, half the circle in all.
            float stop = mLength * durationValue;
            float start = mLength * 3 / 4;
            mCurrentPath.reset();
            mPathMeasure.getSegment(start, start + stop, mCurrentPath, true);
            canvas.drawPath(mCurrentPath, mPaint);
            // 绘制绿色越过路径起点的部分
            start = -mLength / 4;

            mCurrentPath.reset();
            // While stop is under a quarter of the length this end is negative, so getSegment
            // returns false and nothing extra is drawn.
            mPathMeasure.getSegment(0, stop + start, mCurrentPath, true);
            canvas.drawPath(mCurrentPath, mPaint);
        }
    }

    private int measure(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the given size; AT_MOST and UNSPECIFIED both fall back to 100 dp, for
        // example 200 pixels at density 2.
        if (mode != MeasureSpec.AT_MOST && mode != MeasureSpec.UNSPECIFIED) {
            return value;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event action: " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            performClick();
            startCircleAnimation();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL){
            reset();
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the
        // matching ACTION_UP or ACTION_CANCEL that ends recording.
        return true;
    }

    /**
     * Called on release and when a sweep finishes. A press animation still running means the press
     * was short, so it is cancelled and reported as onClick. A running sweep is cancelled, which
     * reports onStop through the sweep's end callback.
     */
    public synchronized void reset(){
        if (isCircleRunning){
            mCircleValueAnimator.cancel();
            isCircleRunning = false;
            if (onRecordButtonListener != null){
                onRecordButtonListener.onClick(this);
            }
        }

        System.out.println("isRunning: " + isDurationRunning);
        if (isDurationRunning){
            // The flag is cleared before cancel so that the sweep's end callback does not call
            // reset again.
            isDurationRunning = false;
            mDurationValueAnimator.cancel();
        }

        // Zeroing both values and invalidating returns the drawing to the idle rim and centre.
        value = 0;
        durationValue = 0;
        invalidate();
    }

    private synchronized void startCircleAnimation() {
        // Repeated downs while the animation is running are ignored.
        if (!mCircleValueAnimator.isRunning()) {
            mCircleValueAnimator.start();
        }
    }

    private synchronized void startDurationAnimation() {
        if (!mDurationValueAnimator.isRunning()) {
            mDurationValueAnimator.start();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnRecordButtonListener {
        void onPrepare(RecordButton button);
        void onStart(RecordButton button);
        void onStop(RecordButton button);
        void onClick(RecordButton button);
    }
}
