/*
 * Holds one process-wide Context in a static field; init and setContext both overwrite it, and
 * getContext returns null until either runs.
 */
package com.cynonex.audioroute;

import android.content.Context;

public class AudioCtxHolder {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
