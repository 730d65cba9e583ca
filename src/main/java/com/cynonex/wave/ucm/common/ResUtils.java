/*
 * Process-wide holder of a Context for resource strings. setup must run before getString, or
 * mContext is still null and the call throws NullPointerException.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;

public class ResUtils {
    private Context mContext;

    public void setup(Context context) {
        this.mContext = context;
    }

    /**
     * The holder class creates the single instance lazily, on first getInstance call.
     */
    private static class InstanceHolder {
        private static final ResUtils INSTANCE = new ResUtils();
    }

    public static ResUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getString(int resId) {
        return getInstance().mContext.getString(resId);
    }
}
