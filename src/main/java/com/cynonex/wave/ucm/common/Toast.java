/*
 * Offers an android.widget.Toast-style API on top of the shared ToastManage singleton. Each
 * makeText overload resolves resource ids through ResUtils, passes ToastManage the Application
 * held by UCMConfig, and returns a new Toast object. That object has no fields, and show() only
 * asks the same ToastManage instance to show.
 */
package com.cynonex.wave.ucm.common;

import android.app.Application;
import android.content.Context;

import com.cynonex.wave.ucm.common.toast.ToastManage;

public class Toast {
    /**
     * Same values as android.widget.Toast's LENGTH_SHORT and LENGTH_LONG; they reach ToastManage
     * unchanged.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    public static Toast makeText(Context context,
                                 String text,
                                 int duration
    ) {
        Context applicationContext = getContext();
        ToastManage.instance().makeText(
                applicationContext,
                text,
                duration
        );
        return new Toast();
    }

    public static Toast makeText(
            Context context,
            int testResourceId,
            int duration
    ) {
        Context applicationContext = getContext();
        ToastManage.instance().makeText(
                applicationContext,
                ResUtils.getString(testResourceId),
                duration
        );
        return new Toast();
    }

    public static Toast makeText(
            Context context,
            String text,
            int duration,
            boolean alwaysShow) {
        Context applicationContext = getContext();
        ToastManage.instance().makeText(
                applicationContext,
                text,
                duration,
                alwaysShow
        );
        return new Toast();
    }

    public static Toast makeText(
            Context context,
            int testResourceId,
            int duration,
            boolean alwaysShow) {
        Context applicationContext = getContext();
        ToastManage.instance().makeText(
                applicationContext,
                ResUtils.getString(testResourceId),
                duration,
                alwaysShow
        );
        return new Toast();
    }

    /**
     * Every overload takes its context from here, so UCMConfig must already hold the application.
     */
    private static Application getContext() {
        return UCMConfig.instance().getAppContext();
    }

    /**
     * Holds no reference to the text given to makeText; it only calls show on the shared manager.
     */
    public void show() {
        ToastManage
                .instance()
                .show();
    }
}
