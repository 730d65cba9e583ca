/*
 * Shows web links in a bottom dialog whose web view can animate between a shorter, contracted
 * height and nearly the full screen. `show(url)` sends meeting links to `JoinUrlActivity`. For any
 * other URL it builds a new `WebView`, resets the layout to the contracted size, loads the page
 * and shows the dialog. `dismiss` destroys that `WebView` again, so each showing starts with a
 * fresh page and history. A keyboard detector shrinks the web view area by the keyboard height,
 * using the target height that the last contract or enlarge step recorded. A chrome client handles
 * the page title, file uploads and microphone/camera requests. File uploads finish only when the
 * host activity forwards its results to `onActivityResult`.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.BaseWebChromeClient;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;
import com.cynonex.wave.ucm.ui.vote.VoteWebViewClient;
import com.cynonex.wave.ucm.ui.vote.WebViewClientListener;
import com.cynonex.wave.ucm.view.WebLoadErrorView;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog state is kept in fields and reused across showings; only the `WebView`, the keyboard
 * detector and the title text are released on dismiss.
 */
public class LinkWindow extends BottomDialog implements KeyboardStatusDetector.KeyboardVisibilityListener {
    public static String TAG = LinkWindow.class.getSimpleName();
    /**
     * The context passed to the constructor; file choosing, the keyboard detector and the
     * `JoinUrlActivity` launch all rely on it, and file choosing and the detector work only when
     * it is an `Activity`.
     */
    private Context mContext;
    private FrameLayout mContainer;
    private WebView mWebView;
    private ImageView mBackButton;
    /**
     * Pending upload callback from the page's file chooser, held until `onActivityResult` answers
     * it and then set back to null.
     */
    private ValueCallback<Uri[]> mUploadCallback;
    /**
     * Request code for the file chooser; `onActivityResult` ignores results with any other code.
     */
    private final int REQUEST_CODE = 15;
    private TextView mTitleTv;
    private View mStatusBar;
    private View mLoadingView;
    private View mWebViewLayout;
    private String mUrl;
    private WebLoadErrorView mErrorView;
    private final String mTitle;
    private View mActionBar;
    private ImageView mExpandButton;
    private LinkMenuPop mLinkMenuPop;
    /**
     * True after `doEnlarge` and false after `doContract`; `doChangeView` reads it to choose which
     * of the two to run next.
     */
    private boolean mIsFullScreen = false;
    /**
     * Target height from the latest contract or enlarge call, not the height in the middle of an
     * animation; the keyboard layout subtracts from this value.
     */
    private int mWebViewHeight;
    private KeyboardStatusDetector mKeyboardDetector;
    private int mKeyboardHeight;
    /**
     * Page titles equal to this string are shown as an empty title.
     */
    public static final String BLANK_URL = "about:blank";
    private View emptyView;

    public LinkWindow(@NonNull Context context) {
        this(context, "");
    }

