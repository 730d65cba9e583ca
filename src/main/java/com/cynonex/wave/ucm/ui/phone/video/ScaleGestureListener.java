/*
 * Handles pinch zoom on one target view. It clamps the scale between MIN_SCALE and MAX_SCALE, then
 * clamps the translation so the enlarged content cannot be moved past its edges. mScaleTemp holds
 * the scale reached by the last finished gesture, and onScale multiplies it by the detector's
 * factor. onScaleEnd or onActionUp must therefore run to set the new baseline. Pan bounds read the
 * static sizes in ZoomTextureView, so those sizes must be set first.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.view.ScaleGestureDetector;
import android.view.View;

import com.cynonex.wave.ucm.ui.phone.video.view.ZoomTextureView;

/**
 * Description: 缩放手势监听器
 */

public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "ScaleGestureListener";
    private View mTargetView;
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 2.0f;
    public static final float MIDDLE_SCALE = 1.5f;
    private float mScaleTemp = 1f;

    public ScaleGestureListener(View targetView) {
        mTargetView = targetView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: a baseline of 1.5 and a factor of 1.6 give 2.4, which is clamped to 2.0.
        float scale = mScaleTemp * detector.getScaleFactor();
        if (scale >= MAX_SCALE) {
            scale = MAX_SCALE;
        } else if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        }
        mTargetView.setScaleX(scale);
        mTargetView.setScaleY(scale);

        setTranslation();
        mTargetView.invalidate();
        // Returning false tells the detector the event was not handled, so its factor keeps
        // accumulating from the start of the gesture, which makes baseline times factor the total
        // scale.
        return false;
    }

    public void setTranslation() {
        // The extra width on each side sets the horizontal limit; with mWidth 1000 and scale 1.5,
        // translationX is held within -250 to 250, and at scale 1.0 it is forced to 0.
        float rightOfPlus = (mTargetView.getScaleX() - MIN_SCALE) * ZoomTextureView.mWidth / 2;
        float translationX = mTargetView.getTranslationX();
        if (translationX > rightOfPlus) {
            translationX = rightOfPlus;
        } else if (translationX < -rightOfPlus) {
            translationX = -rightOfPlus;
        }

        // Vertical movement is allowed only once the scaled height exceeds mMaxHeight; otherwise
        // translationY is reset to 0.
        float upOfPlus = (mTargetView.getScaleY() * ZoomTextureView.mHeight - ZoomTextureView.mMaxHeight) / 2;
        // Example: with mHeight 600 and mMaxHeight 800, scale 2.0 gives a bound of 200, while
        // scale 1.2 gives a negative bound and a reset to 0.
        if (upOfPlus > 0) {
            float translationY = mTargetView.getTranslationY();
            if (translationY > upOfPlus) {
                translationY = upOfPlus;
            } else if (translationY < -upOfPlus) {
                translationY = -upOfPlus;
            }
            mTargetView.setTranslationY(translationY);
        } else {
            mTargetView.setTranslationY(0);
        }

        mTargetView.setTranslationX(translationX);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaleTemp = mTargetView.getScaleX();
    }

    /**
     * ZoomTextureView calls this when the last finger lifts or the view is reset, so the next
     * pinch starts from the current scale.
     */
    public void onActionUp() {
        mScaleTemp = mTargetView.getScaleX();
    }
}
