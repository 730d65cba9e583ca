/*
 * Stores and reads call-history rows in the SQLite table "calls". Static helpers each build a
 * CallHistoryDBHelper, open it, run one statement and close the helper in finally. Instance
 * methods work on the SQLiteDatabase given to the constructor and leave closing it to the caller.
 * The static add and delete helpers wrap the instance insert and delete and then call
 * DialerFragment.notifyCallHistoryChange. Query methods turn each cursor row into a
 * CallHistoryEntity through loadCursor.
 */
package com.cynonex.wave.ucm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.db.entity.CallHistoryEntity;
import com.cynonex.wave.ucm.ui.call.DialerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallHistoryDao {

    private static final String TAG = "CallHistoryDao";
    public static final String CALL_TYPE = "calltype";
    private SQLiteDatabase mDb;
    /**
     * Row count at which insert starts trimming the table.
     */
    private final static int MAX_LIMIT = 1000;
    /**
     * Number of rows insert removes in one trim.
     */
    private static final int DELETE_MAX_COUNT = 100;

    /**
     * Row cap on the combined result of getCallHistoryMap.
     */
    private static final int MAX_LOCAL_HISTORY_COUNT = 100;

    /**
     * The handle is held, not opened or closed here, so the caller must keep it open while
     * instance methods run.
     */
    public CallHistoryDao(SQLiteDatabase sqLiteDatabase) {
        mDb = sqLiteDatabase;
    }

    public static CallHistoryEntity getRecentDial(Context context) {
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        CallHistoryEntity entity = null;
        Cursor cursor = null;
        try {
            // Filters on call_type 2 and sorts by _id descending with limit 1, so the row with the
            // highest _id wins, not the latest date. Returns null when no row matches or the query
            // throws.
            cursor = dbHelper.open().query("calls",
                    null, "call_type =? ", new String[]{String.valueOf(2)}, null, null, "_id DESC Limit 1");
            if (cursor.moveToFirst()) {
                entity = new CallHistoryEntity().loadCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return entity;
    }

    public static int getUnreadMisscallCount(Context context) {
        Cursor query = null;
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        try {
            // Only _id is fetched because the result is just the cursor's row count.
            query = dbHelper.open().query("calls", new String[]{"_id"}, "call_type =? AND is_read =? ",
                    new String[]{String.valueOf(3), "0"}, null, null, null);
            if (query == null) {
                // -1 marks a null cursor. Exceptions are not caught: they propagate after the
                // finally block closes the cursor and helper.
                return -1;
            }
            return query.getCount();
        } finally {
            if (query != null) {
                query.close();
            }
            dbHelper.close();
        }
    }

    public static boolean deleteAllCallHistory(Context context) {
        boolean result = false;
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        try {
            // Set before execSQL so it stays true unless the delete throws.
            result = true;
            dbHelper.open().execSQL("Delete from calls;");
        } catch (Exception e) {
            Log.d(TAG, "deleteAllCallHistory Exception: " + e.getMessage());
            result = false;
        } finally {
            dbHelper.close();
        }
        Log.d(TAG, "deleteAllCallHistory over !");
        return result;
    }

    public static void updateMisscallRead(Context context) {
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_read", "1");
            // The update has no where clause, so is_read becomes 1 on every row, whatever its
            // call_type.
            dbHelper.open().update("calls", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    public static boolean updateMisscallRead(Context context, String number) {
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        int updateCount = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_read", "1");
            // Only rows for this exact number that are still unread are touched. The result is
            // true when at least one row changed, and false on no match or on an exception.
            updateCount = dbHelper.open().update("calls", cv, "number=? AND is_read=0", new String[]{number});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return updateCount > 0;
    }

    public boolean update(Context context, CallHistoryEntity historyEntity) {
        // Entities without a positive id have no row to target. The return reports only that an
        // update was attempted; mDb.update's affected-row count is discarded.
        if (historyEntity.getId() > 0) {
            mDb.update("calls",
                    historyEntity.toContentValues(),
                    "_id = ? ",
                    new String[]{String.valueOf(historyEntity.getId())});
            return true;
        } else {
            return false;
        }
    }

    public static void addNewHistory(Context context, CallHistoryEntity historyEntity) {
        UCMLog.d(TAG, "addNewHistory++++++++++++++++++++++++++");
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        try {
            // The dao borrows the helper's open database, and the finally block closes it after
            // insert. The notification runs only if insert did not throw.
            CallHistoryDao dao = new CallHistoryDao(dbHelper.open());
            dao.insert(context, historyEntity);
            DialerFragment.notifyCallHistoryChange(context);
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "addNewHistory++++++++++++++++++++++++++" + e);
        } finally {
            dbHelper.close();
        }
    }

    public static boolean deleteHistory(Context context, long id) {
        boolean result = false;
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        int i = 0;
        try {
            CallHistoryDao dao = new CallHistoryDao(dbHelper.open());
            // Any exception leaves i at 0, so the method reports false and skips the notification.
            i = dao.delete(context, id);
        } catch (Exception e) {
            Log.i(TAG, "deleteHistory:" + e.getMessage());
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        if (i > 0) {
            DialerFragment.notifyCallHistoryChange(context);
        }
        result = (i != 0 ? true : false);
        return result;
    }


    public static boolean deleteHistory(Context context, String number) {
        boolean result = false;
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        int i = 0;
        try {
            CallHistoryDao dao = new CallHistoryDao(dbHelper.open());
            // The private delete returns 0 for an empty number without touching the table, so this
            // also returns false.
            i = dao.delete(context, number);
        } catch (Exception e) {
            Log.i(TAG, "deleteHistory:" + e.getMessage());
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        if (i > 0) {
            DialerFragment.notifyCallHistoryChange(context);
        }
        result = (i != 0 ? true : false);
        return result;
    }

    public static boolean deleteHistory(Context context, Set<String> numbers) {
        CallHistoryDBHelper dbHelper = new CallHistoryDBHelper(context);
        int result = -1;

        String selection = null;
        String selectionArgs[] = null;
        // An empty set returns false before the helper is opened.
        if (numbers.size() == 0) {
            return false;
        }

        if (numbers != null) {
            StringBuilder selectionSB = new StringBuilder();
            List<String> list = new ArrayList<String>();
            int i = 0;
            Iterator<String> iterator = numbers.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                // Empty entries are skipped, so they add neither a clause nor an argument.
                // Example: {"100", "", "200"} gives "number =?  OR number =? " with args ["100",
                // "200"]; if every entry is empty the method returns false.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                i++;
                if (i > 1) {
                    selectionSB.append(" OR ");
                }
                selectionSB.append("number =? ");
                list.add(id);
            }
            selection = selectionSB.toString();
            if (!list.isEmpty()) {
                selectionArgs = list.toArray(new String[list.size()]);
            } else {
                return false;
            }
        }
        try {
            dbHelper.open().delete("calls", selection,
                    selectionArgs);
            // Runs whenever delete did not throw. The result becomes true even when no row
            // matched, because the deleted-row count is not checked.
            DialerFragment.notifyCallHistoryChange(context);
            result = 1;
        } catch (Exception e) {
            Log.d("hhps", "deleteHistory Exception +++" + e);
            e.printStackTrace();
            result = 0;
        } finally {
            dbHelper.close();
        }
        return (result != 0 ? true : false);
    }

    /**
     * Counts rows by fetching every _id and reading the cursor size, and returns 0 if the cursor
     * is null.
     */
    public int getCount(Context context) {
        Cursor cursor = mDb.query("calls",
                new String[]{"_id"},
                null, null, null, null, null);
        int localHistoryCount = 0;
        try {
            if (cursor != null) localHistoryCount = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localHistoryCount;

    }


    public long insert(Context context, CallHistoryEntity historyEntity) {
        // Drop the oldest rows once the table reaches its limit
        if (getCount(context) >= MAX_LIMIT) {
            // Removes the first 100 rowids the subquery yields. Example: 1000 rows trigger the
            // trim and leave 900, and the new insert makes 901. The trim runs before the "#"
            // check, so even a rejected entry can shrink the table.
            String delect = "rowid in(select rowid from calls limit " + DELETE_MAX_COUNT + ")";
            mDb.delete("calls", delect, null);
        }
        // A number of "#" is never stored and returns -1. If getNumber returns null this throws,
        // and addNewHistory catches it. mDb.insert also returns -1 when the insert fails.
        if (historyEntity.getNumber().equals("#")) {
            return -1;
        }
        return mDb.insert("calls", null, historyEntity.toContentValues());
    }

    /**
     * An empty or null number is refused and returns 0, so the statement never runs with no
     * argument.
     */
    private int delete(Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            return mDb.delete("calls",
                    "number = ? ",
                    new String[]{number});
        }
        return 0;
    }

    private int delete(Context context, long id) {
        return mDb.delete("calls",
                "_id = ? ",
                new String[]{String.valueOf(id)});
    }

    public List<CallHistoryEntity> queryList(Context context,
                                             String[] numbers) {
        // An empty array returns null, while an array whose entries are all empty returns an empty
        // list further down. Callers must handle both.
        if (numbers.length == 0) {
            return null;
        }
        String selection = null;
        String selectionArgs[] = null;
        if (numbers != null) {
            StringBuilder selectionSB = new StringBuilder();
            List<String> list = new ArrayList<String>();
            int i = 0;
            // Builds the same OR chain of "number =? " as deleteHistory(Set), binding only
            // non-empty numbers.
            for (String id : numbers) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                i++;
                if (i > 1) {
                    selectionSB.append(" OR ");
                }
                selectionSB.append("number =? ");
                list.add(id);
            }
            selection = selectionSB.toString();
            if (!list.isEmpty()) {
                selectionArgs = list.toArray(new String[list.size()]);
            } else {
                return new ArrayList<>();
            }
        }

        Cursor cursor = null;
        List<CallHistoryEntity> historyList = new ArrayList<>();
        try {
            // Passing null as the column list returns all columns, which loadCursor reads.
            cursor = mDb.query("calls",
                    null, selection, selectionArgs, null, null, "date DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CallHistoryEntity historyEntity = new CallHistoryEntity().loadCursor(cursor);
                    historyList.add(historyEntity);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On a failed query the rows read so far are still sorted and returned.
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sorts newest first by date, which matches the SQL order. A pair with a null date
        // compares as equal and keeps its relative order, since Collections.sort is stable.
        Collections.sort(historyList, new Comparator<CallHistoryEntity>() {
            @Override
            public int compare(CallHistoryEntity lhs, CallHistoryEntity rhs) {
                Long timeL = lhs.getDate();
                Long timeR = rhs.getDate();
                if (timeL == null || timeR == null) {
                    return 0;
                }
                if (timeR > timeL) {
                    return 1;
                } else if (timeR < timeL) {
                    return -1;
                } else {
                    return 0;
                }
            }

        });
        return historyList;

    }

    /**
     * Returns the call history as maps: the latest record per number for plain calls,
     * plus every record of other connect types, newest first.
     *
     * @param isMiss whether to return missed calls only
     */
    public List<Map<String, Object>> getCallHistoryMap(Context context, boolean isMiss) {
        List<Map<String, Object>> historyList = new ArrayList<>();
        Cursor cursor = null;
        try {
        if (isMiss) {
            // The first branch groups connect_type 0 rows by number with max(date). SQLite fills
            // the other bare columns from the row holding that max, so each number yields its
            // latest record. Rows with connect_type above 0 are added uncollapsed. The ORDER BY
            // and LIMIT 100 apply to the whole union, and UNION drops identical rows.
            String sql = "select "
                    + "_id,displayname,number,number_type,matched_number,duration,max(date) AS date ,call_type,media_type,recording_file,is_read,account,account_name,account_domain,connect_type"
                    + " from calls where connect_type = 0"
                    + " AND call_type = 3"
                    + " group by number"
                    + " union select "
                    + "_id,displayname,number,number_type,matched_number,duration,date ,call_type,media_type,recording_file,is_read,account,account_name,account_domain,connect_type"
                    + "  from calls where connect_type>0"
                    + " AND call_type = 3"
                    + "  order by date DESC limit " + MAX_LOCAL_HISTORY_COUNT + ";";
            // Both branches use fixed SQL with no bound arguments. The only spliced value is the
            // constant limit.
            cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CallHistoryEntity historyEntity = new CallHistoryEntity().loadCursor(cursor);
                    historyList.add(historyEntity.toMap());
                } while (cursor.moveToNext());
            }
        } else {
            String sql = null;
            // Same union as the missed branch without the call_type 3 filter, so all call types
            // are listed.
            sql = "select "
                    + "_id,displayname,number,number_type,matched_number,duration,max(date) AS date ,call_type,media_type,recording_file,is_read,account,account_name,account_domain,connect_type"
                    + " from calls where connect_type = 0"
                    + " group by number"
                    + " union select "
                    + "_id,displayname,number,number_type,matched_number,duration,date ,call_type,media_type,recording_file,is_read,account,account_name,account_domain,connect_type"
                    + "  from calls where connect_type>0"
                    + "  order by date DESC limit " + MAX_LOCAL_HISTORY_COUNT + ";";

            cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CallHistoryEntity historyEntity = new CallHistoryEntity().loadCursor(cursor);
                    historyList.add(historyEntity.toMap());
                } while (cursor.moveToNext());
            }
        }
        } catch (Exception e){
            // Errors are logged, and the maps built before the failure are returned rather than an
            // empty list.
            UCMLog.e(TAG, "getCallHistoryMap:" + e.getMessage());
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

            return historyList;
    }

    public List<CallHistoryEntity> queryConferenceCallHistory(long id) {
        // The id is a long, so concatenating it yields only digits. Rows match on _id, and ORDER
        // BY date applies when more than one row shares it.
        String sql = "SELECT * FROM calls"
                + " WHERE _id = " + id + " ORDER BY date DESC;";
        Log.i(TAG, "queryConferenceCallHistory: " + sql);
        Cursor cursor = null;
        List<CallHistoryEntity> historyList = new ArrayList<>();
        try {
            cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                // A fresh cursor sits before the first row, so moveToNext alone visits every row,
                // and an empty result gives an empty list.
                while (cursor.moveToNext()) {
                    CallHistoryEntity historyEntity = new CallHistoryEntity().loadCursor(cursor);
                    historyList.add(historyEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "queryConferenceCallHistory: " + historyList.size());
        return historyList;
    }

    public List<CallHistoryEntity> queryP2PCallHistory(String phone) {
        String sql = "SELECT * FROM calls"
                + " WHERE number = ? ORDER BY date DESC;";
        Log.i(TAG, "queryConferenceCallHistory: " + sql);
        Cursor cursor = null;
        List<CallHistoryEntity> historyList = new ArrayList<>();
        try {
            // The number is bound as an argument. String.valueOf turns a null phone into the text
            // "null", which then matches only a stored "null" number.
            cursor = mDb.rawQuery(sql, new String[]{String.valueOf(phone)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CallHistoryEntity historyEntity = new CallHistoryEntity().loadCursor(cursor);
                    historyList.add(historyEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "queryP2PCallHistory: " + historyList.size());
        return historyList;
    }
}
