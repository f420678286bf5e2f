/*
 * Holds a list of picture items for one configuration type and keeps them in SQLite. The
 * configuration's header row goes to qq_config, and its items go to qq_config_pic tagged with the
 * configuration's cType. loadSubItemData reads the items back by that cType. sendImgRequest
 * fetches a picture through Config.communicator with this object as the processor. The answer
 * comes back into decode, which stores the bytes in each item whose imageAddress matches the
 * request URL. Unless the configuration is marked default, decode then writes the items back
 * through updateSubItemData, which updates an existing row or adds a new one.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture and ad configuration: each item is a picture with its description and the ad string
 * that showing it leads to. Pictures are fetched over HTTP once the item arrives.
 */
public class PicAndAdConf extends BaseConf implements IProcessor {
	/**
	 * insertTo writes this value both as StructType and as subStructGroup of the header row.
	 */
	private static final int PICANDADCONF = 1;

	public static final String PIC_SUBTABLENAME = "qq_config_pic";

	public boolean isPicAndAdConf = true;

	public PicAndAdConf(short id, byte type) {
		super(id, type);
	}

	/**
	 * The item is created as an inner PicStruct of this configuration, so its insertTo later
	 * stores this configuration's cType with it.
	 */
	public PicStruct newPicStruct(long cid, String desc, String imgUrl, byte[] data, String showUrl) {
		PicStruct e = new PicStruct();
		e.cID = cid;
		e.description = desc;
		e.imageAddress = imgUrl;
		e.imageData = data;
		e.adStr = showUrl;
		return e;
	}

	/**
	 * Returns the address trimmed. Logo type 2 addresses are system face numbers, which
	 * sendImgRequest skips.
	 */
	public String handleImgAddr(String url, byte logoType) {
		// logoType does not change the result: null gives an empty string, and any other address
		// only loses its leading and trailing whitespace.
		return url == null ? "" : url.trim();
	}

	/**
	 * Fetches the picture; the reply fills imageData of every item with that address.
	 */
	public void sendImgRequest(String url) {
		// An empty address, a null address or a missing communicator sends nothing; any address
		// starting with "http", secure ones included, is fetched.
		if (Config.communicator != null && url != null && url.startsWith("http")) {
			// Passing this as the processor routes the answer to decode(request, response) below.
			HttpMsg msg = new HttpMsg(url, null, this, true);
			msg.setRequestMethod("GET");
			Config.communicator.sendMsg(msg);
		}
	}

	@Override
	public void init() {
		// While the configuration is marked default, decode keeps fetched pictures in memory only
		// and skips updateSubItemData.
		setDefault(true);
		items.clear();
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		checkStructure(db);
		ContentValues cv = new ContentValues();
		cv.put("wCID", wCID);
		cv.put("dwSEQ", dwSEQ);
		cv.put("dwSTM", dwSTM);
		cv.put("dwETM", dwETM);
		cv.put("StructType", PICANDADCONF);
		cv.put("cType", cType);
		cv.put("subStructGroup", PICANDADCONF);
		db.insert("qq_config", null, cv);
		// Each item writes its own row; PicStruct.insertTo stamps it with this configuration's
		// cType.
		for (int i = 0; i < items.size(); i++) {
			((TableData) items.get(i)).insertTo(db);
		}
		// Returns 1 whatever the inserts returned.
		return 1;
	}

	@Override
	public TableData readFrom(Cursor c) {
		// Fills a new configuration rather than this one; column 5 is not read, and cType is read
		// as a short and narrowed to a byte.
		PicAndAdConf conf = new PicAndAdConf((short) 0, (byte) 0);
		conf.wCID = c.getShort(1);
		conf.dwSEQ = c.getLong(2);
		conf.dwSTM = c.getLong(3);
		conf.dwETM = c.getLong(4);
		conf.cType = (byte) c.getShort(6);
		return conf;
	}

