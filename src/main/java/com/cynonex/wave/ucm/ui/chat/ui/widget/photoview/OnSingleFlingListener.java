/*
 * Callback for a fling between two motion events that returns a boolean result.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
