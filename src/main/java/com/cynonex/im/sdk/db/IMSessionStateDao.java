/*
 * Maps IMSessionState objects to rows of the im_session_state table through greenDAO's AbstractDao
 * hooks, in the same pattern as the im_session DAO but with six columns. Properties ordinals, the
 * CREATE TABLE order, both bindValues overloads and both readEntity methods share one column
 * order: ordinal equals cursor offset, and bind index is ordinal plus one. After an insert,
 * updateKeyAfterInsert writes the row id SQLite assigned back into the entity.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMSessionState;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "im_session_state".
*/
public class IMSessionStateDao extends AbstractDao<IMSessionState, Long> {

    public static final String TABLENAME = "im_session_state";

    /**
     * Properties of entity IMSessionState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Session_id is a boxed Long on a plain nullable INTEGER column with no index or
         * constraint, so a state row may have no session at all. It is null-checked on both write
         * and read.
         */
        public final static Property Session_id = new Property(1, Long.class, "session_id", false, "session_id");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property State = new Property(4, int.class, "state", false, "state");
        public final static Property Time = new Property(5, long.class, "time", false, "time");
    }


    public IMSessionStateDao(DaoConfig config) {
        super(config);
    }
    
    public IMSessionStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike im_session, this table gets no index, so ifNotExists guards only the table. type,
        // state and time are NOT NULL and are read without isNull checks.
        db.execSQL("CREATE TABLE " + constraint + "\"im_session_state\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"session_id\" INTEGER," + // 1: session_id
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"content\" TEXT," + // 3: content
                "\"state\" INTEGER NOT NULL ," + // 4: state
                "\"time\" INTEGER NOT NULL );"); // 5: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_session_state\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMSessionState entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null session_id is left unbound, so clearBindings makes it NULL in the row, and it is
        // read back as null instead of a number.
        Long session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindLong(2, session_id);
        }
        stmt.bindLong(3, entity.getType());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getTime());
    }

    /**
     * Mirrors the DatabaseStatement overload for a plain SQLiteStatement; both must bind the same
     * six values at indices 1 to 6.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IMSessionState entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindLong(2, session_id);
        }
        stmt.bindLong(3, entity.getType());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IMSessionState readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; with offset 3, id comes from index 3 and
        // time from index 8.
        IMSessionState entity = new IMSessionState(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // session_id
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getInt(offset + 4), // state
            cursor.getLong(offset + 5) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IMSessionState entity, int offset) {
        // Overwrites all six fields of an existing entity, id included, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSession_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.getInt(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IMSessionState entity, long rowId) {
        // Stores the SQLite row id as id, which for an INTEGER PRIMARY KEY column is the same
        // value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IMSessionState entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(IMSessionState entity) {
        // A null entity throws here, whereas getKey returns null for it.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
