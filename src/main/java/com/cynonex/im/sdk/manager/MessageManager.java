package com.cynonex.im.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.DeleteContacts;
import com.cynonex.contact.entity.IMContacts;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.contact.sdk.PersonalContactsCache;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.JWebSocketClient;
import com.cynonex.im.sdk.common.BruteForceCoding;
import com.cynonex.im.sdk.common.E2eeUtil;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMFavoriteRemindCommon;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.SHA256;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.entity.IMDepartment;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.PushMissedCallsEntity;
import com.cynonex.im.sdk.enums.SessionType;
import com.cynonex.im.sdk.db.impl.IMContactsDaoImpl;
import com.cynonex.im.sdk.db.impl.IMSessionDaoImpl;
import com.cynonex.im.sdk.db.contact.IMContact;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.AtReadStatusResponseEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ConfChangeEntity;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ConfSessionEntity;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.DeleteMsgFavoriteResp;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.E2eeEntity;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResp;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.FocusSessionEntity;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMLoginResultEntity;
import com.cynonex.im.sdk.entity.IMRequest;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.SubscribeEntity;
import com.cynonex.im.sdk.entity.UnFixMsg;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UpdateUserCDREntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.im.sdk.entity.VoiceMailImModel;
import com.cynonex.im.sdk.entity.WaveReloadEntity;
import com.cynonex.im.sdk.enums.E2eeStatus;
import com.cynonex.im.sdk.enums.MessageSubType;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.remind.RemindCache;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Collections;

/**
 * Heart of the IM connection: keeps the per-account state (IMInfoEntity), sends requests over the
 * account's WebSocket and turns every frame the server sends into entities for IMListenerManage.
 * Account 0 is the user, account 1 the meeting chat. Listener callbacks run on the main thread.
 */
public class MessageManager {

    private static final String TAG = "MessageManager";

    /** A request with no answer after this long is reported through onRequestTimeout. */
    private static final long REQUEST_TIMEOUT = 30 * 1000L;

    /** Error code given to a history request that could not be sent. */
    private static final int ERROR_SEND_FAILED = 28;

    private static volatile MessageManager mInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Map<Integer, IMInfoEntity> mInfoEntity = new ConcurrentHashMap<>();
    private final Map<Long, PendingRequest> mPendingRequests = new ConcurrentHashMap<>();
    private final Map<Long, E2eeInfo> mE2eeMsgs = new ConcurrentHashMap<>();
    private final Map<Long, List<HistoryMsg.MessageItem>> mLocalHistory = new ConcurrentHashMap<>();
    private final List<Long> mSessionLastTids = new CopyOnWriteArrayList<>();
    private final Map<String, Long> mStatisticsRequests = new ConcurrentHashMap<>();
    private final Map<Long, ExtensionStatusList.ContactStatusList> mContactStateMap = new ConcurrentHashMap<>();

    /** Files sent in the meeting chat, by the tid of their message. */
    public final Map<Long, FileParameter> mConfFiles = new ConcurrentHashMap<>();

    private IMSession mMeetingSession;
    private final List<HistoryMsg.MessageItem> mMeetingHistory = new CopyOnWriteArrayList<>();
    private long mMeetingUnreadCount;
    private SubscribeEntity mMeetingSubscribe;
    private final Map<Long, SessionLasSeq.SessionLastList> mPollState = new ConcurrentHashMap<>();
    /** Polls and questionnaires open in the meeting: [0] polls, [1] questionnaires. */
    private final int[] mConfPollArray = new int[2];

    /** Push channel the app registered with (PushPlatform), -1 until set. */
    private int mPushType = -1;

    /** The plain text of an E2EE message kept until the server confirms the encrypted one. */
    public static class E2eeInfo {
        public String msgBody;
        public String blockMsgBody;

        E2eeInfo(String msgBody, String blockMsgBody) {
            this.msgBody = msgBody;
            this.blockMsgBody = blockMsgBody;
        }
    }

    private static class PendingRequest {
        final int account;
        final String action;
        final long sessionId;
        final long time = System.currentTimeMillis();

        PendingRequest(int account, String action, long sessionId) {
            this.account = account;
            this.action = action;
            this.sessionId = sessionId;
        }
    }

    private MessageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MessageManager instance(Context context) {
        if (mInstance == null) {
            synchronized (MessageManager.class) {
                if (mInstance == null) {
                    mInstance = new MessageManager(context);
                }
            }
        }
        return mInstance;
    }

    // ---------------------------------------------------------------- account state

    public IMInfoEntity getInfo(int account) {
        return mInfoEntity.get(account);
    }

    public void setInfo(int account, IMInfoEntity info) {
        mInfoEntity.put(account, info);
    }

    public Map<Integer, IMInfoEntity> getInfoEntity() {
        return mInfoEntity;
    }

