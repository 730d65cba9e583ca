/*
 * Detects a double tap by timing successive ACTION_DOWN events. When a second press comes within
 * CLICK_DOUBLE_TIME of the first, it posts message 1 to the handler, with the page number as arg1
 * and the trace id as obj. It always returns false, so it never consumes the touch.
 */
package com.cynonex.wave.ucm.sfu;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.wave.ucm.common.UCMLog;

public class DoubleTouchListener implements View.OnTouchListener {
    public static final long CLICK_SINGLE_TIME = 200;
    public static final long CLICK_DOUBLE_TIME = 500;
    private final static String TAG = "DoubleTouchListener";

    /**
     * Zero means no first tap is pending.
     */
    private long lastClickTime = 0;
    private String mTraceId;
    private int mPageNum;
    private Handler mHandler;

    public DoubleTouchListener(String traceId, int pageNum, Handler handler) {
        mTraceId = traceId;
        mPageNum = pageNum;
        mHandler = handler;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        UCMLog.d(TAG, "action :" + action);
        if (action == MotionEvent.ACTION_DOWN) {
            long clickTime = SystemClock.uptimeMillis();
            // Presses at 1000 ms and 1300 ms differ by 300, which is under 500, so the message is
            // sent.
            if (clickTime - lastClickTime < CLICK_DOUBLE_TIME) {
                // The reset means a third quick press starts a new pair instead of firing again.
                lastClickTime = 0;
                if (mHandler != null) {
                    mHandler.obtainMessage(1, mPageNum, 0, mTraceId).sendToTarget();
                }
                return false;

            } else {
                lastClickTime = clickTime;
            }

        }


        return false;
    }
}
