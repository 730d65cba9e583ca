/*
 * Creates Scheduler instances; the default variant carries an empty string as its value.
 */
package com.cynonex.wave.ucm.ui.chat.util;

/**
 * 延时任务
 */
public class SchedulerFactory {

    public static Scheduler<String> newDefaultScheduler() {
        return new Scheduler<>("");
    }

    public static <T> Scheduler<T> newScheduler(T obj) {
        return new Scheduler<>(obj);
    }
}
