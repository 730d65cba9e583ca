/*
 * Handles single taps, drags and double taps on a target view that may be zoomed. A drag moves the
 * view's translation within the same bounds that ScaleGestureListener uses, based on
 * ZoomTextureView's static sizes. When a drag reaches a horizontal limit, the callback is told. A
 * confirmed single tap is forwarded to the video model if one has been set, and a double tap steps
 * the scale through 1.5, 2.0 and back to 1.0.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.wave.ucm.ui.phone.video.view.ZoomTextureView;

/**
 * Description: 单击、双击、滑动手势监听器
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "ScrollGestureListener";
    private View mTargetView;
    private INewVideoModel mNewVideoModel;
    private ScrollCallBack mCallBack;

    public ScrollGestureListener(View targetView, ScrollCallBack callBack) {
        mTargetView = targetView;
        mCallBack = callBack;
    }

    public void setNewVideoModel(INewVideoModel videoModel) {
        this.mNewVideoModel = videoModel;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // ZoomTextureView's touch listener returns the detector's result, and for ACTION_DOWN that
        // result is this value, so true keeps the rest of the gesture coming.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mNewVideoModel != null) {
            mNewVideoModel.onVideoClick();
        }
        return false;
    }

    private void stopScroll() {
        if (mCallBack != null) {
            mCallBack.stopScroll();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float rightOfPlus = (mTargetView.getScaleX() - ScaleGestureListener.MIN_SCALE) * ZoomTextureView.mWidth / 2;
        // distanceX is the previous position minus the current one, so subtracting it makes the
        // content follow the finger.
        float translationX = mTargetView.getTranslationX() - distanceX;
        // The >= means that at scale 1.0 the bound is 0, so every horizontal move lands on the
        // limit and calls stopScroll.
        if (translationX >= rightOfPlus) {
            stopScroll();
            translationX = rightOfPlus;
        } else if (translationX <= -rightOfPlus) {
            stopScroll();
            translationX = -rightOfPlus;
        }
        float upOfPlus = (mTargetView.getScaleY() * ZoomTextureView.mHeight - ZoomTextureView.mMaxHeight) / 2;
        // When the scaled height does not exceed mMaxHeight, translationY is left as it is here
        // rather than reset to 0.
        if (upOfPlus > 0) {
            float translationY = mTargetView.getTranslationY() - distanceY;
            if (translationY > upOfPlus) {
                translationY = upOfPlus;
            } else if (translationY < -upOfPlus) {
                translationY = -upOfPlus;
            }
            mTargetView.setTranslationY(translationY);
        }
        mTargetView.setTranslationX(translationX);

        mTargetView.invalidate();

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

        @Override
    public boolean onDoubleTap(MotionEvent e) {
        float newScale;
        // Example ladder: 1.2 becomes 1.5, 1.5 becomes 2.0, and exactly 2.0 becomes 1.0 with the
        // translation cleared.
        if (mTargetView.getScaleX() < ScaleGestureListener.MIDDLE_SCALE) {
            newScale = ScaleGestureListener.MIDDLE_SCALE;
        } else if (mTargetView.getScaleX() < ScaleGestureListener.MAX_SCALE) {
            newScale = ScaleGestureListener.MAX_SCALE;
        } else if (mTargetView.getScaleX() == ScaleGestureListener.MAX_SCALE) {
            mTargetView.setTranslationX(0);
            mTargetView.setTranslationY(0);
            newScale = ScaleGestureListener.MIN_SCALE;
        } else {
            newScale = ScaleGestureListener.MIN_SCALE;
        }

        // The scale listener's baseline is not changed here; ZoomTextureView refreshes it through
        // onActionUp when the finger lifts.
        mTargetView.setScaleX(newScale);
        mTargetView.setScaleY(newScale);
        mTargetView.invalidate();

        return true;
    }

    /**
     * Told when a drag reaches a horizontal pan limit.
     */
    public interface ScrollCallBack {
        void stopScroll();

    }
}
