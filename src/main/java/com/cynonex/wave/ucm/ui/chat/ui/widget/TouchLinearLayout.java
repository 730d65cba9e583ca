/*
 * A LinearLayout that shows every onInterceptTouchEvent call to an optional listener before making
 * the usual LinearLayout decision. The listener can watch touches headed for the children but
 * cannot change whether this layout intercepts them.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.ui.chat.listener.OnViewGroupInterceptTouchListener;

public class TouchLinearLayout extends LinearLayout {

    private OnViewGroupInterceptTouchListener onViewGroupInterceptTouchListener;

    public TouchLinearLayout(Context context) {
        super(context);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewGroupInterceptTouchListener(OnViewGroupInterceptTouchListener onViewGroupInterceptTouchListener) {
        this.onViewGroupInterceptTouchListener = onViewGroupInterceptTouchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onViewGroupInterceptTouchListener != null) {
            // Called before the superclass. Because the superclass result is returned unchanged,
            // the listener only observes.
            onViewGroupInterceptTouchListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
