/*
 * Keeps a buddy search table in the SQLite database obtained from SQLiteManager. Each row holds a
 * buddy's uin, display name, nickname, the full-spell forms of both names and a display text of
 * "name (uin)". startSearchDB hands over a buddy vector and starts a background thread, which
 * clears the table and inserts one buddy every 50 ms; if a new list arrives mid-pass, it starts
 * the pass again. All methods share one static database handle: getSQLiteDatabase opens it lazily
 * and creates the table, and closeSearchDB closes it and stops the thread.
 */
package com.tencent.gqq2010.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.q1.CnToSpell;

import java.util.Enumeration;
import java.util.Vector;

public class SearchDBTools {
	//DB
	public static final String DATABASE_NAME 			= "buddyList";
	public static final String FTS_VIRTUAL_TABLE 		= "buddytable";
	/**
	 * Columns have no declared types, so SQLite stores whatever values are put in them, and IF NOT
	 * EXISTS lets this run on every open.
	 */
	public static final String FTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
		+ FTS_VIRTUAL_TABLE
		+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		+ SearchDBTools.KEY_UIN + ", "
		+ SearchDBTools.KEY_NAME + ", "
		+ SearchDBTools.KEY_PINYIN_NAME + ", "
		+ SearchDBTools.KEY_NICKNAME + ", "
		+ SearchDBTools.KEY_PINYIN_NICKNAME + ", "
		+ SearchDBTools.KEY_SHOW + ");";
	
	//DB Columns
	public static final String KEY_UIN 					= "suggest_intent_data_id";
	public static final String KEY_NAME 				= "altername";
	public static final String KEY_PINYIN_NAME 			= "pinyin_altername";
	public static final String KEY_NICKNAME 			= "nickname";
	public static final String KEY_PINYIN_NICKNAME 		= "pinyin_nickname";
	/**
	 * KEY_UIN and KEY_SHOW carry the names of Android SearchManager's suggestion columns for
	 * intent data id and text 1.
	 */
	public static final String KEY_SHOW 				= "suggest_text_1";

    /**
     * Shared by every method and the builder thread; set to null by closeSearchDB, after which the
     * next getSQLiteDatabase reopens it.
     */
    private static SQLiteDatabase database;
    
    /**
     * Opens the database if needed, ensures the table exists and deletes every row, so callers
     * always get an empty table.
     */
    public static SQLiteDatabase createBuddyDB()
    { 
        getSQLiteDatabase();
	    database.execSQL(FTS_TABLE_CREATE);
	    database.delete(FTS_VIRTUAL_TABLE, null, null);
        return database;
    }
    
    /**
     * The name and nickname columns are set only when non-empty, and each spelled form only when
     * its conversion is non-empty. Omitted keys become NULL on insert and stay unchanged on
     * update. The uin column is not set here, because updateSearchDB uses it as the match key. The
     * display text uses getName(), so a name "Tom" with uin 12345 gives "Tom (12345)".
     */
    private static ContentValues getContentValues(BuddyRecord buddy)
    {
        ContentValues initialValues = new ContentValues();
        String altername = buddy.getAlterName();
        if(altername != null && altername.length() > 0){
        	initialValues.put(SearchDBTools.KEY_NAME, altername);
        	altername = CnToSpell.getFullSpell(altername);
        	if(altername != null && altername.length() > 0){
        		initialValues.put(SearchDBTools.KEY_PINYIN_NAME, altername);
        	}
        }
        String nickname = buddy.getNickname() ;
        if(nickname != null && nickname.length() > 0){
        	initialValues.put(SearchDBTools.KEY_NICKNAME, nickname);
        	nickname = CnToSpell.getFullSpell(nickname);
        	if(nickname != null && nickname.length() > 0){
        		initialValues.put(SearchDBTools.KEY_PINYIN_NICKNAME, nickname);
            }
        }
	    String uinstr = new StringBuilder().append(buddy.getName())
	    		.append(" (").append(buddy.getUin()).append(")").toString();
	    initialValues.put(SearchDBTools.KEY_SHOW, uinstr);
        return initialValues;
    }
    /**
     * insert returns the new row id or -1, so any id above 0 counts as success. Exceptions are
     * swallowed and give false, which also ends the builder thread.
     */
    public static boolean insertToSearchDB(BuddyRecord buddy)
    { 
        ContentValues initialValues = getContentValues(buddy);
        initialValues.put(SearchDBTools.KEY_UIN, Long.toString(buddy.getUin()));
        boolean isInsertOk = false; 
        try{
        	isInsertOk = getSQLiteDatabase().insert(FTS_VIRTUAL_TABLE, "_id", initialValues) > 0 ? true : false; 
        }catch (Exception e) {
		}
        return isInsertOk;
    }
    /**
     * Returns the update result only, so it returns false when no row matched, even if the
     * fallback insert then succeeds.
     */
    public static boolean updateSearchDB(BuddyRecord buddy)
    {  
        ContentValues updateValues = getContentValues(buddy);
		boolean isupdatesucc;

		isupdatesucc = (getSQLiteDatabase().update(FTS_VIRTUAL_TABLE, updateValues,
               KEY_UIN + "=?", new String[] {String.valueOf(buddy.getUin())}) > 0) ? true:false;

		if (!isupdatesucc){
			insertToSearchDB(buddy);
		}
		return isupdatesucc;
    }
    
    
    
