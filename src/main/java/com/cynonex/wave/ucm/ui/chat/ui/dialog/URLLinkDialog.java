/*
 * Shows an external web page inside a bottom-sheet dialog fragment and manages its height, the
 * soft keyboard, file picking and camera or microphone access for that page. A caller passes the
 * address to loadURLLink, which stores it and shows the fragment. onViewCreated binds the views,
 * configures the WebView and registers a keyboard detector. The first onResume then sizes the
 * content frame to six sevenths of the screen and loads the stored address. Page callbacks drive
 * the loading spinner, error group and back icon, while the expand button and keyboard changes
 * resize the content frame. dismiss and onDismiss both tear down the WebView and the detector.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.BaseWebChromeClient;
import com.cynonex.wave.ucm.ui.chat.base.AbstractAnimatorListener;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.vote.VoteWebViewClient;
import com.cynonex.wave.ucm.ui.vote.WebViewClientListener;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * window for external site
 */
public class URLLinkDialog extends BaseBottomDialogFragment implements KeyboardStatusDetector.KeyboardVisibilityListener {

    public static String TAG = "LinkWindow";

    /**
     * A page title equal to this is shown as an empty title bar in onReceivedTitle.
     */
    public static final String BLANK_URL = "about:blank";

    /**
     * Links the chooser activity started in onShowFileChooser to its result in onActivityResult.
     */
    private final int REQUEST_CODE = 15;

    /**
     * Set in onViewCreated and cleared by the first onResume, so the initial sizing and load run
     * once per created view, not on every resume.
     */
    private boolean mFirstResume;

    private View mStatusBar;

    private WebView mWebView;

    private View mLoading;

    private ImageView mBackButton;

    private ImageView mExpandButton;

    private TextView mTitleTv;

    private View mContentFrame;

    private Group mErrorView;

    /**
     * Set by loadURLLink before the dialog is shown and loaded on the first resume; afterwards
     * overwritten with the address of each page that finishes loading.
     */
    private String mUrl;

    /**
     * Fixed title from the fragment arguments; when non-empty it replaces every page title.
     */
    String mTitle;

    /**
     * The address as first passed in, kept unchanged by navigation and handed to the menu popup.
     */
    private String mOriginalUrl;

    private LinkMenuPop mLinkMenuPop;

    private boolean isFullScreen = false;

    private KeyboardStatusDetector mKeyboardDetector;

    /**
     * Last keyboard height reported by the detector; changeLayout subtracts it when the keyboard
     * is open.
     */
    private int mKeyboardHeight;

    /**
     * Height of the content frame with the keyboard closed, set by expandLayout and resetLayout
     * and used as the base in changeLayout.
     */
    private int mContentFrameHeight;

    /**
     * Pending file-chooser callback, set in onShowFileChooser and consumed and cleared in
     * onActivityResult.
     */
    ValueCallback<Uri[]> mUploadCallback;

    Context mContext;

    /**
     * Layout params object that the height animator writes into on every frame.
     */
    ViewGroup.LayoutParams mContentFrameParams;

    /**
     * An empty title makes onReceivedTitle show the page's own titles.
     */
    public static URLLinkDialog newInstance() {
        return newInstance("");
    }

