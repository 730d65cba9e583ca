/*
 * Callback notified when web view authorization fails.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWebViewAuthorizeListener {
    void onWebViewAuthorizeFailed();
}
