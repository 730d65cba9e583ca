/*
 * Stores usage statistics as greenDAO rows identified by server id, mac, account, mode and key.
 * insertStatistics checks the identity and moves work off the main thread, then
 * insertThreadStatistics routes the event. root/startTs is written only if missing, three mode/key
 * pairs keep their latest value, and every other pair is a counter bumped by one. After an upload,
 * uploadSuccess either deletes all of the identity's rows or keeps only those three state pairs
 * and reseeds startTs with the current time. The static mLock serializes writes, and nested
 * synchronized blocks on it re-enter without blocking.
 */
package com.cynonex.wave.statistics.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.statistics.db.DaoSession;
import com.cynonex.wave.statistics.db.StatisticsDaoManage;
import com.cynonex.wave.statistics.db.StatisticsEntityDao;
import com.cynonex.wave.statistics.db.bean.StatisticsEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class StatisticsDBCommon {

    private static final String TAG = "StatisticsDBCommon";
    /**
     * Written into the version column of every new row.
     */
    private static final String VERSION = "1";
    /**
     * Shared by all writers. setCount, setState and updateValue lock it again while
     * insertThreadStatistics or uploadSuccess already holds it, which reentrant monitors allow.
     */
    private static final Object mLock = new Object();

    /**
     * Drops the event when serverId, account or mac is empty. On the main thread the write is
     * queued on ThreadManager; on any other thread it runs inline, so the caller waits for the
     * database.
     */
    public static void insertStatistics(Context context, String serverId,String mac, String account, String mode, String key, String value) {
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(account) || TextUtils.isEmpty(mac)) {
            Log.d(TAG,"insertStatistics empty serverId: "+serverId + " mac: "+ mac +" account: "+account+" mode: "+mode+" key: "+key);
            return;
        }
        if (ThreadManager.isMainThread()) {
            ThreadManager.execute(()-> insertThreadStatistics(context,serverId,mac,account,mode,key,value));
        } else {
            insertThreadStatistics(context,serverId,mac,account,mode,key,value);
        }
    }

    /************************** search **************************/
    public static List<StatisticsEntity> getStatisticsList(Context context, String serverId,String mac, String account) {
        // Returns every row for one identity, or an empty list when serverId or account is empty;
        // mac is not checked here.
        DaoSession daoSession = StatisticsDaoManage.instance(context).getDaoSession();
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(account)) {
            return new ArrayList<>();
        }
        return daoSession.getStatisticsEntityDao().queryBuilder().where(getServerIdCond(serverId),getMacCond(mac),
                getAccCond(account)).list();
    }

    public static List<StatisticsEntity> getTimeList(Context context) {
        // Reads the root/startTs rows for all identities, whichever server, mac or account they
        // belong to.
        StatisticsEntityDao statisticsEntityDao = StatisticsDaoManage.instance(context).getDaoSession().getStatisticsEntityDao();
        WhereCondition root = StatisticsEntityDao.Properties.Mode.eq("root");
        WhereCondition startTs = StatisticsEntityDao.Properties.Key.eq("startTs");
        List<StatisticsEntity> list = statisticsEntityDao.queryBuilder().where(root,startTs).list();
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        return list;
    }

    private static WhereCondition getServerIdCond(String serverId) {
        return StatisticsEntityDao.Properties.ServerId.eq(serverId);
    }

    private static WhereCondition getMacCond(String mac) {
        return StatisticsEntityDao.Properties.Mac.eq(mac);
    }

    private static WhereCondition getModeCond(String mode) {
        return StatisticsEntityDao.Properties.Mode.eq(mode);
    }
    private static WhereCondition getKeyCond(String key) {
        return StatisticsEntityDao.Properties.Key.eq(key);
    }

    private static WhereCondition getAccCond(String account) {
        return StatisticsEntityDao.Properties.Account.eq(account);
    }

    /**
     * Examples: two ("chat", "send") events leave the value "2"; ("p2p", "rule", "x") stores "x"
     * over any earlier value; a root event with a key other than startTs is ignored.
     */
    private static void insertThreadStatistics(Context context, String serverId,String mac,String account, String mode, String key, String value) {
        synchronized (mLock) {
            StatisticsEntityDao statisticsEntityDao = StatisticsDaoManage.instance(context).getDaoSession().getStatisticsEntityDao();
            if ("root".equals(mode)){
                if ("startTs".equals(key)) {
                    // onlyInsert keeps the first start time until uploadSuccess deletes that row.
                    updateValue(context,true,serverId,mac,account,mode,key,value);
                }
            } else {
                if (("p2p".equals(mode) && "rule".equals(key))
                        || ("contact".equals(mode) && "personal".equals(key))
                        || ("ext".equals(mode) && "vpk".equals(key))) {
                    // set one data
                    setState(statisticsEntityDao,serverId,mac,account,mode,key,value);
                } else {
                    setCount(statisticsEntityDao,serverId,mac,account,mode,key);
                }
            }
        }
    }


    /**
     * Always runs on ThreadManager, whatever the caller's thread.
     */
    public static void threadUploadSuccess(Context context, boolean success, String serverId,String mac,String account){
        ThreadManager.execute(()-> uploadSuccess(context,success,serverId,mac,account));
    }

    /**
     * Only clears or trims existing rows for one identity. An empty serverId, account or mac makes
     * it do nothing.
     */
    public static void uploadSuccess(Context context, boolean success, String serverId, String mac,String account) {
        DaoSession daoSession = StatisticsDaoManage.instance(context).getDaoSession();
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(account) || TextUtils.isEmpty(mac)) {
            return;
        }
        synchronized (mLock) {
            StatisticsEntityDao statisticsEntityDao = daoSession.getStatisticsEntityDao();
            if (!success) {
                // upload fail,clear db
                statisticsEntityDao.queryBuilder().where(getServerIdCond(serverId),getMacCond(mac),getAccCond(account)).buildDelete().executeDeleteWithoutDetachingEntities();
            } else {
                // upload success,remove temp data, reset start ts
                String server= StatisticsEntityDao.Properties.ServerId.columnName, _mac=StatisticsEntityDao.Properties.Mac.columnName, _acc=StatisticsEntityDao.Properties.Account.columnName,
                        mode=StatisticsEntityDao.Properties.Mode.columnName, key=StatisticsEntityDao.Properties.Key.columnName, delSql = "DELETE FROM statistics WHERE "+server+" = ? AND "+_mac+" = ? AND "+_acc+" = ? AND NOT ((" +mode+" = 'contact' AND "+key+" = 'personal') OR ("+mode+" = 'p2p' AND "+key+" = 'rule') OR ("+mode+" = 'ext' AND "+key+" = 'vpk'))";
                // The raw statement names the table statistics directly, so that name must match
                // the DAO's table; the identity values are bound as parameters. It removes the
                // counters and the old startTs but keeps the three state pairs.
                statisticsEntityDao.getDatabase().execSQL(delSql, new Object[]{serverId, mac, account});
                // The old startTs row was just deleted, so the only-insert path writes a new one
                // with the current time.
                insertThreadStatistics(context,serverId,mac,account,"root","startTs",String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    /**
     * Increments a per-identity counter stored as text, creating it with "1" on first use.
     */
    private static void setCount(StatisticsEntityDao statisticsEntityDao, String serverId,String mac,String account, String mode, String key) {
        Log.d(TAG,"setCount serverId: "+serverId + " mac: "+ mac +" account: "+account+" mode: "+mode+" key: "+key);
        synchronized (mLock) {
            // greenDAO's unique() returns null when nothing matches and throws if more than one
            // row matches these five conditions.
            StatisticsEntity stat = statisticsEntityDao.queryBuilder().where(getServerIdCond(serverId),getMacCond(mac), getAccCond(account), getModeCond(mode), getKeyCond(key)).build().unique();
            if (stat == null) {
                insertNewEntity(statisticsEntityDao,serverId,mac,account,mode,key,String.valueOf(1));
            } else {
                // A stored value that is not a decimal long makes parseLong throw, and the
                // exception leaves this method.
                long counter = Long.parseLong(stat.getValue());
                counter++;
                stat.setValue(String.valueOf(counter));
                statisticsEntityDao.insertOrReplaceInTx(stat);
            }
        }
    }

    /**
     * With onlyInsert true an existing row is left unchanged; with false the value is inserted or
     * overwritten. An empty serverId or account returns without writing, while mac may be empty.
     */
    public static void updateValue(Context context, boolean onlyInsert,String serverId,String mac,String account, String mode, String key, String value) {
        synchronized (mLock) {
            DaoSession daoSession = StatisticsDaoManage.instance(context).getDaoSession();
            if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(account)) {
                return;
            }
            StatisticsEntityDao statisticsEntityDao = daoSession.getStatisticsEntityDao();
            StatisticsEntity stat = statisticsEntityDao.queryBuilder().where(getServerIdCond(serverId),getMacCond(mac),getAccCond(account), getModeCond(mode), getKeyCond(key)).build().unique();
            if (onlyInsert) {
                if (stat == null) {
                    insertNewEntity(statisticsEntityDao,serverId,mac,account,mode,key,value);
                }
            } else {
                if (stat == null) {
                    insertNewEntity(statisticsEntityDao,serverId,mac,account,mode,key,value);
                } else {
                    stat.setValue(value);
                    statisticsEntityDao.insertOrReplaceInTx(stat);
                }
            }
        }
    }

    /**
     * Uses a plain insert with no lookup, so callers search first and hold mLock to avoid creating
     * a second row for the same five fields.
     */
    private static void insertNewEntity(StatisticsEntityDao statisticsEntityDao, String serverId,String mac, String account, String mode, String key, String value) {
        Log.d(TAG,"insertNewEntity :"+serverId+ " account: "+account+" mode: "+mode+" key: "+key + " value: "+value);
        StatisticsEntity temp = new StatisticsEntity();
        temp.setServerId(serverId);
        temp.setAccount(account);
        temp.setMac(mac);
        temp.setMode(mode);
        temp.setKey(key);
        temp.setValue(value);
        temp.setVersion(VERSION);
        statisticsEntityDao.insert(temp);
    }

    /**
     * Stores the given value as the latest state for the pair, inserting a row if none exists.
     */
    private static void setState(StatisticsEntityDao statisticsEntityDao,String serverId,String mac,String account,String mode,String key,String value) {
        Log.d(TAG,"setState serverId: "+serverId + " mac :"+mac+" account: "+account+" mode: "+mode+" key: "+key);
        synchronized (mLock) {
            StatisticsEntity stat = statisticsEntityDao.queryBuilder().where(getServerIdCond(serverId),getMacCond(mac), getAccCond(account), getModeCond(mode), getKeyCond(key)).build().unique();
            if (stat == null) {
                insertNewEntity(statisticsEntityDao,serverId,mac,account,mode,key,value);
            } else {
                stat.setValue(value);
                statisticsEntityDao.insertOrReplaceInTx(stat);
            }
        }
    }
}
