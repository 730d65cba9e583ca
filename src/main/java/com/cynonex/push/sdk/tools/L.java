/*
 * Routes SDK log output to PushSDK.onLog. Each level method formats the message and puts the
 * caller's tag in front, and print adds the fixed PUSH-SDK prefix. The six level methods behave
 * identically, and a formatting failure goes to PushSDK.onException instead of being thrown.
 */
package com.cynonex.push.sdk.tools;

import com.cynonex.push.sdk.PushSDK;

public class L {

    private static final String TAG = "PUSH-SDK";

    public static void i(String tag, String msg, Object... args) {
        try {
            // Tag and text are joined with no separator, so tag "VolleyEngine" and "url: x" give
            // "VolleyEngineurl: x". Because msg is a format string, a stray % in text that callers
            // concatenate into it throws and is reported.
            print(tag + String.format(msg, args));
        } catch (Exception e) {
            PushSDK.newInstance().onException(e);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        try {
            print(tag + String.format(msg, args));
        } catch (Exception e) {
            PushSDK.newInstance().onException(e);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        try {
            print(tag + String.format(msg, args));
        } catch (Exception e) {
            PushSDK.newInstance().onException(e);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        try {
            print(tag + String.format(msg, args));
        } catch (Exception e) {
            PushSDK.newInstance().onException(e);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        try {
            print(tag + String.format(msg, args));
        } catch (Exception e) {
            PushSDK.newInstance().onException(e);
        }
    }

    public static void a(String tag, String msg, Object... args) {
        try {
            print(tag + String.format(msg, args));
        } catch (Exception e) {
            PushSDK.newInstance().onException(e);
        }
    }

    private static void print(String msg) {
        // The final line reads, e.g., "PUSH-SDK:VolleyEngineurl: x".
        PushSDK.newInstance().onLog(TAG+":"+msg);
    }
}
