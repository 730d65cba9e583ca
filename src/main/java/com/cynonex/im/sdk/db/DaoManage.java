/*
 * Keeps one process-wide instance that holds a greenDAO session over a single encrypted SQLite
 * file at a time. createDaoMaster opens the named file with a password that StatisticsUtil gives
 * for the app key. It then swaps in a new session and closes the previous session's database, and
 * a repeat request for the file already open does nothing. If opening throws SQLiteException,
 * retry deletes the file and opens it fresh. getDaoSession returns the current session.
 */
package com.cynonex.im.sdk.db;

import android.content.Context;

import com.cynonex.im.sdk.R;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.helper.UserSqlLiteOpenHelper;
import com.cynonex.wave.statistics.common.StatisticsUtil;

import java.io.File;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.greenrobot.greendao.database.Database;

public class DaoManage {

    private static final Object TAG = "DaoManage";

    private static final boolean ENCRYPT = true;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile DaoManage mInstance = null;

    /**
     * Names the file behind mDaoSession. It is set only after an open succeeds, so a failed open
     * is attempted again on the next call.
     */
    private String mCurrentTable;
    private Context mContext;
    private DaoSession mDaoSession;

    public DaoManage(Context application) {
        // Keeps the application context, which lives as long as the process, rather than the
        // context that was passed in.
        mContext = application.getApplicationContext();
        APP_KEY = mContext.getString(R.string.app_key);
    }

    /**
     * Only the first call's context is used; later calls ignore the argument and return the same
     * instance.
     */
    public static DaoManage getInstance(Context application) {
        if (mInstance == null) {
            synchronized (DaoManage.class) {
                if (mInstance == null) {
                    mInstance = new DaoManage(application);
                }
            }
        }
        return mInstance;
    }


    private final String APP_KEY;

    public synchronized void createDaoMaster(String tableName) {
        long startTime = System.currentTimeMillis();
        // A null tableName throws NullPointerException here.
        if (tableName.equals(mCurrentTable)) {
            IMLog.d(TAG, "createDaoMaster not need create!");
            return;
        }
        IMLog.d(TAG, "createDaoMaster tableName :" + tableName + ", mCurrentTable :" + mCurrentTable);
        // Captured so the old database is closed only after a new session has replaced it.
        DaoSession previous = mDaoSession;
        try {
            UserSqlLiteOpenHelper userDevOpenHelper = new UserSqlLiteOpenHelper(mContext, tableName);
            Database database = userDevOpenHelper.getEncryptedReadableDb(StatisticsUtil.getDBPassword(mContext, APP_KEY));
            DaoMaster daoMaster = new DaoMaster(database);
            mDaoSession = daoMaster.newSession();
            mCurrentTable = tableName;
            IMLog.d(TAG, "createDaoMaster cost :" + (System.currentTimeMillis() - startTime));
        } catch (SQLiteException e) {
            IMLog.i(TAG, e.getMessage());
            retry(tableName);
        }
        // The old file is closed after the swap, so mDaoSession never points at a database that
        // this call has closed.
        if (previous != null && previous != mDaoSession) {
            previous.getDatabase().close();
        }
    }

    /**
     * Like createDaoMaster, this records mCurrentTable once the file is open; a second failure
     * here is not caught.
     */
    private void retry(String tableName) {
        // Deleting first makes the reopened file empty, so every row stored in it is lost.
        deleteDbFile(tableName);
        UserSqlLiteOpenHelper userDevOpenHelper = new UserSqlLiteOpenHelper(mContext, tableName);
        Database database = userDevOpenHelper.getEncryptedReadableDb(StatisticsUtil.getDBPassword(mContext, APP_KEY));
        DaoMaster daoMaster = new DaoMaster(database);
        mDaoSession = daoMaster.newSession();
        mCurrentTable = tableName;
        IMLog.i(TAG, "do retry create db !");
    }

    public void deleteDbFile(String tableName) {
        // Resolves the app's private databases path and removes the file with its side files.
        File file = mContext.getDatabasePath(tableName);
        if (file.exists())
            SQLiteDatabase.deleteDatabase(file);
    }


    /**
     * Null until createDaoMaster has opened a file at least once.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
