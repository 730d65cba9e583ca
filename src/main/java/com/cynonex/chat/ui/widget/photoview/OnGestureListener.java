/*
 * Callback contract for drag, fling and scale gestures, reported as float deltas, positions and
 * velocities.
 */
package com.cynonex.chat.ui.widget.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
