/*
 * Single shared SQLiteOpenHelper for the qzone database. getInstance builds it once, and the
 * constructor at once opens a writable connection, kept in db, which the BaseDAO subclasses reuse.
 * When the database file is new, opening it runs onCreate, which creates the user, Profile and
 * PortraitUrl tables.
 */
package com.tencent.qzone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database manager.
 * 
 */
public class DataBase extends SQLiteOpenHelper
{
	//Database variables
	static final String DATABASE_NAME = "qzone";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade when an existing database file is opened.
	 */
	static final int DATABASE_VERSION = 1;
	
	static final String createUserTable = "CREATE TABLE IF NOT EXISTS user (id int,name char(200))";
	static final String deleteUserTable = "DROP TABLE IF EXISTS user";

	static final String createProfileTable = "CREATE TABLE IF NOT EXISTS Profile (uin int,data blob)";
	static final String deleteProfileTable = "DROP TABLE IF EXISTS Profile";
	
	//头像URL缓存
	static final String createPortraitUrlTable = "CREATE TABLE IF NOT EXISTS PortraitUrl (uin int,url char(500))";
	static final String deletePortraitUrlTable = "DROP TABLE IF EXISTS PortraitUrl";
	private static DataBase instance;
	public SQLiteDatabase db = null;
    
	private DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		if (db == null) {
			// Because the database is opened here rather than on first use, onCreate runs during
			// the first getInstance call.
			db = getWritableDatabase();
		}
	}
	
	protected static DataBase getInstance(Context c) {
		if (instance == null) {
			// Later calls ignore their Context and return this first instance.
			instance = new DataBase(c,
					DATABASE_NAME, null, DATABASE_VERSION);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createUserTable);
		db.execSQL(createProfileTable);
		db.execSQL(createPortraitUrlTable);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
