package com.cynonex.wave.ucm.common.toast;

import android.os.SystemClock;

/**
 * One shown toast, registered with the window lifecycle it belongs to while it is up.
 */
final class ToastImpl {

    private final android.widget.Toast mToast;
    private final WindowLifecycle mWindowLifecycle;
    private final long mDuration;
    private long mStartTime;

    ToastImpl(android.widget.Toast toast, WindowLifecycle windowLifecycle) {
        mToast = toast;
        mWindowLifecycle = windowLifecycle;
        mDuration = toast.getDuration() == android.widget.Toast.LENGTH_LONG ? 3500 : 2000;
    }

    void show() {
        mStartTime = SystemClock.elapsedRealtime();
        mWindowLifecycle.register(this);
        mToast.show();
    }

    long getStartTime() {
        return mStartTime;
    }

    boolean isShowing() {
        return mStartTime > 0 && SystemClock.elapsedRealtime() - mStartTime < mDuration;
    }

    /**
     * Hides the toast; returns whether it was still showing.
     */
    boolean cancel() {
        boolean showing = isShowing();
        mToast.cancel();
        mStartTime = 0;
        mWindowLifecycle.unregister();
        return showing;
    }
}
