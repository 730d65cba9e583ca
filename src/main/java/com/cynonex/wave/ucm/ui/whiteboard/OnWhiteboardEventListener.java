/*
 * Callback receiving a whiteboard event as an integer action code.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWhiteboardEventListener {
    void onWhiteboardEvent(int action);
}
