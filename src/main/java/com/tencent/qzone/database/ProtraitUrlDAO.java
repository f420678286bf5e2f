/*
 * Reads and writes PortraitUrl rows, which map a uin to a URL string, through the shared database
 * handle. Lookups, updates and deletes key on uin rather than the inherited id, so saveOrUpate and
 * isExist are overridden to match on uin. getInstance builds its singleton with a null Context,
 * leaving db and table unset until setDAO supplies them.
 */
package com.tencent.qzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ProtraitUrlDAO extends BaseDAO
{
	static ProtraitUrlDAO mThis = null;
	public ProtraitUrlDAO(Context _c, String _table) {
		super(_c, _table);
	}
	Context mC = null;
	
	public static ProtraitUrlDAO getInstance() {
		if(mThis == null)
			mThis = new ProtraitUrlDAO(null, null);
		return mThis;
	}

	@Override
	public void delete(Data data)
	{
		ProtraitUrlData myData = (ProtraitUrlData) data;
		db.delete(table, "uin=?",
				new String[] { String.valueOf(myData.uin) });
	}

	@Override
	public Data findById(long id)
	{
		Cursor cur = db.query(table, null, "uin=?",
				new String[] { String.valueOf(id) }, null, null, null);
        ProtraitUrlData myData = null;
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
			myData = new ProtraitUrlData();
			myData.uin = id;
			// Index 1 is url, because the query returns every column in table order: uin, then
			// url.
			myData.url = cur.getString(1);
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
		ProtraitUrlData myData = (ProtraitUrlData) data;
		// Choosing between update and insert means repeated saves of one uin rewrite the same row
		// instead of adding rows. For example, saving uin 5 twice inserts it first and then
		// updates it.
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
		ProtraitUrlData myData = (ProtraitUrlData) data;
		ContentValues values = new ContentValues();
		values.put("uin", myData.uin);
		values.put("url", myData.url);
		db.insert(table, null, values);
	}

	@Override
	public void update(Data data)
	{
		ProtraitUrlData myData = (ProtraitUrlData) data;
		ContentValues values = new ContentValues();
		values.put("uin", myData.uin);
		values.put("url", myData.url);
		db.update(table, values, "uin=?",
				new String[] { String.valueOf(myData.uin) });
	}

}
