/*
 * Maps IMContactVer entities to rows of the im_contact_version table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues copies an entity's four
 * fields into an insert or update statement, and the two readEntity overloads copy a cursor row
 * into a new or existing entity. Column order is shared by four things: the Properties ordinals,
 * the CREATE TABLE text, the 1-based bind indices and the 0-based cursor offsets. Adding or moving
 * a column therefore means changing all four together. After an insert, updateKeyAfterInsert
 * stores the generated row id on the entity, and getKey and hasKey later report that id.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.contact.IMContactVer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_contact_version": the last synced sequence per server (mac) and kind of data (type).
 */
public class IMContactVerDao extends AbstractDao<IMContactVer, Long> {

    public static final String TABLENAME = "im_contact_version";

    /**
     * Properties of entity IMContactVer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here must match the cursor offsets in readEntity. Only Id is flagged as the
         * primary key, and it is a boxed Long so an unsaved entity can carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "mac");
        public final static Property LastSeq = new Property(2, long.class, "lastSeq", false, "lastSeq");
        public final static Property Type = new Property(3, int.class, "type", false, "type");
    }


    public IMContactVerDao(DaoConfig config) {
        super(config);
    }

    public IMContactVerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"im_contact_version\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"mac\" TEXT," + // 1: mac
                "\"lastSeq\" INTEGER NOT NULL ," + // 2: lastSeq
                "\"type\" INTEGER NOT NULL );"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_contact_version\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMContactVer entity) {
        // Clearing first sets every parameter to NULL, so a skipped id or mac bind below leaves
        // NULL instead of a value kept from the previous entity. A NULL id lets SQLite assign the
        // next AUTOINCREMENT key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
        stmt.bindLong(3, entity.getLastSeq());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMContactVer entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
        stmt.bindLong(3, entity.getLastSeq());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. Offset is where this entity's columns start in the cursor, so
        // with offset 3 the id is column 3 and mac would be column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMContactVer readEntity(Cursor cursor, int offset) {
        IMContactVer entity = new IMContactVer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.getLong(offset + 2), // lastSeq
            cursor.getInt(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMContactVer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastSeq(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMContactVer entity, long rowId) {
        // Writes the row id SQLite generated back into the entity. For example, inserting an
        // entity with a null id into an empty table leaves it holding 1, and hasKey turns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMContactVer entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMContactVer entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
