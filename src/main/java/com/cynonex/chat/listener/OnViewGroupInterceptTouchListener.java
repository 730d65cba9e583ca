/*
 * Callback that is handed a MotionEvent during a view group's intercept step; its void return
 * cannot affect interception.
 */
package com.cynonex.chat.listener;

import android.view.MotionEvent;

public interface OnViewGroupInterceptTouchListener {
    void onInterceptTouchEvent(MotionEvent event);
}
