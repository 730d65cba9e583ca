/*
 * Empty page callbacks to override; PluginWebView forwards only onReceivedTitle.
 */
package com.cynonex.wave.ucm.ui.setting.plugins.view;

import android.webkit.WebView;

public class PluginWebClient {

    public void onReceivedTitle(WebView view, String title) {

    }

    public void onPageFinished(WebView view, String url) {

    }
}
