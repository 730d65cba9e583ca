/*
 * Maps StatisticsEntity objects to and from the statistics table for greenDAO. createTable and
 * dropTable are called by DaoMaster, the two bindValues methods fill insert and update statements,
 * and readKey and the readEntity methods turn cursor rows back into entities. Column order is the
 * contract they share: column n is read at cursor offset + n and bound at index n + 1. Adding or
 * moving a column therefore means changing the table SQL, Properties, both bindValues and both
 * readEntity methods together.
 */
package com.cynonex.wave.statistics.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.wave.statistics.db.bean.StatisticsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "statistics".
 */
public class StatisticsEntityDao extends AbstractDao<StatisticsEntity, Long> {

    public static final String TABLENAME = "statistics";

    /**
     * Ordinals are the column positions that the cursor offsets and bind indexes below use.
     */
    public static class Properties {
        /**
         * The only primary-key property, stored in _id; a null id marks an entity not yet
         * inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, String.class, "serverId", false, "server_id");
        public final static Property Mac = new Property(2, String.class, "mac", false, "mac");
        public final static Property Account = new Property(3, String.class, "account", false, "account");
        public final static Property Mode = new Property(4, String.class, "mode", false, "mode");
        public final static Property Key = new Property(5, String.class, "key", false, "key");
        public final static Property Value = new Property(6, String.class, "value", false, "value");
        public final static Property Version = new Property(7, String.class, "version", false, "version");
    }

    public StatisticsEntityDao(DaoConfig config) {
        super(config);
    }

    public StatisticsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing a row id, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"statistics\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"server_id\" TEXT," + // 1: serverId
                "\"mac\" TEXT," + // 2: mac
                "\"account\" TEXT," + // 3: account
                "\"mode\" TEXT," + // 4: mode
                "\"key\" TEXT," + // 5: key
                "\"value\" TEXT," + // 6: value
                "\"version\" TEXT);"); // 7: version
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"statistics\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StatisticsEntity entity) {
        // Statements are reused, and bindString skips null fields, so without clearing first a
        // null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getServerId());
        bindString(stmt, 3, entity.getMac());
        bindString(stmt, 4, entity.getAccount());
        bindString(stmt, 5, entity.getMode());
        bindString(stmt, 6, entity.getKey());
        bindString(stmt, 7, entity.getValue());
        bindString(stmt, 8, entity.getVersion());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StatisticsEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Same bindings as the DatabaseStatement version, done in a loop; array position i goes to
        // index i + 2, so mode at i = 3 binds to index 5, which is the mode column.
        String[] values = {entity.getServerId(), entity.getMac(), entity.getAccount(), entity.getMode(),
                entity.getKey(), entity.getValue(), entity.getVersion()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    /**
     * Leaving the parameter unbound keeps it NULL after clearBindings.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is nonzero when the
        // row also holds other columns before these.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StatisticsEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity; the other readEntity overload refills an existing one from the same
        // offsets.
        return new StatisticsEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                string(cursor, offset + 1), // serverId
                string(cursor, offset + 2), // mac
                string(cursor, offset + 3), // account
                string(cursor, offset + 4), // mode
                string(cursor, offset + 5), // key
                string(cursor, offset + 6), // value
                string(cursor, offset + 7) // version
        );
    }

    @Override
    public void readEntity(Cursor cursor, StatisticsEntity entity, int offset) {
        // Every field is overwritten, nulls included, so an entity already held in the identity
        // scope ends up matching the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(string(cursor, offset + 1));
        entity.setMac(string(cursor, offset + 2));
        entity.setAccount(string(cursor, offset + 3));
        entity.setMode(string(cursor, offset + 4));
        entity.setKey(string(cursor, offset + 5));
        entity.setValue(string(cursor, offset + 6));
        entity.setVersion(string(cursor, offset + 7));
    }

    private static String string(Cursor cursor, int index) {
        // The isNull check turns SQL NULL into Java null before any getString call.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(StatisticsEntity entity, long rowId) {
        // Writes the new row id back so later updates and deletes find the row; the first insert
        // into an empty table gives rowId 1, so getId returns 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StatisticsEntity entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StatisticsEntity entity) {
        // Only a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows in place, matched by id.
        return true;
    }
}
