package com.tencent.qzone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Database DAO base class
 */
public abstract class BaseDAO
{
	Context c;
	public SQLiteDatabase db;
	String table;
    /**
     * Context, db and table stay unset when _c is null, so any query on such an instance fails
     * until setDAO is called with a context.
     */
    BaseDAO(Context _c , String _table)
	{
		if(_c != null)
		{
			c = _c;
			db = DataBase.getInstance(c).db;
			table = _table;
		}
	}
    
    /**
     * Rebinds this DAO to a context and table; a null context leaves the previous binding
     * untouched.
     */
    public void setDAO(Context _c , String _table)
	{
		if(_c != null)
		{
			c = _c;
			db = DataBase.getInstance(c).db;
			table = _table;
		}
	}
	/**
	 * Create tables if necessary
	 */
    public void createTable()
	{
        if(db != null)
        {
            db.execSQL(DataBase.createPortraitUrlTable);
            db.execSQL(DataBase.createProfileTable);
        }
	}

	/**
	 * Insert or update data
	 */
    public void saveOrUpate(Data data)
	{
    	// Existence is keyed on Data.id; subclasses keyed on uin override this together with
    	// isExist.
    	if(isExist(String.valueOf(data.id)))
    		update(data);
    	else
    		insert(data);
	}
    
    /**
	 * Insert or update data with bulk insert
	 */
    public void insertList(ArrayList<Data> list)
	{
    	// One transaction wraps the whole list so rows are committed together; an exception skips
    	// setTransactionSuccessful, so nothing is committed.
    	db.beginTransaction();
		try
		{
			for(int i=0;i<list.size();i++)
				saveOrUpate(list.get(i));
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
    
    /**
	 * Update data
	 */
    protected abstract void update(Data data);

	/**
	 * Insert data
	 */
    protected abstract void insert(Data data);


    /**
	 * Delete data
	 */
    public abstract void delete(Data data);


    /**
	 * Find data by its ID
	 */
    public abstract Data findById(long id);


    /**
	 * Find data matching a selection
	 */
    public abstract ArrayList<Data> getList(String selection, String[] selectionArgs);


    /**
	 * if data is exist
	 */
    public boolean isExist(String id)
	{
    	// The table name is concatenated into the SQL, only the id is bound as a parameter.
    	String sqlExist = "SELECT id" + " FROM " + 
				table + " WHERE id = ?";
		
		int count;
		Cursor cur = db.rawQuery(sqlExist, new String[] { String.valueOf(id) });
		if(cur == null)
			return false;
		count = cur.getCount();
		cur.close();
		// A missing cursor counts as not existing, so saveOrUpate then inserts.
		return count > 0 ? true : false;
	}
}
