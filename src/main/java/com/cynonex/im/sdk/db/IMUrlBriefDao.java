/*
 * Maps IMUrlBrief objects to rows of the im_url_brief table through greenDAO's AbstractDao, keyed
 * by a Long id. createTable and dropTable manage the schema. The two bindValues methods copy
 * entity fields into statement parameters 1 to 4. readKey and both readEntity methods read the
 * same four columns back from a cursor, starting at a caller-given offset, and
 * updateKeyAfterInsert writes the new row id back into the entity. Column order must agree
 * everywhere: Properties ordinals, CREATE TABLE, bind indices (ordinal plus one) and cursor
 * offsets (offset plus ordinal).
 */
package com.cynonex.im.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cynonex.im.sdk.db.entity.IMUrlBrief;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class IMUrlBriefDao extends AbstractDao<IMUrlBrief, Long> {

    /**
     * The quoted table name inside the SQL strings below repeats this value, so renaming the table
     * means changing both.
     */
    public static final String TABLENAME = "im_url_brief";

    /**
     * Properties of entity IMUrlBrief.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * The first argument is the column ordinal; for example, Url at ordinal 1 is read from
         * cursor column offset + 1 and bound to parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Url = new Property(1, String.class, "url", false, "url");
        public final static Property UrlBrief = new Property(2, String.class, "urlBrief", false, "urlBrief");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "createTime");
    }


    public IMUrlBriefDao(DaoConfig config) {
        super(config);
    }

    public IMUrlBriefDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is put on both the table and the index statements, so calling with true
        // on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"im_url_brief\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"url\" TEXT," + // 1: url
                "\"urlBrief\" TEXT," + // 2: urlBrief
                "\"createTime\" INTEGER);"); // 3: createTime
        // Indexes the id column, which is also the primary key.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_im_url_brief_id ON \"im_url_brief\"" +
                " (\"id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its index, so no separate DROP INDEX is
        // issued.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"im_url_brief\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMUrlBrief entity) {
        // Clearing first matters because a statement may be reused for many entities; a null field
        // is skipped, not bound, so without this it would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based; a null id leaves parameter 1 NULL, and on insert SQLite then
            // assigns a new row id to the INTEGER PRIMARY KEY AUTOINCREMENT column.
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String urlBrief = entity.getUrlBrief();
        if (urlBrief != null) {
            stmt.bindString(3, urlBrief);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMUrlBrief entity) {
        // Same binding as the DatabaseStatement overload, but for android's SQLiteStatement; the
        // two bodies must be kept identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String urlBrief = entity.getUrlBrief();
        if (urlBrief != null) {
            stmt.bindString(3, urlBrief);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor; with offset
        // 0, the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public IMUrlBrief readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order id, url, urlBrief, createTime, and NULL
        // columns become null fields rather than 0 or "".
        IMUrlBrief entity = new IMUrlBrief(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // urlBrief
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IMUrlBrief entity, int offset) {
        // Refills an existing instance in place, overwriting every field, including with null for
        // NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrlBrief(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IMUrlBrief entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the row id returned by the insert is the id column
        // value, so the entity now carries its stored key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(IMUrlBrief entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMUrlBrief entity) {
        // Calls getId directly, so entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that rows of this entity may be updated, not only inserted
        // and deleted.
        return true;
    }

}
