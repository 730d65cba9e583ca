/*
 * Builds SystemToastView toasts from the application context of the given context. The resource-id
 * overload resolves its string through that same application context, then delegates to the text
 * overload.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynonex.wave.ucm.common.toast.SystemToastView;

public class SystemToast {

    /**
     * The toast comes back unshown; duration and alwaysShow go straight to the SystemToastView
     * constructor.
     */
    public static android.widget.Toast getToast(@NonNull Context context, String text, int duration, boolean alwaysShow) {
        SystemToastView systemToastView = new SystemToastView(getContext(context), alwaysShow, duration);
        systemToastView.setText(text);
        return systemToastView;
    }

    public static android.widget.Toast getToast(@NonNull Context context, int textResId, int duration, boolean alwaysShow) {
        String text = getContext(context).getString(textResId);
        return getToast(context, text, duration, alwaysShow);
    }

    private static Context getContext(@NonNull Context context) {
        return context.getApplicationContext();
    }
}
