/*
 * Maps IMFixMsg objects to and from rows of the im_fix_msg SQLite table for greenDAO's
 * AbstractDao, which calls these hooks during inserts, updates, loads and queries. Writes go
 * through one of the two bindValues overloads, which copy entity fields into statement parameters
 * in column order. Reads go through readEntity, which pulls the same columns back from a cursor
 * starting at a given offset. The generated row id flows back into the entity through
 * updateKeyAfterInsert, and getKey and hasKey let the library tell new entities from stored ones.
 * Properties, createTable, bindValues and readEntity must all agree on one column order, ordinal 0
 * to 11.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMFixMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_fix_msg": pinned (fixed) messages of group sessions.
 */
public class IMFixMsgDao extends AbstractDao<IMFixMsg, Long> {

    /**
     * Table name for callers; createTable and dropTable repeat it as their own literals, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "im_fix_msg";

    /**
     * Properties of entity IMFixMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, as the true flag shows; it is a boxed Long so an unsaved
         * entity can carry null and let SQLite assign the id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Primitive long and int properties map to NOT NULL columns in createTable, while String
         * properties map to nullable TEXT columns.
         */
        public final static Property SessionId = new Property(1, long.class, "sessionId", false, "sessionId");
        public final static Property FixMsgId = new Property(2, long.class, "fixMsgId", false, "fixMsgId");
        public final static Property MsgSeq = new Property(3, long.class, "msgSeq", false, "msgSeq");
        public final static Property MsgType = new Property(4, int.class, "msgType", false, "msgType");
        public final static Property UserId = new Property(5, String.class, "userId", false, "userId");
        public final static Property UserName = new Property(6, String.class, "userName", false, "userName");
        public final static Property MsgTime = new Property(7, long.class, "msgTime", false, "msgTime");
        /**
         * "from" is an SQL keyword, and it works as a column name only because createTable quotes
         * every identifier.
         */
        public final static Property From = new Property(8, String.class, "from", false, "from");
        public final static Property Name = new Property(9, String.class, "name", false, "name");
        public final static Property MsgBody = new Property(10, String.class, "msgBody", false, "msgBody");
        public final static Property BlockMsgBody = new Property(11, String.class, "blockMsgBody", false, "blockMsgBody");
    }


    public IMFixMsgDao(DaoConfig config) {
        super(config);
    }

    public IMFixMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "im_fix_msg" (...),
        // so running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so the id of a
        // deleted row is not reused; each column's position matches the property ordinal noted
        // beside it.
        db.execSQL("CREATE TABLE " + constraint + "\"im_fix_msg\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"sessionId\" INTEGER NOT NULL ," + // 1: sessionId
                "\"fixMsgId\" INTEGER NOT NULL ," + // 2: fixMsgId
                "\"msgSeq\" INTEGER NOT NULL ," + // 3: msgSeq
                "\"msgType\" INTEGER NOT NULL ," + // 4: msgType
                "\"userId\" TEXT," + // 5: userId
                "\"userName\" TEXT," + // 6: userName
                "\"msgTime\" INTEGER NOT NULL ," + // 7: msgTime
                "\"from\" TEXT," + // 8: from
                "\"name\" TEXT," + // 9: name
                "\"msgBody\" TEXT," + // 10: msgBody
                "\"blockMsgBody\" TEXT);"); // 11: blockMsgBody
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "im_fix_msg", which succeeds even when the
        // table is absent; either way every stored row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_fix_msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMFixMsg entity) {
        // A statement can be reused across entities, and nullable fields are bound only when
        // non-null; clearing first makes every skipped parameter NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so it is NULL and SQLite generates the key on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Binding is 1-based, so the parameter index is the property ordinal plus one: sessionId,
        // ordinal 1, goes to parameter 2.
        stmt.bindLong(2, entity.getSessionId());
        stmt.bindLong(3, entity.getFixMsgId());
        stmt.bindLong(4, entity.getMsgSeq());
        // msgType is an int, widened to long for binding.
        stmt.bindLong(5, entity.getMsgType());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(7, userName);
        }
        // msgTime sits between userName and from in the column order, so its index 8 is ordinal 7
        // plus one.
        stmt.bindLong(8, entity.getMsgTime());

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(9, from);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String msgBody = entity.getMsgBody();
        if (msgBody != null) {
            stmt.bindString(11, msgBody);
        }

        String blockMsgBody = entity.getBlockMsgBody();
        if (blockMsgBody != null) {
            // blockMsgBody, ordinal 11, is the last parameter, 12.
            stmt.bindString(12, blockMsgBody);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMFixMsg entity) {
        // Same binding as the Database overload above, but on a raw Android statement; any change
        // in column order must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSessionId());
        stmt.bindLong(3, entity.getFixMsgId());
        stmt.bindLong(4, entity.getMsgSeq());
        stmt.bindLong(5, entity.getMsgType());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(7, userName);
        }
        stmt.bindLong(8, entity.getMsgTime());

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(9, from);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String msgBody = entity.getMsgBody();
        if (msgBody != null) {
            stmt.bindString(11, msgBody);
        }

        String blockMsgBody = entity.getBlockMsgBody();
        if (blockMsgBody != null) {
            stmt.bindString(12, blockMsgBody);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at the offset itself; a NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMFixMsg readEntity(Cursor cursor, int offset) {
        // Column offset+n holds the property with ordinal n, so a query must select columns in
        // that order; a nonzero offset lets the entity start after other columns of a joined row.
        IMFixMsg entity = new IMFixMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // sessionId
            cursor.getLong(offset + 2), // fixMsgId
            cursor.getLong(offset + 3), // msgSeq
            cursor.getInt(offset + 4), // msgType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userName
            cursor.getLong(offset + 7), // msgTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // from
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // msgBody
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // blockMsgBody
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMFixMsg entity, int offset) {
        // Fills an existing instance from the same columns as the two-argument readEntity, so the
        // two mappings must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.getLong(offset + 1));
        entity.setFixMsgId(cursor.getLong(offset + 2));
        entity.setMsgSeq(cursor.getLong(offset + 3));
        entity.setMsgType(cursor.getInt(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgTime(cursor.getLong(offset + 7));
        entity.setFrom(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMsgBody(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBlockMsgBody(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMFixMsg entity, long rowId) {
        // rowId is the id SQLite assigned; storing it marks the entity as saved, so later updates
        // and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMFixMsg entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMFixMsg entity) {
        // False means the entity has no id yet, so it has been neither inserted nor loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells the library the entity has setters and can be filled in place through the
        // three-argument readEntity.
        return true;
    }

}
