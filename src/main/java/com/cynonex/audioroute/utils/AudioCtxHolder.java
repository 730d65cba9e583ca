/*
 * Holds one process-wide Context in a static field. init and setContext both overwrite it, and
 * getContext returns null until one of them has run.
 */
package com.cynonex.audioroute.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class AudioCtxHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context sContext) {
        AudioCtxHolder.sContext = sContext;
    }
}
