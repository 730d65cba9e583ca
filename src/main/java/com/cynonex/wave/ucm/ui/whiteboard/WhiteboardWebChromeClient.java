package com.cynonex.wave.ucm.ui.whiteboard;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cynonex.wave.ucm.ui.base.BaseWebChromeClient;

/**
 * Chrome client of the whiteboard page. A file chooser opened by the page is handed to the
 * listener, which picks the file and answers the callback; without a listener none is shown.
 */
public class WhiteboardWebChromeClient extends BaseWebChromeClient {
    private final Activity mActivity;
    private final OnWebChromeFileChooseListener mFileChooseListener;

    public WhiteboardWebChromeClient(Activity activity) {
        this(activity, null);
    }

    public WhiteboardWebChromeClient(Activity activity, OnWebChromeFileChooseListener listener) {
        mActivity = activity;
        mFileChooseListener = listener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mFileChooseListener == null || mActivity == null || mActivity.isFinishing()) {
            return false;
        }
        mFileChooseListener.onChooseFileAndroid5(filePathCallback);
        return true;
    }
}
