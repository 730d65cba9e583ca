/*
 * Maintains the local conversation list of IMSession rows, keyed by sessionId, on top of greenDAO.
 * It folds single incoming messages into a session's last-message fields and merges server session
 * lists with locally kept fields such as last-read seq, row id, dnd and pin state. It also deletes
 * sessions, with or without their messages. Most entry points look up the stored row by sessionId,
 * copy its primary key onto the incoming object and write through the synchronized insert/update
 * helpers, which catch and log exceptions. Several run on ThreadManager and report through a
 * Handler message with what 11 or 13; E2EE sessions whose last message came from another user go
 * through E2eeUtil before being stored.
 */
package com.cynonex.im.sdk.db.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.E2eeUtil;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.IMMessageDao;
import com.cynonex.im.sdk.db.IMSessionDao;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.enums.E2eeStatus;
import com.cynonex.im.sdk.enums.MessageSubType;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.enums.MsgDecodeState;
import com.cynonex.im.sdk.enums.SessionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSessionDaoImpl {

    public static final boolean IS_SESSION_DEBUG = false;
    public static final String TAG = "IMSessionDaoImpl";

    public static void insertSession(Context context, IMSession session) {
        // Goes through the synchronized insert helper, so failures are logged rather than thrown.
        insert(context, session);
    }

    /**
     * update the session with the given message, or insert a new session if none exists
     */
    public static void updateSession(Context context, HistoryMsg.MessageItem message) {
        // The existing row changes only when the message seq is at least the stored lastMsgSeq:
        // with stored 10, a message with seq 9 is ignored, while 10 or 12 updates the row. An
        // older message arriving late therefore never replaces the preview.
        long sessionID = message.getSessionId();
        WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionID);
        IMSession session = getDao(context).queryBuilder()
                .where(condition).build().unique();
        if (session != null) {
            //新get到的消息记录比slice表的lastSeq大
            if (session.getLastMsgSeq() <= message.getMsgSeq()) {
                // The seq advances even for a leave-group notice, which leaves every other preview
                // field as it was.
                session.setLastMsgSeq(message.getMsgSeq());
                //群成员退出
                boolean isLeaveGroup = (message.getMsgType() == MessageType.MESSAGE_NOTIFY && message.getMsgSubType() == MessageSubType.MESSAGE_NOTIFY_LEAVE_GROUP);
                IMLog.d(TAG, "isLeaveLeaveGroup s :" + isLeaveGroup);
                if (!isLeaveGroup) {
                    session.setLastMsgCreateTime(message.getTime());
                    session.setLastMsgFrom(message.getFromToLong());
                    // A livechat robot auto-reply refreshes time, sender and name but keeps the
                    // previous body, type and subtype, so the preview text stays on the earlier
                    // message.
                    if (!isLivechatRobotFirstAutoReplied(message)) {
                        session.setLastMsgBody(message.getMsgBody());
                        session.setLastMsgSubType(message.getMsgSubType());
                        session.setLastMsgType(message.getMsgType());
                    } else {
                        IMLog.d(TAG, "the message is livechat robot first auto replied message ");
                    }
                    session.setLastMsgName(message.getName());
                    // The E2EE flag only turns on here: once either the stored session or the
                    // message is E2EE, the session stays E2EE. The uuid is copied only in that
                    // case.
                    if (session.getE2ee() == E2eeStatus.E2EE || message.getE2ee() == E2eeStatus.E2EE) {
                        session.setE2ee(E2eeStatus.E2EE);
                        session.setLastMsgUuid(message.getUuid());
                    }
                    session.setDecodeState(message.getDecodeState());
                    // For a group rename notice the body is parsed as JSON to take groupName; a
                    // malformed body only prints a stack trace, and the other updated fields are
                    // still saved.
                    if (message.getMsgSubType() == MessageSubType.MESSAGE_NOTIFY_CHANGE_GROUP_NAME) {
                        try {
                            JSONObject jsonTag = new JSONObject(message.getMsgBody());
                            session.setGroupName(jsonTag.getString("groupName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                IMLog.d(TAG, "update session aaaa:" + session.getSessionId());
                // The write is posted to ThreadManager, so this method returns before the row is
                // updated.
                threadUpdateSession(context, session);
            }
        } else {
            // The insert path copies every field from the message without the leave-group or
            // auto-reply filtering, and it writes synchronously on the calling thread.
            session = new IMSession();
            session.setSessionType(message.getSessionType());
            session.setLastMsgFrom(message.getFromToLong());
            session.setLastMsgBody(message.getMsgBody());
            session.setLastMsgSubType(message.getMsgSubType());
            session.setLastMsgType(message.getMsgType());
            session.setLastMsgName(message.getName());
            session.setLastMsgSeq(message.getMsgSeq());
            session.setSessionId(message.getSessionId());
            session.setLastMsgCreateTime(message.getTime());
            // Copies the message's e2ee flag onto the new session on insert.
            session.setE2ee(message.getE2ee());
            session.setLastMsgUuid(message.getUuid());
            session.setDecodeState(message.getDecodeState());
            IMLog.d(TAG, "insert session aaaa:" + session.getSessionId());
            insert(context, session);
        }
    }

    private static boolean isLivechatRobotFirstAutoReplied(HistoryMsg.MessageItem messageItem) {
        // Null gives false; the result is true only for the NOTIFY type combined with the
        // LIVE_CHAT_AUTO_REPLIED subtype.
        if (messageItem == null) return false;
        int msgType = messageItem.getMsgType();
        int msgSubType = messageItem.getMsgSubType();
        return MessageType.MESSAGE_NOTIFY == msgType
                && MessageSubType.MESSAGE_NOTIFY_LIVE_CHAT_AUTO_REPLIED == msgSubType;

    }

    public static void insertOrUpdateSession(final Context context, final List<IMSession> sessions) {
        final long time = System.currentTimeMillis();
        if (sessions != null && !sessions.isEmpty()) {
            // Copies the list before handing it to the background task, so later changes to the
            // caller's list do not affect the loop.
            final List<IMSession> sessionList = new ArrayList<>(sessions);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    for (IMSession session : sessionList) {
                        IMSession storedSession = getDao(context).queryBuilder()
                                .where(IMSessionDao.Properties.SessionId.eq(session.getSessionId()))
                                .build().unique();
                        if (storedSession == null) {
                            insert(context,session);
                        } else {
                            // Copying the stored primary key lets update() target the existing
                            // row. Because update writes every column, any field the incoming
                            // object leaves unset overwrites the stored value.
                            session.setId(storedSession.getId());
                            updateSession(context,session);
                        }
                    }
                    IMLog.d(TAG, "insertOrUpdateSession : " + (System.currentTimeMillis() - time));
                }
            });
        }
    }

    /**
     * Runs synchronously on the calling thread. It removes the session row and, when asked, every
     * message whose Session_id matches.
     */
    public static void deleteSessionAndMsg(Context context, long sessionID, boolean isDeleteMessage) {
        IMSessionDao dao = DaoManage.getInstance(context).getDaoSession().getIMSessionDao();
        WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionID);
        dao.queryBuilder()
                .where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
        if (isDeleteMessage) {
            IMMessageDao messageDao = DaoManage.getInstance(context).getDaoSession().getIMMessageDao();
            WhereCondition messageWhereCondition = IMMessageDao.Properties.Session_id.eq(sessionID);
            messageDao.queryBuilder()
                    .where(messageWhereCondition).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public static void deleteAllSessionAndMsg(final Context context) {
        // Wipes both the session and message tables on a background thread, with no completion
        // callback.
        ThreadManager.execute(() -> {
            getDao(context).deleteAll();
            DaoManage.getInstance(context).getDaoSession().getIMMessageDao().deleteAll();

        });
    }

    /**
     * insert and update session list
     */
    public static void updateSession(final Context context, final IMSessionListEntity sessionListEntity,
                                      final Map<Long, SessionLasSeq.SessionLastList> cacheSessionLasSeq,
                                      final Handler handler) {
        // The list is read on the calling thread, but the per-session work runs later on
        // ThreadManager.
        final List<IMSession> sessionList = sessionListEntity.getSessionList();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                long userId = IMSPUtil.getUserId(context);
                for (IMSession session : sessionList) {
                    WhereCondition condition = IMSessionDao.Properties.SessionId.eq(session.getSessionId());
                    IMSession storedSession = getDao(context).queryBuilder()
                            .where(condition)
                            .build().unique();

                    // The cache, keyed by sessionId, supplies display name, dnd, pin and
                    // readFixMsgId. Without a cache entry the stored row's values are kept, and a
                    // brand-new session gets "", 0, 0 and 0L.
                    SessionLasSeq.SessionLastList lastSeqCache = cacheSessionLasSeq.get(session.getSessionId());
                    String sessionDisplayName = "";
                    int sessionDnd = 0;
                    int sessionOnTop = 0;
                    long readFixMsgId = 0;
                    if (lastSeqCache == null){
                        sessionDisplayName = (storedSession != null) ? storedSession.getIconTitle() : "";
                        sessionDnd = (storedSession != null) ? storedSession.getDnd() : 0;
                        sessionOnTop = (storedSession != null) ? storedSession.getSessionOnTop() : 0;
                        readFixMsgId = (storedSession != null) ? storedSession.getReadFixMsgId() : 0L;
                    } else {
                        // A cache entry must carry a non-null iconTitle, because toString() is
                        // called on it.
                        sessionDisplayName = lastSeqCache.getIconTitle().toString();
                        sessionDnd = lastSeqCache.getDnd();
                        sessionOnTop =lastSeqCache.getSessionOnTop();
                        readFixMsgId = lastSeqCache.getReadFixMsgId();
                    }

                    session.setIconTitle(sessionDisplayName);
                    session.setDnd(sessionDnd);
                    session.setSessionOnTop(sessionOnTop);
                    session.setReadFixMsgId(readFixMsgId);
                    if (storedSession != null) {
                        // The last-read seq always comes from the stored row, so a server list
                        // never moves the read position.
                        session.setLastReadMsgSeq(storedSession.getLastReadMsgSeq());
                        session.setId(storedSession.getId());
                        // A single chat arriving with no last message (time 0, sender 0, empty
                        // body) keeps its stored create time instead of dropping to 0.
                        if (session.getLastMsgCreateTime() == 0
                                && session.getSessionType() == SessionType.SESSION_SINGLE
                                && session.getLastMsgFrom() == 0
                                && TextUtils.isEmpty(session.getLastMsgBody())){
                            session.setLastMsgCreateTime(storedSession.getLastMsgCreateTime());
                        }

                        // For an E2EE session, a last message from another user is decoded. For
                        // the user's own message with an unchanged seq, the stored decode state
                        // and body are kept; an own message with a new seq is stored as received.
                        if (session.getE2ee() == E2eeStatus.E2EE) {
                            if (userId != session.getLastMsgFrom()) {
                                E2eeUtil.decodeE2eeSession(session);
                            } else {
                                if (storedSession.getLastMsgSeq() == session.getLastMsgSeq()) {
                                    session.setDecodeState(storedSession.getDecodeState());
                                    session.setLastMsgBody(storedSession.getLastMsgBody());
                                }
                            }
                        }
                        IMLog.i(TAG, "update session ss : " + session.getSessionId());
                        // This calls the synchronized IMSession overload directly, so the write
                        // happens on this background thread.
                        updateSession(context, session);
                    } else {
                        IMLog.d("update session ss : notes==null");
                        IMLog.i(TAG, "insertSessionList ::::" + session.getSessionId());
                        if (session.getE2ee() == E2eeStatus.E2EE) {
                            if (userId != session.getLastMsgFrom()) {
                                E2eeUtil.decodeE2eeSession(session);
                            }
                        }
                        insert(context,session);
                    }
                }
                // Posted once after every session is written; unlike the other callbacks there is
                // no null check, so handler must be non-null.
                handler.obtainMessage(13, sessionListEntity).sendToTarget();
            }
        });
    }

    /**
     * status is stored through its toString(), so a standard list [1, 2] is saved as the iconTitle
     * "[1, 2]".
     */
    public static void updateGroupIcon(final Context context, final long sessionId, final List<Integer> status, final int icon, final long iconTimestamp, final Handler handler) {
        ThreadManager.execute(() -> {
            IMSession note = null;
            WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionId);
            note = getDao(context).queryBuilder()
                    .where(condition)
                    .build().unique();
            if (note != null) {
                note.setIcon(icon);
                note.setIconTimestamp(iconTimestamp);
                note.setIconTitle(status.toString());
                updateSession(context,note);
                IMLog.i(TAG, "updateSessionStatusAndGroupIcon UPDATE DB");
            } else {
                // A missing session gets a minimal row holding only the id and icon fields, with
                // every other column left at its default.
                note = new IMSession();
                note.setSessionId(sessionId);
                note.setIconTitle(status.toString());
                note.setIcon(icon);
                note.setIconTimestamp(iconTimestamp);
                insert(context,note);
                IMLog.i(TAG, "updateSessionStatusAndGroupIcon INSET DB");
            }
            if (handler != null) {
                // The saved entity is sent with what 11 on both the update and insert paths; a
                // null handler is skipped.
                handler.obtainMessage(11, note).sendToTarget();
            }
        });
    }

    public static void updateSessionTop(final Context context, final long sessionId, final int sessionOnTop, final Handler handler) {
        // Does nothing, and sends no callback, when no row exists for sessionId.
        ThreadManager.execute(() -> {
            IMSession note = null;
            WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionId);
            note = getDao(context).queryBuilder()
                    .where(condition)
                    .build().unique();
            if (note != null) {
                note.setSessionOnTop(sessionOnTop);
                updateSession(context,note);
                IMLog.i(TAG, "updateSessionTop UPDATE DB");
                if (handler != null) {
                    handler.obtainMessage(11, note).sendToTarget();
                }
            }
        });
    }

    public static void updateSessionDnd(final Context context, final long sessionId, final int dnd, final Handler handler) {
        // Same flow as updateSessionTop, but it sets dnd instead of the pin flag.
        ThreadManager.execute(() -> {
            IMSession note = null;
            WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionId);
            note = getDao(context).queryBuilder()
                    .where(condition)
                    .build().unique();
            if (note != null) {
                note.setDnd(dnd);
                updateSession(context,note);
                IMLog.i(TAG, "updateSessionStatusAndGroupIcon UPDATE DB");
                if (handler != null) {
                    handler.obtainMessage(11, note).sendToTarget();
                }
            }
        });
    }

    public static void updateSessionLastRead(final Context context, final long sessionId, final long lastRead) {
        // The condition is built on the calling thread; the query and write run later on
        // ThreadManager.
        WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionId);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                IMSession session = getDao(context).queryBuilder()
                        .where(condition)
                        .build().unique();
                if (session != null) {
                    session.setLastReadMsgSeq(lastRead);
                    IMLog.d("insert updateSessionLastRead aaaa:" + session.getSessionId());
                    updateSession(context,session);
                }
            }
        });
    }

    /**
     * Synchronous variant that marks everything read: with lastMsgSeq 42, lastReadMsgSeq becomes
     * 42. A missing session is ignored.
     */
    public static void updateSessionLastRead(final Context context, final long sessionId) {
        WhereCondition condition = IMSessionDao.Properties.SessionId.eq(sessionId);
        IMSession session = getDao(context).queryBuilder()
                .where(condition)
                .build().unique();
        if (session != null) {
            session.setLastReadMsgSeq(session.getLastMsgSeq());
            IMLog.d(TAG, "insert updateSessionLastRead aaaass:" + session.getSessionId());
            updateSession(context,session);
        }
    }

    /**
     * Runs on the calling thread and returns every session row, with no ordering in the query.
     */
    public static List<IMSession> getLocalSessionList(final Context context) {
        long time = System.currentTimeMillis();
        IMSessionDao dao = DaoManage.getInstance(context).getDaoSession().getIMSessionDao();
        List<IMSession> list = dao.queryBuilder().list();
        IMLog.d(TAG, "getLocalSessionList : " + (System.currentTimeMillis() - time));
        if (list == null) {
            return new ArrayList<>();
        }
        long userId = IMSPUtil.getUserId(context);
        List<IMSession> tempList = new ArrayList<>();
        for (IMSession tempSession : list) {
            // Only E2EE sessions that are still UNDECODE, have a non-empty body and whose last
            // message came from another user are passed to decoding.
            if ((tempSession.getE2ee() == E2eeStatus.E2EE) && (tempSession.getDecodeState() == MsgDecodeState.UNDECODE) && (tempSession.getLastMsgFrom() != userId)) {
                String body = tempSession.getLastMsgBody();
                if (!TextUtils.isEmpty(body)) {
                    IMSession session = E2eeUtil.decodeE2eeSession(tempSession);
                    if (session != null) {
                        // The list entry itself, not the value decodeE2eeSession returns, is
                        // queued for write-back; decoding only has to return non-null.
                        tempList.add(tempSession);
                        trace(tempSession);
                    }
                }
            }
        }
        // The write-back runs as one transaction, and only when at least one session qualified;
        // the returned list is the full query result.
        if (tempList.size() > 0) {
            dao.updateInTx(tempList);
        }
        return list;
    }


    /**
     * insert or update session list
     */
    public static void insertSessionList(final Context context, List<IMSession> sessions) {
        // Unlike the cache-aware updateSession, only lastReadMsgSeq and the row id come from the
        // stored row here. Dnd, pin and icon title take the incoming values.
        final long time = System.currentTimeMillis();
        if (sessions != null && !sessions.isEmpty()) {
            final List<IMSession> sessionList = new ArrayList<>(sessions);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    long userId = IMSPUtil.getUserId(context);
                    for (IMSession session : sessionList) {
                        IMSession storedSession = getDao(context).queryBuilder()
                                .where(IMSessionDao.Properties.SessionId.eq(session.getSessionId()))
                                .build().unique();
                        if (storedSession == null) {
                            IMLog.i(TAG, "insertSessionList ::::" + session.getSessionId());
                            if (session.getE2ee() == E2eeStatus.E2EE) {
                                if (userId != session.getLastMsgFrom()) {
                                    // E2EE decoding happens before the first insert, only for
                                    // sessions whose last message is from another user.
                                    E2eeUtil.decodeE2eeSession(session);
                                }
                            }
                            insert(context,session);
                        } else {
                            session.setLastReadMsgSeq(storedSession.getLastReadMsgSeq());
                            session.setId(storedSession.getId());
                            if (session.getE2ee() == E2eeStatus.E2EE) {
                                if (userId != session.getLastMsgFrom()) {
                                    // The same decoding rule applies on update, with no fallback
                                    // to the stored body for the user's own messages.
                                    E2eeUtil.decodeE2eeSession(session);
                                }
                            }
                            IMLog.i(TAG, "update session ss : " + session.getSessionId());
                            updateSession(context,session);
                        }
                    }
                    IMLog.d(TAG, "insert insertSession : " + (System.currentTimeMillis() - time));
                }
            });
        }
    }

    public static IMSessionDao getDao(Context context) {
        // Resolved through DaoManage on every call rather than held in a field.
        return DaoManage.getInstance(context).getDaoSession().getIMSessionDao();
    }

    /**
     * All synchronized static helpers lock the class object, so writes made through them are
     * serialized. Every exception is caught and logged, so callers cannot tell whether the insert
     * happened.
     */
    public synchronized static void insert(Context context, IMSession session) {
        try {
            getDao(context).insert(session);
            trace(session);
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.e(TAG, "insert: " + e.toString());
        }
    }

    public synchronized static void insertList(Context context, List<IMSession> sessionInits) {
        try {
            // The whole batch is inserted in one transaction, so on an exception none of it is
            // kept.
            getDao(context).insertInTx(sessionInits);
            for (IMSession session : sessionInits) {
                trace(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.e(TAG, "insertList Exception: " + e.toString());
        }
    }

    public synchronized static void updateSession(Context context, IMSession session) {
        try {
            // update matches by primary key, so the entity needs its id set, which is why callers
            // copy getId() from the stored row first.
            getDao(context).update(session);
            trace(session);
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.e(TAG, "updateSession Exception: " + e.toString());
            IMLog.trace();
        }
    }
    public synchronized static void threadUpdateSession(Context context, IMSession session) {
        // The lock covers only the posting; the real write happens later on ThreadManager and
        // takes the lock again inside updateSession.
        ThreadManager.execute(() -> updateSession(context,session));
    }

    public synchronized static void updateList(Context context, List<IMSession> sessions) {
        try {
            // All rows are updated in a single transaction.
            getDao(context).updateInTx(sessions);
            for (IMSession session : sessions) {
                trace(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.e(TAG, "updateList Exception: " + e.toString());
            IMLog.trace();
        }
    }

    public static void cleanChatSessionTs(Context context, long oldTime) {
        // The comparison is inclusive: with oldTime 1000, sessions at 1000 or earlier are deleted,
        // including any with time 0. Their messages are left in place.
        WhereCondition condition = IMSessionDao.Properties.LastMsgCreateTime.le(oldTime);
        getDao(context).queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Marks each stored session DECODED and copies only the incoming body; other stored columns
     * stay untouched, and ids with no stored row are skipped.
     */
    public static void updateE2eeSessionList(final Context context, List<IMSession> sessionList) {
        ThreadManager.execute(()->{
                IMSessionDao dao = getDao(context);
                for (IMSession session : sessionList) {
                    WhereCondition condition = IMSessionDao.Properties.SessionId.eq(session.getSessionId());
                    IMSession storedSession = dao.queryBuilder()
                            .where(condition)
                            .build().unique();
                    if (storedSession != null) {
                        storedSession.setDecodeState(MsgDecodeState.DECODED);
                        storedSession.setLastMsgBody(session.getLastMsgBody());
                        // Each row is written in its own transaction, not one for the whole list.
                        dao.updateInTx(storedSession);
                        trace(storedSession);
                    }
                }
         });
    }


    /**
     * Empty hook, called after every successful write made through these helpers.
     */
    public static void trace(IMSession session) {
    }
}
