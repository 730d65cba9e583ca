/*
 * Receives a bridge action code with the string data the page sent.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWebViewEventListener {
    void onEvent(int action, String data);
}
