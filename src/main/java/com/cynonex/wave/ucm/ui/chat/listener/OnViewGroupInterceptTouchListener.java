/*
 * Single-method callback that receives the MotionEvent seen during touch interception.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.MotionEvent;

public interface OnViewGroupInterceptTouchListener {

    void onInterceptTouchEvent(MotionEvent ev);

}
