/*
 * Static logging front that forwards each level call (i, e, w, d, v), with its tag, message and
 * format arguments, to one IAudioLog installed by initLog on a lazily created singleton.
 */
package com.cynonex.audioroute;

public class AudioLog {

    public static class InstanceHolder {

        public static final AudioLog INSTANCE = new AudioLog();
    }

    public static AudioLog getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null until initLog runs and every level method dereferences it, so initLog must come before
     * the first log call. A later initLog replaces the sink for all callers.
     */
    private IAudioLog mLog;

    private AudioLog() {
    }

    public static void initLog(IAudioLog log) {
        getInstance().mLog = log;
    }

    public static void i(String tag, String message, Object... format) {
        getInstance().mLog.i(tag, message, format);
    }

    public static void e(String tag, String message, Object... format) {
        getInstance().mLog.e(tag, message, format);
    }

    public static void w(String tag, String message, Object... format) {
        getInstance().mLog.w(tag, message, format);
    }

    public static void d(String tag, String message, Object... format) {
        getInstance().mLog.d(tag, message, format);
    }

    public static void v(String tag, String message, Object... format) {
        getInstance().mLog.v(tag, message, format);
    }
}
