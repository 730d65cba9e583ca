/*
 * Provides a single entry point for the chat client: login and logout, sessions, messages,
 * history, contacts, live chat and E2EE. Most public methods take a transaction id (tid) from
 * MapUtils.getTransactionid, build a request map with MapUtils, send it with
 * MessageManager.sendClient for the given account slot (ACCOUNT_USER or ACCOUNT_CONF), and return
 * an IMRequestEntity that pairs the send result with the tid so the caller can match the
 * asynchronous reply. login must run first, because it stores the per-account IMInfoEntity in
 * MessageManager and opens its JWebSocketClient; logoutIM removes them again. History and
 * fixed-message lookups read the local database on a ThreadManager worker and hand their results
 * to listeners through mHandler, or ask the server when local data falls short. E2EE sends and
 * edits encode bodies with SignalJNI, and only when the local and server E2EE UUIDs match.
 */
package com.cynonex.im.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynonex.contact.entity.PersonalContacts;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.contact.sdk.PersonalContactsCache;
import com.cynonex.im.sdk.common.E2eeUtil;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.DaoSession;
import com.cynonex.im.sdk.db.IMFileDao;
import com.cynonex.im.sdk.db.IMMessageDao;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AtUserReadStatusRequestEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgReq;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMLoginBean;
import com.cynonex.im.sdk.entity.IMRequest;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SubscribeEntity;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.enums.E2eeStatus;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.enums.MsgDecodeState;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.im.sdk.manager.IMScheduler;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.im.sdk.manager.UserLocalDataManager;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.remind.RemindCache;
import com.cynonex.wave.statistics.manager.StatisticsManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * im相关操作封装类
 * 
 */
public class IMSDK {

    private static final String TAG = "IMSDK";

    /**
     * The codes handled in mHandler. Each message carries the account in arg1 and its payload in
     * obj. This code delivers a HistoryMsg built from local database rows.
     */
    private static final int MSG_DB_MESSAGE_HISTORY = 0;
    // 正常直接调用 http服务器拿到历史消息 sendHistoryMsg
    private static final int MSG_IM_MESSAGE_HISTORY = 1;
    // 拿历史消息报错 sendHistoryError
    private static final int MSG_IM_MESSAGE_HISTORY_ERROR = 2;
    // get fix msg message
    private static final int MSG_IM_GET_FIX_MSG = 3;

    /**
     * volatile is needed for the double-checked locking in instance(). Without it, another thread
     * could see a non-null reference to an IMSDK whose fields are not yet written.
     */
    private volatile static IMSDK mInstance;

