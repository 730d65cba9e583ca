package com.cynonex.im.sdk.common;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shared background threads of the IM SDK: a pool for one-off work and a scheduler for periodic
 * work (heartbeat, request timeouts, reminders). Periods are in milliseconds.
 */
public class ThreadManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(
            Math.max(4, Runtime.getRuntime().availableProcessors() * 2));

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(4);

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long initialDelay, long period) {
        return SCHEDULER.scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.MILLISECONDS);
    }
}