    /**
     * Caller-owned vector; the builder thread reads it element by element while holding its lock.
     */
    static Vector<BuddyRecord> buddyList;
	/**
	 * isChanged makes the builder start a new pass. isExit, set by free and closeSearchDB, ends
	 * the current pass early.
	 */
	static boolean isChanged = false;
	static boolean isExit = false;
	/**
	 * Empties the caller's own vector too, because the class keeps a reference to it.
	 */
	public static void free()
	{
		isExit = true;
		if (buddyList != null)
		{
			buddyList.removeAllElements();
		}
	}

	static Thread thread;
	/**
	 * If the builder thread is alive, this only swaps in the new list and raises isChanged, so the
	 * running pass stops and restarts with that list. Otherwise it clears the table and starts a
	 * new thread.
	 */
	public static void startSearchDB(Vector<BuddyRecord> buddyList)
    { 
		SearchDBTools.buddyList = buddyList;
    	isChanged = true;
    	if(thread==null || !thread.isAlive())
    	{
    		isExit = false;
    		createBuddyDB();
    		thread=new Thread()
    		{
    			public void run()
    			{
    				while (isChanged)
					{
    					// Cleared before the pass, so a change that arrives during the pass sets
    					// it again and causes one more pass.
    					isChanged = false;
    					if (SearchDBTools.buddyList != null)
    					{
    						getSQLiteDatabase().delete(FTS_VIRTUAL_TABLE, null, null);
    						Vector<BuddyRecord> list = SearchDBTools.buddyList;
    						Enumeration<BuddyRecord> it = list.elements();
    						// Each element is taken under the list's lock, since other code may
    						// modify it.
    						while (!isChanged && !isExit){ 
    							BuddyRecord buddy;
    							synchronized (list)
    							{
    								// The check and the fetch share one lock hold, so no other
    								// code can change the vector between them.
    								if (!it.hasMoreElements())
    									break;
    								buddy = it.nextElement();
    							}
    							// One failed insert ends the thread. A later startSearchDB starts
    							// a new one because isAlive() is then false.
    							if(!insertToSearchDB(buddy))
    								return;
    							// Waits on the thread object itself; nothing in this class
    							// notifies it, so this is a 50 ms pause between inserts.
    							synchronized (this) 
    					        { 
    								try 
	    					    	{
    									wait(50);
	    					    	} catch (InterruptedException e) 
	    					    	{
	    					    		e.printStackTrace();
	    					    	}
    					        }
							}
    					}
					}
    			 
    			}
    		};
    		thread.start(); 
    	}
    }
    /**
     * 更新好友名称
     * @param uin
     * @param newname
     */
    public static void updateSearchDB(long uin,String newname){
    	 // Matches rows by the uin text and sets the display text from newname. For example, uin
    	 // 10001 with newname "Amy" gives "Amy (10001)".
    	 ContentValues args = new ContentValues();
		 args.put(SearchDBTools.KEY_NAME, newname);
		 args.put(SearchDBTools.KEY_PINYIN_NAME, CnToSpell.getFullSpell(newname));
		 String uinstr = new StringBuilder().append(newname)
	    		.append(" (").append(uin).append(")").toString();
		 args.put(SearchDBTools.KEY_SHOW, uinstr);
		 getSQLiteDatabase().update(FTS_VIRTUAL_TABLE, args,   KEY_UIN + "=" + "\'" +   uin + "\'", null);
    }
    /**
     * 删除搜索库中数据
     * @param uin
     */
    public static void deleteSearchDB(long uin){
    	// Blanks every column instead of removing the row. The uin becomes "", so later lookups by
    	// this uin no longer find it.
    	ContentValues args = new ContentValues();
		 args.put(SearchDBTools.KEY_UIN, "");
		 args.put(SearchDBTools.KEY_NAME, "");
		 args.put(SearchDBTools.KEY_PINYIN_NAME, "");	
		 args.put(SearchDBTools.KEY_NICKNAME, "");
		 args.put(SearchDBTools.KEY_PINYIN_NICKNAME, "");
		 args.put(SearchDBTools.KEY_SHOW, "");
		 getSQLiteDatabase().update(FTS_VIRTUAL_TABLE, args,   KEY_UIN + "=" + "\'" +   uin + "\'", null);
    }
    /**
     * 得到sqlite数据库实例
     */
    public static SQLiteDatabase getSQLiteDatabase() 
    {
        // Reopening also runs the CREATE statement, so a handle reopened after closeSearchDB
        // always has the table.
        if (database == null || !database.isOpen()) 
        {
            database = SQLiteManager.getMemoryWritableDatabase();
            database.execSQL(FTS_TABLE_CREATE);
        }
        return database;
    }
    /**
     * 删除表
     */
    public static void removeSearchDB() {
    	// No IF EXISTS, so the drop throws if the table is already gone.
    	getSQLiteDatabase().execSQL("drop table " + FTS_VIRTUAL_TABLE);
	}
    public static void closeSearchDB(){
    	// Stops the builder's inner loop before the handle it writes through is closed.
    	isExit = true;
    	if(database != null){
    		if(database.isOpen())
    			database.close();
    		database = null;
    	}
    }
}
