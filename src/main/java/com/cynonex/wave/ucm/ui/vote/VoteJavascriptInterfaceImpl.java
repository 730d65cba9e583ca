/*
 * Bridge exposed to page script: each postMessage string from the page goes unchanged to the event
 * listener.
 */
package com.cynonex.wave.ucm.ui.vote;

import android.webkit.JavascriptInterface;

public class VoteJavascriptInterfaceImpl {

    private VoteWebViewEventListener mEventListener;

    public VoteJavascriptInterfaceImpl(VoteWebViewEventListener listener) {
        mEventListener = listener;
    }

    @JavascriptInterface
    public final void postMessage(String requestParams) {
        mEventListener.onEvent(requestParams);
    }
}
