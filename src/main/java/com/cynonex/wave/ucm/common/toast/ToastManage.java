/*
 * Keeps a single shared instance. makeText stores the next toast's context, text, duration and
 * alwaysShow mark, and show posts a snapshot of them to the main thread. There the last shown
 * toast is checked for the same text, cancelled, and replaced.
 */
package com.cynonex.wave.ucm.common.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Prepares one toast at a time and shows it on the main thread. A toast that is not marked
 * alwaysShow is dropped while the same text is still on screen.
 */
public class ToastManage {

    /**
     * volatile makes the double-checked creation in instance() publish a fully built object to
     * other threads.
     */
    private static volatile ToastManage sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mText;
    private int mDuration;
    private boolean mAlwaysShow;
    private String mShownText;
    private ToastImpl mShown;

    public static ToastManage instance() {
        if (sInstance == null) {
            synchronized (ToastManage.class) {
                if (sInstance == null) {
                    sInstance = new ToastManage();
                }
            }
        }
        return sInstance;
    }

    public synchronized void makeText(Context context, String text, int duration) {
        makeText(context, text, duration, false);
    }

    public synchronized void makeText(Context context, String text, int duration, boolean alwaysShow) {
        mContext = context;
        mText = text;
        mDuration = duration;
        mAlwaysShow = alwaysShow;
    }

    public synchronized void show() {
        // The fields are copied under the lock because a later makeText can overwrite them before
        // the posted task runs.
        final String text = mText;
        final int duration = mDuration;
        final boolean alwaysShow = mAlwaysShow;
        // Without a context from makeText, the application from ToastUtils.init is used. If that
        // was never set, or the text is empty, nothing is shown.
        final Context context = mContext != null ? mContext : ToastUtils.getApplication();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        mHandler.post(() -> showOnMain(context, text, duration, alwaysShow));
    }

    private void showOnMain(Context context, String text, int duration, boolean alwaysShow) {
        // Showing "Saved" while "Saved" is still up is skipped. Different text, an expired toast,
        // or alwaysShow replaces it.
        if (mShown != null && mShown.isShowing() && !alwaysShow && TextUtils.equals(mShownText, text)) {
            return;
        }
        if (mShown != null) {
            // The previous toast is cancelled first, which also unregisters it from its window
            // lifecycle.
            mShown.cancel();
        }
        SystemToastView toast = new SystemToastView(context, alwaysShow, duration);
        toast.setText(text);
        // The cast needs a context whose application context is an Application, as in an app's
        // activities and services.
        Application application = (Application) context.getApplicationContext();
        mShown = new ToastImpl(toast, new WindowLifecycle(application));
        mShownText = text;
        mShown.show();
    }
}
