/*
 * Static helpers that read and write an IM client's local greenDAO database: messages, contacts,
 * departments, session drafts, session flags and fixed (pinned) messages. Each method gets the
 * shared DaoSession through DaoManage.getInstance(context) and works on one or two DAOs. Some
 * methods run on the caller's thread and return results. The others hand their work to
 * ThreadManager.execute and return before the write happens, so a caller cannot assume the row has
 * changed on return. Most contact and department sync writes end by calling
 * IMSeqDaoImpl.updateSeqVer with the server lastSeq, using type 0 on contact paths and type 1 on
 * department paths.
 */
package com.cynonex.im.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.contact.entity.DeleteContacts;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.DaoSession;
import com.cynonex.im.sdk.db.IMContactDao;
import com.cynonex.im.sdk.db.IMDepartmentDao;
import com.cynonex.im.sdk.db.IMFileDao;
import com.cynonex.im.sdk.db.IMFixMsgDao;
import com.cynonex.im.sdk.db.IMMessageDao;
import com.cynonex.im.sdk.db.IMSessionDao;
import com.cynonex.im.sdk.db.IMSessionStateDao;
import com.cynonex.im.sdk.db.contact.IMContact;
import com.cynonex.im.sdk.db.entity.IMDepartment;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.db.entity.IMFixMsg;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.IMSessionState;
import com.cynonex.im.sdk.db.impl.IMSeqDaoImpl;
import com.cynonex.im.sdk.db.impl.IMSessionDaoImpl;
import com.cynonex.im.sdk.entity.AtReadStatusResponseEntity;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMSessionNameBean;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.ucm.common.Compare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * All members are static and take the Context needed to reach DaoManage; the class holds no state
 * besides its two constants.
 */
public class IMDBCommon {

    public static final boolean DEBUG = false;
    public static final String TAG = "IMDBCommon";

    /**
     * Loads one session's stored messages whose MsgSeq lies in the closed range
     * array[0]..array[1], both ends included, ordered by Create_time rather than by seq. The array
     * must hold two elements, as produced by getLocalMsgSeqArray. A null array, which that method
     * returns for an empty range, gives an empty list. Example: {80, 99} returns whichever of seqs
     * 80 through 99 exist locally, so gaps in local storage give fewer than 20 rows.
     */
    public static List<IMMessage> getLocalMessage(long sessionId, Long[] array, IMMessageDao dao) {
        if (array == null) {
            IMLog.d(TAG, "getLocalMessage array is null !");
            return new ArrayList<>();
        }
        final long smaller = array[0];
        final long bigger = array[1];
        final WhereCondition sessionIdCondition = IMMessageDao.Properties.Session_id.eq(sessionId);
        IMLog.d(TAG, "getLocalMessage smaller :" + smaller + " ,bigger :" + bigger);
        // The lower bound is inclusive here (ge), unlike getLocalMsgCount, which uses gt for the
        // same array.
        final WhereCondition lessThanCondition = IMMessageDao.Properties.MsgSeq.ge(smaller);
        final WhereCondition greaterThanCondition = IMMessageDao.Properties.MsgSeq.le(bigger);
        return dao.queryBuilder().where(lessThanCondition, greaterThanCondition, sessionIdCondition).orderAsc(IMMessageDao.Properties.Create_time).list();
    }

    /**
     * Counts a session's local messages with MsgSeq in the half-open range (array[0], array[1]],
     * so the lower end is excluded while getLocalMessage includes it. For {80, 99} this counts
     * seqs 81 through 99. The DAO is fetched before the null check, so the DaoSession is opened
     * even when the method then returns 0.
     */
    public static long getLocalMsgCount(Context context, long sessionId, Long[] array) {
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        IMMessageDao dao = daoSession.getIMMessageDao();
        if (array == null) {
            IMLog.d(TAG, "getLocalMsgCount array is null !");
            return 0;
        }
        long smaller = array[0];
        long bigger = array[1];
        WhereCondition sessionIdCondition = IMMessageDao.Properties.Session_id.eq(sessionId);
        IMLog.d(TAG, "getLocalMsgCount smaller :" + smaller + " ,bigger :" + bigger);
        WhereCondition lessThanCondition = IMMessageDao.Properties.MsgSeq.gt(smaller);
        WhereCondition greaterThanCondition = IMMessageDao.Properties.MsgSeq.le(bigger);
        QueryBuilder<IMMessage> queryBuilder = dao.queryBuilder().where(lessThanCondition, greaterThanCondition, sessionIdCondition);
        return queryBuilder.count();
    }


    /**
     * 计算本地要查询的消息seq区间
     *
     * @param isFirst     是否是刚进入页面需要获取历史消息
     * @param startKeySeq 之前开始搜索的关键seq
     * @param pageSize    一页展示的最大条数
     * @param minMsgSeq   一页展示的最小消息seq
     * @return 区间 {smaller, bigger}，区间为空时返回 null
     */
    public static Long[] getLocalMsgSeqArray(boolean isFirst, long startKeySeq, int pageSize, long minMsgSeq) {
        // On first load the window is the pageSize seqs just below startKeySeq (startKeySeq -
        // pageSize .. startKeySeq - 1). On later pages it is the pageSize seqs just above it
        // (startKeySeq + 1 .. startKeySeq + pageSize). Example: startKeySeq 100 and pageSize 20
        // give {80, 99} when isFirst and {101, 120} otherwise.
        long smaller;
        long bigger;
        // 找比当前seq大pageSize的seq对应的消息
        if (isFirst){
            smaller = startKeySeq - pageSize;
        }else {
            smaller = startKeySeq + 1;
        }
        if (isFirst){
            bigger = startKeySeq - 1;
        }else {
            bigger = startKeySeq + pageSize;
        }
        // Only the lower end is clamped, first to at least 1 and then up to minMsgSeq when that is
        // larger. Example: isFirst, startKeySeq 5, pageSize 20 gives -15, clamped to 1, so {1, 4}.
        // With minMsgSeq 90 and startKeySeq 100 the first-load window becomes {90, 99}.
        if (smaller < 1) {
            smaller = 1;
        }
        if (smaller < minMsgSeq){
            smaller = minMsgSeq;
        }
        // The range is empty when clamping pushed smaller past bigger. For example, isFirst with
        // startKeySeq 1 gives {1, 0}. Null is then returned, and getLocalMessage and
        // getLocalMsgCount both treat null as no messages.
        if (smaller > bigger) {
            return null;
        }
        return new Long[]{smaller, bigger};
    }

