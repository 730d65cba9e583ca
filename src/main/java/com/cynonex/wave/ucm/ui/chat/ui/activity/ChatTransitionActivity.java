/*
 * Routes a launch from a notification tap or a share intent to the login, share, chat or home
 * screen. onCreate reads the action, session id, sub message type and push flag from the intent,
 * then fills a RequireData of readiness flags from the IM SDK and the local caches. execute()
 * forwards as soon as those flags allow it; until then, IM callbacks for account 0 update the
 * flags and call execute() again, and a 60 second timer sends the user to the home screen if the
 * flags never line up. The isExecuting and isRunning flags stop the forward and the timer from
 * starting twice.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.push.notify.PushHistoryMsgTaskHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatTransCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareIntentHelper;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.manager.AvailableSpaceManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Transition page for notification clicks and share intents.
 * Depending on the login state it forwards to the login page, the chat page,
 * the share page or the home page.
 */
public class ChatTransitionActivity extends ChatBaseActivity {

    public static final String TAG = "ChatTransitionActivity";

    /**
     * Extra key holding a JSON string with subMessageType and sessionId; it is read only when the
     * action is not ACTION_NOTIFICATION_OPEN.
     */
    private static final String EXTRAS_DATA_KEY = "custom_content";
    /**
     * Intents with this action carry subMessageType and sessionId as plain string extras, not as
     * JSON.
     */
    public static final String ACTION_NOTIFICATION_OPEN = "com.cynonex.fcm.messaging.NOTIFICATION_OPEN";
    /**
     * Built in onCreate by initRequireData, then changed only by the IM callbacks below, which
     * read it directly.
     */
    private RequireData mRequire;

    private String action = "";    // @see Intent#getAction()
    /**
     * Sub message type from the notification extras, -1 if absent
     */
    private int msgType = -1;

    /**
     * Shown while waiting for the readiness flags or for share preparation.
     */
    View mProgressBarLayout;
    /**
     * Sub message type values: missed call, voicemail and other-answer skip the session check in
     * hasSession, and TYPE_CHAT_TAB is sent to HomeActivity for unknown sessions.
     */
    public static final int TYPE_NORMAL_MESSAGE = 0;
    public static final int TYPE_MISS_CALL_MESSAGE = 1;
    public static final int TYPE_VOICE_MAIL_MESSAGE = 2;
    public static final int TYPE_CONFERENCE_MESSAGE = 4;
    public static final int TYPE_OTHER_ANSWER_MESSAGE = 5;
    public static final int TYPE_CHAT_TAB = 16;

