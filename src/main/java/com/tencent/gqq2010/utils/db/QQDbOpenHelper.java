/*
 * Opens one named SQLite database in one of two ways: through the standard open-helper path, or,
 * when isSD is set, directly by file path, keeping that handle in sdDB. An upgrade drops every
 * table whose name starts with "qq". onCreate makes no tables, so tables come from the record
 * classes' own structure checks. checkedSet is filled by SQLiteManager to remember which record
 * classes it has already checked for this helper.
 */
package com.tencent.gqq2010.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QQDbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	public boolean isSD;
	private String dbName;
	private SQLiteDatabase sdDB;
	Map<String, String> checkedSet = new ConcurrentHashMap<String, String>();
	
	QQDbOpenHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		dbName = name;
	}
	
	public String getDbName() {
		return dbName;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Cursor cursor = db.query("sqlite_master", new String[]{"\"name\""},
				"type=?", new String[]{"table"}, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
			do {
				String tableName = cursor.getString(0);
				if(tableName.startsWith("qq")) {
					String drop = "DROP TABLE " + tableName;
					db.execSQL(drop);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	@Override
	protected void finalize() {
		try {
			close();
		}catch(Exception e) {}
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		if (isSD) {
			if (sdDB == null || !sdDB.isOpen()) {
				// In SD mode dbName is treated as a file path, and the open-helper version and
				// upgrade handling is bypassed.
				sdDB = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}
			db = sdDB;
		} else {
			db = super.getWritableDatabase();
		}

		return db;
	}

	@Override
	public void close() {
		if (isSD) {
			if (sdDB != null && sdDB.isOpen()) {
				sdDB.close();
			}
			sdDB = null;
		} else {
			super.close();
		}
	}

}
