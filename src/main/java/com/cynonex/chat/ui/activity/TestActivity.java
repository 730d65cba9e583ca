/*
 * Hosts a whiteboard web view for testing: onCreate attaches a view client, a chrome client with a
 * file-chooser listener, a touch listener and a JavaScript event listener, then loads a page. Back
 * navigates through the web view's history before leaving the activity, and onDestroy releases the
 * view through destroys().
 */
package com.cynonex.chat.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.ui.BaseActivity;
import com.cynonex.wave.ucm.ui.whiteboard.OnWebChromeFileChooseListener;
import com.cynonex.wave.ucm.ui.whiteboard.OnWebViewEventListener;
import com.cynonex.wave.ucm.ui.whiteboard.OnWebViewTouchListener;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardShareHelper;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardWebChromeClient;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardWebView;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardWebViewClient;

/**
 * @Description 测试 WebView
 */
public class TestActivity extends BaseActivity {

    public static final String TAG = TestActivity.class.getSimpleName();

    private WhiteboardWebView whiteboardWebView;

    private WhiteboardShareHelper mShareHelper;

    OnWebChromeFileChooseListener onWebChromeFileChooseListener = new OnWebChromeFileChooseListener() {
        @Override
        public void onChooseFileAndroid(ValueCallback<Uri> uploadMsg) {

        }

        @Override
        public void onChooseFileAndroid5(ValueCallback<Uri[]> filePathCallback) {

        }
    };

    private OnWebViewTouchListener onWebViewTouchListener = new OnWebViewTouchListener() {
        @Override
        public void onDoubleClick() {

        }

        @Override
        public void onSingleClick() {

        }
    };
    /**
     * Receives events from the page's JavaScript side; only type 10 is acted on, and it is
     * forwarded to the share helper's canvas change callback.
     */
    private OnWebViewEventListener onWebViewEventListener = new OnWebViewEventListener() {

        @Override
        public void onEvent(int type, String data) {
            if (type == 10) {
                mShareHelper.mCanvasChangeCallback.onCanvasChange();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Created before the JavaScript interfaces are added, so a type 10 event arriving early
        // finds mShareHelper already set.
        mShareHelper = new WhiteboardShareHelper();
        whiteboardWebView = findViewById(R.id.webView);
        whiteboardWebView.setWebViewClient(new WhiteboardWebViewClient(this));
        whiteboardWebView.setWebChromeClient(new WhiteboardWebChromeClient(this, onWebChromeFileChooseListener));
        whiteboardWebView.setOnTouchListener(onWebViewTouchListener);
        whiteboardWebView.addJavascriptInterfaces(onWebViewEventListener);
        whiteboardWebView.loadUrl("https://www.baidu.com/");
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history while there is any, and closes the activity only
        // when none is left.
        if (whiteboardWebView.canGoBack()) {
            whiteboardWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        whiteboardWebView.destroys();
    }
}
