/*
 * Turns vertical touch drags on a view into direction callbacks without consuming events.
 * ACTION_DOWN records the start Y, each ACTION_MOVE compares the current Y with it, and UP or
 * CANCEL clears the flag. The start Y is not reset after a report, so every further move past the
 * threshold reports again.
 */
package com.cynonex.wave.ucm.model;

import android.view.MotionEvent;
import android.view.View;

public class ListViewScrollChangeLister implements View.OnTouchListener{
    private static final String TAG = "ListViewScrollChangeLister";

    private OnTouchScrollListener mOnTouchScrollListener;

    private boolean isActionDown = false;
    private float scrollY;


    public ListViewScrollChangeLister(OnTouchScrollListener mOnTouchScrollListener) {
        this.mOnTouchScrollListener = mOnTouchScrollListener;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isActionDown = true;
                scrollY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // If no DOWN was seen, the first MOVE becomes the start point and nothing is
                // reported for it.
                if(!isActionDown) {
                    isActionDown = true;
                    scrollY = event.getY();
                    return false;
                }
                // Example: a start at 500 and a move to 380 give -120, which calls
                // onScrollChange(false); a move to 620 gives +120, which calls
                // onScrollChange(true). Differences within 100 pixels either way report nothing.
                float scrollDiff = event.getY() - scrollY;
                if (scrollDiff < -100 ) {
                    if (mOnTouchScrollListener != null) {
                        mOnTouchScrollListener.onScrollChange(false);
                    }
                } else if (scrollDiff > 100) {
                    if (mOnTouchScrollListener != null) {
                        mOnTouchScrollListener.onScrollChange(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isActionDown = false;
                break;

        }
        // Returning false leaves the view to handle every touch normally.
        return false;
    }

    public interface OnTouchScrollListener{
        void onScrollChange(boolean isDown);
    }
}
