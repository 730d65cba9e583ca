/*
 * Sets up the statistics database schema through greenDAO. The static create and drop methods pass
 * straight to StatisticsEntityDao, the constructor registers that DAO's config so each session
 * from newSession can clone it, and DevOpenHelper calls them from the platform's create and
 * upgrade callbacks.
 */
package com.cynonex.wave.statistics.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1) of the statistics database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        StatisticsEntityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        StatisticsEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Must run before any newSession call, since DaoSession clones the config it looks up
        // under this class and would find nothing to clone.
        registerDaoClass(StatisticsEntityDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Drops and makes the tables again on a schema change: the statistics are re-counted anyway.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // No existence guard is needed: onCreate runs only on a database that has no tables
            // yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF EXISTS lets the upgrade go on when the table is absent; every stored row is lost
            // before the tables are made again.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
