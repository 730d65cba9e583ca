/*
 * Stores and reads a last-sequence number for each (mac, type) pair in the IMContactVer table
 * through greenDAO. updateSeqVer works as an upsert: it rewrites lastSeq on every matching row, or
 * inserts one row when none match. getSeqVer returns the stored value, or -1 when nothing is
 * found. Both methods lock on the class object, so a read never interleaves with a
 * query-then-insert running in this process.
 */
package com.cynonex.im.sdk.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.IMContactVerDao;
import com.cynonex.im.sdk.db.contact.IMContactVer;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class IMSeqDaoImpl {
    private final static String TAG = "IMSeqDaoImpl";
    public static void updateSeqVer(Context context, String mac, long ver, int type) {
        // Shares the class lock with getSeqVer, so two calls in this process cannot both find no
        // row and both insert one for the same pair.
        synchronized (IMSeqDaoImpl.class) {
            // A null or empty mac writes nothing; getSeqVer returns -1 for the same input.
            if (TextUtils.isEmpty(mac)) {
                return;
            }

            try {
                IMContactVerDao imContactVerDao = DaoManage.getInstance(context)
                        .getDaoSession()
                        .getIMContactVerDao();
                WhereCondition whereCondition = IMContactVerDao.Properties.Mac.eq(mac);
                WhereCondition whereCondition1 = IMContactVerDao.Properties.Type.eq(type);

                List<IMContactVer> list = imContactVerDao
                        .queryBuilder()
                        .where(whereCondition, whereCondition1)
                        .list();

                // If duplicate rows exist for the pair, each one is set to the same ver.
                if (list != null && !list.isEmpty()) {
                    for (IMContactVer note : list) {
                        IMLog.d("aaaaaaaaaaaaaaaaaaaaa update" + note.getLastSeq());
                        note.setLastSeq(ver);
                        imContactVerDao.update(note);
                    }
                } else {
                    IMContactVer note = new IMContactVer();
                    note.setLastSeq(ver);
                    note.setMac(mac);
                    note.setType(type);
                    IMLog.d("aaaaaaaaaaaaaaaaaaaaa insert");
                    imContactVerDao.insert(note);
                }
            } catch (Exception e) {
                // Failures are printed and logged only, so the caller gets no signal that the
                // write did not happen.
                e.printStackTrace();
                IMLog.e(TAG, "updateSeqVer Exception:" + e);
            }
        }
    }

    /**
     * Unlike updateSeqVer there is no try/catch here, so a database exception reaches the caller.
     */
    public static long getSeqVer(Context context, String mac, int type) {
        synchronized (IMSeqDaoImpl.class) {
            if (!TextUtils.isEmpty(mac)) {
                IMContactVerDao imContactVerDao = DaoManage.getInstance(context)
                        .getDaoSession()
                        .getIMContactVerDao();
                WhereCondition whereCondition = IMContactVerDao.Properties.Mac.eq(mac);
                WhereCondition whereCondition1 = IMContactVerDao.Properties.Type.eq(type);

                List<IMContactVer> list = imContactVerDao
                        .queryBuilder()
                        .where(whereCondition, whereCondition1)
                        .list();

                if (list != null && !list.isEmpty()) {
                    IMLog.d(TAG, " lastSeq: " + list.get(0).getLastSeq());
                    // Only the first matching row is read; any further duplicates are ignored.
                    return list.get(0).getLastSeq();
                }
            }
            IMLog.d(TAG, "getSqeVer mac: " + mac);
            // -1 is the not-found value: for example getSeqVer(ctx, "", 0) returns -1 without
            // running a query.
            return -1;
        }
    }

}
