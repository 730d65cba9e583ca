/*
 * Callback through which the swipe manager forwards touch events to each registered row.
 */
package com.cynonex.wave.ucm.ui.chat.ui.swipe;

import android.view.MotionEvent;

public interface OnSwipeLayoutTouchListener {
    void dispatchSwipeTouchEvent(MotionEvent event);
}
