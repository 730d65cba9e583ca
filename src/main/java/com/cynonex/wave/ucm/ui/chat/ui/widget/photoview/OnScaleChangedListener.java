/*
 * Callback that reports a scale factor together with its focus point coordinates.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.photoview;

public interface OnScaleChangedListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
