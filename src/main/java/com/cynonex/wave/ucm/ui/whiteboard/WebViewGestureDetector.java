/*
 * Turns Android gesture callbacks into whiteboard single-click and double-click notifications for
 * one optional listener, keeping the base class's default return values.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cynonex.wave.ucm.ui.chat.util.L;

public class WebViewGestureDetector extends GestureDetector.SimpleOnGestureListener {

    public final static String TAG = "WebViewGestureDetector";

    OnWebViewTouchListener onWebViewTouchListener;

    public WebViewGestureDetector(OnWebViewTouchListener onWebViewTouchListener) {
        this.onWebViewTouchListener = onWebViewTouchListener;
    }

    /**
     * onSingleTapUp is not a confirmed single tap, so the taps of a double tap can also report a
     * single click before onDoubleTap fires.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        L.d_debug(TAG, "onSingleTapUp " + event.getAction());
        if (null != onWebViewTouchListener) {
            onWebViewTouchListener.onSingleClick();
        }
        return super.onSingleTapUp(event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        L.d_debug(TAG, "onDoubleTap " + event.getAction());
        if (null != onWebViewTouchListener) {
            onWebViewTouchListener.onDoubleClick();
        }
        return super.onDoubleTap(event);
    }
}