    public void removeAccount(int account) {
        mInfoEntity.remove(account);
        Iterator<Map.Entry<Long, PendingRequest>> it = mPendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().account == account) {
                it.remove();
            }
        }
    }

    public JWebSocketClient getClient(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null ? null : info.getClient();
    }

    public String getToken(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null || info.getToken() == null ? "" : info.getToken();
    }

    public boolean isLoginSuccess(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info != null && info.isLogin();
    }

    public void resetHeartbeatCount(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null) {
            info.setHeartTimes(0);
        }
    }

    public void updatePushType(int type) {
        mPushType = type;
    }

    public boolean isFCM() {
        return mPushType == PushPlatform.FCM;
    }

    public double getMaxApiVersion(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null || info.getApiVersion() == null) {
            return 0;
        }
        return info.getApiVersion().getMax();
    }

    /** True when the server speaks API 1.4 or later, which hides sessions instead of deleting them. */
    public boolean isFP14(int account) {
        return getMaxApiVersion(account) >= 1.4;
    }

    public String getCompanyName(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null ? "" : info.getEnterpriseName();
    }

    public boolean enablePersonal(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info != null && info.getPersonalContactMax() > 0;
    }

    public boolean hasFinishedLiveChat(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info != null && info.hasFinishedLiveChat();
    }

    public String getLocalE2eeUUID(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null || info.getLocalE2eeUUID() == null ? "" : info.getLocalE2eeUUID();
    }

    public String getServerE2eeUUID(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null || info.getServerE2eeUUID() == null ? "" : info.getServerE2eeUUID();
    }

    /**
     * After a bundle was imported its uuid is the user's: it is kept for this server. IMSDK hands on
     * the uuid first, then the bundle (E2eeComponent's order).
     */
    public void importBundle(String uuid, String bundle) {
        IMInfoEntity entity = mInfoEntity.get(0);
        if (entity == null) {
            return;
        }
        IMLog.d(TAG, "importBundle uuid :" + uuid + ", bundle length :" + (bundle == null ? 0 : bundle.length()));
        entity.setLocalE2eeUUID(uuid);
        E2eeEntity e2eeEntity = new E2eeEntity();
        // kept under the name the login reads it by (IMSDK)
        e2eeEntity.setServer(IMSPUtil.getTableName(mContext));
        e2eeEntity.setUuid(uuid);
        IMUtil.updateUUID(mContext, e2eeEntity);
    }

    public IMRequestEntity resetE2eeRegister(int account, long tid) {
        String uuid = getLocalE2eeUUID(account);
        String bundle = TextUtils.isEmpty(uuid) ? "" : SignalJNI.instance().getBundle(uuid);
        Map<String, Object> map = MapUtils.resetE2eeRegister(mContext, tid, uuid, bundle);
        return new IMRequestEntity(sendClient(account, true, map), tid);
    }

    public void clearContactStateMap() {
        mContactStateMap.clear();
    }

    public void logoutMeeting() {
        mMeetingSession = null;
        mMeetingHistory.clear();
        mMeetingUnreadCount = 0;
        mMeetingSubscribe = null;
        mPollState.clear();
        mConfPollArray[0] = 0;
        mConfPollArray[1] = 0;
        mConfFiles.clear();
    }

    public void logoutUser() {
        mE2eeMsgs.clear();
        mLocalHistory.clear();
        mSessionLastTids.clear();
        mContactStateMap.clear();
    }

    public void addStatisticsRequest(String key, long value) {
        mStatisticsRequests.put(key, value);
    }

    // ---------------------------------------------------------------- sending

    public boolean sendClient(int account, Map map) {
        return sendClient(account, false, map);
    }

    /**
     * Sends one request; with {@code watch} its tid is kept until the answer comes, and reported
     * by onRequestTimeout when none comes in time.
     */
    @SuppressWarnings("unchecked")
    public boolean sendClient(int account, boolean watch, Map map) {
        IMInfoEntity info = mInfoEntity.get(account);
        JWebSocketClient client = info == null ? null : info.getClient();
        if (client == null || !client.isOpen()) {
            IMLog.d(TAG, "sendClient client not open, account :" + account);
            return false;
        }
        if (watch) {
            addRequestTid(account, map);
        }
        String json = IMJSONHelper.toJson(MapUtils.getResultMap(map));
        IMLog.d(TAG, "sendClient account :" + account + ", " + json);
        try {
            client.send(BruteForceCoding.message(json));
            return true;
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "sendClient", e);
            return false;
        }
    }

    public IMRequestEntity sendRequest(IMRequest request, boolean watch) {
        return new IMRequestEntity(sendClient(request.account, watch, request.params), request.tid);
    }

    public void addRequestTid(int account, Map<String, Object> request) {
        Object tid = request.get("tid");
        if (!(tid instanceof Number)) {
            return;
        }
        Object sessionId = request.get("sessionId");
        mPendingRequests.put(((Number) tid).longValue(), new PendingRequest(account, String.valueOf(request.get("action")),
                sessionId instanceof Number ? ((Number) sessionId).longValue() : 0));
    }

    public long addSessionLastTid(long tid, boolean isForeground) {
        mSessionLastTids.add(tid);
        return tid;
    }

    public long addUserGetSessionLastMsgSeqTid(long tid, boolean isUser) {
        mSessionLastTids.add(tid);
        if (isUser) {
            mLiveChatListTids.add(tid);
        }
        return tid;
    }

    /** Tids of the live-chat list requests (IMSDK.getLiveChatSessionList): their answers are that list. */
    private final List<Long> mLiveChatListTids = new CopyOnWriteArrayList<>();

    public void setSessionListTid(int account, long tid) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null) {
            info.setSessionListTid(tid);
        }
    }

    public void updateAtTid(int account, long tid) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null) {
            info.addAtReadTid(tid);
        }
    }

    public void sendHistoryMsg(int account, Map map) {
        if (!sendClient(account, true, map)) {
            HistoryMsg entity = new HistoryMsg();
            Object tid = map.get("tid");
            entity.setTid(tid instanceof Number ? ((Number) tid).longValue() : 0);
            entity.setErrorCode(ERROR_SEND_FAILED);
            sendHistoryError(account, entity);
        }
    }

    public void sendHistoryError(int account, HistoryMsg msg) {
        post(() -> IMListenerManage.instance().getHistoryMsg(account, msg));
    }

    public void addE2eeMsg(long tid, String msgBody, String blockMsgBody) {
        mE2eeMsgs.put(tid, new E2eeInfo(msgBody, blockMsgBody));
    }

    public E2eeInfo getE2eeBody(long tid) {
        return mE2eeMsgs.get(tid);
    }

    /** Sends the message of an encrypted file once its upload is done. */
    public void sendE2eeFileOnResponse(HistoryMsg.MessageItem item) {
        Map<String, Object> map = MapUtils.sendMsg(item.getTid(), item.getSessionId(), item.getMsgType(), null,
                item.getMsgBody(), item.getBlockMsgBody(), item.getName(), null, true, getLocalE2eeUUID(0));
        if (!sendClient(0, true, map)) {
            item.setErrorCode(ERROR_SEND_FAILED);
            post(() -> IMListenerManage.instance().sendMsgResponse(0, item));
        }
    }

    /**
     * Called by the scheduler: every watched request older than the timeout is dropped and
     * reported, grouped by account.
     */
    public void onRequestTimeout() {
        long now = System.currentTimeMillis();
        Map<Integer, Map<Long, IMTimeoutEntity>> timeouts = new ConcurrentHashMap<>();
        Iterator<Map.Entry<Long, PendingRequest>> it = mPendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, PendingRequest> entry = it.next();
            PendingRequest request = entry.getValue();
            if (now - request.time > REQUEST_TIMEOUT) {
                it.remove();
                Map<Long, IMTimeoutEntity> map = timeouts.get(request.account);
                if (map == null) {
                    map = new ConcurrentHashMap<>();
                    timeouts.put(request.account, map);
                }
                map.put(entry.getKey(), new IMTimeoutEntity(entry.getKey(), request.action, request.sessionId));
            }
        }
        for (Map.Entry<Integer, Map<Long, IMTimeoutEntity>> entry : timeouts.entrySet()) {
            post(() -> IMListenerManage.instance().onRequestTimeout(entry.getKey(), entry.getValue()));
        }
    }

    // ---------------------------------------------------------------- local data

    public IMSessionListEntity getSessionList(int account) {
        IMSessionListEntity entity = new IMSessionListEntity();
        IMInfoEntity info = mInfoEntity.get(account);
        entity.setSessionList(info == null || info.getSessionList() == null ? new ArrayList<>() : info.getSessionList());
        if (info != null) {
            entity.setSessionDraftMap(info.getSessionDraftMap());
        }
        return entity;
    }

    public IMSession getSession(int account, long sessionId) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null || info.getSessionList() == null) {
            return null;
        }
        for (IMSession session : info.getSessionList()) {
            if (session.getSessionId() == sessionId) {
                return session;
            }
        }
        return null;
    }

    public void deleteSession(int account, long sessionId) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null && info.getSessionList() != null) {
            info.getSessionList().removeIf(session -> session.getSessionId() == sessionId);
            info.getUnreadStatus().remove(sessionId);
        }
        if (account == IMSDK.ACCOUNT_USER) {
            IMSessionDaoImpl.deleteSessionAndMsg(mContext, sessionId, true);
        }
    }

    public void handlerLocalSessionList(List<IMSession> sessions, Map<Long, String> drafts) {
        IMInfoEntity info = mInfoEntity.get(0);
        if (info != null) {
            info.setSessionList(new CopyOnWriteArrayList<>(sessions));
            if (drafts != null) {
                info.getSessionDraftMap().putAll(drafts);
            }
        }
        IMSessionListEntity entity = new IMSessionListEntity();
        entity.setSessionList(sessions);
        entity.setSessionDraftMap(drafts);
        post(() -> IMListenerManage.instance().onLocalSessionList(0, entity, drafts));
    }

    public String getSessionDraft(int account, long sessionId) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null ? null : info.getSessionDraftMap().get(sessionId);
    }

    public void saveSessionDraft(int account, long sessionId, String draft) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(draft)) {
            info.getSessionDraftMap().remove(sessionId);
            IMDBCommon.deleteSessionDraft(mContext, sessionId);
        } else {
            info.getSessionDraftMap().put(sessionId, draft);
            IMDBCommon.insertSessionDraft(mContext, draft, sessionId);
        }
    }

    public Map<Long, UnreadStatus.UnreadList> getUnReadMap(int account) {
        IMInfoEntity info = mInfoEntity.get(account);
        return info == null ? new ConcurrentHashMap<>() : info.getUnreadStatus();
    }

    /** Marks a session read up to msgSeq locally and tells the unread listeners; the request itself is sent by the caller. */
    public void readMsg(int account, long sessionId, long msgSeq, String mid, Long tid) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null) {
            UnreadStatus.UnreadList unread = info.getUnreadStatus().get(sessionId);
            if (unread != null) {
                unread.setUnreadCount(0);
                unread.setLastReadSeq(msgSeq);
                pushUnread(account, info);
            }
        }
        if (account == IMSDK.ACCOUNT_USER) {
            IMSessionDaoImpl.updateSessionLastRead(mContext, sessionId, msgSeq);
        }
    }

    public long getSessionLastSeq(int account, long sessionId) {
        SessionLasSeq.SessionLastList last = getSessionLast(account, sessionId);
        return last == null ? 0 : last.getLastMsgSeq();
    }

    public long getSessionBeginSeq(int account, long sessionId) {
        SessionLasSeq.SessionLastList last = getSessionLast(account, sessionId);
        return last == null ? 0 : last.getBeginSeq();
    }

    private SessionLasSeq.SessionLastList getSessionLast(int account, long sessionId) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null) {
            return null;
        }
        SessionLasSeq.SessionLastList last = info.getSessionLastSeqMap().get(sessionId);
        return last != null ? last : info.getLiveChatSessionLastSeqMap().get(sessionId);
    }

    public IMSession getMeetingSession() {
        return mMeetingSession;
    }

    public long getMeetingUnreadCount() {
        return mMeetingUnreadCount;
    }

    public SubscribeEntity getMeetingSubscribe() {
        return mMeetingSubscribe;
    }

    public List<HistoryMsg.MessageItem> getMeetingHistory() {
        return mMeetingHistory;
    }

    public int[] getConfPollArray() {
        return mConfPollArray;
    }

    public SessionLasSeq.SessionLastList getPollState(int account, long sessionId) {
        return mPollState.get(sessionId);
    }

    /**
     * Meeting messages before msgSeq when {@code type} is true (as a page back, IMSDK's local
     * range), else from it on, at most msgCnt, in sequence order.
     */
    public List<HistoryMsg.MessageItem> selectMeetingHistoryList(int account, boolean type, long msgSeq, int msgCnt) {
        List<HistoryMsg.MessageItem> result = new ArrayList<>();
        List<HistoryMsg.MessageItem> all = new ArrayList<>(mMeetingHistory);
        all.sort((a, b) -> Long.compare(a.getMsgSeq(), b.getMsgSeq()));
        if (!type) {
            for (HistoryMsg.MessageItem item : all) {
                if (item.getMsgSeq() >= msgSeq && result.size() < msgCnt) {
                    result.add(item);
                }
            }
        } else {
            for (int i = all.size() - 1; i >= 0 && result.size() < msgCnt; i--) {
                if (all.get(i).getMsgSeq() < msgSeq) {
                    result.add(0, all.get(i));
                }
            }
        }
        return result;
    }

    /** Keeps the locally held part of a history request, merged with the server's answer. */
    public void putHistory(int account, long tid, List<HistoryMsg.MessageItem> list) {
        mLocalHistory.put(tid, new ArrayList<>(list));
    }

    /** The small preview of an image on the file server. */
    public String getSmallImagePath(int account, long sessionId, long fileId) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null) {
            return "";
        }
        return "https://" + info.getHttpsAddr() + "/gsim/files/download?token=" + info.getToken()
                + "&tid=" + MapUtils.getTransactionid() + "&sessionId=" + sessionId + "&fileId=" + fileId + "&preview=1";
    }

    // ---------------------------------------------------------------- reminders

    public void onMsgFavoriteRemindList(List<MsgFavoriteList.MsgFavoriteItem> list) {
        post(() -> IMListenerManage.instance().onMsgFavoriteRemindList(0, list));
    }

    public void onShowRemindList(List<MsgFavoriteList.MsgFavoriteItem> list) {
        post(() -> IMListenerManage.instance().onShowRemindList(0, list));
    }

    public void onLoginExpiredRemindList() {
        post(() -> IMListenerManage.instance().onLoginExpiredRemindList(0));
    }

    // ---------------------------------------------------------------- receiving

    public void handlerCloseIM(int account, int code, String reason) {
        post(() -> IMListenerManage.instance().close(account, code, reason, true));
    }

    public void handlerOnError(int account, Exception e) {
        post(() -> IMListenerManage.instance().onError(account, e));
    }

    /**
     * History that arrived outside a request (from a push): stored, and handed to the listeners
     * when {@code notify} is set.
     */
    public void getUserHistoryMsg(int account, HistoryMsg historyMsg, boolean notify) {
        if (historyMsg == null || historyMsg.getMsgList() == null) {
            return;
        }
        for (HistoryMsg.MessageItem item : historyMsg.getMsgList()) {
            if (account == IMSDK.ACCOUNT_USER) {
                IMDBCommon.insertMsgThread(mContext, item);
            } else {
                addMeetingMessage(item);
            }
        }
        if (notify) {
            post(() -> IMListenerManage.instance().getHistoryMsg(account, historyMsg));
        }
    }

    /**
     * One message from the server: the body sits under "im", with its action, type (req, resp or
     * push) and the tid of the request it answers.
     */
    public void handlerMessage(int account, String json) {
        IMLog.d(TAG, "handlerMessage account :" + account + ", " + json);
        JsonObject im;
        IMBaseEntity base;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            im = root.getAsJsonObject("im");
            base = IMJSONHelper.parseGson(json, IMBaseEntity.class);
        } catch (Exception e) {
            IMLog.e(TAG, "handlerMessage not a json message: " + e);
            return;
        }
        if (im == null || base == null || base.getIm() == null) {
            return;
        }
        IMBaseEntity.Im head = base.getIm();
        String action = head.getAction() == null ? "" : head.getAction();
        boolean isPush = "push".equals(head.getType());
        if (!isPush) {
            mPendingRequests.remove(head.getTid());
        }
        try {
            dispatch(account, action, isPush, im, head.getTid());
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "handlerMessage " + action, e);
        }
        post(() -> IMListenerManage.instance().onResponse(account, base, json));
    }

    private void dispatch(int account, String action, boolean isPush, JsonObject im, long tid) {
        IMListenerManage l = IMListenerManage.instance();
        switch (action) {
            case "login":
                onLogin(account, im);
                break;
            case "logout":
                if (isPush) {
                    int code = parse(im, BaseResponse.class).getErrorCode();
                    post(() -> l.pushLogout(account, code));
                } else {
                    post(() -> l.logout(account));
                }
                break;
            case "getSessionList":
                if (account == IMSDK.ACCOUNT_CONF) {
                    // The meeting's entry carries its polls' state (MeetingPollUtil reads it).
                    putPollState(parse(im, SessionLasSeq.class));
                }
                onSessionList(account, parse(im, IMSessionListEntity.class));
                break;
            case "getUserGroupSessionList": {
                IMSessionListEntity entity = IMUtil.parseUserGroupSessionList(im.toString());
                post(() -> l.getUserGroupSessionList(account, entity));
                break;
            }
            case "updatePollStat": {
                Map<Long, SessionLasSeq.SessionLastList> state = putPollState(parse(im, SessionLasSeq.class));
                post(() -> l.onPollState(account, state));
                break;
            }
            case "getContactList":
                onContactList(account, parse(im, IMContacts.class));
                break;
            case "getDepartment":
                onDepartment(account, im);
                break;
            case "sendMsg":
                onMessage(account, isPush, parse(im, HistoryMsg.MessageItem.class));
                break;
            case "getHistoryMsg":
            case "getSpecifiedMsg":
                onHistory(account, action, parse(im, HistoryMsg.class));
                break;
            case "getUnreadStatus":
                onUnread(account, parse(im, UnreadStatus.class));
                break;
            case "createSession": {
                IMCreateSession entity = parse(im, IMCreateSession.class);
                post(() -> l.createSession(account, entity));
                break;
            }
            case "addSessionMember": {
                ChangeSessionMember entity = parse(im, ChangeSessionMember.class);
                post(() -> l.changeGroupMember(account, entity));
                break;
            }
            case "deleteSessionMember": {
                DeleteSessionMember entity = parse(im, DeleteSessionMember.class);
                post(() -> l.deleteSessionMember(account, entity));
                break;
            }
            case "leaveSession":
                postBase(im, entity -> l.leaveGroup(account, entity));
                break;
            case "deleteSession":
                postBase(im, entity -> l.deleteGroup(account, entity));
                break;
            case "getSessionMemberInfo": {
                AllGroupMember entity = parse(im, AllGroupMember.class);
                post(() -> l.getGroupMember(account, entity));
                break;
            }
            case "changeSessionName":
                postBase(im, entity -> l.changeGroupName(account, entity));
                break;
            case "sessionRead":
                postBase(im, entity -> l.sessionRead(account, entity));
                break;
            case "delMsg":
                postBase(im, entity -> l.deleteMsg(account, entity));
                break;
            case "ownerTransfer":
                postBase(im, entity -> l.ownerTransfer(account, entity));
                break;
            case "setViewChatHistory":
                postBase(im, entity -> l.setViewChatHistory(account, entity));
                break;
            case "getViewChatHistory":
                postBase(im, entity -> l.getViewChatHistory(account, entity));
                break;
            case "fwdSend":
                postBase(im, entity -> l.fwdSend(account, entity));
                break;
            case "favoriteContactUser":
                postBase(im, entity -> l.favoriteContactUser(account, entity));
                break;
            case "addPersonalContactUser":
            case "modifyPersonalContactUser":
            case "deletePersonalContactUser":
            case "getPersonalContactUser":
                onPersonalContacts(account, action, im);
                break;
            case "hideSession":
                postBase(im, entity -> l.hideSession(account, entity));
                break;
            case "resetIcon":
                postBase(im, entity -> l.onResetGroupIcon(account, entity));
                break;
            case "bindConfSession":
                postBase(im, entity -> l.bindConfSession(account, entity.getErrorCode() == 0, entity));
                break;
            case "setSessionOnTop": {
                SessionStatusCommonResponse entity = parse(im, SessionStatusCommonResponse.class);
                post(() -> l.setSessionOnTop(account, entity));
                break;
            }
            case "sessionDoNotDisturb": {
                SessionStatusCommonResponse entity = parse(im, SessionStatusCommonResponse.class);
                post(() -> l.sessionDoNotDisturb(account, entity));
                break;
            }
            case "updateGroupIcon": {
                UpdateGroupIconResponse entity = parse(im, UpdateGroupIconResponse.class);
                post(() -> l.updateGroupIcon(account, entity));
                break;
            }
            case "getBindConf": {
                BindConf entity = parse(im, BindConf.class);
                post(() -> l.getBindConf(account, entity));
                break;
            }
            case "getUserConfig": {
                UserConfigEntity entity = parse(im, UserConfigEntity.class);
                post(() -> l.onGetUserConfig(account, entity));
                break;
            }
            case "modifyUserConfig": {
                UserConfigEntity entity = parse(im, UserConfigEntity.class);
                post(() -> l.onModifyUserConfig(account, entity));
                break;
            }
            case "getExtensionStatusList": {
                // The whole list answers the request; a push carries the users whose status changed.
                ExtensionStatusList entity = parse(im, ExtensionStatusList.class);
                if (entity.getStatusList() != null) {
                    for (ExtensionStatusList.ContactStatusList status : entity.getStatusList()) {
                        mContactStateMap.put(status.getU(), status);
                    }
                    if (account == IMSDK.ACCOUNT_USER && isPush) {
                        IMContactCache.instance().updateContactStatus(entity.getStatusList());
                    } else if (account == IMSDK.ACCOUNT_USER) {
                        IMContactCache.instance().updateAllContactStatus(entity.getStatusList());
                    }
                    post(() -> l.updateAccountDetailStatus(account, entity.getStatusList()));
                }
                break;
            }
            case "focusSession": {
                FocusSessionEntity entity = parse(im, FocusSessionEntity.class);
                post(() -> l.focusSession(account, entity));
                break;
            }
            case "sessionHasRead": {
                SessionHasRead entity = parse(im, SessionHasRead.class);
                post(() -> IMListenerManage.instance().sessionHasRead(account, entity));
                break;
            }
            case "getUserTimeZone": {
                List<ContactsTimeZone> zones = im.has("timeZoneList")
                        ? IMJSONHelper.toList(im.get("timeZoneList").toString(), ContactsTimeZone.class) : new ArrayList<>();
                int errorCode = im.has("errorCode") ? im.get("errorCode").getAsInt() : 0;
                post(() -> IMListenerManage.instance().onContactsTimezoneList(account, errorCode, zones));
                break;
            }
            case "inputting": {
                InputtingEntity entity = parse(im, InputtingEntity.class);
                post(() -> l.inputting(account, entity));
                break;
            }
            case "getSessionInfo": {
                // Chats asked for by id, as a chat's settings do for one not in the session list.
                List<SessionInfo.SessionList> list = im.has("sessionList")
                        ? IMJSONHelper.toList(im.get("sessionList").toString(), SessionInfo.SessionList.class) : new ArrayList<>();
                post(() -> l.getSessionInfo(account, list));
                break;
            }
            case "getAllSessionMemberInfo": {
                AllSessionMemberInfo entity = parse(im, AllSessionMemberInfo.class);
                post(() -> l.updateAllSessionMemberInfo(account, entity));
                break;
            }
            case "createConfSession": {
                CreateConfSessionEntity entity = parse(im, CreateConfSessionEntity.class);
                post(() -> l.createConfSession(account, entity));
                break;
            }
            case "getFileList": {
                FileListEntity entity = parse(im, FileListEntity.class);
                post(() -> l.onChatFiles(account, entity));
                break;
            }
            case "getImageList": {
                ImageListEntity entity = parse(im, ImageListEntity.class);
                post(() -> l.onChatImageList(account, entity));
                break;
            }
            case "getFwdMsg": {
                HistoryMsg entity = parse(im, HistoryMsg.class);
                post(() -> l.onForwardMergeMsgHistory(account, entity));
                break;
            }
            case "searchChat": {
                HistoryMsg entity = parse(im, HistoryMsg.class);
                List<HistoryMsg.MessageItem> list = entity.getMsgList() == null ? new ArrayList<>() : entity.getMsgList();
                post(() -> l.onSearchMessage(account, list));
                break;
            }
            case "getConfChatInfo": {
                ConfInfoEntity entity = parse(im, ConfInfoEntity.class);
                post(() -> l.onConferenceInfo(account, entity));
                break;
            }
            case "setAllowOtherInviteGroupMember": {
                AllowInviteEntity entity = parse(im, AllowInviteEntity.class);
                post(() -> l.onOtherInviteChanged(account, entity));
                break;
            }
            case "e2eeGetBundle": {
                E2eeGetBundleEntity entity = parse(im, E2eeGetBundleEntity.class);
                post(() -> l.e2eeGetBundle(account, entity));
                break;
            }
            case "e2eeRegister": {
                BaseResponse entity = parse(im, BaseResponse.class);
                IMInfoEntity info = mInfoEntity.get(account);
                // The registered key is the one the server now holds for the user.
                if (info != null && entity.getErrorCode() == 0 && im.has("uuid")) {
                    info.setServerE2eeUUID(im.get("uuid").getAsString());
                }
                post(() -> l.e2eeRegister(account, entity.getErrorCode(), entity.getSessionId()));
                break;
            }
            case "messageHasRead": {
                MessageHasReadEntity entity = parse(im, MessageHasReadEntity.class);
                IMDBCommon.updateAtRead(mContext, entity);
                post(() -> l.onMessageHasRead(account, entity));
                break;
            }
            case "getReadStatus": {
                AtReadStatusResponseEntity entity = parse(im, AtReadStatusResponseEntity.class);
                IMInfoEntity info = mInfoEntity.get(account);
                if (info != null) {
                    info.removeAtReadTid(tid);
                }
                IMDBCommon.updateGetReadStatus(mContext, entity);
                post(() -> l.onGetReadStatus(account, entity));
                break;
            }
            case "addMsgFavorite": {
                AddMsgFavorite entity = parse(im, AddMsgFavorite.class);
                // a message saved with a reminder ("Remind me later") is kept by the remind cache
                RemindCache.instance(mContext).addFavoriteRemind(entity.getMsg() == null ? new ArrayList<>() : entity.getMsg());
                post(() -> l.addMsgFavorite(account, entity));
                break;
            }
            case "deleteMsgFavorite": {
                if (isPush) {
                    // Saved messages were removed (from this login or another): the lists drop them.
                    DeleteMsgFavoritePush push = parse(im, DeleteMsgFavoritePush.class);
                    RemindCache.instance(mContext).deleteFavoriteRemind(push.getFavoriteIds() == null ? new ArrayList<>() : push.getFavoriteIds());
                    post(() -> l.deleteMsgFavoritePush(account, push));
                    break;
                }
                DeleteMsgFavoriteResp entity = parse(im, DeleteMsgFavoriteResp.class);
                post(() -> l.deleteMsgFavoriteResp(account, entity));
                break;
            }
            case "deleteChatWindow": {
                // A chat (sessionId 0: every chat) was deleted from the list, here or at another
                // login: its local copy goes, and the list is asked for again.
                BaseResponse entity = parse(im, BaseResponse.class);
                if (entity.getErrorCode() == 0) {
                    IMInfoEntity info = mInfoEntity.get(account);
                    for (IMSession session : info == null || info.getSessionList() == null ? new ArrayList<IMSession>() : info.getSessionList()) {
                        if (entity.getSessionId() <= 0 || session.getSessionId() == entity.getSessionId()) {
                            deleteSession(account, session.getSessionId());
                        }
                    }
                    sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
                    int sessionType = im.has("sessionType") ? im.get("sessionType").getAsInt() : 0;
                    post(() -> l.onDeleteChatWindow(account, sessionType, entity.getSessionId()));
                }
                break;
            }
            case "forwardFileMessage": {
                ForwardFileMessage entity = parse(im, ForwardFileMessage.class);
                post(() -> l.forwardFileMessage(account, entity));
                break;
            }
            case "getConfSession": {
                ConfSessionEntity entity = parse(im, ConfSessionEntity.class);
                post(() -> l.onConfSession(account, entity));
                break;
            }
            case "getMsgFavoriteList": {
                MsgFavoriteList entity = parse(im, MsgFavoriteList.class);
                post(() -> l.onMsgFavoriteList(account, entity));
                break;
            }
            case "getMsgFavoriteRemindList": {
                MsgFavoriteList entity = parse(im, MsgFavoriteList.class);
                List<MsgFavoriteList.MsgFavoriteItem> list = entity.getMsg() == null ? new ArrayList<>() : entity.getMsg();
                ThreadManager.execute(() -> IMFavoriteRemindCommon.saveRemindFavoriteList(mContext, list));
                // the remind cache keeps them (its timer shows each when due) and hands them to the listeners
                RemindCache.instance(mContext).getRemindList(list);
                break;
            }
            case "modifyMsgFavoriteRemind": {
                AddMsgFavorite entity = parse(im, AddMsgFavorite.class);
                post(() -> l.modifyMsgFavoriteRemind(account, entity));
                RemindCache.instance(mContext).modifyMsgFavoriteRemind(entity.getMsg() == null ? new ArrayList<>() : entity.getMsg());
                break;
            }
            case "fixMsg":
                if (isPush) {
                    // Messages of a chat were pinned: the session list brings the chat's new count of pins.
                    sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
                    FixMsgResp entity = parse(im, FixMsgResp.class);
                    post(() -> l.fixMsg(account, entity));
                }
                break;
            case "unFixMsg":
                if (isPush) {
                    // A pin of a chat was removed: the session list brings the chat's new count of pins.
                    sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
                    UnFixMsg entity = parse(im, UnFixMsg.class);
                    post(() -> l.unFixMsg(account, entity));
                }
                break;
            case "getFixMsg": {
                FixMsgResult entity = parse(im, FixMsgResult.class);
                post(() -> l.getFixMsg(account, entity));
                break;
            }
            case "getPollList": {
                PollListEntity entity = parse(im, PollListEntity.class);
                post(() -> l.onPollList(account, entity));
                break;
            }
            case "getSessionLastMsgSeq": {
                // Each answer tells whether the user has a processed live chat (the chat tab's menu
                // offers their list); the answer to a live-chat list request lists them.
                SessionLasSeq lastSeq = parse(im, SessionLasSeq.class);
                IMInfoEntity info = mInfoEntity.get(account);
                if (info != null && lastSeq.getErrorCode() == 0) {
                    info.setFinishedLiveChat(lastSeq.getHasFinishedLiveChat() == 1);
                }
                if (mLiveChatListTids.remove(Long.valueOf(tid))) {
                    IMSessionListEntity entity = parse(im, IMSessionListEntity.class);
                    Map<Long, String> drafts = info == null ? null : info.getSessionDraftMap();
                    post(() -> l.sessionList(account, true, entity, drafts));
                } else {
                    // Each chat's last seq, the members whose avatars make its picture and its member count.
                    post(() -> l.updateGroupIcon(account, lastSeq));
                }
                break;
            }
            case "getUserLiveChat": {
                GetUserLiveChatEntity entity = parse(im, GetUserLiveChatEntity.class);
                post(() -> l.getUserLiveChat(account, entity));
                break;
            }
            case "setUserLiveChatEnable": {
                GetUserLiveChatEntity entity = parse(im, GetUserLiveChatEntity.class);
                post(() -> l.setUserLiveChatEnable(account, entity));
                break;
            }
            case "updateUserLiveChat": {
                UpdateUserLiveChat entity = parse(im, UpdateUserLiveChat.class);
                post(() -> l.updateUserLiveChat(account, entity));
                break;
            }
            case "getVPKConfig": {
                VPKConfig entity = parse(im, VPKConfig.class);
                storeVpk(account, entity);
                post(() -> l.getVPKConfig(account, entity));
                break;
            }
            case "setVPKConfig": {
                VPKConfig entity = parse(im, VPKConfig.class);
                storeVpk(account, entity);
                post(() -> l.setVPKConfig(account, entity));
                break;
            }
            case "updateUserCDR": {
                // The user's call history changed on the server: its new seq and missed-call count.
                UpdateUserCDREntity entity = parse(im, UpdateUserCDREntity.class);
                post(() -> {
                    CdrSeqManager.updateSeq(account, entity.getSeq(), entity.getUnread());
                    l.updateUserCDR(account, entity);
                });
                break;
            }
            case "modifyContactUser":
            case "addContactUser":
                // Contact changes pushed by the server, with "contactList" and "externalContactList".
                post(() -> IMContactCache.instance().modifyContact(action, im.toString()));
                break;
            case "deleteContactUser": {
                DeleteContacts entity = parse(im, DeleteContacts.class);
                if (entity.getUserIds() != null) {
                    IMContactCache.instance().deleteContacts(entity.getUserIds());
                }
                break;
            }
            case "waveReload": {
                // A meeting of the user's was scheduled, edited, cancelled or ended: the lists reload.
                WaveReloadEntity entity = parse(im, WaveReloadEntity.class);
                post(() -> l.onMeetingListReload(entity.getConfType()));
                break;
            }
            case "confChange": {
                // Conference rooms turned busy or idle.
                ConfChangeEntity entity = parse(im, ConfChangeEntity.class);
                post(() -> l.onConfChange(entity.getBody()));
                break;
            }
            case "subscribe":
                mMeetingSubscribe = parse(im, SubscribeEntity.class);
                break;
            case "pushMissedCalls": {
                // A call to the user went unanswered: the phone shows it at once.
                PushMissedCallsEntity entity = parse(im, PushMissedCallsEntity.class);
                post(() -> l.pushMissedCalls(account, entity));
                break;
            }
            case "allowAppNotify":
                if (isPush && im.has("allowAppNotify")) {
                    // The user's PC turned the phone's chat notifications off (0) or on.
                    int allow = im.get("allowAppNotify").getAsInt();
                    post(() -> l.allowAppNotify(account, allow));
                }
                break;
            case "updateInActiveTimeOut":
                if (isPush && im.has("inActiveTimeout")) {
                    // The PC's inactive timeout: while it is set the phone's notifications are muted.
                    int timeout = im.get("inActiveTimeout").getAsInt();
                    long changeTime = im.has("changeTime") ? im.get("changeTime").getAsLong() : 0;
                    post(() -> l.updateInActiveTimeout(account, timeout, changeTime));
                }
                break;
            case "setAppNotifyDisable": {
                BaseResponse entity = parse(im, BaseResponse.class);
                int status = im.has("status") ? im.get("status").getAsInt() : 0;
                post(() -> l.setAppNotifyDisable(account, isPush ? "push" : "resp", status, entity.getErrorCode()));
                break;
            }
            case "pushAnsweredElseCalls": {
                // A call that rang here was answered at another of the user's logins: named as a ringing line names its caller.
                PushMissedCallsEntity entity = parse(im, PushMissedCallsEntity.class);
                String caller = TextUtils.isEmpty(entity.getCallerName()) ? entity.getCallerNum() : entity.getCallerName();
                post(() -> l.onReadAnsweredElseCalls(account, caller));
                break;
            }
            case "pushVoiceMail": {
                // A voicemail message was left for the user.
                VoiceMailImModel entity = parse(im, VoiceMailImModel.class);
                post(() -> l.pushVoiceMail(account, entity));
                break;
            }
            case "deviceList":
                // The user's logins changed (a computer came or went): the device types now.
                onDeviceList(account, parse(im, IMLoginResultEntity.class).getDeviceList());
                break;
            case "getDeviceList": {
                // The user's computer logins, each by the QR id it logged in with.
                List<QrIdDeviceList.Device> devices = parse(im, QrIdDeviceList.class).getDeviceList();
                post(() -> l.qrIdDevice(account, devices == null ? new ArrayList<>() : devices));
                break;
            }
            default:
                // Answers to requests made through the chat IMRequest are delivered by onResponse.
                IMLog.d(TAG, "dispatch by onResponse only :" + action);
                break;
        }
    }

    /** The device types the user is logged in on (IMSDK.getDeviceList), told to the listeners. */
    private void onDeviceList(int account, List<String> devices) {
        post(() -> {
            IMContactCache.instance().updateDeviceList(account, devices);
            IMListenerManage.instance().deviceList(account, devices);
        });
    }

    /** The user's VPK keys as the server last told them; the VPK list reads them back (VpkPageCache). */
    private void storeVpk(int account, VPKConfig entity) {
        if (account == IMSDK.ACCOUNT_USER && entity.getErrorCode() == 0) {
            IMSPUtil.setVPKSeq(mContext, entity.getVpkSeq());
            IMSPUtil.setVPKContent(mContext, entity.getVPKContent());
            IMSPUtil.setVpkLoaded(mContext, true);
        }
    }

    private void onLogin(int account, JsonObject im) {
        IMLoginResultEntity result = parse(im, IMLoginResultEntity.class);
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null && result.getErrorCode() == 0) {
            info.setLogin(true);
            info.setHeartTimes(0);
            if (!TextUtils.isEmpty(result.getToken())) {
                info.setToken(result.getToken());
                if (account == IMSDK.ACCOUNT_USER) {
                    IMSPUtil.setUserToken(mContext, result.getToken());
                }
            }
            info.setUserId(result.getUser_id());
            // Stored before the requests below, which ask isFP14 for their flags.
            info.setApiVersion(result.getApiVersion());
            if (account == IMSDK.ACCOUNT_USER) {
                // The user's local database is named after the account and user id of this login.
                long userId = result.getUser_id();
                // Opened before the requests below, whose answers are stored in it (this is the socket's thread).
                UserLocalDataManager.instance(mContext).createDB(account, info.getUser(), userId);
                sendClient(account, MapUtils.getContactList(MapUtils.getTransactionid(), Collections.singletonList("all")));
                sendClient(account, MapUtils.getDepartment(MapUtils.getTransactionid()));
                sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
                // The chat list's and the chat tab's unread counts.
                sendClient(account, MapUtils.getUnreadStatus(MapUtils.getTransactionid(), null, true));
                sendClient(account, MapUtils.buildParamPersonalContactsList(MapUtils.getTransactionid()));
                // Every user's status (available, busy, ...), which contacts and chats show beside them.
                sendClient(account, MapUtils.getExtensionStatusList(MapUtils.getTransactionid()));
                // Whether the user has processed live chats (hasFinishedLiveChat).
                sendClient(account, MapUtils.getSessionLastMsgSeq(MapUtils.getTransactionid(), null, true, false, isFP14(account) ? 1 : 0));
                // The saved messages' reminders, which the remind cache shows as they come due.
                sendClient(account, MapUtils.getMsgFavoriteRemindList(MapUtils.getTransactionid()));
                onDeviceList(account, result.getDeviceList());
            } else {
                // The meeting login's session list names the meeting's chat session (onSessionList).
                sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
            }
            info.setServerId(result.getServerId());
            if (account == IMSDK.ACCOUNT_USER) {
                // Read by IMSDK at the next login; usage statistics are kept under this server.
                IMSPUtil.setServerId(mContext, result.getServerId());
                StatisticsManager.instance(mContext).setServerId(result.getServerId());
            }
            info.setEnterpriseName(result.getEnterpriseName());
            info.setContentEncoding(result.getContentEncoding());
            info.setMaxFileSize(result.getMaxFileSize());
            info.setE2ee(result.getE2ee());
            info.setServerE2eeUUID(result.getUuid());
            if (account == IMSDK.ACCOUNT_USER && result.getE2ee() == 1) {
                E2eeUtil.register(mContext, info);
            }
            info.setPersonalContactMax(result.getPersonalContactMax());
            info.setReadReceipt(result.getReadReceipt());
            info.setLiveChat(result.getLiveChat());
            info.setPackageState(result.getPackageState());
            info.setPackageExpiration(result.getPackageExpiration());
            if (result.getVisibleType() != null) {
                info.setVisibleType(result.getVisibleType());
                info.setVisibleDepId(result.getVisibleDepId());
            }
        } else if (info != null && im.has("challenge") && !TextUtils.isEmpty(im.get("challenge").getAsString())) {
            // The token was refused: log in again with the password, hashed with the challenge.
            String challenge = im.get("challenge").getAsString();
            String password = SHA256.getSHA256(info.getPassword() + challenge);
            Map<String, Object> map = MapUtils.loginIM(mContext, info.getUser(), challenge, password, info.getEnterpriseId(),
                    info.getDeviceId(), info.getInstance(), info.getConfId(), 0, info.getName(), info.getExtension(), info.getUUID(),
                    account == IMSDK.ACCOUNT_CONF, true, info.isCloud(), IMUtil.getLanguage(), isFCM());
            addRequestTid(account, map);
            JWebSocketClient client = info.getClient();
            if (client != null && client.isOpen()) {
                client.send(BruteForceCoding.auth(IMJSONHelper.toJson(MapUtils.getResultMap(map))));
                return;
            }
        }
        post(() -> IMListenerManage.instance().loginCallBack(account, result));
    }

    /**
     * The user's personal address book changed or was listed: the local database and the
     * personal cache are updated (which tells the contact screens), then the request is answered.
     */
    private void onPersonalContacts(int account, String action, JsonObject im) {
        ContactsBaseResponse entity = parse(im, ContactsBaseResponse.class);
        IMListenerManage l = IMListenerManage.instance();
        if (entity.getErrorCode() == 0 && im.has("contactId")) {
            List<Long> ids = new ArrayList<>();
            im.getAsJsonArray("contactId").forEach(id -> ids.add(id.getAsLong()));
            IMContactsDaoImpl.getInstance().deleteById(mContext, ids);
            PersonalContactsCache.newCache(mContext).deletePersonalContacts(account, ids);
        } else if (entity.getErrorCode() == 0 && im.has("contactList")) {
            try {
                IMContactsDaoImpl.getInstance().incrementalUpdate(mContext, new JSONArray(im.get("contactList").toString()),
                        list -> PersonalContactsCache.newCache(mContext).updatePersonalContacts(account, list));
            } catch (JSONException e) {
                IMLog.e(TAG, "onPersonalContacts " + e);
            }
        }
        if ("addPersonalContactUser".equals(action)) {
            post(() -> l.onPersonalContactsAdd(account, entity));
        } else if ("modifyPersonalContactUser".equals(action)) {
            post(() -> l.onPersonalContactsModify(account, entity));
        } else if ("deletePersonalContactUser".equals(action)) {
            post(() -> l.onPersonalContactsDelete(account, entity));
        }
    }

    /** The company directory: the user's own entry apart, kept in the local database and the contact cache. */
    private void onContactList(int account, IMContacts contacts) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (account != IMSDK.ACCOUNT_USER || info == null || contacts.getErrorCode() != 0 || contacts.getContactList() == null) {
            return;
        }
        IMContact me = null;
        List<IMContact> others = new ArrayList<>();
        for (IMContact contact : contacts.getContactList()) {
            if (contact.getUserId() == info.getUserId()) {
                me = contact;
            } else {
                others.add(contact);
            }
        }
        IMDBCommon.insertContact(mContext, info.getUser(), contacts.getLastSeq(), new ArrayList<>(others), me);
        IMContactCache.instance().updateAllContacts(others, me);
    }

    /** The directory's departments, kept in the local database and the contact cache. */
    private void onDepartment(int account, JsonObject im) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (account != IMSDK.ACCOUNT_USER || info == null || !im.has("departmentList") || im.get("errorCode").getAsInt() != 0) {
            return;
        }
        List<IMDepartment> departments = IMJSONHelper.toList(im.get("departmentList").toString(), IMDepartment.class);
        IMDBCommon.deleteAllDpt(mContext);
        IMDBCommon.insertDepartment(mContext, info.getUser(), im.get("lastSeq").getAsLong(), departments);
        IMContactCache.instance().updateAllDpt(departments);
    }

    /** Pushed messages of sessions not yet listed, handed on once the session list arrives. */
    private final List<HistoryMsg.MessageItem> mPushesAwaitingSession = new CopyOnWriteArrayList<>();

    private void onSessionList(int account, IMSessionListEntity entity) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info != null && entity.getErrorCode() == 0 && entity.getSessionList() != null) {
            info.setSessionList(new CopyOnWriteArrayList<>(entity.getSessionList()));
            if (account == IMSDK.ACCOUNT_USER) {
                IMSessionDaoImpl.insertOrUpdateSession(mContext, entity.getSessionList());
            }
        }
        Map<Long, String> drafts = info == null ? null : info.getSessionDraftMap();
        post(() -> IMListenerManage.instance().sessionList(account, entity, drafts));
        if (account == IMSDK.ACCOUNT_CONF && entity.getErrorCode() == 0 && entity.getSessionList() != null) {
            for (IMSession session : entity.getSessionList()) {
                if (session.getSessionType() == SessionType.SESSION_CONF_CHAT) {
                    mMeetingSession = session;
                    post(() -> IMListenerManage.instance().onGetConfSession(session));
                    break;
                }
            }
        }
        if (account == IMSDK.ACCOUNT_USER) {
            for (HistoryMsg.MessageItem item : mPushesAwaitingSession) {
                mPushesAwaitingSession.remove(item);
                post(() -> IMListenerManage.instance().pushGroup(account, item));
                countUnread(account, item);
            }
        }
    }

    private void onMessage(int account, boolean isPush, HistoryMsg.MessageItem item) {
        if (!isPush) {
            E2eeInfo plain = mE2eeMsgs.remove(item.getTid());
            // The server echoes the ciphertext: the sender keeps the text it wrote.
            if (plain != null && item.getE2ee() == E2eeStatus.E2EE && item.getMsgType() == MessageType.MESSAGE_TEXT) {
                item.setMsgBody(plain.msgBody);
                item.setBlockMsgBody(plain.blockMsgBody);
            }
        } else if (item.getE2ee() == E2eeStatus.E2EE) {
            E2eeUtil.decodeE2eeMsgFromOther(item);
        }
        // As a fetched history message: a file gets its path, a picture or a reply quoting one its preview URL.
        FileMsgUtils.handleFileMsg(mContext, account, item);
        if (isPush) {
            // The echo of the user's own file message ends its upload if that is still running.
            FileTaskHelper.getInstance().onSendMsgReceived(account, item);
        }
        if (item.getErrorCode() == 0) {
            if (account == IMSDK.ACCOUNT_USER) {
                IMDBCommon.insertMsgThread(mContext, item);
                // Without an open local database the message is still handed on.
                try {
                    IMSessionDaoImpl.updateSession(mContext, item);
                } catch (Exception e) {
                    IMUtil.printErrorLog(TAG, "onMessage updateSession", e);
                }
            } else {
                addMeetingMessage(item);
            }
        }
        if (isPush && account == IMSDK.ACCOUNT_USER && item.getErrorCode() == 0 && getSession(account, item.getSessionId()) == null) {
            // A message in a session not yet listed: the full list brings that session in, and the
            // message is handed on after it (its notification needs the session).
            mPushesAwaitingSession.add(item);
            sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
            return;
        }
        if (account == IMSDK.ACCOUNT_USER && item.getErrorCode() == 0) {
            // A listed chat's row shows its newest message and time: the session list brings them.
            sendClient(account, MapUtils.getSessionList(MapUtils.getTransactionid(), null, true));
        }
        if (account == IMSDK.ACCOUNT_USER && item.getErrorCode() == 0 && item.getMsgType() == MessageType.MESSAGE_NOTIFY && item.getMsgSubType() == MessageSubType.MESSAGE_NOTIFY_LIVE_CHAT_PROCESSED) {
            // A live chat was processed: the chat tab's menu offers the processed ones.
            sendClient(account, MapUtils.getSessionLastMsgSeq(MapUtils.getTransactionid(), null, true, false, isFP14(account) ? 1 : 0));
        }
        if (isPush) {
            post(() -> IMListenerManage.instance().pushGroup(account, item));
            countUnread(account, item);
            if (item.getErrorCode() == 0 && item.getMsgType() == MessageType.MESSAGE_NOTIFY) {
                onGroupEnded(account, item);
            }
        } else {
            post(() -> IMListenerManage.instance().sendMsgResponse(account, item));
        }
    }

    /**
     * A group's system message that ends it for the user: the group was disbanded (sub type 3),
     * or the user is among the members removed (sub type 5, its body's "memberList").
     */
    private void onGroupEnded(int account, HistoryMsg.MessageItem item) {
        IMSession session = getSession(account, item.getSessionId());
        IMInfoEntity info = mInfoEntity.get(account);
        if (item.getMsgSubType() == MessageSubType.MESSAGE_NOTIFY_DISBAND_GROUP && session != null) {
            post(() -> IMListenerManage.instance().notifySessionGroupDisband(account, session, item));
        } else if (item.getMsgSubType() == MessageSubType.MESSAGE_NOTIFY_KICKED_OUT && info != null && !TextUtils.isEmpty(item.getMsgBody())) {
            JsonObject body = JsonParser.parseString(item.getMsgBody()).getAsJsonObject();
            boolean removed = false;
            if (body.has("memberList")) {
                for (JsonElement member : body.getAsJsonArray("memberList")) {
                    removed |= String.valueOf(info.getUserId()).equals(member.getAsJsonObject().get("account").getAsString());
                }
            }
            if (removed) {
                BaseResponse entity = new BaseResponse();
                entity.setSessionId(item.getSessionId());
                String groupName = session == null ? "" : session.getGroupName();
                post(() -> IMListenerManage.instance().kickedOutSession(account, groupName, entity));
            }
        }
    }

    private Map<Long, SessionLasSeq.SessionLastList> putPollState(SessionLasSeq seq) {
        Map<Long, SessionLasSeq.SessionLastList> state = new HashMap<>();
        for (SessionLasSeq.SessionLastList last : seq.getSessionList()) {
            state.put(last.getSessionId(), last);
        }
        mPollState.putAll(state);
        return state;
    }

    private void addMeetingMessage(HistoryMsg.MessageItem item) {
        for (HistoryMsg.MessageItem old : mMeetingHistory) {
            if (old.getMsgSeq() == item.getMsgSeq() && old.getSessionId() == item.getSessionId()) {
                return;
            }
        }
        mMeetingHistory.add(item);
    }

    private void onHistory(int account, String action, HistoryMsg history) {
        List<HistoryMsg.MessageItem> local = mLocalHistory.remove(history.getTid());
        if (local != null) {
            List<HistoryMsg.MessageItem> merged = new ArrayList<>(local);
            if (history.getMsgList() != null) {
                merged.addAll(history.getMsgList());
            }
            merged.sort((a, b) -> Long.compare(a.getMsgSeq(), b.getMsgSeq()));
            history.setMsgList(merged);
        }
        if (history.getErrorCode() == 0 && history.getMsgList() != null) {
            for (HistoryMsg.MessageItem item : history.getMsgList()) {
                if (item.getE2ee() == E2eeStatus.E2EE) {
                    E2eeUtil.decodeE2eeMsgFromOther(item);
                }
                // A file gets its path and a picture its preview URL, as a pushed message does.
                FileMsgUtils.handleFileMsg(mContext, account, item);
                if (account == IMSDK.ACCOUNT_CONF) {
                    addMeetingMessage(item);
                }
            }
        }
        if ("getSpecifiedMsg".equals(action) && local == null) {
            post(() -> IMListenerManage.instance().getSpecifiedMsg(account, history));
        } else {
            post(() -> IMListenerManage.instance().getHistoryMsg(account, history));
        }
    }

    private void onUnread(int account, UnreadStatus status) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null || status.getUnreadList() == null) {
            return;
        }
        for (UnreadStatus.UnreadList unread : status.getUnreadList()) {
            info.getUnreadStatus().put(unread.getSessionId(), unread);
        }
        pushUnread(account, info);
    }

    /**
     * A message another user sent is one more unread in its session, unless the session was read
     * past it by then (a chat that is open reads what it shows).
     */
    private void countUnread(int account, HistoryMsg.MessageItem item) {
        IMInfoEntity info = mInfoEntity.get(account);
        if (info == null || item.getErrorCode() != 0 || item.getFromToLong() == info.getUserId()) {
            return;
        }
        // The session's entry now: an unread answer that replaces it meanwhile has counted the message.
        UnreadStatus.UnreadList unread = info.getUnreadStatus().computeIfAbsent(item.getSessionId(), id -> {
            UnreadStatus.UnreadList none = new UnreadStatus.UnreadList();
            none.setSessionId(id);
            return none;
        });
        post(() -> {
            if (item.getMsgSeq() > unread.getLastReadSeq()) {
                unread.setUnreadCount(unread.getUnreadCount() + 1);
                pushUnread(account, info);
            }
        });
    }

    /** The account's unread counts, and their total, to the listeners. */
    private void pushUnread(int account, IMInfoEntity info) {
        long total = 0;
        for (UnreadStatus.UnreadList unread : info.getUnreadStatus().values()) {
            total += unread.getUnreadCount();
        }
        if (account == IMSDK.ACCOUNT_CONF) {
            mMeetingUnreadCount = total;
        }
        Map<Long, UnreadStatus.UnreadList> map = new ConcurrentHashMap<>(info.getUnreadStatus());
        long count = total;
        post(() -> {
            IMListenerManage.instance().pushUnRead(account, map);
            IMListenerManage.instance().pushUnReadCount(account, count);
        });
    }

    // ---------------------------------------------------------------- helpers

    private interface BaseCallback {
        void call(BaseResponse entity);
    }

    private void postBase(JsonObject im, BaseCallback callback) {
        BaseResponse entity = parse(im, BaseResponse.class);
        post(() -> callback.call(entity));
    }

    private static <T> T parse(JsonObject im, Class<T> clazz) {
        return IMJSONHelper.parseGson(im, clazz);
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
