/*
 * Turns incoming chat pushes into system notifications, first fetching recent history from the
 * server when the local database has gaps. A listener registered in the constructor feeds each
 * push to onlineMessage, which either shows the notification at once or builds a
 * PushHistoryMsgBean and calls getHistory. getHistory checks the local seq window on a worker
 * thread, postHistoryMsg sends the HTTP request, and insertHistory stores the results.
 * insertHistory may also loop back through MSG_GET_HISTORY for a larger window. Every path ends in
 * sendNotification, except a table-name change during a second fetch. A per-session seq range in
 * mPushDataMap records which windows are already covered so later pushes can skip the fetch.
 */
package com.cynonex.wave.ucm.push.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.IMMessageDao;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.DataEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.push.bean.PushMsgSeq;
import com.cynonex.wave.ucm.ui.chat.base.AbstractMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatTransitionActivity;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHistoryMsgTaskHelper {
    private static final String TAG = "PushHistoryMsgTaskHelper";
    private static final boolean ENABLE_LOG = true;
    public static final String FCM_NOTIFICATION = "fcm_notification";
    private static volatile PushHistoryMsgTaskHelper mInstance = null;
    /**
     * Maps a session id, as a string, to its last locally covered seq range and lastReadSeq. It is
     * persisted through IMSPUtil on every update. It is read and written from both the main thread
     * and worker threads; updates and serialisation lock on this helper.
     */
    private Map<String, PushMsgSeq> mPushDataMap = new HashMap<>();
    /**
     * Application context, so the singleton does not hold an Activity.
     */
    private final Context mContext;
    private void log(String msg) {
        if(ENABLE_LOG) {
            UCMLog.d(TAG,msg);
        }
    }
    /**
     * Field initialisers, including mHandler and mMessageListener, run before this body, so the
     * listener registered here is non-null. Saved ranges are restored from IMSPUtil only when
     * something was stored; otherwise the empty HashMap stays.
     */
    private PushHistoryMsgTaskHelper(Context context) {
        this.mContext = context.getApplicationContext();
        String pushData = IMSPUtil.getPushData(mContext);
        if(!TextUtils.isEmpty(pushData)){
            mPushDataMap = IMJSONHelper.toMap(pushData, String.class, PushMsgSeq.class);
        }
        IMListenerManage.instance().addMessageListener(mMessageListener);
    }
    /**
     * 单例
     *
     * @param context 上下文
     * @return 实例
     */
    public static PushHistoryMsgTaskHelper instance(Context context) {
        // Double-checked locking on the volatile mInstance. Only the context from the first call
        // is kept; later callers' contexts are ignored.
        if (mInstance == null) {
            synchronized (PushHistoryMsgTaskHelper.class) {
                if (mInstance == null) {
                    mInstance = new PushHistoryMsgTaskHelper(context);
                }
            }
        }
        return mInstance;
    }
    private static final int MSG_POST_MSG = 0x00;
    private static final int MSG_GET_HISTORY = 0x01;
    private static final int MSG_NOTIFICATION = 0x02;

    /**
     * Window size for the first fetch, and the unread count above which a second, larger fetch of
     * COUNT_MSG_NEXT_POST_MAX messages is started.
     */
    public static final int COUNT_MSG_POST_MAX = 20;
    /**
     * Window size for the second fetch; its difference from COUNT_MSG_POST_MAX (100 - 20 = 80) is
     * also the offset above lastReadSeq used to cap that fetch's top seq.
     */
    public static final int COUNT_MSG_NEXT_POST_MAX = 100;
    /**
     * Milliseconds handed to OKHttpEngine for the history POST.
     */
    public static final long TIMEOUT_POST = 10 * 1000L;
    /**
     * Main-thread queue that serialises the three stages: starting the POST, restarting getHistory
     * for a second window, and posting the notification.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_POST_MSG:
                    PushHistoryMsgBean bean = (PushHistoryMsgBean) msg.obj;
                    postHistoryMsg(bean);
                    break;
                case MSG_GET_HISTORY:
                    PushHistoryMsgBean historyMsgBean = (PushHistoryMsgBean) msg.obj;
                    IMLog.d(TAG,"MSG_GET_HISTORY");
                    getHistory(historyMsgBean);
                    break;
                case MSG_NOTIFICATION:
                    PushHistoryMsgBean notificationBean = (PushHistoryMsgBean) msg.obj;
                    // Notifications are always added from the main thread, whichever thread called
                    // sendNotification.
                    NotificationUtils.addChatNotification(mContext,notificationBean.getNotificationData(),notificationBean.getIntent());
                    log("MSG_NOTIFICATION");
                    break;
            }
        }
    };
    /**
     * Runs on the main thread. URL and body are derived from the bean by PushHistoryUtil; if
     * either is empty, the notification is shown without history.
     */
    private void postHistoryMsg(PushHistoryMsgBean bean){
        String url = PushHistoryUtil.postHistoryMsgUrl(bean);
        String body = PushHistoryUtil.postHistoryMsgBody(bean);
        if(TextUtils.isEmpty(body)||TextUtils.isEmpty(url)){
            IMLog.d(TAG,"postHistoryMsg body or url is  null , body :"+body +">>>>> url :"+url);
            sendNotification(bean);
            return ;
        }
        IMLog.d(TAG,"postHistoryMsg :"+url+">>>>>>>>>>>>>"+"body :"+body);
        // The request is enqueued, so this method returns at once and the callbacks run on an
        // OkHttp thread.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        OKHttpEngine.newInstance().postRequest(url,requestBody,mContext,TIMEOUT_POST).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IMLog.d(TAG, "getHistory error: " + e);
                sendNotification(bean);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches insertHistory. A non-JSON body ends in its JSONException
                // branch, which still notifies.
                String result = response.body().string();
                IMLog.d(TAG,"resp code :"+response.code());
                // Parsing and database writes are moved off the OkHttp callback thread.
                ThreadManager.execute(()->insertHistory(bean,result));
            }
        });
    }
    /**
     * Preconditions are checked on the caller's thread; the database work runs on ThreadManager.
     * The bean's fields are overwritten here (tableName, begin/end seq, token, post count, and for
     * a second fetch msgSeq), so it carries state into postHistoryMsg and insertHistory.
     */
    public void getHistory(PushHistoryMsgBean bean) {
        long msgSeq = bean.getMsgSeq();
        IMLog.i(TAG,"getHistory msgSeq "+msgSeq+",isNextPost : "+bean.isNextPost());
        String token = IMSPUtil.getUserToken(mContext);
        String tableName = IMSPUtil.getTableName(mContext);
        // A seq of zero or less, or no token or table for the logged-in user, means nothing can be
        // fetched; only the notification is shown.
        if(msgSeq<=0||TextUtils.isEmpty(token)||TextUtils.isEmpty(tableName)){
            IMLog.i(TAG,"getHistory token :"+token+",msgSeq :"+msgSeq+",tableName :"+tableName);
            sendNotification(bean);
            return;
        }
        // A second fetch keeps the table name from the first. If the current table differs, the
        // account has changed, so the fetch is dropped.
        if(bean.isNextPost()&&!tableName.equals(bean.getTableName())){
            IMLog.i(TAG,"tableName is not equals :"+bean.getTableName()+">>>>>>>>"+tableName);
            sendNotification(bean);
            return;
        }
        bean.setTableName(tableName);
        ThreadManager.execute(()->{
            long bigger = msgSeq;
            long costTime = System.currentTimeMillis();
            DaoManage.getInstance(mContext).createDaoMaster(tableName);
            // Window is [msgSeq - maxCount + 1, msgSeq], clamped at 1. Example: msgSeq 50,
            // maxCount 20 gives 31..50; msgSeq 5 gives 1..5.
            long smaller = bigger - bean.getMaxCount() + 1;
            if(smaller<1){
                smaller = 1;
            }
            bean.setBeginMsgSeq(smaller);
            bean.setEndMsgSeq(bigger);
            IMMessageDao imMessageDao = DaoManage.getInstance(mContext).getDaoSession().getIMMessageDao();
            List<IMMessage> localMessages = IMDBCommon.getLocalMessage(bean.getSessionId(), new Long[]{smaller,bigger},imMessageDao);
            IMLog.d(TAG,"run a bigger :"+bigger+", smaller :"+smaller+",local size:"+localMessages.size());
            // begin becomes the last seq of the run of local messages that starts exactly at
            // smaller, in list order. With 31..50 and local 31, 32, 33, 40, begin is 33. If 31 is
            // missing, begin stays 30.
            long begin = smaller - 1;
            for(IMMessage imMessage: localMessages){
                if(imMessage.getMsgSeq()==begin+1){
                    begin = imMessage.getMsgSeq();
                }
            }
            IMLog.d(TAG,"run a begin :"+begin);
            // For a second fetch the top is also trimmed. Walking the list backwards lowers bigger
            // while the message at bigger is present, so with local 48, 49, 50 the top drops to
            // 47. The trimmed value is stored back as the bean's msgSeq.
            if(bean.isNextPost()){
                for(int i = localMessages.size()-1;i>=0;i--){
                    IMMessage imMessage = localMessages.get(i);
                    long msgsq = imMessage.getMsgSeq();
                    if(msgsq==bigger){
                        bigger = msgsq -1;
                    }
                }
                IMLog.d(TAG,"isNextPost end :"+bigger);
                bean.setMsgSeq(bigger);
            }
            IMLog.d(TAG,"begin :"+begin+", bigger :"+bigger+", smaller :"+smaller);
            // Number of messages to request: from begin + 1 up to bigger. In the example above, 50
            // - 33 = 17.
            int msgCnt = (int) (bigger - begin);
            IMLog.i(TAG,"select local cost time :"+(System.currentTimeMillis() - costTime));
            IMLog.d(TAG,"msgCnt :"+msgCnt);
            if(msgCnt <=0){
                IMLog.d(TAG,"no need to post");
                // Everything in the window is already local, so the window is recorded as covered
                // and no request is made.
                setSessionMsgSeq(bean.getSessionId(), bean.getLastReadSeq(), bean.getBeginMsgSeq(), bean.getEndMsgSeq());
                sendNotification(bean);
                return;
            }
            bean.setToken(token);
            bean.setPostMsgCnt(msgCnt);
            // The POST is started from the main thread via the handler.
            mHandler.obtainMessage(MSG_POST_MSG,bean).sendToTarget();
        });

    }
    /**
     * Runs on a ThreadManager thread. It parses the server's "results" array, stores history, and
     * decides whether a second, larger fetch is needed.
     */
    public void insertHistory(PushHistoryMsgBean bean, String response){
        log("insertHistory");
        String tableName = IMSPUtil.getTableName(mContext);
        if(TextUtils.isEmpty(tableName)){
            IMLog.d(TAG,"insertHistory tableName is null!");
            sendNotification(bean);
            return ;
        }
        // Unlike the other early exits, this one posts no notification: a second fetch whose
        // account table changed is dropped silently.
        if(bean.isNextPost()&& !bean.getTableName().equals(tableName)){
            IMLog.d(TAG,"insertHistory table name not equals , before :"+bean.getTableName()+", current :"+tableName);
            return;
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray jsonArray = responseObject.optJSONArray("results");
            if(jsonArray==null){
                IMLog.d(TAG,"insertHistory jsonArray is null!");
                sendNotification(bean);
                return;
            }
            String action;
            String entityString;
            List<UnreadStatus.UnreadList> unreadList = null;
            HistoryMsg historyMsg = null;
            for(int i = 0;i<jsonArray.length();i++){
                String msgString = jsonArray.getJSONObject(i).toString();
                IMBaseEntity baseEntity = IMJSONHelper.parseGson(msgString, IMBaseEntity.class);
                IMBaseEntity.Im im = baseEntity.getIm();
                // Entries with no im block or a non-zero errorCode are skipped. If several entries
                // have the same action, the last one wins.
                if (im != null && im.getErrorCode() == 0) {
                    action = im.getAction();
                    DataEntity dataEntity = IMJSONHelper.parseGson(msgString, DataEntity.class);
                    entityString = GsonUtils.toJson(dataEntity.getIm());
                    if ("getUnreadStatus".equals(action)) {
                        UnreadStatus unreadStatus = IMJSONHelper.parseGson(entityString, UnreadStatus.class);
                        unreadList = unreadStatus.getUnreadList();
                    }else if("getHistoryMsg".equals(action)){
                        // Opens the DAO master for the current table before history is written
                        // through MessageManager.
                        DaoManage.getInstance(mContext).createDaoMaster(tableName);
                        historyMsg = IMJSONHelper.parseGson(entityString, HistoryMsg.class);
                    }
                }
            }
            if(historyMsg!=null){
                UCMLog.d(TAG,"historyMsg ："+historyMsg);
                if(unreadList!=null&&!unreadList.isEmpty()){
                    UCMLog.d(TAG,"unreadList ："+unreadList);
                    // The covered range is recorded with the first unread entry's lastReadSeq, and
                    // only when history was also returned.
                    setSessionMsgSeq(bean.getSessionId(), unreadList.get(0).getLastReadSeq(), bean.getBeginMsgSeq(), bean.getEndMsgSeq());
                }
                MessageManager.instance(mContext).getUserHistoryMsg(0,historyMsg,false);
            }
            if(unreadList!=null&&!unreadList.isEmpty()){
                for(UnreadStatus.UnreadList unread :unreadList){
                    // A second fetch never chains a third; the first unread entry ends it with the
                    // notification.
                    if(bean.isNextPost()){
                        IMLog.d(TAG,"NextPost no need to post-----");
                        sendNotification(bean);
                        return;
                    }
                    // More than 20 unread starts a second fetch of up to 100. The top seq is
                    // firstMsgSeq, or lastReadSeq + 80 when over 80 are unread. Example:
                    // lastReadSeq 1000 with 150 unread gives top 1080 and window 981..1080.
                    if(unread.getUnreadCount()>COUNT_MSG_POST_MAX){
                        long msgSeq = bean.getFirstMsgSeq();
                        if(unread.getUnreadCount()>COUNT_MSG_NEXT_POST_MAX - COUNT_MSG_POST_MAX) {
                            msgSeq = unread.getLastReadSeq() + COUNT_MSG_NEXT_POST_MAX - COUNT_MSG_POST_MAX;
                        }
                        bean.setMaxCount(COUNT_MSG_NEXT_POST_MAX);
                        bean.setNextPost(true);
                        IMLog.d(TAG,"NextPost begin------------------------"+msgSeq);
                        bean.setMsgSeq(msgSeq);
                        bean.setLastReadSeq(unread.getLastReadSeq());
                        bean.setTid(System.currentTimeMillis());

                        PushMsgSeq pushMsgSeq = mPushDataMap.get(String.valueOf(unread.getSessionId()));
                        // If the saved range for this session has the same lastReadSeq and already
                        // holds both the window's top and its clamped bottom, the fetch is skipped
                        // and only the notification is shown.
                        if(pushMsgSeq!=null&&pushMsgSeq.getLastReadSeq() ==unread.getLastReadSeq()&&(msgSeq >=pushMsgSeq.getMsgBeginSeq()&&msgSeq <=pushMsgSeq.getMsgEndSeq())){
                            long begin = msgSeq - bean.getMaxCount() + 1;
                            if(begin<1){
                                begin = 1;
                            }
                            if(begin >=pushMsgSeq.getMsgBeginSeq()&&begin <=pushMsgSeq.getMsgEndSeq()){
                                UCMLog.d(TAG,"post need to get next but next contain the seq");
                                sendNotification(bean);
                                return ;
                            }
                        }
                        // Goes back through the main-thread handler, which calls getHistory with
                        // the reconfigured bean. Each unread entry is handled in turn, so later
                        // entries may post again.
                        mHandler.obtainMessage(MSG_GET_HISTORY,bean).sendToTarget();
                    }else {
                        sendNotification(bean);
                    }
                }
            }else {
                sendNotification(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMLog.e(TAG,"insertHistory Exception:"+e);
            sendNotification(bean);
        }
    }
    /**
     * Final step of every flow: the bean's notification data and intent are shown on the main
     * thread.
     */
    private void sendNotification(PushHistoryMsgBean bean){
        log("sendNotification --------");
        mHandler.obtainMessage(MSG_NOTIFICATION,bean).sendToTarget();
    }
    /**
     * Merges a newly covered window into the saved range for the session. If the two ranges
     * overlap or touch, the union is kept; if a gap separates them, the new window replaces the
     * old. lastReadSeq is always overwritten. Values are stored as strings in PushMsgSeq.
     */
    private synchronized void setSessionMsgSeq(long sessionId,long lastReadSeq,long beginMsgSeq,long currentEndSeq){
        IMLog.d(TAG,"setSessionMsgSeq beginSeq:"+beginMsgSeq+",endSeq :"+currentEndSeq);
        PushMsgSeq pushMsgSeq = mPushDataMap.get(String.valueOf(sessionId));
        if(pushMsgSeq==null){
            pushMsgSeq = new PushMsgSeq();
            pushMsgSeq.msgBeginSeq = String.valueOf(beginMsgSeq);
            pushMsgSeq.msgEndSeq = String.valueOf(currentEndSeq);
            pushMsgSeq.lastReadSeq = String.valueOf(lastReadSeq);
        }else {
            // Example: old 10..30 with new 25..40 gives 10..40; old 10..20 with new 21..30 gives
            // 10..30; old 10..20 with new 25..30 returns null, so 25..30 is kept.
            List<Long> common = getCommonSeq(pushMsgSeq.getMsgBeginSeq(),pushMsgSeq.getMsgEndSeq(), beginMsgSeq,currentEndSeq);
            pushMsgSeq.lastReadSeq = String.valueOf(lastReadSeq);
            if(common==null){
                pushMsgSeq.msgBeginSeq = String.valueOf(beginMsgSeq);
                pushMsgSeq.msgEndSeq = String.valueOf(currentEndSeq);
            }else {
                pushMsgSeq.msgBeginSeq = String.valueOf(common.get(0));
                pushMsgSeq.msgEndSeq = String.valueOf(common.get(common.size()-1));
            }
        }
        updatePushData(sessionId,pushMsgSeq);
    }
    /**
     * The whole map is serialised to IMSPUtil on every change. Callers hold this object's lock, so
     * the put and the save stay consistent with concurrent readers.
     */
    private synchronized void updatePushData(long sessionId,PushMsgSeq pushMsgSeq){
        mPushDataMap.put(String.valueOf(sessionId),pushMsgSeq);
        IMLog.d(TAG,"updatePushData map >>>>>>>>>>>>> : "+mPushDataMap);
        String json = IMJSONHelper.toJson(mPushDataMap);
        IMSPUtil.setPushData(mContext,json);
    }
    /**
     * Locked read used from the listener thread, since worker threads write the map.
     */
    public synchronized PushMsgSeq getPushSeq(long sessionId){
        IMLog.d(TAG,"getPushSeq map >>>>>>>>>>>>> : "+mPushDataMap);
        return mPushDataMap.get(String.valueOf(sessionId));
    }
    /**
     * Builds the sorted union of [begin, end] and [beforeBegin, beforeEnd] one seq at a time, so
     * cost grows with range length. An empty range (start above end) adds nothing.
     */
    public List<Long> getCommonSeq(long beforeBegin,long beforeEnd,long begin,long end){
        IMLog.d(TAG,"test beforeBeginSeq:"+beforeBegin+",beforeEndSeq :"+beforeEnd);
        IMLog.d(TAG,"test beginSeq:"+begin+",endSeq :"+end);
        List<Long> allSeq = new ArrayList<>();
        for(;begin<=end;begin++){
            allSeq.add(begin);
        }
        for(;beforeBegin <=beforeEnd;beforeBegin++){
            allSeq.add(beforeBegin);
        }
        // The set removes seqs that are in both ranges; the list is sorted before the gap check.
        Set<Long> set = new HashSet<>(allSeq);
        List<Long> disList = new ArrayList<>(set);
        IMLog.d(TAG,"all List："+disList);
        Collections.sort(disList);
        IMLog.d(TAG,"dis List："+disList);
        boolean con = true;
        // get(i - 1) + 1 unboxes to long, so the check compares values rather than Long
        // references.
        for(int i = 1;i<disList.size();i++){
            if(disList.get(i) !=disList.get(i-1)+1){
                con = false;
                break;
            }
        }
        IMLog.d(TAG,"con  :"+con);
        // Any gap means the ranges are not contiguous; null tells setSessionMsgSeq to replace
        // rather than merge.
        if(!con){
            return null;
        }
        return disList;
    }
    /**
     * Clears both the in-memory ranges and the persisted copy, so no later push can skip a fetch
     * on stale data.
     */
    public synchronized void cleanData(){
        UCMLog.d(TAG,"cleanData>>>>>>>>>>>>>>>>>>");
        mPushDataMap.clear();
        IMSPUtil.setPushData(mContext,"");
    }
    /**
     * Receives pushes through IMListenerManage. Both callbacks call super first and then route
     * each message through onlineMessage.
     */
    private AbstractMessageListenerImpl mMessageListener = new AbstractMessageListenerImpl(){
        @Override
        public void pushGroup(int sessionType, HistoryMsg.MessageItem item) {
            super.pushGroup(sessionType, item);
            if(needNotification(sessionType)){
                NotificationData notificationData = PushHistoryUtil.getMessageNotification(mContext,sessionType,item);
                onlineMessage(sessionType,item.getSessionId(),item.getMsgSeq(),notificationData);
            }
        }

        @Override
        public void pushNotifySessionLastMsg(int sessionType, List<IMSession> sessionList) {
            super.pushNotifySessionLastMsg(sessionType, sessionList);
            if(needNotification(sessionType)){
                for(IMSession session:sessionList){
                    NotificationData notificationData = PushHistoryUtil.getNotifySessionLastMsgNotification(mContext,sessionType,session);
                    onlineMessage(sessionType,session.getSessionId(),session.getLastMsgSeq(),notificationData);
                }
            }
        }
        // Session type 1 never notifies here. Otherwise notification depends on
        // RingNotificationManage reporting FCM push.
        private boolean needNotification(int sessionType){
            if(sessionType == 1){
                return false;
            }
            boolean push = RingNotificationManage.instance().isFCMPush();
            UCMLog.d(TAG,"pushGroup isFCMPush :"+push);
            if(!push){
                return false;
            }
            return true;
        }

        // Chooses among three paths: show the notification at once, start a large fetch, or start
        // a normal 20-message fetch. A null NotificationData is only logged; the flow continues
        // with it.
        private void onlineMessage(int sessionType, long sessionId, long msgSeq, NotificationData data){
            Intent intent = getOnlineIntent(sessionId);
            UnreadStatus.UnreadList unread = MessageUnreadCache.newCache().getUnreadStatus(sessionType, sessionId);
            if(data==null){
                UCMLog.d(TAG,"notificationData is null");
            }
            PushMsgSeq pushMsgSeq = getPushSeq(sessionId);
            PushHistoryMsgBean bean = new PushHistoryMsgBean();
            log("onlineMessage unreadStatus: " + unread);
            // Fast path: the new seq equals the saved range's end or the next seq after it, and
            // the read position is unchanged. Example: range ends at 57 and msgSeq 58 arrives, so
            // the end becomes 58 with no request.
            if (pushMsgSeq != null && (pushMsgSeq.getMsgEndSeq() + 1 == msgSeq || pushMsgSeq.getMsgEndSeq() == msgSeq)&& unread != null&&unread.getLastReadSeq()==pushMsgSeq.getLastReadSeq()) {
                UCMLog.d(TAG,"onlineMessage no need to post will show notification");
                pushMsgSeq.msgEndSeq = String.valueOf(msgSeq);
                updatePushData(sessionId,pushMsgSeq);
                NotificationUtils.addChatNotification(mContext,data,intent);
                return ;
            }
            // Same thresholds as insertHistory: more than 20 unread goes straight to a 100-message
            // fetch. The table name is stored now, so getHistory can detect an account change.
            if(unread!=null&&unread.getUnreadCount()>COUNT_MSG_POST_MAX){
                if(unread.getUnreadCount()>COUNT_MSG_NEXT_POST_MAX - COUNT_MSG_POST_MAX) {
                    msgSeq = unread.getLastReadSeq() + COUNT_MSG_NEXT_POST_MAX - COUNT_MSG_POST_MAX;
                }
                bean.setServer(LoginIMCommon.getUserIMServer(mContext));
                bean.setMaxCount(COUNT_MSG_NEXT_POST_MAX);
                bean.setNextPost(true);
                bean.setSessionId(sessionId);
                bean.setTableName(IMSPUtil.getTableName(mContext));
                IMLog.d(TAG,"onlineMessage NextPost begin------------------------"+msgSeq);
                bean.setMsgSeq(msgSeq);
                bean.setLastReadSeq(unread.getLastReadSeq());
                bean.setTid(System.currentTimeMillis());
                bean.setNotificationData(data);
                bean.setIntent(intent);

                PushMsgSeq pushMsgSeq1 = mPushDataMap.get(String.valueOf(sessionId));
                // Same coverage test as in insertHistory, using the saved range for this session.
                // When it passes, no request is made.
                if(pushMsgSeq1!=null&&pushMsgSeq1.getLastReadSeq() ==unread.getLastReadSeq()&&(msgSeq >=pushMsgSeq1.getMsgBeginSeq()&&msgSeq <=pushMsgSeq1.getMsgEndSeq())){
                    long begin = msgSeq - bean.getMaxCount() + 1;
                    if(begin<1){
                        begin = 1;
                    }
                    if(begin >=pushMsgSeq1.getMsgBeginSeq()&&begin <=pushMsgSeq1.getMsgEndSeq()){
                        UCMLog.d(TAG,"onlineMessage post need to get next but next contain the seq");
                        sendNotification(bean);
                        return ;
                    }
                }
                getHistory(bean);
            }else {
                bean.setServer(LoginIMCommon.getUserIMServer(mContext));
                bean.setSessionId(sessionId);
                bean.setTid(MapUtils.getTransactionid());
                bean.setNotificationData(data);
                bean.setIntent(intent);
                bean.setMsgSeq(msgSeq);
                // firstMsgSeq holds the pushed seq; insertHistory later uses it as the top of a
                // second fetch when 21 to 80 messages are unread.
                bean.setFirstMsgSeq(msgSeq);
                bean.setMaxCount(COUNT_MSG_POST_MAX);
                if(unread!=null){
                    bean.setLastReadSeq(unread.getLastReadSeq());
                }
                getHistory(bean);
            }
        }
    };
    /**
     * Tapping the notification opens ChatTransitionActivity with the FCM_NOTIFICATION flag and the
     * session id as a string extra. CLEAR_TOP drops activities above an existing instance of it.
     */
    private Intent getOnlineIntent(long sessionId){
        Intent intent = new Intent(UCMConfig.instance().getAppContext(), ChatTransitionActivity.class);
        intent.setAction("com.cynonex.fcm.messaging.NOTIFICATION_OPEN");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FCM_NOTIFICATION,true);
        Bundle bundle = new Bundle();
        bundle.putString("sessionId",String.valueOf(sessionId));
        intent.putExtras(bundle);
        return intent;
    }
    /**
     * Same window rule as getHistory: [max(1, seq - count + 1), seq]. For example, seq 5 with
     * count 20 gives [1, 5].
     */
    private long[] getLocalSeq(long seq,int count){
        long begin = seq - count + 1;
        if (begin < 1) {
            begin = 1;
        }
        return new long[]{begin,seq};
    }
}
