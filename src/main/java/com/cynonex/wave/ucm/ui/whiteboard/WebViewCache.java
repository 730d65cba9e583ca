/*
 * Keeps one process-wide whiteboard WebView alive across screens and fans its JavaScript events,
 * taps and file-chooser requests out to listeners registered on a singleton. newWebView builds the
 * view once on the application context with the JavaScript bridge. On each call it also attaches
 * fresh client and touch objects bound to the calling Activity. clearCache detaches those
 * per-screen objects, closeWhiteboard tells the page to close but keeps the view, and destroy
 * tears the view down. The listener lists and the pending file-chooser callbacks live on the
 * singleton, so they outlive any single view or screen.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.common.LanguageUtil;

import java.util.ArrayList;

public class WebViewCache {

    public final static String TAG = "WebViewCache";

    /**
     * Created lazily by newWebView and nulled only by destroy; between those two calls every
     * screen receives this same instance.
     */
    private WhiteboardWebView mWebView;

    /**
     * Pending file-chooser result callbacks, in array form and single-Uri form, held here so a
     * later screen can deliver the chosen files; destroy, closeWhiteboard and releaseCallback drop
     * both.
     */
    private ValueCallback<Uri[]> mValueCallbacks;
    private ValueCallback<Uri> mValueCallback;

    private WhiteboardWebViewClient mWebViewClient;
    private WebViewTouchImpl mWebViewTouchImpl;
    /**
     * Bridge object exposed to the page's JavaScript; it lives and dies with mWebView, so getEvent
     * returns null before the first newWebView and after destroy.
     */
    private WebViewEventImpl mWebViewEventImpl;
    private WhiteboardWebChromeClient mWebChromeClient;
    /**
     * Created once with the cache, unlike the other listener objects, so each chrome client built
     * by newWebView forwards to the same fan-out object.
     */
    private final WebViewFileChooseImpl mWebViewFileChooseImpl = new WebViewFileChooseImpl();

    /**
     * volatile lets the double-checked lock in newCache publish a fully built instance to other
     * threads.
     */
    private static volatile WebViewCache instance;

    /**
     * Registration rejects duplicates by equals, so a listener added twice is notified once and is
     * removed by a single unregister.
     */
    private final ArrayList<OnWebViewEventListener> mEventListeners = new ArrayList<>();

    private final ArrayList<OnWebViewTouchListener> mTouchListeners = new ArrayList<>();

    private final ArrayList<OnWebViewAuthorizeListener> mWebViewAuthorizeListeners = new ArrayList<>();

    private final ArrayList<OnWebChromeFileChooseListener> mWebChromeFileChooseListeners = new ArrayList<>();

    /**
     * Despite the name it never creates a second cache: the first call builds the singleton under
     * the class lock and every later call returns it.
     */
    public static WebViewCache newCache() {
        if (null == instance) {
            synchronized (WebViewCache.class) {
                if (null == instance) {
                    instance = new WebViewCache();
                }
            }
        }
        return instance;
    }

    private WebViewCache() {

    }

    /**
     * The view is built on the application context, so it does not hold the first Activity; the
     * passed context is used for the language update and the clients. The context must be an
     * Activity, or the cast below throws ClassCastException. A later call from a new screen reuses
     * the view and only swaps in new clients bound to that screen.
     */
    public synchronized WhiteboardWebView newWebView(Context context) {
        if (null == mWebView) {
            mWebViewEventImpl = new WebViewEventImpl();
            mWebView = new WhiteboardWebView(UCMConfig.instance().getAppContext());
            // Runs only when the view is created, so a language change after that point is not
            // applied here.
            LanguageUtil.updateLanguage(context);
            mWebView.setFocusable(true);
            mWebView.setFocusableInTouchMode(true);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // The bridge is added only at creation time; later calls reuse the same bridge and
            // hence the same event fan-out.
            mWebView.addJavascriptInterfaces(mWebViewEventImpl);
            L.d(TAG, "create new webView");
        }

        // Rebuilt on every call so the previous screen's client objects are dropped when the new
        // ones replace them on the view.
        mWebViewTouchImpl = new WebViewTouchImpl();

        mWebViewClient = new WhiteboardWebViewClient(context);

        mWebChromeClient = new WhiteboardWebChromeClient((Activity) context, mWebViewFileChooseImpl);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setOnWebViewTouchListener(mWebViewTouchImpl);
        return mWebView;
    }

    /**
     * Detaches the per-screen clients while keeping the WebView and its JavaScript bridge. The
     * WebViewClient is unset on the view as well.
     */
    public void clearCache() {
        if (null != mWebView) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.setOnWebViewTouchListener(null);
        }
        mWebViewClient = null;
        mWebChromeClient = null;
        mWebViewTouchImpl = null;
        L.d_debug(TAG, "release listener");
    }

    /**
     * Order matters: the shared Whiteboard flags are reset first, then the page is asked to close
     * through JavaScript before the view is cleared and destroyed. The next newWebView therefore
     * builds a brand new view and bridge.
     */
    public synchronized void destroy() {
        Whiteboard.newInstance().clear();
        L.d_debug(TAG, "unregister listener");
        if (null != mWebView) {
            L.d_debug(TAG, "close whiteboard for js");
            mWebView.loadUrl("javascript:whiteboard.closeWb()");
            mWebView.clear();
            mWebView.destroys();
            mWebView = null;
            mWebViewEventImpl = null;
            L.d(TAG, "webView destroy");
        }
        releaseCallback();
    }

    /**
     * Closes the page and clears the view but keeps the WebView, its bridge and the attached
     * clients for reuse.
     */
    public synchronized void closeWhiteboard() {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:whiteboard.closeWb()");
            mWebView.clear();
        }
        releaseCallback();
    }

    /**
     * Answers whether the view already shows url, so the caller can skip a reload. Normally that
     * is exact string equality with the view's original URL. The exception: if both paths contain
     * "sharedocument", the loaded URL has type=doc and the requested one has type=uploadDoc, the
     * page counts as loaded. For example, ".../sharedocument?type=doc" loaded and
     * ".../sharedocument?type=uploadDoc" requested returns true. A parse failure is logged and
     * falls back to the equality test.
     */
    public boolean isWebViewLoaded(String url) {
        // Read once into a local so a destroy that nulls the field cannot swap the view out
        // between the checks.
        WhiteboardWebView webView = mWebView;
        if (null == webView) {
            return false;
        }
        String originalUrl = webView.getOriginalUrl();
        if (null != originalUrl) {
            try {
                Uri originalUri = Uri.parse(originalUrl);
                Uri uri = Uri.parse(url);
                String originalType = originalUri.getQueryParameter("type");
                String type = uri.getQueryParameter("type");
                String originalPath = originalUri.getPath();
                String path = uri.getPath();
                if (!TextUtils.isEmpty(originalPath)
                        && !TextUtils.isEmpty(path)
                        && originalPath.contains("sharedocument") && path.contains("sharedocument")
                        && "doc".equals(originalType) && "uploadDoc".equals(type)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.d_debug(TAG, "url: %s, originalUrl: %s, isLoaded: %b", url, originalUrl, url.equals(originalUrl));
        return url.equals(originalUrl);
    }

    /**
     * Forwards each JavaScript event to every registered event listener in registration order; a
     * listener may unregister while it handles the event (a closed page takes its view away).
     */
    private class WebViewEventImpl implements OnWebViewEventListener {

        @Override
        public void onEvent(@Whiteboard.Event int event, String msg) {

            for (OnWebViewEventListener listener : new ArrayList<>(mEventListeners)) {
                listener.onEvent(event, msg);
            }

        }
    }

    /**
     * Forwards single and double taps from the view to every registered touch listener in
     * registration order.
     */
    private class WebViewTouchImpl implements OnWebViewTouchListener {

        @Override
        public void onSingleClick() {
            for (OnWebViewTouchListener listener : mTouchListeners) {
                listener.onSingleClick();
            }
        }

        @Override
        public void onDoubleClick() {
            for (OnWebViewTouchListener listener : mTouchListeners) {
                listener.onDoubleClick();
            }
        }
    }

    /**
     * Fans file-chooser requests out to the registered listeners.
     */
    private class WebViewFileChooseImpl implements OnWebChromeFileChooseListener {

        @Override
        public void onChooseFileAndroid5(ValueCallback<Uri[]> filePathCallback) {
            for (OnWebChromeFileChooseListener listener : mWebChromeFileChooseListeners) {
                listener.onChooseFileAndroid5(filePathCallback);
            }
        }

        @Override
        public void onChooseFileAndroid(ValueCallback<Uri> filePathCallback) {
            for (OnWebChromeFileChooseListener listener : mWebChromeFileChooseListeners) {
                listener.onChooseFileAndroid(filePathCallback);
            }
        }

    }

    /**
     * Returns null when no view exists, because the bridge object is created together with the
     * view.
     */
    public OnWebViewEventListener getEvent() {
        return mWebViewEventImpl;
    }

    public OnWebChromeFileChooseListener getFileChoose() {
        return mWebViewFileChooseImpl;
    }

    public void registerWebViewEventListener(OnWebViewEventListener listener) {
        boolean contains = mEventListeners.contains(listener);
        if (!contains) {
            mEventListeners.add(listener);
            L.d_debug(TAG, " add listener: " + listener);
        }
    }

    public void unregisterWebViewEventListener(OnWebViewEventListener listener) {
        mEventListeners.remove(listener);
        L.d_debug(TAG, " remove listener: " + listener);
    }

    public void registerWebViewTouchListener(OnWebViewTouchListener listener) {
        boolean contains = mTouchListeners.contains(listener);
        if (!contains) {
            mTouchListeners.add(listener);
            L.d_debug(TAG, " add listener: " + listener);
        }
    }

    public void unregisterWebViewTouchListener(OnWebViewTouchListener listener) {
        mTouchListeners.remove(listener);
        L.d_debug(TAG, " remove listener: " + listener);
    }

    public void registerWebChromeFileChooseListener(OnWebChromeFileChooseListener listener) {
        if (!mWebChromeFileChooseListeners.contains(listener)) {
            mWebChromeFileChooseListeners.add(listener);
        }
    }

    public void unregisterWebChromeFileChooseListener(OnWebChromeFileChooseListener listener) {
        mWebChromeFileChooseListeners.remove(listener);
    }

    public void registerWebViewAuthorizeListener(OnWebViewAuthorizeListener listener) {
        boolean contains = mWebViewAuthorizeListeners.contains(listener);
        if (!contains) {
            mWebViewAuthorizeListeners.add(listener);
            L.d_debug(TAG, " add listener: " + listener);
        }
    }

    public void unregisterWebViewAuthorizeListener(OnWebViewAuthorizeListener listener) {
        mWebViewAuthorizeListeners.remove(listener);
        L.d_debug(TAG, " remove listener: " + listener);
    }

    /**
     * Returns a snapshot, so callers may iterate it while listeners register or unregister.
     */
    public ArrayList<OnWebViewAuthorizeListener> getWebViewAuthorizeListeners() {
        return new ArrayList<>(mWebViewAuthorizeListeners);
    }

    /**
     * Whoever starts a file chooser stores its callback with the setters below; the values stay
     * until releaseCallback runs, which destroy and closeWhiteboard also call.
     */
    public ValueCallback<Uri[]> getValueCallbacks() {
        return mValueCallbacks;
    }

    public void setValueCallbacks(ValueCallback<Uri[]> valueCallbacks) {
        L.d(TAG, "setValueCallbacks: " + valueCallbacks);
        mValueCallbacks = valueCallbacks;
    }

    public ValueCallback<Uri> getValueCallback() {
        return mValueCallback;
    }

    public void setValueCallback(ValueCallback<Uri> valueCallback) {
        L.d(TAG, "setValueCallback: " + valueCallback);
        mValueCallback = valueCallback;
    }

    public void releaseCallback() {
        mValueCallback = null;
        mValueCallbacks = null;
        L.d(TAG, "releaseCallback: ");
    }
}