    /**
     * Creates the shared instance on the first call, from the context given then. Later calls
     * return that instance and ignore their own context argument.
     */
    public static IMSDK instance(Context context) {
        // The first check runs without the lock, so calls after creation never synchronize. The
        // second check, inside the lock, stops two threads that both saw null from each building
        // an instance.
        if (mInstance == null) {
            synchronized (IMSDK.class) {
                if (mInstance == null) {
                    mInstance = new IMSDK(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Maps a session-list tid to whether that request was incremental (true) or has been overtaken
     * by a full request (false). getSessionList writes it, and getSessionValue reads each entry
     * once and removes it.
     */
    private final Map<Long, Boolean> mTids = new HashMap<>();

    /**
     * The no-argument Handler binds to the looper of the thread that creates IMSDK. Work done on
     * ThreadManager threads (convertDBMessage, compareHistoryMsg, getLastFixMsg) posts here, so
     * listeners and MessageManager run on that thread instead of the worker.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first. The switch then routes on what, and unknown codes
            // are ignored.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_DB_MESSAGE_HISTORY:
                    IMListenerManage.instance().getHistoryMsg(msg.arg1, (HistoryMsg) msg.obj);
                    IMLog.d(TAG, "MSG_DB_MESSAGE_HISTORY");
                    break;
                case MSG_IM_MESSAGE_HISTORY:
                    // obj is a ready request map. MessageManager sends it as a server history
                    // request for the account in arg1.
                    MessageManager.instance(mContext).sendHistoryMsg(msg.arg1, (Map) msg.obj);
                    break;
                case MSG_IM_MESSAGE_HISTORY_ERROR:
                    // obj is a HistoryMsg that holds only a tid and an error code.
                    // compareHistoryMsg posts it with code 28 when it could not send the request
                    // for missing sequences.
                    MessageManager.instance(mContext).sendHistoryError(msg.arg1, (HistoryMsg) msg.obj);
                    break;
                case MSG_IM_GET_FIX_MSG:
                    // The FixMsgResult is either a hit from the local database with error code 0,
                    // or an error result with code 28, both built in getLastFixMsg.
                    FixMsgResult result = (FixMsgResult) msg.obj;
                    IMListenerManage.instance().getFixMsg(msg.arg1, result);
                    break;
            }
        }
    };

    /**
     * Account slots used as the account argument everywhere. logoutIM and login take different
     * cleanup and setup paths for ACCOUNT_USER and ACCOUNT_CONF.
     */
    public static final int ACCOUNT_USER = 0, ACCOUNT_CONF = 1;

    // default inactive timeout
    public static final int DEF_PC_INACTIVE_TIMEOUT = 300;

    // get file api version
    public static final double API_VERSION_FILE = 0.9;

    /**
     * Holds the application context, not the caller's, so the long-lived singleton keeps no
     * reference to an Activity.
     */
    private final Context mContext;

    /**
     * Rejects a null context with NullPointerException. It hands the application context to
     * IMCtxHolder as well, so code that reads the context from there sees the same one.
     */
    public IMSDK(Context context) {
        if (context == null) {
            IMLog.d(TAG, "IMSDK context is null!");
            throw new NullPointerException("IMSDK context is null!");
        }
        mContext = context.getApplicationContext();
        IMCtxHolder.setContext(mContext);
    }

    /**
     * Has four outcomes. With no stored info for the account it builds a new session and client.
     * With stored info it logs out on a platform or tenant change, reconnects on a new server
     * through reLogin, or reconnects the existing client when nothing changed. bean.server must
     * not be null, because equals is called on it.
     */
    public void login(int account, IMLoginBean bean) {
        IMInfoEntity info = MessageManager.instance(mContext).getInfo(account);
        if (info != null) {
            // The instance value is updated in place on the stored info before any branch below is
            // chosen, so it sticks even when the session is then reused.
            if (!TextUtils.equals(info.getInstance(), bean.instance)) {
                info.setInstance(bean.instance);
                IMLog.d(TAG, "login instance not equals :" + info.getInstance() + "//" + bean.instance);
            }
            IMLog.d(TAG, "loginM isCloud :" + bean.isCloud + ", old :" + info.isCloud());
            IMLog.d(TAG, "loginM enterpriseId :" + bean.enterpriseId + ", old :" + info.getEnterpriseId());

            IMLog.d(TAG, "loginM server :" + bean.server + ", old :" + info.getServer());

            // A changed cloud flag, or a cloud login with a different enterpriseId, means the
            // stored session belongs to another deployment. logoutIM with isLogout false notifies
            // listeners with code 100001 instead of sending a logout request, and nothing is
            // reconnected by this call.
            if (bean.isCloud != info.isCloud() || (bean.isCloud && bean.enterpriseId != info.getEnterpriseId())) {
                IMLog.d(TAG, "loginM  not equal  +++++++++++++++++++++++++++");
                logoutIM(account, false);
                return;
            } else if (bean.isCloud && !bean.server.equals(info.getServer())) {
                IMLog.d(TAG, "loginM  server not equal  +++++++++++++++++++++++++++");
                reLogin(account, bean.server, bean.isFirst);
                return;
            } else if (!bean.server.equals(info.getServer())) {
                IMLog.d(TAG, "loginM  server not equal1  +++++++++++++++++++++++++++");
                reLogin(account, bean.server, bean.isFirst);
                return;
            } else {
                IMLog.d(TAG, "loginM  eq return  +++++++++++++++++++++++++++");
                JWebSocketClient client = info.getClient();
                if (client != null) {
                    IMLog.d(TAG, "ccccccccccccccc isClosed:" + client.isClosed() + "//isOpen :" + client.isOpen());
                    IMScheduler.instance(mContext).connectClient(client);
                }
                return;
            }
        } else {
            IMLog.d(TAG, "long server :" + bean.server);

            // The server string is inserted verbatim into the socket address, so a host with a
            // port works. URI.create throws IllegalArgumentException if the server contains
            // characters a URI cannot hold.
            String socketUrl = String.format("wss://%s/im", bean.server);

            IMLog.d(TAG, "loginM :" + socketUrl);

            URI socketUri = URI.create(socketUrl);
            info = new IMInfoEntity();
            info.setServer(bean.server);
            info.setSocketUri(socketUri);
            info.setPassword(bean.password);
            info.setUser(bean.user);
            info.setCloud(bean.isCloud);
            info.setInstance(bean.instance);
            // enterpriseId and deviceId are stored only for cloud logins. They stay at the entity
            // defaults otherwise.
            if (bean.isCloud) {
                info.setEnterpriseId(bean.enterpriseId);
                info.setDeviceId(bean.deviceId);
            }
            // Only the user account sets the contact cache flags, department visibility, token,
            // E2EE store and statistics server id. A conference login skips all of these.
            if (account == ACCOUNT_USER) {
                // Non-cloud logins record device id 0, the same value logoutIM(int) resets to.
                IMContactCache.instance().setDeviceId(bean.isCloud ? bean.deviceId : 0L);
                IMContactCache.instance().setCloud(bean.isCloud);

                info.setVisibleType(IMSPUtil.getDepartmentStrategy(mContext));
                info.setVisibleDepId(getDepartmentIds());

                String tableName = IMSPUtil.getTableName(mContext);
                String token = IMSPUtil.getUserToken(mContext);
                // An empty saved token leaves the entity's token untouched, not set to an empty
                // string.
                if (!TextUtils.isEmpty(token)) {
                    info.setToken(token);
                }
                // E2EE is set up only when a table name was saved. resetUserData clears it to an
                // empty string on logout, so a login after a full logout skips initE2ee until the
                // table name is stored again.
                if (!TextUtils.isEmpty(tableName)) {
                    info.setLocalE2eeUUID(IMUtil.getUUID(mContext, tableName));
                    String bundlePath = IMUtil.getE2eePath(mContext, tableName);
                    SignalJNI.instance().initE2ee(bundlePath);
                }

                StatisticsManager.instance(mContext).setServerId(IMSPUtil.getServerId(mContext));

            }
            // These fields are copied for both account types.
            info.setConfId(bean.confId);
            info.setUUID(bean.uuid);
            info.setSign(bean.sign);
            info.setTime(bean.time);
            info.setName(bean.name);
            info.setHttpsAddr(bean.httpsAddr);
            info.setExtension(bean.extension);

            info.setFirstPing(bean.isFirst);

            // The info is registered with MessageManager before the client exists, so the client
            // and any sendClient call for this account can look it up.
            MessageManager.instance(mContext).setInfo(account, info);

            // The per-account local database is created before the client is built.
            UserLocalDataManager.instance(mContext).createLocalDB(account);
            JWebSocketClient client = new JWebSocketClient(mContext, account, info, socketUri);
            info.setClient(client);
            // With isFirst set the client is built and stored but not connected by this method.
            // doCheckSockets below still runs.
            if (!bean.isFirst) {
                IMScheduler.instance(mContext).connectClient(client);
            }
        }

        // Only the new-session path reaches this line. The branches above return earlier, and
        // reLogin calls doCheckSockets itself.
        IMScheduler.instance(mContext).doCheckSockets();
    }

    /**
     * Moves an existing session to a new server. It keeps the stored info (credentials, token,
     * E2EE UUID) and only replaces the server, the socket URI and the client. It does nothing when
     * the account has no stored info.
     */
    private void reLogin(int account, String server, boolean isFirst) {
        IMLog.d(TAG, "reLogin account :" + account);

        IMInfoEntity info = MessageManager.instance(mContext).getInfo(account);
        if (info == null) {
            return;
        }

        JWebSocketClient client = info.getClient();

        IMLog.d(TAG, "reLogin long server :" + server);

        String socketUrl = String.format("wss://%s/im", server);

        IMLog.d(TAG, "reLogin loginM :" + socketUrl);

        URI socketUri = URI.create(socketUrl);
        info.setServer(server);
        info.setSocketUri(socketUri);

        // The heartbeat is read before the old client closes. It is cancelled only when an old
        // client existed.
        ScheduledFuture heartBeatFuture = info.getHeartBeatFuture();
        try {
            if (client != null) {
                // The old socket is closed before the replacement is created.
                client.close();
                if (heartBeatFuture != null) {
                    heartBeatFuture.cancel(true);
                    IMLog.d(TAG, "reLogin logoutIM !");
                }
            }

            info.setFirstPing(isFirst);

            // Stores the same info object again under the account, now with the new server and
            // URI.
            MessageManager.instance(mContext).setInfo(account, info);

            UserLocalDataManager.instance(mContext).createLocalDB(account);
            JWebSocketClient newClient = new JWebSocketClient(mContext, account, info, socketUri);
            info.setClient(newClient);
            if (!isFirst) {
                IMScheduler.instance(mContext).connectClient(newClient);
            }
            IMScheduler.instance(mContext).doCheckSockets();

        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "reLogin", e);
        }
    }

    /**
     * Reads the saved department ids as a JSON list, so "[3,7]" gives [3, 7]. An empty string or
     * an unparsable value (toList returning null) gives an empty list, never null.
     */
    private List<Long> getDepartmentIds() {
        String depIdStr = IMSPUtil.getDepartmentIds(mContext);
        List<Long> depIds = new ArrayList<>();
        if (!TextUtils.isEmpty(depIdStr)) {
            List<Long> ids = IMJSONHelper.toList(depIdStr, Long.class);
            if (ids != null) {
                depIds.addAll(ids);
            }
        }
        return depIds;
    }

    /**
     * The public logout for the user account resets the contact cache device id and cloud flag
     * first. It then runs the full logout, which sends a logout request to the server.
     */
    public void logoutIM(int account) {
        if (account == ACCOUNT_USER) {
            IMContactCache.instance().setDeviceId(0);
            IMContactCache.instance().setCloud(false);
        }
        logoutIM(account, true);
    }

    /**
     * Clears the saved user id to -1 and the table name to an empty string, and resets the VPK
     * state. After this getUserId falls back to -1, and the next login skips E2EE setup.
     */
    private void resetUserData() {
        IMSPUtil.setUserId(mContext, -1);
        IMSPUtil.setTableName(mContext, "");
        IMSPUtil.setVpkLoaded(mContext, false);
        IMSPUtil.setVPKSeq(mContext, -1);
        IMSPUtil.setVPKContent(mContext, "");
    }

    /**
     * isLogout true sends a logout request (and clears saved user data for the user account).
     * isLogout false only tells listeners with code 100001. Either way the client closes, and the
     * finally block always removes the account and stops the heartbeat, even if sending or closing
     * threw. Nothing happens if the account has no stored info.
     */
    public void logoutIM(int account, boolean isLogout) {
        IMLog.d(TAG, "logoutIM account :" + account);

        IMInfoEntity info = MessageManager.instance(mContext).getInfo(account);
        if (info == null) {
            return;
        }
        JWebSocketClient client = info.getClient();

        ScheduledFuture heartBeatFuture = info.getHeartBeatFuture();

        // The logout request is built before the try, from the stored user, with its own fresh
        // tid.
        Map logout = MapUtils.logout(MapUtils.getTransactionid(), info.getUser());
        try {
            if (client != null) {
                try {
                    IMLog.d(TAG, "logout :" + logout);
                    if (isLogout) {
                        if (account == ACCOUNT_USER) {
                            // Saved user data is cleared before the logout request is sent, so it
                            // is gone even if sendClient fails.
                            resetUserData();
                        }
                        MessageManager.instance(mContext).sendClient(account, logout);
                    } else {
                        IMListenerManage.instance().pushLogout(account, 100001);
                    }

                    IMLog.d(TAG, "bbbbbbbbbbbbbbb close");
                    client.close();
                } catch (Exception e) {
                    IMUtil.printErrorLog(TAG, "logoutIM", e);
                }
            }
        } finally {
            // Listeners are told of the logout before the account is removed from MessageManager.
            IMListenerManage.instance().logout(account);
            try {
                if (heartBeatFuture != null) {
                    heartBeatFuture.cancel(true);
                    IMLog.d(TAG, "logoutIM !");
                }
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "logoutIM finally", e);
            }
            MessageManager.instance(mContext).removeAccount(account);
            // cancelCheckSockets is called whichever account logs out.
            IMScheduler.instance(mContext).cancelCheckSockets();
        }
        // Runs after the finally block, on both logout paths. The conference account only clears
        // meeting state. The user account also empties the contact, department, device and
        // personal contact caches, leaves the E2EE store, and resets user state in MessageManager.
        if (account == ACCOUNT_CONF) {
            MessageManager.instance(mContext).logoutMeeting();
        } else {
            IMContactCache.instance().clearAllContact();
            IMContactCache.instance().clearAllDpt();
            IMContactCache.instance().cleanDeviceList();
            MessageManager.instance(mContext).clearContactStateMap();
            PersonalContactsCache.newCache(mContext).clear();
            SignalJNI.instance().exitE2ee();
            MessageManager.instance(mContext).logoutUser();
        }
    }

    public boolean isLoginSuccess(int account) {
        return MessageManager.instance(mContext).isLoginSuccess(account);
    }

    /**
     * Shorthand with an empty reservationId and E2EE off.
     */
    public IMRequestEntity createSession(int account, List<String> memberList, String name, boolean isGroup) {
        return createSession(account, memberList, name, "", isGroup);
    }

    /**
     * 创建会话
     * 
     * @param memberList
     * @param name
     * @param isGroup - true for a group chat, false for a single chat
     */
    public IMRequestEntity createSession(int account, List<String> memberList, String name, String reservationId,
                                         boolean isGroup) {
        return createSession(account, memberList, name, reservationId, isGroup, false);
    }

    /**
     * e2eeOn is sent as 1 or 0. The tid is taken before sending, so a failed send still returns a
     * tid, with isRequested false.
     */
    public IMRequestEntity createSession(int account, List<String> memberList, String name, String reservationId,
                                         boolean isGroup, boolean e2eeOn) {
        long tid = MapUtils.getTransactionid();

        Map map = MapUtils.createSession(tid, memberList, name, reservationId, isGroup, e2eeOn ? 1 : 0, 0);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * @return 获取会话列表
     */
    public IMSessionListEntity getSessionList(int account) {
        IMLog.d(TAG, "getSessionList :" + account);
        return MessageManager.instance(mContext).getSessionList(account);
    }

    /**
     * 获取会话列表
     *
     * @param getAll - 为true时服务器下发全量列表
     */
    public IMRequestEntity getSessionList(int account, List<String> sessionIdList, boolean getAll, boolean isForeground){
        // Delegates with hasTid false, so the tid is not recorded as the account's session-list
        // tid.
        return getSessionList(account, false, sessionIdList, getAll, isForeground);
    }

    /**
     * 获取会话列表
     *
     * @param getAll - 为true时服务器下发全量列表
     */
    public IMRequestEntity getSessionList(int account, boolean hasTid, List<String> sessionIdList, boolean getAll, boolean isForeground) {
        long tid = MapUtils.getTransactionid();
        if(hasTid){
            MessageManager.instance(mContext).setSessionListTid(account, tid);
        }
        Map map = MapUtils.getSessionList(tid, sessionIdList, getAll);
        IMLog.d(TAG, "getSessionList isAll :" + getAll);
        long newTid = MessageManager.instance(mContext).addSessionLastTid(tid, isForeground);
        // Incremental requests are marked true. A full request (getAll true) marks every tid still
        // pending as false and does not add its own, so getSessionValue returns null for it.
        if (!getAll) {
            mTids.put(newTid, true);
            IMLog.i(TAG, "tid: " + newTid + " value: " + true);
        } else {
            for (long key : mTids.keySet()) {
                mTids.put(key, false);
                IMLog.i(TAG, "tid: " + key + " value: " + false);
            }
        }
        // The login check comes after the mTids bookkeeping, so a request refused here still
        // leaves its tid entry until getSessionValue reads it.
        if (!MessageManager.instance(mContext).isLoginSuccess(account)) {
            IMLog.d(TAG, "no login to send getSessionList !");
            return new IMRequestEntity(false, newTid);
        }
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, newTid);
    }

    /**
     * A one-shot lookup. Example: an incremental request with tid 11 stores true; a later full
     * request flips it to false; getSessionValue(11) returns false and removes it, so a second
     * call returns null. A tid never stored also returns null.
     */
    public Boolean getSessionValue(long tid) {
        Boolean value = mTids.get(tid);
        mTids.remove(tid);
        return value;
    }

    /**
     * needPreview asks for message previews. The fourth argument is false here, while
     * getLiveChatSessionList passes true. The last argument comes from unreadDeleted.
     */
    public IMRequestEntity getSessionLastMsgSeq(int account, List<String> sessionId, boolean needPreview) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getSessionLastMsgSeq(tid, sessionId, needPreview, false, (unreadDeleted(account)));
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Gives 1 when MessageManager reports isFP14 for the account, and 0 otherwise, as the integer
     * flag the request map expects.
     */
    private int unreadDeleted(int account){
        return MessageManager.instance(mContext).isFP14(account) ? 1 : 0;
    }

    /**
     * 拉人到群
     * 
     * @param sessionId - session id
     * @param userIds - 用户id列表
     * @param historyMode - 历史消息模式(0:不允许，1:所有成员， 2:Owner& Administrators)
     */
    public IMRequestEntity addGroupMember(int account, long sessionId, List<String> userIds, int historyMode) {
        // The tid goes into the request, so the server reply for this member change can be matched
        // to the returned entity.
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.addSessionMember(tid, sessionId, userIds, historyMode);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 从群删除人
     * 
     * @param sessionId - session id
     * @param userIds - 用户id列表
     */
    public IMRequestEntity deleteGroupMember(int account, long sessionId, List<String> userIds) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.deleteSessionMember(tid, sessionId, userIds);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 离开群
     * 
     * @param sessionId - session id
     */
    public IMRequestEntity leaveGroup(int account, long sessionId) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.leaveSession(tid, sessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 删除群
     * 
     * @param sessionId - session id
     */
    public IMRequestEntity deleteGroup(int account, long sessionId) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.deleteSession(tid, sessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 修改群名称
     * 
     * @param sessionId - session id
     * @param title - 群名称
     */
    public IMRequestEntity changeGroupName(int account, long sessionId, String title) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.changeSessionName(tid, sessionId, title);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 查看群成员详细信息
     * 
     * @param sessionId - session id
     */
    public IMRequestEntity getGroupMember(int account, long sessionId) {
        // This request and several below use the sendClient overload with a leading true argument.
        // The rest use the two-argument form.
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getSessionMemberInfo(tid, sessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getUserGroupSessionList(int account, List<Long> ids) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getUserGroupSessionList(tid, ids);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * The meeting session, unread count and subscription are read from MessageManager state. No
     * request is sent.
     */
    public IMSession getMeetingSession() {
        return MessageManager.instance(mContext).getMeetingSession();
    }

    public long getMeetingUnreadCount() {
        return MessageManager.instance(mContext).getMeetingUnreadCount();
    }

    public SubscribeEntity getConfSubscribe() {
        return MessageManager.instance(mContext).getMeetingSubscribe();
    }

    /**
     * Plain-text variant with the reply fields relatedSeq, relatedSessionId and relatedMsg (the
     * replied-to message as JSON). It always goes through the E2EE path with encryption off.
     */
    public IMRequestEntity sendMessage(int account, long sessionId, int msgType, List<String> atList,
            String text, String query, String fromName, String url_brief, long relatedSeq, long relatedSessionId, String relatedMsg) {
        return sendE2eeMessage(account, sessionId, msgType, atList, text, query, fromName, url_brief, relatedSeq, relatedSessionId, relatedMsg, false, null, null);
    }

    /**
     * The reply-aware send. It refuses, with isRequested false and a fresh tid, when not logged
     * in. When e2ee is set, it also refuses if uuid or toUsers is empty or if the local and server
     * E2EE UUIDs differ. Without e2ee, text and query are sent unchanged.
     */
    private IMRequestEntity sendE2eeMessage(int account, long sessionId, int msgType, List<String> atList,
                                            String text, String query, String fromName, String url_brief, long relatedSeq, long relatedSessionId, String relatedMsg,
                                            boolean e2ee, String uuid, String toUsers) {
        long tid = MapUtils.getTransactionid();
        if (!isLoginSuccess(account)) {
            IMLog.d(TAG, "sendE2eeMessage not login success !");
            return new IMRequestEntity(false, tid);
        }
        String body = text, blockBody = query;
        if(e2ee){
            if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(toUsers)){
                IMLog.d(TAG, "sendE2eeMessage uuid or bundle is null !");
                return new IMRequestEntity(false, tid);
            }
            String localUUID = MessageManager.instance(mContext).getLocalE2eeUUID(account);
            String serverUUID = MessageManager.instance(mContext).getServerE2eeUUID(account);
            // getServerE2eeUUID must return non-null here, because equals is called on it.
            if(!serverUUID.equals(localUUID)){
                IMLog.d(TAG, "sendE2eeMessage uuid is not latest :" + localUUID + "/" + serverUUID);
                // E2EE UUID is not latest
                return new IMRequestEntity(false, tid);
            }
            // The plaintext text and query are stored under tid before encoding, so MessageManager
            // keeps them alongside the encoded message it sends.
            MessageManager.instance(mContext).addE2eeMsg(tid, text, query);
            body = SignalJNI.instance().encodeMsg(text, localUUID, toUsers);
            // An empty query gives a null block body, not an encoding of an empty string.
            blockBody = TextUtils.isEmpty(query) ? null : SignalJNI.instance().encodeMsg(query, localUUID, toUsers);
        }

        Map map = MapUtils.sendMsg(tid, sessionId, msgType, atList, body, blockBody,
                fromName, url_brief, relatedSeq, relatedSessionId, relatedMsg, e2ee, uuid);
        IMJSONHelper.toJson(map);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Same as the reply variant but without reply fields. Goes through sendE2eeMessage
     * with encryption off.
     */
    public IMRequestEntity sendMessage(int account, long sessionId, int msgType, List<String> atList,
            String text, String query, String fromName, String url_brief) {

        return sendE2eeMessage(account, sessionId, msgType, atList, text, query, fromName, url_brief, false, null, null);
    }

    /**
     * Public send without reply fields. The checks and encoding match the private overload, and
     * only the MapUtils.sendMsg overload differs. Example: e2ee true with toUsers empty returns
     * right after the login check, with isRequested false.
     */
    public IMRequestEntity sendE2eeMessage(int account, long sessionId, int msgType, List<String> atList,
                                            String text, String query, String fromName, String url_brief, boolean e2ee, String uuid, String toUsers) {
        long tid = MapUtils.getTransactionid();
        if (!isLoginSuccess(account)) {
            IMLog.d(TAG, "sendE2eeMessage not login success !");
            return new IMRequestEntity(false, tid);
        }
        String body = text, blockBody = query;
        if(e2ee){
            if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(toUsers)){
                IMLog.d(TAG, "sendE2eeMessage uuid or bundle is null !");
                return new IMRequestEntity(false, tid);
            }
            String localUUID = MessageManager.instance(mContext).getLocalE2eeUUID(account);
            String serverUUID = MessageManager.instance(mContext).getServerE2eeUUID(account);
            if(!serverUUID.equals(localUUID)){
                IMLog.d(TAG, "sendE2eeMessage uuid is not latest :" + localUUID + "/" + serverUUID);
                // E2EE UUID is not latest
                return new IMRequestEntity(false, tid);
            }
            MessageManager.instance(mContext).addE2eeMsg(tid, text, query);
            body = SignalJNI.instance().encodeMsg(text, localUUID, toUsers);
            blockBody = TextUtils.isEmpty(query) ? null : SignalJNI.instance().encodeMsg(query, localUUID, toUsers);
        }

        Map map = MapUtils.sendMsg(tid, sessionId, msgType, atList, body, blockBody,
                fromName, url_brief, e2ee, uuid);
        IMJSONHelper.toJson(map);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * seq and forwardSessionId identify the source message. A fresh tid is taken for this request.
     */
    public IMRequestEntity sendForwardMsg(int account,
                                          long sessionId,
                                          int msgType,
                                          String msgBody,
                                          String fromName,
                                          long seq,
                                          long forwardSessionId){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.sendForwardMsg(tid, sessionId, msgType, msgBody, fromName, seq, forwardSessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * @param account - account
     * @param sessionId - session id
     * @param fwdType - forward type
     * @param fwdSessionId - session the forwarded messages come from
     * @param fwdMsgSeq - seq of the forwarded message
     * @param dstSessionIds - destination session ids
     * @param dstUserIds - destination user ids
     */
    public IMRequestEntity forwardMessage(int account, long sessionId, int fwdType, long fwdSessionId, long fwdMsgSeq,
            ArrayList<Long> dstSessionIds, ArrayList<Long> dstUserIds, ArrayList<Long> msgSeqList, String leaveMsgBody, long sendMsgTid) {
        // Uses the caller's sendMsgTid instead of a fresh one, so the caller can prepare local
        // state under that tid before sending.
        Map map = MapUtils.forwardMessage(sendMsgTid, sessionId, fwdType, fwdSessionId, fwdMsgSeq, dstSessionIds, dstUserIds,
                msgSeqList, leaveMsgBody);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, sendMsgTid);
    }

    /**
     * Returns MessageManager's cached unread map keyed by session id. No request is sent.
     */
    public Map<Long, UnreadStatus.UnreadList> getUnReadMap(int account) {
        return MessageManager.instance(mContext).getUnReadMap(account);
    }

    public IMRequestEntity readMessage(int account, long sessionId, long msgSeq, String mid) {

        // Generates a new tid and always updates local read state.
        return readMessage(account, sessionId, msgSeq, mid, null, false);
    }

    /**
     * A null tid is replaced by a fresh one. With isIgnore false, MessageManager.readMsg updates
     * local read state under the same tid even when the send failed.
     */
    public IMRequestEntity readMessage(int account, long sessionId, long msgSeq, String mid, Long tid, boolean isIgnore) {
        if (tid == null) {
            tid = MapUtils.getTransactionid();
        }
        Map map = MapUtils.sessionRead(tid, sessionId, msgSeq, mid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        IMRequestEntity entity = new IMRequestEntity(isSuccess, tid);
        if (!isIgnore) {
            MessageManager.instance(mContext).readMsg(account, sessionId, msgSeq, mid, tid);
        }
        return entity;
    }
    
    /**
     * @param sessions - 群 id
     * @param allMeeting - 是否获取所有的会议
     */
    public IMRequestEntity getUnread(int account, List<String> sessions, boolean allMeeting) {
        long tid = MapUtils.getTransactionid();

        // allMeeting is passed through to the unread-status request together with the session id
        // list.
        Map map = MapUtils.getUnreadStatus(tid, sessions, allMeeting);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 获取历史消息
     * 
     * @param sessionId - session id
     * @param msgCnt - 每次返回消息条数
     * @param msgSeq - 代表消息序列号 此为查询的上一个,如果为0，后台自动返回最新一条
     * @param type - 增序 或 降序
     */
    public void getHistoryMsg(int account, long tid, long sessionId, int msgCnt, long msgSeq, boolean type) {
        IMLog.d(TAG, "getHistoryMsg sessionId : " + sessionId + " ,msgCnt :" + msgCnt + " ,msgSeq :" + msgSeq
                + " ,isForward :" + type + " ,tid :" + tid + ",sessionLastSeq :" + MessageManager
                        .instance(mContext).getSessionLastSeq(account, sessionId));
        if(msgSeq == 0){
            msgSeq = MessageManager.instance(mContext).getSessionLastSeq(account, sessionId);
            IMLog.d(TAG, "getHistoryMsg after msgSeq :" + msgSeq);

            if (msgSeq != 0) {
                msgSeq += 1;
            }
            IMLog.d(TAG, "getHistoryMsg after over msgSeq :" + msgSeq);
        }
        if (account == ACCOUNT_USER) {
            if(msgSeq == 0){
                Map map = MapUtils.getHistoryMsg(tid, sessionId, msgCnt, msgSeq, type);
                MessageManager.instance(mContext).sendHistoryMsg(account, map);
            }else{
                DaoSession session = DaoManage.getInstance(mContext).getDaoSession();
                if(session == null){
                    // With no database session the listener gets an empty list with error code -1
                    // at once, on the calling thread.
                    sendDirectHistoryMsg(account, tid, -1);
                }else{
                    convertDBMessage(account, session, tid, sessionId, msgCnt, msgSeq, type);
                }
            }
        } else {
            if(msgSeq != 0){
                // 从数据库取数据
                List<HistoryMsg.MessageItem> history = MessageManager.instance(mContext).selectMeetingHistoryList(account, type, msgSeq, msgCnt);
                IMLog.d(TAG, "getMeetingHistoryMsg ffffffffffffffs :" + history.size());

                // Conference history goes to the server only when fewer than msgCnt items came
                // back and their count is not msgSeq - 1. Example: msgCnt 20, msgSeq 6 and 5 local
                // items gives 5 == 6 - 1, so the local list is returned. With msgSeq 50 and 5
                // items the server is asked.
                if(history.size() < msgCnt && (msgSeq - 1) != history.size()){
                    // 去服务器拉
                    Map map = MapUtils.getHistoryMsg(tid, sessionId, msgCnt, msgSeq, type);
                    MessageManager.instance(mContext).sendHistoryMsg(account, map);
                }else{
                    IMLog.d(TAG, "getMeetingHistoryMsg ffffffffffffff :" + history.size());
                    IMLog.d(TAG, "getHistoryMsg return!");
                    HistoryMsg entity = new HistoryMsg();
                    entity.setTid(tid);
                    entity.setMsgList(history);
                    entity.setErrorCode(0);
                    // This conference result goes to the listener directly on the calling thread,
                    // not through mHandler.
                    IMListenerManage.instance().getHistoryMsg(account, entity);
                }

            }else{
                Map map = MapUtils.getHistoryMsg(tid, sessionId, msgCnt, msgSeq, type);
                MessageManager.instance(mContext).sendHistoryMsg(account, map);
            }
        }
    }

    /**
     * Runs on the worker thread started by convertDBMessage. localMsg holds the smallest and
     * largest sequence of the wanted range. A complete local read is posted as the result. A
     * partial read fetches the missing sequences. An empty read falls back to a full server
     * history request. Every outcome goes through mHandler.
     */
    private void compareHistoryMsg(int account, long tid, long sessionId, int msgCnt, long msgSeq, boolean type,
            List<HistoryMsg.MessageItem> list, Long[] localMsg) {
        IMLog.d(TAG, "compareHistoryMsg account:" + account + ", list size :" +
                list.size());
        // The range is inclusive, so [5, 9] needs 5 items. The Long elements are unboxed here, so
        // both must be non-null.
        if (list.size() == localMsg[1] - localMsg[0] + 1) {
            HistoryMsg entity = new HistoryMsg();
            entity.setTid(tid);
            entity.setMsgList(list);
            entity.setErrorCode(0);
            mHandler.obtainMessage(MSG_DB_MESSAGE_HISTORY, account, account, entity).sendToTarget();
        } else {
            if (!list.isEmpty()) {
                List<Long> realMsgSeq = new ArrayList<>();
                // Builds every sequence number from localMsg[0] to localMsg[1] inclusive, as the
                // list of candidates still missing.
                for (long i = localMsg[0];i < (localMsg[1] + 1);i++) {
                    realMsgSeq.add(i);
                }
                // 作差
                for (HistoryMsg.MessageItem item : list) {
                    // Long.valueOf selects List.remove(Object), so each found sequence is removed
                    // by value, not by index.
                    realMsgSeq.remove(Long.valueOf(item.getMsgSeq()));
                }
                // Example: range [5, 9] with local items 5, 6 and 8 asks the server for 7 and 9
                // under the same tid. The reply is then merged with the part stored by putHistory,
                // which is stored first, as the reply may come before the request call returns.
                MessageManager.instance(mContext).putHistory(account, tid, list);
                IMRequestEntity result = getSpecifiedMsg(account, tid, sessionId, realMsgSeq);
                if (!result.isRequested) {
                    IMLog.d(TAG, "conf getHistory getSpecifiedMsg error!");
                    HistoryMsg entity = new HistoryMsg();
                    entity.setTid(tid);
                    entity.setErrorCode(28);
                    // Code 28 marks a history request whose follow-up fetch could not be sent. The
                    // part already stored with putHistory stays under this tid.
                    mHandler.obtainMessage(MSG_IM_MESSAGE_HISTORY_ERROR, account, account, entity).sendToTarget();
                }
            } else {
                Map map = MapUtils.getHistoryMsg(tid, sessionId, msgCnt, msgSeq, type);
                mHandler.obtainMessage(MSG_IM_MESSAGE_HISTORY, account, account, map).sendToTarget();
            }
        }
    }

    public IMRequestEntity getBindConf(int account, long sessionId, boolean createConfLock) {
        long tid = MapUtils.getTransactionid();
        // createConfLock is passed through as-is to the bind-conference request.
        Map map = MapUtils.getBindConf(tid, sessionId, createConfLock);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity bindConfSession(int account, long sessionId, String confId, String reservationId) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.bindConfSession(tid, sessionId, confId, reservationId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity forwardFileMessage(int account, long sessionId, long fileId, FileParameter parameter) {
        // The tid and the source session id both come from the FileParameter, so the reply matches
        // the caller's file task, not a fresh tid.
        long tid = parameter.getTid();
        Map map = MapUtils.forwardFileMessage(tid, sessionId, parameter.getSessionId(), fileId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Inserts or updates keyed by fileId. With no database session nothing is saved. When a row
     * with the same fileId exists, its primary key is copied into imFile, so update overwrites
     * that row instead of adding a second one.
     */
    public void saveImFile(IMFile imFile) {
        DaoSession daoSession = DaoManage.getInstance(mContext).getDaoSession();
        if (daoSession == null) {
            IMLog.i(TAG, "saveImFile: session empty");
            return;
        }
        IMFileDao imFileDao = daoSession.getIMFileDao();
        IMFile dbFile = IMDBCommon.getFileByFileId(mContext, imFile.getFileId());
        if (dbFile == null) {
            IMLog.i(TAG, "saveImFile: insert: " + imFile);
            imFileDao.insert(imFile);
        } else {
            IMLog.i(TAG, "saveImFile: update: " + imFile + ", dbFile: " + dbFile);
            imFile.setId(dbFile.getId());
            imFileDao.update(imFile);
        }
    }

    /**
     * 删除消息
     * 
     * @param sessionId - session id
     * @param msgSeq - 消息序号
     */
    public IMRequestEntity deleteMsg(int account, long sessionId, long msgSeq) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.delMsg(tid, sessionId, msgSeq);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 会话置顶
     */
    public IMRequestEntity setSessionOnTop(int account, long sessionId, int status) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.setSessionOnTop(tid, sessionId, status);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 设置接受｜不接受消息
    public IMRequestEntity setSessionDND(int account, long sessionId, int dnd) {
        // dnd is sent as given. The value meanings are set by the server.
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.setDND(tid, sessionId, dnd);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取单条群属性
    public IMRequestEntity getSessionInfo(int account, long sessionId[]) {
        // Takes an array, so several sessions can be queried in one request under one tid.
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getSessionInfo(tid, sessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 转移Owner
    public IMRequestEntity ownerTransfer(int account, long sessionId, long transferUserId) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.ownerTransfer(tid, sessionId, transferUserId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取历史转发消息详情
    public IMRequestEntity getFwdMsg(int account, long sessionId, long fwdMsgSeq, long msgSeq,
            int msgCount, boolean forward) {
        long tid = MapUtils.getTransactionid();
        // forward and msgCount set the direction and size of the page read from fwdMsgSeq around
        // msgSeq.
        Map param = MapUtils.getFwdMsg(tid, sessionId, fwdMsgSeq, msgSeq, msgCount, forward);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取联系人通讯录
    public IMRequestEntity getContactList(int account, List<String> user) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getContactList(tid, user);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取联系人通讯录
    public IMRequestEntity getContactLastSeq(int account) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getContactLastSeq(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 添加收藏联系人
    public IMRequestEntity favoriteContactUser(int account, List<Long> userIds, boolean favorite) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.favoriteContactUser(tid, userIds, favorite);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取联系人扩展状态
    public IMRequestEntity getExtensionStatusSeq(int account) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getExtensionStatusSeq(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取联系人扩展状态
    public IMRequestEntity getExtensionStatusList(int account) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getExtensionStatusList(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    // 获取用户配置
    public IMRequestEntity getUserConfig(int account) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getUserConfigRequest(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Unlike the other requests, this returns a UserConfigEntity. Only isRequested and tid are
     * filled here, and the other fields keep their defaults until the reply arrives.
     */
    public UserConfigEntity modifyUserConfig(int account, String appSettings, String widgetSettings, String wallpaper) {
        long tid = MapUtils.getTransactionid();

        Map param = MapUtils.modifyUserConfigRequest(tid, appSettings, widgetSettings, wallpaper);
        UserConfigEntity entity = new UserConfigEntity();
        entity.isRequested = MessageManager.instance(mContext).sendClient(account, param);
        entity.tid = tid;
        return entity;
    }

    /**
     * 修改消息
     * @param account - 标志
     * @param sessionId - session
     * @param atList - user ids mentioned in the edited text
     * @param msgBody - edited message body
     * @param editMsgSeq - 消息序号
     */
    public IMRequestEntity sendEditTextMessage(int account, long sessionId, List<String> atList, String msgBody,
            String blockMsgBody, String fromName, String urlBrief, long editMsgSeq) {
        long tid = MapUtils.getTransactionid();
        // The plain edit sends a null uuid as the last argument. The E2EE edit below passes its
        // uuid there.
        Map map = MapUtils.sendEditTextMessage(tid, sessionId, atList, msgBody, blockMsgBody, fromName, urlBrief, editMsgSeq, null);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     *
     * @param account - 标志
     * @param sessionId - session
     * @param atList - user ids mentioned in the edited text
     * @param editMsgSeq - 消息序号
     */
    public IMRequestEntity sendE2eeEditTextMessage(int account, long sessionId, List<String> atList,
                                            String body, String bodyBlockJson, String fromName, long editMsgSeq, String uuid, String toUsers) {
        long tid = MapUtils.getTransactionid();
        if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(toUsers)){
            IMLog.d(TAG, "sendE2eeEditTextMessage uuid or bundle is null ! uuid :" + uuid + ", bBundle :" + toUsers);
            return new IMRequestEntity(false, tid);
        }
        String localUUID = MessageManager.instance(mContext).getLocalE2eeUUID(account);
        String serverUUID = MessageManager.instance(mContext).getServerE2eeUUID(account);
        if(!serverUUID.equals(localUUID)){
            IMLog.d(TAG, "sendE2eeEditTextMessage uuid is not latest :" + localUUID + "/" + serverUUID);
            // E2EE UUID is not latest
            return new IMRequestEntity(false, tid);
        }
        MessageManager.instance(mContext).addE2eeMsg(tid, body, bodyBlockJson);
        String toBody = SignalJNI.instance().encodeMsg(body, localUUID, toUsers);
        // An empty bodyBlockJson gives a null block body.
        String toQuery = TextUtils.isEmpty(bodyBlockJson) ? null : SignalJNI.instance().encodeMsg(bodyBlockJson, localUUID, toUsers);

        Map map = MapUtils.sendEditTextMessage(tid, sessionId, atList, toBody, toQuery, fromName, null, editMsgSeq, uuid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public String getCompanyName(int account) {
        return MessageManager.instance(mContext).getCompanyName(account);
    }

    /**
     * 重置用户头像
     * @param account - account
     */
    public IMRequestEntity resetAvatarIcon(int account) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getResetAvatarParam(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 发送表情
     */
    public IMRequestEntity sendEmoji(int account, long sessionId, long quoteSessionId, long quoteSeq, String fromName, String emoji) {
        long tid = MapUtils.getTransactionid();
        // quoteSessionId and quoteSeq identify the message the emoji reacts to. The argument order
        // differs from most MapUtils builders here, with tid fourth.
        Map param = MapUtils.getSendEmojiParam(sessionId, quoteSessionId, quoteSeq, tid, fromName, emoji);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 焦点会话
     * @param account - account
     * @param sessionId - session
     */
    public IMRequestEntity focusSession(int account, long sessionId) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.focusSessionParam(sessionId, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 取消焦点会话
     * @param account - account
     * @param sessionId - session
     */
    public IMRequestEntity loseFocusSession(int account, long sessionId) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.loseFocusSessionParam(sessionId, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 发送正在输入命令
     * @param account - account
     * @param sessionId - session
     */
    public IMRequestEntity inputting(int account, long sessionId) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.inputtingParam(sessionId, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 会话输入缓存
     * @param account - account
     * @param sessionId - session
     */
    public String getSessionDraft(int account, long sessionId) {
        // Drafts are held by MessageManager per account and session. Nothing is sent to the
        // server.
        return MessageManager.instance(mContext).getSessionDraft(account, sessionId);
    }

    /**
     * 会话输入缓存
     * @param account - account
     * @param sessionId - session
     * @param draft - 输入
     */
    public void saveSessionDraft(int account, long sessionId, String draft) {
        MessageManager.instance(mContext).saveSessionDraft(account, sessionId, draft);
    }
    
    /**
     * Delivers an empty HistoryMsg with the given error code straight to the listener on the
     * calling thread. It is called with -1 when there is no database and with 0 when there is no
     * local range to read.
     */
    public void sendDirectHistoryMsg(int account, long tid, int errorcode){
        IMLog.d(TAG, "sendDirectHistoryMsg :" + account + ", tid :" + tid + ", errorCode:" + errorcode);
        HistoryMsg entity = new HistoryMsg();
        entity.setTid(tid);
        entity.setMsgList(new ArrayList<>());
        entity.setErrorCode(errorcode);
        IMListenerManage.instance().getHistoryMsg(account, entity);
    }

    /**
     * Works out the local sequence range from msgSeq, msgCnt, the direction and the session's
     * begin seq. A null range ends the request at once with an empty success. Otherwise a worker
     * thread reads the rows, turns each into a MessageItem, and hands the list to
     * compareHistoryMsg.
     */
    private void convertDBMessage(int account, DaoSession session, long tid, long sessionId, int msgCnt, long msgSeq, boolean type){

        long beginSeq = MessageManager.instance(mContext).getSessionBeginSeq(account, sessionId);
        IMLog.d(TAG, "getHistoryMsg beginSeq :" + beginSeq);

        // localMsg[0] is the smallest and localMsg[1] the largest sequence of the range, as the
        // log line below reports.
        Long[] localMsg = IMDBCommon.getLocalMsgSeqArray(type, msgSeq, msgCnt, beginSeq);
        if(localMsg == null){
            IMLog.d(TAG, "getHistoryMsg localMsgSeqArray is null");
            sendDirectHistoryMsg(account, tid, 0);
            return;
        }else{
            IMLog.d(TAG, "getHistoryMsg convertDBMessage small :" + localMsg[0] + ", big :" + localMsg[1]);
        }

        // The database read and conversion run off the calling thread. Their results come back
        // through mHandler in compareHistoryMsg.
        ThreadManager.execute(() -> {
            IMMessageDao dao = session.getIMMessageDao();
            List<IMMessage> list = IMDBCommon.getLocalMessage(sessionId, localMsg, dao);
            IMLog.d(TAG, "getHistoryMsg getLocalMessage size:" + list.size());
            // The saved user id tells the user's own messages apart from others, so only others'
            // E2EE messages are decoded below.
            long localAccount = IMSPUtil.getUserId(mContext);
            List<HistoryMsg.MessageItem> result = new ArrayList<>();
            for (IMMessage msg : list) {
                HistoryMsg.MessageItem item = new HistoryMsg.MessageItem();
                item.setMsgSeq(msg.getMsgSeq());
                item.setTime(msg.getCreate_time());
                item.setMsgSubType(msg.getMsg_subtype());
                item.setFrom(String.valueOf(msg.getSender_id()));
                item.setRelMsgId(msg.getRel_msg_id());
                item.setMsgState(msg.getMsg_state());
                item.setSessionId(msg.getSession_id());
                item.setMsgType(msg.getMsg_type());
                item.setTid(msg.getMsgTid());
                String atRead = msg.getAtRead();
                item.setUrlBrief(msg.getUrlBrief());
                // atRead is a JSON list of user ids. An empty value gives null, not an empty list.
                item.setReadAtList(TextUtils.isEmpty(atRead) ? null : IMJSONHelper.toList(atRead, Long.class));
                String readInfo = msg.getMsgReadInfo();
                if (!TextUtils.isEmpty(readInfo)) {
                    Gson gson = new Gson();
                    // Gson parses into a raw Map, so any JSON numbers in the read info come back
                    // as Double.
                    Map obj = gson.fromJson(readInfo, Map.class);
                    item.setMsgReadInfo(obj);
                } else {
                    item.setMsgReadInfo(null);
                }
                item.setRelMsgSeq(msg.getRelMsgSeq());
                item.setDeleted(msg.getDeleted());
                item.setRelSessionId(msg.getRelSessionId());
                item.setRelMsgInfo(msg.getRelMsgInfo());

                item.setEdit(msg.getEdit());
                item.setEditMsgSeq(msg.getEditMsgSeq());
                item.setEmojiLastSeq(msg.getEmojiLastSeq());
                item.setName(msg.getName());

                List<URLLink> urls = getURLLinks(msg);
                item.setURLLinks(urls);
                // Notify messages skip the emoji lookup. Other messages with emojiLastSeq above 0
                // take their emoji body from the message at that sequence in the same session, if
                // stored.
                if(msg.getMsg_type() != MessageType.MESSAGE_NOTIFY){
                    if(msg.getEmojiLastSeq() > 0){
                        IMMessage emojiMsg = IMDBCommon.getMessage(mContext, msg.getSession_id(), msg.getEmojiLastSeq());
                        if(emojiMsg != null){
                            item.setEmojiBody(emojiMsg.getBody());
                        }
                    }
                }
                item.setE2ee(msg.getE2ee());
                item.setUuid(msg.getUuid());
                if(msg.getE2ee() == E2eeStatus.E2EE){
                    // Decodes only E2EE messages from other senders that are still UNDECODE. The
                    // decode state and bodies are read from msg after this call.
                    if(localAccount != msg.getSender_id() && msg.getDecodeState() == MsgDecodeState.UNDECODE){
                        E2eeUtil.decodeDBE2eeMsgFromOther(msg);
                    }
                }
                item.setDecodeState(msg.getDecodeState());
                item.setMsgBody(msg.getBody());
                item.setBlockMsgBody(msg.getBlockMsgBody());
                // File-message handling runs last, on the fully filled item.
                FileMsgUtils.handleFileMsg(mContext, account, item);
                result.add(item);
            }
            compareHistoryMsg(account, tid, sessionId, msgCnt, msgSeq, type, result, localMsg);
        });
    }

    /**
     * urlBrief wins over links. Links parsed from urlBrief get status 1, and links from the links
     * field keep their parsed status. The result is never null.
     */
    private List<URLLink> getURLLinks(IMMessage msg){
        List<URLLink> urls = null;
        if (!TextUtils.isEmpty(msg.getUrlBrief())) {
            List<URLLink> list = IMJSONHelper.toList(msg.getUrlBrief(), URLLink.class);
            urls = list;
            if (list != null) {
                for (URLLink item : list) {
                    item.setStatus(1);
                }
            }
        } else if (!TextUtils.isEmpty(msg.getLinks())) {
            urls = IMJSONHelper.toList(msg.getLinks(), URLLink.class);
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    /**
     * Sends under the caller's tid. compareHistoryMsg relies on this so the missing-sequence reply
     * shares the history request's tid.
     */
    private IMRequestEntity getSpecifiedMsg(int account, long tid, long sessionId, List<Long> msgSeq) {
        Map map = MapUtils.getSpecifiedMsg(tid, sessionId, msgSeq);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getSpecifiedMsg(int account, long sessionId, long msgSeq) {
        // Wraps one sequence in a list and takes the public list overload, which makes a fresh
        // tid.
        ArrayList<Long> seq = new ArrayList<>();
        seq.add(msgSeq);
        return getSpecifiedMsg(account, sessionId, seq);
    }

    public IMRequestEntity getSpecifiedMsg(int account, long sessionId, List<Long> msgSeq) {
        long tid = MapUtils.getTransactionid();
        return getSpecifiedMsg(account, tid, sessionId, msgSeq);
    }

    public IMRequestEntity getDepartment(int account) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getDepartment(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity readMissedCalls(int account, String uuid) {
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.readMissedCalls(uuid, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Prefers the user id in the stored info. For the user account, a missing info or a stored -1
     * falls back to the saved id. A conference account with no info gives -1.
     */
    public Long getUserId(int account){
        IMInfoEntity entity = MessageManager.instance(mContext).getInfo(account);
        if(entity != null){
            if(account == ACCOUNT_USER && entity.getUserId() == -1L){
                return IMSPUtil.getUserId(mContext);
            }
            return entity.getUserId();
        }else{
            if(account == ACCOUNT_USER){
                return IMSPUtil.getUserId(mContext);
            }
        }
        return -1L;
    }

    public IMInfoEntity getInfo(int account){
        return MessageManager.instance(mContext).getInfo(account);
    }

    public IMRequestEntity getAllSessionMemberInfo(int account, List<String> ids){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getAllSessionMemberInfoParam(tid, ids);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * 创建会议相关接口
     */
    public IMRequestEntity getConfSession(int account, String reservationId, long tid){
        // Uses the caller's tid, so the caller tracks the conference session request itself.
        Map param = MapUtils.buildConfSession(reservationId, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity createConfSession(int account, String uuid, String sessionName, List<String> userIdList){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.createConfSession(tid, uuid, sessionName, userIdList);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity forwardConfHistory(int account, String confId, String leaveMsgBody, List<Long> dstSessionIds, List<Long> dstUserIds){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.forwardConfHistory(tid, confId, leaveMsgBody, dstSessionIds, dstUserIds);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getChatFiles(int account, long sessionId, String searchText, int sortType, int pageIndex, int pageSize){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getFiles(sessionId, tid, sortType, searchText, pageIndex, pageSize);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getConfInfo(int account, List<String> sessionIds){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getConfInfo(tid, sessionIds);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getImageList(int account, long sessionId, long tid, long imageFileId, int range, int direction, long fwdMsgSeq){
        // Also uses the caller's tid. range and direction pick how many images and which side of
        // imageFileId to return.
        Map param = MapUtils.getImageList(sessionId, tid, imageFileId, range, direction, fwdMsgSeq);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity setAllowOtherInvite(int account, long sessionId, int allow){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getAllowOtherInvite(sessionId, tid, allow);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity searchChat(int account, long sessionId, String searchText, long lastSeq, int count){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.searchChat(sessionId, tid, searchText, lastSeq, count);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getSearchDetail(int account, long sessionId, long tid, long msgSeq, int range, int direction){
        Map param = MapUtils.getSearchDetail(sessionId, tid, msgSeq, range, direction);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * The scheduler is told it is in the background only when isBackground is true and isAppKilled
     * is false. Example: (true, false) gives true and (true, true) gives false. The reminder and
     * statistics managers get isBackground unchanged.
     */
    public void setAppBackground(boolean isBackground, boolean isAppKilled){
        IMLog.d(TAG, "setAppBackground :" + isBackground + ", isBackgroundMode :" + isAppKilled);
        boolean kill = isBackground && !isAppKilled;
        IMScheduler.instance(mContext).setBackground(kill);
        RemindCache.instance(mContext).setBackground(isBackground);

        StatisticsManager.instance(mContext).setBackground(isBackground);
    }

    /**
     * 个人通讯录相关接口
     */
    public IMRequestEntity deletePersonalContacts(int account, long tid, List<Long> ids){
        // The personal contact requests all take the caller's tid, so it can be set before the
        // call.
        Map param = MapUtils.buildParamPersonalContactsDelete(tid, ids);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity addPersonalContacts(int account, long tid, List<PersonalContacts> ids){
        Map param = MapUtils.buildParamPersonalContactsAdd(tid, ids);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity modifyPersonalContacts(int account, long tid, List<PersonalContacts> ids){
        Map param = MapUtils.buildParamPersonalContactsModify(tid, ids);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getPersonalContacts(int account, long tid){
        Map param = MapUtils.buildParamPersonalContactsList(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity updateContactsTimezone(int account, long tid){
        Map param = MapUtils.buildContactsTimezone(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getContactsTimezone(int account, long tid, List<String> userIds){
        Map param = MapUtils.buildAllContactsTimezone(tid, userIds);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity setAppDisableNotify(int account, int disableNotify, long time, long tid){
        Map param = MapUtils.buildSetDisableNotify(tid, disableNotify, time);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity readAnsweredElseCalls(int account, long tid, String msg_id){
        Map param = MapUtils.readAnsweredElseCalls(tid, msg_id);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMSession getSession(int account, long sessionId){
        return MessageManager.instance(mContext).getSession(account, sessionId);
    }

    public IMRequestEntity resetE2eeRegister(int account, long tid){
        // Delegates entirely, including tid handling and the returned entity.
        return MessageManager.instance(mContext).resetE2eeRegister(account, tid);
    }

    public IMRequestEntity e2eeGetBundle(int account, long userId, long tid){
        Map param = MapUtils.e2eeGetBundle(tid, userId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity lockConfSession(int account, long tid, long sessionId){
        Map param = MapUtils.buildLockConfSession(tid, sessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getReadSeq(int account, long sessionId, List<Long> userIdList, long tid){
        Map param = MapUtils.getReadSeq(sessionId, userIdList, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity deleteChatWindow(int account, long sessionId, long tid, boolean isLeaveSession){
        Map param = MapUtils.deleteChatWindow(sessionId, tid, isLeaveSession);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public boolean enablePersonal(int account){
        return MessageManager.instance(mContext).enablePersonal(account);
    }

    /**
     * Imports the bundle into the native store with the given uuid and the local E2EE UUID, then
     * records info and uuid in MessageManager. The MessageManager step runs whatever the native
     * call returns, and that return value is passed back to the caller.
     */
    public int importBundle(String info, String uuid){
        String localUUID = MessageManager.instance(mContext).getLocalE2eeUUID(ACCOUNT_USER);
        int result = SignalJNI.instance().importBundle(uuid, localUUID);
        MessageManager.instance(mContext).importBundle(info, uuid);
        return result;
    }

    /**
     * Leaves items with an empty body and items sent by the current user unchanged. Other items
     * are decoded in place.
     */
    public void decodeE2eeMsg(HistoryMsg.MessageItem item){
        if(TextUtils.isEmpty(item.getMsgBody())){
            return;
        }
        if(item.getFromToLong() == getUserId(ACCOUNT_USER)){
            return;
        }
        E2eeUtil.decodeE2eeMsgFromOther(item);
    }

    /**
     * Sends a device-list request. The no-argument getDeviceList below only reads the cache.
     */
    public IMRequestEntity getDeviceList(int account){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.getDeviceList(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getPollList(int account, long sessionId,
                                       int sortType, String sortItem, int pollType,
                                       int pageIndex, int pageSize, int pollStatus){
        // The tid here is the current time in milliseconds, not a value from
        // MapUtils.getTransactionid.
        long tid = System.currentTimeMillis();
        Map param = MapUtils.buildPollListParameter(sessionId, tid, sortType, sortItem, pollType, pageIndex, pageSize, pollStatus);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Defaults: sortType 2, sortItem "publishTime", pollType 0, pageIndex and pageSize -1,
     * pollStatus 1.
     */
    public IMRequestEntity getPollList(int account, long sessionId) {
        return getPollList(account, sessionId,
                2, "publishTime", 0,
                -1, -1, 1);
    }

    /**
     *
     * @param account - account
     * @param sessionId - session id
     * @param pollType - poll type to list (sent as pollType)
     */
    public IMRequestEntity getPollList(int account, long sessionId, int pollType) {
        return getPollList(account, sessionId,
                2, "publishTime", pollType,
                -1, -1, 1);
    }

    public SessionLasSeq.SessionLastList getPollState(int account, long sessionId){
        return MessageManager.instance(mContext).getPollState(account, sessionId);
    }

    /**
     * Wraps one poll id in a one-element array.
     */
    public IMRequestEntity getPollInfo(int account, long sessionId, int pollID){
        int[] list = new int[1];
        list[0] = pollID;
        return getPollInfo(account, sessionId, list);
    }

    /**
     * No tid is generated, and the returned entity carries sessionId in its tid position.
     */
    public IMRequestEntity getPollInfo(int account, long sessionId, int[] pollID){
        Map param = MapUtils.getPollInfo(sessionId, pollID);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, sessionId);
    }

    /**
     * Reads the begin seq from the cached poll state of the session, or returns 0 when none is
     * cached.
     */
    public long getBeginSeq(int account, long sessionId) {
        SessionLasSeq.SessionLastList result = getPollState(account, sessionId);
        if (result == null) {
            return 0;
        } else {
            return result.getBeginSeq();
        }
    }

    public List<String> getDeviceList(){
        return IMContactCache.instance().getDeviceList();
    }

    public int[] getConfPollArray(){
        return MessageManager.instance(mContext).getConfPollArray();
    }

    /**
     * Scans the cached meeting history from newest to oldest and returns the first item matching
     * both sequence and session, or null. The MessageManager is looked up through the given
     * context.
     */
    public HistoryMsg.MessageItem getMeetingChatMessage(Context context, long sessionId, long msgSeq) {
        List<HistoryMsg.MessageItem> history = MessageManager.instance(context).getMeetingHistory();
        for (int i = history.size() - 1;i >= 0;i--) {
            HistoryMsg.MessageItem item = history.get(i);
            if (item.getMsgSeq() == msgSeq && item.getSessionId() == sessionId) {
                return item;
            }
        }
        return null;
    }

    /**
     * The tid is passed to updateAtTid only when the send succeeded.
     */
    public IMRequestEntity getAtUserReadStatus(int account, long sessionId, List<AtUserReadStatusRequestEntity> filter) {
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getReadStatus(tid, sessionId, filter);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        if (isSuccess) {
            MessageManager.instance(mContext).updateAtTid(account, tid);
        }
        return new IMRequestEntity(isSuccess, tid);
    }


    public IMRequestEntity addMsgFavorite(int account, long sessionID, List<Long> msgSeqs, List<String> names){
        // A favorite without a reminder passes remindTs as null.
        return addMsgFavorite(account, sessionID, msgSeqs, names, null);
    }

    public IMRequestEntity addMsgFavorite(int account,
                                                 long sessionID,
                                                 List<Long> msgSeqs,
                                                 List<String> names,
                                                 Long remindTs){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.addMsgFavorite(sessionID, msgSeqs, names, remindTs, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity deleteMsgFavorite(int account, List<Long> favoriteIds){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.deleteMsgFavorite(favoriteIds, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Only favoriteId, forward and count go into the request. keyword and dateTime are not
     * passed to the map.
     */
    public IMRequestEntity getMsgFavoriteList(int account, long favoriteId, boolean forward,
                                            int count, String keyword, long dateTime){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getMsgFavoriteList(favoriteId, forward, count, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity fwdMsgFavorite(int account, List<Long> favoriteIds, int fwdType,
                                          List<Long> dstSessionIds, List<Long> dstUserIds, String leaveMsgBody){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.fwdMsgFavorite(favoriteIds, fwdType, dstSessionIds, dstUserIds, leaveMsgBody, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity checkMsgViewable(int account, long sessionId, long msgSeq){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.checkMsgViewable(sessionId, msgSeq, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity liveChatVisitorInfo(int account, long sessionId, String visitorEmail){
        // Passes needSession 0, and the second argument fills the visitorId parameter of the full
        // overload.
        return liveChatVisitorInfo(account, sessionId, visitorEmail, 0);
    }

    public IMRequestEntity liveChatVisitorInfo(int account, long visitorId, String visitorName, int needSession){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.liveChatVisitorInfoParam(visitorId, visitorName, needSession, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity liveChatTransfer(int account, long sessionId, long anotherId){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.liveChatTransferParam(sessionId, anotherId, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Built with IMRequest instead of MapUtils. sendRequest takes care of the tid and the returned
     * entity, and reason is added only when non-empty.
     */
    public IMRequestEntity liveChatFinish(int account, long sessionId, String reason){
        IMRequest.Builder builder = IMRequest.newBuilder()
                .account(account)
                .action("finishLiveChat")
                .parameter("sessionId", sessionId);

        if(!TextUtils.isEmpty(reason)){
            builder.parameter("reason", reason);
        }
        IMRequest request = builder.build();
        return MessageManager.instance(mContext).sendRequest(request, true);
    }

    public IMRequestEntity liveChatReceive(int account, long sessionId){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.liveChatReceiveParam(sessionId, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity setAllowFixMsg(int account, long sessionId, boolean allow){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.setAllowFixMsg(sessionId, allow, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity fixMsg(int account, long sessionId, String userName, List<FixMsgReq> fixMsgReqs){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.fixMsg(sessionId, userName, fixMsgReqs, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity unFixMsg(int account, long sessionId, List<Long> msgSeqs){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.unFixMsg(sessionId, msgSeqs, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getFixMsg(int account, long sessionId, long fixMsgId, int direction, int count){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getFixMsg(sessionId, fixMsgId, direction, count, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * Checks the local database for a fixed message on a worker thread. If found, it is posted as
     * a getFixMsg result under the caller's tid. If not, it asks the server with direction 0 and
     * count 1. Only a failed send posts an error (code 28). A successful send posts nothing here.
     */
    public void getLastFixMsg(int account, long tid, long sessionId, long msgSeq){
        ThreadManager.execute(() -> {
            FixMsgResult.FixMsgItem fixedItem = IMDBCommon.getFixedMessage(mContext, sessionId, msgSeq);
            if(fixedItem != null){
                FixMsgResult result = new FixMsgResult();
                result.setErrorCode(0);
                result.setAction("getFixMsg");
                result.setTid(tid);
                List<FixMsgResult.FixMsgItem> list = new ArrayList<>();
                list.add(fixedItem);
                result.setMsg(list);
                // The local hit is built on the worker thread and reaches listeners through
                // mHandler.
                mHandler.obtainMessage(MSG_IM_GET_FIX_MSG, account, account, result).sendToTarget();
            }else{
                Map map = MapUtils.getFixMsg(sessionId, msgSeq, 0, 1, tid);
                boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
                if (!isSuccess) {
                    FixMsgResult result = new FixMsgResult();
                    result.setErrorCode(28);
                    result.setAction("getFixMsg");
                    result.setTid(tid);
                    mHandler.obtainMessage(MSG_IM_GET_FIX_MSG, account, account, result).sendToTarget();
                }
            }
        });
    }

    public IMRequestEntity readFixMsg(int account, long sessionId, long msgSeq){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.readFixMsg(sessionId, msgSeq, tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public boolean hasFinishedLiveChat(int account){
        return MessageManager.instance(mContext).hasFinishedLiveChat(account);
    }

    /**
     * The raw tid goes through addUserGetSessionLastMsgSeqTid, and the resulting tid is the one
     * sent and returned. A null session list is sent with needPreview true and the fourth flag
     * true.
     */
    public IMRequestEntity getLiveChatSessionList(int account){
        long tmpTid = MapUtils.getTransactionid();
        long tid = MessageManager.instance(mContext).addUserGetSessionLastMsgSeqTid(tmpTid, true);
        Map param = MapUtils.getSessionLastMsgSeq(tid, null, true, true, unreadDeleted(account));
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity isGroupOwner(int account, long sessionId){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.buildGroupOwner(tid, sessionId);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity answerLivechatVisitorCall(int account, String visitorUserName){
        long tid = MapUtils.getTransactionid();
        Map param = MapUtils.buildAnswerLivechatVisitorCall(tid, visitorUserName);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, param);
        return new IMRequestEntity(isSuccess, tid);
    }

    /**
     * True only when the local and server E2EE UUIDs are equal. The server UUID must be non-null.
     */
    public boolean isE2eeChatLatestUUID(int account){
        String localUUID = MessageManager.instance(mContext).getLocalE2eeUUID(account);
        String serverUUID = MessageManager.instance(mContext).getServerE2eeUUID(account);
        if(serverUUID.equals(localUUID)){
            return true;
        }
        return false;
    }

    /**
     * Returns null when the account has no stored info, that is, before login or after logout.
     */
    public String getServer(int account){
        IMInfoEntity info = MessageManager.instance(mContext).getInfo(account);
        if(info != null){
            return info.getServer();
        }
        return null;
    }

    // support livechat plan ?
    public boolean isPlanSupportLiveChat(int account){
        // Returns false when the account has no stored info.
        IMInfoEntity info = MessageManager.instance(mContext).getInfo(account);
        if(info != null){
            return info.isPlanSupportLiveChat();
        }
        return false;
    }

    public IMRequestEntity getUserLiveChat(int account){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getUserLiveChat(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity setUserLiveChatEnable(int account, boolean enable){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.setUserLiveChatEnable(tid, enable);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity createUserLiveChat(int account, boolean needFullName, boolean needEmail, boolean needPhoneNumber){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.createUserLiveChat(tid, needFullName, needEmail, needPhoneNumber);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity updateUserLiveChat(int account, boolean refreshUuid, boolean delete, String liveChatUuid, String alias, String customerServiceName){
        // This overload always sends resetIcon false.
        return updateUserLiveChat(account, refreshUuid, delete,
                liveChatUuid, alias, customerServiceName, false);
    }

    public IMRequestEntity updateUserLiveChat(int account, boolean refreshUuid, boolean delete,
                                              String liveChatUuid){
        // Sends an empty alias and no customer service name.
        return updateUserLiveChat(account, refreshUuid, delete,
                liveChatUuid, "", null, false);
    }

    /**
     * Sends the customer service name of liveChatUuid. refreshUuid and delete are sent as 0 and
     * the empty alias is left out.
     */
    public IMRequestEntity updateUserLiveChat(int account, String liveChatUuid, String customerServiceName){
        return updateUserLiveChat(account, false, false,
                liveChatUuid, "", customerServiceName, false);
    }

    /**
     * Sends resetIcon for liveChatUuid with no customer service name. As in the overload above,
     * refreshUuid and delete are sent as 0 and the empty alias is left out.
     */
    public IMRequestEntity updateUserLiveChat(int account, String liveChatUuid, boolean resetIcon){
        return updateUserLiveChat(account, false, false,
                liveChatUuid, "", null, resetIcon);
    }

    /**
     * The full form. The shorter overloads all come here with a fresh tid.
     */
    public IMRequestEntity updateUserLiveChat(int account, boolean refreshUuid, boolean delete,
                                              String liveChatUuid, String alias, String customerServiceName, boolean resetIcon){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.updateUserLiveChat(tid, refreshUuid, delete,
                liveChatUuid, alias, customerServiceName, resetIcon);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity sendJoinConfLiveChat(int account, String title,
                                                String description,
                                                String confUrl,
                                                List<Long> dstSessionIds,
                                                List<Long> dstUserIds,
                                                String leaveMsgBody){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.sendJoinConfLiveChat(tid, title, description, confUrl, dstSessionIds, dstUserIds, leaveMsgBody);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity resetGroupSessionIcon(int account, long sessionId){
        IMRequest.Builder builder = IMRequest.newBuilder()
                .account(account)
                .action("resetGroupIcon")
                .parameter("sessionId", sessionId);
        IMRequest request = builder.build();
        return MessageManager.instance(mContext).sendRequest(request, true);
    }

    /**
     * When MessageManager reports isFP14, the local session is deleted first. The hide request is
     * sent in either case.
     */
    public IMRequestEntity hideSession(int account, long sessionId){
        if(MessageManager.instance(mContext).isFP14(account)) {
            MessageManager.instance(mContext).deleteSession(account, sessionId);
        }

        IMRequest.Builder builder = IMRequest.newBuilder()
                .account(account)
                .action("hideSession")
                .parameter("sessionId", sessionId);
        IMRequest request = builder.build();
        return MessageManager.instance(mContext).sendRequest(request, true);
    }

    public IMRequestEntity setVPKConfig(int account, String fileData){
        long tid = MapUtils.getTransactionid();
        // fileData is sent as the new VPK config. getLocalVPKConfig reads only the saved copy,
        // which resetUserData clears on logout.
        Map map = MapUtils.setVPKConfig(tid, fileData);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getVPKConfig(int account){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getVPKConfig(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public String getLocalVPKConfig(){
        // Reads saved preferences only. It returns the empty value after resetUserData.
        return IMSPUtil.getVPKContent(mContext);
    }

    public void setPushType(int type){
        IMLog.d(TAG, "setPushType :" + type);
        // Hands the push type to MessageManager. No request is built here.
        MessageManager.instance(mContext).updatePushType(type);
    }

    public IMRequestEntity setAppEnableNotificationRead(int account, boolean enable){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.setAppEnableNotificationRead(tid, enable);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity getMsgFavoriteRemindList(int account){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.getMsgFavoriteRemindList(tid);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public IMRequestEntity modifyMsgFavoriteRemind(int account, long favoriteId, long remindTime, int status){
        long tid = MapUtils.getTransactionid();
        Map map = MapUtils.modifyMsgFavoriteRemind(tid, favoriteId, remindTime, status);
        boolean isSuccess = MessageManager.instance(mContext).sendClient(account, true, map);
        return new IMRequestEntity(isSuccess, tid);
    }

    public void addStatistics(String key, long value){
        // Passes the key and value to MessageManager, which handles the statistics request.
        MessageManager.instance(mContext).addStatisticsRequest(key, value);
    }

}
