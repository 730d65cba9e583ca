/*
 * Defines the schema of the calls table in calls.db and opens it through a private
 * SQLiteOpenHelper. open builds a new helper and returns a writable database, which creates the
 * table on first use or upgrades an older file. close closes the helper from the latest open, so
 * open must come first; otherwise close throws a NullPointerException.
 */
package com.cynonex.wave.ucm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.common.Log;

public class CallHistoryDBHelper {

	private static final String DB_NAME = "calls.db";
	public static final String TB_NAME = "calls";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files that carry a
	 * lower version.
	 */
	private static final int DB_VERSION = 2;
	public static final String ID = "_id";
	public static final String DIASPLAY_NAME = "displayname";
	public static final String NUMBER = "number";
	public static final String NUMBER_TYPE = "number_type";
	public static final String MACHED_NUMBER = "matched_number";
	public static final String DURATION = "duration";
	public static final String DATE = "date";
	public static final String CALL_TYPE = "call_type";
	public static final String MEDIA_TYPE = "media_type";
	// 0=audio，1=video
	public static final String RECORDING_FILE = "recording_file";
	public static final String IS_READ = "is_read";
	public static final String ACCOUNT_INDEX = "account";
	public static final String ACCOUNT_NAME = "account_name";
	public static final String ACCOUNT_DOMAIN = "account_domain";
	public static final String CONNECT_TYPE = "connect_type";
	private static final String TAG = CallHistoryDBHelper.class.getSimpleName();
	/**
	 * IF NOT EXISTS keeps the statement harmless when the table is already present. connect_type
	 * defaults to 0 for rows that leave it out.
	 */
	public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
			+ ID + " INTEGER  PRIMARY KEY AUTOINCREMENT,"
			+ DIASPLAY_NAME + " TEXT,"
			+ NUMBER + " TEXT,"
			+ NUMBER_TYPE + " INTEGER,"
			+ MACHED_NUMBER + " TEXT,"
			+ DURATION + " INTEGER,"
			+ DATE + " INTEGER,"
			+ CALL_TYPE + " INTEGER,"
			+ MEDIA_TYPE + " INTEGER,"
			+ RECORDING_FILE + " TEXT,"
			+ IS_READ + " INTEGER,"
			+ ACCOUNT_INDEX + " INTEGER,"
			+ ACCOUNT_NAME + " TEXT,"
			+ ACCOUNT_DOMAIN + " TEXT,"
			+ CONNECT_TYPE + " INTEGER DEFAULT 0"
			+ ");";
	
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	

	public CallHistoryDBHelper(Context context) {
		this.mContext = context;
	}
	
	public SQLiteDatabase open() {
		Log.i(TAG, "open db");
		mDatabaseHelper = new DatabaseHelper(mContext);
		// getWritableDatabase runs onCreate when the file is missing and onUpgrade when its
		// version is below DB_VERSION.
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		return db;
	}
	
	public void close() {
		Log.i(TAG, "close db");
		mDatabaseHelper.close();
	}

	public interface CALLS_TYPE {
		/** Values match Android's call log types. */
		int INCOMING_TYPE = 1;
		int OUTGOING_TYPE = 2;
		int MISSED_TYPE = 3;
	}

	public interface CALLS_MEDIA_TYPE {
		int AUDIO_TYPE = 0;
		int VIDEO_TYPE = 1;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("onUpgrade:" + DB_NAME);
			upgradeBodyTable(db, oldVersion, newVersion);
		}

		/**
		 * Left empty so a file with a higher version opens unchanged; the default SQLiteOpenHelper
		 * implementation would throw here.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
		}
		
		void upgradeBodyTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Compares with DB_VERSION, not newVersion. Going from version 1 to 2, 1 < 2, so
            // connect_type is added with default 0.
            if (oldVersion < DB_VERSION) {
                try {
                    db.execSQL("alter table " + TB_NAME + " add "+ CONNECT_TYPE + " integer DEFAULT 0");
                } catch (Exception ex) {
                    UCMLog.d(TAG, "upgradeBodyTable Exception:" + ex);
                }
            }
        }
		
		
	}

}
