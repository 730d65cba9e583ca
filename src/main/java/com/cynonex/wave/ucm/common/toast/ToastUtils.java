package com.cynonex.wave.ucm.common.toast;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application the toasts are shown with; set once at start.
 */
public class ToastUtils {

    private static Application sApplication;

    public static void init(Context context) {
        sApplication = (Application) context.getApplicationContext();
    }

    static Application getApplication() {
        return sApplication;
    }
}
