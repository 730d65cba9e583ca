/*
 * Forwards each bridged JavaScript message, with its fixed action, to an OnWebViewEventListener on
 * the handler's thread; with a null listener, messages are ignored.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import org.json.JSONException;

public class JavascriptInterfaceImpl extends BaseJavascriptInterface {

    private final OnWebViewEventListener onWebViewEventListener;

    public JavascriptInterfaceImpl(int action, OnWebViewEventListener webViewEventListener) {
        super(action);
        onWebViewEventListener = webViewEventListener;
    }

    @Override
    public void onPostMessage(int action, String data) throws JSONException {
        if (onWebViewEventListener != null) {
            onWebViewEventListener.onEvent(action, data);
        }
    }
}
