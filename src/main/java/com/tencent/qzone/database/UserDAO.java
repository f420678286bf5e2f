/*
 * Reads and writes rows of the user table, keyed by the inherited id column, on the shared
 * database handle. Insert-or-update and existence checks come from BaseDAO, which tests the id
 * column before calling insert or update here.
 */
package com.tencent.qzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * UserDAO
 * 
 */
public class UserDAO extends BaseDAO
{
	public UserDAO(Context c) {
		super(c, "user");
	}

	@Override
	public void delete(Data data)
	{
		db.delete(table, "id=?",
				new String[] { String.valueOf(data.id) });
	}

	@Override
	public Data findById(long id)
	{
		Cursor cur = db.query(table, null, "id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		UserData user = null;
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
			user = new UserData();
			user.id = id;
			// Column 1 is name, as the user table is laid out id, then name.
			user.name = cur.getString(1);
		}
		if (cur != null) {
			cur.close();
		}
		return user;
	}

	@Override
	public ArrayList<Data> getList(String selection, String[] selectionArgs)
	{
		ArrayList<Data> list = null;
		Cursor cur = db.query(table, null, selection, selectionArgs, null, null, null);
		// When no rows match, the method returns null rather than an empty list.
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
			list = new ArrayList<Data>();
			do {
				UserData user = new UserData();
				// Columns are read by position, so the table must stay ordered id, name.
				user.id = cur.getLong(0);
				user.name = cur.getString(1);
				list.add(user);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	@Override
	public void insert(Data data)
	{
		ContentValues values = new ContentValues();
		values.put("name", ((UserData)data).name);
		values.put("id", data.id);
		db.insert(table, null, values);
	}

	@Override
	public void update(Data data)
	{
		ContentValues values = new ContentValues();
		values.put("name", ((UserData)data).name);
		values.put("id", data.id);
		db.update(table, values, "id=?",
				new String[] { String.valueOf(data.id) });
	}

}
