/*
 * Sets up a WebView for a whiteboard page. Every constructor runs setup, which enables JavaScript,
 * DOM storage and zoom, loads from cache first, adjusts the user agent and clears the cache.
 * Callers then attach the page-to-app bridge through addJavascriptInterfaces and, if they want
 * gestures, a touch listener. Each touch records its press position on Whiteboard.newInstance()
 * and feeds the gesture detector when one is set. clear resets the view to a blank page for reuse,
 * while destroys detaches and destroys it.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynonex.wave.ucm.ui.chat.util.L;

public class WhiteboardWebView extends WebView {
    public static final String TAG = "WhiteboardWebView";
    /**
     * Null until setOnWebViewTouchListener is called, and null again after destroys finishes;
     * onTouchEvent checks for null before using it.
     */
    private GestureDetector mGestureDetector;

    public WhiteboardWebView(Context context) {
        this(context, null);
    }

    public WhiteboardWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here with null attributes and style 0, so setup runs
     * exactly once per instance.
     */
    public WhiteboardWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {

        L.d(TAG, "userAgent: " + getSettings().getUserAgentString());
        WebSettings webSettings = getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultZoom(getZoomDensity());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // Cache-first mode serves cached resources even when stale and uses the network only on a
        // miss; the clearCache call at the end of setup empties that cache at construction.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        webSettings.setUseWideViewPort(true);//双击自动缩放
        webSettings.setLoadWithOverviewMode(true);//加载的网页自适应手机屏幕
        webSettings.setBlockNetworkImage(false);
        // Pinning text zoom to 100 percent keeps page text at the size the page itself specifies.
        webSettings.setTextZoom(100);

        // Make sure the user agent identifies the platform as Android
        String ua = webSettings.getUserAgentString();
        // When "Android" is missing, the first ")" gains the OS release, e.g. "(X11; Linux
        // x86_64)" with release 13 becomes "(X11; Linux x86_64; Android13)".
        if (!ua.contains("Android")) {
            ua = ua.replaceFirst("\\)", "; Android" + Build.VERSION.RELEASE + ")");
        }
        webSettings.setUserAgentString(ua);
        L.i(TAG, "userAgent: %s", ua);

        // Passing true also removes disk-cached files, so each new view starts with an empty
        // cache.
        clearCache(true);
    }

    /**
     * Registers eight bridge objects, each under the JavaScript name the page calls and tagged
     * with its own integer code, all forwarding to the same listener. Objects added this way
     * become visible to the page only after the next load, so call this before loading the page.
     */
    public void addJavascriptInterfaces(OnWebViewEventListener listener) {
        addJavascriptInterface(new JavascriptInterfaceImpl(14, listener),"fileUploaded");
        addJavascriptInterface(new JavascriptInterfaceImpl(13, listener),"closeUpload");
        addJavascriptInterface(new JavascriptInterfaceImpl(12, listener),"operateChange");
        addJavascriptInterface(new JavascriptInterfaceImpl(11, listener),"switchWbTab");
        addJavascriptInterface(new JavascriptInterfaceImpl(10, listener),"canvasChange");
        addJavascriptInterface(new JavascriptInterfaceImpl(15, listener),"readyForAuth");
        addJavascriptInterface(new JavascriptInterfaceImpl(16, listener),"whiteboardRoomEntered");
        addJavascriptInterface(new JavascriptInterfaceImpl(17, listener),"downloadWBFile");
    }


    /**
     * Replaces any earlier detector; the listener receives gestures through
     * WebViewGestureDetector, which onTouchEvent feeds.
     */
    public void setOnWebViewTouchListener(OnWebViewTouchListener listener) {
        mGestureDetector = new GestureDetector(getContext(), new WebViewGestureDetector(listener));
    }


    /**
     * Only the exact densities 120 and 160 dpi map to CLOSE and MEDIUM; any other value, such as
     * 240 or 480 dpi, falls through to FAR.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity;
        if (density == 120) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (density == 160) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        return zoomDensity;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true makes the framework treat this view as a text editor, so the soft
        // keyboard can be shown for input fields in the page.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each press-down the x position is truncated to int, e.g. 123.7 becomes 123, and
        // stored before a click is reported for accessibility.
        if ( event.getAction() == MotionEvent.ACTION_DOWN )  {
            Whiteboard.newInstance().setDownX((int)event.getX());
            performClick();
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // The detector's result is ignored and the WebView's own handling still runs, so scrolling
        // and zooming keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Pending loading is stopped and history and cache are dropped, then about:blank is loaded so
     * none of the old page content stays on screen.
     */
    public void clear() {
        //for 清除一些web view的残留 数据
        this.stopLoading();
        this.clearHistory();
        this.clearCache(true);
        this.clearView();
        this.loadUrl("about:blank");
        L.d(TAG, "clear ");
    }

    public void destroys() {
        try {
            // The view is detached from its parent before destroy, so the hierarchy no longer
            // holds it; the parent is assumed to be a ViewGroup.
            ViewParent p = this.getParent();
            if (p != null) {
                ((ViewGroup)p).removeView(this);
            }

            stopLoading();
            getSettings().setJavaScriptEnabled((false));
            this.clearHistory();
            this.clearView();
            this.removeAllViews();
            destroy();
            mGestureDetector = null;
        } catch (Throwable ex) {
            // Any Throwable is caught and printed, and the steps after the failing one, including
            // clearing mGestureDetector, are skipped.
            ex.printStackTrace();
        }
    }
}
