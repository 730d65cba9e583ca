/*
 * Makes the status bar transparent with the layout drawn beneath it, and reads the bar's height
 * from the framework dimension. The setStatusBar pair replaces the decor view's system UI flags,
 * while setTranslucentStatus adds to them; the Activity overloads just pass the window on.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a transparent bar with content drawn beneath it, and its height.
 */
public class StatusBarUtil {

    public static int statusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name in the android package; the result is 0 when the device has no such
        // dimension.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBar(Activity activity, boolean darkIcons) {
        setStatusBar(activity.getWindow(), darkIcons);
    }

    /**
     * Makes the bar transparent and lays the content out beneath it; darkIcons asks for dark
     * status bar icons on a light background.
     */
    public static void setStatusBar(Window window, boolean darkIcons) {
        // The status bar color only applies when translucent status is cleared and bar backgrounds
        // are drawn, so both flag changes come before setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces every flag, so navigation flags set earlier by
        // ScreenUtils.setNavBarVisibility are lost; call that method afterwards.
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTranslucentStatus(activity.getWindow());
    }

    public static void setTranslucentStatus(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Merging with the current flags keeps light icons and navigation flags that are already
        // set.
        int visibility = window.getDecorView().getSystemUiVisibility();
        window.getDecorView().setSystemUiVisibility(visibility
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void hiddenInputSoft(Context context, View view) {
        Common.hiddenInputSoft(context, view);
    }
}