    /**
     * Stores the title as an argument so findView can read it back after the view is created.
     */
    public static URLLinkDialog newInstance(String title) {

        URLLinkDialog fragment = new URLLinkDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NO_TITLE, R.style.LinkDialogTheme);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_url_link_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset for each new view so the following onResume sizes the frame and loads the page
        // again.
        mFirstResume = true;
        findView(view);
        setupWebSettings();
        setupWebViewClient();
        registerKeyboardStatusChangeListener();
    }

    /**
     * Binds views and clicks: back navigates history or closes, and expand toggles based on
     * isFullScreen, so that flag must match the frame state.
     */
    public void findView(View view) {
        mStatusBar = view.findViewById(R.id.status_bar);
        mWebView = view.findViewById(R.id.webView);
        mLoading = view.findViewById(R.id.loading);
        mBackButton = view.findViewById(R.id.back_button);
        mExpandButton = view.findViewById(R.id.expand_button);
        mContentFrame = view.findViewById(R.id.content_frame);
        mErrorView = view.findViewById(R.id.error_view);
        mTitleTv = view.findViewById(R.id.actionbar_title);
        mBackButton.setOnClickListener(v -> doBack());
        mExpandButton.setOnClickListener(v -> expandLayout(!isFullScreen));
        view.findViewById(R.id.menu_button).setOnClickListener(v -> doMenu());
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> doReload());
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTitle = arguments.getString("title");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        // Every load goes to the network; nothing is served from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//no cache
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // HTTP resources on HTTPS pages are blocked rather than loaded.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSafeBrowsingEnabled(true);
    }

    private void setupWebViewClient() {
        VoteWebViewClient mWebViewClient = new VoteWebViewClient(mContext);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new LinkWebChromeClient());
        mWebView.setClipToPadding(false);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebViewClient.setWebViewClientListener(new WebViewClientListener() {

            @Override
            public void onAuthorizeFailed() {
                // A failed authorization closes the whole dialog.
                dismiss();
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished(String url) {
                UCMLog.d(TAG, "onPageFinished url :" + url);
                mLoading.setVisibility(View.GONE);
                // Keeps mUrl pointing at the last finished page, not at the first address.
                mUrl = url;
                // History may have grown with this page, so the back icon is re-evaluated after
                // each load.
                updateBackIcon();
            }

            @Override
            public void onPageError() {
                // The error group stays up until doReload hides it again.
                mWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void shouldOverrideUrlLoading(String url) {
                // The spinner is shown when a navigation is intercepted and hidden by the next
                // onPageFinished.
                mLoading.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resize mode lets the window react to the keyboard while showing; onDismiss switches back
        // to ADJUST_NOTHING.
        changeSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setImmersionMode();
        if (mFirstResume) {
            mFirstResume = false;
            // Animates the frame from its inflated height to the collapsed six-sevenths height and
            // records that height before the first page load starts.
            expandLayout(false);
            loadUrl(mUrl);
        }
    }

    /**
     * Makes the dialog window fill the screen anchored at the bottom; on API 28 and above it also
     * extends into the display cutout area.
     */
    private void setImmersionMode() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                //set content pass the notch
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(layoutParams);
                }
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        changeSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // destroy checks each field for null, so running it again after dismiss() only clears the
        // title once more.
        destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when the dialog or its window does not exist yet or any more.
     */
    private void changeSoftInputMode(int softInputMode) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(softInputMode);
            }
        }
    }

    /**
     * Registers at most once, and only when attached to an Activity, watching the activity's decor
     * and content views so changes arrive in onKeyboardVisibilityChanged.
     */
    private void registerKeyboardStatusChangeListener() {
        if (mKeyboardDetector == null && mContext instanceof Activity) {

            Window window = getActivity().getWindow();
            if (window == null) {
                return;
            }

            View decorView = window.getDecorView();
            View contentView = decorView.findViewById(android.R.id.content);
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerView(decorView, contentView)
                    .setListener(this);
        }
    }

    /**
     * If the dialog is already showing, only the fields change; the displayed page stays the same
     * because loading happens in the first onResume.
     */
    public void loadURLLink(Activity activity, String url) {
        mUrl = url;
        mOriginalUrl = url;
        //judge if dialog is created, do nothing if it is created
        if (isShowing()) {
            return;
        }
        // Uses the framework fragment manager of the given activity.
        show(activity.getFragmentManager(), "URLLink");
    }

    /**
     * Does nothing once destroy has nulled the WebView.
     */
    private void loadUrl(String url) {
        if (mWebView != null) {
            mLoading.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
            UCMLog.d(TAG, "loadUrl :" + url);
        }
    }

    /**
     * Stores the height first because changeLayout reads it from the field.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isOpen, int keyboardHeight) {
        mKeyboardHeight = keyboardHeight;
        changeLayout(isOpen);

    }

    /**
     * Example: frame 1800 and keyboard 800 open gives height 1000 with bottom margin 800; closed
     * gives height 1800 with margin 0.
     */
    private void changeLayout(boolean isKeyboardOpen) {
        L.d(TAG, "changeLayout frameHeight: %d, keyboardHeight: %d", mContentFrameHeight, mKeyboardHeight);
        int height = mContentFrameHeight - (isKeyboardOpen ? mKeyboardHeight : 0);
        int bottomMargin = isKeyboardOpen ? mKeyboardHeight : 0;
        L.d(TAG, "changeLayout height: %d, bottomMargin: %d", height, bottomMargin);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentFrame.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomMargin = bottomMargin;
        mContentFrame.setLayoutParams(layoutParams);
    }

    /**
     * Navigates back while the page has history, otherwise closes the dialog, matching the icon
     * set by updateBackIcon.
     */
    public void doBack() {
        if (mWebView != null && canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

    /**
     * Order matters: the keyboard is hidden while the WebView still exists, the layout is
     * collapsed and reset, and only then is the WebView destroyed.
     */
    @Override
    public void dismiss() {
        Common.hiddenInputSoft(mContext, mWebView);
        changeLayout(false);
        resetLayout();
        destroy();
        super.dismiss();
    }

    /**
     * Stops and destroys the WebView after clearing its cache and history, then nulls it so
     * canGoBack, loadUrl and updateBackIcon skip it afterwards; the keyboard detector is
     * unregistered the same way.
     */
    private void destroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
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

    /**
     * Example: a height of 2100 gives 2100 * 6 / 7 = 1800; multiplying before dividing keeps
     * integer rounding to one step. Also restores the close icon, hides the error group and clears
     * isFullScreen.
     */
    private void resetLayout() {
        int contentFrameHeight;
        if (ScreenUtils.isFullScreenDevice(mContext)) {
            contentFrameHeight = ScreenUtils.getDisplayHeight(mContext) * 6 / 7;
        } else {
            contentFrameHeight = ScreenUtils.getScreenHeight(mContext) * 6 / 7;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mContentFrame.getLayoutParams();
        layoutParams.bottomMargin = 0;
        layoutParams.height = contentFrameHeight;
        mContentFrame.setLayoutParams(layoutParams);
        mErrorView.setVisibility(View.GONE);
        mBackButton.setImageResource(R.mipmap.ic_close);
        mContentFrameHeight = contentFrameHeight;
        isFullScreen = false;
        L.d(TAG, "resetLayout contentFrameHeight: %d", contentFrameHeight);
    }

    /**
     * Collapsed height is six sevenths of the screen; expanded height is the screen minus the
     * status bar. Example: screen 2100 and status bar 70 give 1800 collapsed or 2030 expanded.
     * State and the target height are recorded at once, before the 200 ms animation from the
     * current height finishes.
     */
    private void expandLayout(boolean expand) {
        L.d(TAG, "expandLayout: %b", expand);
        Common.hiddenInputSoft(mContext, mWebView);
        // Get current content frame height.
        ViewGroup.LayoutParams layoutParams = mContentFrame.getLayoutParams();
        int beforeHeight = layoutParams.height;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
        int afterHeight = 0;
        int screenHeight;
        if (ScreenUtils.isFullScreenDevice(mContext)) {
            screenHeight = ScreenUtils.getDisplayHeight(mContext, 1, 1);
            if (!expand) {
                afterHeight = 6 * screenHeight / 7;
            } else {
                afterHeight = screenHeight - statusBarHeight;
            }
        } else {
            if (!expand) {
                afterHeight = 6 * ScreenUtils.getScreenHeight(mContext) / 7;
            } else {
                screenHeight = ScreenUtils.getScreenHeight(mContext);
                afterHeight = screenHeight - statusBarHeight;
            }
        }
        isFullScreen = expand;
        // Recorded before the animation so a keyboard change during it already uses the target
        // height.
        mContentFrameHeight = afterHeight;
        mContentFrameParams = layoutParams;
        mExpandButton.setImageResource(expand ? R.mipmap.ic_contract : R.mipmap.ic_expand);
        L.d(TAG, "expandLayout height: %d", afterHeight);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(beforeHeight, afterHeight);
        heightAnimator.setDuration(200);
        heightAnimator.addUpdateListener(animation -> {
            mContentFrameParams.height = (int) animation.getAnimatedValue();
            mContentFrame.setLayoutParams(mContentFrameParams);
        });

        int finalStatusHeight = statusBarHeight;
        heightAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The status-bar strip appears only after the frame has finished growing and is
                // removed after it has finished shrinking.
                changeStatusBar(expand ? finalStatusHeight : 0);
            }
        });
        heightAnimator.start();
    }

    /**
     * show or hide the status bar area
     *
     * @param statusHeight height of the status bar
     */
    private void changeStatusBar(int statusHeight) {
        L.d(TAG, "changeStatusBar :%d", statusHeight);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mStatusBar.getLayoutParams();
        layoutParams.height = statusHeight;
        mStatusBar.setLayoutParams(layoutParams);
        mStatusBar.setVisibility(statusHeight > 0 ? View.VISIBLE : View.GONE);
        // White background while the strip is shown, otherwise the chat background drawable.
        mContentFrame.setBackgroundResource(statusHeight > 0 ? R.color.white : R.drawable.chat_group_history_background);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                StatusBarUtil.setStatusBar(window, statusHeight > 0);
            }
        }
    }


    /**
     * The popup is built once and reused; its reload item shares doReload. It gets the original
     * address and the title currently displayed, and a second tap while it is open does nothing.
     */
    public void doMenu() {
        if (mLinkMenuPop == null) {
            mLinkMenuPop = new LinkMenuPop(mContext);
            mLinkMenuPop.setOnMenuClickListener(new LinkMenuPop.onMenuClickListener() {
                @Override
                public void onReload() {
                    doReload();
                }

                @Override
                public void BrowserOpen() {
                }
            });
        }
        if (mLinkMenuPop.isShowing()) {
            return;
        }
        mLinkMenuPop.show(mOriginalUrl, mTitleTv.getText().toString());
    }

    public void doReload() {
        // Hides the error group and shows the WebView after asking it to reload, undoing
        // onPageError.
        mWebView.reload();
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Other request codes are ignored. A cancelled or failed pick passes null so the page's
     * chooser completes; the callback is cleared in both cases so a later chooser can start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadCallback != null) {
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                    mUploadCallback.onReceiveValue(results);
                    mUploadCallback = null;
                    return;
                }
            } else {
                if (mUploadCallback != null) {
                    mUploadCallback.onReceiveValue(null);
                    mUploadCallback = null;
                }
            }
        }
    }

    /**
     * Shows the back arrow when there is history and the close icon otherwise, the same test
     * doBack uses.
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

    /**
     * this can be used by other class for check the webview can go back
     *
     * @return true if the webview exists and has history to go back to
     */
    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    class LinkWebChromeClient extends BaseWebChromeClient {

        /**
         * Keeps the callback for onActivityResult and launches the chooser only when attached to
         * an Activity; it returns true either way, so the WebView treats the request as taken.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            if (mContext instanceof Activity) {
                URLLinkDialog.this.startActivityForResult(Intent.createChooser(intent, "Choose File"), REQUEST_CODE);
            }
            return true;
        }

        /**
         * A fixed title always wins; otherwise the page title is shown, with the blank page shown
         * as empty. The popup gets the fixed title or the raw page title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mTitleTv == null) {
                return;
            }
            if (TextUtils.isEmpty(mTitle)) {
                mTitleTv.setText(BLANK_URL.equals(title) ? "" : title);
            } else {
                title = mTitle;
                mTitleTv.setText(mTitle);
            }
            if (mLinkMenuPop != null) {
                mLinkMenuPop.setTittle(title);
            }
        }

        /**
         * Any resource other than audio or video capture denies the whole request. For an
         * audio-plus-video request both branches run, but the audio branch returns early, so the
         * video branch grants both.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            for (String resource : request.getResources()) {
                if (!PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                        && !PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    request.deny();
                    return;
                }
            }
            for (String permission : request.getResources()) {
                UCMLog.d("BaseWebChromeClient", "onPermissionRequest resource :" + permission);
                switch (permission) {
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        checkAudioPermission(request);
                        break;
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                        checkVideoPermission(request);
                        break;
                }
            }
        }

        private void checkAudioPermission(@NonNull PermissionRequest request) {
            // A request for the camera too is granted by checkVideoPermission, once both are held.
            if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                return;
            }
            // Only permissions the app lacks are collected; an empty list means the request is
            // granted at once.
            List<String> perms = new ArrayList<>();
            perms.add(Manifest.permission.RECORD_AUDIO);
            List<String> permission = requestPermissions(perms);
            if (permission.size() > 0) {
                // Grants only when the list passed back has the same size as the list of missing
                // permissions.
                PermissionManage.instance().hasPermission(mContext, permission, mPermissionRequest -> {
                            if (permission.size() == mPermissionRequest.size()) {
                                request.grant(request.getResources());
                                String origin = request.getOrigin().toString();
                            }
                        }
                );
            } else {
                request.grant(request.getResources());
                String origin = request.getOrigin().toString();
            }
        }

        /**
         * Asks for the camera, plus the microphone when the page also wants audio, and grants
         * every requested resource in one call.
         */
        private void checkVideoPermission(@NonNull PermissionRequest request) {
            List<String> perms = new ArrayList<>();
            perms.add(Manifest.permission.CAMERA);
            if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                perms.add(Manifest.permission.RECORD_AUDIO);
            }
            List<String> permission = requestPermissions(perms);
            if (permission.size() > 0) {
                PermissionManage.instance().hasPermission(mContext, permission, mPermissionRequest -> {
                            if (permission.size() == mPermissionRequest.size()) {
                                request.grant(request.getResources());
                                String origin = request.getOrigin().toString();
                            }
                        }
                );
            } else {
                request.grant(request.getResources());
                String origin = request.getOrigin().toString();
            }
        }

        /**
         * Returns the permissions from perms not yet granted to the app, in input order; it asks
         * the user for nothing itself.
         */
        private List<String> requestPermissions(List<String> perms) {
            List<String> permission = new ArrayList<>();
            for (String perm : perms) {
                if (ActivityCompat.checkSelfPermission(mContext, perm) != PackageManager.PERMISSION_GRANTED) {
                    permission.add(perm);
                }
            }
            return permission;
        }
    }
}
