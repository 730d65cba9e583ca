/*
 * Resizes the first child of an activity's content frame whenever the visible display height
 * changes, so that the layout shrinks above a soft keyboard and grows back when the keyboard
 * closes. assistActivity only constructs an instance. The global layout listener that the
 * constructor registers keeps the instance reachable, and each layout pass calls
 * possiblyResizeChildOfContent.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WebViewKeyBordListener {
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Read once at construction, so later changes to the navigation bar are not picked up.
     */
    private boolean isNavigationBarShow;

    public static void assistActivity(Activity activity) {
        new WebViewKeyBordListener(activity);
    }

    private WebViewKeyBordListener(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent(activity);
                    }
                });
        // The cast requires the child's layout params to be FrameLayout.LayoutParams; otherwise
        // construction throws ClassCastException.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
        isNavigationBarShow = Common.isNavigationBarShow(activity);
    }

    private void possiblyResizeChildOfContent(Activity activity) {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // The keyboard counts as shown when more than a quarter of the root height is hidden.
            // Example: root 2000, usable 1200, difference 800 > 500, so the height becomes 1200
            // plus the status bar height.
            if (heightDifference > (rootViewHeight / 4)) {
                // change height when key bord show
                frameLayoutParams.height = rootViewHeight - heightDifference
                        + Common.getStatusHeight(activity);
            } else {
                // change height when key bord hide
                int height = 0;
                if(isNavigationBarShow)
                    height = Common.getNavigationBarHeight(activity);
                frameLayoutParams.height = rootViewHeight - height;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);// visible display height
    }


}
