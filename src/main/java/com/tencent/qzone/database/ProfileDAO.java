/*
 * Reads and writes Profile rows, each a uin key and a blob payload, through the shared database
 * handle. Rows are matched on uin rather than the inherited id, so saveOrUpate and isExist are
 * overridden to check and write by uin. The singleton from getInstance is built with a null
 * Context, which leaves db and table unset, so setDAO must be called on it before any query.
 */
package com.tencent.qzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ProfileDAO extends BaseDAO
{
	static ProfileDAO mThis = null;
	public ProfileDAO(Context _c, String _table) {
		super(_c, _table);
	}
	Context mC = null;
	
	public static ProfileDAO getInstance() {
		if(mThis == null)
			mThis = new ProfileDAO(null, null);
		return mThis;
	}

	@Override
	public void delete(Data data)
	{
		ProfileData myData = (ProfileData) data;
		db.delete(table, "uin=?",
				new String[] { String.valueOf(myData.uin) });
	}

	@Override
	public Data findById(long id)
	{
		Cursor cur = db.query(table, null, "uin=?",
				new String[] { String.valueOf(id) }, null, null, null);
        ProfileData myData = null;
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
			myData = new ProfileData();
			myData.uin = id;
			// Index 1 is the data column, since the query selects all columns in table order: uin,
			// then data.
			myData.data = cur.getBlob(1);
		}
		if (cur != null) {
			cur.close();
		}
		return myData;
	}

	@Override
	public ArrayList<Data> getList(String selection, String[] selectionArgs)
	{
		return null;
	}

	/**
	 * Insert or update data
	 */
    @Override
	public void saveOrUpate(Data data)
	{
		ProfileData myData = (ProfileData) data;
		// An existing uin leads to update, otherwise insert. For example, saving uin 100 when it
		// is absent inserts one row, and saving it again rewrites that same row.
		if(isExist(String.valueOf(myData.uin)))
			update(data);
		else
			insert(data);
	}

    
	@Override
	public boolean isExist(String uin)
	{
		int count = 0;
		Cursor cur = db.rawQuery("SELECT uin" + " FROM " + table
				+ " WHERE uin = ?", new String[] { String.valueOf(uin) });
		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}
		return count > 0 ? true : false;
	}

	@Override
	public void insert(Data data)
	{
		ProfileData myData = (ProfileData) data;
		ContentValues values = new ContentValues();
		values.put("uin", myData.uin);
		values.put("data", myData.data);
		db.insert(table, null, values);
	}

	@Override
	public void update(Data data)
	{
		ProfileData myData = (ProfileData) data;
		ContentValues values = new ContentValues();
		values.put("uin", myData.uin);
		values.put("data", myData.data);
		db.update(table, values, "uin=?",
				new String[] { String.valueOf(myData.uin) });
	}

}
