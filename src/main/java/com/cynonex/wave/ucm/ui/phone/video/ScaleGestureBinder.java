/*
 * Wraps the platform ScaleGestureDetector so that it can only be built with a
 * ScaleGestureListener.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.content.Context;
import android.view.ScaleGestureDetector;

public class ScaleGestureBinder extends ScaleGestureDetector {
    public ScaleGestureBinder(Context context, ScaleGestureListener listener) {
        super(context, listener);
    }
}
