/*
 * Slides a view down out of place or back to its resting position, each over 250 ms on an
 * accelerate-decelerate curve through the view's property animator. Hiding moves the view down by
 * its own height and then makes it INVISIBLE. Showing animates the offset back to 0 but leaves
 * visibility unchanged.
 */
package com.cynonex.wave.ucm.common;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

public class AnimatorUtil {
    private static final String TAG = "AnimatorUtil";


    /**
     * Null views are ignored. Example: a 120 px tall view ends 120 px below its resting place,
     * while a view not yet laid out has height 0, does not move, and only turns invisible after
     * 250 ms.
     */
    public static void hideAnimator(View view){
        if (view == null) {
            return;
        }
        UCMLog.d(TAG, "hideKeypad");
        ViewPropertyAnimator viewPropertyAnimator = view.animate();
        viewPropertyAnimator.setDuration(250);
        viewPropertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // A cancelled hide still ends with the view invisible.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        viewPropertyAnimator.translationY(view.getHeight());
        viewPropertyAnimator.start();
    }

    /**
     * The view must not be null, and it must already be visible for the slide-in to be seen,
     * because this method never changes visibility.
     */
    public static void showAnimator(View view){
        ViewPropertyAnimator viewPropertyAnimator = view.animate();
        viewPropertyAnimator.setDuration(250);
        viewPropertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        // Sets an absolute offset of 0, so the view returns to its resting position even when a
        // hide was still running, and repeated shows stay at 0.
        viewPropertyAnimator.translationY(0);
        viewPropertyAnimator.start();
    }
}
