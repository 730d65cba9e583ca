/*
 * Maps IMPersonalContacts objects to and from rows of im_personal_contacts for greenDAO's
 * AbstractDao. bindValues writes the nine fields as statement parameters, readEntity reads them
 * back from a cursor, and updateKeyAfterInsert, getKey and hasKey handle the contactId key. The
 * key column is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so a caller can insert with its
 * own contactId or leave it null and take the row id SQLite picks. Every other column is nullable
 * TEXT, bound or read only when a value is present.
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.contact.IMPersonalContacts;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "im_personal_contacts", keyed by the server's contact id.
 */
public class IMPersonalContactsDao extends AbstractDao<IMPersonalContacts, Long> {

    /**
     * Callers use this name; createTable and dropTable hold their own copies of the same literal,
     * which must stay equal.
     */
    public static final String TABLENAME = "im_personal_contacts";

    /**
     * Properties of entity IMPersonalContacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only Long property and the primary key; being boxed, it may be null before
         * insert.
         */
        public final static Property ContactId = new Property(0, Long.class, "contactId", true, "contactId");
        public final static Property FirstName = new Property(1, String.class, "firstName", false, "firstName");
        public final static Property LastName = new Property(2, String.class, "lastName", false, "lastName");
        public final static Property Email = new Property(3, String.class, "email", false, "email");
        public final static Property FamilyNumber = new Property(4, String.class, "familyNumber", false, "familyNumber");
        public final static Property PhoneNumber = new Property(5, String.class, "phoneNumber", false, "phoneNumber");
        public final static Property Fax = new Property(6, String.class, "fax", false, "fax");
        public final static Property Company = new Property(7, String.class, "company", false, "company");
        /**
         * Ordinal 8 is the last column; a new property needs the next ordinal plus matching
         * changes in createTable, both bindValues and both readEntity.
         */
        public final static Property Comment = new Property(8, String.class, "comment", false, "comment");
    }


    public IMPersonalContactsDao(DaoConfig config) {
        super(config);
    }

    public IMPersonalContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeated creation into a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, contactId is an alias for SQLite's rowid: an insert with a null
        // contactId gets a new rowid, and a plain insert with a contactId already in the table
        // violates the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"im_personal_contacts\" (" +
                "\"contactId\" INTEGER PRIMARY KEY ," + // 0: contactId
                "\"firstName\" TEXT," + // 1: firstName
                "\"lastName\" TEXT," + // 2: lastName
                "\"email\" TEXT," + // 3: email
                "\"familyNumber\" TEXT," + // 4: familyNumber
                "\"phoneNumber\" TEXT," + // 5: phoneNumber
                "\"fax\" TEXT," + // 6: fax
                "\"company\" TEXT," + // 7: company
                "\"comment\" TEXT);"); // 8: comment
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS lets the drop succeed when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_personal_contacts\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMPersonalContacts entity) {
        // Clearing first means a field that is null in this entity binds as NULL, not as the value
        // left from the last entity on a reused statement.
        stmt.clearBindings();

        // A null contactId stays unbound, so SQLite chooses the rowid.
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(1, contactId);
        }

        // Each string is bound at its ordinal plus one: firstName, ordinal 1, is parameter 2.
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(2, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(3, lastName);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String familyNumber = entity.getFamilyNumber();
        if (familyNumber != null) {
            stmt.bindString(5, familyNumber);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(6, phoneNumber);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(7, fax);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(8, company);
        }

        String comment = entity.getComment();
        if (comment != null) {
            // comment, ordinal 8, is parameter 9, the last one.
            stmt.bindString(9, comment);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMPersonalContacts entity) {
        // Mirror of the Database overload for a raw SQLiteStatement; the two must stay identical.
        stmt.clearBindings();

        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(1, contactId);
        }

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(2, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(3, lastName);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String familyNumber = entity.getFamilyNumber();
        if (familyNumber != null) {
            stmt.bindString(5, familyNumber);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(6, phoneNumber);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(7, fax);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(8, company);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(9, comment);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads contactId from the first column of the entity's slice; a NULL maps to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMPersonalContacts readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds the constructor argument for ordinal n; every column is nullable,
        // so each passes through isNull and a SQL NULL becomes a Java null, not an empty string.
        IMPersonalContacts entity = new IMPersonalContacts(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // contactId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // familyNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phoneNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fax
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // company
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // comment
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMPersonalContacts entity, int offset) {
        // Refreshes an existing object with the same column mapping as the two-argument
        // readEntity.
        entity.setContactId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFamilyNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhoneNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFax(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCompany(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setComment(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMPersonalContacts entity, long rowId) {
        // Writes back the rowid; when the caller supplied contactId, rowId equals it because the
        // column is the rowid alias.
        entity.setContactId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMPersonalContacts entity) {
        if (entity != null) {
            // Gives null for a null entity or for a contact without an id.
            return entity.getContactId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMPersonalContacts entity) {
        // A contact built without contactId reports false until it is inserted or loaded.
        return entity.getContactId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True means the entity has setters, so the three-argument readEntity can update it in
        // place.
        return true;
    }

}
