/*
 * Ties the IM database schema together. The static methods create or drop the tables of all eleven
 * DAOs, and the constructor registers the same DAOs so their configs reach every new session. The
 * nested helper builds the tables when a database file is first created.
 */
package com.cynonex.im.sdk.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 44): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to the open helper as the database version. Raising it makes Android
     * run the helper's upgrade path on existing databases.
     */
    public static final int SCHEMA_VERSION = 44;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE fails if the table already exists, so this
        // form suits a new, empty database.
        IMContactDao.createTable(db, ifNotExists);
        IMContactVerDao.createTable(db, ifNotExists);
        IMPersonalContactsDao.createTable(db, ifNotExists);
        IMDepartmentDao.createTable(db, ifNotExists);
        IMFileDao.createTable(db, ifNotExists);
        IMFixMsgDao.createTable(db, ifNotExists);
        IMMessageDao.createTable(db, ifNotExists);
        IMRemindMsgDao.createTable(db, ifNotExists);
        IMSessionDao.createTable(db, ifNotExists);
        IMSessionStateDao.createTable(db, ifNotExists);
        IMUrlBriefDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        IMContactDao.dropTable(db, ifExists);
        IMContactVerDao.dropTable(db, ifExists);
        IMPersonalContactsDao.dropTable(db, ifExists);
        IMDepartmentDao.dropTable(db, ifExists);
        IMFileDao.dropTable(db, ifExists);
        IMFixMsgDao.dropTable(db, ifExists);
        IMMessageDao.dropTable(db, ifExists);
        IMRemindMsgDao.dropTable(db, ifExists);
        IMSessionDao.dropTable(db, ifExists);
        IMSessionStateDao.dropTable(db, ifExists);
        IMUrlBriefDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration puts each DAO's config into daoConfigMap, which every session built below
        // is given. A DAO left out here gets no config for sessions to use.
        registerDaoClass(IMContactDao.class);
        registerDaoClass(IMContactVerDao.class);
        registerDaoClass(IMPersonalContactsDao.class);
        registerDaoClass(IMDepartmentDao.class);
        registerDaoClass(IMFileDao.class);
        registerDaoClass(IMFixMsgDao.class);
        registerDaoClass(IMMessageDao.class);
        registerDaoClass(IMRemindMsgDao.class);
        registerDaoClass(IMSessionDao.class);
        registerDaoClass(IMSessionStateDao.class);
        registerDaoClass(IMUrlBriefDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades
     * are left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // False is passed because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }
}
