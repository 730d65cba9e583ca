package com.garnelio.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the app's short background jobs.
 */
public class ThreadManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
