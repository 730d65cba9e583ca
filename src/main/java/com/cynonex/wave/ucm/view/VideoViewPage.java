/*
 * A ViewPager whose paging can be switched off and whose interception can be suspended while a
 * child drags. With scrolling on, finger-up events notify a listener before normal paging handles
 * them; with it off, touches pass through unconsumed. An IllegalArgumentException from either
 * touch path is logged and treated as unhandled.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.cynonex.wave.ucm.common.UCMLog;

public class VideoViewPage extends ViewPager {

    private static final String TAG = "VideoViewpage";
    private boolean isCanScroll = true;
    private OnScrollChangeListener mOnScrollChangeListener;
    /**
     * Set by startDrag and cleared by stopDrag; while true the pager stops intercepting so a child
     * keeps the gesture, so callers must pair the two calls.
     */
    private boolean mChildIsBeingDragged = false;


    public VideoViewPage(Context context) {
        super(context);
    }

    public VideoViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (isCanScroll) {
                // The listener fires on every finger-up while scrolling is enabled, whether or not
                // a page change follows.
                if (MotionEvent.ACTION_UP == ev.getAction()) {
                    if (mOnScrollChangeListener != null) {
                        mOnScrollChangeListener.onScrollChange();
                    }
                }
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            UCMLog.e(TAG, "onTouchEvent IllegalArgumentException: " + e.getMessage());
        }
        // Reached only after a caught exception or when scrolling is disabled.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false here lets child views receive the whole gesture.
            if (isCanScroll && !mChildIsBeingDragged) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            UCMLog.e(TAG, "onInterceptTouchEvent IllegalArgumentException: " + e.getMessage());
        }
        return false;
    }

    public boolean canScroll() {
        return isCanScroll;
    }

    public void setScroll(boolean isScroll) {
        UCMLog.i(TAG, "setScroll: " + isScroll);
        this.isCanScroll = isScroll;
    }

    public interface OnScrollChangeListener {
        void onScrollChange();
    }

    public void startDrag() {
        mChildIsBeingDragged = true;
    }

    public void stopDrag() {
        mChildIsBeingDragged = false;
    }
}
