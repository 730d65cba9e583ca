/*
 * Callback for single and double clicks on a web view.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWebViewTouchListener {
    void onSingleClick();
    void onDoubleClick();
}
