/*
 * Schedules activity.finish on a single daemon thread, five minutes out. Each onActivity call
 * cancels the pending task and starts the wait again, and the constructor starts the first wait.
 * shutdown cancels the wait and stops the executor, after which onActivity schedules nothing.
 */
package com.fenletro.app.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the scanning activity after five minutes without a scan.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * A daemon thread, so the executor does not keep the process alive.
     */
    private final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // After shutdown, schedule would throw RejectedExecutionException, so onActivity does
        // nothing then.
        if (!inactivityTimer.isShutdown()) {
            // finish runs on the timer's own thread, not on the main thread.
            inactivityFuture = inactivityTimer.schedule(activity::finish, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private synchronized void cancel() {
        if (inactivityFuture != null) {
            // cancel(true) also interrupts finish if it has already begun.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    public void shutdown() {
        cancel();
        inactivityTimer.shutdown();
    }
}
