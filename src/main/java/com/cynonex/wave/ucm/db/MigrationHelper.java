/*
 * Runs a schema upgrade. Each listed table that exists is renamed to a temp table. The listener
 * then drops and re-creates all tables, and the columns present in both the temp and the new table
 * are copied back before the temp is dropped. Tables not passed in come back empty.
 */
package com.cynonex.wave.ucm.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rebuilds the tables on a schema upgrade while keeping the rows of the given DAOs' tables: they
 * are moved aside, all tables are dropped and made again, and the columns that still exist are
 * copied back.
 */
public final class MigrationHelper {

    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> kept = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (tableExists(db, table)) {
                // A temp table left from an earlier run would block the rename, so it is dropped
                // first.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + TEMP_SUFFIX + "\"");
                kept.add(table);
            }
        }
        // The listener drops every table. Only the tables renamed above keep their rows.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : kept) {
            String temp = table + TEMP_SUFFIX;
            List<String> columns = columns(db, temp);
            // Old columns (a, b, c) and new columns (a, c, d) give (a, c). Column d takes its
            // default, and b is lost.
            columns.retainAll(columns(db, table));
            // With no shared column, no rows are copied, but the temp table is still dropped.
            if (!columns.isEmpty()) {
                String names = "\"" + TextUtils.join("\",\"", columns) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + names + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
            UCMLog.d(TAG, "migrate kept " + table + " columns " + columns);
        }
    }

    private static boolean tableExists(Database db, String table) {
        // sqlite_master lists the schema's tables, so a missing table counts 0 and is skipped.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows but still gives the column names.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        }
    }
}
