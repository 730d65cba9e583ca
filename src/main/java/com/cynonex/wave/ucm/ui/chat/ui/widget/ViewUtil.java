/*
 * Thin wrappers that turn color and dimension resource ids into values.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

/**
 * Resource look-ups for views built in code.
 */
public class ViewUtil {

    public static int color(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public static int dimensionPixelSize(Context context, @DimenRes int id) {
        // The value is rounded to whole pixels, and a non-zero dimension never becomes 0.
        return context.getResources().getDimensionPixelSize(id);
    }
}
