/*
 * Repeating timer that calls OnTimerListener.onTimer every delayMillis (60 seconds by default) on
 * the Handler's thread. startTimer posts the first message. Each handled message notifies the
 * listener and, while isStart is true, posts the next one. stopTimer clears the flag and the
 * pending messages.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.os.Handler;
import android.os.Message;

public class ChatTimerTask implements Handler.Callback {
    public static final String TAG = "ChatTimerTask";
    public static final int MESSAGE_TIMER = 100;
    public static final long DEFAULT_DELAY_MILLIS = 60000L;

    public long delayMillis;
    public boolean isStart = false;

    Handler mHandler;
    private OnTimerListener onTimerListener;

    public ChatTimerTask(long delayMillis) {
        this.delayMillis = delayMillis;
        // Handler(Callback) binds to the constructing thread's Looper, so the object must be
        // created on a thread that has one.
        mHandler = new Handler(this);
    }

    public ChatTimerTask() {
        this(DEFAULT_DELAY_MILLIS);
    }

    public void startTimer() {
        startTimer(delayMillis);
    }

    public void startTimer(long millis) {
        // A custom delay applies only to the first tick; later ticks use delayMillis.
        isStart = true;
        mHandler.sendEmptyMessageDelayed(MESSAGE_TIMER, millis);
    }

    public void stopTimer() {
        // Clearing isStart first stops handleMessage from rescheduling if a tick is already
        // running.
        isStart = false;
        mHandler.removeCallbacksAndMessages(this);
        mHandler.removeMessages(MESSAGE_TIMER);
    }

    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        L.d_debug(TAG, "handleMessage ");
        if (onTimerListener != null) {
            onTimerListener.onTimer();
        }

        // The listener runs before the next tick is posted.
        if (isStart) mHandler.sendEmptyMessageDelayed(MESSAGE_TIMER, delayMillis);
        return true;
    }

    public interface OnTimerListener {
        void onTimer();
    }
}
