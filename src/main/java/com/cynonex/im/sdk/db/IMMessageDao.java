/*
 * Maps IMMessage objects to rows of the SQLite table "im_message" through greenDAO's AbstractDao,
 * which calls the hooks here whenever it inserts, loads, refreshes or updates. createTable and
 * dropTable manage the schema, including a unique index over session_id and msgSeq. Writes go
 * through bindValues, which fills 1-based statement parameters in the same column order that
 * readEntity reads by 0-based cursor offset, and Properties numbers its columns the same way, so
 * all three must change together. msg_id is nullable on the entity: an insert without it lets
 * SQLite choose the row id, which updateKeyAfterInsert then copies back.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "im_message".
*/
public class IMMessageDao extends AbstractDao<IMMessage, Long> {

    /**
     * Must match the quoted table name written into the CREATE, DROP and index SQL below.
     */
    public static final String TABLENAME = "im_message";

    /**
     * Properties of entity IMMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position, matching cursor offset and bind
         * index minus one; true marks msg_id as the only primary key; the last argument is the SQL
         * column name used by queries.
         */
        public final static Property Msg_id = new Property(0, Long.class, "msg_id", true, "msg_id");
        /**
         * Fields typed int.class or long.class back NOT NULL columns, while Long and String fields
         * back nullable ones; readEntity and bindValues rely on this split when deciding whether
         * to check for null.
         */
        public final static Property Msg_type = new Property(1, int.class, "msg_type", false, "msg_type");
        public final static Property Msg_subtype = new Property(2, int.class, "msg_subtype", false, "msg_subtype");
        public final static Property Sender_id = new Property(3, Long.class, "sender_id", false, "sender_id");
        /**
         * Unlike every other property, this one's column name differs from its property name, so
         * SQL must use msg_tid while the entity field is msgTid.
         */
        public final static Property MsgTid = new Property(4, Long.class, "msgTid", false, "msg_tid");
        public final static Property Session_id = new Property(5, Long.class, "session_id", false, "session_id");
        public final static Property Create_time = new Property(6, Long.class, "create_time", false, "create_time");
        public final static Property Body = new Property(7, String.class, "body", false, "body");
        public final static Property Rel_msg_id = new Property(8, Long.class, "rel_msg_id", false, "rel_msg_id");
        public final static Property Rel_msg_info = new Property(9, String.class, "rel_msg_info", false, "rel_msg_info");
        /**
         * msgSeq is a primitive, so it is never null and always takes part in the unique index
         * with session_id.
         */
        public final static Property MsgSeq = new Property(10, long.class, "msgSeq", false, "msgSeq");
        public final static Property Msg_state = new Property(11, int.class, "msg_state", false, "msg_state");
        public final static Property UserNameSmaller = new Property(12, String.class, "userNameSmaller", false, "userNameSmaller");
        public final static Property UserNameBigger = new Property(13, String.class, "userNameBigger", false, "userNameBigger");
        public final static Property Deleted = new Property(14, int.class, "deleted", false, "deleted");
        public final static Property RelMsgSeq = new Property(15, long.class, "relMsgSeq", false, "relMsgSeq");
        public final static Property RelMsgInfo = new Property(16, String.class, "relMsgInfo", false, "relMsgInfo");
        public final static Property RelSessionId = new Property(17, long.class, "relSessionId", false, "relSessionId");
        public final static Property MsgReadInfo = new Property(18, String.class, "msgReadInfo", false, "msgReadInfo");
        public final static Property Edit = new Property(19, int.class, "edit", false, "edit");
        public final static Property EditMsgSeq = new Property(20, long.class, "editMsgSeq", false, "editMsgSeq");
        public final static Property EmojiLastSeq = new Property(21, long.class, "emojiLastSeq", false, "emojiLastSeq");
        public final static Property Name = new Property(22, String.class, "name", false, "name");
        public final static Property E2ee = new Property(23, int.class, "e2ee", false, "e2ee");
        public final static Property Uuid = new Property(24, String.class, "uuid", false, "uuid");
        public final static Property DecodeState = new Property(25, int.class, "decodeState", false, "decodeState");
        public final static Property Links = new Property(26, String.class, "links", false, "links");
        public final static Property AtRead = new Property(27, String.class, "atRead", false, "atRead");
        public final static Property UrlBrief = new Property(28, String.class, "urlBrief", false, "urlBrief");
        public final static Property BlockMsgBody = new Property(29, String.class, "blockMsgBody", false, "blockMsgBody");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession attached.
     */
    public IMMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the other constructor, but also ties the DAO to a DaoSession.
     */
    public IMMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both the table and its index, so passing true makes the
        // whole call repeatable on a database that already has them. The unique index means a
        // second row with the same session_id and msgSeq fails to insert; because SQLite treats
        // NULLs as distinct in unique indexes, rows whose session_id is NULL never collide.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the offsets used throughout the DAO; msg_id as INTEGER PRIMARY
        // KEY AUTOINCREMENT is SQLite's row id, so a NULL bound to it gets a fresh id larger than
        // any used before in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"im_message\" (" + //
                "\"msg_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: msg_id
                "\"msg_type\" INTEGER NOT NULL ," + // 1: msg_type
                "\"msg_subtype\" INTEGER NOT NULL ," + // 2: msg_subtype
                "\"sender_id\" INTEGER," + // 3: sender_id
                "\"msg_tid\" INTEGER," + // 4: msgTid
                "\"session_id\" INTEGER," + // 5: session_id
                "\"create_time\" INTEGER," + // 6: create_time
                "\"body\" TEXT," + // 7: body
                "\"rel_msg_id\" INTEGER," + // 8: rel_msg_id
                "\"rel_msg_info\" TEXT," + // 9: rel_msg_info
                "\"msgSeq\" INTEGER NOT NULL ," + // 10: msgSeq
                "\"msg_state\" INTEGER NOT NULL ," + // 11: msg_state
                "\"userNameSmaller\" TEXT," + // 12: userNameSmaller
                "\"userNameBigger\" TEXT," + // 13: userNameBigger
                "\"deleted\" INTEGER NOT NULL ," + // 14: deleted
                "\"relMsgSeq\" INTEGER NOT NULL ," + // 15: relMsgSeq
                "\"relMsgInfo\" TEXT," + // 16: relMsgInfo
                "\"relSessionId\" INTEGER NOT NULL ," + // 17: relSessionId
                "\"msgReadInfo\" TEXT," + // 18: msgReadInfo
                "\"edit\" INTEGER NOT NULL ," + // 19: edit
                "\"editMsgSeq\" INTEGER NOT NULL ," + // 20: editMsgSeq
                "\"emojiLastSeq\" INTEGER NOT NULL ," + // 21: emojiLastSeq
                "\"name\" TEXT," + // 22: name
                "\"e2ee\" INTEGER NOT NULL ," + // 23: e2ee
                "\"uuid\" TEXT," + // 24: uuid
                "\"decodeState\" INTEGER NOT NULL ," + // 25: decodeState
                "\"links\" TEXT," + // 26: links
                "\"atRead\" TEXT," + // 27: atRead
                "\"urlBrief\" TEXT," + // 28: urlBrief
                "\"blockMsgBody\" TEXT);"); // 29: blockMsgBody
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_im_message_session_id_msgSeq ON \"im_message\"" +
                " (\"session_id\" ASC,\"msgSeq\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement errors if the table is missing; dropping the table
        // also removes its index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMMessage entity) {
        // Prepared statements are reused across entities, and nullable fields below are skipped
        // when null rather than bound; clearing first turns every skipped parameter into NULL.
        // Without it, inserting a message with body "hi" and then one with a null body would store
        // "hi" for both.
        stmt.clearBindings();
 
        // A null msg_id leaves parameter 1 unbound, so SQLite assigns the id; a non-null one
        // writes that exact key.
        Long msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindLong(1, msg_id);
        }
        // Parameter index is property position plus one, so msg_type at position 1 binds to 2 and
        // msgSeq at position 10 binds to 11.
        stmt.bindLong(2, entity.getMsg_type());
        stmt.bindLong(3, entity.getMsg_subtype());
 
        Long sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindLong(4, sender_id);
        }
 
        Long msgTid = entity.getMsgTid();
        if (msgTid != null) {
            stmt.bindLong(5, msgTid);
        }
 
        Long session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindLong(6, session_id);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(7, create_time);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(8, body);
        }
 
        Long rel_msg_id = entity.getRel_msg_id();
        if (rel_msg_id != null) {
            stmt.bindLong(9, rel_msg_id);
        }
 
        String rel_msg_info = entity.getRel_msg_info();
        if (rel_msg_info != null) {
            stmt.bindString(10, rel_msg_info);
        }
        // msgSeq and msg_state are bound unconditionally because their columns are NOT NULL and
        // the getters return primitives.
        stmt.bindLong(11, entity.getMsgSeq());
        stmt.bindLong(12, entity.getMsg_state());
 
        String userNameSmaller = entity.getUserNameSmaller();
        if (userNameSmaller != null) {
            stmt.bindString(13, userNameSmaller);
        }
 
        String userNameBigger = entity.getUserNameBigger();
        if (userNameBigger != null) {
            stmt.bindString(14, userNameBigger);
        }
        // deleted and relMsgSeq go to parameters 15 and 16, matching positions 14 and 15 in
        // Properties.
        stmt.bindLong(15, entity.getDeleted());
        stmt.bindLong(16, entity.getRelMsgSeq());
 
        String relMsgInfo = entity.getRelMsgInfo();
        if (relMsgInfo != null) {
            stmt.bindString(17, relMsgInfo);
        }
        // relSessionId is primitive, so it is always written, with 0 as the value when never set
        // on the entity.
        stmt.bindLong(18, entity.getRelSessionId());
 
        String msgReadInfo = entity.getMsgReadInfo();
        if (msgReadInfo != null) {
            stmt.bindString(19, msgReadInfo);
        }
        stmt.bindLong(20, entity.getEdit());
        stmt.bindLong(21, entity.getEditMsgSeq());
        stmt.bindLong(22, entity.getEmojiLastSeq());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(23, name);
        }
        stmt.bindLong(24, entity.getE2ee());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(25, uuid);
        }
        // decodeState fills parameter 26; the string columns after it stay NULL when their getters
        // return null.
        stmt.bindLong(26, entity.getDecodeState());
 
        String links = entity.getLinks();
        if (links != null) {
            stmt.bindString(27, links);
        }
 
        String atRead = entity.getAtRead();
        if (atRead != null) {
            stmt.bindString(28, atRead);
        }
 
        String urlBrief = entity.getUrlBrief();
        if (urlBrief != null) {
            stmt.bindString(29, urlBrief);
        }
 
        // blockMsgBody is the last column, at position 29, so parameter 30 is the highest index
        // bound here.
        String blockMsgBody = entity.getBlockMsgBody();
        if (blockMsgBody != null) {
            stmt.bindString(30, blockMsgBody);
        }
    }

    /**
     * Repeats the other overload parameter for parameter, for Android's own SQLiteStatement; a
     * column added or reordered must be changed in both to keep writes consistent.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IMMessage entity) {
        // Cleared for the same reason as in the other overload: unbound nullable fields must
        // become NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindLong(1, msg_id);
        }
        stmt.bindLong(2, entity.getMsg_type());
        stmt.bindLong(3, entity.getMsg_subtype());
 
        Long sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindLong(4, sender_id);
        }
 
        Long msgTid = entity.getMsgTid();
        if (msgTid != null) {
            stmt.bindLong(5, msgTid);
        }
 
        Long session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindLong(6, session_id);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(7, create_time);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(8, body);
        }
 
        Long rel_msg_id = entity.getRel_msg_id();
        if (rel_msg_id != null) {
            stmt.bindLong(9, rel_msg_id);
        }
 
        String rel_msg_info = entity.getRel_msg_info();
        if (rel_msg_info != null) {
            stmt.bindString(10, rel_msg_info);
        }
        stmt.bindLong(11, entity.getMsgSeq());
        stmt.bindLong(12, entity.getMsg_state());
 
        String userNameSmaller = entity.getUserNameSmaller();
        if (userNameSmaller != null) {
            stmt.bindString(13, userNameSmaller);
        }
 
        String userNameBigger = entity.getUserNameBigger();
        if (userNameBigger != null) {
            stmt.bindString(14, userNameBigger);
        }
        stmt.bindLong(15, entity.getDeleted());
        stmt.bindLong(16, entity.getRelMsgSeq());
 
        String relMsgInfo = entity.getRelMsgInfo();
        if (relMsgInfo != null) {
            stmt.bindString(17, relMsgInfo);
        }
        stmt.bindLong(18, entity.getRelSessionId());
 
        String msgReadInfo = entity.getMsgReadInfo();
        if (msgReadInfo != null) {
            stmt.bindString(19, msgReadInfo);
        }
        stmt.bindLong(20, entity.getEdit());
        stmt.bindLong(21, entity.getEditMsgSeq());
        stmt.bindLong(22, entity.getEmojiLastSeq());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(23, name);
        }
        stmt.bindLong(24, entity.getE2ee());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(25, uuid);
        }
        stmt.bindLong(26, entity.getDecodeState());
 
        String links = entity.getLinks();
        if (links != null) {
            stmt.bindString(27, links);
        }
 
        String atRead = entity.getAtRead();
        if (atRead != null) {
            stmt.bindString(28, atRead);
        }
 
        String urlBrief = entity.getUrlBrief();
        if (urlBrief != null) {
            stmt.bindString(29, urlBrief);
        }
 
        String blockMsgBody = entity.getBlockMsgBody();
        if (blockMsgBody != null) {
            stmt.bindString(30, blockMsgBody);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same reader works
        // when the row holds other columns first; a NULL key yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IMMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow column order exactly; nullable columns are checked with isNull so SQL
        // NULL becomes Java null, while NOT NULL columns are read directly into int or long.
        IMMessage entity = new IMMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // msg_id
            cursor.getInt(offset + 1), // msg_type
            cursor.getInt(offset + 2), // msg_subtype
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sender_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // msgTid
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // session_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // create_time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // body
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // rel_msg_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rel_msg_info
            cursor.getLong(offset + 10), // msgSeq
            cursor.getInt(offset + 11), // msg_state
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // userNameSmaller
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userNameBigger
            cursor.getInt(offset + 14), // deleted
            cursor.getLong(offset + 15), // relMsgSeq
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // relMsgInfo
            cursor.getLong(offset + 17), // relSessionId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // msgReadInfo
            cursor.getInt(offset + 19), // edit
            cursor.getLong(offset + 20), // editMsgSeq
            cursor.getLong(offset + 21), // emojiLastSeq
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // name
            cursor.getInt(offset + 23), // e2ee
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // uuid
            cursor.getInt(offset + 25), // decodeState
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // links
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // atRead
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // urlBrief
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // blockMsgBody
        );
        // The new instance holds every column of the current cursor row, from offset through
        // offset plus 29.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IMMessage entity, int offset) {
        // Overwrites an existing instance in place with the same offsets as the constructor path,
        // so callers holding that object see fresh values without getting a new one.
        entity.setMsg_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_type(cursor.getInt(offset + 1));
        entity.setMsg_subtype(cursor.getInt(offset + 2));
        entity.setSender_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMsgTid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSession_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreate_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setBody(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRel_msg_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRel_msg_info(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // msgSeq is read without a null check because its column is NOT NULL.
        entity.setMsgSeq(cursor.getLong(offset + 10));
        entity.setMsg_state(cursor.getInt(offset + 11));
        entity.setUserNameSmaller(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserNameBigger(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // deleted, like the other primitive columns, is read straight into an int.
        entity.setDeleted(cursor.getInt(offset + 14));
        entity.setRelMsgSeq(cursor.getLong(offset + 15));
        entity.setRelMsgInfo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRelSessionId(cursor.getLong(offset + 17));
        entity.setMsgReadInfo(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEdit(cursor.getInt(offset + 19));
        entity.setEditMsgSeq(cursor.getLong(offset + 20));
        entity.setEmojiLastSeq(cursor.getLong(offset + 21));
        entity.setName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setE2ee(cursor.getInt(offset + 23));
        entity.setUuid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDecodeState(cursor.getInt(offset + 25));
        entity.setLinks(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setAtRead(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUrlBrief(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // Position 29 is the last column; reading past it would step into whatever follows in a
        // joined row.
        entity.setBlockMsgBody(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IMMessage entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it back lets the same object be
        // updated or deleted by key afterwards.
        entity.setMsg_id(rowId);
        // The returned value becomes the key greenDAO associates with the inserted entity.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IMMessage entity) {
        // Tolerates a null entity, returning null just as for an entity whose msg_id has not been
        // set yet.
        if(entity != null) {
            return entity.getMsg_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(IMMessage entity) {
        // Unlike getKey, this dereferences entity, so passing null throws; it returns false for a
        // message that has not yet been inserted or given an id.
        return entity.getMsg_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updates, which locate rows by msg_id, so an entity needs a key
        // before it can be updated.
        return true;
    }
    
}
