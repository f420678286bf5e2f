package com.tencent.gqq2010.core.config.struct;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;

/**
 * Base of every server-pushed configuration item. Each item keeps one header row in table
 * qq_config, found again by its cType; the item list is stored by the subclass.
 */
public abstract class BaseConf implements TableData {

	public short wCID;
	public long dwSEQ;
	public long dwSTM;
	public long dwETM;
	public byte cType;
	/**
	 * The element type is left to the subclass: PicStruct in PicAndAdConf, UrlStruct in URLConf.
	 */
	public ArrayList items = new ArrayList();
	/**
	 * Starts true, and each subclass's init sets it true again. ConfigManager.saveAllConfigItem
	 * skips items while this is set.
	 */
	private boolean isDefault = true;

	public BaseConf(short cid, byte type) {
		wCID = cid;
		cType = type;
	}

	/**
	 * Fills the item with the built-in values used until the server sends its own.
	 */
	public abstract void init();

	/**
	 * Reads the item list back from its rows, found by this item's cType.
	 */
	public abstract void loadSubItemData();

	/**
	 * Rewrites the stored item list of this cType from the items held.
	 */
	public abstract void updateSubItemData();

	public short getWCID() {
		return wCID;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void removeAll() {
		items.clear();
	}

	public void add(Object item) {
		items.add(item);
	}

	public void addElement(Object item) {
		add(item);
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		// Column order is the one the readFrom methods index: 0 _ID ... 8 memo.
		db.execSQL("CREATE TABLE IF NOT EXISTS qq_config (_ID INTEGER PRIMARY KEY autoincrement,"
				+ "wCID INTEGER,dwSEQ INTEGER,dwSTM INTEGER,dwETM INTEGER,StructType INTEGER,"
				+ "cType INTEGER,subStructGroup INTEGER,memo BLOB);");
	}
}
