/*
 * Receives the IM SDK's callbacks for every chat account, updates the shared chat caches and
 * stored preferences, and passes each event on to the ChatMessageListener objects registered here.
 * It is a single process-wide instance from newInstance(). init(Application) registers it with the
 * SDK, the line status and contact-refresh sources, and a local broadcast receiver. Until init
 * runs, mApplication is null, and several getters fall back to the cached userId. Many callbacks
 * return early for conference chats, as isConfChat reports them, before reaching the listeners. It
 * also posts chat, missed-call and voice-mail notifications and toasts, records the current chat
 * account and conversation, and rewrites stored single-session names on a worker thread after
 * contacts finish refreshing.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cynonex.bus.MessageBus;
import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.PushMissedCallsEntity;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ConfSessionEntity;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.CreateUserLiveChat;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.FocusSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.entity.GdmsPackageInfoEntity;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMLoginResultEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMSessionNameBean;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.JoinSession;
import com.cynonex.im.sdk.entity.LockConfSession;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.PollBaseEntity;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.ReadFixMsg;
import com.cynonex.im.sdk.entity.ReadSeqEntity;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionLastReadSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.im.sdk.entity.VisibleDepartment;
import com.cynonex.im.sdk.entity.VoiceMailImModel;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.remind.RemindCache;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.push.notify.NotificationData;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.push.notify.PushHistoryUtil;
import com.cynonex.wave.ucm.ui.chat.base.AbstractMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.Conversation;
import com.cynonex.wave.ucm.ui.chat.factory.SessionHideFactory;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnConferenceChangeListener;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatReminderDialog;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.MeetingView;
import com.cynonex.wave.ucm.ui.phone.chatbuble.ChatBubbleManger;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeComponent;
import com.cynonex.wave.ucm.ui.setting.tempchatlink.TempChatLinkEntityHolder;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : instant message of interface management
 */
public class ChatManager extends AbstractMessageListenerImpl implements ICompanyContactRefresh, LineStatusBase.OnConferenceMemberChangeListener {

    private static final String TAG = "ChatManager";


    private boolean isEnterConversation;
    /**
     * Chat account that isMe, getUserId, senderName, clearCache and onSessionMessageDraftChanged
     * work against. It starts at 0 and changes only through updateChatAccount.
     */
    private int sChatAccount;
    // current account id
    private long userId = -1;

    //current conversation id
    private long sCurrentConversation = -1;

    public static final int GROUP_MEMBERS_MAX = 500;
    /**
     * Marked volatile for the double-checked locking in newInstance, so another thread never sees
     * a reference to a ChatManager that is only partly constructed.
     */
    private static volatile ChatManager instance = null;
    /**
     * Set only in init. Callers that reach the SDK through IMSDK.instance(mApplication) depend on
     * init having run first.
     */
    private Application mApplication;
    /**
     * Created lazily on the first getSharedPreferences call and reused after that.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Deduplicated member ids written by updateGroupMembers and emptied by clearCache. A
     * CopyOnWriteArrayList lets callers of getGroupMemberIds iterate while it is rewritten.
     */
    private final List<Long> groupMemberIds = new CopyOnWriteArrayList<>();
    /**
     * Cached conference display name of the local user. onConferenceMemberChanged refreshes it,
     * and senderName fills it when it is empty.
     */
    private String mSenderName = "";
    /**
     * Serializes the worker-thread runs of checkUpdateSessionName, so two queued refreshes never
     * write session names at the same time.
     */
    public static final Object mUpdateNameLock = new Object();
    /**
     * Read on the caller's thread in checkUpdateSessionName and written inside the worker task,
     * which is why it is volatile.
     */
    private volatile boolean isUpdatingName = false;

    /**
     * Source of notification ids for missed-call, voice-mail and answered-elsewhere notifications.
     * incrementAndGet gives 1, 2, 3… across threads, so two notifications never share an id.
     */
    public AtomicInteger notifyCount = new AtomicInteger();

    public String prefix = "";
    public boolean isOtherPrefix = false;

    /**
     * Both registered actions lead to the same result: every chat listener gets
     * onAccountStatusChanged so it can redraw account or connection state.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cynonex.wave.sdk.action.account.changed".equals(intent.getAction())) {
                for (ChatMessageListener listener : chatMessageListeners) {
                    listener.onAccountStatusChanged();
                }
            } else if ("com.cynonex.wave.sdk.action.network.change".equals(intent.getAction())) {
                for (ChatMessageListener listener : chatMessageListeners) {
                    listener.onAccountStatusChanged();
                }
            }
        }
    };

    /**
     * Private so that newInstance is the only way to get the shared instance.
     */
    private ChatManager() {
    }

    /**
     * Draws from the same counter as the notifications posted here, so ids that outside callers
     * take never repeat one used here.
     */
    public int getIncrementAndGet() {
        return notifyCount.incrementAndGet();
    }

