package com.cynonex.wave.ucm.ui.chat.base;

import android.animation.Animator;

/**
 * Empty AnimatorListener, so callers override only the callbacks they need.
 */
public abstract class AbstractAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
