/*
 * A RelativeLayout that adds double-tap detection on top of normal click handling. Every touch
 * event is fed to a GestureDetector, and on a double tap the registered listener receives this
 * layout. The event is then passed on to RelativeLayout's own touch handling.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MainTabLayout extends RelativeLayout {

    /**
     * Created in the constructor. onTouchEvent still checks it for null before use.
     */
    GestureDetector mGestureDetector;

    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabLayout(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
                public boolean onDoubleTap(MotionEvent event) {
                    if (onDoubleClickListener != null) {
                        onDoubleClickListener.onDoubleClick(MainTabLayout.this);
                    }
                    // Returning true marks the double tap as handled by the detector, even when no
                    // listener is set.
                    return true;
            }
        });
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    /**
     * May be null. The double-tap callback checks it before calling.
     */
    OnDoubleClickListener onDoubleClickListener;


    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A layout that is not clickable gets its click here on ACTION_DOWN; a clickable one (a
        // click listener is set) gets it from the base class on release, so a tap clicks once.
        if(event.getAction()==MotionEvent.ACTION_DOWN && !isClickable()){
            performClick();
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // The base result is returned, so a clickable layout still gets its normal press and click
        // handling after the detector has seen the event.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
