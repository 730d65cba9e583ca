/*
 * Callback for a single click on the whiteboard view.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWhiteboardViewTouchListener {
    void onSingleClick();
}
