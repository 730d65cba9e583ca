package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMDepartment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_department"; id is the server's department id, localId the row key.
 */
public class IMDepartmentDao extends AbstractDao<IMDepartment, Long> {

    public static final String TABLENAME = "im_department";

    /**
     * Properties of entity IMDepartment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * LocalId is the only property flagged as primary key, so greenDAO's load, update and
         * delete by key use it rather than Id.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "localId");
        public final static Property Id = new Property(1, Long.class, "id", false, "id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property FatherId = new Property(3, Long.class, "fatherId", false, "fatherId");
        public final static Property DeviceId = new Property(4, Long.class, "deviceId", false, "deviceId");
    }


    public IMDepartmentDao(DaoConfig config) {
        super(config);
    }

    public IMDepartmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The id column has no UNIQUE constraint, so nothing in the table stops two rows from
        // holding the same department id. Only localId is unique.
        db.execSQL("CREATE TABLE " + constraint + "\"im_department\" (" +
                "\"localId\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"id\" INTEGER," + // 1: id
                "\"name\" TEXT," + // 2: name
                "\"fatherId\" INTEGER," + // 3: fatherId
                "\"deviceId\" INTEGER);"); // 4: deviceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_department\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMDepartment entity) {
        // Resetting the bindings matters because every field here is optional. Without it, a null
        // name following an entity that had a name would reuse the old string.
        stmt.clearBindings();

        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long fatherId = entity.getFatherId();
        if (fatherId != null) {
            stmt.bindLong(4, fatherId);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(5, deviceId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMDepartment entity) {
        // Must bind the same values at the same indices as the DatabaseStatement overload. The two
        // differ only in the statement type they accept.
        stmt.clearBindings();

        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long fatherId = entity.getFatherId();
        if (fatherId != null) {
            stmt.bindLong(4, fatherId);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(5, deviceId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMDepartment readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull first, because getLong cannot return null and the
        // entity's fields are boxed. This lets a missing fatherId stay null instead of becoming a
        // number.
        IMDepartment entity = new IMDepartment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fatherId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // deviceId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMDepartment entity, int offset) {
        // This variant refreshes an existing instance, overwriting all five fields in place,
        // including localId, from the row at the given offset.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFatherId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMDepartment entity, long rowId) {
        // Stores the new row id in localId, not in id, so the server's department id keeps the
        // value that was bound.
        entity.setLocalId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMDepartment entity) {
        if (entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMDepartment entity) {
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
