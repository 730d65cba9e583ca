/*
 * Colours an activity's status bar from a colour resource, but only after tinting has been
 * switched on. The enabled flag and the colour call must come in that order.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of an activity behind a translucent bar.
 */
public class SystemBarTintManager {

    private final Activity mActivity;
    private boolean mStatusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        // Without an earlier setStatusBarTintEnabled(true) the call does nothing, and the window
        // keeps its current bar colour.
        if (!mStatusBarTintEnabled) {
            return;
        }
        Window window = mActivity.getWindow();
        // The window only paints a colour set with setStatusBarColor when it draws the system bar
        // backgrounds itself, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
    }
}
