/*
 * Events VoteWebViewClient forwards: page start and finish, main-frame errors, certificate
 * failures and in-WebView navigations.
 */
package com.cynonex.wave.ucm.ui.vote;

public interface WebViewClientListener {
    public void onPageStarted();

    public void onPageFinished(String url);

    public void onAuthorizeFailed();

    public void onPageError();

    public void shouldOverrideUrlLoading(String url);
}