    /**
     * The window is set up and the layout inflated here, before any `show`, so the views found in
     * `findView` exist for every later call.
     */
    public LinkWindow(@NonNull Context context, String title) {
        super(context, R.style.LinkDialogTheme);
        this.mContext = context;
        this.mTitle = title;
        setupWindow();
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root's layout params come from `setContentView`.
        View contentView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.link_webview,
                null);
        setContentView(contentView);
        findView();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        // Translucent status bar plus the light-status-bar flag let the content draw under the
        // bar, with dark icons on top.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setBackgroundDrawableResource(R.color.transparent);
        StatusBarUtil.setTranslucentStatus(window);
        StatusBarUtil.setStatusBar(window, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenHeight;
        // Full-screen devices use the display height and others the screen height; the same split
        // recurs in `doContract` and `doEnlarge`.
        if (ScreenUtils.isFullScreenDevice(mContext)) {
            screenHeight = ScreenUtils.getDisplayHeight(mContext);
        } else {
            screenHeight = ScreenUtils.getScreenHeight(mContext);
        }

        Window window = getWindow();
        if (null == window) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(getWindowWidth(), screenHeight);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The detector is registered at most once per attachment and only for an `Activity`
        // context. `destroy` unregisters it and sets it to null, so a later attach registers it
        // again.
        if (mKeyboardDetector == null && mContext instanceof Activity) {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerView(window.getDecorView(), window.getDecorView().findViewById(android.R.id.content))
                    .setListener(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void findView() {
        mContainer = findViewById(R.id.container);
        mLoadingView = findViewById(R.id.loading);
        mBackButton = findViewById(R.id.back_button);
        // The back button steps back through page history or closes the dialog; see `doBack`.
        mBackButton.setOnClickListener(v -> doBack());
        mExpandButton = findViewById(R.id.expand_button);
        mExpandButton.setOnClickListener(v -> doChangeView());
        ImageView menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(v -> doMenu());
        mTitleTv = findViewById(R.id.actionbar_title);
        mWebViewLayout = findViewById(R.id.link_webview_layout);
        mErrorView = findViewById(R.id.error_view);
        mErrorView.getReloadButton().setOnClickListener(v -> doReload());
        mActionBar = findViewById(R.id.bar);
        emptyView = findViewById(R.id.empty);
        // The empty area is visible only while contracted, so tapping outside the shorter sheet
        // closes the dialog.
        emptyView.setOnClickListener(v -> {
            dismiss();
        });
        mStatusBar = findViewById(R.id.status_bar);

    }

    /**
     * Runs for every new `WebView` that `addWebView` creates, because settings and clients belong
     * to each instance.
     */
    public void setupWebView() {
        VoteWebViewClient voteWebViewClient = new VoteWebViewClient(mContext);
        voteWebViewClient.setWebViewClientListener(new WebViewClientListener() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public void onAuthorizeFailed() {
                // If authorization fails, the dialog closes, which also destroys the web view.
                dismiss();
            }

            @Override
            public void onPageFinished(String url) {
                UCMLog.d(TAG, "onPageFinished url :" + url);
                // The loading view shown by `loadUrl` or a URL override stays up until here. The
                // finished URL is kept for the menu, and the back icon is refreshed from the new
                // history.
                mLoadingView.setVisibility(View.GONE);
                mUrl = url;
                updateBackIcon();
            }


            @Override
            public void shouldOverrideUrlLoading(String url) {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageError() {
                // The error view takes the web view's place; `doReload` swaps them back.
                mWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);

            }
        });
        mWebView.setWebViewClient(voteWebViewClient);
        mWebView.setWebChromeClient(new LinkWebChromeClient());
        mWebView.setClipToPadding(false);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        // Pages are always fetched from the network and never served from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Insecure resources are never loaded inside secure pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSafeBrowsingEnabled(true);
    }


    /**
     * Meeting links are handed to `JoinUrlActivity` and the dialog is not shown. A call while the
     * dialog is already showing changes nothing, not even `mUrl`.
     */
    public void show(String url) {
        if (Common.isMeetingLink(url)) {
            Intent intent = new Intent(mContext, JoinUrlActivity.class);
            intent.putExtra("join_link", url);
            mContext.startActivity(intent);
            return;
        }

        if (isShowing()) return;
        mUrl = url;
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }
        // The `WebView` must exist before `loadUrl`, which does nothing when `mWebView` is null.
        addWebView();
        resetWindow();
        setWindow();
        loadUrl(url);
        show();
    }

    private void addWebView() {
        mWebView = new WebView(mContext);
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        // Clears any earlier view from the container so only the new `WebView` is hosted.
        mContainer.removeAllViews();
        mContainer.addView(mWebView);
        setupWebView();
    }

    private void loadUrl(String url) {
        if (null == mWebView) {
            return;
        }
        // The loading view and the web view are shown before loading; `onPageFinished` hides the
        // loading view again.
        mLoadingView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
        UCMLog.d(TAG, "loadUrl :" + url);
    }


    private void setWindow() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        // Pan mode keeps the window from resizing for the keyboard; `changeLayout` adjusts the web
        // view area instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the window may extend into a display cutout along the short
            // edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Each new showing starts contracted, with no keyboard margin, no error view and a close icon,
     * since the new `WebView` has no history yet.
     */
    public void resetWindow() {
        doContract();
        // This cast requires `mWebViewLayout`'s parent to be a `LinearLayout`; any other parent
        // would throw `ClassCastException`.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebViewLayout.getLayoutParams();
        linearParams.bottomMargin = 0;
        mWebViewLayout.setLayoutParams(linearParams);
        mErrorView.setVisibility(View.GONE);
        mBackButton.setImageResource(R.mipmap.ic_close);

    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible, int height) {
        this.mKeyboardHeight = height;
        changeLayout(keyboardVisible);
    }

    /**
     * Example: with `mWebViewHeight` 1966 and a 700 px keyboard, an open keyboard gives height
     * 1266 and bottom margin 700, so the page sits just above the keyboard. A closed keyboard
     * restores 1966 and margin 0.
     */
    private void changeLayout(boolean opened) {
        if (opened) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebViewLayout.getLayoutParams();
            layoutParams.height = mWebViewHeight - mKeyboardHeight;
            layoutParams.bottomMargin = mKeyboardHeight;
            mWebViewLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebViewLayout.getLayoutParams();
            layoutParams.height = mWebViewHeight;
            layoutParams.bottomMargin = 0;
            mWebViewLayout.setLayoutParams(layoutParams);
        }
    }


