/*
 * Wraps one writable SQLite database from DBHelper for the "state" table of SetTime rows. add
 * inserts a batch, deletetime removes a row by _id, and query or queryTheCursor read every row.
 * The database opens in the constructor and stays open until closeDB, after which no other method
 * may be used.
 */
package com.jalteno.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalteno.bean.SetTime;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * add times
	 * 
	 * @param times
	 */
	public void add(List<SetTime> times) {
		// 采用事务处理，确保数据完整性
		db.beginTransaction(); // 开始事务
		// All inserts share one transaction: if any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls every row back.
		try {
			// The leading null lets SQLite assign _id, and the five values bind in column order,
			// so the table must have exactly six columns.
			for (SetTime mTime : times) {
				db.execSQL(
						"INSERT INTO state VALUES(null, ?, ?, ?,?,?)",
						new Object[] {mTime.name,mTime.inittime,mTime.finishtime,mTime.state,mTime.recoverstate});
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * delete a time
	 * 
	 * @param mTime
	 */
	public void deletetime(SetTime mTime) {
		// Matches on _id only, so the SetTime must come from query; one built with the constructor
		// has _id 0.
		db.delete("state", "_id == ?",
				new String[] {String.valueOf(mTime._id) });
	}

	/**
	 * query all times, return list
	 * 
	 * @return List<SetTime>
	 */
	public List<SetTime> query() {
		ArrayList<SetTime> times = new ArrayList<SetTime>();
		Cursor c = queryTheCursor();
		// Columns are looked up by name, so their order in the table does not matter here; an
		// empty table gives an empty list.
		while (c.moveToNext()) {
			SetTime mTime = new SetTime();
			mTime._id = c.getInt(c.getColumnIndex("_id"));
			mTime.name = c.getString(c.getColumnIndex("name"));
			mTime.inittime = c.getString(c.getColumnIndex("inittime"));
			mTime.finishtime = c.getString(c.getColumnIndex("finishtime"));
			mTime.state = c.getString(c.getColumnIndex("state"));
			mTime.recoverstate = c.getString(c
					.getColumnIndex("recoverstate"));
			times.add(mTime);
		}
		c.close();
		return times;
	}

	/**
	 * query all times, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as query does after reading.
		Cursor c = db.rawQuery("SELECT * FROM state", null);
		return c;
	}

	public void closeDB() {
		db.close();
	}
}
