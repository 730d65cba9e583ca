/*
 * Opens the greenDAO database and, when SQLite reports an older stored schema version, runs the
 * base upgrade and then MigrationHelper for the ServerDao table. It hands MigrationHelper
 * callbacks that drop and create every table through DaoMaster.
 */
package com.cynonex.wave.ucm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

public class UpdateDBHelper extends DaoMaster.OpenHelper {


    public UpdateDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // The listener only forwards to DaoMaster's createAllTables and dropAllTables, passing the
        // existence flag through unchanged.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, ServerDao.class);
    }

}
