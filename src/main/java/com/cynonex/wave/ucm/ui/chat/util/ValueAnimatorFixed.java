package com.cynonex.wave.ucm.ui.chat.util;

import android.animation.ValueAnimator;

import java.lang.reflect.Field;

/**
 * With the developer option "Animator duration scale" off, every ValueAnimator ends at once,
 * which breaks animations that time a recording. This puts the scale back to 1 for this process.
 */
public class ValueAnimatorFixed {

    private static final String TAG = "ValueAnimatorFixed";

    public static void checkValueAnimator() {
        try {
            Field field = ValueAnimator.class.getDeclaredField("sDurationScale");
            field.setAccessible(true);
            float scale = field.getFloat(null);
            if (scale == 0f) {
                field.setFloat(null, 1f);
                L.i(TAG, "checkValueAnimator: duration scale reset to 1");
            }
        } catch (Exception e) {
            L.w(TAG, "checkValueAnimator: %s", e.toString());
        }
    }
}