	@Override
	public void loadSubItemData() {
		// Several picture items share the sub-table, so rows are picked by cType.
		List<TableData> dataList = SQLiteManager.query(new PicStruct(), PIC_SUBTABLENAME, null, "cType=?",
				new String[] { String.valueOf(cType) }, null, null, null, null);
		// Replaces items with a fresh list, so anything held in memory before is dropped.
		items = new ArrayList<>(dataList);
	}

	@Override
	public void updateSubItemData() {
		// Each item is matched by cType and cID, for example cType 4 and cID 7 give the arguments
		// "4" and "7"; when no row matches, the item is added as a new row instead.
		for (int j = 0; j < items.size(); j++) {
			PicStruct data = (PicStruct) items.get(j);
			ContentValues cv = new ContentValues();
			cv.put("description", data.description);
			cv.put("imageAddress", data.imageAddress);
			cv.put("adStr", data.adStr);
			cv.put("imageData", data.imageData);
			if (SQLiteManager.update(data, PIC_SUBTABLENAME, cv, "cType=? AND cID=?",
					new String[] { "" + cType, "" + data.cID }) == 0) {
				SQLiteManager.add(data);
			}
		}
	}

	@Override
	public void decode(HttpMsg request, HttpMsg response) {
		for (int i = 0; i < items.size(); i++) {
			PicStruct data = (PicStruct) items.get(i);
			// The match is exact string equality, so the address must be stored exactly as it was
			// requested; every item sharing that address gets the same bytes.
			if (request.getUrl().equals(data.imageAddress)) {
				data.imageData = response.getData();
			}
		}
		if (!isDefault()) {
			updateSubItemData();
		}
	}

	/**
	 * Raw-byte answers are ignored; pictures arrive only through the response form above.
	 */
	@Override
	public void decode(HttpMsg request, byte[] data) {
	}

	/**
	 * A failed fetch leaves imageData as it was.
	 */
	@Override
	public void handleError(HttpMsg request, HttpMsg response) {
	}

	/**
	 * Reports true for every status.
	 */
	@Override
	public boolean statusChanged(HttpMsg request, HttpMsg response, int status) {
		return true;
	}

	/**
	 * One picture with its description and ad string.
	 */
	public class PicStruct implements TableData {
		/**
		 * An inner class, so each item belongs to a configuration; loadSubItemData uses one as the
		 * row template for its query.
		 */
		public long cID;
		public String description;
		public String imageAddress;
		public byte[] imageData;
		public String adStr;
		/**
		 * Not part of the table, so it is neither stored nor read back.
		 */
		public byte imageType;

		@Override
		public void checkStructure(SQLiteDatabase db) {
			// _ID is column 0, so columns 1 to 5 are the ones readFrom reads; cType, column 6, is
			// only used to filter rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + PIC_SUBTABLENAME + " (_ID INTEGER PRIMARY KEY autoincrement,"
					+ "cID INTEGER,description TEXT,imageAddress TEXT,adStr TEXT,imageData BLOB,cType INTEGER);");
		}

		@Override
		public long insertTo(SQLiteDatabase db) {
			checkStructure(db);
			ContentValues cv = new ContentValues();
			cv.put("cID", cID);
			cv.put("description", description);
			cv.put("imageAddress", imageAddress);
			cv.put("adStr", adStr);
			cv.put("imageData", imageData);
			// The cType comes from the enclosing configuration, not from the item.
			cv.put("cType", PicAndAdConf.this.cType);
			return db.insert(PIC_SUBTABLENAME, null, cv);
		}

		@Override
		public TableData readFrom(Cursor c) {
			// The new item belongs to the same configuration as this template item.
			PicStruct pic = new PicStruct();
			pic.cID = c.getLong(1);
			pic.description = c.getString(2);
			pic.imageAddress = c.getString(3);
			pic.adStr = c.getString(4);
			pic.imageData = c.getBlob(5);
			return pic;
		}
	}
}
