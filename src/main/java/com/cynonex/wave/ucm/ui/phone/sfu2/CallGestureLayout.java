/*
 * Once initForSource has run, feeds every touch to a pinch detector and a gesture detector,
 * passing taps, double taps and long presses on to the listener. Pinch and drag change the scale
 * and translation of the target view, which is the given source or else the first child. Each
 * change is clamped so the video can't move further than its enlarged size overflows the tile.
 * mScale is the only zoom state; resetStates, and setGestureEnabled when zoom is turned off,
 * return it and the target to 1x with no offset.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A video tile that reports taps, double taps and long presses, and when enabled lets the user
 * pinch its video between 1x and 2x and drag the enlarged video within the tile.
 */
public class CallGestureLayout extends ConstraintLayout {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 2.0f;

    private View mSource;
    private CallGestureListener mListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private boolean mScaleEnabled;
    private boolean mMoveEnabled;
    private float mAspectRatio;
    /**
     * Current zoom, always between MIN_SCALE and MAX_SCALE.
     */
    private float mScale = MIN_SCALE;

    public CallGestureLayout(Context context) {
        this(context, null);
    }

    public CallGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * source is the view to zoom; null means the first child.
     */
    public void initForSource(View source, CallGestureListener listener) {
        mSource = source;
        mListener = listener;
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Returning true on down makes the detector report the rest of the gesture: scroll,
            // taps and long press.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mListener != null && mListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mListener != null && mListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging at 1x is left unhandled.
                if (!mMoveEnabled || mScale <= MIN_SCALE) {
                    return false;
                }
                View target = getTarget();
                if (target != null) {
                    // Scroll distances are the previous point minus the current one, so
                    // subtracting them makes the video follow the finger.
                    target.setTranslationX(target.getTranslationX() - distanceX);
                    target.setTranslationY(target.getTranslationY() - distanceY);
                    clampTranslation(target);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleEnabled) {
                    return false;
                }
                // At 1.5, a factor of 1.6 would give 2.4, which is held at 2.0.
                mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                View target = getTarget();
                if (target != null) {
                    target.setScaleX(mScale);
                    target.setScaleY(mScale);
                    // Clamping after each step pulls the video back as it shrinks; at 1x the limit
                    // is 0, so any offset is cleared.
                    clampTranslation(target);
                }
                return true;
            }
        });
    }

    /**
     * aspectRatio is the video's width over height (0 when unknown); it bounds how far the
     * enlarged video may move.
     */
    public void setGestureEnabled(boolean isScaleEnabled, boolean isMoveEnabled, float aspectRatio) {
        mScaleEnabled = isScaleEnabled;
        mMoveEnabled = isMoveEnabled;
        mAspectRatio = aspectRatio;
        if (!isScaleEnabled) {
            // Turning only moving off keeps the current zoom and offset.
            resetStates();
        }
    }

    public void resetStates() {
        mScale = MIN_SCALE;
        View target = getTarget();
        if (target != null) {
            target.setScaleX(MIN_SCALE);
            target.setScaleY(MIN_SCALE);
            target.setTranslationX(0);
            target.setTranslationY(0);
        }
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector == null) {
            return super.onTouchEvent(event);
        }
        // The pinch detector sees each event first; once the detectors exist every event is
        // consumed.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private View getTarget() {
        // With no source and no children there is nothing to change, and callers skip it.
        return mSource != null ? mSource : (getChildCount() > 0 ? getChildAt(0) : null);
    }

    private void clampTranslation(View target) {
        float contentWidth = getWidth();
        float contentHeight = getHeight();
        // With a known ratio the content is the video fitted inside the tile: a 1000x500 tile is
        // wider than 16:9, so the content is 889x500.
        if (mAspectRatio > 0 && contentWidth > 0 && contentHeight > 0) {
            if (contentWidth / contentHeight > mAspectRatio) {
                contentWidth = contentHeight * mAspectRatio;
            } else {
                contentHeight = contentWidth / mAspectRatio;
            }
        }
        // Half the scaled content's overflow each way: at 2x that is 389 px sideways and 250 px up
        // or down; at 1x the overflow is not positive, so the limit is 0.
        float maxX = Math.max(0, (contentWidth * mScale - getWidth()) / 2);
        float maxY = Math.max(0, (contentHeight * mScale - getHeight()) / 2);
        target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX())));
        target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY())));
    }

    public interface CallGestureListener {
        boolean onSingleTapConfirmed(MotionEvent event);

        boolean onDoubleTap(MotionEvent event);

        void onLongPress(MotionEvent e);
    }
}
