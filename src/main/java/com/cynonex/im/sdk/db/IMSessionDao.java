/*
 * Maps IMSession objects to rows of the im_session SQLite table through greenDAO's AbstractDao,
 * which calls these hooks when it inserts, updates, loads and keys entities. All 36 columns keep
 * one fixed order, shared by Properties, the CREATE TABLE text, both bindValues overloads and both
 * readEntity methods. A column's Property ordinal is its cursor offset, and its statement bind
 * index is that ordinal plus one. Writes go from entity to statement through bindValues, and reads
 * go from cursor to entity through readEntity. After an insert, updateKeyAfterInsert copies the
 * row id SQLite assigned back into the entity. Adding, removing or reordering a column means
 * changing all five places together, or values land in the wrong columns.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "im_session".
*/
public class IMSessionDao extends AbstractDao<IMSession, Long> {

    /**
     * Table name for this DAO. createTable and dropTable spell the name out literally instead of
     * reading this constant, so renaming the table also means editing those SQL strings.
     */
    public static final String TABLENAME = "im_session";

    /**
     * Properties of entity IMSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its position: the cursor offset in readEntity,
         * and the bind index minus one in bindValues. For example, SessionId at 7 is read at
         * offset + 7 and bound at 8. The boolean marks Id as the only primary key. Id is a boxed
         * Long so it can be null before insert, while every other numeric property is a primitive
         * backed by a NOT NULL column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GroupID = new Property(1, long.class, "groupID", false, "groupID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "groupName");
        public final static Property LastMsgBody = new Property(3, String.class, "lastMsgBody", false, "lastMsgBody");
        public final static Property LastMsgCreateTime = new Property(4, long.class, "lastMsgCreateTime", false, "lastMsgCreateTime");
        public final static Property LastMsgID = new Property(5, long.class, "lastMsgID", false, "lastMsgID");
        public final static Property LastMsgSeq = new Property(6, long.class, "lastMsgSeq", false, "lastMsgSeq");
        /**
         * SessionId is backed by the unique index built in createTable, so at most one row can
         * hold a given sessionId value.
         */
        public final static Property SessionId = new Property(7, long.class, "sessionId", false, "sessionId");
        public final static Property SessionType = new Property(8, int.class, "sessionType", false, "sessionType");
        public final static Property UserIDBigger = new Property(9, long.class, "userIDBigger", false, "userIDBigger");
        public final static Property UserIDSmaller = new Property(10, long.class, "userIDSmaller", false, "userIDSmaller");
        public final static Property LastMsgFrom = new Property(11, long.class, "lastMsgFrom", false, "lastMsgFrom");
        public final static Property LastMsgName = new Property(12, String.class, "lastMsgName", false, "lastMsgName");
        public final static Property LastMsgSubType = new Property(13, int.class, "lastMsgSubType", false, "lastMsgSubType");
        public final static Property LastMsgType = new Property(14, int.class, "lastMsgType", false, "lastMsgType");
        public final static Property UserNameSmaller = new Property(15, String.class, "userNameSmaller", false, "userNameSmaller");
        public final static Property UserNameBigger = new Property(16, String.class, "userNameBigger", false, "userNameBigger");
        public final static Property LastReadMsgSeq = new Property(17, long.class, "lastReadMsgSeq", false, "lastReadMsgSeq");
        public final static Property SessionOnTop = new Property(18, int.class, "sessionOnTop", false, "sessionOnTop");
        public final static Property Dnd = new Property(19, int.class, "dnd", false, "dnd");
        public final static Property IconTitle = new Property(20, String.class, "iconTitle", false, "iconTitle");
        public final static Property EmojiLastSeq = new Property(21, long.class, "emojiLastSeq", false, "emojiLastSeq");
        public final static Property InviteMember = new Property(22, int.class, "inviteMember", false, "inviteMember");
        public final static Property E2ee = new Property(23, int.class, "e2ee", false, "e2ee");
        public final static Property LastMsgUuid = new Property(24, String.class, "lastMsgUuid", false, "lastMsgUuid");
        public final static Property DecodeState = new Property(25, int.class, "decodeState", false, "decodeState");
        public final static Property LiveChatReceiver = new Property(26, long.class, "liveChatReceiver", false, "liveChatReceiver");
        public final static Property LiveChatStatus = new Property(27, int.class, "liveChatStatus", false, "liveChatStatus");
        public final static Property LiveChatVisitor = new Property(28, long.class, "liveChatVisitor", false, "liveChatVisitor");
        public final static Property LiveChatUuid = new Property(29, String.class, "liveChatUuid", false, "liveChatUuid");
        public final static Property AllowFixMsg = new Property(30, int.class, "allowFixMsg", false, "allowFixMsg");
        public final static Property FixMsgSize = new Property(31, long.class, "fixMsgSize", false, "fixMsgSize");
        public final static Property LastFixMsgId = new Property(32, long.class, "lastFixMsgId", false, "lastFixMsgId");
        public final static Property ReadFixMsgId = new Property(33, long.class, "readFixMsgId", false, "readFixMsgId");
        public final static Property Icon = new Property(34, int.class, "icon", false, "icon");
        public final static Property IconTimestamp = new Property(35, long.class, "iconTimestamp", false, "iconTimestamp");
    }


    /**
     * Both constructors only pass their arguments on to AbstractDao, which takes the database and
     * column setup from the DaoConfig; the second constructor also links the DAO to a DaoSession.
     */
    public IMSessionDao(DaoConfig config) {
        super(config);
    }
    
    public IMSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and its index. With ifNotExists true, a repeated
        // call changes nothing; with false, a second call fails because the table already exists.
        // The unique index on sessionId makes an insert whose sessionId is already stored fail
        // with a constraint error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns a new, never-reused row
        // id whenever id is bound as NULL. The eight TEXT columns are the only other nullable
        // ones, which is why readEntity checks isNull only for id and those columns.
        db.execSQL("CREATE TABLE " + constraint + "\"im_session\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"groupID\" INTEGER NOT NULL ," + // 1: groupID
                "\"groupName\" TEXT," + // 2: groupName
                "\"lastMsgBody\" TEXT," + // 3: lastMsgBody
                "\"lastMsgCreateTime\" INTEGER NOT NULL ," + // 4: lastMsgCreateTime
                "\"lastMsgID\" INTEGER NOT NULL ," + // 5: lastMsgID
                "\"lastMsgSeq\" INTEGER NOT NULL ," + // 6: lastMsgSeq
                "\"sessionId\" INTEGER NOT NULL ," + // 7: sessionId
                "\"sessionType\" INTEGER NOT NULL ," + // 8: sessionType
                "\"userIDBigger\" INTEGER NOT NULL ," + // 9: userIDBigger
                "\"userIDSmaller\" INTEGER NOT NULL ," + // 10: userIDSmaller
                "\"lastMsgFrom\" INTEGER NOT NULL ," + // 11: lastMsgFrom
                "\"lastMsgName\" TEXT," + // 12: lastMsgName
                "\"lastMsgSubType\" INTEGER NOT NULL ," + // 13: lastMsgSubType
                "\"lastMsgType\" INTEGER NOT NULL ," + // 14: lastMsgType
                "\"userNameSmaller\" TEXT," + // 15: userNameSmaller
                "\"userNameBigger\" TEXT," + // 16: userNameBigger
                "\"lastReadMsgSeq\" INTEGER NOT NULL ," + // 17: lastReadMsgSeq
                "\"sessionOnTop\" INTEGER NOT NULL ," + // 18: sessionOnTop
                "\"dnd\" INTEGER NOT NULL ," + // 19: dnd
                "\"iconTitle\" TEXT," + // 20: iconTitle
                "\"emojiLastSeq\" INTEGER NOT NULL ," + // 21: emojiLastSeq
                "\"inviteMember\" INTEGER NOT NULL ," + // 22: inviteMember
                "\"e2ee\" INTEGER NOT NULL ," + // 23: e2ee
                "\"lastMsgUuid\" TEXT," + // 24: lastMsgUuid
                "\"decodeState\" INTEGER NOT NULL ," + // 25: decodeState
                "\"liveChatReceiver\" INTEGER NOT NULL ," + // 26: liveChatReceiver
                "\"liveChatStatus\" INTEGER NOT NULL ," + // 27: liveChatStatus
                "\"liveChatVisitor\" INTEGER NOT NULL ," + // 28: liveChatVisitor
                "\"liveChatUuid\" TEXT," + // 29: liveChatUuid
                "\"allowFixMsg\" INTEGER NOT NULL ," + // 30: allowFixMsg
                "\"fixMsgSize\" INTEGER NOT NULL ," + // 31: fixMsgSize
                "\"lastFixMsgId\" INTEGER NOT NULL ," + // 32: lastFixMsgId
                "\"readFixMsgId\" INTEGER NOT NULL ," + // 33: readFixMsgId
                "\"icon\" INTEGER NOT NULL ," + // 34: icon
                "\"iconTimestamp\" INTEGER NOT NULL );"); // 35: iconTimestamp
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_im_session_sessionId" +
                " ON \"im_session\"" +
                " (\"sessionId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its sessionId index. With ifExists false,
        // dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_session\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement AbstractDao prepared for writing an entity, binding each value at one
     * above its Property ordinal. The two overloads differ only in statement type and must bind
     * the same values.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IMSession entity) {
        // Clearing first resets every parameter to NULL. On a reused statement, a null string or
        // null id that is left unbound is then written as NULL instead of the value bound for the
        // previous entity.
        stmt.clearBindings();
 
        // A null id stays NULL, which makes SQLite pick the row id on insert, and
        // updateKeyAfterInsert then stores it. Example: a new session with id null is inserted as
        // row 12, and its id becomes 12.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally because their columns are NOT NULL.
        stmt.bindLong(2, entity.getGroupID());
 
        // Strings are bound only when non-null. A null string leaves the parameter NULL from
        // clearBindings, and readEntity turns that NULL back into null.
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
 
        String lastMsgBody = entity.getLastMsgBody();
        if (lastMsgBody != null) {
            stmt.bindString(4, lastMsgBody);
        }
        stmt.bindLong(5, entity.getLastMsgCreateTime());
        stmt.bindLong(6, entity.getLastMsgID());
        stmt.bindLong(7, entity.getLastMsgSeq());
        // Binding a sessionId that another row already holds violates the unique index on this
        // column.
        stmt.bindLong(8, entity.getSessionId());
        // sessionType is an int; bindLong widens it without loss, and readEntity narrows it back
        // with getInt.
        stmt.bindLong(9, entity.getSessionType());
        stmt.bindLong(10, entity.getUserIDBigger());
        stmt.bindLong(11, entity.getUserIDSmaller());
        stmt.bindLong(12, entity.getLastMsgFrom());
 
        String lastMsgName = entity.getLastMsgName();
        if (lastMsgName != null) {
            stmt.bindString(13, lastMsgName);
        }
        stmt.bindLong(14, entity.getLastMsgSubType());
        stmt.bindLong(15, entity.getLastMsgType());
 
        String userNameSmaller = entity.getUserNameSmaller();
        if (userNameSmaller != null) {
            stmt.bindString(16, userNameSmaller);
        }
 
        String userNameBigger = entity.getUserNameBigger();
        if (userNameBigger != null) {
            stmt.bindString(17, userNameBigger);
        }
        stmt.bindLong(18, entity.getLastReadMsgSeq());
        stmt.bindLong(19, entity.getSessionOnTop());
        stmt.bindLong(20, entity.getDnd());
 
        String iconTitle = entity.getIconTitle();
        if (iconTitle != null) {
            stmt.bindString(21, iconTitle);
        }
        stmt.bindLong(22, entity.getEmojiLastSeq());
        stmt.bindLong(23, entity.getInviteMember());
        stmt.bindLong(24, entity.getE2ee());
 
        String lastMsgUuid = entity.getLastMsgUuid();
        if (lastMsgUuid != null) {
            stmt.bindString(25, lastMsgUuid);
        }
        stmt.bindLong(26, entity.getDecodeState());
        stmt.bindLong(27, entity.getLiveChatReceiver());
        stmt.bindLong(28, entity.getLiveChatStatus());
        stmt.bindLong(29, entity.getLiveChatVisitor());
 
        String liveChatUuid = entity.getLiveChatUuid();
        if (liveChatUuid != null) {
            stmt.bindString(30, liveChatUuid);
        }
        stmt.bindLong(31, entity.getAllowFixMsg());
        stmt.bindLong(32, entity.getFixMsgSize());
        stmt.bindLong(33, entity.getLastFixMsgId());
        stmt.bindLong(34, entity.getReadFixMsgId());
        stmt.bindLong(35, entity.getIcon());
        // The last bind index is 36 for 36 columns, since bind indices start at 1 while ordinals
        // start at 0.
        stmt.bindLong(36, entity.getIconTimestamp());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a plain Android SQLiteStatement. A
     * column change made in one overload but not the other would make the two write paths store
     * different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IMSession entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupID());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
 
        String lastMsgBody = entity.getLastMsgBody();
        if (lastMsgBody != null) {
            stmt.bindString(4, lastMsgBody);
        }
        stmt.bindLong(5, entity.getLastMsgCreateTime());
        stmt.bindLong(6, entity.getLastMsgID());
        stmt.bindLong(7, entity.getLastMsgSeq());
        stmt.bindLong(8, entity.getSessionId());
        stmt.bindLong(9, entity.getSessionType());
        stmt.bindLong(10, entity.getUserIDBigger());
        stmt.bindLong(11, entity.getUserIDSmaller());
        stmt.bindLong(12, entity.getLastMsgFrom());
 
        String lastMsgName = entity.getLastMsgName();
        if (lastMsgName != null) {
            stmt.bindString(13, lastMsgName);
        }
        stmt.bindLong(14, entity.getLastMsgSubType());
        stmt.bindLong(15, entity.getLastMsgType());
 
        String userNameSmaller = entity.getUserNameSmaller();
        if (userNameSmaller != null) {
            stmt.bindString(16, userNameSmaller);
        }
 
        String userNameBigger = entity.getUserNameBigger();
        if (userNameBigger != null) {
            stmt.bindString(17, userNameBigger);
        }
        stmt.bindLong(18, entity.getLastReadMsgSeq());
        stmt.bindLong(19, entity.getSessionOnTop());
        stmt.bindLong(20, entity.getDnd());
 
        String iconTitle = entity.getIconTitle();
        if (iconTitle != null) {
            stmt.bindString(21, iconTitle);
        }
        stmt.bindLong(22, entity.getEmojiLastSeq());
        stmt.bindLong(23, entity.getInviteMember());
        stmt.bindLong(24, entity.getE2ee());
 
        String lastMsgUuid = entity.getLastMsgUuid();
        if (lastMsgUuid != null) {
            stmt.bindString(25, lastMsgUuid);
        }
        stmt.bindLong(26, entity.getDecodeState());
        stmt.bindLong(27, entity.getLiveChatReceiver());
        stmt.bindLong(28, entity.getLiveChatStatus());
        stmt.bindLong(29, entity.getLiveChatVisitor());
 
        String liveChatUuid = entity.getLiveChatUuid();
        if (liveChatUuid != null) {
            stmt.bindString(30, liveChatUuid);
        }
        stmt.bindLong(31, entity.getAllowFixMsg());
        stmt.bindLong(32, entity.getFixMsgSize());
        stmt.bindLong(33, entity.getLastFixMsgId());
        stmt.bindLong(34, entity.getReadFixMsgId());
        stmt.bindLong(35, entity.getIcon());
        stmt.bindLong(36, entity.getIconTimestamp());
    }

    /**
     * Reads only the primary key, at offset itself. A NULL there yields a null key instead of a
     * number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IMSession readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row, passing all 36 values to the constructor in column
        // order. offset is the cursor index of id, and every other column sits at offset plus its
        // ordinal; for example, with offset 5, sessionId is read from index 12. Only id and the
        // TEXT columns are checked with isNull.
        IMSession entity = new IMSession(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // groupID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastMsgBody
            cursor.getLong(offset + 4), // lastMsgCreateTime
            cursor.getLong(offset + 5), // lastMsgID
            cursor.getLong(offset + 6), // lastMsgSeq
            cursor.getLong(offset + 7), // sessionId
            cursor.getInt(offset + 8), // sessionType
            cursor.getLong(offset + 9), // userIDBigger
            cursor.getLong(offset + 10), // userIDSmaller
            cursor.getLong(offset + 11), // lastMsgFrom
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lastMsgName
            cursor.getInt(offset + 13), // lastMsgSubType
            cursor.getInt(offset + 14), // lastMsgType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userNameSmaller
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userNameBigger
            cursor.getLong(offset + 17), // lastReadMsgSeq
            cursor.getInt(offset + 18), // sessionOnTop
            cursor.getInt(offset + 19), // dnd
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // iconTitle
            cursor.getLong(offset + 21), // emojiLastSeq
            cursor.getInt(offset + 22), // inviteMember
            cursor.getInt(offset + 23), // e2ee
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // lastMsgUuid
            cursor.getInt(offset + 25), // decodeState
            cursor.getLong(offset + 26), // liveChatReceiver
            cursor.getInt(offset + 27), // liveChatStatus
            cursor.getLong(offset + 28), // liveChatVisitor
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // liveChatUuid
            cursor.getInt(offset + 30), // allowFixMsg
            cursor.getLong(offset + 31), // fixMsgSize
            cursor.getLong(offset + 32), // lastFixMsgId
            cursor.getLong(offset + 33), // readFixMsgId
            cursor.getInt(offset + 34), // icon
            cursor.getLong(offset + 35) // iconTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IMSession entity, int offset) {
        // Overwrites every field of an existing entity, id included, with the row at offset, using
        // the same offsets as the constructor path. Any column left out here would keep a stale
        // value when the entity is refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupID(cursor.getLong(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastMsgBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastMsgCreateTime(cursor.getLong(offset + 4));
        entity.setLastMsgID(cursor.getLong(offset + 5));
        entity.setLastMsgSeq(cursor.getLong(offset + 6));
        entity.setSessionId(cursor.getLong(offset + 7));
        entity.setSessionType(cursor.getInt(offset + 8));
        entity.setUserIDBigger(cursor.getLong(offset + 9));
        entity.setUserIDSmaller(cursor.getLong(offset + 10));
        entity.setLastMsgFrom(cursor.getLong(offset + 11));
        entity.setLastMsgName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLastMsgSubType(cursor.getInt(offset + 13));
        entity.setLastMsgType(cursor.getInt(offset + 14));
        entity.setUserNameSmaller(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserNameBigger(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLastReadMsgSeq(cursor.getLong(offset + 17));
        entity.setSessionOnTop(cursor.getInt(offset + 18));
        entity.setDnd(cursor.getInt(offset + 19));
        entity.setIconTitle(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEmojiLastSeq(cursor.getLong(offset + 21));
        entity.setInviteMember(cursor.getInt(offset + 22));
        entity.setE2ee(cursor.getInt(offset + 23));
        entity.setLastMsgUuid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDecodeState(cursor.getInt(offset + 25));
        entity.setLiveChatReceiver(cursor.getLong(offset + 26));
        entity.setLiveChatStatus(cursor.getInt(offset + 27));
        entity.setLiveChatVisitor(cursor.getLong(offset + 28));
        entity.setLiveChatUuid(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAllowFixMsg(cursor.getInt(offset + 30));
        entity.setFixMsgSize(cursor.getLong(offset + 31));
        entity.setLastFixMsgId(cursor.getLong(offset + 32));
        entity.setReadFixMsgId(cursor.getLong(offset + 33));
        entity.setIcon(cursor.getInt(offset + 34));
        entity.setIconTimestamp(cursor.getLong(offset + 35));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IMSession entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so hasKey then returns true and later
        // updates and deletes target that row. Because id is an INTEGER PRIMARY KEY, the row id
        // and id are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IMSession entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(IMSession entity) {
        // Unlike getKey, there is no null check here, so a null entity throws
        // NullPointerException. The result is true as soon as id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh entities of this type in place,
        // through bindValues and the in-place readEntity.
        return true;
    }
    
}
