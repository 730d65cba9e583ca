/*
 * Embeds a cached whiteboard WebView in a FrameLayout, builds the page URL from the account's
 * server, IM server, UCM version and language, and reacts to numbered events the page sends back
 * through WebViewCache. Attaching to a window re-parents the WebView, installs its clients,
 * registers this view as a listener and may call loadUrl. Detaching undoes those registrations,
 * stops the shared stream and clears the cache. mAccount, mLineId and mType are set by loadUrl and
 * reused by later reloads, page events and the parameters sent to the page. A chosen file reaches
 * the page through callbacks stored in WebViewCache: it is copied to a temporary file, its MD5 is
 * checked, and its Uri is handed back.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.cynonex.LocaleManage;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.common.MediaUtils;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.WrapFile;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.enums.ShareTypeEnum;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * Whiteboard
 */
public class WhiteboardView extends FrameLayout implements OnWebViewEventListener, OnWebViewTouchListener, Handler.Callback, OnWhiteboardLifecycleListener, OnWebChromeFileChooseListener {
    public static final String TAG = "WhiteboardView";
    /**
     * Taken from WebViewCache in the constructor, so it can outlive this view; it is added on
     * attach and removed on detach.
     */
    WhiteboardWebView mWebView;
    /**
     * Created lazily by sendSharedStream; onResume and onStop use it directly.
     */
    WhiteboardShareHelper mShareHelper;
    OnWhiteboardViewTouchListener onTouchListener;
    OnWhiteboardEventListener onWhiteboardEventListener;
    OnWebViewAuthorizeListener onWebViewAuthorizeListener;
    private final Context mContext;
    private final GestureDetector mGestureDetector;
    private final Handler mHandler;
    /**
     * mAccount, mLineId and mType hold the arguments of the last loadUrl call, so
     * onAttachedToWindow, onResume and page event 14 can repeat the load.
     */
    private int mAccount;
    private int mLineId;
    private int mType;
    /**
     * Set to true only after this view itself called mWebView.loadUrl; onAttachedToWindow reads it
     * to decide whether a load is still needed.
     */
    private boolean isLoaded;
    /**
     * Delay after which handleMessage turns touch interception back off.
     */
    public static final long MESSAGE_DELAY_MILLIS = 200;
    public static final int MESSAGE_INTERCEPT_TOUCH = 1002;
    public static final int MESSAGE_WRITE_FILE_SUCCESS = 1003;
    public static final int MESSAGE_WRITE_FILE_FAILED = 1004;
    /**
     * Handled by handleMessage with the keyboard height in arg1.
     */
    public static final int MESSAGE_SHOW_SOFT = 1200;
    /**
     * Set when loadUrl ran while Whiteboard was not resumed, so that onResume repeats the load.
     */
    private boolean isReLoad;

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The WebView comes from WebViewCache rather than being inflated, and the Handler uses this
     * view as its callback, so every message is routed to handleMessage.
     */
    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        L.d_debug(TAG, "constructor");
        mContext = context;
        mGestureDetector = new GestureDetector(context, new WebViewGestureDetector(this));
        mHandler = new Handler(this);
        mWebView = WebViewCache.newCache().newWebView(context);
        L.d_debug(TAG, "mWebView hash: " + System.identityHashCode(mWebView));
        setFitsSystemWindows(true);
    }

    /**
     * Layout fills the parent. In portrait the top margin is the status bar height plus the call
     * action bar gap; in landscape it is 0. For example, a status bar of 24 and a gap of 56 give a
     * topMargin of 80.
     */
    private LayoutParams fixLayoutParams() {
        boolean isLandscape = getResources().getConfiguration()
                                            .orientation == Configuration.ORIENTATION_LANDSCAPE;
        int statusHeight = Common.getStatusHeight(getContext());
        int topMargin = Common.getCallActionBarTopGap(getContext(), isLandscape);

        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = isLandscape ? 0 : (topMargin + statusHeight);
        return params;
    }

    public void loadUrl(int account, @Enums int type, int lineId) {
        mAccount = account;
        mLineId = lineId;
        mType = type;
        isLoaded = false;
        // Whiteboard is told the line id before any early return, so it is set even when the load
        // is deferred.
        Whiteboard.newInstance().setLineId(mLineId);
        String server = getServer(account);

        // getServer has already added a scheme when the server had none, so a bare host still
        // parses.
        HttpUrl.Builder builder = HttpUrl.parse(server).newBuilder();
        builder.addPathSegment(getRoutePath(type));
        // The empty segment adds the trailing slash after the route path.
        builder.addPathSegment("");
        builder.addQueryParameter("serveraddr", getImServer());
        builder.addQueryParameter("type", getWhiteboardType(type));
        String version = getUCMVersion();
        builder.addQueryParameter("v", version);
        builder.addQueryParameter("lang", getLanguage());
        HttpUrl httpUrl = builder.build();
        String url = httpUrl.toString();
        L.d_debug(TAG, "type: %d, whiteboard url: %s, isResume: %b", type, url, Whiteboard.newInstance().isResume());
        // While Whiteboard is not resumed, only the shared stream is refreshed and the page load
        // is deferred to onResume through isReLoad.
        if (!Whiteboard.newInstance().isResume()) {
            L.d("WhiteboardView", " resend white board video stream");
            sendSharedStream();
            isReLoad = true;
            return;
        }
        // This local variable shadows the field; the field is set to true only when this call
        // actually loads the page.
        boolean isLoaded = WebViewCache.newCache().isWebViewLoaded(url);
        if (!isLoaded) {
            L.d_debug(TAG, "load url");
            mWebView.loadUrl(url);
            this.isLoaded = true;
        }
        sendSharedStream();
        isReLoad = false;
    }

    /**
     * Slovenian ("sl") is sent as "sl-SI"; every other locale uses IMUtil's language string.
     */
    private String getLanguage() {
        return "sl".equals(LocaleManage.instance().getLocale().getLanguage()) ? "sl-SI" : IMUtil.getLanguage();
    }

    /**
     * The "sharedocument" route is used only for document types on an fp12 server; every other
     * case uses "whiteboard".
     */
    private String getRoutePath(int type) {
        boolean fp12 = HttpManager.instance(getContext()).isUCMFp12();
        return fp12 && (Enums.DOCUMENT == type || Enums.DOCUMENT_UPLOAD == type) ? "sharedocument" : "whiteboard";
    }

    /**
     * Source-only int constants for the type argument. No value 3 is defined, and
     * getWhiteboardType maps any value other than 0, 2 and 4 to "doc".
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Enums {
        int WHITEBOARD = 0;
        int DOCUMENT = 1;
        int DOCUMENT_UPLOAD = 2;
        int WHITEBOARD_PRELOAD = 4;
    }

    /**
     * Dispatches on the event code sent by the page; message is a JSON string whose fields depend
     * on the code. Codes not listed below are only logged.
     */
    @Override
    public void onEvent(int what, String message) {
        L.d(TAG, "action: %d, message: %s", what, message);
        // Code 15 sends the login and room parameters into the page through startWBService.
        if (what == 15) {
            startWhiteboardService();
        } else if (what == 13) {
            boolean close = JSON.toJSONObject(message)
                                .optBoolean("close", false);
            if (close) {
                if (onWhiteboardEventListener != null) {
                    onWhiteboardEventListener.onWhiteboardEvent(0);
                }
                closeWhiteboard();
            }
        } else if (what == 12) {
            JSONObject json = JSON.toJSONObject(message);
            boolean show = json.optBoolean("show");
            Whiteboard.newInstance()
                      .isEditable(!show);
            if (onWhiteboardEventListener != null) {
                onWhiteboardEventListener.onWhiteboardEvent(show ? 2 : 1);
            }
        } else if (what == 11) {
            String direction = JSON.toJSONObject(message)
                                   .optString("direction");
            int rtl = View.LAYOUT_DIRECTION_RTL;
            int layoutDirection = getContext().getResources()
                                              .getConfiguration()
                                              .getLayoutDirection();
            boolean isCarOn = SharePreferenceUtil.isCarModeOn(mContext);
            boolean isIntercept = !isCarOn ?
                    (layoutDirection != rtl ? "right".equals(direction) : "left".equals(direction)) :
                    (true);
            Whiteboard.newInstance()
                      .isInterceptTouchEvent(isIntercept);
            mHandler.removeMessages(MESSAGE_INTERCEPT_TOUCH);
            mHandler.sendEmptyMessageDelayed(MESSAGE_INTERCEPT_TOUCH, MESSAGE_DELAY_MILLIS);
        } else if (what == 14) {
            boolean ready = JSON.toJSONObject(message)
                                .optBoolean("ready", false);
            if (ready) {
                loadUrl(mAccount, Enums.DOCUMENT, mLineId);
            }
        } else if (what == 10) {
            boolean isChange = JSON.toJSONObject(message)
                                   .optBoolean("isChange");
            if (isChange && mShareHelper != null && isSharing()) {
                mShareHelper.mCanvasChangeCallback.onCanvasChange();
            }
        } else if (what == 16) {
            boolean whiteboardRoomEntered = JSON.toJSONObject(message)
                                                .optBoolean("whiteboardRoomEntered", false);
            boolean meShare = isMeShare();
            boolean noSharingWhiteboard = noSharingWhiteboard();
            L.d_debug(TAG, "mType: %d, isMeShare: %b, : %b", mType, meShare, noSharingWhiteboard);
            if (mType == Enums.WHITEBOARD_PRELOAD) {
                if (whiteboardRoomEntered && meShare && noSharingWhiteboard) {
                    PhoneEventHandler.handleEvent(148, mLineId, 1);
                } else {
                    L.w(TAG, " share whiteboard enter failed");
                }
            }
            if (mType == Enums.DOCUMENT) {
                if (whiteboardRoomEntered && meShare && noSharingWhiteboard) {
                    PhoneEventHandler.handleEvent(148, mLineId, 2);
                } else {
                    L.w(TAG, " share whiteboard enter failed");
                }
            }
        } else if (what == 17) {
            L.d("WhiteboardView", "onEvent: %s", message);
            checkStoragePermission(message);
        }
    }

    /**
     * On Android 14 and later the write goes through MediaUtils with no runtime check. On earlier
     * versions the file is written at once if storage permission is already held. Otherwise the
     * callback writes it only when every requested permission is in the granted list, which the
     * size comparison checks.
     */
    private void checkStoragePermission(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            writeImageFile(message);
            return;
        }
        List<String> permissions = new ArrayList<>(PermissionManage.storagePermission());
        boolean hasPermission = PermissionManage.instance()
                                                .hasPermission(mContext, permissions, allGrantedList -> {
                                                    if (permissions.size() == allGrantedList.size()) {
                                                        writeImageFile(message);
                                                    }
                                                });
        if (hasPermission) {
            writeImageFile(message);
        }
    }

    /**
     * Runs on a ThreadManager worker. message is JSON with fileName and base64 content, which may
     * carry a data-URL header. Empty content returns without any toast. Results are posted to
     * mHandler so the toasts show on the handler's thread.
     */
    public void writeImageFile(String message) {
        ThreadManager.execute(() -> {
            JSONObject obj = JSON.toJSONObject(message);
            String fileName = obj.optString("fileName");
            String content = obj.optString("content");
            if (TextUtils.isEmpty(content)) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                byte[] decode = Base64.decode(getImageContent(content), Base64.DEFAULT);
                // On Android 14 and later the success toast uses the name of the returned file,
                // which can differ from the requested fileName.
                WrapFile result = MediaUtils.saveInDownload(mContext, decode, fileName);
                boolean createSuccess = result != null;
                if (createSuccess) {
                    sendMessage(MESSAGE_WRITE_FILE_SUCCESS, result.getName());
                } else {
                    sendMessage(MESSAGE_WRITE_FILE_FAILED, fileName);
                }
                return;
            }
            // Before Android 14 the file goes into the public Downloads directory, which is
            // created if it is missing.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                boolean mkdirs = dir.mkdirs();
                L.d("WhiteboardView", "writeImageFile mkdir cache : %b", mkdirs);
            }
            File file = new File(dir, fileName);
            L.d_debug(TAG, "writeImageFile: fileName: %s, dir: %s", fileName, dir.getAbsolutePath());
            try {
                // A name such as "../x.png" resolves outside Downloads and is reported as a
                // failure before anything is written.
                if (!isInsideDir(dir, file)) {
                    L.w(TAG, "writeImageFile: file name outside download dir");
                    sendMessage(MESSAGE_WRITE_FILE_FAILED, fileName);
                    return;
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Base64.decode throws IllegalArgumentException on malformed input; the catch
                    // below turns that into the failure toast.
                    fos.write(Base64.decode(getImageContent(content), Base64.DEFAULT));
                    fos.flush();
                }
                // The scan lets the saved image show up in media providers.
                MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
                sendMessage(MESSAGE_WRITE_FILE_SUCCESS, fileName);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                L.e("", e.toString());
                sendMessage(MESSAGE_WRITE_FILE_FAILED, fileName);
            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links. The separator is appended so that
     * "/Download2/a" does not match the prefix "/Download".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Message.obtain takes a pooled message already targeted at mHandler; obj carries the file
     * name for the toast.
     */
    private void sendMessage(int what, String fileName) {
        Message msg = Message.obtain(mHandler);
        msg.what = what;
        msg.obj = fileName;
        msg.sendToTarget();
    }

    /**
     * Drops everything up to the first comma, so "data:image/png;base64,AAAA" becomes "AAAA";
     * content without a comma is returned unchanged.
     */
    private String getImageContent(String content) {
        return content.contains(",") ? content.substring(content.indexOf(",") + 1) : content;
    }

    /**
     * The page's closeWb runs before the WebView is cleared, and WebViewCache is closed last.
     */
    private void closeWhiteboard() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:whiteboard.closeWb()");
            mWebView.clear();
        }
        WebViewCache.newCache()
                    .closeWhiteboard();
    }

    /**
     * Asks the page to enter the room as host; nothing happens if no WebView is set.
     */
    public void enterRoomAsHost() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:whiteboard.enterRoomAsHost()");
            L.d("WhiteboardView", "enterRoomAsHost");
        }
    }

    /**
     * Returns false when the line is not found.
     */
    private boolean noSharingWhiteboard() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        return lineObj != null && !lineObj.isShareWhiteboardOrDoc();
    }

    /**
     * Returns true when the line shares a document, shares a whiteboard, or shares neither. It
     * returns false when the line is missing, or when isShareWhiteboardOrDoc is true while
     * isShareDoc and isShareWhiteboard are both false.
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean isMeShare() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (lineObj == null) return false;
        if (lineObj.isShareDoc()) return true;
        if (lineObj.isShareWhiteboard()) return true;
        if (!lineObj.isShareWhiteboardOrDoc()) return true;
        return false;
    }

    private void startWhiteboardService() {
        // The JSON object from getParameters is inlined as a JavaScript object literal argument.
        String js = String.format("javascript:startWBService(%s)", getParameters());
        mWebView.loadUrl(js);
    }

    /**
     * For a UCM line this permanently resets mAccount to 0, which changes later calls to
     * getUsername, getImServer and getUCMVersion. Missing IM info gives ids of 0 and an empty
     * password. Name, extension, time and sign are added only for a non-zero account.
     */
    private String getParameters() {
        mAccount = LineStatusBinder.isUCMAccount(mLineId) ? 0 : mAccount;
        L.d_debug(TAG, "account: %d", mAccount);
        // The line's UUID becomes the room id, and below its caller number becomes the conference
        // id.
        String uuid = LineStatusBase.instance().getLineObj(mLineId).getUUID();
        IMInfoEntity info = IMSDK.instance(mContext)
                                 .getInfo(mAccount);
        long deviceId = info == null ? 0 : info.getDeviceId();
        long enterpriseId = info == null ? 0 : info.getEnterpriseId();
        String role = UCMConfig.getAccount(mAccount);
        String imPassword = info == null ? "" : info.getPassword();
        UserInfoLoginEntity infoEntity = HttpManager.instance(getContext())
                                                    .getInfo(mAccount);

        Map<String, Object> param = new HashMap<>();
        param.put("enterpriseId", enterpriseId);
        param.put("deviceId", deviceId);
        param.put("password", imPassword);
        param.put("role", role);
        param.put("roomId", uuid);
        param.put("create", isCreateWhiteboard());
        param.put("confId", LineStatusBase.instance().getLineObj(mLineId).mCallerNumber);
        param.put("userName", getUsername(role));
        if (mAccount != 0) {
            param.put("name", UCMConfig.getDisplayName(mAccount));
            param.put("extension", UCMConfig.getAccount(mAccount));
            param.put("time", infoEntity == null ? "" : infoEntity.getTime());
            param.put("sign", infoEntity == null ? "" : infoEntity.getSign());
        }
        JSONObject json = new JSONObject(param);
        return json.toString();
    }

    /**
     * With account 0 the name is the full name of the "me" contact. Otherwise it is the line's own
     * display text, falling back to role when the line or its "me" user is missing.
     */
    private String getUsername(String role) {
        String username = role;
        if (mAccount == 0) {
            UCMContactAccount meAccount = ContactCache.newCache()
                                                      .getMeAccount();
            username = ContactHelper.fullName(getContext(), meAccount);
            return username;
        }
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (lineObj != null) {
            User me = lineObj.getMe();
            username = me == null ? username : me.getDisplayText();
        }
        return username;
    }

    /**
     * Returns 1 when the line already shares a whiteboard or document, when it shares nothing, or
     * when the type is DOCUMENT_UPLOAD or WHITEBOARD_PRELOAD; otherwise, or with no line, it
     * returns 0. For example, a line with no share and type WHITEBOARD makes noSharingWhiteboard
     * true, so the result is 1.
     */
    private int isCreateWhiteboard() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (lineObj != null) {
            L.d_debug(TAG, "isCreateWhiteboard type: %d, isSharing doc: %b, isSharingWhiteboard: %b, " +
                    "noSharingWhiteboard: %b", mType, lineObj.isShareDoc(), lineObj.isShareWhiteboard(), noSharingWhiteboard());
            if (lineObj.isShareWhiteboard() || lineObj.isShareDoc()) {
                return 1;
            }
            if (noSharingWhiteboard() || mType == Enums.DOCUMENT_UPLOAD || mType == Enums.WHITEBOARD_PRELOAD) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The helper is created once. Streaming starts only when the line is sharing and the helper is
     * not already sharing, so repeated loads do not restart it. The cast requires the context to
     * be an Activity.
     */
    private void sendSharedStream() {
        if (mShareHelper == null) {
            mShareHelper = new WhiteboardShareHelper();
        }
        if (isSharing() && !mShareHelper.isSharing()) {
            mShareHelper.attachWebView(mWebView);
            mShareHelper.attachWindow(((Activity) getContext()).getWindow());
            mShareHelper.startShare();
        }
    }

    private void stopSharedStream() {
        if (mShareHelper != null) {
            mShareHelper.stopShare();
        }
    }

    /**
     * An upload never streams, whatever the line's share state.
     */
    private boolean isSharing() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (mType == Enums.DOCUMENT_UPLOAD) {
            return false;
        }
        return lineObj.isShareWhiteboard() || lineObj.isShareDoc();
    }

    /**
     * Strips either scheme so that only host and path go into the serveraddr query parameter; it
     * returns "" when there is no login info.
     */
    private String getImServer() {
        String imServer = getImLoginServer();
        if (imServer.startsWith(HTTP)) {
            imServer = imServer.substring(HTTP.length());
        } else if (imServer.startsWith(HTTPS)) {
            imServer = imServer.substring(HTTPS.length());
        }
        return imServer;
    }

    private String getImLoginServer() {
        String imServer = "";
        UserInfoLoginEntity info = HttpManager.instance(getContext())
                                              .getInfo(mAccount);
        if (info != null) {
            imServer = info.getServer();
            // When cloud IM is on, the cloud address replaces the server read from the login info.
            if (imServer.startsWith(HTTPS)) {
                imServer = imServer.replaceFirst(HTTPS, "");
            }
            LoginEntity.CloudImInfo cloudImInfo = info.getCloudImInfo();
            if (cloudImInfo != null && HttpManager.isCloudOn(cloudImInfo)) {
                imServer = cloudImInfo.getCloud_im_address();
            }
        }
        L.d(TAG, "im server: %s", imServer);
        return imServer;
    }

    private String getServer(int account) {
        String server = HttpManager.instance(getContext())
                                   .getServer(account);
        if (!server.startsWith(HTTPS) && !server.startsWith(HTTP)) {
            server = "https://" + server;
        }
        return server;
    }

    /**
     * Returns "" when the account has no login info, so the "v" parameter is then empty.
     */
    private String getUCMVersion() {
        UserInfoLoginEntity info = HttpManager.instance(getContext())
                                              .getInfo(mAccount);
        String version = "";
        if (info != null) {
            version = info.getUcmVersion();
        }
        return version;
    }

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    /**
     * Single taps from the gesture detector are passed to the outer listener, if one is set;
     * double taps are ignored.
     */
    @Override
    public void onSingleClick() {
        if (onTouchListener != null) {
            onTouchListener.onSingleClick();
        }
    }

    @Override
    public void onDoubleClick() {
    }

    /**
     * Runs on the handler's thread and always reports the message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_INTERCEPT_TOUCH) {
            // Ends the interception window that page event 11 opened.
            Whiteboard.newInstance()
                      .isInterceptTouchEvent(false);
        } else if (msg.what == MESSAGE_WRITE_FILE_SUCCESS) {
            String fileName = (String) msg.obj;
            // The toast is the file name followed by the localized success or failure text.
            Toast.makeText(mContext, fileName + mContext.getString(R.string.save_successfully), Toast.LENGTH_SHORT)
                 .show();
        } else if (msg.what == MESSAGE_WRITE_FILE_FAILED) {
            String fileName = (String) msg.obj;
            Toast.makeText(mContext, fileName + mContext.getString(R.string.save_fail), Toast.LENGTH_SHORT)
                 .show();
        } else if (msg.what == MESSAGE_SHOW_SOFT) {
            int height = msg.arg1;
            int paddingBottom = getPaddingBottom();
            L.d(TAG, "handleMessage paddingBottom: %d", paddingBottom, height);
            // Bottom padding is set to the keyboard height only while it is 0, so repeated
            // messages do not stack padding.
            if (paddingBottom == 0) {
                setPadding(0, 0, 0, height);
            }
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The top margin depends on orientation, so it is recomputed after a rotation.
        setLayoutParams(fixLayoutParams());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs on ACTION_DOWN for accessibility, and the gesture detector still sees
        // every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // addView fails if the child already has a parent, so the cached WebView is detached from
        // any previous parent first.
        checkViewParent();
        // Fresh clients are installed on every attach because the cached WebView is shared.
        mWebView.setWebViewClient(new WhiteboardWebViewClient(getContext()));
        mWebView.setWebChromeClient(new WhiteboardWebChromeClient(((Activity) getContext()), WebViewCache.newCache().getFileChoose()));
        addView(mWebView);
        setLayoutParams(fixLayoutParams());
        Whiteboard.newInstance()
                  .registerWhiteboardLifecycleListener(this);
        WebViewCache.newCache()
                    .registerWebViewEventListener(this);
        WebViewCache.newCache()
                    .registerWebViewTouchListener(this);
        WebViewCache.newCache()
                    .registerWebChromeFileChooseListener(this);
        L.d("WhiteboardView", "onAttachedToWindow isLoaded: %b", isLoaded);
        // Loads only if this view has not loaded the page yet and Whiteboard is resumed. Before
        // any loadUrl call, account, type and line are all 0.
        if (!isLoaded && Whiteboard.newInstance()
                                   .isResume()) {
            loadUrl(mAccount, mType, mLineId);
        }
    }

    private void checkViewParent() {
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            L.d("WhiteboardView", "found webView has parent ViewGroup");
        }
    }

    /**
     * Mirrors onAttachedToWindow: the WebView is removed, streaming stops, every listener is
     * unregistered, including the authorize listener, and the cache is cleared.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        L.d("WhiteboardView", "onDetachedFromWindow: ");
        removeView(mWebView);
        stopSharedStream();
        Whiteboard.newInstance()
                  .unregisterWhiteboardLifecycleListener(this);
        WebViewCache.newCache()
                    .unregisterWebViewEventListener(this);
        WebViewCache.newCache()
                    .unregisterWebViewTouchListener(this);
        WebViewCache.newCache()
                    .unregisterWebChromeFileChooseListener(this);
        WebViewCache.newCache()
                    .unregisterWebViewAuthorizeListener(onWebViewAuthorizeListener);
        WebViewCache.newCache()
                    .clearCache();
        checkWhiteboard();
    }

    /**
     * Destroys the cached WebView only when the line's share type is TYPE_SCREEN; a missing line
     * leaves it intact.
     */
    private void checkWhiteboard() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (lineObj != null) {
            int shareType = lineObj.mShareType;
            L.d("WhiteboardView", "checkWhiteboard: %d", shareType);
            if (shareType != ShareTypeEnum.TYPE_DEFAULT && shareType == ShareTypeEnum.TYPE_SCREEN) {
                WebViewCache.newCache().destroy();
            }
        }
    }

    /**
     * The page's file chooser: its callback is kept for onActivityResult, which answers it with the
     * chosen file.
     */
    @Override
    public void onChooseFileAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // The callback is stored before the chooser opens so that onReceiveValue can find it when
        // the result arrives.
        WebViewCache.newCache().setValueCallbacks(uploadMsg);
        FileUtil.chooseFile((Activity) getContext(), ChooseFileRequest.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    @Override
    public void onChooseFileAndroid(ValueCallback<Uri> uploadMsg) {
        // Same flow for the single-Uri callback.
        WebViewCache.newCache().setValueCallback(uploadMsg);
        FileUtil.chooseFile((Activity) getContext(), ChooseFileRequest.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID);
    }

    /**
     * Request codes 21 and 22 are handled the same way. A cancelled result passes null, which
     * makes copyFile answer the page with an empty result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ok = resultCode == Activity.RESULT_OK;
        if (requestCode == 21) {
            copyFile(getContext(), ok ? data : null);
        } else if (requestCode == 22) {
            copyFile(getContext(), ok ? data : null);
        }
    }

    private void uploadFile(String path) {
        L.d_debug(TAG, "file path: %s", path);
        Uri uriData;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriData = Uri.fromFile(new File(path));
        } else {
            uriData = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".files", new File(path));
        }
        // An empty path answers with an empty array and a null Uri.
        onReceiveValue(TextUtils.isEmpty(path) ? new Uri[0] : new Uri[]{uriData}, TextUtils.isEmpty(path) ? null : uriData);
    }

    /**
     * A missing intent or Uri answers the page at once. Otherwise the file is copied to a
     * temporary file on a worker thread and compared by MD5 with its source. The result is posted
     * back to mHandler, which uploads the copy on a match or shows an error and answers empty on a
     * mismatch.
     */
    private void copyFile(Context context, Intent data) {
        L.d(TAG, "copyFile android version: " + Build.VERSION.SDK_INT);
        if (data == null || data.getData() == null) {
            onReceiveValue(new Uri[0], null);
            return;
        }
        ThreadManager.execute(() -> {
            Uri uri = data.getData();
            File temp = FileUtil.tempFile(context, data.getData());
            FileUtil.copyUri(context, uri, temp);
            //check md5
            boolean isCheckSuccess = MD5Util.compareMD5(context, uri, temp);
            if (isCheckSuccess) {
                mHandler.post(() -> uploadFile(temp.getPath()));
            } else {
                mHandler.post(() -> {
                    Toast.makeText(context, R.string.chat_file_path_error, Toast.LENGTH_SHORT)
                         .show();
                    onReceiveValue(new Uri[0], null);
                });
            }
        });
    }

    /**
     * The multi-Uri callback takes precedence, so at most one callback is answered. Both are
     * released afterwards, and the next chooser starts with no stored callback.
     */
    private void onReceiveValue(Uri[] results, Uri result) {
        ValueCallback<Uri[]> filePathCallback = WebViewCache.newCache()
                                                            .getValueCallbacks();
        ValueCallback<Uri> uploadFile = WebViewCache.newCache()
                                                    .getValueCallback();
        L.d(TAG, "onReceiveValue: filePathCallback = " + filePathCallback + ", uploadFile = " + uploadFile);
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results);
        } else if (uploadFile != null) {
            uploadFile.onReceiveValue(result);
        }
        WebViewCache.newCache()
                    .releaseCallback();
    }

    public void setOnWhiteboardViewTouchListener(OnWhiteboardViewTouchListener listener) {
        onTouchListener = listener;
    }

    public void setOnWhiteboardEventListener(OnWhiteboardEventListener listener) {
        onWhiteboardEventListener = listener;
    }

    /**
     * Registers with WebViewCache at once; onDetachedFromWindow unregisters it.
     */
    public void setOnWebViewAuthorizeListener(OnWebViewAuthorizeListener listener) {
        onWebViewAuthorizeListener = listener;
        WebViewCache.newCache()
                    .registerWebViewAuthorizeListener(onWebViewAuthorizeListener);
    }

    /**
     * Repeats a load that loadUrl deferred; otherwise it only clears the WebView's focus. The
     * share helper is reattached to the Activity window in both cases.
     */
    @Override
    public void onResume() {
        L.d(TAG, "onResume: isReLoad = " + isReLoad);
        if (isReLoad) {
            loadUrl(mAccount, mType, mLineId);
        } else {
            mWebView.clearFocus();
        }
        mShareHelper.attachWindow(((Activity) getContext()).getWindow());
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        L.d_debug(TAG, "onStop ");
        // Detaches the share helper from the window while the Activity is stopped.
        mShareHelper.detachWindow();
    }

    /**
     * Loads any URL directly, without touching isLoaded or isReLoad.
     */
    public void load(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * WHITEBOARD and WHITEBOARD_PRELOAD map to "whiteboard", DOCUMENT_UPLOAD maps to "uploadDoc",
     * and every other value maps to "doc"; the initial value is always overwritten.
     */
    private String getWhiteboardType(int type) {
        String whiteboardType = "whiteboard";
        switch (type) {
            case Enums.WHITEBOARD:
            case Enums.WHITEBOARD_PRELOAD:
                whiteboardType = "whiteboard";
                break;
            case Enums.DOCUMENT_UPLOAD:
                whiteboardType = "uploadDoc";
                break;
            default:
                whiteboardType = "doc";
                break;
        }
        return whiteboardType;
    }
}
