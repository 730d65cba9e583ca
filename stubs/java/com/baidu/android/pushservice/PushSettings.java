/*
 * Stand-in for the Baidu push SDK's settings, which no registry here serves: debug mode turns on
 * the stand-in's logging.
 */
package com.baidu.android.pushservice;

public class PushSettings {

    static volatile boolean sDebug;

    public static void enableDebugMode(boolean debug) {
        sDebug = debug;
    }
}
