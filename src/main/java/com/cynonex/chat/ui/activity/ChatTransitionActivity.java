/*
 * Sends an incoming intent (a system share, a notification tap or a push payload) on to the right
 * screen once the user is signed in. onCreate records IM login and account state, then setup
 * chooses a path: with no stored cookie it caches the intent and opens the login screen; if IM
 * login or accounts are not ready it shows a progress bar and waits for onLoginSuccess or
 * onAccountsChanged to call setup again; otherwise it dispatches. A shared file is first copied
 * into the cache directory on a worker thread and then forwarded, while shared text is forwarded
 * directly. A one-shot 60-second timer sends the user to the home screen if the activity has not
 * already finished.
 */
package com.cynonex.chat.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.ChatTransCache;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.chat.util.ShareIntentUtils;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.LoginActivity;
import com.garnelio.common.ThreadManager;
import com.garnelio.common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChatTransitionActivity extends ChatBaseActivity {
    public final static String TAG = "ChatTransitionActivity";
    public final static int TYPE_NORMAL_MESSAGE = 0;
    public final static int TYPE_MISS_CALL_MESSAGE = 1;
    public final static int TYPE_VOICE_MAIL_MESSAGE = 2;
    public final static int TYPE_FILE_MESSAGE = 3;
    /**
     * 会议聊天会话
     */
    public final static int TYPE_CONFERENCE_MESSAGE = 4;
    public static final String ACTION_NOTIFICATION_OPEN = "com.cynonex.fcm.messaging.NOTIFICATION_OPEN";
    private static final String EXTRAS_DATA_KEY = "custom_content";

    /**
     * Both flags start from the checks in onCreate and are updated by the callbacks; setup
     * dispatches only once both are true.
     */
    volatile boolean isLogin;
    volatile boolean hasAccount;
    /**
     * Set when setup begins dispatching, so later login or account callbacks return early and the
     * intent is handled only once.
     */
    volatile boolean isExecuting;
    /**
     * Keeps repeated setup calls from creating a second executor and a second 60-second timer.
     */
    volatile boolean isRunning;
    private SimpleDateFormat mDateFormat;

    @Override
    protected boolean autoSetupRotation() {
        return false;
    }

    View mProgressBarLayout;
    ScheduledExecutorService mExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_transition);
        L.d(TAG, "onCreate");
        // Names cached copies of shared files by the current time, so the name is independent of
        // the source; Locale.US keeps the digits ASCII on any device locale.
        mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        mProgressBarLayout = findViewById(R.id.layout_progressbar);
        // Reads the IM login state for account index 0.
        isLogin = IMSDK.instance(this).isLoginSuccess(0);
        hasAccount = ContactCache.newCache().getAllAccounts().size() > 0;
        setup(getIntent()); // 处理intent
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executor is null when no timer was started; shutdownNow cancels a pending timer so
        // it cannot open the home screen after this activity is destroyed.
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
    }

    @Override
    public void onLoginSuccess(int actId, boolean isSuc) {
        super.onLoginSuccess(actId, isSuc);
        // A failed login (isSuc false) still reruns setup, which then stays in the waiting branch.
        if (isExecuting) { // 已经开始执行
            L.d(TAG, "isExecuting ");
            return;
        }
        L.d(TAG, "login %b", isSuc);
        this.isLogin = isSuc;
        setup(getIntent());
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();
        if (isExecuting) { // 已经开始执行
            L.d(TAG, "isExecuting ");
            return;
        }
        L.d(TAG, "accounts size: %d", ContactCache.newCache().getAllAccounts().size());
        // Sets the flag on any change notification without rechecking how many accounts there are.
        this.hasAccount = true;
        setup(getIntent());
    }

    private void setup(Intent intent) {
        if (null == intent) {
            L.w(TAG, "intent must be not null");
            finish();
            return;
        }

        String cookie = SharePreferenceUtil.getUCMCookie(this);
        // The cookie check runs before the IM checks; with no cookie the intent is stored in
        // ChatTransCache before the login screen opens, and this activity finishes.
        if (TextUtils.isEmpty(cookie)) {
            ChatTransCache.newCache().init(this, intent);
            Intent intent2 = new Intent(this, LoginActivity.class);
            intent2.setAction("action.export.share");
            startActivity(intent2);
            finish();
            L.d(TAG, "the wave app is not login");
            return;
        }

        // Waiting path: nothing is dispatched here, and a later callback or the 60-second timer
        // moves things on.
        if (!isLogin || !hasAccount) {
            L.d(TAG, "the im is not login success or not get contacts ");
            showProgressBar();
            startScheduledExecutorService();
            return;
        }

        // 以下处理已登录且有账户的情况
        isExecuting = true;
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        L.d(TAG, "action: %s", action);
        printExtras(intent);

        // ACTION_SEND is checked first, then the notification action, then any intent carrying
        // custom_content; anything else opens the home screen with -1, -1. The share branch also
        // starts the timer, so a copy still running after 60 seconds ends at the home screen.
        if (Intent.ACTION_SEND.equals(action)) { // 系统分享功能
            showProgressBar();
            startScheduledExecutorService();
            gotoShare(intent);
        } else if (ACTION_NOTIFICATION_OPEN.equals(action)) {
            toMainActivity(getSubMessageType(intent), getSessionId(intent));
        } else if (null != extras && extras.containsKey(EXTRAS_DATA_KEY)) {
            toMainActivity(getSubMessageType(intent), getSessionId(intent));
        } else {
            toMainActivity(-1, -1);
        }
    }

    /**
     * Logs every extra as key/value pairs, one per line, for debugging.
     */
    private void printExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (null != extras) {
            StringBuilder sb = new StringBuilder();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                sb.append("\n");
                sb.append("key: ");
                sb.append(key);
                sb.append(", value: ");
                sb.append(value);
            }
            L.d(TAG, "extras: %s", sb.toString());
        }

    }

    private void startScheduledExecutorService() {
        if (isRunning) {
            L.d(TAG, "schedule executor service is start");
            return;
        }
        L.d(TAG, "start schedule service");
        isRunning = true;
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Runs once after 60 seconds; onDestroy shuts the executor down.
        mExecutorService.schedule(() -> {
            L.i(TAG, "schedule 60 seconds end");
            toMainActivity(-1, -1);
        }, 60, TimeUnit.SECONDS);
    }

    private void showProgressBar() {
        mProgressBarLayout.setVisibility(View.VISIBLE);
    }


    private void gotoShare(Intent intent) {
        UCMLog.i(TAG, "gotoShare intent.type=" + intent.getType());
        // Without a stream URI, text in EXTRA_TEXT is shared instead; with neither, an error toast
        // is shown and the activity finishes.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(shareText)) {
                UCMLog.i(TAG, "gotoShare intent has share text");
                startShareTextIntent(shareText);
                return;
            } else {
                UCMLog.i(TAG, "gotoShare intent.uri=null");
                Utils.showToast(this, com.cynonex.ucm.R.string.share_path_error);
                finish();
                return;
            }
        }

        UCMLog.i(TAG, "gotoShare intent.uri=" + uri);
        // Lowercasing lets the prefix checks below match types such as "IMAGE/PNG"; it is skipped
        // when no type resolves.
        String mimeType = intent.resolveType(this);
        UCMLog.i(TAG, "gotoShare intent.mimeType=" + mimeType);
        if (mimeType != null) {
            mimeType = mimeType.toLowerCase();
        }

        String originName;
        String finalFileName = mDateFormat.format(new Date());
        // An empty result means no file path could be resolved from the URI, and the name is then
        // built from the MIME type.
        String originPath = ShareIntentUtils.getFilePath(this, uri, mimeType);
        UCMLog.i(TAG, "gotoShare intent.originPath=" + originPath);

        if (!TextUtils.isEmpty(originPath)) { // 文件路径不为空
            File sharedFile = new File(originPath);
            // When the suffix split yields more than one part, the second part becomes the
            // extension of the cached copy.
            String[] split = FileUtil.getFileSuffix(sharedFile.getName());
            if (split.length > 1) {
                finalFileName += "." + split[1];
            }
            // The real file name is kept for display, while the cached copy uses the timestamp
            // name.
            originName = sharedFile.getName();
        } else { // 兜底逻辑
            // guess extension
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            UCMLog.i(TAG, "gotoShare guess1.extension=" + extension);
            // Falls back to a generic extension by MIME family. For an unmatched or empty type
            // extension stays null and no suffix is added.
            if (extension == null && !TextUtils.isEmpty(mimeType)) {
                if (mimeType.startsWith("image/")) { // 匹配常见 image 类型
                    extension = "jpg";
                } else if (mimeType.startsWith("text/")) {
                    extension = "txt";
                } else if (mimeType.startsWith("audio/")) {
                    extension = "wav";
                } else if (mimeType.startsWith("video/")) {
                    extension = "mp4";
                } else if (mimeType.startsWith("application/")) {
                    extension = "data";
                }
                UCMLog.i(TAG, "gotoShare guess2.extension=" + extension);
            }
            if (extension != null) {
                finalFileName += "." + extension;
            }
            // With no real name available, the generated name is shown as well.
            originName = finalFileName;
        }

        File destFile = new File(getCacheDir(), finalFileName);
        UCMLog.i(TAG, "gotoShare originName=" + originName + ", final.fileName=" + finalFileName);

        // The copy runs off the main thread, and the result is handed back to the UI thread before
        // starting the next activity.
        ThreadManager.execute(() -> {
            FileUtil.copyUri(this, uri, destFile); // copy 文件到本地
            runOnUiThread(() -> startShareFileIntent(destFile, originName)); // 复制完成，开始分享
        });
    }

    /**
     * Text needs no copying, so it goes straight to the forward screen and this activity finishes.
     */
    private void startShareTextIntent(String text) {
        Intent intent = new Intent(this, ChatForwardActivity.class);
        intent.setAction("action.export.share");
        intent.putExtra("shareText", text);
        startActivity(intent);
        finish();
    }

    private void startShareFileIntent(File file, String fileName) {
        // The copy completes asynchronously; by then the timer or the user may already have
        // finished this activity, so nothing is started.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // If the copy produced no regular file, an error toast is shown instead; in both cases the
        // activity finishes.
        if (file.isFile()) {
            Intent intent = new Intent(this, ChatForwardActivity.class);
            intent.setAction("action.export.share");
            intent.putExtra("filePath", file.getPath());
            intent.putExtra("fileName", fileName);
            startActivity(intent);
        } else {
            Toast.makeText(this, getResources().getString(com.cynonex.ucm.R.string.share_path_error),
                    android.widget.Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    private boolean isPrepare() {
        return IMSDK.instance(this).isLoginSuccess(0)
                && ContactCache.newCache().getAllAccounts().size() > 0;
    }

    /**
     * A value of -1 for either extra means no specific message type or session was requested.
     */
    private void toMainActivity(int subMessageType, long sessionId) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("subMessageType", subMessageType);
        intent.putExtra("sessionId", sessionId);
        startActivity(intent);
        finish();
    }

    /**
     * Returns -1 when the action and extras carry no type, or when parsing fails.
     */
    private int getSubMessageType(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        int subMessageType = -1;
        try {
            if (ACTION_NOTIFICATION_OPEN.equals(action)) {
                if (null != extras) {
                    // The notification extra is a string; a non-numeric value throws
                    // NumberFormatException, which is caught, leaving -1.
                    String typeValue = extras.getString("subMessageType", "-1");
                    L.d(TAG, "subMessageType value: %s", typeValue);
                    subMessageType = Integer.parseInt(typeValue);
                }
            } else if (null != extras && extras.containsKey(EXTRAS_DATA_KEY)) {
                String content = extras.getString(EXTRAS_DATA_KEY, "");
                // Example: custom_content {"subMessageType":2,"sessionId":15} yields 2 here and 15
                // in getSessionId; empty or malformed JSON throws, is caught, and leaves -1.
                JSONObject jsonObject = new JSONObject(content);
                subMessageType = jsonObject.optInt("subMessageType", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getSubMessageType: %s", e.toString());
        }

        L.d(TAG, "subMessageType: %d", subMessageType);
        return subMessageType;
    }

    /**
     * Follows the same two sources and fallbacks as getSubMessageType, but parses the value as a
     * long.
     */
    private long getSessionId(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        long sessionId = -1;
        try {
            if (ACTION_NOTIFICATION_OPEN.equals(action)) {
                if (null != extras) {
                    String sessionIdValue = extras.getString("sessionId", "-1");
                    L.d(TAG, "sessionId value: %s", sessionIdValue);
                    sessionId = Long.parseLong(sessionIdValue);
                }
            } else if (null != extras && extras.containsKey(EXTRAS_DATA_KEY)) {
                String content = extras.getString(EXTRAS_DATA_KEY, "");
                JSONObject jsonObject = new JSONObject(content);
                sessionId = jsonObject.optLong("sessionId", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getSessionId: %s", e.toString());
        }

        L.d(TAG, "sessionId: %d", sessionId);
        return sessionId;
    }

}
