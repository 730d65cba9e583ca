package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_file": files sent or received in chats and their transfer state.
 */
public class IMFileDao extends AbstractDao<IMFile, Long> {

    public static final String TABLENAME = "im_file";

    /**
     * Properties of entity IMFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is boxed and marked as primary key. Every other numeric property uses a
         * primitive type, matching the NOT NULL columns created below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property FileId = new Property(1, long.class, "fileId", false, "fileId");
        public final static Property Tid = new Property(2, long.class, "tid", false, "tid");
        public final static Property FileMessageTid = new Property(3, long.class, "fileMessageTid", false, "fileMessageTid");
        public final static Property SessionId = new Property(4, long.class, "sessionId", false, "sessionId");
        public final static Property MsgSeq = new Property(5, long.class, "msgSeq", false, "msgSeq");
        public final static Property FileName = new Property(6, String.class, "fileName", false, "fileName");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "filePath");
        public final static Property Md5 = new Property(8, String.class, "md5", false, "md5");
        public final static Property Size = new Property(9, long.class, "size", false, "size");
        /**
         * SenderId and DownloadStatus are declared int, which is why readEntity reads offsets 10
         * and 12 with getInt while the other numbers use getLong.
         */
        public final static Property SenderId = new Property(10, int.class, "senderId", false, "senderId");
        public final static Property DownLoadTag = new Property(11, String.class, "downLoadTag", false, "downLoadTag");
        public final static Property DownloadStatus = new Property(12, int.class, "downloadStatus", false, "downloadStatus");
        public final static Property DownLoadLocation = new Property(13, long.class, "downLoadLocation", false, "downLoadLocation");
    }


    public IMFileDao(DaoConfig config) {
        super(config);
    }

    public IMFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nine numeric columns are NOT NULL with no defaults, so an insert that left one of them
        // unbound would fail. bindValues avoids this by binding each primitive unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"im_file\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"fileId\" INTEGER NOT NULL ," + // 1: fileId
                "\"tid\" INTEGER NOT NULL ," + // 2: tid
                "\"fileMessageTid\" INTEGER NOT NULL ," + // 3: fileMessageTid
                "\"sessionId\" INTEGER NOT NULL ," + // 4: sessionId
                "\"msgSeq\" INTEGER NOT NULL ," + // 5: msgSeq
                "\"fileName\" TEXT," + // 6: fileName
                "\"filePath\" TEXT," + // 7: filePath
                "\"md5\" TEXT," + // 8: md5
                "\"size\" INTEGER NOT NULL ," + // 9: size
                "\"senderId\" INTEGER NOT NULL ," + // 10: senderId
                "\"downLoadTag\" TEXT," + // 11: downLoadTag
                "\"downloadStatus\" INTEGER NOT NULL ," + // 12: downloadStatus
                "\"downLoadLocation\" INTEGER NOT NULL );"); // 13: downLoadLocation
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_file\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMFile entity) {
        // Clearing resets all 14 parameters to NULL. A text field that is null on this entity is
        // then stored as NULL instead of keeping the string bound for a previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Indices 2 to 6 take the five long fields in column order without null checks, since Java
        // primitives always hold a value, 0 if never set.
        stmt.bindLong(2, entity.getFileId());
        stmt.bindLong(3, entity.getTid());
        stmt.bindLong(4, entity.getFileMessageTid());
        stmt.bindLong(5, entity.getSessionId());
        stmt.bindLong(6, entity.getMsgSeq());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(9, md5);
        }
        stmt.bindLong(10, entity.getSize());
        // senderId is an int widened to long for binding, and SQLite stores both as INTEGER.
        stmt.bindLong(11, entity.getSenderId());

        String downLoadTag = entity.getDownLoadTag();
        if (downLoadTag != null) {
            stmt.bindString(12, downLoadTag);
        }
        stmt.bindLong(13, entity.getDownloadStatus());
        stmt.bindLong(14, entity.getDownLoadLocation());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMFile entity) {
        // Same bindings as the DatabaseStatement overload, but for the plain Android
        // SQLiteStatement. A change to one must be mirrored in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFileId());
        stmt.bindLong(3, entity.getTid());
        stmt.bindLong(4, entity.getFileMessageTid());
        stmt.bindLong(5, entity.getSessionId());
        stmt.bindLong(6, entity.getMsgSeq());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(9, md5);
        }
        stmt.bindLong(10, entity.getSize());
        stmt.bindLong(11, entity.getSenderId());

        String downLoadTag = entity.getDownLoadTag();
        if (downLoadTag != null) {
            stmt.bindString(12, downLoadTag);
        }
        stmt.bindLong(13, entity.getDownloadStatus());
        stmt.bindLong(14, entity.getDownLoadLocation());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the offset, so the row can be identified without building
        // the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMFile readEntity(Cursor cursor, int offset) {
        // Offset is the cursor column where this entity starts. With offset 0, fileName is column
        // 6 and downLoadLocation is column 13; with offset 2 they move to 8 and 15.
        IMFile entity = new IMFile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // fileId
            cursor.getLong(offset + 2), // tid
            cursor.getLong(offset + 3), // fileMessageTid
            cursor.getLong(offset + 4), // sessionId
            cursor.getLong(offset + 5), // msgSeq
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // md5
            cursor.getLong(offset + 9), // size
            cursor.getInt(offset + 10), // senderId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // downLoadTag
            cursor.getInt(offset + 12), // downloadStatus
            cursor.getLong(offset + 13) // downLoadLocation
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMFile entity, int offset) {
        // This variant refreshes an existing instance, overwriting every field from the row, so
        // any unsaved changes to that object are replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.getLong(offset + 1));
        entity.setTid(cursor.getLong(offset + 2));
        entity.setFileMessageTid(cursor.getLong(offset + 3));
        entity.setSessionId(cursor.getLong(offset + 4));
        entity.setMsgSeq(cursor.getLong(offset + 5));
        entity.setFileName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMd5(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSize(cursor.getLong(offset + 9));
        entity.setSenderId(cursor.getInt(offset + 10));
        entity.setDownLoadTag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDownloadStatus(cursor.getInt(offset + 12));
        entity.setDownLoadLocation(cursor.getLong(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMFile entity, long rowId) {
        // Copies the generated row id into the entity. Because the key is AUTOINCREMENT, SQLite
        // does not reuse an id: if rows 1 to 5 exist and row 5 is deleted, the next insert still
        // gets 6.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMFile entity) {
        // A null entity yields null, and so does an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMFile entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
