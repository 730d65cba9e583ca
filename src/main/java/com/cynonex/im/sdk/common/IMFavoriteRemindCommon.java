/*
 * Stores saved-message reminders as rows holding the item's JSON, its favorite id, its remind time
 * and its shown mark. Reading parses each row back and copies the stored mark onto the item.
 * Saving rebuilds the whole table from the server's list. Marking sets mark 1 for given favorite
 * ids on a pool thread.
 */
package com.cynonex.im.sdk.common;

import android.content.Context;

import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.DaoSession;
import com.cynonex.im.sdk.db.IMRemindMsgDao;
import com.cynonex.im.sdk.db.entity.IMRemindMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reminders set on saved messages in the user database (table im_remind_msg), so that
 * reminders already shown (mark 1) are not shown again after a restart.
 */
public class IMFavoriteRemindCommon {

    private static final String TAG = "IMFavoriteRemindCommon";

    private static IMRemindMsgDao getDao(Context context) {
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        // A null session means there is no user database, so reads give an empty list and writes
        // do nothing.
        return daoSession == null ? null : daoSession.getIMRemindMsgDao();
    }

    public static List<MsgFavoriteList.MsgFavoriteItem> getRemindFavoriteList(Context context) {
        List<MsgFavoriteList.MsgFavoriteItem> list = new ArrayList<>();
        IMRemindMsgDao dao = getDao(context);
        if (dao == null) {
            return list;
        }
        for (IMRemindMsg msg : dao.loadAll()) {
            // A row whose JSON fails to parse is logged and skipped, so the other rows still load.
            try {
                MsgFavoriteList.MsgFavoriteItem item = IMJSONHelper.parseGson(msg.getContent(), MsgFavoriteList.MsgFavoriteItem.class);
                if (item != null) {
                    item.setMark(msg.getMark());
                    list.add(item);
                }
            } catch (Exception e) {
                IMLog.e(TAG, "getRemindFavoriteList " + e);
            }
        }
        return list;
    }

    /**
     * Replaces the stored reminders by the server's list; the shown mark of a reminder that stays
     * is kept.
     */
    public static void saveRemindFavoriteList(Context context, List<MsgFavoriteList.MsgFavoriteItem> items) {
        IMRemindMsgDao dao = getDao(context);
        if (dao == null) {
            return;
        }
        List<IMRemindMsg> old = dao.loadAll();
        List<IMRemindMsg> rows = new ArrayList<>();
        for (MsgFavoriteList.MsgFavoriteItem item : items) {
            int mark = item.getMark();
            for (IMRemindMsg msg : old) {
                // A reminder keeps its old mark only when both the favorite id and the remind time
                // match. For example, a stored row (7, 1000, mark 1) passes mark 1 to item (7,
                // 1000), while item (7, 2000) keeps its own mark.
                if (msg.getFavoriteId() == item.getFavoriteId() && msg.getRemindTime() == item.getRemindTs()) {
                    mark = msg.getMark();
                }
            }
            // A null key lets the database assign the row id.
            rows.add(new IMRemindMsg(null, item.getFavoriteId(), item.getRemindTs(), IMJSONHelper.toJson(item), mark));
        }
        // Rows for reminders missing from the new list are removed here, together with the old
        // copies of the ones that stay.
        dao.deleteAll();
        dao.insertInTx(rows);
    }

    public static void markRemindMsg(Context context, List<Long> favoriteIds) {
        // The work runs on the shared pool, so markRemindMsg returns before the rows are updated.
        ThreadManager.execute(() -> {
            IMRemindMsgDao dao = getDao(context);
            if (dao == null) {
                return;
            }
            // Every row of these favorite ids is marked, whatever its remind time.
            List<IMRemindMsg> list = dao.queryBuilder().where(IMRemindMsgDao.Properties.FavoriteId.in(favoriteIds)).list();
            for (IMRemindMsg msg : list) {
                msg.setMark(1);
            }
            dao.updateInTx(list);
        });
    }
}
