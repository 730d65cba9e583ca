/*
 * Receives drag, fling and scale gestures as raw float values, leaving it to implementers to apply
 * them to a view.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
