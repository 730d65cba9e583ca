/*
 * Passes all three standard view constructors to SwitchCompat unchanged, so it can be built from
 * layout XML or from code.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch used on the settings screens.
 */
public class AppSwitch extends SwitchCompat {

    public AppSwitch(Context context) {
        super(context);
    }

    public AppSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
