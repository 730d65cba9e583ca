/*
 * A web view for the poll page, with scripts, DOM storage and cache-first loading enabled and a
 * VoteWebChromeClient attached at construction. clear resets it to a blank, zero-size state.
 */
package com.cynonex.wave.ucm.ui.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cynonex.wave.ucm.common.UCMLog;

public class VoteWebView extends WebView {
    public static final String TAG = "VoteWebView";


    public VoteWebView(Context context) {
        this(context, null);
    }

    public VoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }


    private void setup() {
        setEnabled(true);
        WebSettings settings = getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Loading is cache-first, but setup also clears the cache, so each new view starts with no
        // cached resources.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        clearCache(true);
        setWebChromeClient(new VoteWebChromeClient());
    }

    public void clear() {
        stopLoading();
        clearHistory();
        clearCache(true);
        clearView();
        // Loading a blank page drops the current content even after history and cache have been
        // cleared.
        loadUrl("about:blank");

        // Zero-size params shrink the view to nothing once the page is blank.
        setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        removeAllViews();
        UCMLog.d(TAG, "clear ");
    }


    public void setType(int orQType) {

    }
}
