/*
 * Upgrades an existing SQLite database to the current greenDAO schema, one version step at a time.
 * onUpgrade walks a chain of independent `oldVersion < N` blocks, so a database at any older
 * version runs every later step in ascending order. The steps add columns with defaults, create
 * tables and clear contact version rows. From step 38 on, isColumnExists guards each added column
 * so its ALTER is skipped when the column is already present. Two steps also set a stored flag,
 * keyed by the database name, that asks for the session list to be fetched again.
 */
package com.cynonex.im.sdk.db.helper;

import android.content.Context;
import android.database.Cursor;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.db.DaoMaster;
import com.cynonex.im.sdk.db.IMContactDao;
import com.cynonex.im.sdk.db.IMContactVerDao;
import com.cynonex.im.sdk.db.IMDepartmentDao;
import com.cynonex.im.sdk.db.IMFixMsgDao;
import com.cynonex.im.sdk.db.IMPersonalContactsDao;
import com.cynonex.im.sdk.db.IMRemindMsgDao;
import com.cynonex.im.sdk.db.IMSessionStateDao;
import com.cynonex.im.sdk.db.IMUrlBriefDao;

import org.greenrobot.greendao.database.Database;

/**
 * Only onUpgrade is overridden; creation of a fresh database is left to the superclass.
 */
