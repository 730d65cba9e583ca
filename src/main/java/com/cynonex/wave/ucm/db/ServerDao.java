/*
 * Maps Server entities to rows of the local_server table through greenDAO's AbstractDao. Static
 * helpers create or drop the table, the two bindValues overloads copy an entity's fields into
 * statements by column position, and readKey and readEntity copy cursor columns back into an
 * entity. Column positions 0 id, 1 server_address and 2 login_time are shared by Properties, the
 * SQL and every bind and read, so they must change together. After an insert, updateKeyAfterInsert
 * writes the generated row id back into the entity.
 */
package com.cynonex.wave.ucm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.wave.ucm.db.entity.Server;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "local_server".
 */
public class ServerDao extends AbstractDao<Server, Long> {

    public static final String TABLENAME = "local_server";

    /**
     * Properties of entity Server.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is the column ordinal that the cursor offsets below rely
         * on; only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property ServerAddress = new Property(1, String.class, "serverAddress", false, "server_address");
        public final static Property LoginTime = new Property(2, long.class, "loginTime", false, "login_time");
    }


    public ServerDao(DaoConfig config) {
        super(config);
    }

    public ServerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into both the CREATE TABLE and the CREATE UNIQUE INDEX statements,
        // so with ifNotExists true a repeated call leaves both in place without error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // When id is bound as NULL, AUTOINCREMENT makes SQLite assign a new row id; a second row
        // with an address already stored breaks the UNIQUE constraint and that insert fails.
        db.execSQL("CREATE TABLE " + constraint + "\"local_server\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"server_address\" TEXT UNIQUE ," + // 1: serverAddress
                "\"login_time\" INTEGER NOT NULL );"); // 2: loginTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_local_server_id" +
                " ON \"local_server\"" +
                " (\"id\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"local_server\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Server entity) {
        // Clearing first matters because a statement is reused: a null id or address is skipped
        // below and must read as NULL, not as the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String serverAddress = entity.getServerAddress();
        if (serverAddress != null) {
            stmt.bindString(2, serverAddress);
        }
        // Login time is a primitive long, so it is always bound, matching the NOT NULL column.
        stmt.bindLong(3, entity.getLoginTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Server entity) {
        // Same binding as the DatabaseStatement overload above, for Android's native statement
        // type; the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String serverAddress = entity.getServerAddress();
        if (serverAddress != null) {
            stmt.bindString(2, serverAddress);
        }
        stmt.bindLong(3, entity.getLoginTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Server readEntity(Cursor cursor, int offset) {
        // The offset is added to every column index so an entity can be read from a cursor whose
        // columns start past 0, e.g. offset 3 reads id from column 3 and loginTime from column 5.
        Server entity = new Server( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverAddress
                cursor.getLong(offset + 2) // loginTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Server entity, int offset) {
        // Overwrites every field of an existing instance instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLoginTime(cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Server entity, long rowId) {
        // The row id SQLite reports becomes the entity's key, so a Server inserted with a null id
        // holds its new id afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Server entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Server entity) {
        // Unlike getKey, this reads the entity directly, so the caller must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
