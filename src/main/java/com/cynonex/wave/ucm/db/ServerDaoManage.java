/*
 * Hands out one shared greenDAO session on the "local_db" database, opened through UpdateDBHelper
 * so its upgrade step runs when the database is opened. getInstance builds the single instance
 * lazily with double-checked locking. The constructor reads the application context from
 * UCMConfig, so that must be set before the first call.
 */
package com.cynonex.wave.ucm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.wave.ucm.common.UCMConfig;

public class ServerDaoManage {
    private static final String LOCAL_DB = "local_db";
    /**
     * volatile lets threads that skip the lock see a fully built instance.
     */
    private static volatile ServerDaoManage mInstance;
    private DaoSession mDaoSession;

    private ServerDaoManage() {
        Context context = UCMConfig.instance().getAppContext();
        // Opens the database once here, closes it, and opens it again below; the session built
        // below replaces the one set in createDaoMaster.
        createDaoMaster(context);
        mDaoSession.getDatabase().close();
        UpdateDBHelper helper = new UpdateDBHelper(context, LOCAL_DB, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    public static ServerDaoManage getInstance() {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (ServerDaoManage.class) {
                if (mInstance == null) {
                    mInstance = new ServerDaoManage();
                }
            }
        }
        return mInstance;
    }

    private void createDaoMaster(Context context) {
        UpdateDBHelper helper = new UpdateDBHelper(context, LOCAL_DB, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster master = new DaoMaster(db);
        mDaoSession = master.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