public class UserSqlLiteOpenHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "UserSqlLiteOpenHelper";
    /**
     * Database name given to the constructor; onUpgrade uses it as the key when setting the
     * session-list flag.
     */
    private final String mName;
    /**
     * Kept only for the IMSPUtil calls in onUpgrade.
     */
    private final Context mContext;

    public UserSqlLiteOpenHelper(Context context, String name) {
        super(context, name);
        mName = name;
        mContext = context;
        IMLog.d(TAG, "name : " + name);
    }


    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        IMLog.i(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion);

        // Each step tests oldVersion alone and none returns early. An upgrade from 20 to 44
        // therefore skips the first seven blocks and runs steps 21 through 44 in this order. A new
        // step has to be appended with the next number and must not depend on a step that comes
        // after it.
        if (oldVersion < 14) {
            db.execSQL("alter table im_message add deleted INTEGER DEFAULT 0");
            db.execSQL("alter table im_message add relMsgSeq INTEGER DEFAULT 0");
            db.execSQL("alter table im_message add relMsgInfo TEXT");
            db.execSQL("alter table im_message add relSessionId INTEGER DEFAULT 0");
        }
        if (oldVersion < 15) {
            db.execSQL("alter table im_session add sessionOnTop INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add dnd INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add iconTitle TEXT");
        }
        if (oldVersion < 16) {
            // The true argument makes greenDAO create each table only if it does not exist yet, so
            // a table already present is left untouched.
            IMContactVerDao.createTable(db, true);
            IMContactDao.createTable(db, true);
        }

        if (oldVersion < 17) {
            // Every stored contact version row is cleared in the same step that adds a contact
            // column. Steps 19 and 22 repeat this pairing.
            db.execSQL("delete from im_contact_version");
            db.execSQL("alter table im_contact add deviceId INTEGER DEFAULT 0");
        }

        if (oldVersion < 18) {
            db.execSQL("alter table im_message add msgReadInfo TEXT");
        }

        if (oldVersion < 19) {
            db.execSQL("delete from im_contact_version");
            db.execSQL("alter table im_contact add wb TEXT");
            db.execSQL("alter table im_contact add ws TEXT");
        }

        if (oldVersion < 20) {
            IMSessionStateDao.createTable(db, true);
        }

        if (oldVersion < 21) {
            db.execSQL("alter table im_message add edit INTEGER DEFAULT 0");
            db.execSQL("alter table im_message add editMsgSeq INTEGER DEFAULT 0");
        }

        if (oldVersion < 22) {
            db.execSQL("delete from im_contact_version");
            // Existing contact rows get 1 for both new flags, while most integer columns added
            // here default to 0.
            db.execSQL("alter table im_contact add enableWave INTEGER DEFAULT 1");
            db.execSQL("alter table im_contact add enableContact INTEGER DEFAULT 1");
        }

        if (oldVersion < 23) {
            db.execSQL("alter table im_message add emojiLastSeq INTEGER DEFAULT 0");
        }
        if (oldVersion < 24) {
            db.execSQL("alter table im_contact add icon INTEGER DEFAULT 0");
            db.execSQL("alter table im_contact add iconTimestamp INTEGER DEFAULT 0");
        }

        if (oldVersion < 25) {
            db.execSQL("alter table im_session add emojiLastSeq INTEGER DEFAULT 0");
        }

        if (oldVersion < 26) {
            IMDepartmentDao.createTable(db, true);
            // Existing version rows receive type 0. Existing contacts get -1 as their department
            // id, not 0.
            db.execSQL("alter table im_contact_version add type INTEGER DEFAULT 0");
            db.execSQL("alter table im_contact add dptId INTEGER DEFAULT -1");
            db.execSQL("alter table im_contact add displayInDpt INTEGER DEFAULT 1");
            db.execSQL("alter table im_contact add userType INTEGER DEFAULT 0");
        }

        if (oldVersion < 27) {
            db.execSQL("alter table im_contact add title TEXT");
        }
        // Unlike the full deletes in steps 17, 19 and 22, this step removes only contact version
        // rows of type 0. Rows of other types, possible since step 26 added the column, are kept.
        if (oldVersion < 28) {
            //添加名字字段
            db.execSQL("alter table im_message add name TEXT");
            //删除通讯录表的版本数据
            db.execSQL("DELETE FROM im_contact_version WHERE type=0");
        }
        if (oldVersion < 29) {
            //im_session 表添加 inviteMember
            db.execSQL("alter table im_session add inviteMember INTEGER DEFAULT 1");
        }
        if (oldVersion < 30) {
            IMPersonalContactsDao.createTable(db, true);
        }

        if (oldVersion < 31) {
            // The same e2ee and decodeState pair is added to both im_session and im_message, and
            // each starts at 0 for existing rows.
            db.execSQL("alter table im_session add e2ee INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add decodeState INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add lastMsgUuid TEXT");
            db.execSQL("alter table im_message add e2ee INTEGER DEFAULT 0");
            db.execSQL("alter table im_message add uuid TEXT");
            db.execSQL("alter table im_message add decodeState INTEGER DEFAULT 0");
        }

        if (oldVersion < 32) {
            //添加联系人的传真号字段
            db.execSQL("alter table im_contact add fax TEXT");

        }
        if (oldVersion < 33) {
            //IM 消息体中添加链接列表字段
            db.execSQL("alter table im_message add links TEXT");
        }

        if (oldVersion < 34) {
            //IM 消息体中添加 atRead 字段
            db.execSQL("alter table im_message add atRead TEXT");
        }

        if (oldVersion < 35) {
            // 会话新增坐席接待和坐席访客状态，以及会话对应的 uuid
            db.execSQL("alter table im_session add liveChatReceiver INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add liveChatVisitor INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add liveChatStatus INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add liveChatUuid TEXT");
        }

        if (oldVersion < 36) {
            // im_session 表添加 fixMsg 相关字段
            db.execSQL("alter table im_session add allowFixMsg INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add fixMsgSize INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add lastFixMsgId INTEGER DEFAULT 0");
            db.execSQL("alter table im_session add readFixMsgId INTEGER DEFAULT 0");
            // The new fix-message counters start at 0 for existing sessions. The need-session-list
            // flag is also set for this database name.
            IMSPUtil.setNeedGetSessionList(mContext, mName, true);
        }
        if (oldVersion < 37) {
            // Creates the table that step 42 later extends with blockMsgBody.
            IMFixMsgDao.createTable(db, true);
        }

        if (oldVersion < 38) {
            // The column is checked first because SQLite rejects ALTER TABLE ADD for a column that
            // already exists, and the resulting exception would leave onUpgrade. Every step from
            // here on guards its ALTER this way.
            if (!isColumnExists(db, "im_message", "urlBrief")) {
                db.execSQL("alter table im_message add urlBrief TEXT");
            } else {
                IMLog.i("isColumnExists im_message urlBrief");
            }
        }

        if (oldVersion < 39) {
            IMUrlBriefDao.createTable(db, true);
        }

        if (oldVersion < 40) {
            // The two icon columns are checked separately, so a table that already has one of them
            // still gets the other.
            if (!isColumnExists(db, "im_session", "icon")) {
                db.execSQL("alter table im_session add icon INTEGER DEFAULT 0");
            } else {
                IMLog.i("isColumnExists im_session icon");
            }

            if (!isColumnExists(db, "im_session", "iconTimestamp")) {
                db.execSQL("alter table im_session add iconTimestamp INTEGER DEFAULT 0");
            } else {
                IMLog.i("isColumnExists im_session iconTimestamp");
            }

            // Sets the same flag as step 36, after both icon columns are in place.
            IMSPUtil.setNeedGetSessionList(mContext, mName, true);
        }

        if (oldVersion < 41) {
            if (!isColumnExists(db, "im_message", "blockMsgBody")) {
                db.execSQL("alter table im_message add blockMsgBody TEXT");
            } else {
                IMLog.i("isColumnExists im_message blockMsgBody");
            }
        }

        if (oldVersion < 42) {
            // If step 37 ran in this same upgrade, the table came from the DAO's createTable and
            // may already hold this column; the guard covers that case.
            if (!isColumnExists(db, "im_fix_msg", "blockMsgBody")) {
                db.execSQL("alter table im_fix_msg add blockMsgBody TEXT");
            } else {
                IMLog.i("isColumnExists im_fix_msg blockMsgBody");
            }
        }

        if (oldVersion < 43) {
            IMRemindMsgDao.createTable(db, true);
        }

        if (oldVersion < 44) {
            // Step 43 may have just created this table from the current DAO schema, so the column
            // may already exist; the guard avoids a duplicate-column error.
            if (!isColumnExists(db, "im_remind_msg", "mark")) {
                db.execSQL("alter table im_remind_msg add mark INTEGER DEFAULT 0");
            } else {
                IMLog.i("isColumnExists im_remind_msg mark");
            }
        }
    }

    private boolean isColumnExists(Database db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
        boolean exists = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the result has no name column.
                String existingColumn = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (existingColumn.equals(columnName)) {
                    exists = true;
                    break;
                }
            }
            // Reached on both the found and not-found paths, because break only leaves the loop.
            cursor.close();
        }
        return exists;
    }
}
