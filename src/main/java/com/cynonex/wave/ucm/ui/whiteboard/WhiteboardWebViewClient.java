/*
 * Handles page events for the whiteboard WebView. Any navigation the page requests is handed to
 * another app through an ACTION_VIEW intent instead of loading in the WebView, and load errors are
 * recorded. A certificate error cancels the load and reports an authorization failure to each
 * OnWebViewAuthorizeListener that WebViewCache.newCache() returns, so the owner can react.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.HashMap;
import java.util.Map;

public class WhiteboardWebViewClient extends WebViewClient {

    public static final String TAG = "WhiteboardWebViewClient";

    /**
     * Used to start activities; it need not be an Activity, because the intent carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context mContext;

    // Hosts whose certificate errors the user has already accepted
    private final Map<String, Boolean> mCertificates = new HashMap<>();

    public WhiteboardWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        L.d_debug(TAG, "shouldOverrideUrlLoading request: %s", request.getUrl());
        loadUrl(request);
        // Returning true stops the WebView from loading the URL itself, so the whiteboard page
        // never navigates away.
        return true;
    }

    private void loadUrl(WebResourceRequest request) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a context that is not an Activity requires a new task,
            // which this flag supplies.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(request.getUrl());
            mContext.startActivity(intent);
        } catch (Exception e) {
            // If starting the activity throws, for example ActivityNotFoundException when no app
            // handles the URL, the exception is caught and printed and the page stays as it was.
            e.printStackTrace();
            L.e(TAG, "loadUrl: " + e);
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the error code and description are recorded after the default handling; no retry or
        // listener callback follows.
        super.onReceivedError(view, request, error);
        L.e(TAG, "onReceivedError error: " + error.getErrorCode() + ", " + error.getDescription());

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
        L.e(TAG, "onReceivedSslError error: " + er.toString());
        // A certificate error cancels the load, as the security dialog's cancel does
        handler.cancel();
        // Listeners are notified after cancel, so the load they hear about has already stopped.
        onAuthorizeFailed();
    }

    private void processSslHandler(SslErrorHandler handler, String url) {

        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String host = uri.getHost();

        L.d_debug(TAG, " url: %s path: %s, host: %s", url, path, host);

        Boolean process = mCertificates.get(host);
        L.d_debug(TAG, "url: %s", url);
        if (process != null && process) {
            L.i(TAG, "has process ssl error handler %s", url);
            handler.proceed();
            return;
        }

        new DefaultDialog.Builder((Activity) mContext)
                .setMessage(mContext.getString(R.string.security_title))
                .setSubMessage(mContext.getString(R.string.security_warning))
                .setPositiveButtonText(mContext.getString(R.string.continue_text), (dialog, which) -> {
                    handler.proceed();
                    mCertificates.put(host, true);
                })
                .setNegativeButtonText(mContext.getString(R.string.cancel), (dialog, which) -> {
                    handler.cancel();
                    onAuthorizeFailed();
                })
                .build()
                .show();
    }

    /**
     * Notifies listeners in the order the cache returns them; with none registered, the failure
     * has no further effect.
     */
    private void onAuthorizeFailed() {
        for (OnWebViewAuthorizeListener listener : WebViewCache.newCache().getWebViewAuthorizeListeners()) {
            listener.onWebViewAuthorizeFailed();
        }
    }

}
