/*
 * Callbacks for resume, pause and stop in the whiteboard lifecycle.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWhiteboardLifecycleListener {
    void onResume();

    void onPause();

    void onStop();
}
