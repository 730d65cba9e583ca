/*
 * Turns a vertical drag of more than 200 pixels from the press point into a scroll-direction
 * callback. It returns false, so the view still handles the touch.
 */
package com.cynonex.wave.ucm.common;

import android.view.MotionEvent;
import android.view.View;

public class ListEvent implements View.OnTouchListener {
    private static final int mTouchSlop = 200;
    private float mFirstY;
    private float mLastY;
    private IListEventCallBack mCallBack;

    public ListEvent(IListEventCallBack back) {
        mCallBack = back;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                mFirstY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                // Distance is measured from the press point, not the previous move, so every later
                // move past the threshold fires again. Example: a press at 500 and a move to 250
                // give 250 > 200, so onScroll(true).
                if (mLastY - mFirstY > mTouchSlop) {
                    if (mCallBack != null) {
                        mCallBack.onScroll(false);
                    }
                } else if (mFirstY - mLastY > mTouchSlop) {
                    if (mCallBack != null) {
                        mCallBack.onScroll(true);
                    }
                }
                break;
        }
        return false;
    }

    public interface IListEventCallBack {
        void onScroll(boolean isUp);
    }

}
