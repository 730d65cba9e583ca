package com.cynonex.wave.ucm.ui.vote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class VoteWebViewClient extends WebViewClient {

    public static final String TAG = "VoteWebViewClient";

    /**
     * Used to start the external ACTION_VIEW activities for links the WebView does not load
     * itself.
     */
    private final Context mContext;

    /**
     * Optional; while null, events are only logged.
     */
    private WebViewClientListener mWebViewClientListener;

    public VoteWebViewClient(Context context) {
        mContext = context;
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        mWebViewClientListener = webViewClientListener;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // A certificate error cancels the load, as the security dialog's cancel does
        handler.cancel();
        if (null != mWebViewClientListener) {
            mWebViewClientListener.onAuthorizeFailed();
        }
        UCMLog.d(TAG, "----------onReceivedSslError-------");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (null != mWebViewClientListener) {
            mWebViewClientListener.onPageStarted();
        }
        UCMLog.d(TAG, "----------onPageStarted-------" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        UCMLog.d(TAG, "----------onPageFinished-------" + url);
        if (null != mWebViewClientListener) {
            mWebViewClientListener.onPageFinished(url);
        }


    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images or scripts are only logged; only a main-frame
        // failure tells the listener the page itself is broken.
        if (request.isForMainFrame() && null != mWebViewClientListener) {
            mWebViewClientListener.onPageError();
        }
        super.onReceivedError(view, request, error);
        UCMLog.d(TAG, "----------onReceivedError-------");
        UCMLog.d(TAG, "errorCode :" + error.getErrorCode() + "Description" + error.getDescription());
    }

    private void processSslHandler(SslErrorHandler handler, String url) {
        Uri uri = Uri.parse(url);

        UCMLog.d(TAG, String.format(" url: %s path: %s, host: %s", url, uri.getPath(), uri.getHost()));

        new DefaultDialog.Builder((Activity) mContext).setMessage(mContext.getString(R.string.security_title)).setSubMessage(mContext.getString(R.string.security_warning)).setPositiveButtonText(mContext.getString(R.string.continue_text), (v, p) -> {
            UCMLog.i(TAG, "processSslHandler: continue");
            handler.proceed();
        }).setNegativeButtonText(mContext.getString(R.string.cancel), (v, p) -> {
            UCMLog.i(TAG, "processSslHandler: cancel");
            handler.cancel();
            if (null != mWebViewClientListener) {
                mWebViewClientListener.onAuthorizeFailed();
            }
        }).setCancelable(false).build().show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        // A null scheme fails both equality checks below, so it also takes the external-app
        // branch.
        String scheme = request.getUrl().getScheme();
        UCMLog.d(TAG, "----------shouldOverrideUrlLoading-------");
        UCMLog.d(TAG, "----------scheme------- :" + scheme);
        UCMLog.d(TAG, "----------url------- :" + request.getUrl());
        // hand non-http(s) schemes over to other apps
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                // no app can handle this scheme
            }
            // Returning true stops the WebView from loading the URL, whether or not an app was
            // found.
            return true;
        }

        if (isDownloadable(request.getUrl().toString())) {
            // Unlike the scheme branch, there is no NEW_TASK flag, so this needs an
            // Activity context; the URL is dropped if nothing handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UCMLog.d(TAG, "no app can open url: " + request.getUrl());
            }
            return true;
        }

        // Only http(s) URLs that are not downloads reach the listener, and returning false lets
        // the WebView load them itself.
        if (null != mWebViewClientListener) {
            mWebViewClientListener.shouldOverrideUrlLoading(request.getUrl().toString());
        }
        return false;
    }


    private boolean isDownloadable(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mp = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        return null != mp && mp.startsWith("application/");
    }

}
