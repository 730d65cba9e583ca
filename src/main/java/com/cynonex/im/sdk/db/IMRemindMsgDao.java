/*
 * Maps IMRemindMsg objects to rows of im_remind_msg for greenDAO's AbstractDao. bindValues copies
 * the five fields into statement parameters, readEntity copies them back from a cursor at an
 * offset, and updateKeyAfterInsert stores the generated id in the entity. favoriteId, remindTime
 * and mark are primitives in NOT NULL columns, so only id and content can be null.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMRemindMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_remind_msg": reminders set on saved messages; mark is 1 once the reminder was shown.
 */
public class IMRemindMsgDao extends AbstractDao<IMRemindMsg, Long> {

    /**
     * Callers use this name; createTable and dropTable repeat it as separate literals.
     */
    public static final String TABLENAME = "im_remind_msg";

    /**
     * Properties of entity IMRemindMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * favoriteId, remindTime and mark are primitives and are always bound; content is the only
         * nullable text column.
         */
        public final static Property FavoriteId = new Property(1, long.class, "favoriteId", false, "favoriteId");
        public final static Property RemindTime = new Property(2, long.class, "remindTime", false, "remindTime");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property Mark = new Property(4, int.class, "mark", false, "mark");
    }


    public IMRemindMsgDao(DaoConfig config) {
        super(config);
    }

    public IMRemindMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps the ids of deleted reminders from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"im_remind_msg\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"favoriteId\" INTEGER NOT NULL ," + // 1: favoriteId
                "\"remindTime\" INTEGER NOT NULL ," + // 2: remindTime
                "\"content\" TEXT," + // 3: content
                "\"mark\" INTEGER NOT NULL );"); // 4: mark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS lets the drop succeed on a database that never had the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_remind_msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMRemindMsg entity) {
        // Clearing first makes an absent content bind as NULL instead of the value left by the
        // previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Index is ordinal plus one: favoriteId, ordinal 1, is parameter 2, and remindTime,
        // ordinal 2, is parameter 3.
        stmt.bindLong(2, entity.getFavoriteId());
        stmt.bindLong(3, entity.getRemindTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        // mark, ordinal 4, is the last parameter, 5.
        stmt.bindLong(5, entity.getMark());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMRemindMsg entity) {
        // Mirror of the Database overload; the two must bind the same indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFavoriteId());
        stmt.bindLong(3, entity.getRemindTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getMark());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMRemindMsg readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4 in ordinal order; only id and content are checked for
        // NULL.
        IMRemindMsg entity = new IMRemindMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // favoriteId
            cursor.getLong(offset + 2), // remindTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getInt(offset + 4) // mark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMRemindMsg entity, int offset) {
        // Same column mapping as the two-argument readEntity, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFavoriteId(cursor.getLong(offset + 1));
        entity.setRemindTime(cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMark(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMRemindMsg entity, long rowId) {
        // Stores the id SQLite generated so the entity counts as saved.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMRemindMsg entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMRemindMsg entity) {
        // False until the reminder has been inserted or loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
