/*
 * Opens the statistics database once per process and shares the single session over it; callers
 * reach the DAO through getDaoSession.
 */
package com.cynonex.wave.statistics.db;

import android.content.Context;

/**
 * Process-wide holder of the session of the statistics database "statistics_db".
 */
public class StatisticsDaoManage {

    private static final String DB_NAME = "statistics_db";
    private static volatile StatisticsDaoManage sInstance;

    private final DaoSession mDaoSession;

    private StatisticsDaoManage(Context context) {
        // The application context keeps the process-wide instance from holding on to an activity.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        // getWritableDb creates or upgrades the database right away, on the thread of the first
        // instance call.
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static StatisticsDaoManage instance(Context context) {
        // Double-checked locking on a volatile field; only the first caller's context is used, and
        // later contexts are ignored.
        if (sInstance == null) {
            synchronized (StatisticsDaoManage.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsDaoManage(context);
                }
            }
        }
        return sInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
