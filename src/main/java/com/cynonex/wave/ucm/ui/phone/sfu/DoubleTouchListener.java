/*
 * Detects a double tap by timing ACTION_DOWN events on the view's uptime clock. Two presses less
 * than CLICK_DOUBLE_TIME (500 ms) apart call the abstract onDoubleClick with whichever of user or
 * trace id was given to the constructor; the other one is null.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.UCMLog;

public abstract class DoubleTouchListener implements View.OnTouchListener {

    private static final String TAG = "DoubleTouchListener";

    public static final long CLICK_SINGLE_TIME = 200;
    public static final long CLICK_DOUBLE_TIME = 500;

    User mUser;

    String mTraceId;

    int mPageNum;
    /**
     * Uptime of the last unmatched press; 0 means no press is pending.
     */
    private long lastClickTime = 0;

    public DoubleTouchListener(User user, int pageNum) {
        mUser = user;
        mPageNum = pageNum;
    }

    public DoubleTouchListener(String traceId, int pageNum) {
        mTraceId = traceId;
        mPageNum = pageNum;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        UCMLog.d(TAG, "action :" + action);
        if (action == MotionEvent.ACTION_DOWN) {
            long cureentClickTime = SystemClock.uptimeMillis();
            // Example: a press at 1000 ms is stored, and a press at 1300 ms gives 300 < 500, so it
            // counts as a double tap. A press at 1600 ms instead becomes the new pending press.
            if (cureentClickTime - lastClickTime < CLICK_DOUBLE_TIME) {// double click
                // Resetting to 0 means a third quick press starts a new pair rather than firing a
                // second double tap.
                lastClickTime = 0;
                onDoubleClick(mUser, mTraceId);
                UCMLog.d(TAG, "the item view response double click");
                return true;
            } else {
                lastClickTime = cureentClickTime;
            }
        }
        // Returning false for every other event lets the view's normal click and scroll handling
        // go on; only the matched second press is consumed.
        return false;
    }

    public abstract void onDoubleClick(User user, String traceId);
}
