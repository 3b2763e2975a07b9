package com.ralsarex.lejia.biz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsarex.lejia.biz.VehicleApp;

/**
 * Saved login accounts in SQLite. The screens keep a single record: the last user name and the
 * password as stored (encrypted by the caller, or empty after logout).
 */
public class LoginDao {
	private static final String DB_NAME = "lejia_biz.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "login_account";
	private static final String COL_ID = "_id";
	private static final String COL_USER_NAME = "user_name";
	private static final String COL_PWD = "pwd";

	/** One helper per application object, so a new application never uses a stale database. */
	private static DbHelper sHelper;
	private static Context sHelperContext;

	private final SQLiteDatabase mDb;

	public LoginDao() {
		// The database opens here, so building a LoginDao touches disk and may create the table on
		// first use.
		mDb = getHelper(VehicleApp.getInstance()).getWritableDatabase();
	}

	private static synchronized DbHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		// The check is by identity, so any other application context object replaces the cached
		// helper.
		if (sHelper == null || sHelperContext != app) {
			sHelper = new DbHelper(app);
			sHelperContext = app;
		}
		return sHelper;
	}

	public void addLoginAccount(String userName, String pwd) {
		ContentValues values = new ContentValues();
		values.put(COL_USER_NAME, userName);
		values.put(COL_PWD, pwd);
		// This always adds a row, so one user name can be stored several times. queryLastUser
		// returns the newest.
		mDb.insert(TABLE, null, values);
	}

	/** The most recently added account, or null if none is stored. */
	public LoginAccount queryLastUser() {
		// The AUTOINCREMENT _id orders rows by insertion, so the highest id, limited to one row,
		// is the newest.
		Cursor c = mDb.query(TABLE, new String[] { COL_USER_NAME, COL_PWD }, null, null, null, null,
				COL_ID + " DESC", "1");
		try {
			if (c.moveToFirst()) {
				return new LoginAccount(c.getString(0), c.getString(1));
			}
			return null;
		} finally {
			c.close();
		}
	}

	public void updatePwdByUserName(String userName, String pwd) {
		ContentValues values = new ContentValues();
		values.put(COL_PWD, pwd);
		// This changes every row with this user name. It adds no row when none matches.
		mDb.update(TABLE, values, COL_USER_NAME + " = ?", new String[] { userName });
	}

	/**
	 * This clears every saved account, not only the last one.
	 */
	public void deleteAll() {
		mDb.delete(TABLE, null, null);
	}

	/**
	 * One saved account.
	 */
	public static class LoginAccount {
		private final String userName;
		private final String pwd;

		public LoginAccount(String userName, String pwd) {
			this.userName = userName;
			this.pwd = pwd;
		}

		public String getUserName() {
			return userName;
		}

		public String getPwd() {
			return pwd;
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_USER_NAME + " TEXT, " + COL_PWD + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
