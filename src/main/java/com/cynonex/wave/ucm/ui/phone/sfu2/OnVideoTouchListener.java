/*
 * Tells a tap from a long press on a view tied to one User. ACTION_DOWN stores the position and
 * time and schedules MESSAGE_LONG_CLICK after the system long-press timeout. Both that message and
 * ACTION_UP call responseLongClick, which notifies the listener only if the press lasted past the
 * timeout, moved no more than 10 pixels on either axis, and hasn't been reported yet. An UP that
 * is neither long nor moved calls performClick instead, and every event is consumed.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class OnVideoTouchListener implements View.OnTouchListener,
        Handler.Callback {

    public static final String TAG = "OnVideoTouchListener";

    Handler mHandler;

    OnVideoLongClickListener mLongClickListener;

    User mUser;

    long downTime;
    float downX, downY;

    float moveX, moveY;

    public static final int MESSAGE_LONG_CLICK = 1;

    /**
     * Reset on each ACTION_DOWN; stops the timer message and ACTION_UP from both notifying the
     * listener for the same press.
     */
    volatile boolean hasResponse;

    public OnVideoTouchListener(OnVideoLongClickListener listener, User user) {
        mLongClickListener = listener;
        mUser = user;
        // Handler(Callback) binds to the constructing thread's Looper, so the listener must be
        // created on a thread that has one.
        mHandler = new Handler(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        L.d_debug(TAG, "onTouch: " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            moveX = downX;
            moveY = downY;
            downTime = System.currentTimeMillis();
            mHandler.removeMessages(MESSAGE_LONG_CLICK);
            mHandler.sendEmptyMessageDelayed(MESSAGE_LONG_CLICK, ViewConfiguration.getLongPressTimeout());
            hasResponse = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = event.getX();
            moveY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isLongTime() && !isMoved()) {
                v.performClick();
            }
            mHandler.removeMessages(MESSAGE_LONG_CLICK);
            // Runs after the pending message is removed, so a long press whose message has not yet
            // run is still reported on release.
            responseLongClick();
        }

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_LONG_CLICK) {
            responseLongClick();
        }
        return false;
    }

    private void responseLongClick() {
        boolean isLongTime = isLongTime();
        boolean moved = isMoved();
        L.d_debug(TAG, "isLongTime: %b, isMoved: %b, hasResponse: %b",
                isLongTime, moved, hasResponse);
        if (isLongTime && !moved && !hasResponse) {
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(mUser);
            }
            hasResponse = true;
        }
    }

    /**
     * Only the last ACTION_MOVE position is compared, so a finger that strays and returns counts
     * as not moved. Example: down at (100,100) and last move at (108,112) gives dy 12 > 10, so
     * moved.
     */
    private boolean isMoved() {
        // moveX/Y are reset to the down position on ACTION_DOWN, so a press without moves counts as
        // not moved.
        return Math.abs(moveX - downX) > 10 || Math.abs(moveY - downY) > 10;
    }

    private boolean isLongTime() {
        return System.currentTimeMillis() - downTime > (ViewConfiguration.getLongPressTimeout());
    }

}
