/*
 * Maps QrIdEntity objects to rows of the keyless QR_ID_ENTITY table for greenDAO. createTable and
 * dropTable manage the schema, the two bindValues methods write an entity's three fields into a
 * statement, and the two readEntity methods build or refill an entity from a cursor. All of them
 * share one column order: USER_ID, SERVER_ID and QR_ID at cursor positions 0 to 2, which are bind
 * indexes 1 to 3. The key type is Void and every key method returns null or false, so greenDAO has
 * no key to load or identify a row by.
 */
package com.cynonex.wave.ucm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.wave.ucm.db.entity.QrIdEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QR_ID_ENTITY": the QR login codes this device confirmed. The table has no key.
 */
public class QrIdEntityDao extends AbstractDao<QrIdEntity, Void> {

    public static final String TABLENAME = "QR_ID_ENTITY";

    /**
     * Each ordinal is the column's cursor offset in readEntity and, plus one, its bind index; none
     * is marked as the primary key.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, Long.class, "userId", false, "USER_ID");
        public final static Property ServerId = new Property(1, String.class, "serverId", false, "SERVER_ID");
        public final static Property QrId = new Property(2, String.class, "qrId", false, "QR_ID");
    }

    public QrIdEntityDao(DaoConfig config) {
        super(config);
    }

    public QrIdEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no primary key and no NOT NULL constraint, so both duplicate rows and
        // null-valued rows are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"QR_ID_ENTITY\" (" + //
                "\"USER_ID\" INTEGER," + // 0: userId
                "\"SERVER_ID\" TEXT," + // 1: serverId
                "\"QR_ID\" TEXT);"); // 2: qrId
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QR_ID_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QrIdEntity entity) {
        // Clearing first makes a null serverId or qrId go in as SQL NULL rather than a value left
        // bound from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }
        String qrId = entity.getQrId();
        if (qrId != null) {
            stmt.bindString(3, qrId);
        }
    }

    /**
     * Does the same binding for a platform SQLiteStatement; keep both overloads in step when the
     * columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QrIdEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }
        String qrId = entity.getQrId();
        if (qrId != null) {
            stmt.bindString(3, qrId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public QrIdEntity readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so the same code still
        // works when other columns come before them.
        return new QrIdEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // qrId
        );
    }

    @Override
    public void readEntity(Cursor cursor, QrIdEntity entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQrId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Void updateKeyAfterInsert(QrIdEntity entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(QrIdEntity entity) {
        return null;
    }

    @Override
    public boolean hasKey(QrIdEntity entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
