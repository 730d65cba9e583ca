/*
 * Static logging front end that forwards every call to an IAudioLog held by one lazily created
 * instance. initLog must run before the first log call, because each method calls the stored
 * logger without a null check.
 */
package com.cynonex.audioroute.utils;

import com.cynonex.audioroute.listener.IAudioLog;

public class AudioLog {
    private IAudioLog mLog;

    private AudioLog() {

    }

    public static AudioLog getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void initLog(IAudioLog log) {
        AudioLog.getInstance().mLog = log;
    }

    /**
     * Tag, format and arguments pass through unchanged; formatting is left to the IAudioLog
     * implementation.
     */
    public static void i(String tag, String format, Object... args) {
        getInstance().mLog.i(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        getInstance().mLog.e(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        getInstance().mLog.w(tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        getInstance().mLog.d(tag, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        getInstance().mLog.v(tag, format, args);
    }

    public static class InstanceHolder {
        public static final AudioLog INSTANCE = new AudioLog();
    }
}
