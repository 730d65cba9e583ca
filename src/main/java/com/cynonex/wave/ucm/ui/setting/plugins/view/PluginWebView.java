/*
 * Hosts one WebView that shows a plugin's local index.html and lets that page exchange messages
 * with the app. loadPlugin resolves the plugin folder through PluginHelper and loads the file URI;
 * on the first page finish, the view injects window and plugin-info scripts built by
 * PluginJsHelper, and isPluginInit limits this to once per load or reload. The script bridge is
 * registered under onMsgForApp and receives this view as its PluginEventCallback, and onEvent
 * dispatches page events by name, sending replies as script strings passed to loadUrl. An optional
 * PluginWebClient receives page titles, and destroy removes the bridge and tears down the WebView.
 */
package com.cynonex.wave.ucm.ui.setting.plugins.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginEventCallback;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginEventJavascript;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginHelper;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginJsHelper;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginsCache;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginWebView extends FrameLayout implements PluginEventCallback {

    /**
     * Page scripts reach the bridge under this name, and destroy removes the same name.
     */
    public static final String JAVA_SCRIPT_NAME = "onMsgForApp";
    public static final String TAG = "PluginWebView";
    Context mContext;
    WebView mWebView;
    PluginWebClient mPluginWebClient;
    /**
     * Both clients are built as field initializers, which run before the constructor body, so
     * initPluginWebClient can attach them.
     */
    WebViewClient mWebViewClient = new PluginWebViewClient();
    WebChromeClient mWebChromeClient = new PluginWebChromeClient();
    Plugin mPlugin;

    /**
     * Set once the init scripts have been injected for the currently loaded plugin.
     */
    boolean isPluginInit = false;

    Map<String, Boolean> mCertificates = new HashMap<>();

    public PluginWebView(Context context) {
        this(context, null);
    }

    public PluginWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The WebView is created and added full-size before settings and clients are applied;
     * getZoomDensity reads resources, which are available only after super has run.
     */
    public PluginWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mWebView = new WebView(context);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mWebView);

        initPluginWebSettings();
        initPluginWebClient();
    }

    /**
     * JavaScript must be on for the injected init scripts and the bridge, and file access for the
     * file URI from pluginPath. LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired,
     * and text zoom 100 keeps the page's text size whatever the system font scale.
     */
    private void initPluginWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultZoom(getZoomDensity());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setTextZoom(100);
        invokeAccessControlAllowOrigin();
    }

    private void initPluginWebClient() {
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.addJavascriptInterface(new PluginEventJavascript(this), JAVA_SCRIPT_NAME);
    }

    /**
     * Maps screen density to a default zoom: 120 dpi (DENSITY_LOW) gives CLOSE, 160 dpi
     * (DENSITY_MEDIUM) gives MEDIUM, and any other value, for example 480 dpi, gives FAR.
     */
    private WebSettings.ZoomDensity getZoomDensity() {

        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            return WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            return WebSettings.ZoomDensity.MEDIUM;
        } else {
            return WebSettings.ZoomDensity.FAR;
        }
    }

    /**
     * Sets the universal-access flag through reflection on the settings' runtime class; if the
     * lookup or call fails, the error is only logged and construction continues with the WebView's
     * default.
     */
    private void invokeAccessControlAllowOrigin() {
        try {
            Method method = mWebView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            method.setAccessible(true);
            // Off: scripts in a plugin's file page may not read other origins or other local files.
            method.invoke(mWebView.getSettings(), false);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
            L.e(TAG, "invokeAccessControlAllowOrigin Exception: " + e);
        }
    }

    /**
     * The string is handed straight to loadUrl, so it must be a URL the WebView can run, such as
     * the scripts that PluginJsHelper returns; WebView calls belong on the thread that created the
     * view.
     */
    public void invokeJavascriptMethod(String jsMethod) {
        L.d_debug(TAG, "invokeJavascriptMethod: %s", jsMethod);
        mWebView.loadUrl(jsMethod);
    }

    /**
     * Only one client is kept; a later call replaces the earlier one.
     */
    public void registerPluginWebClient(PluginWebClient pluginWebClient) {
        this.mPluginWebClient = pluginWebClient;
    }

    private void processSslHandler(final SslErrorHandler handler, String url) {
        Uri uri = Uri.parse(url);
        final String path = uri.getPath();
        final String host = uri.getHost();
        L.d_debug(TAG, " url: %s path: %s, host: %s", url, path, host);
        Boolean isCertificateTrustMap = mCertificates.get(host);
        L.d_debug(TAG, "url: %s", url);
        if (isCertificateTrustMap != null) {
            boolean isCertificateTrust = isCertificateTrustMap.booleanValue();
            if (isCertificateTrust) {
                L.i(TAG, "has process ssl error handler %s", url);
                handler.proceed();
                return;
            }
        }
        DefaultDialog dialog = new DefaultDialog.Builder((Activity) mContext)
                .setMessage(mContext.getString(R.string.security_title))
                .setSubMessage(mContext.getString(R.string.security_warning))
                .setPositiveButtonText(mContext.getString(R.string.continue_text), (dialog1, which) -> {
                    handler.proceed();
                    mCertificates.put(host, true);
                }).setNegativeButtonText(mContext.getString(R.string.cancel), ((dialog12, which) -> {
                    handler.cancel();
                })).build();
        dialog.show();
    }

    /**
     * Clears isPluginInit before loading so the next onPageFinished injects scripts for this
     * plugin. mPlugin is set before the load because onPageFinished and onEvent read it.
     */
    public void loadPlugin(Plugin plugin) {
        isPluginInit = false;
        this.mPlugin = plugin;
        mWebView.loadUrl(pluginPath(plugin));
    }

    /**
     * Also clears the flag so the init scripts run again for the reloaded page.
     */
    public void reload() {
        isPluginInit = false;
        mWebView.reload();
    }

    private String pluginPath(Plugin plugin) {
        String pluginPath = PluginHelper.pluginPath(mContext, plugin);
        File file = new File(pluginPath, "index.html");
        String indexPath = Uri.fromFile(file).toString();
        L.d_debug(TAG, "pluginPath: %s", indexPath);
        return indexPath;
    }

    public void unregisterPluginWebClient() {
        this.mPluginWebClient = null;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    /**
     * Removes the bridge before destroying so scripts can no longer call back into this view; the
     * view must not be used after this.
     */
    public void destroy() {
        mWebView.removeJavascriptInterface(JAVA_SCRIPT_NAME);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();
    }

    class PluginWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            L.w(TAG, "onReceivedSslError: %s", error.toString());

            if (PluginWebView.this.mContext instanceof Activity) {
                // A certificate error cancels the load, as the security dialog's cancel does
                handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once for a load, so the flag makes the two
            // injections happen once, window setup first and plugin info second.
            super.onPageFinished(view, url);
            L.d_debug(TAG, "onPageFinished: %s", url);
            if (!isPluginInit) {
                isPluginInit = true;
                invokeJavascriptMethod(PluginJsHelper.jsInitWindow(mContext, mPlugin));
                invokeJavascriptMethod(PluginJsHelper.jsInitPluginInfo(mContext, mPlugin));
            }
        }
    }

    /**
     * Forwards page titles to the registered PluginWebClient when one is set.
     */
    class PluginWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            L.d_debug(TAG, "onReceivedTitle: %s", title);
            if (mPluginWebClient != null) {
                mPluginWebClient.onReceivedTitle(view, title);
            }
        }
    }

    /**
     * Parses param as JSON, then handles the six event names below; any other name is ignored. The
     * plugin-event branches read mPlugin, so loadPlugin must have been called first, or getId
     * throws a NullPointerException.
     */
    @Override
    public void onEvent(String event, String param, String callback) {
        JSONObject jsonParam = JSON.toJSONObject(param);

        if ("addUserConfig".equals(event)) {
            // optString returns the JSON text whether userConfig arrives as a string or as a
            // nested object; the result replaces any earlier value stored under the key
            // userConfig.
            JSONObject userConfig = JSON.toJSONObject(jsonParam.optString("userConfig"));
            L.d_debug(TAG, "onEvent userConfig: %s", userConfig.toString());
            SharePreferenceUtil.setString(mContext, "userConfig", userConfig.toString());
        } else if ("getUserConfig".equals(event)) {
            // The reply is a script built around the page-supplied callback name, so the page gets
            // the stored config back asynchronously.
            invokeJavascriptMethod(PluginJsHelper.jsSubmitUserConfig(mContext, callback));
        } else if ("openExternalLink".equals(event)) {
            // A missing url yields an empty string, which is still parsed and passed to
            // openBrowser.
            openBrowser(Uri.parse(jsonParam.optString("url")));
        } else if ("addPluginEventLister".equals(event)) {
            String eventName = jsonParam.optString("eventName");
            // Records the event name against this plugin's id in PluginsCache; the remove branch
            // undoes it with the same key pair.
            PluginsCache.newCache().addPluginEvent(mPlugin.getId(), eventName);
        } else if ("removePluginEventLister".equals(event)) {
            String eventName = jsonParam.optString("eventName");
            PluginsCache.newCache().removePluginEvent(mPlugin.getId(), eventName);
        } else if ("pluginGetMe".equals(event)) {
            invokeJavascriptMethod(PluginJsHelper.jsPluginGetMe(callback));
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity; when no
     * app can handle the URI, the failure is only logged.
     */
    private void openBrowser(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "openBrowser Exception: " + e);
        }
    }
}
