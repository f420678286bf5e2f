/*
 * Holds one row of qq_recent_buddy_cache, linking a recent-list entry to a record id whose kind is
 * BUDDYRECORD or QGROUPRECORD.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

class RecentBuddyCache implements TableData{
	
	public static final int BUDDYRECORD=1;
	public static final int QGROUPRECORD=2;
	
	long recentRecordListID;
	int recordType;
	long recordId;

	public RecentBuddyCache(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * CREATE TABLE IF NOT EXISTS "qq_recent_buddy_cache"
	 */
	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"qq_recent_buddy_cache\"" +
				" (" +
				"\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
				"\"recentRecordListID\" INTEGER," +
				"\"recordType\" INTEGER," +
				"\"recordId\" INTEGER" +
				");");
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		// The table is created here if missing, so an insert also works when checkStructure was
		// never called separately.
		checkStructure(db);
		ContentValues cv = new ContentValues();
		cv.put("recordType", recordType);
		cv.put("recentRecordListID", recentRecordListID);
		cv.put("recordId", recordId);
		// Passing "_ID" as the null-column argument lets SQLite accept a row whose values would
		// otherwise be empty.
		return db.insert("qq_recent_buddy_cache", "_ID", cv);
	}

	@Override
	public TableData readFrom(Cursor csr) {
		// The BUDDYRECORD passed to the constructor is only a placeholder; the stored recordType
		// replaces it on the next lines.
		RecentBuddyCache bl = new RecentBuddyCache(BUDDYRECORD);
		bl.recentRecordListID = csr.getLong(csr.getColumnIndex("recentRecordListID"));
		bl.recordType = csr.getInt(csr.getColumnIndex("recordType"));
		bl.recordId = csr.getLong(csr.getColumnIndex("recordId"));
		return bl;
	}
}
