/*
 * Converts dp to pixels and reports screen sizes: app-area sizes come from Common, the status bar
 * height from StatusBarUtil, and display sizes from realSize. The three-argument getDisplayHeight
 * starts from realSize and subtracts bar heights as asked. setNavBarVisibility changes only its
 * own flags in the decor view's system UI state.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes: "screen" is the area apps get, "display" the whole panel including the system
 * bars.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        // The result is truncated: at density 1.5, 10.5 dp gives 15.75 and returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return Common.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return Common.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.statusBarHeight(context);
    }

    public static int getDisplayWidth(Context context) {
        return realSize(context).x;
    }

    public static int getDisplayHeight(Context context) {
        return realSize(context).y;
    }

    /**
     * The panel height, less the status bar unless withStatusBar is 1 and less the navigation bar
     * unless withNavigationBar is 1.
     */
    public static int getDisplayHeight(Context context, int withStatusBar, int withNavigationBar) {
        // Example: a 2340 px panel with an 80 px status bar and a shown 130 px navigation bar
        // gives 2130 for (0, 0) and 2260 for (0, 1).
        int height = getDisplayHeight(context);
        if (withStatusBar != 1) {
            height -= getStatusBarHeight(context);
        }
        // The navigation bar is subtracted only for an Activity context, so an application context
        // keeps that height.
        if (withNavigationBar != 1 && context instanceof Activity
                && Common.isNavigationBarShow((Activity) context)) {
            height -= Common.getNavigationBarHeight(context);
        }
        return height;
    }

    /**
     * Panel sizes in the current orientation, the longer side as height in portrait.
     */
    public static int getDisplayWidthAuto(Context context) {
        return realSize(context).x;
    }

    public static int getDisplayHeightAuto(Context context) {
        return realSize(context).y;
    }

    /**
     * Tall panels (2:1 or longer) count as full-screen devices.
     */
    public static boolean isFullScreenDevice(Context context) {
        Point size = realSize(context);
        int longSide = Math.max(size.x, size.y);
        int shortSide = Math.min(size.x, size.y);
        // The shortSide check avoids dividing by zero; 1080 x 2160 gives 2.0 and counts, while
        // 1080 x 1920 gives about 1.78 and does not.
        return shortSide > 0 && (float) longSide / shortSide >= 1.97f;
    }

    public static void setNavBarVisibility(Activity activity, boolean visible) {
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags so that other flags, such as those StatusBarUtil sets, are
        // kept.
        int flags = decor.getSystemUiVisibility();
        if (visible) {
            flags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static Point realSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            // Without a window service, the app-area metrics from resources stand in for the real
            // panel size.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }
}
