/*
 * Runs a callback with a fixed value after a delay, on the Handler's thread. schedule stores the
 * callback and posts a delayed message, and handleMessage calls whichever callback was stored
 * last. Scheduling twice before the first message fires therefore runs the newest callback twice.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.os.Handler;
import android.os.Message;

public class Scheduler<T> implements Handler.Callback {

    public static final String TAG = "Scheduler";
    public static final int RUNNABLE = 500;

    private Runnable<T> mRunnable;
    private final T mValue;
    private final Handler mHandler;

    /**
     * new Handler(this) binds to the calling thread's Looper, so a Scheduler must be constructed
     * on a thread that has one.
     */
    public Scheduler(T t) {
        mValue = t;
        mHandler = new Handler(this);
    }

    public void schedule(Runnable<T> runnable, long delay) {
        mRunnable = runnable;
        mHandler.sendEmptyMessageDelayed(RUNNABLE, delay);
    }


    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == RUNNABLE) {
            if (mRunnable != null) {
                mRunnable.run(mValue);
            } else {
                L.w(TAG, "handleMessage: runnable is null");
            }
        }
        return true;
    }

    public interface Runnable<T> {
        void run(T t);
    }

}
