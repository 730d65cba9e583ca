/*
 * Holds a single static Context, null until setContext runs; each call replaces it.
 */
package com.cynonex.im.sdk;

import android.content.Context;

public class IMCtxHolder {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

}
