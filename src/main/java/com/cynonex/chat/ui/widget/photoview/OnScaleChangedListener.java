/*
 * Callback for a scale change, given the scale factor and its focus point.
 */
package com.cynonex.chat.ui.widget.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
