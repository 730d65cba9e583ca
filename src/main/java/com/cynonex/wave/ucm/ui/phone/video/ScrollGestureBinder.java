/*
 * Wraps the platform GestureDetector so that it can only be built with a ScrollGestureListener.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.content.Context;
import android.view.GestureDetector;

public class ScrollGestureBinder extends GestureDetector {
    public ScrollGestureBinder(Context context, ScrollGestureListener listener) {
        super(context, listener);
    }
}
