/*
 * Opens or creates the SQLite database state.db at version 1, with one table named state whose
 * columns are all text apart from the autoincrement id.
 */
package com.jalteno.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "state.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matches DBManager's INSERT: _id, name, inittime, finishtime, state, recoverstate.
		db.execSQL("CREATE TABLE IF NOT EXISTS state"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, inittime VARCHAR,"
				+ " finishtime VARCHAR, state VARCHAR, recoverstate VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
