/*
 * A SeekBar that detects its own long press. DOWN records position and time and starts a thread.
 * The thread sleeps for the system long-press timeout and then messages a Handler on the view's
 * thread. handleMessage fires the long click only if the finger is still down, has not moved and
 * no long click was delivered yet. UP repeats the duration check in case the message has not
 * arrived. It then consumes the event so the superclass never sees that UP. Movement counts only
 * along the x axis.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cynonex.wave.ucm.ui.chat.util.L;

public class VoiceSeekBar extends AppCompatSeekBar implements Handler.Callback, Runnable {
    public static final String TAG = "VoiceSeekBar";

    private Handler mHandler;
    /**
     * Down and latest-move coordinates. The y values are recorded, but isMove compares only x.
     */
    private float mTouchDownX, mTouchMoveX, mTouchDownY, mTouchMoveY;
    private View.OnLongClickListener mOnLongClickListener;
    private long mTouchDownTime;
    /**
     * Set before the listener is called, so the message path and the UP path together deliver at
     * most one long click per press.
     */
    volatile boolean hasLongClick;// control short click
    volatile boolean hasActionUp; // if action up

    public VoiceSeekBar(Context context) {
        this(context, null);
    }

    public VoiceSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        mHandler = new Handler(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Calls performClick on every DOWN, before the long-press tracking starts.
            performClick();
            mTouchDownX = x;
            mTouchDownY = y;
            mTouchMoveX = x;
            mTouchMoveY = y;
            mTouchDownTime = System.currentTimeMillis();
            hasActionUp = false;
            // Each DOWN spawns a new thread; earlier threads are not cancelled and their messages
            // are filtered by hasActionUp, hasLongClick and the time since the current DOWN.
            postLongClick();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mTouchMoveX = event.getX();
            mTouchMoveY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            hasActionUp = true;
            final int longPressTime = ViewConfiguration.getLongPressTimeout();
            long duration = System.currentTimeMillis() - mTouchDownTime;

            boolean isMove = isMove();
            L.d(TAG, "pressTime: %d, longPressTime: %d, isMove: %b, hasLongClick: %b", duration, longPressTime, isMove, hasLongClick);

            // mTouchDownTime > 0 rejects an UP that follows a CANCEL reset. Example: with a 500 ms
            // timeout, a still press of 700 ms fires here if the message has not fired yet. Either
            // way the method returns true without calling the superclass.
            if (mTouchDownTime > 0 && duration >= longPressTime && !isMove) {
                if (!hasLongClick) {
                    responseLongPressClick();
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Zeroing mTouchDownX makes isMove false, and zeroing mTouchDownTime makes the UP
            // check above fail.
            mTouchDownX = 0;
            mTouchDownY = 0;
            mTouchMoveX = 0;
            mTouchMoveY = 0;
            mTouchDownTime = 0;
        }
        return super.onTouchEvent(event);
    }

    private void postLongClick() {
        hasLongClick = false;
        // Sleeps off the UI thread; the message that follows is handled on the Handler's looper
        // thread.
        new Thread(this).start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isMove = isMove();
        L.d(TAG, "isMove: %b, hasLongClick: %b, hasActionUp: %b", isMove, hasLongClick, hasActionUp);
        // Fires only if the finger is still down, has not moved, has been down for the long-press
        // timeout and no long click was delivered yet.
        long pressTime = System.currentTimeMillis() - mTouchDownTime;
        if (!isMove && !hasLongClick && !hasActionUp
                && pressTime >= ViewConfiguration.getLongPressTimeout()) {
            responseLongPressClick();
        }
        return true;
    }

    /**
     * Example: down at x 100 and move to 106 differ by 6 > 5, which counts as moved; 105 does not.
     * A down x of exactly 0 always counts as not moved.
     */
    private boolean isMove() {
        boolean isMove = false;
        if (mTouchDownX != 0) {
            if (Math.abs(mTouchMoveX - mTouchDownX) > 5)
                isMove = true;
        }
        return isMove;
    }

    private void responseLongPressClick() {
        L.d(TAG, "responseLongPressClick");
        hasLongClick = true;
        if (mOnLongClickListener != null) {
            mOnLongClickListener.onLongClick(this);
        }
    }
    @Override
    public void run() {
        try {
            // If interrupted, the trace is printed and no message is sent, so only the UP path can
            // still fire the long click.
            Thread.sleep(ViewConfiguration.getLongPressTimeout());
            L.d(TAG, "isPressed: %b", isPressed());
            mHandler.sendEmptyMessage(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // The same listener is both registered with View and stored for this class's own
        // detection.
        mOnLongClickListener = l;
    }

    /**
     * The long press is told apart from a drag on the bar by hand (see onTouchEvent).
     */
    public void setOnSeekBarLongClickListener(OnLongClickListener l) {
        // Stores the listener for this class's detection only, without registering it with View.
        mOnLongClickListener = l;
    }
}
