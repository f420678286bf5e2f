/*
 * Stores single typed values in one SQLite table, one row per integer key, with separate columns
 * for text, integer and blob data. Each setter first updates only its own column in rows matching
 * the key and, when that reports zero rows, inserts a new row through the nested record class,
 * which creates the table if it is absent. Each getter loads one row for the key and records in
 * the shared static error code whether a row was found, so getErrorCode reflects only the most
 * recent getter call.
 */
package com.tencent.gqq2010.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

/**
 * 基本数据类型的存储管理器
 */
public class CollectiveDataManager 
{
	public static final String TABLENAME = "qq_collectiveData";
	/**
	 * Set only by the getters, never by the setters; it is one static value shared by every
	 * caller.
	 */
	private static int errorCode = 0;
	private static final int SUCCESS = 0;
	private static final int VARIABLE_NOT_FOUND = 1;
	
	public static void setLong(int key, long param)
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("integerValue", Long.valueOf(param));
		int rs = SQLiteManager.update(new CollectiveData(), TABLENAME,values,"key=?", new String[]{String.valueOf(key)});
		// Zero updated rows means no row holds this key yet, so a full row is inserted; running
		// the update first means an existing key is changed rather than duplicated.
		if(rs==0)
		{
			CollectiveData cd = new CollectiveData();
			cd.key = key;
			cd.integerValue = param;
			cd.insertTo(db);
		}
	}
	
	/**
	 * Returns 0 both for a stored 0 and for a missing key; only getErrorCode tells the two apart.
	 */
	public static long getLong(int key)
	{
		CollectiveData data = (CollectiveData)SQLiteManager.querySingle(new CollectiveData(), TABLENAME, null,"key=?", new  String[]{String.valueOf(key)});
		if(data!=null)
		{
			errorCode = SUCCESS;
			return data.integerValue;
		}
		else
		{
			errorCode = VARIABLE_NOT_FOUND;
			return 0;
		}
	}
	
	public static void setBoolean(int key, boolean param)
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("integerValue", String.valueOf(param?1:0));
		int rs = SQLiteManager.update(new CollectiveData(), TABLENAME,values,"key=?", new String[]{String.valueOf(key)});
		if(rs==0)
		{
			CollectiveData cd = new CollectiveData();
			cd.key = key;
			cd.integerValue = (param?1:0);
			cd.insertTo(db);
		}
	}
	
	/**
	 * Any nonzero integerValue reads as true, so a key written with setLong(key, 5) reads back
	 * true here.
	 */
	public static boolean getBoolean(int key)
	{
		CollectiveData data = (CollectiveData)SQLiteManager.querySingle(new CollectiveData(), TABLENAME, null, "key=?", new String[]{String.valueOf(key)});
		if(data!=null)
		{
			errorCode = SUCCESS;
			return (data.integerValue!=0);
		}
		else
		{
			errorCode = VARIABLE_NOT_FOUND;
			return false;
		}
	}
	
	public static void setString(int key, String param)
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("textValue", param);
		int rs = SQLiteManager.update(new CollectiveData(), TABLENAME,values,"key=?", new String[]{String.valueOf(key)});
		if(rs==0)
		{
			CollectiveData cd = new CollectiveData();
			cd.key = key;
			cd.textValue = param;
			cd.insertTo(db);
		}
	}
	
	/**
	 * Also returns null for a found row whose textValue is null, such as one created by setLong,
	 * with errorCode still SUCCESS.
	 */
	public static String getString(int key)
	{
		CollectiveData data = (CollectiveData)SQLiteManager.querySingle(new CollectiveData(), TABLENAME, null, "key=?", new   String[]{String.valueOf(key)});
		if(data!=null)
		{
			errorCode = SUCCESS;
			return data.textValue;
		}
		else
		{
			errorCode = VARIABLE_NOT_FOUND;
			return null;
		}
		
	}
	
	public static void setByteArray(int key, byte[] param)
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bloBValue", param);
		int rs = SQLiteManager.update(new CollectiveData(), TABLENAME,values,"key=?",new String[]{String.valueOf(key)});
		if(rs==0)
		{
			CollectiveData cd = new CollectiveData();
			cd.key = key;
			cd.bloBValue = param;
			cd.insertTo(db);
		}
	}
	
	public static byte[] getByteArray(int key)
	{
		CollectiveData data = (CollectiveData)SQLiteManager.querySingle(new CollectiveData(), TABLENAME, null, "key=?", new  String[]{String.valueOf(key)});
		if(data!=null)
		{
			errorCode = SUCCESS;
			return data.bloBValue;
		}
		else
		{
			errorCode  = VARIABLE_NOT_FOUND;
			return null;
		}
	}
	
	/**
	 * The chars are kept as a String in textValue, so setString and setChars on the same key
	 * overwrite each other.
	 */
	public static void setChars(int key, char[] param)
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("textValue", new String(param));
		int rs = SQLiteManager.update(new CollectiveData(), TABLENAME,values,"key=?", new String[]{String.valueOf(key)});
		if(rs==0)
		{
			CollectiveData cd = new CollectiveData();
			cd.key = key;
			cd.textValue = new String(param);
			cd.insertTo(db);
		}
	}
	
	public static char[] getChars(int key)
	{
		CollectiveData data = (CollectiveData)SQLiteManager.querySingle(new CollectiveData(), TABLENAME, null, "key=?", new  String[]{String.valueOf(key)});
		if(data!=null)
		{
			errorCode = SUCCESS;
			return data.textValue.toCharArray();
		}
		else
		{
			errorCode = VARIABLE_NOT_FOUND;
			return null;
		}
	}

	/**
	 * 返回错误码，用于提示是否成功
	 * @return
	 */
	public static int getErrorCode()
	{
		return errorCode;
	}

	public static class CollectiveData implements TableData
	{
		/**
		 * Cursor column positions in the table's declared order, where _ID is 0; readFrom reads by
		 * these positions, so they must follow the CREATE TABLE order.
		 */
		public static final int KEY = 1;
		public static final int TEXTVALUE = 2;
		public static final int INTEGERVALUE = 3;
		public static final int BLOBVALUE = 4;
		
		private int key;
		private String textValue;
		private long integerValue;
		private byte[] bloBValue;

		/**
		 * IF NOT EXISTS makes this a no-op once the table exists, so insertTo can call it before
		 * every insert.
		 */
		public void checkStructure(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS "+CollectiveDataManager.TABLENAME+" (_ID INTEGER PRIMARY KEY autoincrement" +
					",key INTEGER" +
					",textValue TEXT" +
					",integerValue INTEGER" +
					",bloBValue BLOB" +
					",realValue REAL);");
		}

		public long insertTo(SQLiteDatabase db)
		{
			checkStructure(db);
			ContentValues values = new ContentValues();
			values.put("key", Integer.valueOf(key));
			values.put("integerValue",Long.valueOf(integerValue));
			values.put("textValue", textValue);
			values.put("bloBValue", bloBValue);
			return db.insert(CollectiveDataManager.TABLENAME, null, values);
		}

		/**
		 * The values go into a new instance rather than this one; a null cursor yields null.
		 */
		public TableData readFrom(Cursor cursor)
		{
			CollectiveData record = new CollectiveData();
			if(cursor==null)
			{ return null;  }
			else
			{
				record.key = cursor.getInt(KEY);
				record.integerValue = cursor.getLong(INTEGERVALUE);
				record.textValue = cursor.getString(TEXTVALUE);
				record.bloBValue = cursor.getBlob(BLOBVALUE);
				return record;
			}
		}
	}
}