    /**
     * Get chat manager instance
     *
     * @return
     */
    public static ChatManager newInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two racing threads from each creating
        // one.
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }


    /**
     * Register listeners
     *
     * @param application
     */
    public void init(Application application) {
        // Stored first, because the receiver registration below and later SDK calls need the
        // application context.
        this.mApplication = application;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.wave.sdk.action.account.changed");
        filter.addAction("com.cynonex.wave.sdk.action.network.change");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        ContextCompat.registerReceiver(mApplication, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // From here on this object gets conference member changes, IM message callbacks, contact
        // time-zone callbacks and company-contact refresh callbacks.
        LineStatusBase.instance().setOnConferenceMemberChangeListener(this);
        IMListenerManage.instance().addMessageListener(this);
        IMListenerManage.instance().addContactTimezoneListener(this);
        ManageListener.instance().addCompanyContactRefresh(this);
        // Seeds userId from account 0 so isMe and getUserId have a value early. A null or negative
        // id leaves the initial -1 in place.
        Long id = IMSDK.instance(application).getUserId(0);
        if (null != id && id >= 0L) {
            this.userId = id;
        }
        L.i(TAG, "init my userid: " + userId);
    }

    public SharedPreferences getSharedPreferences(Context context) {
        // The context is used only on the first call. Later calls return the cached preferences
        // whatever context they pass.
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public static final String SHARED_PREFERENCES_NAME = "IM_SHARED_PREFERENCES";

    /**
     * message can edit check
     *
     * @param account
     * @return
     */
    public boolean isMessageEditable(int account) {
        // Returns false before init or when the SDK has no info for the account. Otherwise message
        // editing needs a server API version whose max is at least 1; for example, max 0 gives
        // false and max 2 gives true.
        if (mApplication == null) {
            return false;
        }
        IMInfoEntity info = IMSDK.instance(mApplication).getInfo(account);
        if (info == null) {
            return false;
        }
        IMInfoEntity.ApiVersionEntity entity = info.getApiVersion();
        return entity != null && entity.getMax() >= 1;
    }

    public void destroy() {
        // Drops all chat listeners, then unregisters the broadcast receiver. The unregister is
        // skipped when init never set mApplication.
        clear();
        if (mApplication != null) {
            mApplication.unregisterReceiver(receiver);
        }
    }

    public void registerChatMessageListener(ChatMessageListener listener) {
        // Duplicate registrations are ignored, so a listener gets each event once.
        if (!chatMessageListeners.contains(listener)) {
            chatMessageListeners.add(listener);
        }
    }

    public void registerConferenceChangeListener(OnConferenceChangeListener onConferenceChangeListener) {
        // Holds one listener only; a new registration replaces the previous one.
        this.onConferenceChangeListener = onConferenceChangeListener;
    }

    public void registerE2eeSyncCallback(E2eeComponent.OnSecretSynchronizeCallback callback) {
        // Duplicates are ignored, as with chat listeners.
        if (!mE2eeSyncCallback.contains(callback)) {
            mE2eeSyncCallback.add(callback);
        }
    }

    public void unregisterE2eeSyncCallback(E2eeComponent.OnSecretSynchronizeCallback callback) {
        mE2eeSyncCallback.remove(callback);
    }

    public void notifyE2eeSecretSync() {
        // Calls each registered callback in registration order, on the caller's thread.
        for (E2eeComponent.OnSecretSynchronizeCallback callback : mE2eeSyncCallback) {
            callback.onSecretSynchronized();
        }
    }

    public void unregisterConferenceChangeListener() {
        this.onConferenceChangeListener = null;
    }

    public void unregisterChatMessageListener(ChatMessageListener listener) {
        // The log records whether the listener was actually registered.
        boolean remove = chatMessageListeners.remove(listener);
        L.i(TAG, "remove listener %b", remove);
    }

    public void clear() {
        // Removes only the chat listeners. Caches, the conference listener and E2EE callbacks
        // stay.
        chatMessageListeners.clear();
    }

    /**
     * Updating current user id
     */
    public void updateUserId(long uid) {
        // Records the new id, then saves a snapshot of the current "me" contact so getMeAccount
        // can rebuild it later.
        userId = uid;
        updateUserInfo();
    }

    private void updateUserInfo() {
        // Writes userId, iconTimestamp, icon and first/last name as one JSON string under
        // "userInfo". Nothing is written when ContactCache has no "me" account yet.
        UCMContactAccount account = ContactCache.newCache().getMeAccount();
        if (account != null) {
            Map<String, Object> userinfo = new HashMap<>();
            userinfo.put("userId", account.getUserId());
            userinfo.put("iconTimestamp", account.getIconTimestamp());
            userinfo.put("icon", account.getIcon());
            userinfo.put("firstName", account.getFirstName());
            userinfo.put("lastName", account.getLastName());
            String sData = new JSONObject(userinfo).toString();
            getSharedPreferences(mApplication).edit().putString("userInfo", sData).apply();
        }
    }

    public UCMContactAccount getMeAccount() {
        // When the cached "me" account has no valid id (userId <= 0), its fields are filled in
        // place from the "userInfo" JSON saved by updateUserInfo. Missing keys fall back to 0 or
        // "". With no saved JSON the account is returned unchanged.
        UCMContactAccount account = ContactCache.newCache().getMeAccount();
        if (account.getUserId() <= 0) {
            String userInfo = getSharedPreferences(mApplication).getString("userInfo", "");
            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject jsStatus = JSON.toJSONObject(userInfo);
                account.setUserId(jsStatus.optLong("userId", 0));
                account.setIconTimestamp(jsStatus.optLong("iconTimestamp", 0));
                account.setIcon(jsStatus.optInt("icon", 0));
                account.setFirstName(jsStatus.optString("firstName", ""));
                account.setLastName(jsStatus.optString("lastName", ""));
            }
        }
        return account;
    }


    /**
     * Whether it belongs to my own id
     *
     * @param fromId
     * @return
     */
    public boolean isMe(long fromId) {
        // Before init it compares with the cached userId, and the userId >= 0 test stops the
        // initial -1 from matching a fromId of -1. After init the SDK's id for the current chat
        // account decides.
        if (mApplication == null) {
            return userId >= 0 && userId == fromId;
        }
        return IMSDK.instance(mApplication).getUserId(sChatAccount) == fromId;
    }

    /**
     * Gets the current user id
     *
     * @return
     */
    public long getUserId() {
        // After init it reads the id of the current chat account from the SDK, which can differ
        // from getMeUserId when sChatAccount is not 0.
        if (mApplication == null) {
            return userId;
        }
        return IMSDK.instance(mApplication).getUserId(sChatAccount);
    }


    /**
     * Gets the current user id
     *
     * @return
     */
    public long getMeUserId() {
        // Unlike getUserId, after init this reads account 0 whatever the current chat account is.
        if (mApplication == null) {
            return userId;
        }
        return IMSDK.instance(mApplication).getUserId(0);
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Listeners hear about the close first. Then the account's group members are dropped and the
     * account is marked disconnected.
     */
    @Override
    public void close(int account, int close, String reason, boolean reconnect) {
        L.i(TAG, "close ### ");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onIMClose(account, close, reason, reconnect);
        }
        SessionCache.newCache().clearGroupMember(account);
        SipIMConnectManager.instance().setIMConnectedStatus(account, false);
    }

    /**
     * Each listener gets error code 407 whatever the exception is; the exception itself is not
     * passed on.
     */
    @Override
    public void onError(int account, Exception exception) {
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onError(account, 407);
        }
    }

    @Override
    public void login(int account, IMLoginResultEntity entity) {
        // On account 0 a successful login also requests the user config, whose answer comes back
        // through onGetUserConfig.
        boolean isLoginSuccess = isSuccess(entity.getErrorCode());
        if (isLoginSuccess) {
            if (account == 0) {
                IMSDK.instance(mApplication).getUserConfig(0);
            }
            SipIMConnectManager.instance().setIMConnectedStatus(account, true);
        }
        // Only a successful login on a non-conference account replaces userId, re-checks VPK
        // support and fetches the user's live chat settings.
        if (!isConfChat(account) && isLoginSuccess) {
            userId = entity.getUser_id();
            checkVpkSupportChanged();
            TempChatLinkEntityHolder.getInstance().getUserLiveChat();
        }
        // Listeners get the result whether or not the login succeeded.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onLoginSuccess(account, isLoginSuccess);
        }
        // The package expiry check runs on every login callback, including failed ones.
        PackageExpiredDialogCtrl.getInstance().onGetExpiredTime(mApplication);
    }

    private void checkVpkSupportChanged() {
        // Compares the current FP14 support with the stored flag. Only a change is stored and
        // announced on the message bus; for example, stored false and now true stores true and
        // posts "vpk_support_changed".
        boolean support = ChatHelper.isFP14(mApplication);
        if (support == SharePreferenceUtil.isVpkSupport(mApplication)) {
            return;
        }
        UCMLog.i(TAG, "checkVpkSupportChanged: support: " + support);
        SharePreferenceUtil.setVpkSupport(mApplication, support);
        MessageBus.getDefault().post("vpk_support_changed");
    }

    @Override
    public void logout(int account) {
        // Account 0 wipes every chat cache and resets userId. Account 1 clears only meeting
        // members, its unread counts, the chat bubble and the invite popup flag. For any account,
        // group members and last message sequences are then dropped before listeners are told.
        if (account == 0) {
            clearCache(true);
        } else if (account == 1) {
            L.i(TAG, "leave the conference and clear cache ");
            SessionCache.newCache().clearMeetingGroupMember();
            MessageUnreadCache.newCache().clear(account);
            ChatBubbleManger.onConfFinished();
            MeetingView.setShowedInvitePopup(false);
        }
        SessionCache.newCache().clearGroupMember(account);
        SessionCache.newCache().clearSessionLastMsgSeq(account);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onLogout(account);
        }
    }

    private void clearCache(boolean allClear) {
        // With allClear false (from cleanUserChat) userId is kept; logout passes true. Every key
        // in the IM preferences file is cleared as well, including the saved "userInfo".
        groupMemberIds.clear();
        MessageUnreadCache.newCache().clear();
        SessionCache.newCache().clear();
        MessageCache.newCache().clear();
        // New-message marks are cleared for the current chat account only.
        MessageCache.newCache().clearNewMessage(sChatAccount);
        MessageDraftCache.newCache().clear();
        getSharedPreferences(mApplication).edit().clear().apply();
        if (allClear) {
            userId = -1;
        }
    }

    @Override
    public void createSession(final int account, final IMCreateSession session) {
        // Forwards the SDK's create-session answer to every listener without touching any cache.
        L.i(TAG, "createSession ### ");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onCreateSession(account, session);
        }
    }

    public void toConversation(int account, IMCreateSession createSession, long sessionId, Conversation conversation) {
        // Indexed access over a CopyOnWriteArrayList reads the current array on each step. A
        // listener removed during the loop can shift later ones by one position.
        for (int i = 0; i < chatMessageListeners.size(); i++) {
            ChatMessageListener listener = chatMessageListeners.get(i);
            listener.toChatConversation(account, createSession, sessionId, conversation.isGroup(), conversation.getGroupName(), conversation.isEnterChat());
        }
    }

    @Override
    public void pushJoinGroupSession(final int account, final JoinSession session) {
        // Joining a group is only logged here; the session list refresh carries the change.
        L.i(TAG, "pushJoinGroupSession ### ");
    }

    @Override
    public void sessionList(final int account, final boolean livechat, IMSessionListEntity entity) {
        // The SDK's list is copied so the sorting below never reorders the entity's own list.
        L.i(TAG, "sessionList refresh size: %d, account: %d , livechat: %b", entity.getSessionList().size(), account, livechat);
        final List<IMSession> result = new ArrayList<>(entity.getSessionList());
        if (isConfChat(account)) {
            return;
        }
        // mLock serializes this with itself, since it is reached from SDK callbacks,
        // onLocalSessionList and loadLocalSessionList on different threads.
        synchronized (mLock) {
            // A failed response is turned into an empty list, which is still written to the cache
            // and sent to the listeners.
            if (!isSuccess(entity.getErrorCode())) {
                result.clear();
            }
            MessageDraftCache.newCache().updateMessageDraft(entity.getSessionDraftMap());
            if (!result.isEmpty()) {
                // Two passes: the first orders by last message time, newest first; the second,
                // stable because List.sort is stable, brings sessions that are on top to the front
                // and keeps the time order inside each group. Example: A(top 1, t 5), B(top 0, t
                // 9), C(top 1, t 7) becomes B, C, A and then C, A, B.
                result.sort((o1, o2) -> Long.compare(ChatHelper.lastMsgTime(mApplication, o2), ChatHelper.lastMsgTime(mApplication, o1)));
                result.sort((o1, o2) -> Long.compare(o2.getSessionOnTop(), o1.getSessionOnTop()));
            }
            // Live-chat lists and ordinary IM lists are held in separate SessionCache slots and
            // reach listeners through separate callbacks.
            if (livechat) {
                SessionCache.newCache().updateLivechatCache(result);
            } else {
                SessionCache.newCache().updateIMSessionCache(result);
            }

            L.w(TAG, " data size: %d, listener size: %d", result.size(), chatMessageListeners.size());

            for (ChatMessageListener listener : chatMessageListeners) {
                if (livechat) {
                    listener.onSessionLivechatList(account, result);
                } else {
                    listener.onSessionList(account, result);
                }
            }
        }
    }

    @Override
    public void onLocalSessionList(int account, IMSessionListEntity entity) {
        // The locally stored list is applied only when the cache is still empty, so it never
        // replaces a list already loaded from the server.
        super.onLocalSessionList(account, entity);
        int size = SessionCache.newCache().getAllSession().size();
        L.d(TAG, "onLocalSessionList: %d", size);
        if (size == 0) {
            sessionList(account, false, entity);
        }
    }

    /**
     * Requests the member info of all sessions from the server
     */
    public IMRequestEntity getAllSessionMemberInfo() {
        // The single "all" entry asks for every session on account 0. The answer arrives later
        // through updateAllSessionMemberInfo.
        ArrayList<String> sessionIds = new ArrayList<>();
        sessionIds.add("all");
        return IMSDK.instance(mApplication).getAllSessionMemberInfo(0, sessionIds);
    }

    /**
     * Update details for all sessions
     *
     * @param account
     * @param allSessionMemberInfo
     */
    @Override
    public void updateAllSessionMemberInfo(int account, AllSessionMemberInfo allSessionMemberInfo) {
        // On success it maps each session id to the contacts found among its member ids. Ids
        // unknown to ContactCache are dropped; for example, members [1, 2, 3] with only 1 and 3
        // known give a list of two accounts. Listeners are told even when the request failed.
        super.updateAllSessionMemberInfo(account, allSessionMemberInfo);
        L.d(TAG, "updateAllSessionMemberInfo ");
        if (isSuccess(allSessionMemberInfo.getErrorCode())) {
            List<AllSessionMemberInfo.SessionBean> sessionList = allSessionMemberInfo.getSessionList();
            Map<Long, ArrayList<UCMContactAccount>> memberMap = new HashMap<>();
            for (AllSessionMemberInfo.SessionBean itemInfo : sessionList) {
                List<Long> memberList = itemInfo.getMemberList();
                ArrayList<UCMContactAccount> list = new ArrayList<>();
                for (Long userId : memberList) {
                    UCMContactAccount account1 = ContactCache.newCache().getImAccounts().get(userId);
                    if (account1 != null) {
                        list.add(account1);
                    }
                }
                memberMap.put(itemInfo.getSessionId(), list);
            }
            L.d(TAG, "update all sessions member info %d", memberMap.size());
            SessionCache.newCache().updateAllSessionMembersAccountList(account, memberMap);
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.updateAllSessionMemberInfo(account, allSessionMemberInfo);
        }
    }


    @Override
    public void onGetConfSession(IMSession session) {
        // Listeners are told first, then the chat bubble gets the same session.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onGetConfSession(session);
        }
        ChatBubbleManger.onGetConfSession(session);
    }

    private void test(List<IMSession> result) {


        for (int i = 0; i < result.size(); i++) {
            IMSession session = result.get(i);
            // test delete session
            if (session.getSessionId() == 100120023389L) {
                IMSDK.instance(mApplication).deleteGroup(0, result.get(i).getSessionId());
            }
        }
    }

    @Override
    public void getSessionLastReadSeq(int account, SessionLastReadSeq entity) {
        // Only logs which kind of chat sent the last-read sequence; no cache is changed.
        L.i(TAG, "getSessionLastReadSeq ### ");
        if (isConfChat(account)) {
            L.i(TAG, "conference chat");
        } else {
            L.i(TAG, "IM Chat");
        }
    }

    @Override
    public void changeGroupMember(final int account, ChangeSessionMember member) {
        L.i(TAG, "changeGroupMember ### ");
        if (isConfChat(account)) {
            return;
        }
        final int errorCode = member.getErrorCode();
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onAddGroupMember(account, member);
        }

        L.d_debug(TAG, "errorCode: %d", errorCode);
        if (!isSuccess(errorCode)) {
            // Error 474 is only logged. Any other failure shows a toast with the server's error
            // text.
            if (474 == errorCode) {
                L.w(TAG, "changeGroupMember: the member is already in group");
            } else {
                // new Handler() binds to the calling thread's Looper, so the toast is posted to
                // that thread.
                new Handler().post(() -> Toast.makeText(mApplication, ErrorCode.getServerErrorCode(mApplication, errorCode), Toast.LENGTH_SHORT).show());
            }
        }
    }


    @Override
    public void pushGroup(final int account, HistoryMsg.MessageItem message) {
        L.i(TAG, "pushGroup ### ");
        textMessageUrlBrief(message);
        SessionCache.newCache().updateSessionLastMsgSeq(account, message);
        SessionCache.newCache().updateGroupOwner(account, message);
        if (ChatHelper.isFP14(mApplication, account)) {
            SessionCache.newCache().updateSessionStatus(account, message);
        }

        // A failed message reaches listeners only as onMessageFailed and stops here, before
        // member, live-chat, queue and notification updates.
        if (!isSuccess(message.getErrorCode())) {
            for (int i = 0; i < chatMessageListeners.size(); i++) {
                ChatMessageListener listener = chatMessageListeners.get(i);
                listener.onMessageFailed(account, message);
            }
            return;
        }

        SessionCache.newCache().onGroupMembersChanged(account, message);
        SessionCache.newCache().updateLivechat(account, mApplication, message);
        // The message is echoed back, so it leaves the sending queue.
        MessageCache.newCache().removeSendingQueue(message);
        changedGroupName(account, message);
        updateSessionGroupList(account, message);
        // On account 0, a system message of type 4 and sub type 29 carries the group's pinning
        // switch in its body's "status". That switch is written through keepAllowFixMsg, and a
        // missing field reads as 0.
        if (account == 0 && 4 == message.getMsgType() && 29 == message.getMsgSubType()) {
            keepAllowFixMsg(message.getSessionId(), GsonUtil.json(message.getMsgBody()).optInt("status"));
        }
        // A chat notification is built for account 1 always, and for account 0 only when
        // isFCMPush() is false. A null NotificationData means nothing is shown.
        if ((account == 1) || (account == 0 && !RingNotificationManage.instance().isFCMPush())) {
            NotificationData chatNotification = PushHistoryUtil.getMessageNotification(mApplication, account, message);
            if (chatNotification != null) {
                NotificationUtils.addChatNotification(mApplication, chatNotification);
            }
        }

        // Listeners and then the chat bubble see the message after all cache updates, so they read
        // the new state.
        for (int i = 0; i < chatMessageListeners.size(); i++) {
            ChatMessageListener listener = chatMessageListeners.get(i);
            listener.onMessageReceived(account, message);
        }
        ChatBubbleManger.onReceiveMsg(account, message);
    }

    private void textMessageUrlBrief(HistoryMsg.MessageItem message) {

        // URL links are parsed only when the message carries a URL brief. They are stored on the
        // message itself before listeners see it.
        if (!TextUtils.isEmpty(message.getUrlBrief())) {
            message.setURLLinks(ChatHelper.getURLLinks(message.getUrlBrief()));
        }

    }

    /**
     * someone leave or join the session, need update session list, we need delete this session
     *
     * @param account
     * @param message
     */
    private void updateSessionGroupList(int account, HistoryMsg.MessageItem message) {
        // Only account 0 system messages of type 4 with sub type 2, 3 or 5 remove the session. Sub
        // type 4 is a rename, handled by changedGroupName, and other types leave the cache alone.
        int msgType = message.getMsgType();
        int msgSubType = message.getMsgSubType();
        L.d(TAG, "updateSessionGroupList msgType: %d, msgSubType: %d ", msgType, msgSubType);
        if (msgType == 4 && (msgSubType == 3 || msgSubType == 5 || msgSubType == 2) && account == 0) {
            removeSessionFromCache(message.getSessionId());
        }
    }

    /**
     * remove the session in cache list
     *
     * @param sessionId
     */
    private void removeSessionFromCache(long sessionId) {
        // Removes the session from the session list cache only; stored messages are not touched
        // here.
        SessionCache.newCache().remove(sessionId);
        L.d(TAG, "remove the session of id %d from session cache list ", sessionId);
    }


    @Override
    public void sendMsgResponse(int account, HistoryMsg.MessageItem message) {
        // The sending queue entry is removed before listeners run, so a listener reading the queue
        // no longer finds the answered message.
        super.sendMsgResponse(account, message);
        L.d(TAG, "sendMsgResponse: ");
        MessageCache.newCache().removeSendingQueue(message);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMessageResponse(account, message);
        }
    }

    @Override
    public void pushMissedCalls(int account, PushMissedCallsEntity entity) {
        // Call type 0 counts as incoming. Only incoming calls get a name, looked up in this order:
        // contact match, then the caller name from the push, then the raw number. Other call types
        // keep a null name.
        boolean isCallIn = entity.getCallType() == 0;
        String contactName = null;
        if (isCallIn) {
            contactName = getContactName(entity.getCallerNum());
            UCMLog.d(TAG, "pushMissedCalls contactName:" + contactName);
            if (TextUtils.isEmpty(contactName)) {
                contactName = entity.getCallerName();
            }
            if (TextUtils.isEmpty(contactName)) {
                contactName = entity.getCallerNum();
            }
        }
        // Every missed-call notification takes a fresh id from notifyCount, so a new one never
        // replaces an earlier one.
        NotificationUtils.addMissCallNotification(mApplication, false, isCallIn, contactName, notifyCount.incrementAndGet());
    }

    @Override
    public void pushVoiceMail(int account, VoiceMailImModel imModel) {
        NotificationUtils.addVoiceMailNotification(mApplication, notifyCount.incrementAndGet(), imModel);
    }

    private String getContactName(String strPhoneNum) {
        // Returns null for an empty number or when no contact matches.
        if (TextUtils.isEmpty(strPhoneNum))
            return null;
        String name = null;
        // A matched account gives its first and last name ordered by Common.isChinese(), then its
        // full name if that is empty. A match without an account falls back to the phone contact's
        // name.
        ContactResult contactData = ContactCache.newCache().findContactByFilteredMap(strPhoneNum, 2, true);
        if (contactData != null) {
            UCMContactAccount account = contactData.getAccount();
            if (account != null) {
                name = Common.getFullName(Common.isChinese(), account.getFirst_name(), account.getLast_name());
                if (TextUtils.isEmpty(name))
                    name = account.getFullname();
            } else {
                if (contactData.getPhoneContact() != null)
                    name = ContactHelper.contactsName(contactData.getPhoneContact());
            }
        }
        return name;
    }

    @Override
    public void leaveGroup(final int account, final BaseResponse response) {

        L.i(TAG, "leaveGroup ### ");
        // success is read before the conference check, and only a successful leave removes the
        // session from the cache. The group's cached members are cleared in both cases.
        boolean success = isSuccess(response.getErrorCode());
        if (isConfChat(account)) {
            return;
        }
        if (isSuccess(response.getErrorCode())) {
            removeSessionFromCache(response.getSessionId());
        }
        SessionCache.newCache().clearGroupMember(account, response.getSessionId());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onLeaveGroup(account, success, response.getSessionId());
        }
    }

    @Override
    public void deleteGroup(final int account, final BaseResponse response) {
        L.i(TAG, "deleteGroup ### ");
        // Like leaveGroup, but members are not cleared and listeners get no session id.
        boolean success = isSuccess(response.getErrorCode());
        if (isConfChat(account)) {
            return;
        }
        if (isSuccess(response.getErrorCode())) {
            removeSessionFromCache(response.getSessionId());
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onDeleteGroup(account, success);
        }

    }

    public void onGroupMembersChanged(int account, long sessionId) {
        // Public entry for other chat code to tell listeners a group's membership changed.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onGroupMembersChanged(account, sessionId);
        }
    }


    @Override
    public void readMessage(final int account, final BaseResponse response) {
        L.i(TAG, "readMessage ### ");
        // Only successful read answers reach listeners; failures are dropped silently.
        if (isSuccess(response.getErrorCode())) {
            for (ChatMessageListener listener : chatMessageListeners) {
                listener.onMessageRead(account, response);
            }
        }
    }

    @Override
    public void getHistoryMsg(final int account, final HistoryMsg msg) {
        L.i(TAG, "getHistoryMsg ### ");
        // On success the SDK's own list is sorted in place by time, oldest first. A failure gives
        // listeners an empty list with the request's tid.
        final List<HistoryMsg.MessageItem> result = isSuccess(msg.getErrorCode()) ? msg.getMsgList() : new ArrayList<>();
        result.sort(Comparator.comparingLong(HistoryMsg.MessageItem::getTime));
        for (int i = 0; i < chatMessageListeners.size(); i++) {
            ChatMessageListener listener = chatMessageListeners.get(i);
            listener.onMessageHistory(account, msg.getTid(), result);
        }
    }

    @Override
    public void getSpecifiedMsg(int account, HistoryMsg historyMsg) {
        // Conference answers are ignored, and other answers are only logged.
        if (isConfChat(account)) {
            return;
        }
        L.i(TAG, "getSpecifiedMsg ### ");
    }

    @Override
    public void getUserGroupSessionList(int account, IMSessionListEntity entity) {
        // Conference answers are ignored. Other accounts pass the list of sessions shared with a
        // user on to listeners.
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onSameGroupConversations(account, entity);
        }
    }

    @Override
    public void deleteSessionMember(final int account, DeleteSessionMember response) {
        L.i(TAG, "deleteSessionMember #--#");
        // A failed removal hands listeners an empty member list together with success false.
        boolean success = isSuccess(response.getErrorCode());
        final List<DeleteSessionMember.DeleteMemberList> members = success ? response.getMemberList() : new ArrayList<>();
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onKickOutMember(account, success, members);
        }
    }

    /**
     * Unread messages of the user account's meeting and broadcast assistants.
     */
    public long getAssistantUnread() {
        // Sums account 0 unread counts of meeting-assistant and broadcast-assistant sessions only,
        // skipping null entries. For example, meeting 3, broadcast 2 and an ordinary chat 10 give
        // 5.
        long count = 0;
        for (Map.Entry<Long, UnreadStatus.UnreadList> entry : MessageUnreadCache.newCache().getUnreadStatus(0).entrySet()) {
            long sessionId = entry.getKey();
            if (entry.getValue() != null && (ChatHelper.isChatMeetingAssistant(sessionId) || ChatHelper.isChatBroadcastAssistant(sessionId))) {
                count += entry.getValue().getUnreadCount();
            }
        }
        return count;
    }

    @Override
    public void pushUnRead(int account, Map<Long, UnreadStatus.UnreadList> unreadListMap) {

        L.d(TAG, "pushUnRead account: %d, unreadListMap: %d", account, unreadListMap.size());
        // The cache is updated before listeners run, so listeners that read MessageUnreadCache see
        // the new counts.
        MessageUnreadCache.newCache().updateUnread(account, unreadListMap);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onSessionUnread(account, unreadListMap);
        }
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        // Listeners are told first. While a transfer is ongoing, the progress is also copied onto
        // each queued message with the same session id and tid, so resending views show it.
        super.onFileTaskStatusUpdate(fileParameter);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onFileTaskStatusUpdate(fileParameter);
        }
        if (fileParameter.getStatus() == DownloadStatus.ON_GOING) {
            for (HistoryMsg.MessageItem item : MessageCache.newCache().getSendingQueue()) {
                if (item.getSessionId() == fileParameter.getSessionId() && item.getTid() == fileParameter.getTid()) {
                    item.setFileProgress(fileParameter.getProgress());
                }
            }
        }

        // Tasks flagged isNoErrorToast end here, without a toast.
        if (fileParameter.isNoErrorToast()) {
            return;
        }

        int errorCode = fileParameter.getErrorCode();
        // For a failed task, -1 shows the download failure text and -2 shows the file-break text.
        // 521 is only logged, any other non-zero code shows the server error text, and 0 shows
        // nothing.
        if (fileParameter.getStatus() == DownloadStatus.FAILED) {
            if (errorCode == -1) {
                Toast.makeText(mApplication, R.string.message_file_download_fail_hint, Toast.LENGTH_SHORT).show();
            } else if (errorCode == -2) {
                Toast.makeText(mApplication, R.string.chat_file_break, Toast.LENGTH_SHORT).show();
            } else if (521 == errorCode) {
                L.w(TAG, "the e2ee chat user reset secret");
            } else if (errorCode != 0) {
                Toast.makeText(mApplication, ErrorCode.getServerErrorCode(mApplication, errorCode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A CopyOnWriteArrayList lets listeners register or unregister while an event is being
     * dispatched; each for-each loop walks a snapshot.
     */
    private final List<ChatMessageListener> chatMessageListeners = new CopyOnWriteArrayList<>();

    @Override
    public void bindConfSession(int account, boolean addOrDel, BaseResponse response) {
        // The base class handles the answer before the conference check, so it runs for every
        // account.
        super.bindConfSession(account, addOrDel, response);
        L.i(TAG, " bindConfSession: %b, resp code: %d", addOrDel, response.getErrorCode());
        if (isConfChat(account)) {
            return;
        }

        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onBindConference(account, response, addOrDel);
        }
    }

    @Override
    public void getBindConf(int account, BindConf response) {
        // Passes the bound-conference query result to listeners for every account.
        super.getBindConf(account, response);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onQueryBoundConference(account, response);
        }
    }


    @Override
    public void setSessionOnTop(int account, SessionStatusCommonResponse response) {
        // Conference accounts stop after logging; the session cache is not reordered here.
        super.setSessionOnTop(account, response);
        L.i(TAG, "setSessionOnTop the session will move top : %s", response.toString());
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChatOnTop(account, response);
        }
    }

    /** The chat's Do not disturb, as the server confirmed it, is kept on the listed session. */
    @Override
    public void sessionDoNotDisturb(int account, SessionStatusCommonResponse response) {
        super.sessionDoNotDisturb(account, response);
        IMSession session = SessionCache.newCache().getSession(response.getSessionId());
        // Nothing changes for other accounts, failed answers or sessions that are not in
        // SessionCache.
        if (account == 0 && isSuccess(response.getErrorCode()) && session != null) {
            session.setDnd(response.getStatus());
        }
    }

    @Override
    public void kickedOutSession(int account, String status, BaseResponse response) {
        // With FP14 the session is first marked "kicked" in the cache. It is then removed from the
        // list whatever FP14 says, and listeners get the status string from the server.
        L.d(TAG, "myself kick out by group owner");
        if (ChatHelper.isFP14(mApplication, account)) {
            SessionCache.newCache().updateSessionStatus(account, response.getSessionId(), "kicked");
        }
        removeSessionFromCache(response.getSessionId());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onKickOutGroup(account, response.getSessionId(), status);
        }
    }

    @Override
    public void updateGroupIcon(int account, UpdateGroupIconResponse response) {
        // Conference accounts stop after the base class. Otherwise the icon title list and the
        // icon with its timestamp are cached before listeners redraw.
        super.updateGroupIcon(account, response);
        L.i(TAG, "updateGroupIcon: %s", response.toString());
        if (isConfChat(account)) {
            return;
        }
        L.i(TAG, "updateGroupIcon: %s", response.getIconTitle().toString());
        SessionCache.newCache().updateGroupIconList(response.getSessionId(), response.getIconTitle());
        SessionCache.newCache().updateGroupIcon(response.getSessionId(), response.getIcon(), response.getIconTimestamp());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChatGroupIconChanged(account, response);
        }
    }

    @Override
    public void ownerTransfer(int account, BaseResponse response) {
        // Passes the owner transfer answer through to listeners for every account.
        super.ownerTransfer(account, response);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onOwnerTransfer(account, response);
        }
    }

    @Override
    public void favoriteContactUser(int account, BaseResponse response) {
        super.favoriteContactUser(account, response);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.updateFavoriteContact(account, response);
        }
    }


    @Override
    public void ucmEvent(int account, int event) {
        // Event 0 stores the current time as the CPU-full time and marks every resource taken. Any
        // other event stores 0 and clears it. For example, event 0 at time T stores T and passes
        // occupyAll true to the connection manager.
        super.ucmEvent(account, event);
        L.i(TAG, "ucmEvent event: %d", event);
        boolean occupyAll = (event == 0);
        SharePreferenceUtil.isCPUFullTime(mApplication, occupyAll ? System.currentTimeMillis() : 0);
        SipIMConnectManager.instance().handleCpuHighEvent(account, occupyAll);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUCMEvent(account, event);
        }
    }

    @Override
    public void deviceList(int account, List<String> platforms) {
        // The platform list is saved as JSON before the conference check, so it is stored for
        // every account. Only non-conference accounts reach listeners.
        super.deviceList(account, platforms);
        String sList = IMJSONHelper.toJson(platforms);
        SharePreferenceUtil.setDeviceList(mApplication, sList);
        L.i(TAG, "platforms: %s", platforms == null ? "" : platforms.toString());
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onLoginPlatform(account, platforms);
        }
    }

    @Override
    public void onPlanSupportLiveChat(int account, boolean enable) {
        super.onPlanSupportLiveChat(account, enable);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onLiveChatSupport(account, enable);
        }
    }

    @Override
    public void getUserLiveChat(int account, GetUserLiveChatEntity entity) {
        // The enable flag is stored before listeners run, so getUserLivechatEnable already returns
        // the new value inside their callbacks.
        super.getUserLiveChat(account, entity);
        if (isConfChat(account)) {
            return;
        }
        updateUserLivechatEnable(entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.getUserLiveChat(account, entity);
        }
    }

    @Override
    public void setUserLiveChatEnable(int account, GetUserLiveChatEntity entity) {
        // Same order as getUserLiveChat: store the flag, then notify.
        super.setUserLiveChatEnable(account, entity);
        if (isConfChat(account)) {
            return;
        }
        updateUserLivechatEnable(entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.setUserLiveChatEnable(account, entity);
        }

    }

    /**
     * Starts at 1 until the first live-chat answer. The last non-conference answer, from a query
     * or a set, wins.
     */
    private int mUserLivechatEnable = 1;

    private void updateUserLivechatEnable(GetUserLiveChatEntity entity) {
        mUserLivechatEnable = entity.getEnable();
    }

    public int getUserLivechatEnable() {
        return mUserLivechatEnable;
    }

    @Override
    public void createUserLiveChat(int account, CreateUserLiveChat chat) {
        // Conference accounts stop after the base class; others pass the new live chat on to
        // listeners.
        super.createUserLiveChat(account, chat);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.createUserLiveChat(account, chat);
        }
    }

    @Override
    public void updateUserLiveChat(int account, UpdateUserLiveChat chat) {
        super.updateUserLiveChat(account, chat);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.updateUserLiveChat(account, chat);
        }
    }

    @Override
    public void updateUserLiveChatIcon(int account, UpdateUserLiveChat chat) {
        super.updateUserLiveChat(account, chat);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.updateUserLiveChatIcon(account, chat);
        }
    }


    @Override
    public void onSendMaxFileSizeChanged(int account, String maxSize) {
        // The new size limit is only forwarded; nothing here stores it.
        super.onSendMaxFileSizeChanged(account, maxSize);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onSendMaxFileSizeChanged(account, maxSize);
        }
    }

    @Override
    public void onError(int account, int errorCode) {
        super.onError(account, errorCode);
        // Posted to the main Looper, since SDK callbacks may arrive on other threads. Before init
        // nothing is shown, and listeners are not told here.
        if (mApplication != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mApplication, ErrorCode.getServerErrorCode(mApplication, errorCode), Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void pushNotifySessionLastMsg(int account, List<IMSession> sessions) {
        L.i(TAG, "pushNotifySessionLastMsg %d,", sessions.size());
        // Each session is written to the cache first. A notification follows only when the last
        // message came from someone else and account 0 is not on FCM push.
        boolean fcmPush = RingNotificationManage.instance().isFCMPush();
        for (IMSession iSession : sessions) {
            SessionCache.newCache().updateIMSessionCache(iSession);
            if (newInstance().isMe(iSession.getLastMsgFrom())) {
                continue;
            }
            if (account == 0 && fcmPush) {
                continue;
            }
            NotificationData chatNotification = PushHistoryUtil.getNotifySessionLastMsgNotification(mApplication, account, iSession);
            if (chatNotification != null) {
                NotificationUtils.addChatNotification(mApplication, chatNotification);
            }
        }
    }

    @Override
    public void updateGroupIcon(int account, SessionLasSeq sessionLasSeq) {
        // Last sequences are updated for every account before the conference and error checks.
        super.updateGroupIcon(account, sessionLasSeq);
        SessionCache.newCache().updateSessionLastMsgSeq(account, sessionLasSeq);
        if (isConfChat(account)) {
            return;
        }
        if (!isSuccess(sessionLasSeq.getErrorCode())) {
            return;
        }

        List<SessionLasSeq.SessionLastList> sessionList = sessionLasSeq.getSessionList();
        // Icon titles are refreshed only for sessions that isUpdateIcon accepts. Other sessions
        // only log their status.
        for (SessionLasSeq.SessionLastList lastList : sessionList) {
            if (isUpdateIcon(account, lastList)) {
                SessionCache.newCache().updateGroupIconList(lastList.getSessionId(), lastList.getIconTitle());
            } else {
                L.d(TAG, "updateGroupIcon session status: %s", lastList.getStatus());
            }
        }

        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateGroupsIcon(account, sessionLasSeq);
        }
        // Member counts are written after listeners run, so listeners still see the previous
        // counts in SessionCache.
        for (SessionLasSeq.SessionLastList lastList : sessionList) {
            SessionCache.newCache().updateGroupMembersSize(account, lastList.getSessionId(), lastList.getMemberNum());
        }
    }

    private boolean isUpdateIcon(int account, SessionLasSeq.SessionLastList lastList) {
        // Without FP14 every session's icon is updated. With it, sessions whose status is "kicked"
        // or "deleted" are skipped; a null status still updates.
        if (ChatHelper.isFP14(mApplication, account)) {
            String status = lastList.getStatus();
            return !"kicked".equals(status) && !"deleted".equals(status);
        }

        return true;
    }

    @Override
    public void onGetUserConfig(int account, UserConfigEntity entity) {
        super.onGetUserConfig(account, entity);
        // Status and notify settings are applied only for non-conference answers with error code
        // 0, but listeners get every answer.
        if (!isConfChat(account) && entity.errorCode == 0) {
            checkMeStatus(account, entity);
            checkAppDisableNotifySettings(account, entity);
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateUserConfig(account, entity);
        }
    }

    private void checkMeStatus(int account, UserConfigEntity entity) {
        // The account status, work status and custom work status are saved first. An account
        // status of "3" switches DND on. Any other value switches it off only when it is currently
        // on, so no update is made when nothing changes.
        String as = entity.getAs();
        String workStatus = entity.getWs();
        SharePreferenceUtil.setMeWorkStatus(mApplication, workStatus);
        SharePreferenceUtil.setMeAccountStatus(mApplication, as);
        SharePreferenceUtil.setCustomMeWorkStatus(mApplication, entity.getWb());
        boolean dnd = "3".equals(entity.getAs());
        UCMLog.d(TAG, "checkMeStatus :" + dnd);
        if (dnd) {
            // DND
            UCMConfig.instance().updateDND(mApplication, true);
        } else if (UCMConfig.instance().isDND()) {
            UCMConfig.instance().updateDND(mApplication, false);
        }
    }

    private void checkAppDisableNotifySettings(int account, UserConfigEntity entity) {
        // Runs only on servers that pass the FP10 check.
        if (!ChatHelper.isFP10(mApplication, account)) {
            return;
        }
        // The server's allow-notify value replaces the local one.
        boolean allowAppNotify = entity.getAllowAppNotify() != 0;
        if (allowAppNotify != SharePreferenceUtil.getAllowAppNotify(mApplication)) {
            SharePreferenceUtil.setAllowAppNotify(mApplication, allowAppNotify);
        }
        // For disable-notify the local setting wins: when the two differ, the local value is sent
        // to the server. For example, the server reports 1 while local is false, so 0 is sent.
        int disableNotify = entity.getNotifySettingStatus() != 0 ? 1 : 0;
        int localDisableNotify = SharePreferenceUtil.getAppDisableNotifySettings(mApplication) ? 1 : 0;
        if (localDisableNotify != disableNotify) {
            IMLog.i(TAG, "disableNotify: send to server: status: " + (localDisableNotify != 0));
            IMSDK.instance(mApplication).setAppDisableNotify(0, localDisableNotify, -1, System.currentTimeMillis());
        }
    }

    @Override
    public void onModifyUserConfig(int account, UserConfigEntity entity) {
        super.onModifyUserConfig(account, entity);
        // DND is first reset from the stored push DND, then the account status applies the same
        // "3" rule as checkMeStatus, for every account and even on errors.
        UCMConfig.instance().setDND(SharePreferenceUtil.getPushDND(mApplication));
        boolean dnd = "3".equals(entity.getAs());
        L.d(TAG, "onModifyUserConfig dnd: %b", dnd);
        if (dnd) {
            UCMConfig.instance().updateDND(mApplication, true);
        } else if (UCMConfig.instance().isDND()) {
            UCMConfig.instance().updateDND(mApplication, false);
        }
        // Statuses are stored only for non-conference answers with error code 0.
        if (!isConfChat(account) && entity.errorCode == 0) {
            SharePreferenceUtil.setMeWorkStatus(mApplication, entity.getWs());
            SharePreferenceUtil.setMeAccountStatus(mApplication, entity.getAs());
            SharePreferenceUtil.setCustomMeWorkStatus(mApplication, entity.getWb());
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateModifyUserConfig(account, entity);
        }
    }

    @Override
    public void onChangeConfig(int account, ChangeConfigEntity entity) {
        // Forwards config changes to listeners for every account.
        super.onChangeConfig(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChangeConfig(account, entity);
        }
    }

    @Override
    public void onUpdateAvatar(int account, ModifyAvatarEntity entity) {
        // Forwards avatar changes; caches are not updated here.
        super.onUpdateAvatar(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateAvatar(account, entity);
        }
    }

    @Override
    public void updateAccountDetailStatus(int account, List<ExtensionStatusList.ContactStatusList> list) {
        // Forwards per-extension status lists for every account.
        super.updateAccountDetailStatus(account, list);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateAccountStatus(account, list);
        }
    }

    @Override
    public void onUpdateWorkStatus(int account, UserConfigEntity entity) {
        super.onUpdateWorkStatus(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateWorkStatus(account, entity);
        }
    }

    @Override
    public void onRequestTimeout(int account, Map<Long, IMTimeoutEntity> timeoutEntityMap) {
        // Passes the timed-out requests on as a map so listeners can find their own entries.
        super.onRequestTimeout(account, timeoutEntityMap);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onTimeout(account, timeoutEntityMap);
        }
    }

    @Override
    public void onFocusSession(int account, FocusSessionEntity focusSessionEntity) {
        super.onFocusSession(account, focusSessionEntity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onFocusSession(account, focusSessionEntity);
        }
    }

    @Override
    public void onInputChanged(int account, InputEntity entity) {
        // Carries changes to whether input is allowed; onInputting below carries typing
        // indicators.
        super.onInputChanged(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onInputEnableChanged(account, entity);
        }
    }

    @Override
    public void onInputting(int account, InputtingEntity entity) {
        super.onInputting(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onInputting(account, entity);
        }
    }

    @Override
    public void onChatFiles(int account, FileListEntity entity) {
        super.onChatFiles(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChatFiles(account, entity);
        }
    }

    @Override
    public void onChatImageList(int account, ImageListEntity entity) {
        super.onChatImageList(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChatImageList(account, entity);
        }
    }

    @Override
    public void onSearchMessage(int account, List<HistoryMsg.MessageItem> resultList) {
        super.onSearchMessage(account, resultList);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onSearchMessage(account, resultList);
        }
    }

    @Override
    public void getSearchDetail(int account, long sessionId, List<HistoryMsg.MessageItem> resultList) {
        super.onSearchMessage(account, resultList);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.getSearchDetail(account, sessionId, resultList);
        }
    }

    @Override
    public void setAppNotifyDisable(int account, String action, int setting, int errorCode) {
        // Conference accounts are ignored. A toast appears only for a "resp" action with a
        // non-zero error.
        super.setAppNotifyDisable(account, action, setting, errorCode);
        if (isConfChat(account)) {
            return;
        }
        if ("resp".equals(action) && errorCode != 0) {
            Utils.showToast(mApplication, ErrorCode.getServerErrorCode(mApplication, errorCode));
        }
    }

    @Override
    public void updateInActiveTimeout(int account, int inActiveTimeout, long change_time) {
        // A non-zero timeout means notifications are disabled, and that is stored. When disabled,
        // the user config is requested again so checkAppDisableNotifySettings can sync the server.
        super.updateInActiveTimeout(account, inActiveTimeout, change_time);
        if (isConfChat(account)) {
            return;
        }
        boolean disable = inActiveTimeout != 0;
        if (SharePreferenceUtil.getAppDisableNotifySettings(mApplication) != disable) {
            SharePreferenceUtil.setAppDisableNotifySettings(mApplication, disable);
        }
        if (disable) {
            IMSDK.instance(mApplication).getUserConfig(account);
        }
    }

    @Override
    public void allowAppNotify(int account, int config) {
        // A non-zero config means app notifications are allowed. The stored flag is written only
        // when it changes.
        super.allowAppNotify(account, config);
        if (isConfChat(account)) {
            return;
        }
        boolean allow = config != 0;
        if (allow != SharePreferenceUtil.getAllowAppNotify(mApplication)) {
            SharePreferenceUtil.setAllowAppNotify(mApplication, allow);
        }
    }

    @Override
    public void forwardFileMessage(int account, ForwardFileMessage message) {
        // Listeners get the answer first. A non-zero error code then shows a toast with the
        // server's text.
        super.forwardFileMessage(account, message);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onForwardFileMessage(account, message);
        }
        int errorCode = message.getErrorCode();
        if (errorCode == 0) {
            return;
        }
        Toast.makeText(mApplication, ErrorCode.getServerErrorCode(mApplication, errorCode), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConferenceInfo(int account, ConfInfoEntity entity) {
        // Conference info and conference session creation answers are forwarded unchanged.
        super.onConferenceInfo(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onConferenceInfo(account, entity);
        }
    }

    @Override
    public void createConfSession(int account, CreateConfSessionEntity entity) {
        super.createConfSession(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onCreateConfSession(account, entity);
        }
    }

    @Override
    public void onForwardConfHistory(int account, ForwardConfHistoryEntity entity) {
        super.onForwardConfHistory(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onForwardConfHistory(account, entity);
        }
    }

    @Override
    public void onForwardMergeMsgHistory(int account, HistoryMsg entity) {
        super.onForwardMergeMsgHistory(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMergedMessagesHistory(account, entity);
        }
    }

    @Override
    public void onVisibleDepartment(int account, VisibleDepartment entity) {
        super.onVisibleDepartment(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onDepartmentVisibleChanged(account, entity);
        }

    }

    @Override
    public void updateSessionLastSeq(int account, boolean livechat, SessionLasSeq entity) {
        super.updateSessionLastSeq(account, livechat, entity);
        // The cache takes the new sequences before listeners. With FP14, sessions are then
        // re-checked for hiding, whatever the account.
        SessionCache.newCache().updateSessionLastMsgSeq(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.updateSessionLastSeq(account, entity);
        }
        if (ChatHelper.isFP14(mApplication)) {
            SessionHideFactory.factory().hideSession(mApplication);
        }
    }

    @Override
    public void onOtherInviteChanged(int account, AllowInviteEntity entity) {
        super.onOtherInviteChanged(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onOtherInviteChanged(account, entity);
        }
    }

    @Override
    public void fwdSend(int account, BaseResponse response) {
        // Same pattern as forwardFileMessage: notify, then toast any non-zero error.
        super.fwdSend(account, response);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onForwardMessage(account, response);
        }
        int errorCode = response.getErrorCode();
        if (errorCode == 0) {
            return;
        }
        Toast.makeText(mApplication, ErrorCode.getServerErrorCode(mApplication, errorCode), Toast.LENGTH_SHORT).show();
    }

    public void updateConversation(int account, long sessionId) {
        // New-message marks of the account are cleared before the session id is recorded.
        // getsCurrentConversation returns that id, and it starts at -1.
        L.d(TAG, "sCurrentConversation: %d, sessionId: %d", sCurrentConversation, sessionId);
        MessageCache.newCache().clearNewMessage(account);
        this.sCurrentConversation = sessionId;
    }

    public void onSessionMessageDraftChanged(long sessionId) {
        // Uses the current chat account, not the account the draft was saved for.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChangedDraft(sChatAccount, sessionId);
        }
    }

    /**
     * Stores a session's draft text ("" clears it) with the IM SDK and tells the listeners.
     */
    public void updateConversationDraft(int account, long sessionId, String draft) {
        // For account 0 the SDK's whole draft map is read back into MessageDraftCache so the cache
        // matches what was saved. Other accounts skip that refresh but still notify listeners.
        IMSDK.instance(mApplication).saveSessionDraft(account, sessionId, draft);
        if (account == 0) {
            IMInfoEntity info = IMSDK.instance(mApplication).getInfo(account);
            if (info != null) {
                MessageDraftCache.newCache().updateMessageDraft(info.getSessionDraftMap());
            }
        }
        onSessionMessageDraftChanged(sessionId);
    }

    /**
     * The user's group sessions by session id.
     */
    public Map<Long, IMSession> getGroupConversations() {
        // Builds a new map on each call, so callers may change it freely. A repeated session id
        // keeps the later session.
        Map<Long, IMSession> groups = new HashMap<>();
        for (IMSession session : SessionCache.newCache().getAllGroupSession()) {
            groups.put(session.getSessionId(), session);
        }
        return groups;
    }

    public void loadLocalSessionList(Context context) {
        // Reads account 0's stored list and applies it through sessionList only when it is not
        // empty, so an empty database never clears the cache.
        IMSessionListEntity sessionList = IMSDK.instance(context).getSessionList(0);
        int sessionCount = sessionList.getSessionList().size();
        L.d(TAG, "loadLocalSessionList size: %d", sessionCount);
        if (sessionCount > 0) {
            sessionList(0, false, sessionList);
        }
    }

    /**
     * Rebuilds the id list in input order without duplicates; for example, ids [5, 7, 5] give [5,
     * 7].
     */
    public synchronized void updateGroupMembers(List<UCMContactAccount> list) {
        groupMemberIds.clear();
        for (UCMContactAccount data : list) {
            if (!groupMemberIds.contains(data.getUser_id())) {
                groupMemberIds.add(data.getUser_id());
            }
        }
    }

    public List<Long> getGroupMemberIds() {
        // Returns the live list itself, so callers see later rebuilds.
        return groupMemberIds;
    }

    /**
     * Moves contact-refresh work to the main thread. The message content is ignored: listeners
     * hear that accounts changed, then stored session names are refreshed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (ChatMessageListener listener : chatMessageListeners) {
                listener.onAccountsChanged();
            }
            checkUpdateSessionName();
        }
    };

    @Override
    public void onComplete() {
        // The posted message makes the work in handler run on the main thread, whatever thread
        // calls this.
        handler.sendEmptyMessage(0);
    }


    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> list) {
        // Only tells listeners; the status list itself is not forwarded.
        L.d_debug(TAG, "onAccountStatusRefresh");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onAccountStatusChanged();
        }
    }


    public void updateChatAccount(int incomingCall) {
        // Switches which account isMe, getUserId, senderName and draft notices work against.
        L.d(TAG, "updateChatAccount: %d", incomingCall);
        sChatAccount = incomingCall;
    }

    public void updateConversationId(long conversationId) {
        sCurrentConversation = conversationId;
    }

    public int getChatAccount() {
        return sChatAccount;
    }


    /**
     * A group's pinning switch as the server confirmed it (the owner's answer, or the notice of
     * sub type 29 to the members) is kept on its listed session and its stored one.
     */
    public void keepAllowFixMsg(long sessionId, int status) {
        // The database is updated even when the session is not in SessionCache.
        IMSession session = SessionCache.newCache().getSession(sessionId);
        if (session != null) {
            session.setAllowFixMsg(status);
        }
        IMDBCommon.updateGroupSessionFixedMessagePermission(mApplication, sessionId, status);
    }

    /**
     * Notifies the listeners when a system message renames a group
     *
     * @param message
     */
    private void changedGroupName(int account, HistoryMsg.MessageItem message) {
        // Only system messages of type 4 with sub type 4 are renames. A body without "groupName"
        // sends "" to listeners, and a body that is not JSON only prints the stack trace.
        if (message.getMsgType() != 4) {
            return;
        }
        if (message.getMsgSubType() != 4) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message.getMsgBody());
            String groupName = jsonObject.optString("groupName");
            for (int i = 0; i < chatMessageListeners.size(); i++) {
                ChatMessageListener listener = chatMessageListeners.get(i);
                listener.onChangedGroupName(account, message.getSessionId(), groupName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String confUsername(HistoryMsg.MessageItem message) {
        // Prefers the meeting name cached in SessionCache for the sender, and falls back to the
        // name carried on the message.
        String username = confUsername(message.getFromToLong());
        return TextUtils.isEmpty(username) ? message.getName() : username;
    }

    public String confUsername(long userId) {
        // Looks the name up in SessionCache's meeting members; this method adds no fallback.
        return SessionCache.newCache().getMeetingUsername(userId);
    }

    @Override
    public void onConferenceMemberChanged() {
        // Order: refresh the local display name from the active line, update meeting members, then
        // tell the conference listener.
        mSenderName = updateConfSenderName();
        SessionCache.newCache().onMeetingSessionMembersChanged();
        updateConferenceMemberUsername();
    }

    public String senderName(Context context) {
        // On account 0 the name is rebuilt from the IM contact for userId on each call. Otherwise
        // the cached conference name is used and is fetched again only while it is empty.
        if (sChatAccount == 0) {
            return ContactHelper.fullName(context, ContactCache.newCache().getImAccounts().get(userId));
        }
        if (TextUtils.isEmpty(mSenderName)) {
            mSenderName = updateConfSenderName();
        }
        return mSenderName;
    }

    private String updateConfSenderName() {
        // Gives "" when there is no active line or the line has no local user.
        LineObj lineObj = LineStatusBase.instance().getActiveLine();
        User user = lineObj != null ? lineObj.getMe() : null;
        return user != null ? user.getDisplayText() : "";
    }

    private OnConferenceChangeListener onConferenceChangeListener;

    public void updateConferenceMemberUsername() {
        // Does nothing when no conference listener is registered.
        if (onConferenceChangeListener != null) {
            onConferenceChangeListener.onConferenceChanged();
        }
    }

    public long getsCurrentConversation() {
        return sCurrentConversation;
    }


    public void onDepartmentChanged() {
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onDepartmentChanged(0);
        }
    }


    public boolean isEnter() {
        // One-shot: a true value is returned once and reset, so the next call gives false.
        if (isEnterConversation) {
            isEnterConversation = false;
            return true;
        }
        return false;
    }

    /**
     * Guards sessionList so concurrent session lists are sorted and cached one at a time.
     */
    private final Object mLock = new Object();

    /**
     * Refreshes the stored names of all single sessions from the IM contacts on a worker thread
     */
    private void checkUpdateSessionName() {
        // The flag is checked on the caller's thread but set inside the task, so calls made before
        // a task starts can still queue. mUpdateNameLock runs those one after another.
        if (isUpdatingName) {
            L.d(TAG, "updating single session name");
            return;
        }
        ThreadManager.execute(() -> {
            synchronized (mUpdateNameLock) {
                isUpdatingName = true;
                long startTime = System.currentTimeMillis();
                ArrayList<IMSessionNameBean> list = new ArrayList<>();
                ArrayList<IMSession> allSingleSessions = SessionCache.newCache().getAllSingleSession();
                Map<Long, UCMContactAccount> imAccounts = ContactCache.newCache().getImAccounts();
                // For each single session, each side's stored name is compared with the IM
                // contact's full name. A non-empty name that differs replaces it; for example,
                // stored "A" with contact name "B" adds a bean with "B". Ids not in the contacts
                // keep their stored names.
                for (IMSession session : allSingleSessions) {
                    if (session == null) continue;
                    long userIDBigger = session.getUserIDBigger();
                    String userNameBigger = session.getUserNameBigger();
                    long userIDSmaller = session.getUserIDSmaller();
                    String userNameSmaller = session.getUserNameSmaller();
                    boolean isUpdateSelf = false;
                    boolean isUpdateSmall = false;
                    String tempBiggerName = userNameBigger;
                    if (imAccounts.containsKey(userIDBigger)) {
                        tempBiggerName = ContactHelper.fullName(mApplication, imAccounts.get(userIDBigger));
                        if (!tempBiggerName.equals(userNameBigger) && !TextUtils.isEmpty(tempBiggerName)) {
                            L.d_debug(TAG, "biggerName: %s, tempBiggerName: %s", userNameBigger, tempBiggerName);
                            userNameBigger = tempBiggerName;
                            isUpdateSelf = true;
                        }
                    }
                    String tempSmallerName = userNameSmaller;
                    if (imAccounts.containsKey(userIDSmaller)) {
                        tempSmallerName = ContactHelper.fullName(mApplication, imAccounts.get(userIDSmaller));
                        if (!tempSmallerName.equals(userNameSmaller) && !TextUtils.isEmpty(tempSmallerName)) {
                            L.d_debug(TAG, "smallerName: %s, tempSmallerName: %s", userNameSmaller, tempSmallerName);
                            userNameSmaller = tempSmallerName;
                            isUpdateSmall = true;
                        }
                    }
                    // Only sessions where at least one name changed are written, in one batch.
                    if (isUpdateSelf || isUpdateSmall) {
                        list.add(new IMSessionNameBean(session.getSessionId(), userNameBigger, userNameSmaller));
                    }
                }

                L.d(TAG, "update single session names size: %d", list.size());
                if (!list.isEmpty()) {
                    IMDBCommon.updateSessionName(mApplication, list);
                }
                // Cleared only after the database write, so a refresh requested while writing is
                // skipped.
                isUpdatingName = false;
                L.d_debug(TAG, "update session name use time: %d ms", System.currentTimeMillis() - startTime);
            }
        });

    }

    public void testCaseCPULimit() {
        new Handler().postDelayed(() -> {
            ucmEvent(0, 0);
        }, 10000);
    }

    @Override
    public void onContactsTimezoneList(int account, int errorCode, List<ContactsTimeZone> timeZones) {
        super.onContactsTimezoneList(account, errorCode, timeZones);
        L.d(TAG, "onContactsTimezoneList account: %d, retCode: %d, list: %d", account, errorCode, timeZones.size());
        // Only successful lists update the time-zone cache, but listeners get every result.
        if (isSuccess(errorCode)) {
            ContactCache.newCache().updateTimezones(timeZones);
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onContactsTimezoneList(account, errorCode, timeZones);
        }
    }

    @Override
    public void onUpdateContactsTimezone(int account, int errorCode, List<ContactsTimeZone> timeZones) {
        super.onUpdateContactsTimezone(account, errorCode, timeZones);
        L.d(TAG, "onUpdateContactsTimezone account: %d, retCode: %d, list: %d", account, errorCode, timeZones.size());
        // Same rule as the full list: cache only on success, notify always.
        if (isSuccess(errorCode)) {
            ContactCache.newCache().updateTimezones(timeZones);
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateContactsTimezone(account, errorCode, timeZones);
        }
    }

    @Override
    public void onDeleteContactsTimeZone(int account, List<Long> ids) {
        super.onDeleteContactsTimeZone(account, ids);
        L.d(TAG, "onDeleteContactsTimeZone account: %d,  list: %d", account, ids.size());
        // Deleted time zones leave the cache; listeners are not told.
        ContactCache.newCache().deleteTimezones(ids);
    }


    public void onPersonalContactsList(int account, int retCode, List<UCMContactAccount> accounts) {
        // Public entry points for personal-contact results; each is passed through to every
        // listener unchanged.
        L.d(TAG, "onPersonalContactsList account: %d, retCode: %d, list: %d", account, retCode, accounts.size());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPersonalContactsList(account, retCode, accounts);
        }
    }

    public void onPersonalContactsAdd(int account, ContactsBaseResponse response) {
        L.d(TAG, "onPersonalContactsAdd account: %d, retCode: %d", account, response.getErrorCode());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPersonalContactsAdd(account, response);
        }
    }

    public void onPersonalContactsDelete(int account, ContactsBaseResponse response) {
        L.d(TAG, "onPersonalContactsDelete account: %d, retCode: %d", account, response.getErrorCode());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPersonalContactsDelete(account, response);
        }
    }

    public void onPersonalContactsModify(int account, ContactsBaseResponse response) {
        L.d(TAG, "onPersonalContactsModify account: %d, retCode: %d", account, response.getErrorCode());
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPersonalContactsModify(account, response);
        }
    }

    @Override
    public void onLockConfSession(int account, LockConfSession entity) {
        super.onLockConfSession(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onLockConfSession(account, entity);
        }
    }

    @Override
    public void notifySessionGroupDisband(int account, IMSession session, HistoryMsg.MessageItem message) {
        super.notifySessionGroupDisband(account, session, message);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onChatGroupDisbandNotify(account, session, message);
        }
    }

    @Override
    public void cleanUserChat(int account, boolean isClear) {
        super.cleanUserChat(account, isClear);
        L.d(TAG, "clear user chat account %d, sChatAccount: %d", account, sChatAccount);
        // Account 0 clears every chat cache and the IM preferences but keeps userId; other
        // accounts only notify.
        if (account == 0) {
            clearCache(false);
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onClearUserChatData(account, isClear);
        }
    }

    /**
     * secret callback
     */
    private final List<E2eeComponent.OnSecretSynchronizeCallback> mE2eeSyncCallback = new ArrayList<>();

    @Override
    public void e2eeGetBundle(int account, E2eeGetBundleEntity entity) {
        super.e2eeGetBundle(account, entity);
        L.d(TAG, "e2eeGetBundle");
        // Passes the fetched key bundle on to listeners.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onE2eeUserBundle(account, entity);
        }
    }

    @Override
    public void e2eeRegister(int account, int error, long tid) {
        super.e2eeRegister(account, error, tid);
        // Registration only reports an error and tid, so they are wrapped in a BaseResponse with
        // action "e2eeRegister" for the listener signature.
        final BaseResponse response = new BaseResponse();
        response.setTid(tid);
        response.setAction("e2eeRegister");
        response.setErrorCode(error);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onE2eeUserBundleRegister(account, response);
        }
    }

    @Override
    public void resetE2eeRegister(int account) {
        super.resetE2eeRegister(account);
        // Tells listeners that the E2EE registration was reset.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onE2eeSecretReset(account);
        }
    }

    @Override
    public void readSeq(int account, ReadSeqEntity entity) {
        super.readSeq(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMessageReadSeq(account, entity);
        }
    }

    @Override
    public void sessionHasRead(int account, SessionHasRead sessionHasRead) {
        super.sessionHasRead(account, sessionHasRead);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMessageReadReceipt(account, sessionHasRead);
        }
        // On account 0, notifications of the session up to its last read sequence are also
        // removed.
        if (account == 0) {
            // push clear read
            PushHistoryUtil.cleanNotificationBySessionRead(sessionHasRead.getSessionId(), sessionHasRead.getLastReadSeq());
        }
    }

    @Override
    public void qrIdDevice(int account, List<QrIdDeviceList.Device> deviceList) {
        super.qrIdDevice(account, deviceList);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onQrIdLoginDeviceList(account, deviceList);
        }
    }

    @Override
    public void onConfSession(int account, ConfSessionEntity entity) {
        super.onConfSession(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onConfSession(account, entity);
        }
    }

    @Override
    public void onPollSubmit(int account, PollBaseEntity entity) {
        super.onPollSubmit(account, entity);
        L.d(TAG, "onPollSubmit: ");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPollSubmit(account, entity);
        }
    }


    @Override
    public void onPollEnd(int account, PollBaseEntity entity) {
        super.onPollEnd(account, entity);
        L.d(TAG, "onPollEnd: ");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPollEnd(account, entity);
        }
    }

    @Override
    public void onPollList(int account, PollListEntity entity) {
        super.onPollList(account, entity);
        // The chat's poll cards read each poll's state from here, by chat account.
        VoteCache.newCache().updatePollList(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPollList(account, entity);
        }
    }

    @Override
    public void onPollState(int account, Map<Long, SessionLasSeq.SessionLastList> pollSeqMap) {
        super.onPollState(account, pollSeqMap);
        L.d(TAG, "onPollState: ");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onPollStatusUpdate(account, pollSeqMap);
        }
    }

    @Override
    public void onDeleteChatWindow(int account, int window, long sessionId) {
        super.onDeleteChatWindow(account, window, sessionId);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onDeleteChat(account, window, sessionId);
        }
    }

    @Override
    public void hideSession(int account, BaseResponse response) {
        super.hideSession(account, response);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onHiddenChat(account, response);
        }
    }

    @Override
    public void onReadAnsweredElseCalls(int account, String number) {
        super.onReadAnsweredElseCalls(account, number);
        // A notification is added only when a number is given. The system ring is handled only
        // while in the foreground and no notification ring is set.
        if (!TextUtils.isEmpty(number)) {
            NotificationUtils.addAnsweredElseNotification(mApplication, number, notifyCount.incrementAndGet());
        }
        if (!MediaJNI.instance().isInBackGround() && LineStatusBase.instance().getNotificationRing() == null) {
            ManageListener.instance().handlerSystemRing();
        }
    }

    @Override
    public void onModifyContacts(int account, ArrayList<UCMContactAccount> imContacts) {
        super.onModifyContacts(account, imContacts);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onModifyContacts(account, imContacts);
        }
    }

    @Override
    public void onAddContacts(int account, ArrayList<UCMContactAccount> imContacts) {
        super.onAddContacts(account, imContacts);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onAddContacts(account, imContacts);
        }
    }

    @Override
    public void onUpdateSessionMsgSeq(int account, ArrayList<Long> sessionIds) {
        super.onUpdateSessionMsgSeq(account, sessionIds);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onUpdateSessionMsgSeq(account, sessionIds);
        }
    }

    @Override
    public void getSessionInfo(int account, List<SessionInfo.SessionList> sessionInfoList) {
        super.getSessionInfo(account, sessionInfoList);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onSessionInfo(account, sessionInfoList);
        }
    }

    @Override
    public void onMessageHasRead(int account, MessageHasReadEntity entity) {
        super.onMessageHasRead(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            // The sequence-to-readers map is rebuilt for each listener. A repeated message
            // sequence keeps the later reader list.
            List<MessageHasReadEntity.MessageHasReadMsg> msg = entity.getMsg();
            Map<Long, List<Long>> hasReadList = new HashMap<>();
            for (MessageHasReadEntity.MessageHasReadMsg readMsg : msg) {
                hasReadList.put(readMsg.getMsgSeq(), readMsg.getUserIds());
            }
            listener.onMessageHasRead(account, entity, hasReadList);
        }
    }


    @Override
    public void deleteMsgFavoritePush(int account, DeleteMsgFavoritePush response) {
        super.deleteMsgFavoritePush(account, response);
        L.d(TAG, "deleteMsgFavoritePush: ");
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onFavMessageCancel(account, response);
        }
    }

    @Override
    public void addMsgFavorite(int account, AddMsgFavorite response) {
        super.addMsgFavorite(account, response);
        L.d(TAG, "addMsgFavorite: %s", response.getType());
        // Only "push" type answers reach listeners.
        if (!"push".equals(response.getType())) {
            return;
        }

        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onFavMessageAdd(account, response);
        }
    }

    @Override
    public void getFixMsg(int account, FixMsgResult entity) {
        // Fixed-message lists and read states are forwarded unchanged.
        super.getFixMsg(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onFixedMessageList(account, entity);
        }
    }

    @Override
    public void readFixMsg(int account, ReadFixMsg entity) {
        super.readFixMsg(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onFixedMessageRead(account, entity);
        }
    }

    @Override
    public void setVPKConfig(int account, VPKConfig entity) {
        super.setVPKConfig(account, entity);
        // Both VPK config callbacks skip conference accounts before reaching listeners.
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.setVPKConfig(account, entity);
        }
    }

    @Override
    public void getVPKConfig(int account, VPKConfig entity) {
        super.getVPKConfig(account, entity);
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.getVPKConfig(account, entity);
        }
    }

    @Override
    public void updateGdmsPackageInfo(int account, GdmsPackageInfoEntity entity) {
        super.updateGdmsPackageInfo(account, entity);
        // After listeners, the package expiry check runs again with the new package data.
        if (isConfChat(account)) {
            return;
        }
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.updateGdmsPackageInfo(account, entity);
        }
        PackageExpiredDialogCtrl.getInstance().onGetExpiredTime(mApplication);
    }

    @Override
    public void modifyMsgFavoriteRemind(int account, AddMsgFavorite entity) {
        super.modifyMsgFavoriteRemind(account, entity);
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMessageReminderModify(account, entity);
        }
    }

    @Override
    public void onMsgFavoriteRemindList(int account, List<MsgFavoriteList.MsgFavoriteItem> entity) {
        super.onMsgFavoriteRemindList(account, entity);
        // After listeners, a bus event asks the app to show overdue reminders.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMessageReminderList(account, entity);
        }
        MessageBus.getDefault().post("show_message_reminder_overdue");
    }

    @Override
    public void onLoginExpiredRemindList(int account) {
        super.onLoginExpiredRemindList(account);
        L.d(TAG, "onLoginExpiredRemindList: ");
        // Only posts the overdue-reminder event; listeners are not told.
        MessageBus.getDefault().post("show_message_reminder_overdue");
    }

    @Override
    public void onShowRemindList(int account, List<MsgFavoriteList.MsgFavoriteItem> entity) {
        super.onShowRemindList(account, entity);
        // Listeners get every list. Dialogs are shown only when chat is enabled for the account.
        for (ChatMessageListener listener : chatMessageListeners) {
            listener.onMessageReminderShowList(account, entity);
        }

        if (!WavePrivilegeHelper.enableChat(account)) {
            return;
        }

        showReminderMessage(entity);
    }

    private void showReminderMessage(List<MsgFavoriteList.MsgFavoriteItem> entity) {
        // Nothing is shown while the app runs in the background or when the top activity is
        // missing, finishing or destroyed.
        if (ActivityManage.isBackgroundRunning()) {
            L.d(TAG, "onShowRemindList: app background running");
            return;
        }

        Activity top = ActivityManage.getTopActivity();
        if (top == null || top.isDestroyed() || top.isFinishing()) {
            L.d(TAG, "onShowRemindList: topActivity is null or destroyed");
            return;
        }
        // Dialogs must be created on the UI thread, so the work moves to the top activity's
        // thread.
        top.runOnUiThread(() -> showReminderMessage(top, entity));
    }

    private void showReminderMessage(Activity top, List<MsgFavoriteList.MsgFavoriteItem> entity) {
        // One dialog is shown per item, and then all of the items are marked as reminded.
        for (MsgFavoriteList.MsgFavoriteItem item : entity) {
            ChatReminderDialog dialog = new ChatReminderDialog(top);
            dialog.setReminderItem(item);
            dialog.show();
        }
        markReminderMessage(entity);
    }

    private void markReminderMessage(List<MsgFavoriteList.MsgFavoriteItem> entity) {
        // Collects the favorite ids in list order and marks them in RemindCache; an empty list
        // marks nothing.
        List<Long> idList = entity.stream().map(MsgFavoriteList.MsgFavoriteItem::getFavoriteId).collect(Collectors.toList());
        RemindCache.instance(UCMConfig.instance().getAppContext()).markRemindMsg(idList);
    }
}
