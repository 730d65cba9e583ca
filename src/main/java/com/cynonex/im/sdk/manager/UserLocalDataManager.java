/*
 * Loads a signed-in user's stored data from the local database and feeds it to the in-memory
 * caches. createDB saves the per-user table name (account_uid) and user id, and createLocalDB
 * later reads that name back and, if present, starts one worker job. That job opens the database
 * and reads departments, contacts, sessions with drafts, personal contacts and the remind list, in
 * that order. Every result except personal contacts is posted to a main-looper Handler, which
 * casts it back and hands it to its cache, so caches update on the UI thread in send order. Only
 * user_type 0 triggers any work.
 */
package com.cynonex.im.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.contact.sdk.PersonalContactsCache;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMFavoriteRemindCommon;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.contact.IMContact;
import com.cynonex.im.sdk.db.entity.IMDepartment;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.impl.IMContactsDaoImpl;
import com.cynonex.im.sdk.db.impl.IMSessionDaoImpl;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.remind.RemindCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLocalDataManager {
    /**
     * Message codes for the main-thread handler; each code has one case below that casts msg.obj
     * to the type the loader put in it, so a sender and its case must change together.
     */
    private static final int MSG_LOAD_LOCAL_CONTACTS = 4;
    private static final int MSG_LOAD_LOCAL_SESSIONS_DRAFT = 5;
    private static final int MSG_LOAD_LOCAL_DTP = 7;
    private static final int MSG_LOAD_LOCAL_REMIND_LIST = 8;
    private static final String TAG = "UserLocalDataManager";
    private final Context mContext;

    private static volatile UserLocalDataManager mInstance;

    /**
     * Double-checked lazy singleton: the context only matters on the first call, since later calls
     * return the existing instance, and the volatile field publishes the fully built object to
     * other threads.
     */
    public static UserLocalDataManager instance(Context context) {
        if (mInstance == null) {
            synchronized (UserLocalDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserLocalDataManager(context);
                }
            }
        }
        return mInstance;
    }

    public UserLocalDataManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Bound to the main looper, so every cache it feeds is updated on the UI thread, in the order
     * the worker sent the messages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_LOCAL_CONTACTS: {
                    List<IMContact> contactList = (List<IMContact>) msg.obj;
                    IMContactCache.instance().onLocalContacts(contactList);
                    IMLog.d(TAG, "MSG_LOAD_LOCAL_CONTACTS -------------:" + contactList.size());
                }
                break;
                case MSG_LOAD_LOCAL_SESSIONS_DRAFT: {
                    // The keys "sessions" and "drafts" must match those put by
                    // loadLocalContactsAndSessions; a missing key gives null, which is passed to
                    // MessageManager and guarded only for the drafts log.
                    Map<String, Object> localMap = (Map<String, Object>) msg.obj;
                    List<IMSession> sessions = (List<IMSession>) localMap.get("sessions");
                    Map<Long, String> drafts = (Map<Long, String>) localMap.get("drafts");
                    MessageManager.instance(mContext).handlerLocalSessionList(sessions, drafts);
                    if (drafts != null) {
                        IMLog.d(TAG, "MSG_LOAD_LOCAL_SESSIONS_DRAFT------------- :" + drafts.size());
                    }
                }
                break;
                case MSG_LOAD_LOCAL_DTP: {
                    List<IMDepartment> departments = (List<IMDepartment>) msg.obj;
                    IMContactCache.instance().onLocalDpt(departments);
                    break;
                }
                case MSG_LOAD_LOCAL_REMIND_LIST: {
                    List<MsgFavoriteList.MsgFavoriteItem> favoriteItems = (List<MsgFavoriteList.MsgFavoriteItem>) msg.obj;
                    // arg1 is 1 for a reload and 0 otherwise, as set by loadRemindList.
                    boolean isReload = msg.arg1 == 1;
                    RemindCache.instance(mContext).onLocalRemindList(isReload, favoriteItems);
                    break;
                }
                default:
            }
        }
    };

    /**
     * Only user_type 0 is handled; other values do nothing. The table name joins account and uid,
     * e.g. account "a" with uid 42 gives "a_42", and it is saved so createLocalDB can reopen the
     * same database later.
     */
    public void createDB(int user_type, String account, long uid) {
        if (user_type == 0) {
            String tableName = account + "_" + uid;
            IMSPUtil.setTableName(mContext, tableName);
            IMSPUtil.setUserId(mContext, uid);
            DaoManage.getInstance(mContext).createDaoMaster(tableName);
        }

    }

    /**
     * Reads the table name saved by createDB; when it is null or empty nothing is loaded, so
     * createDB must have run for this user before.
     */
    public void createLocalDB(int user_type) {
        IMLog.d(TAG, "createLocalDB 000000000000000---------------------");
        if (user_type == 0) {
            String table_name = IMSPUtil.getTableName(mContext);
            IMLog.d(TAG, "sss 000000000000000 :" + table_name);
            if (!TextUtils.isEmpty(table_name)) {
                loadLocalContactsAndSessions(table_name);
            }
        }
    }

    /**
     * Reads the remind favourites on the calling thread and hands them to RemindCache on the main
     * thread, with isReload carried in arg1.
     */
    public void loadRemindList(boolean isReload) {
        List<MsgFavoriteList.MsgFavoriteItem> remindFavoriteList = IMFavoriteRemindCommon.getRemindFavoriteList(mContext);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_LOAD_LOCAL_REMIND_LIST;
        msg.obj = remindFavoriteList;
        msg.arg1 = isReload ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    private void loadLocalContactsAndSessions(String table_name) {
        DaoManage daoManage = DaoManage.getInstance(mContext);
        ThreadManager.execute(() -> {
            long cost = System.currentTimeMillis();
            daoManage.createDaoMaster(table_name);
            List<IMDepartment> dptList = IMDBCommon.getLocalDpt(mContext);
            mHandler.obtainMessage(MSG_LOAD_LOCAL_DTP, dptList).sendToTarget();

            List<IMContact> localContacts = IMDBCommon.getLocalContacts(mContext);
            mHandler.obtainMessage(MSG_LOAD_LOCAL_CONTACTS, localContacts).sendToTarget();

            Map<Long, String> allSessionDraft = IMDBCommon.getAllSessionDraft(mContext);

            List<IMSession> localSessionList = IMSessionDaoImpl.getLocalSessionList(mContext);
            Map<String, Object> localMap = new HashMap<>();
            localMap.put("sessions", localSessionList);
            localMap.put("drafts", allSessionDraft);
            mHandler.obtainMessage(MSG_LOAD_LOCAL_SESSIONS_DRAFT, localMap).sendToTarget();
            // The logged cost spans opening the database through loading sessions, not the
            // personal contacts or remind list that follow.
            IMLog.d(TAG, "loadLocalContactsAndSessions cost :" + (System.currentTimeMillis() - cost));

            List contactPersonList = IMContactsDaoImpl.getInstance().getPersonalContactsList(mContext);
            IMLog.d(TAG, "personal contacts size: " + contactPersonList.size());
            List<UCMContactAccount> accounts = PersonalContactsCache.newCache(mContext).personalConvertAccount(contactPersonList);
            // Unlike the other results, personal contacts reach the listener directly on this
            // worker thread instead of through the main-thread handler.
            IMListenerManage.instance().onPersonalContactsList(mContext, 0,
                    -1, accounts);

            loadRemindList(false);
        });
    }

}
