/*
 * Opens the app's SQLite database and creates its single user table the first time it is opened.
 * update and insert take a DataType, map it to a table name through getTableName and run against
 * the writable database.
 */
package com.dream.smartcommunity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dream.smartcommunity.database.Store.UserColumns;

/**
 * The app's local database: the logged-in user's row (columns of Store.UserColumns).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "smart_community.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the user table and every row
	 * in it.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_USER = "user";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID is the autoincrement key and the two flags are INTEGER; every other column is TEXT.
		db.execSQL("CREATE TABLE " + TABLE_USER + " ("
				+ UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ UserColumns.ACCOUNT + " TEXT,"
				+ UserColumns.USER_ID + " TEXT,"
				+ UserColumns.USER_NAME + " TEXT,"
				+ UserColumns.PASSWORD + " TEXT,"
				+ UserColumns.NICK_NAME + " TEXT,"
				+ UserColumns.AVATAR + " TEXT,"
				+ UserColumns.PHONE + " TEXT,"
				+ UserColumns.EMAIL + " TEXT,"
				+ UserColumns.SEX + " TEXT,"
				+ UserColumns.BIRTHDAY + " TEXT,"
				+ UserColumns.ACCESS_TOKEN + " TEXT,"
				+ UserColumns.CREATE_TIME + " TEXT,"
				+ UserColumns.IS_AUTO_LOGIN + " INTEGER,"
				+ UserColumns.IS_REMEMBER_PASSWORD + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table rather than migrating it, so stored user rows are lost on a version
		// change; onCreate then rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		onCreate(db);
	}

	/**
	 * Updates the rows of the type's table that match where (all rows when null); returns how
	 * many changed.
	 */
	public int update(DataType type, ContentValues values, String whereClause, String[] whereArgs) {
		// getWritableDatabase opens or creates the file on first use, which may run onCreate or
		// onUpgrade before the update.
		return getWritableDatabase().update(getTableName(type), values, whereClause, whereArgs);
	}

	/**
	 * Inserts a row; returns its row id, or -1 on failure.
	 */
	public long insert(DataType type, ContentValues values) {
		return getWritableDatabase().insert(getTableName(type), null, values);
	}

	private String getTableName(DataType type) {
		// Every DataType, including any value added later, falls through to the user table.
		switch (type) {
		case USER:
		default:
			return TABLE_USER;
		}
	}
}
