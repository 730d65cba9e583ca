/*
 * Fills in link previews for chat messages by loading each untitled web link in one WebView and
 * reading the page title. Messages wait in mMessageQueues. For the message at the head, its
 * qualifying URLs go into mLinkQueues and load one at a time. Each onPageFinished records the
 * title, saves the links off-thread and loads the next URL. When a message's URLs run out, the
 * next message starts and the callbacks are told the finished message changed. A new message
 * starts only while no URL is pending, which keeps a single page load in flight.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.URLLink;

import java.util.ArrayList;
import java.util.List;

public class WebViewEngine {
    public static final String TAG = "WebViewEngine";

    Context mContext;
    /**
     * Messages waiting for link checks; index 0 is taken next.
     */
    ArrayList<HistoryMsg.MessageItem> mMessageQueues = new ArrayList<>();
    /**
     * URLs of the message now loading; empty means idle, and that is the only state in which a new
     * message is picked up.
     */
    ArrayList<String> mLinkQueues = new ArrayList<>();
    ArrayList<OnLinkPreviewCallback> mLinkPreviewCallbacks = new ArrayList<>();
    private WebView mWebView;

    public WebViewEngine(Context context) {
        mContext = context;
        newWebView(context);
    }

    /**
     * Work starts only if the engine is idle; otherwise the item waits until the current message's
     * URLs finish.
     */
    public void execute(HistoryMsg.MessageItem item) {
        mMessageQueues.add(item);
        if (enableNextMessage()) {
            executeNextMessage();
        }
    }

    private void newWebView(Context context) {
        if (mWebView == null) {
            // Uses the application context, so the WebView does not keep the caller's context
            // alive.
            mWebView = new WebView(context.getApplicationContext());
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
        }
    }

    /**
     * Only http and https pass; for example "mailto:x", or "example.com" with no scheme, yields
     * false.
     */
    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void executeNextMessage() {
        mLinkQueues.clear();
        if (mMessageQueues.isEmpty()) {
            return;
        }

        // Takes the next message off the queue and gathers its untitled web URLs.
        HistoryMsg.MessageItem remove = mMessageQueues.remove(0);
        for (URLLink link : remove.getURLLinks()) {
            // Skips links that already have a title or are not web URLs; for example, a message
            // with two untitled https links and one titled link queues two URLs.
            if (link != null && TextUtils.isEmpty(link.getTitle()) && isWebUrl(link.getUrl())) {
                mLinkQueues.add(link.getUrl());
            }
        }

        if (!mLinkQueues.isEmpty()) {
            executeNextURL(remove);
        } else {
            // A message with nothing to load is dropped without notifying callbacks, and the loop
            // moves on to the next one.
            executeNextMessage();
        }
    }

    /**
     * Loads only the head of mLinkQueues; the later URLs load one after another from
     * onPageFinished.
     */
    private void executeNextURL(HistoryMsg.MessageItem item) {
        if (enableNextMessage()) {
            executeNextMessage();
        } else {
            String baseUrl = mLinkQueues.get(0);
            L.d(TAG, "executeNextURL: %s", baseUrl);
            // Each call replaces the client, so only the latest callback fires, and it captures
            // this baseUrl and item.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    L.d_debug(TAG, "onPageFinished title: %s, description: %s, url: %s",
                            view.getTitle(), view.getContentDescription(), url);
                    // Until this runs, mLinkQueues stays non-empty, so execute only queues new
                    // messages.
                    mLinkQueues.remove(baseUrl);
                    updateMessageLinkPreview(view, baseUrl, item);
                    // Callbacks are told about this message after the next message has already
                    // been started.
                    if (enableNextMessage()) {
                        executeNextMessage();
                        notifyDataChanged(item);
                    } else {
                        executeNextURL(item);
                    }
                }
            });
            mWebView.loadUrl(baseUrl);
        }
    }

    /**
     * Only the first link whose URL equals the loaded URL is updated; status 1 is set together
     * with the title.
     */
    private void updateMessageLinkPreview(WebView view, String url, HistoryMsg.MessageItem item) {
        CharSequence description;
        CharSequence title = view.getTitle();
        description = view.getContentDescription();
        // A missing title, or one equal to the URL, leaves the links unchanged and skips the
        // database write.
        if (!TextUtils.isEmpty(title) && !url.equals(title)) {
            List<URLLink> urlLinks = item.getURLLinks();
            for (URLLink urlLink : urlLinks) {
                if (!url.equals(urlLink.getUrl())) {
                    continue;
                }
                urlLink.setTitle(title.toString());
                urlLink.setStatus(1);
                // An existing description is kept; the WebView's content description is used only
                // to fill an empty one.
                if (TextUtils.isEmpty(urlLink.getDescription())) {
                    urlLink.setDescription(description != null ? description.toString() : "");
                }
                break;
            }
            // The whole links list is serialised on a worker thread after the title was set here,
            // and is stored by session id and message sequence.
            ThreadManager.execute(() -> {
                String urlJson = GsonUtil.toJson(item.getURLLinks());
                long sessionId = item.getSessionId();
                long msgSeq = item.getMsgSeq();
                IMDBCommon.updateMessageLinks(mContext, sessionId, msgSeq, urlJson);
            });
        }
    }

    private void notifyDataChanged(HistoryMsg.MessageItem item) {
        L.d_debug(TAG, "notifyDataChanged: ");
        for (OnLinkPreviewCallback previewCallback : mLinkPreviewCallbacks) {
            previewCallback.onLinkPreView(item);
        }
    }

    /**
     * The same test decides whether execute starts work and whether the engine moves to the next
     * message or the next URL.
     */
    private boolean enableNextMessage() {
        L.d(TAG, "enableNextMessage: %s", mLinkQueues.isEmpty());
        return mLinkQueues.isEmpty();
    }

    /**
     * A callback already registered is ignored, so each one is called once per finished message.
     */
    public void addLinkPreviewCallback(OnLinkPreviewCallback callback) {
        if (!mLinkPreviewCallbacks.contains(callback)) {
            mLinkPreviewCallbacks.add(callback);
        }
    }

    public void removeLinkPreviewCallback(OnLinkPreviewCallback callback) {
        mLinkPreviewCallbacks.remove(callback);
    }

    public interface OnLinkPreviewCallback {
        void onLinkPreView(HistoryMsg.MessageItem item);
    }

    /**
     * The WebView is destroyed but not replaced, and the queues and callbacks are cleared, so no
     * pending message resumes.
     */
    public void destroy() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();

        mLinkQueues.clear();
        mMessageQueues.clear();
        mLinkPreviewCallbacks.clear();
    }
}
