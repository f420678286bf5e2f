/*
 * Represents one group member, identified by uin with a nickname and face id, used as an entry of
 * the shared member cache and as a row of qq_qGroupCache.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

public class QGroupMember implements TableData {
	public long getUin() {
		return uin;
	}
	private long uin;
	String nickName = "";         //昵称
	short faceID;               //QQ表情ID
	public QGroupMember(long uin) {
		this.uin = uin;
	}		
	@Override
	public boolean equals(Object o){
		// Equality depends on uin alone, which lets the Vector-based member cache find and replace
		// an entry by uin.
		return (o!=null && o instanceof QGroupMember && ((QGroupMember)o).uin==uin);
	}
	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS qq_qGroupCache (" +
				"_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"uin INTEGER," +
				"groupMemberUin INTEGER," +
				"groupMemberNickName TEXT," +
				"face INTEGER" +
				");"
				);
	}
	
	@Override
	public long insertTo(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		// The uin column is always written as 0; the member's own number goes into groupMemberUin.
		cv.put("uin",0);
		cv.put("groupMemberUin",uin);
		cv.put("groupMemberNickName",nickName);
		cv.put("face",faceID);
		return db.insert("qq_qGroupCache", null, cv);
	}
	
	@Override
	public TableData readFrom(Cursor csr) {
		// This method fills the current object in place and returns null, so callers must read the
		// instance they passed in rather than the return value.
		uin = csr.getLong(csr.getColumnIndex("groupMemberUin"));
		nickName = csr.getString(csr.getColumnIndex("groupMemberNickName"));
		faceID = (short)csr.getInt(csr.getColumnIndex("face"));		
		return null;
	}
	public static int delete() {		
		// A null where-clause removes every row of qq_qGroupCache; the value returned is the
		// deleted row count.
		return SQLiteManager.delete(new QGroupMember(0), "qq_qGroupCache", null, null);
	}
}