    /**
     * Steps back through page history; with no history left, or no `WebView`, it closes the
     * dialog.
     */
    public void doBack() {
        if (null != mWebView && canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // 隐藏输入法
        Common.hiddenInputSoft(mContext, mWebView);
        super.dismiss();
        destroy();
    }

    /**
     * Stops and clears the `WebView`, removes it from the container and destroys it. It then sets
     * the field to null, so `loadUrl`, `updateBackIcon` and `canGoBack` do nothing until the next
     * `show(url)` creates a new one.
     */
    private void destroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mContainer.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            mTitleTv.setText("");
        }

        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }

        mTitleTv.setText("");
    }

    public void doChangeView() {
        // The keyboard is hidden first so its layout adjustment does not fight the height
        // animation.
        Common.hiddenInputSoft(mContext, mWebView);
        if (!mIsFullScreen) {
            doEnlarge();
        } else {
            doContract();
        }
    }

    /**
     * Example: height 2400, status bar 100 and `size_50` resolving to 150 px give 0.92 × 2300 =
     * 2116, and 2116 − 150 = 1966 px. The contracted look is applied at once, and only the height
     * is animated, over 200 ms.
     */
    public void doContract() {
        mIsFullScreen = false;
        ViewGroup.LayoutParams layoutParams = mWebViewLayout.getLayoutParams();
        // The animation starts from the current layout height, so a toggle during an earlier
        // animation continues from wherever that animation left it.
        int startHeight = layoutParams.height;
        int endHeight;
        if (ScreenUtils.isFullScreenDevice(mContext)) {
            double allDisplayH = 0.92 * (ScreenUtils.getDisplayHeight(mContext) - ScreenUtils.getStatusBarHeight(mContext));
            endHeight = (int) (allDisplayH - getContext().getResources().getDimensionPixelSize(R.dimen.size_50));
        } else {
            double allDisplayH = 0.92 * (ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusBarHeight(mContext));
            endHeight = (int) (allDisplayH - getContext().getResources().getDimensionPixelSize(R.dimen.size_50));
        }
        mWebViewHeight = endHeight;
        mActionBar.setBackgroundResource(R.drawable.chat_group_history_background);
        mExpandButton.setImageResource(R.mipmap.ic_expand);
        mStatusBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(200);
        final ViewGroup.LayoutParams params = layoutParams;
        // The same params object is changed on every frame and set again so the layout reruns; a
        // failed frame is only logged.
        animator.addUpdateListener(valueAnimator -> {
            try {
                params.height = (Integer) valueAnimator.getAnimatedValue();
                mWebViewLayout.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        animator.start();
    }

    /**
     * The end height is the whole display or screen height minus the status bar, e.g. 2400 − 100 =
     * 2300. Unlike `doContract`, the white action bar, the status bar listener and hiding the
     * empty area wait until the animation ends.
     */
    public void doEnlarge() {
        mIsFullScreen = true;
        mExpandButton.setImageResource(R.mipmap.ic_contract);
        ViewGroup.LayoutParams layoutParams = mWebViewLayout.getLayoutParams();
        int startHeight = layoutParams.height;
        int endHeight;
        if (ScreenUtils.isFullScreenDevice(mContext)) {
            endHeight = ScreenUtils.getDisplayHeight(mContext) - ScreenUtils.getStatusBarHeight(mContext);
        } else {
            endHeight = ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusBarHeight(mContext);
        }
        mWebViewHeight = endHeight;
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(200);
        animator.addUpdateListener(valueAnimator -> {
            try {
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                mWebViewLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The empty area is hidden only once the sheet fills the screen, so a tap during
                // the animation can still dismiss the dialog.
                mActionBar.setBackgroundResource(R.color.white);
                Common.setupStatusBarChangedListener(mStatusBar);
                emptyView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * The menu pop is created on first use and kept. Each time it opens it receives the URL of the
     * last finished page and the current title.
     */
    public void doMenu() {
        if (null == mLinkMenuPop) {
            mLinkMenuPop = new LinkMenuPop(mContext);
            mLinkMenuPop.setOnMenuClickListener(new LinkMenuPop.onMenuClickListener() {
                @Override
                public void BrowserOpen() {
                }

                @Override
                public void onReload() {
                    doReload();
                }

            });
        }
        // A second tap while the menu is open is ignored.
        if (mLinkMenuPop.isShowing()) return;
        mLinkMenuPop.show(mUrl, mTitleTv.getText().toString());
    }

    /**
     * Reloads the page and puts the web view back in place of the error view.
     */
    public void doReload() {
        mWebView.reload();
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * The host activity must forward its results here. A result that is not OK hands null to the
     * pending callback so the page's upload request ends. Either way the callback is cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadCallback == null) return;
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                mUploadCallback.onReceiveValue(result);
                mUploadCallback = null;
            } else {
                if (mUploadCallback != null) {
                    mUploadCallback.onReceiveValue(null);
                    mUploadCallback = null;
                }
            }
        }
    }

    /**
     * A back arrow means there is page history to return to; the close icon means back will
     * dismiss the dialog.
     */
    public void updateBackIcon() {
        if (mWebView == null) {
            return;
        }
        if (canGoBack()) {
            mBackButton.setImageResource(R.mipmap.icon_back_black);
        } else {
            mBackButton.setImageResource(R.mipmap.ic_close);
        }
    }

    public boolean canGoBack() {
        return null != mWebView && mWebView.canGoBack();
    }


    /**
     * Receives the `WebView`'s file-chooser, title and media-permission events, and reads and
     * writes the dialog's fields.
     */
    class LinkWebChromeClient extends BaseWebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept until `onActivityResult` answers it. The chooser is started
            // only for an `Activity` context, yet `true` is returned in every case.
            mUploadCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "Choose File"), REQUEST_CODE);
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            if (null == mTitleTv) return;
            if (TextUtils.isEmpty(mTitle)) {
                mTitleTv.setText(BLANK_URL.equals(s) ? "" : s);
            } else {
                mTitleTv.setText(mTitle);
                s = mTitle;
            }
            if (mLinkMenuPop != null) {
                mLinkMenuPop.setTittle(s);
            }
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // A request naming any resource other than audio or video capture is denied as a
            // whole, so only microphone and camera requests go on to the checks below.
            for (String resource : request.getResources()) {
                if (!PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                        && !PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    request.deny();
                    return;
                }
            }
            for (String resource : request.getResources()) {
                UCMLog.d("BaseWebChromeClient", "onPermissionRequest resource :" + resource);

                // Each known resource is checked once. For a combined audio and video request,
                // only the video check grants it.
                switch (resource) {

                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        checkAudioPermission(request);
                        break;
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                        checkVideoPermission(request);
                        break;
                }
            }
        }

        private void checkAudioPermission(PermissionRequest request) {
            // A request for the camera too is granted by checkVideoPermission, once both are held.
            if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                return;
            }
            // `requestPermissions` returns only the permissions not yet held, so an empty list
            // means the request can be granted at once.
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.RECORD_AUDIO);
            permissions = requestPermissions(permissions);
            if (permissions.size() > 0) {
                List<String> finalPermissions = permissions;
                // The request is granted only when the callback's list has as many entries as the
                // permissions that were missing.
                PermissionManage.instance().hasPermission(mContext, permissions, permissionList -> {
                    if (finalPermissions.size() == permissionList.size()) {
                        // The grant covers every resource the page asked for, not just the one
                        // checked.
                        request.grant(request.getResources());
                        request.getOrigin();
                    }
                });
            } else {
                request.grant(request.getResources());
                request.getOrigin();
            }

        }


        /**
         * Camera access is always needed here, and microphone access is added when the page asked
         * for audio too, so one check covers both.
         */
        private void checkVideoPermission(PermissionRequest request) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            permissions = requestPermissions(permissions);
            if (permissions.size() > 0) {
                List<String> finalPermissions = permissions;
                PermissionManage.instance().hasPermission(mContext, permissions, permissionList -> {
                    if (finalPermissions.size() == permissionList.size()) {
                        request.grant(request.getResources());
                        request.getOrigin();
                    }
                });
            } else {
                request.grant(request.getResources());
                request.getOrigin();
            }

        }

        /**
         * Keeps each permission that `ActivityCompat` reports as not granted, in the same order;
         * the list is empty when every one is held.
         */
        private List<String> requestPermissions(List<String> permissions) {
            List<String> notGrantPermission = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(mContext, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    notGrantPermission.add(permission);
                }
            }
            return notGrantPermission;
        }
    }
}
