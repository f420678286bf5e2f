/*
 * Holds process-wide SQLite helpers for three databases: a default one, an in-memory one and one
 * under the external storage directory. It wraps insert, query, count, delete, update and replace
 * around TableData records. Helpers are created lazily from the stored context; setContext closes
 * them all and runs init again. Before any operation, each record class is checked once per helper
 * through checkStructure, which lets the record prepare its table. Inserts can also be queued and
 * written by a single background thread that waits on the shared queue.
 */
package com.tencent.gqq2010.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.utils.SearchDBTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SQLiteManager {

	private static final String tag = "SQLiteManager";
	private static final String DATABASE_NAME = "QQ_database";
	/**
	 * Data directory under the external storage root; SD_CARD_DATABASE is the database file path
	 * inside it.
	 */
	private static String SD_CARD_PATH = new StringBuilder(Environment
			.getExternalStorageDirectory().getPath()).append(
			"/Tencent/QQ/data").toString();
	private static String SD_CARD_DATABASE = new StringBuilder(
			SD_CARD_PATH).append("/").append(DATABASE_NAME).toString();
	private static QQDbOpenHelper helper;

	/**
	 * 内存数据的类型
	 */
	private static QQDbOpenHelper helper_mem;
	private static QQDbOpenHelper helper_sd;

	private static Context context;

	/**
	 * Set by hasSDCard() and cleared when the SD database fails to open; it decides which database
	 * the SD getters return.
	 */
	public static boolean hasSDCard;

	/**
	 * Pending asynchronous inserts, each a map holding the target database under "db" and the
	 * record under "data"; it is also the lock and wait object for the writer thread.
	 */
	private static Vector<HashMap> dbQue;

	private static Thread writeDbThread;
	/**
	 * Set by stopWriteDbThread; the writer thread reads it only after the queue becomes non-empty.
	 */
	private static boolean isExitWriteThread;
	/**
	 * Page size, in rows, that moveTable uses when copying.
	 */
	private static final int MAX_ROW_SIZE = 10000;

	/**
	 * A null context is ignored; otherwise every helper is closed and dropped so it is rebuilt
	 * against the new context, then init checks the SD card again.
	 */
	public static void setContext(Context c) {
		if (c != null) {
			context = c;
			closeDatabase();
			init();
		}
	}
	
	//临时设置context，注意没有关闭之前，不可再使用的helper
	public static void setTmpContext(Context c) {
		// Unlike setContext, helpers that already exist keep the context they were built with.
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static void init() {
		// Opens the SD database right away, falling back to the default one if that fails, then on
		// a background thread makes sure the data directory and file exist and, if so, runs
		// MsgRecord.moveMsgTableToSD.
		if (hasSDCard()) {
			getSDCardWritableDatabase();
			new Thread() {
				@Override
				public void run() {
					if (createSDDB()) {
						// 同时移动其他pim中数据db
						MsgRecord.moveMsgTableToSD();
					}
				}
			}.start();
		}
		// Clears the exit flag so a writer thread started later by asyncInsert keeps running.
		isExitWriteThread = false;
	}

	private static void startWriteDbThread() {
		writeDbThread = new Thread() {
			@Override
			public void run() {
				// Entries are taken in first-in, first-out order and written while the dbQue lock
				// is held, so asyncInsert callers wait during each write.
				while (true) {
					synchronized (dbQue) {
						// The loop guards against spurious wake-ups; an interrupt is logged and
						// waiting resumes.
						while(dbQue.size() <= 0) {
							try {
								dbQue.wait();
							} catch(InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(isExitWriteThread) {
							return;
						}
						HashMap ele = dbQue.firstElement();
						dbQue.remove(ele);
						SQLiteDatabase db = (SQLiteDatabase)ele.get("db");
						TableData data = (TableData)ele.get("data");
						// A negative result from insertTo counts as failure, and the record is
						// then tried once more on the default database.
						if(data.insertTo(db) < 0) {
							db = getWritableDatabase();
							data.insertTo(db);
						}
					}
				}
			}
		};
		writeDbThread.start();
	}

	private static void stopWriteDbThread() {
		// notifyAll wakes the writer so it can see the flag; dbQue is still null if nothing was
		// ever queued.
		isExitWriteThread = true;
		if (dbQue != null) {
			synchronized (dbQue) {
				dbQue.notifyAll();
			}
		}
	}

	/**
	 * Returns false only when createNewFile throws; an existing file counts as success.
	 */
	private static boolean createSDDB() {
		File sdDbPath = new File(SD_CARD_PATH);
		if (!sdDbPath.exists()) {
			sdDbPath.mkdirs();
		}
		File sdDbFile = new File(SD_CARD_DATABASE);
		if (!sdDbFile.exists()) {
			try {
				sdDbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public static SQLiteDatabase getWritableDatabase() {
		return getDefaultHelper().getWritableDatabase();
	}
	
	public static SQLiteDatabase getMemoryWritableDatabase() {
	    return getMemoryHelper().getWritableDatabase();
	}

	public static SQLiteDatabase getSDCardWritableDatabase() {
		// On SQLiteException the SD helper leaves SD mode and hasSDCard is cleared, so this call
		// and later ones return the default database until the flag is set again.
		if (hasSDCard) {
			try {
				return getSDCardHelper().getWritableDatabase();
			} catch (SQLiteException e) {
				getSDCardHelper().isSD = false;
				hasSDCard = false;
			}
		}
		return getWritableDatabase();
	}

	private static boolean hasSDCard() {
		String state = Environment.getExternalStorageState();
		// Being mounted is not enough: after reserving 4 blocks, at least 1048576 bytes must be
		// free. With 4096-byte blocks, 260 available blocks give 256 * 4096 = 1048576, which
		// passes; 259 blocks give 1044480, which fails.
		hasSDCard = Environment.MEDIA_MOUNTED.equals(state);
		// 检测sd卡剩余空间（>1M）
		if (hasSDCard) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks() - 4;
			long size = blocks * blockSize;
			if (size < 1048576) {
				hasSDCard = false;
			}

		}
		return hasSDCard;
	}

	public static QQDbOpenHelper getDefaultHelper() {
		// Created on first use; throws if no context has been supplied. closeDatabase sets it back
		// to null.
		if (helper == null) {
			if (context == null) {
				throw new RuntimeException("context not set");
			}
			helper = new QQDbOpenHelper(context, DATABASE_NAME);
		}
		return helper;
	}
	
	public static QQDbOpenHelper getMemoryHelper() {
	    if (helper_mem == null) {
            if (context == null) {
                throw new RuntimeException("context not set");
            }
            // A null name makes the open helper use an in-memory database, which is lost when the
            // helper closes.
            helper_mem = new QQDbOpenHelper(context, null);
        }
        return helper_mem;
	}

	public static QQDbOpenHelper getSDCardHelper() {
		if (helper_sd == null) {
			if (context == null) {
				throw new RuntimeException("context not set");
			}
			helper_sd = new QQDbOpenHelper(context, SD_CARD_DATABASE);
			// Marked as SD so that its getWritableDatabase opens SD_CARD_DATABASE directly by
			// path.
			helper_sd.isSD = true;
		}
		return helper_sd;
	}

	public static QQDbOpenHelper getSDCardHelperIfAlive() {
		// Falls back to the default helper whenever hasSDCard is false, including after a failed
		// SD open.
		if (hasSDCard) {
			return getSDCardHelper();
		}
		return getDefaultHelper();
	}

	public static void setHasSDCard(boolean sdStatus) {
		hasSDCard = sdStatus;
	}

	public static void closeDatabase() {
		// Signals the writer thread first, then closes and forgets each helper so the next getter
		// rebuilds it, and finally calls SearchDBTools.closeSearchDB.
		stopWriteDbThread();
		if (helper != null) {
			helper.close();
			helper = null;
		}
		if (helper_mem != null) {
		    helper_mem.close();
		    helper_mem = null;
		}
		if (helper_sd != null) {
			helper_sd.close();
			helper_sd = null;
		}
		SearchDBTools.closeSearchDB();
	}

	public static long add(TableData data) {
		// Returns -1 when the default database cannot be opened; otherwise it returns insertTo's
		// result.
		if (checkStructure(getDefaultHelper(), data)) {
			SQLiteDatabase db = getWritableDatabase();
			return data.insertTo(db);
		} 
		return -1;
	}

	/**
	 * Returns false only when the database cannot be opened. checkedSet is keyed by the record's
	 * class name, so each class runs its checkStructure once per helper instance; a helper rebuilt
	 * after closeDatabase starts with an empty set.
	 */
	private static boolean checkStructure(QQDbOpenHelper helper, TableData data) {
		SQLiteDatabase db = getWritableDatabase(helper);
		if (db == null) {
			return false;
		}

		String key = data.getClass().getCanonicalName();
		if (!helper.checkedSet.containsKey(key)) {
			data.checkStructure(db);
			helper.checkedSet.put(key.toString(), key);
		}
		return true;
	}

	private static SQLiteDatabase getWritableDatabase(QQDbOpenHelper helper) {
		SQLiteDatabase db = null;
		// Any exception while opening is swallowed and reported as null.
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException e) {

		} catch (Exception e) {

		}
		return db;
	}

	public static List<TableData> query(QQDbOpenHelper helper,
			TableData oriTableData, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {

		List<TableData> result = new ArrayList<TableData>();
		// A null helper or a database that cannot be opened yields an empty list, never null.
		if (helper != null && checkStructure(helper, oriTableData)) {
			SQLiteDatabase db = getWritableDatabase(helper);
			Cursor cur = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			// Each row becomes a new record through readFrom on the prototype record, in cursor
			// order.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					TableData tableData = oriTableData.readFrom(cur);
					result.add(tableData);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return result;
	}
	
	/**
	 * 如果没有预设orderby，就需要在这里指定，否则分页会很乱。
	 */
	public static List<TableData> queryByPage(QQDbOpenHelper helper,
			TableData oriTableData, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, int page, int pageSize, int offset) {
		// Builds the LIMIT text. It is empty when pageSize <= 0 (no limit), or just the page size
		// for the first page with no offset. Otherwise it is "skip,count" with skip = offset +
		// (page - 1) * pageSize; page 3, pageSize 20 and offset 5 give "45,20".
		String limit = "";
		if (pageSize > 0) {
			if (page <= 1 && offset <= 0) {
				limit = pageSize + "";
			} else {
				limit = (offset + (page - 1) * pageSize) + "";
				limit += "," + pageSize;
			}
		}
		return SQLiteManager.query(helper, oriTableData, table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
    public static int querySimpleCount(QQDbOpenHelper helper,
            TableData oriTableData, String table,
            String where,
            String[] selectionArgs) {
        int count = 0;
        if (helper != null && checkStructure(helper, oriTableData)) {
            SQLiteDatabase db = getWritableDatabase(helper);
            // where is pasted into the SQL, so it must be a non-empty condition; its ?
            // placeholders are bound from selectionArgs. The result is 0 when the database cannot
            // be opened.
            Cursor cur = db.rawQuery("SELECT count(*) FROM " + table + " WHERE " + where, selectionArgs);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                count = cur.getInt(0);
            }
            cur.close();
        }

        return count;
    }

	public static TableData querySingle(QQDbOpenHelper helper,
			TableData oriTableData, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<TableData> result = query(helper, oriTableData, table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		// Returns the first row's record, or null when there are no rows; the limit is passed
		// through unchanged.
		return result != null && result.size() > 0 ? result.get(0) : null;
	}

	public static TableData querySingle(QQDbOpenHelper helper,
			TableData oriTableData, String table, String[] columns,
			String selection, String[] selectionArgs) {
		return querySingle(helper, oriTableData, table, columns, selection,
				selectionArgs, null, null, null, null);
	}

	public static int delete(QQDbOpenHelper helper, TableData oriTableData, String table, String whereClause,
			String[] whereArgs) {
		// -1 means the database could not be opened, which is distinct from 0 rows deleted.
		int result = -1;
		if (helper != null && checkStructure(helper, oriTableData)) {
			SQLiteDatabase db = getWritableDatabase(helper);
			result = db.delete(table, whereClause, whereArgs);
		}
		return result;
	}

	public static int update(QQDbOpenHelper helper, TableData oriTableData, String table, 
	                         ContentValues values, String whereClause, String[] whereArgs) {
		// Returns 0 both when no row matched and when the database could not be opened.
		int result = 0;
		if (helper != null && checkStructure(helper, oriTableData)) {
			SQLiteDatabase db = getWritableDatabase(helper);
			result = db.update(table, values, whereClause, whereArgs);
		}
		return result;
	}

	public static long replace(QQDbOpenHelper helper, TableData oriTableData, String table, 
	                           String nullColumnHack, ContentValues initialValues) {
		// Returns 0 when the database could not be opened; SQLiteDatabase.replace itself returns
		// the row id, or -1 on error.
		long result = 0;
		if (helper != null && checkStructure(helper, oriTableData)) {
			SQLiteDatabase db = getWritableDatabase(helper);
			result = db.replace(table, nullColumnHack, initialValues);
		}
		return result;
	}

	/**
	 * Each overload from here on, which takes no helper argument, works on the default database.
	 */
	public static List<TableData> query(TableData oriTableData, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return query(getDefaultHelper(), oriTableData, table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public static int querySimpleCount(TableData oriTableData, String table,
            String where, String[] selectionArgs) {
        return querySimpleCount(getDefaultHelper(), oriTableData, table, where, selectionArgs);
	}

	public static TableData querySingle(TableData oriTableData, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return querySingle(getDefaultHelper(), oriTableData, table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public static TableData querySingle(TableData oriTableData, String table,
			String[] columns, String selection, String[] selectionArgs) {
		return querySingle(getDefaultHelper(), oriTableData, table, columns,
				selection, selectionArgs, null, null, null, null);
	}

	public static int delete(TableData oriTableData, String table, String whereClause,
			String[] whereArgs) {
		return delete(getDefaultHelper(), oriTableData, table, whereClause, whereArgs);
	}

	public static int update(TableData oriTableData, String table, ContentValues values, 
	                         String whereClause, String[] whereArgs) {
		return update(getDefaultHelper(), oriTableData, table, values, whereClause, whereArgs);
	}

	public static long replace(TableData oriTableData, String table, String nullColumnHack,
                               ContentValues initialValues) {
		return replace(getDefaultHelper(), oriTableData, table, nullColumnHack,
				initialValues);
	}

	/**
	 * Copies the table in pages of MAX_ROW_SIZE rows, then empties it in the old database if every
	 * row was copied. Returns false if either side cannot be opened.
	 */
	public static boolean moveTable(QQDbOpenHelper oldHelper,
			QQDbOpenHelper helper, TableData oriTableData, String table) {
		if (oldHelper == null || helper == null
				|| !checkStructure(oldHelper, oriTableData)
				|| !checkStructure(helper, oriTableData)) {
			return false;
		}
		// 先将内容从旧库中转入新库
		int page = 1;
		// Pages are ordered by rowid so that successive LIMIT windows neither overlap nor skip
		// rows.
		boolean allInserted = true;
		List<TableData> listTableData;
		while (true) {
			listTableData = queryByPage(oldHelper, oriTableData, table, null,
					null, null, null, null, "rowid", page, MAX_ROW_SIZE, 0);
			if (listTableData.size() > 0) {
				SQLiteDatabase db = helper.getWritableDatabase();
				Iterator<TableData> iteratorTableData = listTableData.iterator();
				TableData data;
				while (iteratorTableData.hasNext()) {
					data = iteratorTableData.next();
					if (data.insertTo(db) < 0) {
						allInserted = false;
					}
				}
			} else {
				break;
			}
			page++;
			// A short page means the table is used up, which saves one extra query; a table of
			// exactly 20000 rows instead stops on an empty third page.
			if (listTableData.size() < MAX_ROW_SIZE) {
				break;
			}
		}
		// 将转移内容从旧库中删除
		if (page > 1 && allInserted) {
			// Reached only when page > 1, meaning at least one non-empty page was copied, and
			// every insert succeeded; an empty source table is left alone and still yields true.
			SQLiteDatabase oldDb = oldHelper.getWritableDatabase();
			oldDb.delete(table, null, null);
		}
		return true;
	}

	public static void asyncInsert(SQLiteDatabase db, TableData data) {
		// Null arguments are ignored. The queue is created on first use, the writer is started if
		// it is not alive, and notifyAll wakes it; the insert happens later on that thread, so no
		// result comes back.
		if(db == null || data == null) {
			return;
		}
		if(dbQue == null) {
			dbQue = new Vector<HashMap>();
		}
		HashMap<String, Object> ele = new HashMap<String, Object>();
		ele.put("db", db);
		ele.put("data", data);
		synchronized(dbQue) {
			dbQue.add(ele);
			if(writeDbThread == null || !writeDbThread.isAlive()) {
				startWriteDbThread();
			}
			dbQue.notifyAll();
		}
	}
}
