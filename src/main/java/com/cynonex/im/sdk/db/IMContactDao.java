/*
 * Maps the IMContact entity to the im_contact table for greenDAO. It creates and drops the table,
 * binds an entity's fields to insert and update statements, reads rows back from a cursor, and
 * manages the auto-assigned contact_id key. All of these share one column order: a property's
 * ordinal is its cursor offset, and the ordinal plus one is its statement parameter. The table
 * definition, Properties, both bindValues methods and both readEntity methods must therefore keep
 * the same order.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.contact.IMContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_contact": the enterprise contacts synced from the server.
 */
public class IMContactDao extends AbstractDao<IMContact, Long> {

    public static final String TABLENAME = "im_contact";

    /**
     * Properties of entity IMContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make contact_id the primary key. Using Long rather than long
         * lets it be null before insert.
         */
        public final static Property Contact_id = new Property(0, Long.class, "contact_id", true, "contact_id");
        public final static Property Department = new Property(1, String.class, "department", false, "department");
        public final static Property Email = new Property(2, String.class, "email", false, "email");
        public final static Property FamilyNumber = new Property(3, String.class, "familyNumber", false, "familyNumber");
        /**
         * Primitive properties such as favor map to NOT NULL columns and are always bound, while
         * object properties may be null.
         */
        public final static Property Favor = new Property(4, int.class, "favor", false, "favor");
        public final static Property FirstName = new Property(5, String.class, "firstName", false, "firstName");
        public final static Property LastName = new Property(6, String.class, "lastName", false, "lastName");
        public final static Property PhoneNumber = new Property(7, String.class, "phoneNumber", false, "phoneNumber");
        public final static Property UserId = new Property(8, long.class, "userId", false, "userId");
        public final static Property UserName = new Property(9, String.class, "userName", false, "userName");
        public final static Property Area = new Property(10, String.class, "area", false, "area");
        public final static Property DialPrefix = new Property(11, String.class, "dialPrefix", false, "dialPrefix");
        public final static Property DeviceId = new Property(12, long.class, "deviceId", false, "deviceId");
        public final static Property Wb = new Property(13, String.class, "wb", false, "wb");
        public final static Property Ws = new Property(14, String.class, "ws", false, "ws");
        public final static Property EnableContact = new Property(15, int.class, "enableContact", false, "enableContact");
        public final static Property EnableWave = new Property(16, int.class, "enableWave", false, "enableWave");
        public final static Property Icon = new Property(17, int.class, "icon", false, "icon");
        public final static Property IconTimestamp = new Property(18, long.class, "iconTimestamp", false, "iconTimestamp");
        /**
         * The Java property deptId is stored in a column named dptId. Queries built from this
         * constant use the right column, but raw SQL must write dptId.
         */
        public final static Property DeptId = new Property(19, Long.class, "deptId", false, "dptId");
        public final static Property DisplayInDpt = new Property(20, int.class, "displayInDpt", false, "displayInDpt");
        public final static Property UserType = new Property(21, int.class, "userType", false, "userType");
        public final static Property Title = new Property(22, String.class, "title", false, "title");
        /**
         * Fax has ordinal 23, the last of 24 columns, so it binds as parameter 24 and reads from
         * offset + 23.
         */
        public final static Property Fax = new Property(23, String.class, "fax", false, "fax");
    }


    public IMContactDao(DaoConfig config) {
        super(config);
    }

    public IMContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creating an existing table into a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on this INTEGER PRIMARY KEY makes contact_id the row id and keeps SQLite
        // from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"im_contact\" (" +
                "\"contact_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: contact_id
                "\"department\" TEXT," + // 1: department
                "\"email\" TEXT," + // 2: email
                "\"familyNumber\" TEXT," + // 3: familyNumber
                "\"favor\" INTEGER NOT NULL ," + // 4: favor
                "\"firstName\" TEXT," + // 5: firstName
                "\"lastName\" TEXT," + // 6: lastName
                "\"phoneNumber\" TEXT," + // 7: phoneNumber
                "\"userId\" INTEGER NOT NULL ," + // 8: userId
                "\"userName\" TEXT," + // 9: userName
                "\"area\" TEXT," + // 10: area
                "\"dialPrefix\" TEXT," + // 11: dialPrefix
                "\"deviceId\" INTEGER NOT NULL ," + // 12: deviceId
                "\"wb\" TEXT," + // 13: wb
                "\"ws\" TEXT," + // 14: ws
                "\"enableContact\" INTEGER NOT NULL ," + // 15: enableContact
                "\"enableWave\" INTEGER NOT NULL ," + // 16: enableWave
                "\"icon\" INTEGER NOT NULL ," + // 17: icon
                "\"iconTimestamp\" INTEGER NOT NULL ," + // 18: iconTimestamp
                "\"dptId\" INTEGER," + // 19: deptId
                "\"displayInDpt\" INTEGER NOT NULL ," + // 20: displayInDpt
                "\"userType\" INTEGER NOT NULL ," + // 21: userType
                "\"title\" TEXT," + // 22: title
                "\"fax\" TEXT);"); // 23: fax
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_contact\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's statement wrapper, using 1-based
     * parameters. greenDAO may take this path or the SQLiteStatement overload below, so a change
     * to one overload must also be made in the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IMContact entity) {
        // Statements are reused across entities, so bindings are cleared first. A null field is
        // then left unbound and written as NULL, rather than keeping the previous entity's value.
        stmt.clearBindings();

        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next row id.
            stmt.bindLong(1, contact_id);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(2, department);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String familyNumber = entity.getFamilyNumber();
        if (familyNumber != null) {
            stmt.bindString(4, familyNumber);
        }
        // Int fields are bound with bindLong, since SQLite keeps both in its INTEGER type.
        stmt.bindLong(5, entity.getFavor());

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(6, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(7, lastName);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(8, phoneNumber);
        }
        // userId, deviceId and iconTimestamp are required long columns, bound at parameters 9, 13
        // and 19 with no null test.
        stmt.bindLong(9, entity.getUserId());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(11, area);
        }

        String dialPrefix = entity.getDialPrefix();
        if (dialPrefix != null) {
            stmt.bindString(12, dialPrefix);
        }
        stmt.bindLong(13, entity.getDeviceId());

        String wb = entity.getWb();
        if (wb != null) {
            stmt.bindString(14, wb);
        }

        String ws = entity.getWs();
        if (ws != null) {
            stmt.bindString(15, ws);
        }
        // Int flags such as enableContact are bound even when 0, so an update always overwrites
        // them.
        stmt.bindLong(16, entity.getEnableContact());
        stmt.bindLong(17, entity.getEnableWave());
        stmt.bindLong(18, entity.getIcon());
        stmt.bindLong(19, entity.getIconTimestamp());

        Long deptId = entity.getDeptId();
        if (deptId != null) {
            // deptId is parameter 20, which fills the dptId column; a null deptId leaves that
            // column NULL.
            stmt.bindLong(20, deptId);
        }
        stmt.bindLong(21, entity.getDisplayInDpt());
        stmt.bindLong(22, entity.getUserType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(23, title);
        }

        String fax = entity.getFax();
        if (fax != null) {
            // Parameter 24 is the last one, matching the 24 columns of the table.
            stmt.bindString(24, fax);
        }
    }

    /**
     * Makes the same bindings on a raw Android SQLiteStatement, which greenDAO uses when the
     * statement underneath is one.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IMContact entity) {
        // Bindings are cleared for the same reason as in the overload above.
        stmt.clearBindings();

        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(1, contact_id);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(2, department);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String familyNumber = entity.getFamilyNumber();
        if (familyNumber != null) {
            stmt.bindString(4, familyNumber);
        }
        stmt.bindLong(5, entity.getFavor());

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(6, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(7, lastName);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(8, phoneNumber);
        }
        stmt.bindLong(9, entity.getUserId());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(11, area);
        }

        String dialPrefix = entity.getDialPrefix();
        if (dialPrefix != null) {
            stmt.bindString(12, dialPrefix);
        }
        stmt.bindLong(13, entity.getDeviceId());

        String wb = entity.getWb();
        if (wb != null) {
            stmt.bindString(14, wb);
        }

        String ws = entity.getWs();
        if (ws != null) {
            stmt.bindString(15, ws);
        }
        stmt.bindLong(16, entity.getEnableContact());
        stmt.bindLong(17, entity.getEnableWave());
        stmt.bindLong(18, entity.getIcon());
        stmt.bindLong(19, entity.getIconTimestamp());

        Long deptId = entity.getDeptId();
        if (deptId != null) {
            stmt.bindLong(20, deptId);
        }
        stmt.bindLong(21, entity.getDisplayInDpt());
        stmt.bindLong(22, entity.getUserType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(23, title);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(24, fax);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block. It is read at offset so the entity can
        // follow other columns in a joined query, and NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMContact readEntity(Cursor cursor, int offset) {
        // The arguments follow IMContact's constructor order, which matches the column order.
        // Swapping two String columns would still compile but would mix up the fields. With offset
        // 5, contact_id is read from cursor column 5 and fax from column 28.
        IMContact entity = new IMContact(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // contact_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // department
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // familyNumber
            cursor.getInt(offset + 4), // favor
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // firstName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phoneNumber
            cursor.getLong(offset + 8), // userId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // area
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // dialPrefix
            cursor.getLong(offset + 12), // deviceId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // wb
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ws
            cursor.getInt(offset + 15), // enableContact
            cursor.getInt(offset + 16), // enableWave
            cursor.getInt(offset + 17), // icon
            cursor.getLong(offset + 18), // iconTimestamp
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // deptId
            cursor.getInt(offset + 20), // displayInDpt
            cursor.getInt(offset + 21), // userType
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // title
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // fax
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMContact entity, int offset) {
        // Refills an existing entity in place, as greenDAO does when refreshing a cached object.
        // The setters run in the same column order as the constructor above.
        entity.setContact_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDepartment(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFamilyNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // NOT NULL columns are read without a null test, since the schema keeps NULL out of them.
        entity.setFavor(cursor.getInt(offset + 4));
        entity.setFirstName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhoneNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserId(cursor.getLong(offset + 8));
        entity.setUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArea(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDialPrefix(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDeviceId(cursor.getLong(offset + 12));
        entity.setWb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWs(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEnableContact(cursor.getInt(offset + 15));
        entity.setEnableWave(cursor.getInt(offset + 16));
        entity.setIcon(cursor.getInt(offset + 17));
        entity.setIconTimestamp(cursor.getLong(offset + 18));
        // deptId is nullable, so a NULL dptId gives a null deptId.
        entity.setDeptId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setDisplayInDpt(cursor.getInt(offset + 20));
        entity.setUserType(cursor.getInt(offset + 21));
        entity.setTitle(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFax(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMContact entity, long rowId) {
        // After an insert, the row id SQLite returned becomes contact_id, because an INTEGER
        // PRIMARY KEY column is the row id. From then on, hasKey is true for the entity.
        entity.setContact_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMContact entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getContact_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMContact entity) {
        // An entity counts as keyed only once contact_id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getContact_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