    /**
     * 插入一条消息
     */
    public static synchronized void insertMsg(Context context, HistoryMsg.MessageItem message) {
        // Turns a server history item into an IMMessage row unless a row with the same session id
        // and MsgSeq already exists, so replaying the same history changes nothing. The method is
        // static synchronized, so concurrent calls, including those queued by insertMsgThread,
        // cannot both pass the existence check and insert the same message twice. Writers that go
        // around this method are not covered by that lock.
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        final IMMessageDao dao = daoSession.getIMMessageDao();
        WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(message.getMsgSeq());
        WhereCondition eq = IMMessageDao.Properties.Session_id.eq(message.getSessionId());
        Query<IMMessage> build = dao.queryBuilder().where(msgSeqCondition, eq).build();
        // greenDAO's unique() returns null when nothing matches and throws when several rows
        // match. Only the insert further down is inside a try, so such an exception reaches the
        // caller.
        IMMessage imMessage = build.unique();
        if (imMessage != null) {
            return;
        }
        IMMessage msg = new IMMessage();
        msg.setBody(message.getMsgBody());
        msg.setSession_id(message.getSessionId());
        msg.setCreate_time(message.getTime());
        msg.setMsgSeq(message.getMsgSeq());
        msg.setMsg_type(message.getMsgType());
        msg.setEditMsgSeq(message.getEditMsgSeq());
        msg.setRelMsgInfo(message.getRelMsgInfo());
        msg.setDeleted(message.getDeleted());
        msg.setRelMsgSeq(message.getRelMsgSeq());
        msg.setRelSessionId(message.getRelSessionId());
        msg.setUrlBrief(message.getUrlBrief());
        msg.setMsg_subtype(message.getMsgSubType());
        msg.setMsgTid(message.getTid());
        msg.setE2ee(message.getE2ee());
        msg.setEdit(message.getEdit());
        msg.setUuid(message.getUuid());
        msg.setDecodeState(message.getDecodeState());
        msg.setEmojiLastSeq(message.getEmojiLastSeq());
        msg.setName(message.getName());
        msg.setBlockMsgBody(message.getBlockMsgBody());
        // The read-info object is stored as JSON text; an absent one is stored as an empty string,
        // not null.
        if (message.getObjMsgReadInfo() != null) {
            msg.setMsgReadInfo(IMJSONHelper.toJson(message.getObjMsgReadInfo()));
        } else {
            msg.setMsgReadInfo("");
        }

        // The sender arrives as a string. A null or empty from leaves sender_id at 0; any other
        // value goes through IMUtil.safeLong.
        long from = 0;
        if (!TextUtils.isEmpty(message.getFrom()))
            from = IMUtil.safeLong(message.getFrom());

        msg.setSender_id(from);
        // An insert failure is logged and swallowed, so callers get no sign that the message was
        // not stored.
        try {
            dao.insert(msg);
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "insertMsg", e);
        }
    }


    /**
     * Queues insertMsg on the ThreadManager pool and returns at once; duplicates are still
     * filtered by insertMsg itself when the task runs.
     */
    public static void insertMsgThread(Context context, HistoryMsg.MessageItem message) {
        ThreadManager.execute(() -> {
            insertMsg(context, message);
        });
    }

    /**
     * Soft-deletes one message: the row stays and only Deleted is set to 1, and getLocalMessage
     * does not filter on that flag. With no row for this session and seq nothing happens. Runs on
     * the caller's thread without a try.
     */
    public static void updateDeleteMsg(Context context, long sessionId, long msgSeq) {
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        final IMMessageDao dao = daoSession.getIMMessageDao();
        WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(msgSeq);
        WhereCondition sessionIdCondition = IMMessageDao.Properties.Session_id.eq(sessionId);
        Query<IMMessage> build = dao.queryBuilder().where(msgSeqCondition, sessionIdCondition).build();
        IMMessage message = build.unique();
        if (message != null) {
            message.setDeleted(1);
            dao.update(message);
            IMLog.d(TAG, "msgSeq :" + msgSeq);
        }
    }


    /**
     * 获取本地联系人
     */
    public static List<IMContact> getLocalContacts(Context context) {
        // Any database error is logged and becomes an empty list, so callers cannot tell a failure
        // from an empty contact table.
        try {
            DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
            return daoSession.getIMContactDao().loadAll();
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "getLocalContacts", e);
        }
        return new ArrayList<>();
    }

    /**
     * Loads the contacts on the worker pool and posts them to handler with what = 1 and the
     * List<IMContact> as obj. The list may be empty after an error.
     */
    public static void getAllContacts(Context context, Handler handler) {
        ThreadManager.execute(() -> {
            List<IMContact> localContacts = getLocalContacts(context);
            IMLog.d(TAG, "getAllContacts :" + localContacts.size());
            handler.obtainMessage(1, localContacts).sendToTarget();
        });
    }


    /**
     * 向联系人表中插入数据
     */
    public static void insertContact(Context context, String accountId, long lastSeq, List<IMContact> contacts, IMContact me) {
        // Null or empty input leaves the table untouched; otherwise the whole contact table is
        // replaced, not merged.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        ThreadManager.execute(() -> {
            try {
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMContactDao dao = daoSession.getIMContactDao();
                // The old rows are removed before the new ones are inserted, as two separate
                // steps. An exception from the insert is only logged.
                dao.deleteAll();
                // me is appended to the caller's own list object, which therefore grows by one
                // element.
                contacts.add(me);
                dao.insertInTx(contacts);
                // Records lastSeq for accountId with type 0 only after both writes above
                // completed; any exception skips it.
                IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 0);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "insertContact", e);
            }
        });
    }


    /**
     * 更新联系人表中插入数据
     */
    public static void updateContact(Context context, String accountId, long lastSeq, List<IMContact> list, String sipUser) {
        // Null or empty input returns at once without touching the stored sequence.
        if (list == null || list.isEmpty()) {
            return;
        }

        ThreadManager.execute(() -> {
            try {
                long start = System.currentTimeMillis();
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                // A null DaoSession ends the task without writing anything and without recording
                // lastSeq.
                if (daoSession == null) {
                    IMLog.d(TAG, "updateContact daoSession is null!");
                    return;
                }
                IMContactDao dao = daoSession.getIMContactDao();
                List<IMContact> contacts = new ArrayList<>();

                // Loads the stored rows for the incoming user ids. greenDAO's whereOr takes two
                // fixed conditions plus varargs, so one and two ids get their own queries. Lists
                // longer than 50 load the whole table instead of building a long OR.
                if (list.size() == 1) {
                    WhereCondition userIdCondition = IMContactDao.Properties.UserId.eq(list.get(0).getUserId());
                    contacts.addAll(dao.queryBuilder().where(userIdCondition).build().list());

                    IMLog.d(TAG, " ********************** ");

                } else if (list.size() == 2) {
                    WhereCondition userIdCondition1 = IMContactDao.Properties.UserId.eq(list.get(0).getUserId());
                    WhereCondition userIdCondition2 = IMContactDao.Properties.UserId.eq(list.get(1).getUserId());
                    contacts.addAll(dao.queryBuilder().whereOr(userIdCondition1, userIdCondition2).build().list());
                } else if (list.size() > 50) {
                    // With more than 50 incoming contacts every stored contact is loaded, so the
                    // insertOrReplaceInTx below rewrites every stored row, not only those of the
                    // incoming users.
                    contacts.addAll(dao.loadAll());
                } else {
                    // For 3 to 50 ids the first two become the fixed whereOr arguments and the
                    // rest fill the varargs array. Example: 5 ids give conditions for ids 0 and 1
                    // plus an array of 3. Removing from a copy keeps the caller's list intact at
                    // this step.
                    List<IMContact> temp = new ArrayList<>(list);

                    WhereCondition userIdCondition1 = IMContactDao.Properties.UserId.eq(temp.remove(0).getUserId());
                    WhereCondition userIdCondition2 = IMContactDao.Properties.UserId.eq(temp.remove(0).getUserId());
                    WhereCondition[] userIdCondition = new WhereCondition[temp.size()];

                    for (int i = 0; i < temp.size(); i++) {
                        userIdCondition[i] = IMContactDao.Properties.UserId.eq(temp.get(i).getUserId());
                    }
                    contacts.addAll(dao.queryBuilder().whereOr(userIdCondition1, userIdCondition2, userIdCondition).build().list());

                    IMLog.d(TAG, "list size: " + list.size() + ", temp size: " + temp.size());
                }

                // Compare.compareContact receives sipUser and the stored rows before those rows
                // are written back below.
                Compare.compareContact(sipUser, contacts);

                // Only the incoming contacts whose userId is not among the stored rows are
                // inserted. IMContact has no equals of its own, so the ids that already exist are
                // dropped by userId; this changes the caller's list.
                Set<Long> storedIds = contacts.stream().map(IMContact::getUserId).collect(Collectors.toSet());
                list.removeIf(contact -> storedIds.contains(contact.getUserId()));
                if (!list.isEmpty()) {

                    IMLog.d(TAG, "list size: " + list.size() + ", contacts size: %d" + contacts.size());

                    dao.insertInTx(list);

                    IMLog.d(TAG, "insert contacts size: " + list.size());
                }


                // The stored rows are written back with insertOrReplaceInTx as they stand after
                // Compare.compareContact. The incoming objects for users already stored were
                // removed from list above and are not written themselves.
                if (!contacts.isEmpty()) {
                    dao.insertOrReplaceInTx(contacts);

                    IMLog.d(TAG, "update contacts size: " + contacts.size());
                }

                // Records lastSeq with type 0 after both writes; an exception anywhere earlier
                // skips it and is only logged.
                IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 0);

                IMLog.d(TAG, "contacts size: " + contacts.size() + ", cast time: " + (System.currentTimeMillis() - start) + " ms");

            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "updateContact", e);
            }
        });
    }

    /**
     * 更新联系人的工作状态
     */
    public static void updateAccountWorkStatus(Context context, String accountId, UserConfigEntity userConfigEntity) {

        ThreadManager.execute(() -> {
            try {

                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMContactDao dao = daoSession.getIMContactDao();

                // Every stored contact whose UserId equals getU() gets the config's wb and ws
                // values, one update call per row. The config's own lastSeq is then recorded with
                // type 0, even when no contact matched.
                WhereCondition condition = IMContactDao.Properties.UserId.eq(userConfigEntity.getU());
                List<IMContact> contacts = dao.queryBuilder().where(condition).list();

                if (contacts != null && !contacts.isEmpty()) {
                    for (IMContact contact : contacts) {
                        contact.setWb(userConfigEntity.getWb());
                        contact.setWs(userConfigEntity.getWs());
                        dao.update(contact);
                    }
                }

                IMSeqDaoImpl.updateSeqVer(context, accountId, userConfigEntity.getLastSeq(), 0);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "updateAccountWorkStatus", e);
            }
        });
    }


    /**
     * 删除联系人表中指定的数据
     */
    public static void deleteContacts(Context context, String accountId, long lastSeq, List<DeleteContacts.DeleteContactList> userIds) {
        // Null or empty input returns without recording lastSeq.
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        ThreadManager.execute(() -> {
            try {
                int size = userIds.size();
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMContactDao dao = daoSession.getIMContactDao();
                // One and two ids use a single DELETE each. executeDeleteWithoutDetachingEntities
                // deletes in SQL and leaves entity objects already loaded into the DAO's identity
                // scope in place.
                if (size == 1) {
                    dao.queryBuilder().where(IMContactDao.Properties.UserId.eq(userIds.get(0).getUserId())).buildDelete().executeDeleteWithoutDetachingEntities();
                } else if (size == 2) {
                    dao.queryBuilder().whereOr(IMContactDao.Properties.UserId.eq(userIds.get(0).getUserId()), IMContactDao.Properties.UserId.eq(userIds.get(1).getUserId())).buildDelete().executeDeleteWithoutDetachingEntities();
                } else {
                    // Three or more ids are deleted in batches of up to 500. Within each batch,
                    // positions 0 and 1 fill the two fixed whereOr arguments and the remaining
                    // positions collect in properties. Example: 1200 ids are deleted as indices
                    // 0–499, 500–999 and 1000–1199, in three statements.
                    List<WhereCondition> properties = new ArrayList<>();
                    WhereCondition userIdCondition = null;
                    WhereCondition userIdCondition2 = null;
                    for (int i = 0; i < userIds.size(); i++) {
                        if (i % 500 == 0) {
                            userIdCondition = IMContactDao.Properties.UserId.eq(userIds.get(i).getUserId());
                        } else if ((i % 500 == 1)) {
                            userIdCondition2 = IMContactDao.Properties.UserId.eq(userIds.get(i).getUserId());
                        } else {
                            properties.add(IMContactDao.Properties.UserId.eq(userIds.get(i).getUserId()));
                        }
                        // A batch is flushed at its 500th element or at the last id. The varargs
                        // array is built before properties is cleared for the next batch.
                        if ((i % 500 == 499) || i == userIds.size() - 1) {
                            IMLog.d(TAG, "index: " + i + ", userIds size: " + userIds.size());
                            WhereCondition[] objects = new ArrayList<>(properties).toArray(new WhereCondition[properties.size()]);
                            dao.queryBuilder().whereOr(userIdCondition, userIdCondition2, objects).buildDelete().executeDeleteWithoutDetachingEntities();
                            properties.clear();
                        }
                    }

                }

                // Records lastSeq with type 0 once all deletes ran; an exception in any batch
                // skips it, while earlier batches stay deleted.
                IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 0);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "delete contacts", e);
            }

        });
    }

    /**
     * 更新"常用联系人"标识
     */
    public static void updateFavoriteContact(Context context, List<Long> userIds, int favorite, String accountId, long lastSeq) {
        // Sets Favor to favorite on every stored row for each listed user id, one query and one
        // update per row with no transaction, then records lastSeq with type 0. Ids with no stored
        // row are passed over.
        ThreadManager.execute(() -> {
            try {

                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMContactDao dao = daoSession.getIMContactDao();

                for (Long userId : userIds) {
                    List<IMContact> list = dao.queryBuilder().where(IMContactDao.Properties.UserId.eq(userId)).list();
                    if (list != null && !list.isEmpty()) {
                        for (IMContact contact : list) {
                            contact.setFavor(favorite);
                            dao.update(contact);
                        }
                    }
                }

                IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 0);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "updateFavoriteContact", e);
            }
        });
    }


    /**
     * 持久化会话的草稿
     */
    public static void insertSessionDraft(Context context, String draft, long sessionId) {
        // Type 0 marks the draft rows of the session state table. The session's old draft is
        // deleted before the new one is inserted, so this path keeps at most one draft per
        // session. Runs on the caller's thread without a try, stamping Time with the device clock.
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        IMSessionStateDao sessionStateDao = daoSession.getIMSessionStateDao();
        sessionStateDao.queryBuilder().where(IMSessionStateDao.Properties.Session_id.eq(sessionId), IMSessionStateDao.Properties.Type.eq(0)).buildDelete().executeDeleteWithoutDetachingEntities();
        IMSessionState sessionDraft = new IMSessionState();
        sessionDraft.setSession_id(sessionId);
        sessionDraft.setContent(draft);
        sessionDraft.setTime(System.currentTimeMillis());
        sessionDraft.setType(0);
        sessionStateDao.insert(sessionDraft);
    }

    /**
     * 删除指定会话的草稿
     */
    public static void deleteSessionDraft(Context context, long sessionId) {
        // The delete is queued and runs later, while insertSessionDraft writes on the caller's
        // thread, so the order between the two depends on when the queued task runs.
        ThreadManager.execute(() -> {
            DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
            IMSessionStateDao sessionStateDao = daoSession.getIMSessionStateDao();
            sessionStateDao.queryBuilder().where(IMSessionStateDao.Properties.Session_id.eq(sessionId), IMSessionStateDao.Properties.Type.eq(0)).buildDelete().executeDeleteWithoutDetachingEntities();
        });
    }

    /**
     * 获取本地的会话草稿列表
     */
    public static Map<Long, String> getAllSessionDraft(Context context) {
        // Maps session id to draft text over all type 0 rows. The query has no ordering, so if one
        // session has several rows, whichever is listed last wins.
        Map<Long, String> draftMap = new HashMap<>();
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        IMSessionStateDao sessionStateDao = daoSession.getIMSessionStateDao();
        List<IMSessionState> stateList = sessionStateDao.queryBuilder().where(IMSessionStateDao.Properties.Type.eq(0)).list();
        if (stateList != null) {
            for (IMSessionState sessionState : stateList) {
                draftMap.put(sessionState.getSession_id(), sessionState.getContent());
            }
        }
        return draftMap;
    }

    /**
     * 更新编辑消息
     */
    public static void updateEditMsg(Context context, HistoryMsg.MessageItem message) {
        // The incoming item is the edit event. Its EditMsgSeq points at the original message, and
        // its own MsgSeq orders successive edits. Only body, block body and link brief are
        // replaced; other columns of the original stay as stored.
        try {
            DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
            final IMMessageDao dao = daoSession.getIMMessageDao();
            WhereCondition belongSession = IMMessageDao.Properties.Session_id.eq(message.getSessionId());
            WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(message.getEditMsgSeq());
            Query<IMMessage> imMessageQuery = dao.queryBuilder().where(belongSession, msgSeqCondition).build();
            IMMessage imMessage = imMessageQuery.unique();
            // An edit is applied only when it is newer than the last one stored. Example: stored
            // EditMsgSeq 0 and an edit with MsgSeq 120 is applied and stores 120. An edit with
            // MsgSeq 110 arriving later is then ignored, so out-of-order edits do not roll back
            // newer text.
            if (imMessage != null && imMessage.getEditMsgSeq() < message.getMsgSeq()) {
                imMessage.setEdit(1);
                imMessage.setEditMsgSeq(message.getMsgSeq());
                imMessage.setBody(message.getMsgBody());
                imMessage.setBlockMsgBody(message.getBlockMsgBody());
                imMessage.setUrlBrief(message.getUrlBrief());
                dao.update(imMessage);
                IMLog.i(TAG, " update edit message successful for database ");
            } else {
                IMLog.d(TAG, " no need update edit message");
            }
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "update edit msg", e);
        }
    }

    /**
     * 更新 emoji 回复消息
     */
    public static void updateEmojiReplyMsg(Context context, long sessionId, long msgSeq, long emojiSeq) {
        // EmojiLastSeq only moves forward. An emojiSeq not greater than the stored one, or a
        // missing message, leaves the row untouched. Example: stored 40 and emojiSeq 45 stores 45;
        // a later call with 42 changes nothing.
        try {
            DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
            final IMMessageDao dao = daoSession.getIMMessageDao();
            WhereCondition belongSession = IMMessageDao.Properties.Session_id.eq(sessionId);
            WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(msgSeq);
            Query<IMMessage> imMessageQuery = dao.queryBuilder().where(belongSession, msgSeqCondition).build();
            IMMessage imMessage = imMessageQuery.unique();
            if (imMessage != null) {
                IMLog.d(TAG, "update emoji reply msg lastEmojiSeq: " + imMessage.getEmojiLastSeq() + ", newEmojiSeq: " + emojiSeq);
                if (imMessage.getEmojiLastSeq() < emojiSeq) {
                    imMessage.setEmojiLastSeq(emojiSeq);
                    dao.update(imMessage);
                    IMLog.i(TAG, " update emoji reply message successful for database ");
                }
            }
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "update emoji reply msg", e);
        }
    }


    /**
     * 删除IMDepartment本地表中所有数据
     */
    public static void deleteAllDpt(Context context) {
        // Empties the department table on the caller's thread and leaves the sequence record as it
        // is; errors are logged.
        try {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMDepartmentDao imMucInfoDao = daoSession.getIMDepartmentDao();
            imMucInfoDao.deleteAll();
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "deleteAllContact", e);
        }
    }

    /**
     * 获取本地部门
     */
    public static void getAllDpt(Context context, Handler handler) {
        // Posts the departments to handler with what = 6. getLocalDpt has no try, so an exception
        // ends the task without posting anything.
        ThreadManager.execute(() -> {
            List<IMDepartment> allDpt = getLocalDpt(context);
            IMLog.d(TAG, "getAllDpt :" + allDpt.size());
            handler.obtainMessage(6, allDpt).sendToTarget();
        });
    }

    /**
     * Returns every department row on the caller's thread; exceptions propagate to the caller.
     */
    public static List<IMDepartment> getLocalDpt(Context context) {

        DaoManage daoManage = DaoManage.getInstance(context);
        DaoSession daoSession = daoManage.getDaoSession();
        IMDepartmentDao dao = daoSession.getIMDepartmentDao();
        List<IMDepartment> imDepartments = dao.loadAll();

        return imDepartments;
    }


    /**
     * 向部门表中插入数据
     */
    public static void insertDepartment(Context context, String accountId, long lastSeq, List<IMDepartment> list) {
        // Adds rows with insertInTx without clearing the table first, unlike insertContact.
        // lastSeq is recorded with type 1 only when the insert did not throw.
        if (list == null || list.isEmpty()) {
            return;
        }
        ThreadManager.execute(() -> {
            try {
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMDepartmentDao dao = daoSession.getIMDepartmentDao();
                dao.insertInTx(list);

                IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 1);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "insertDepartment", e);
            }
        });
    }

    /**
     * 删除部门表中指定的数据
     *
     * @param context     上下文对象
     * @param accountId   账号
     * @param lastSeq     最新的seq
     * @param groupMember 要删除的部门id
     */
    public static void deleteDepartment(Context context, String accountId, long lastSeq, List<Long> groupMember) {
        // Null or empty input returns without recording lastSeq.
        if (groupMember == null || groupMember.isEmpty()) {
            return;
        }
        ThreadManager.execute(() -> {
            try {
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMDepartmentDao dao = daoSession.getIMDepartmentDao();
                // The ids are joined with commas and the trailing comma is cut off, giving a raw
                // SQL condition such as id in(3,7,9) for ids [3, 7, 9]. The matching rows are
                // loaded first and then removed with deleteInTx, which also detaches them from the
                // identity scope.
                StringBuilder stringBuilder = new StringBuilder();
                for (Long id : groupMember) {
                    stringBuilder.append(id).append(",");
                }
                String ids = stringBuilder.substring(0, stringBuilder.length() - 1);
                StringBuilder sb = new StringBuilder(ids);
                List<IMDepartment> list = dao.queryBuilder().where(new WhereCondition.StringCondition("id in(" + sb + ")")).build().list();
                dao.deleteInTx(list);

                IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 1);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "deleteDepartment", e);
            }
        });
    }

    /**
     * 向部门表中修改数据
     *
     * @param context        上下文对象
     * @param imDepartmentDb imDepartmentDb对象
     */
    public static void insertOrReplaceDepartment(Context context, String accountId, long lastSeq, List<IMDepartment> imDepartmentDb) {
        // Rows are written by key with insertOrReplaceInTx, so existing departments are
        // overwritten and new ones added. updateSeqVer sits outside the try here, so lastSeq is
        // recorded with type 1 even when the write threw.
        if (imDepartmentDb == null || imDepartmentDb.isEmpty()) {
            return;
        }
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMDepartmentDao dao = daoSession.getIMDepartmentDao();

            try {
                dao.insertOrReplaceInTx(imDepartmentDb);
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "insertOrReplaceDepartment", e);
            }

            IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 1);

        });
    }

    /**
     * 更新用户头像的icon
     */
    public static void updateAvatarIcon(Context context, long userId, int icon, long iconTs, String accountId, long lastSeq) {
        // Stores icon and its timestamp on the contact with this userId. Unlike
        // updateAccountWorkStatus, lastSeq is recorded only when that contact exists. Several rows
        // for one userId make unique() throw into the catch.
        ThreadManager.execute(() -> {
            try {
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMContactDao dao = daoSession.getIMContactDao();
                IMContact imContact = dao.queryBuilder().where(IMContactDao.Properties.UserId.eq(userId)).build().unique();
                if (imContact != null) {
                    imContact.setIcon(icon);
                    imContact.setIconTimestamp(iconTs);
                    dao.update(imContact);
                    IMSeqDaoImpl.updateSeqVer(context, accountId, lastSeq, 0);

                    IMLog.d(TAG, " update user avatar icon: " + icon + ", iconTimestamp: " + iconTs);
                }
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "updateAvatarIcon", e);
            }
        });
    }

    /**
     * Returns the stored message for a session and seq, or null when the DaoSession, the DAO or
     * the row is missing. Several matching rows make unique() throw to the caller.
     */
    public static IMMessage getMessage(Context context, long sessionId, long msgSeq) {
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        if (daoSession == null) {
            return null;
        }
        IMMessageDao dao = daoSession.getIMMessageDao();
        if (dao == null) {
            return null;
        }
        Query<IMMessage> queryBuilder = dao.queryBuilder().where(IMMessageDao.Properties.Session_id.eq(sessionId), IMMessageDao.Properties.MsgSeq.eq(msgSeq)).build();
        return queryBuilder.unique();
    }

    /**
     * Negative file ids return null. When several rows share a FileId, the one with the smallest
     * Id is returned, because the query orders by Id ascending.
     */
    public static IMFile getFileByFileId(Context context, long fileId) {
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        if (daoSession == null) {
            return null;
        }
        IMFileDao fileDao = daoSession.getIMFileDao();
        if (fileId < 0) {
            return null;
        }
        WhereCondition fileIdCondition = IMFileDao.Properties.FileId.eq(fileId);
        List<IMFile> imFiles = fileDao.queryBuilder().where(fileIdCondition).orderAsc(IMFileDao.Properties.Id).list();
        if (imFiles.isEmpty()) {
            return null;
        }
        return imFiles.get(0);
    }

    /**
     * 更新本人的联系人的信息
     */
    public static void updateMeContact(Context context, List<IMContact> mContactList) {
        // Writes each contact with its own insertOrReplace, without a transaction. An exception
        // midway leaves earlier contacts written and later ones not; the sequence record is not
        // touched.
        ThreadManager.execute(() -> {
            try {
                DaoManage daoManage = DaoManage.getInstance(context);
                DaoSession daoSession = daoManage.getDaoSession();
                IMContactDao dao = daoSession.getIMContactDao();
                for (int i = 0; i < mContactList.size(); i++) {
                    dao.insertOrReplace(mContactList.get(i));
                }
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "updateMeContact", e);
            }
        });

    }

    /**
     * Sets InviteMember on every session row with this SessionId and passes each updated row to
     * IMSessionDaoImpl.trace. The success line is logged even when no row matched.
     */
    public static void updateInviteMemberStatus(Context context, long sessionId, int inviteMember) {
        ThreadManager.execute(() -> {
            try {
                IMSessionDao imSessionDao = IMSessionDaoImpl.getDao(context);
                WhereCondition sessionIdCondition = IMSessionDao.Properties.SessionId.eq(sessionId);
                Query<IMSession> query = imSessionDao.queryBuilder().where(sessionIdCondition).build();
                List<IMSession> list = query.list();
                if (list != null && !list.isEmpty()) {
                    for (IMSession session : list) {
                        session.setInviteMember(inviteMember);
                        imSessionDao.update(session);
                        IMSessionDaoImpl.trace(session);
                    }
                }
                IMLog.d(TAG, "update invite member status = " + inviteMember + " success");
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "update invite member status", e);
            }
        });
    }


    /**
     * Runs on the caller's thread. For each bean the session's two user-name columns are replaced,
     * and unknown session ids are skipped. One exception, such as unique() finding two rows, stops
     * the remaining beans and is logged.
     */
    public static void updateSessionName(Context context, ArrayList<IMSessionNameBean> list) {
        try {
            IMSessionDao imSessionDao = IMSessionDaoImpl.getDao(context);
            for (IMSessionNameBean imSessionNameBean : list) {
                IMSession imSession = imSessionDao.queryBuilder().where(IMSessionDao.Properties.SessionId.eq(imSessionNameBean.sessionId)).unique();
                if (imSession != null) {
                    imSession.setUserNameBigger(imSessionNameBean.userBiggerName);
                    imSession.setUserNameSmaller(imSessionNameBean.userSmallerName);
                    imSessionDao.update(imSession);
                    IMSessionDaoImpl.trace(imSession);
                }
            }
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "update SessionName", e);
        }
    }

    /**
     * 根据时间戳清除会话
     */
    public static void cleanChatSession(Context context, long ts) {
        // Delegates to IMSessionDaoImpl.cleanChatSessionTs with the same timestamp; this method
        // itself deletes no message rows.
        IMSessionDaoImpl.cleanChatSessionTs(context, ts);
    }

    /**
     * 删除草稿
     *
     * @param context
     * @param cleanSwitch true 清除所有草稿，false 只清除时间等于 time 加服务器时间差的草稿
     * @param time        草稿时间
     */
    public static void cleanDraft(Context context, boolean cleanSwitch, long time) {
        // With cleanSwitch true no condition is added, so every row of the session state table is
        // deleted, whatever its Type. With false, only rows whose Time equals time plus the stored
        // server time difference go. Example: time 1000 with a difference of 250 deletes rows
        // whose Time is exactly 1250.
        QueryBuilder<IMSessionState> queryBuilder = DaoManage.getInstance(context).getDaoSession().getIMSessionStateDao().queryBuilder();
        if (!cleanSwitch) {
            long timeDiff = IMSPUtil.getServerTimeDiff(context);
            long ts = time + timeDiff;
            queryBuilder.where(IMSessionStateDao.Properties.Time.eq(ts));
        }
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }


    public static void cleanChatMsg(Context context, long ts) {
        // Deletes the messages of all sessions whose Create_time is at or before ts, in one
        // statement on the caller's thread.
        WhereCondition timeCondition = IMMessageDao.Properties.Create_time.le(ts);
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        IMMessageDao imMessageDao = daoSession.getIMMessageDao();
        imMessageDao.queryBuilder().where(timeCondition).buildDelete().executeDeleteWithoutDetachingEntities();
    }


    /**
     * 删除每个会话中seq比beginSeq小的消息
     * beginSeq小于2时，不删除
     */
    public static void cleanBeginChatMsg(Context context, SessionLasSeq sessionLasSeq) {
        // The DAO and the session list are fetched on the caller's thread; the deletes run on the
        // worker pool. Each session drops its messages with seq below its beginSeq. A beginSeq
        // under 2 is skipped, since lt would then match only seqs below 1. Example: beginSeq 50
        // deletes that session's seqs below 50 and keeps 50 onward.
        List<SessionLasSeq.SessionLastList> list = sessionLasSeq.getSessionList();
        IMMessageDao imMessageDao = DaoManage.getInstance(context).getDaoSession().getIMMessageDao();
        ThreadManager.execute(() -> {
            for (SessionLasSeq.SessionLastList sessionList : list) {
                if (sessionList.getBeginSeq() < 2) {
                    continue;
                }
                WhereCondition seqCondition = IMMessageDao.Properties.MsgSeq.lt(sessionList.getBeginSeq());
                WhereCondition eq = IMMessageDao.Properties.Session_id.eq(sessionList.getSessionId());
                imMessageDao.queryBuilder().where(seqCondition, eq).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        });
    }

    /**
     * 有BeginSeq标识的,只删除比BeginSeq小的消息
     * beginSeq小于2时，不删除
     */
    public static void cleanBeginSessionInfoChatMsg(Context context, List<SessionInfo.SessionList> sessionList) {
        // Same rule as cleanBeginChatMsg, driven by a SessionInfo session list: seqs below each
        // beginSeq are deleted, and beginSeq under 2 is skipped.
        IMMessageDao imMessageDao = DaoManage.getInstance(context).getDaoSession().getIMMessageDao();
        ThreadManager.execute(() -> {
            for (SessionInfo.SessionList session : sessionList) {
                if (session.getBeginSeq() < 2) {
                    continue;
                }
                WhereCondition seqCondition = IMMessageDao.Properties.MsgSeq.lt(session.getBeginSeq());
                WhereCondition eq = IMMessageDao.Properties.Session_id.eq(session.getSessionId());
                imMessageDao.queryBuilder().where(seqCondition, eq).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        });
    }

    /**
     * 更新消息的链接摘要
     */
    public static void updateMessageLinks(Context mContext, long sessionId, long msgSeq, String urlBrief) {
        // Replaces the UrlBrief of one message on the caller's thread. A null DaoSession, a null
        // DAO or a missing row leaves everything unchanged.
        DaoSession daoSession = DaoManage.getInstance(mContext).getDaoSession();
        if (daoSession == null) {
            return;
        }
        IMMessageDao dao = daoSession.getIMMessageDao();
        if (dao == null) {
            return;
        }
        WhereCondition belongSession = IMMessageDao.Properties.Session_id.eq(sessionId);
        WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(msgSeq);
        Query<IMMessage> imMessageQuery = dao.queryBuilder().where(belongSession, msgSeqCondition).build();
        IMMessage imMessage = imMessageQuery.unique();
        if (imMessage != null) {
            imMessage.setUrlBrief(urlBrief);
            dao.update(imMessage);
            IMLog.d(TAG, "updateMessageLinks sessionId: " + sessionId + ", msgSeq: " + msgSeq);
        }
    }

    /**
     * For each message in the event, merges the ids of users who read it with the ids already
     * stored as a JSON array in AtRead, removes duplicates and writes the list back. Incoming ids
     * come first and stored ids follow. Example: stored [3,5] with incoming [5,7] gives [5,7,3,5],
     * then distinct [5,7,3]. Messages not stored locally are skipped.
     */
    public static void updateAtRead(Context context, MessageHasReadEntity messageHasReadEntity) {
        ThreadManager.execute(() -> {
            long sessionId = messageHasReadEntity.getSessionId();
            List<MessageHasReadEntity.MessageHasReadMsg> msg = messageHasReadEntity.getMsg();
            IMMessageDao dao = DaoManage.getInstance(context).getDaoSession().getIMMessageDao();
            for (MessageHasReadEntity.MessageHasReadMsg hasReadMsg : msg) {
                long msgSeq = hasReadMsg.getMsgSeq();
                List<Long> readIds = hasReadMsg.getUserIds();
                WhereCondition sessionIdCondition = IMMessageDao.Properties.Session_id.eq(sessionId);
                WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(msgSeq);
                Query<IMMessage> build = dao.queryBuilder().where(sessionIdCondition, msgSeqCondition).build();
                IMMessage imMessage = build.unique();
                if (imMessage == null) {
                    continue;
                }
                // The incoming list is copied so that adding the stored ids does not change the
                // event's own list.
                List<Long> longs = new ArrayList<>(readIds);
                String atRead = imMessage.getAtRead();
                IMLog.d(TAG, "updateAtRead atRead:" + atRead);
                List<Long> objectList = null;
                // An empty or null AtRead adds nothing, and a null result from IMJSONHelper.toList
                // is treated the same way.
                if (TextUtils.isEmpty(atRead)) {
                    objectList = null;
                } else {
                    objectList = IMJSONHelper.toList(atRead, Long.class);
                }
                if (objectList != null) {
                    longs.addAll(objectList);
                }
                List<Long> distinct = longs.stream().distinct().collect(Collectors.toList());
                String json = IMJSONHelper.toJson(distinct);
                imMessage.setAtRead(json);
                IMLog.d(TAG, "updateAtRead :" + json);
                dao.update(imMessage);
            }
        });
    }


    /**
     * Same merge as updateAtRead, fed from a read-status response's readList instead of a read
     * notification's userIds. Both write the same AtRead column, so the two sources add up in one
     * list.
     */
    public static void updateGetReadStatus(Context context, AtReadStatusResponseEntity atReadStatusResponseEntity) {
        ThreadManager.execute(() -> {
            long sessionId = atReadStatusResponseEntity.getSessionId();
            List<AtReadStatusResponseEntity.ReadStatusMsg> msg = atReadStatusResponseEntity.getMsg();
            IMMessageDao dao = DaoManage.getInstance(context).getDaoSession().getIMMessageDao();
            for (AtReadStatusResponseEntity.ReadStatusMsg hasReadMsg : msg) {
                long msgSeq = hasReadMsg.getMsgSeq();
                List<Long> readIds = hasReadMsg.getReadList();
                WhereCondition sessionIdCondition = IMMessageDao.Properties.Session_id.eq(sessionId);
                WhereCondition msgSeqCondition = IMMessageDao.Properties.MsgSeq.eq(msgSeq);
                Query<IMMessage> build = dao.queryBuilder().where(sessionIdCondition, msgSeqCondition).build();
                IMMessage imMessage = build.unique();
                if (imMessage == null) {
                    continue;
                }
                List<Long> longs = new ArrayList<>(readIds);
                String atRead = imMessage.getAtRead();
                IMLog.d(TAG, "updateGetReadStatus atRead:" + atRead);
                List<Long> objectList = null;
                if (TextUtils.isEmpty(atRead)) {
                    objectList = null;
                } else {
                    objectList = IMJSONHelper.toList(atRead, Long.class);
                }
                if (objectList != null) {
                    longs.addAll(objectList);
                }
                List<Long> distinct = longs.stream().distinct().collect(Collectors.toList());
                String json = IMJSONHelper.toJson(distinct);
                imMessage.setAtRead(json);
                IMLog.d(TAG, "updateGetReadStatus :" + json);
                dao.update(imMessage);
            }
        });
    }


    /**
     * Sets LiveChatStatus on the session's row; with no row nothing changes. unique() throwing on
     * duplicate SessionId rows is not caught inside the task.
     */
    public static void updateLivechatStatus(Context context,long sessionId,int status){
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMSessionDao imSessionDao = daoSession.getIMSessionDao();
            WhereCondition imId = IMSessionDao.Properties.SessionId.eq(sessionId);
            Query<IMSession> build = imSessionDao.queryBuilder().where(imId).build();
            IMSession imSession = build.unique();
            if (imSession != null) {
                imSession.setLiveChatStatus(status);
                imSessionDao.update(imSession);
                IMLog.d(TAG, "updateLivechatReceiver sessionId: " + sessionId + ", status: " + status);
            }
        });

    }

    /**
     * Sets only LiveChatReceiver; updateLivechat sets receiver and status together.
     */
    public static void updateLivechatReceiver(Context context,long sessionId,long receiverUserId){
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMSessionDao imSessionDao = daoSession.getIMSessionDao();
            WhereCondition imId = IMSessionDao.Properties.SessionId.eq(sessionId);
            Query<IMSession> build = imSessionDao.queryBuilder().where(imId).build();
            IMSession imSession = build.unique();
            if (imSession != null) {
                imSession.setLiveChatReceiver(receiverUserId);
                imSessionDao.update(imSession);
                IMLog.d(TAG, "updateLivechatReceiver sessionId: " + sessionId + ", receiverUserId: " + receiverUserId);
            }
        });

    }

    /**
     * Writes receiver and status in a single update call on the one session row, on the worker
     * pool.
     */
    public static void updateLivechat(Context context,long sessionId,long receiverUserId,int status){
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMSessionDao imSessionDao = daoSession.getIMSessionDao();
            WhereCondition imId = IMSessionDao.Properties.SessionId.eq(sessionId);
            Query<IMSession> build = imSessionDao.queryBuilder().where(imId).build();
            IMSession imSession = build.unique();
            if (imSession != null) {
                imSession.setLiveChatReceiver(receiverUserId);
                imSession.setLiveChatStatus(status);
                imSessionDao.update(imSession);
                IMLog.d(TAG, "updateLivechat sessionId: " + sessionId + ", receiverUserId: " + receiverUserId + ", status: " + status);
            }
        });

    }

    /**
     * Stores status unchanged into AllowFixMsg of the session row; a missing session is skipped.
     */
    public static void updateGroupSessionFixedMessagePermission(Context context,long sessionId,int status){
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMSessionDao imSessionDao = daoSession.getIMSessionDao();
            WhereCondition imId = IMSessionDao.Properties.SessionId.eq(sessionId);
            Query<IMSession> build = imSessionDao.queryBuilder().where(imId).build();
            IMSession imSession = build.unique();
            if (imSession != null) {
                imSession.setAllowFixMsg(status);
                imSessionDao.update(imSession);
                IMLog.d(TAG, "updateGroupSessionFixedMessagePermission status: " + status);
            }
        });

    }

    /**
     * Stores the fixed-message count and the id of the last fixed message on the session row, both
     * in one update.
     */
    public static void updateGroupSessionFixedMessage(Context context,long sessionId, long fixedMsgSize, long lastFixedId){
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMSessionDao imSessionDao = daoSession.getIMSessionDao();
            WhereCondition imId = IMSessionDao.Properties.SessionId.eq(sessionId);
            Query<IMSession> build = imSessionDao.queryBuilder().where(imId).build();
            IMSession imSession = build.unique();
            if (imSession != null) {
                imSession.setFixMsgSize(fixedMsgSize);
                imSession.setLastFixMsgId(lastFixedId);
                imSessionDao.update(imSession);
                IMLog.d(TAG, "updateGroupSessionFixedMessage fixMsgSize: " + fixedMsgSize + ", lastFixedId: " + lastFixedId);
            }
        });

    }

    /**
     * Stores the id of the last fixed message read into ReadFixMsgId; a missing session is
     * skipped.
     */
    public static void updateGroupSessionFixedMessageRead(Context context,long sessionId,long fixMessageId) {
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMSessionDao imSessionDao = daoSession.getIMSessionDao();
            WhereCondition imId = IMSessionDao.Properties.SessionId.eq(sessionId);
            Query<IMSession> build = imSessionDao.queryBuilder().where(imId).build();
            IMSession imSession = build.unique();
            if (imSession != null) {
                imSession.setReadFixMsgId(fixMessageId);
                imSessionDao.update(imSession);
                IMLog.d(TAG, "updateGroupSessionFixedMessageRead readFixMsgId: " + fixMessageId);
            }
        });

    }

    /**
     * Upsert keyed by SessionId plus FixMsgId. When a row exists, its primary key is copied into
     * imFixMsg so update() overwrites that row, which means the caller's object gets its Id set.
     * Otherwise imFixMsg is inserted as a new row.
     */
    public static void insertFixedMessage(Context context, IMFixMsg imFixMsg) {
        ThreadManager.execute(() -> {
            DaoManage daoManage = DaoManage.getInstance(context);
            DaoSession daoSession = daoManage.getDaoSession();
            IMFixMsgDao imFixMsgDao = daoSession.getIMFixMsgDao();
            WhereCondition imId = IMFixMsgDao.Properties.SessionId.eq(imFixMsg.getSessionId());
            WhereCondition imMsgSeq = IMFixMsgDao.Properties.FixMsgId.eq(imFixMsg.getFixMsgId());
            Query<IMFixMsg> build = imFixMsgDao.queryBuilder().where(imId, imMsgSeq).build();
            IMFixMsg imFixMsgTemp = build.unique();
            if (imFixMsgTemp == null) {
                imFixMsgDao.insert(imFixMsg);
            } else {
                imFixMsg.setId(imFixMsgTemp.getId());
                imFixMsgDao.update(imFixMsg);
            }
        });
    }

    /**
     * Reads the fixed message for a session and FixMsgId on the caller's thread and copies its
     * fields into a new FixMsgResult.FixMsgItem, passing the user id through IMUtil.safeLong.
     * Returns null when no row matches.
     */
    public static FixMsgResult.FixMsgItem getFixedMessage(Context context,long sessionId,long fixMessageId){
        DaoManage daoManage = DaoManage.getInstance(context);
        DaoSession daoSession = daoManage.getDaoSession();
        IMFixMsgDao imFixMsgDao = daoSession.getIMFixMsgDao();
        WhereCondition imId = IMFixMsgDao.Properties.SessionId.eq(sessionId);
        WhereCondition imMsgSeq = IMFixMsgDao.Properties.FixMsgId.eq(fixMessageId);
        Query<IMFixMsg> build = imFixMsgDao.queryBuilder().where(imId, imMsgSeq).build();
        IMFixMsg imFixMsgTemp = build.unique();
        if (imFixMsgTemp != null){
            FixMsgResult.FixMsgItem item = new FixMsgResult.FixMsgItem();
            item.setUserId(IMUtil.safeLong(imFixMsgTemp.getUserId()));
            item.setFixMsgId(imFixMsgTemp.getFixMsgId());
            item.setMsgType(imFixMsgTemp.getMsgType());
            item.setMsgSeq(imFixMsgTemp.getMsgSeq());
            item.setUserName(imFixMsgTemp.getUserName());
            item.setMsgTime(imFixMsgTemp.getMsgTime());
            item.setFrom(imFixMsgTemp.getFrom());
            item.setName(imFixMsgTemp.getName());
            item.setMsgBody(imFixMsgTemp.getMsgBody());
            item.setBlockMsgBody(imFixMsgTemp.getBlockMsgBody());
            return item;
        }
        return null;
    }

}
