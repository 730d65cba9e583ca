/*
 * Loads the feedback page into a web view under a bright action bar. Back steps through the page's
 * own history before leaving, and the web view is destroyed together with the activity.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

/**
 * The feedback page, shown in a web view; the logs it asks for are uploaded by FeedBackManger.
 */
public class FeedBackActivity extends BaseActivity {

    private static final String URL_FEEDBACK = "https://feedback.example/app/feedback";

    private WebView mWebView;

    public static void toFeedback(Context context) {
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSpace();
        UCMActionBar actionBar = findViewById(R.id.feedback_action_bar);
        actionBar.setTitle(R.string.help_feedback);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        // The back arrow goes through onBackPressed, so it also steps back within the page first.
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());
        mWebView = findViewById(R.id.feedback_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this web view instead of an external
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(URL_FEEDBACK);
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity only when the web view has no earlier page to return to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity is torn down.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
