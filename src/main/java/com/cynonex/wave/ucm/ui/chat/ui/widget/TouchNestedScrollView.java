/*
 * A NestedScrollView that reports each scroll change together with whether a finger was down at
 * that moment. The flag is set on DOWN in onInterceptTouchEvent. It is cleared on UP in either
 * onInterceptTouchEvent or onTouchEvent, whichever receives it. A listener can use it to tell
 * finger-driven scrolling from scrolling that continues after release.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class TouchNestedScrollView extends NestedScrollView {
    private OnScrollChangedListener onScrollChangedListener;
    /**
     * True from a DOWN until the matching UP.
     */
    private boolean isTouch = false;

    public TouchNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public TouchNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once this view has intercepted the gesture, the UP arrives here rather than above.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (onScrollChangedListener != null) {
            // isTouch is read at the moment of each scroll step, so steps that continue after the
            // finger lifts report false.
            onScrollChangedListener.onScrollChanged(isTouch, x, y, oldx, oldy);
        }

    }

    public interface OnScrollChangedListener {
        void onScrollChanged(boolean isTouch, int x, int y, int oldx, int oldy);
    }
}