    /**
     * True only when the intent flags a Firebase notification and a push sequence is stored for
     * its session id.
     */
    private boolean isFromFirebaseService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_transition);
        L.d(TAG, "onCreate");

        // Low storage ends the flow here: the tip screen opens and nothing below runs.
        if (AvailableSpaceManager.getInstance().isSpaceLow()) {
            AvailableSpaceManager.getInstance().startTipActivity(this);
            finish();
            return;
        }

        findView();

        // Must run before initRequireData, because hasSession reads the sessionId and msgType that
        // are set here.
        parseIntentData(getIntent());

        // start chat transition
        initRequireData();

        // A Firebase tap whose session already exists goes straight to chat without waiting for
        // the readiness flags.
        if (isFromFirebaseService) {
            handleFirebaseNotification();
        } else {
            execute();
        }
    }

    private void findView() {
        mProgressBarLayout = findViewById(R.id.layout_progressbar);
    }

    private void parseIntentData(final Intent intent) {
        // Returning here leaves action empty, sessionId -1 and msgType -1.
        if (intent == null) {
            finish();
            L.d(TAG, "parseIntentData: intent is null");
            return;
        }
        this.action = intent.getAction() == null ? "" : intent.getAction();
        // sessionId is read first because isNotificationFromFirebaseService looks up push data by
        // this.sessionId.
        this.sessionId = getSessionId(intent);
        this.msgType = getSubMessageType(intent);
        this.isFromFirebaseService = isNotificationFromFirebaseService(intent);
        L.d(TAG, "parseIntentData action: %s, sessionId: %d, msgType: %d", action, sessionId, msgType);
    }

    private void initRequireData() {
        mRequire = new RequireData();
        // Login, contacts and sessions are checked for account 0 at start; each false flag waits
        // for its own callback.
        mRequire.isLogin = IMSDK.instance(this).isLoginSuccess(0);
        mRequire.hasContacts = ContactCache.newCache().getAllAccounts().size() > 0;
        mRequire.hasSessions = hasSession(SessionCache.newCache().getAllSession());
        // When all three are already true, the unread wait is dropped so execute() can forward at
        // once; otherwise hasUnread keeps its initial true until onUpdateSessionMsgSeq or
        // onSessionUnread clears it.
        if (mRequire.isLogin && mRequire.hasContacts && mRequire.hasSessions) {
            mRequire.hasUnread = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishes this screen when another component posts this action on the MessageBus.
     */
    @Subscribe(action = "finish_chat_transition_activity")
    public void onReceiveFinishLoginActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        UCMLog.i(TAG, "onDestroy: ");
        super.onDestroy();
        // shutdownNow cancels the pending 60 second forward, so it cannot start an activity after
        // this one is gone.
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
    }

    @Override
    public void onLoginSuccess(int accountId, boolean success) {
        super.onLoginSuccess(accountId, success);

        // Taken only while isLogin is false; a failed result keeps it false, so a later result for
        // account 0 is still used.
        if (accountId == 0 && !mRequire.isLogin) {
            L.d(TAG, "onLoginSuccess: %b", success);
            mRequire.isLogin = success;
            execute();
        }
    }

    @Override
    public void onSessionList(int accountId, List<IMSession> result) {
        super.onSessionList(accountId, result);
        // Rechecks only until a matching session has been found; result must be non-null because
        // size() is called on it.
        if (accountId == 0 && !mRequire.hasSessions) {
            L.d(TAG, "onAllConversations: %d", result.size());
            mRequire.hasSessions = hasSession(result);
            execute();
        }
    }

    @Override
    public void onUpdateSessionMsgSeq(int accountId, List<Long> sessionIds) {
        super.onUpdateSessionMsgSeq(accountId, sessionIds);
        if (accountId == 0) {
            // hasUnread becomes whether this session's message sequence was updated; true makes
            // execute() wait for onSessionUnread.
            boolean has = sessionIds.contains(sessionId);
            L.d(TAG, "onUpdateSessionMsgSeq hasUnread: %b", has);
            mRequire.hasUnread = has;
            execute();
        }
    }

    @Override
    public void onSessionUnread(int accountId, Map<Long, UnreadStatus.UnreadList> unreads) {
        super.onSessionUnread(accountId, unreads);
        L.d(TAG, "onSessionUnread: ");
        // Acts only while hasUnread is true: if the unread map holds this session, hasUnread
        // becomes false and execute() may forward; if not, it stays true.
        if (accountId == 0 && mRequire.hasUnread) {
            boolean hasUnread = unreads.containsKey(sessionId);
            L.d(TAG, "onUnreadConversations get unread: %b", hasUnread);
            mRequire.hasUnread = !hasUnread;
            execute();
        }
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();

        // Any account change counts as having contacts; the size is only logged.
        if (!mRequire.hasContacts) {
            L.d(TAG, "onAccountsChanged size: %d", ContactCache.newCache().getAllAccounts().size());
            mRequire.hasContacts = true;
            execute();
        }
    }

    /**
     * Set once a forward to share or main starts, so later calls to execute() return early.
     */
    volatile boolean isExecuting;

    /**
     * Execute some operation for chat transition
     */
    private void execute() {
        if (isExecuting) {
            L.d(TAG, "execute: %b", isExecuting);
            return;
        }

        // for share
        if (isSendAction()) {
            isExecuting = true;
            showProgressBar();
            prepareToShareActivity(getIntent());
        }else {

            // for chat
            if (TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(this))) {
                ChatTransCache.newCache().init();
                gotoLogin(true);
            }else {
                // Example: logged in, contacts and session present, but hasUnread still true, so
                // the progress bar shows and the timer starts.
                if (mRequire.isEnabled()) {
                    isExecuting = true;
                    toMainActivity(msgType, sessionId);
                }else {
                    showProgressBar();
                    // timeout to start main activity
                    startScheduledExecutorService();
                }
            }
        }
    }

    private boolean hasSession(List<IMSession> sessions) {
        // These three types pass whatever the list holds, so msgType 2 gives true even for an
        // empty list.
        if (msgType == TYPE_MISS_CALL_MESSAGE
                || msgType == TYPE_VOICE_MAIL_MESSAGE
                || msgType == TYPE_OTHER_ANSWER_MESSAGE
        ) {
            return true;
        }
        // Otherwise true only if a session in the list has the notified id.
        for (IMSession session : sessions) {
            if (session.getSessionId() == sessionId) {
                return true;
            }
        }
        return false;
    }

    private boolean isSendAction() {
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    ScheduledExecutorService mExecutorService;
    volatile boolean isRunning;

    /**
     * isRunning keeps the timer single. After 60 seconds it forwards once with no session, which
     * opens HomeActivity; onDestroy shuts the executor down.
     */
    private void startScheduledExecutorService() {
        // Repeated execute() calls while waiting would otherwise start more timers.
        if (isRunning) {
            return;
        }
        L.d(TAG, "start schedule service");
        isRunning = true;

        mExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Runs on the executor thread; (-1, -1) fails isChatMessage, so HomeActivity opens with
        // subMessageType -1 and sessionId -1.
        mExecutorService.schedule(() -> {
            L.i(TAG, "schedule 60 seconds end");
            toMainActivity(-1, -1);
        }, 60, TimeUnit.SECONDS);
    }

    private void showProgressBar() {
        mProgressBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBarLayout.setVisibility(View.GONE);
    }

    private void prepareToShareActivity(Intent intent) {
        // ShareData is built from the incoming intent before the login check so it can be cached
        // for after login.
        ShareData shareData = new ShareData(this, intent);
        // clear all activity
        if (TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(this))) {
            UCMLog.i(TAG, "prepareToShareActivity: need login");
            // Without a cookie the share is parked in ChatTransCache, other activities are told to
            // clear, and login opens one second later without finishing this screen.
            ChatTransCache.newCache().initForShare(shareData);
            MessageBus.getDefault().post("clear_activity_for_chat_transition");

            // The delayed task is posted to the looper of the thread that called this method.
            new Handler().postDelayed(() -> gotoLogin(false), 1000);
            return;
        }

        ShareIntentHelper helper = new ShareIntentHelper(this, shareData);
        helper.gotoShare();
    }

    /**
     * Ignored once the activity is finishing or destroyed, so a late call starts nothing from a
     * closed screen.
     */
    public void startShareActivity(ShareData shareData) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The cookie is checked again here; without it the share is cached and login opens,
        // finishing this screen.
        if (TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(this))) {
            ChatTransCache.newCache().initForShare(shareData);
            gotoLogin(true);
            return;
        }
        ChatForwardActivity.startShare(this, shareData);
        finish();
    }

    private void gotoLogin(boolean finish) {
        try {
            // LoginActivity is found by name at run time; if that class is absent, the exception
            // is only printed and nothing starts.
            Intent loginIntent = new Intent(this,
                    Class.forName("com.cynonex.wave.ucm.ui.login.LoginActivity"));
            loginIntent.setAction("action.export.share");
            startActivity(loginIntent);
            // finish is false for the delayed share login, which leaves this screen open under the
            // login screen.
            if (finish) {
                finish();
            }
            L.d(TAG, "the wave app is not login");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void toMainActivity(int subMessageType, long sessionId) {
        // Positive ids go to chat; 0 and -1 go to HomeActivity with both values as extras.
        if (isChatMessage(sessionId)) {
            toChatActivity(subMessageType, sessionId);
            return;
        }

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("subMessageType", subMessageType);
        intent.putExtra("sessionId", sessionId);
        startActivity(intent);
        finish();
    }

    private boolean isChatMessage(long sessionId) {
        L.d(TAG, "isChatMessage: %d", sessionId);
        return sessionId > 0;
    }

    private void toChatActivity(int subMessageType, long sessionId) {
        L.d(TAG, "toChatActivity: %d, %d", subMessageType, sessionId);
        // If the session is not in SessionCache, nothing opens and the activity just finishes.
        IMSession session = SessionCache.newCache().getSession(sessionId);
        if (session != null) {
            L.d(TAG, "onNotificationClicked lastMsgSeq: %d", session.getLastMsgSeq());
            L.d_debug(TAG, "toChatActivity sessionName: %s", session.getGroupName());
            // Unknown sessions open the chat tab of HomeActivity and return before the finish() at
            // the end of this method.
            if (ChatHelper.isUnknownSession(session)) {
                NotificationUtils.unknownSession(session);

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("subMessageType", TYPE_CHAT_TAB);
                intent.putExtra("sessionId", sessionId);
                startActivity(intent);
                return;
            }
            // Chat opens flagged as coming from a notification, with the Firebase flag passed on
            // and message sequence checking turned on.
            ChatActivity.toChat(this, ExtraFactory.newExtra(sessionId)
                    .setFromNotificationClicked(true)
                    .setFromFirebaseService(this.isFromFirebaseService)
                    .setCheckMsgSeq(true)
            );
        }
        finish();
    }

    /**
     * Get subMessageType from the intent extras
     * <p>
     * Either from the notification open action, or from the json in the custom content extra.
     *
     * @param intent
     * @return the sub message type, -1 if absent
     */
    private int getSubMessageType(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        int subMessageType = -1;
        try {
            // Example: "3" gives 3; a non-numeric value throws NumberFormatException, caught
            // below, so -1 is returned.
            if (ACTION_NOTIFICATION_OPEN.equals(action)) {
                if (bundle != null) {
                    String value = bundle.getString("subMessageType", "-1");
                    L.d(TAG, "subMessageType value: %s", value);
                    subMessageType = Integer.parseInt(value);
                }
            } else {
                // Other actions need custom_content JSON; malformed JSON throws JSONException,
                // caught below, and a missing key gives -1 through optInt, so -1 comes back either
                // way.
                if (bundle != null && bundle.containsKey(EXTRAS_DATA_KEY)) {
                    String jsonString = bundle.getString(EXTRAS_DATA_KEY, "");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    subMessageType = jsonObject.optInt("subMessageType", -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getSubMessageType: %s", e.toString());
        }
        L.d(TAG, "subMessageType: %d", subMessageType);
        return subMessageType;
    }

    /**
     * Get sessionId from bundle
     *
     * @param intent
     * @return the session id, -1 if absent
     */
    private long getSessionId(Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        long sessionId = -1;
        try {
            if (ACTION_NOTIFICATION_OPEN.equals(action)) {
                if (bundle != null) {
                    String key = "sessionId";
                    final String value = bundle.getString(key, "-1");
                    L.d(TAG, "sessionId value: %s", value);
                    sessionId = ContactHelper.safeLong(value);
                }
            } else {
                // Example: custom_content {"sessionId":42} gives 42; without custom_content the
                // result stays -1.
                if (bundle != null && bundle.containsKey(EXTRAS_DATA_KEY)) {
                    String jsonString = bundle.getString(EXTRAS_DATA_KEY, "");
                    final JSONObject jsonObject = new JSONObject(jsonString);
                    // optLong reads the JSON id as a long, matching the safeLong path used for the
                    // notification action.
                    sessionId = jsonObject.optLong("sessionId", -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getSessionId: %s", e.toString());
        }
        L.d(TAG, "sessionId: %d", sessionId);
        return sessionId;
    }


    private long sessionId = -1;

    private boolean isNotificationFromFirebaseService(Intent intent) {
        // from Firebase Service Notification
        final boolean firebase = intent.getBooleanExtra("fcm_notification", false);
        // Sets the field as well as returning it; parseIntentData then assigns the same value
        // again.
        this.isFromFirebaseService = firebase && hasPushData();
        L.d(TAG, "isNotificationFromFirebaseService firebase: %b, isFirebaseNotification: %b",
                firebase, isFromFirebaseService);
        return isFromFirebaseService;
    }

    private boolean hasPushData() {
        // A stored push sequence for the session counts as push data; null means there is none.
        boolean has = PushHistoryMsgTaskHelper.instance(this).getPushSeq(sessionId) != null;
        L.d(TAG, "hasPushData: %b", has);
        return has;
    }

    private void handleFirebaseNotification() {
        // Looks the session up through the IM SDK for account 0, not through SessionCache; if it
        // is missing, execute() applies the normal readiness wait.
        IMSession imSession = IMSDK.instance(this).getSession(0, sessionId);
        L.d(TAG, "handleFirebaseNotification sessionId: %d, session exists: %b", sessionId, imSession != null);
        if (imSession != null) {
            toChatActivity(msgType, sessionId);
        } else {
            execute();
        }
    }

    @Override
    protected boolean autoSetupRotation() {
        return false;
    }

    /**
     * Readiness flags for the chat forward; hasUnread starts true, so isEnabled stays false until
     * initRequireData or an unread callback clears it.
     */
    static class RequireData {
        boolean hasSessions;
        boolean isLogin;
        boolean hasContacts;
        boolean hasUnread = true;

        public boolean isEnabled() {
            L.d(TAG, "isEnabled: login: %b, hasSession: %b, hasContact:%b, hasUnread: %b,",
                    isLogin, hasSessions, hasContacts, hasUnread);
            // All four must hold; for example, login, sessions and contacts true with hasUnread
            // true gives false.
            return isLogin && hasSessions && hasContacts && !hasUnread;
        }

        @Override
        public String toString() {
            return "RequireData{" +
                    "hasSessions=" + hasSessions +
                    ", isLogin=" + isLogin +
                    ", hasContacts=" + hasContacts +
                    ", hasUnread=" + hasUnread +
                    '}';
        }
    }

}
