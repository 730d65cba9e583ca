package com.garnelio.common;

import com.cynonex.wave.ucm.common.UCMLog;

/**
 * Log calls written through UCMLog: either (tag, message) or a lone message.
 */
public class Log {

    public static void d(Object... obj) {
        UCMLog.d(obj);
    }

    public static void i(Object... obj) {
        UCMLog.i(obj);
    }

    public static void e(Object... obj) {
        UCMLog.e(obj);
    }
}
