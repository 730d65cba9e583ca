/*
 * A LinearSmoothScroller whose speed scales with the screen density.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CustomSmoothScroller extends LinearSmoothScroller {
    public static final String TAG = "CustomSmoothScroller";

    int targetPosition;

    public CustomSmoothScroller(Context context, int targetPosition) {
        super(context);
        this.targetPosition = targetPosition;
    }

    /** 返回滑动一个pixel需要多少毫秒 */
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // At 480 dpi this gives 0.625 ms per pixel, so 1000 pixels take about 625 ms.
        return 300f/displayMetrics.densityDpi;
    }
}
