/*
 * Keeps the configuration item that maps a URL type to parallel arrays of tips and URLs, with
 * built-in entries from init used until the server sends its own. The header fields and all
 * entries share one qq_config row. insertTo writes the header and flattens the entries into the
 * memo blob through toStrings, and readFrom rebuilds them from it. loadSubItemData swaps in the
 * stored entries, and updateSubItemData rewrites only the memo.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.Tools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;

/**
 * URL table: each entry maps a URL type (29 error report, 42 system face base, 20 mail, 30 3g
 * sid) to its tips and URLs.
 */
public class URLConf extends BaseConf {
	/**
	 * Written as both StructType and subStructGroup of the row.
	 */
	private static final int URLCONF = 5;

	public URLConf(short id, byte type) {
		super(id, type);
	}

	public UrlStruct newUrlStruct(byte type, String[] tips, String[] urls) {
		UrlStruct e = new UrlStruct();
		e.type = type;
		e.tips = tips;
		e.urls = urls;
		return e;
	}

	/**
	 * First URL of the given type, or "" when there is none.
	 */
	public String getUrl(byte type) {
		for (int i = 0; i < items.size(); i++) {
			UrlStruct e = (UrlStruct) items.get(i);
			// An entry of the right type that has no URLs is passed over, and the search goes on
			// to the next entry.
			if (e.type == type && e.urls.length > 0) {
				return e.urls[0];
			}
		}
		return "";
	}

	@Override
	public void init() {
		// Marking the item default makes ConfigManager.saveAllConfigItem skip it, so these
		// built-in entries are not written by that method.
		setDefault(true);
		items.clear();
		items.add(newUrlStruct((byte) 20, new String[] { "" }, new String[] { "http://mail.example/cgi-bin/compose?" }));
		items.add(newUrlStruct((byte) 29, new String[] { "" }, new String[] { "http://report.example/errreport" }));
		items.add(newUrlStruct((byte) 30, new String[] { "" }, new String[] { "http://wap.example/get3gsid" }));
		items.add(newUrlStruct((byte) 42, new String[] { "" }, new String[] { "http://face.example/sysface/" }));
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		checkStructure(db);
		ContentValues cv = new ContentValues();
		cv.put("wCID", wCID);
		cv.put("dwSEQ", dwSEQ);
		cv.put("dwSTM", dwSTM);
		cv.put("dwETM", dwETM);
		cv.put("StructType", URLCONF);
		cv.put("cType", cType);
		cv.put("subStructGroup", URLCONF);
		cv.put("memo", Tools.vectorString2byteArray(toStrings()));
		db.insert("qq_config", null, cv);
		return 1;
	}

	@Override
	public TableData readFrom(Cursor cur) {
		// readFrom builds a fresh item instead of filling this one. Its entry list starts empty
		// because the constructor does not call init.
		URLConf t = new URLConf((short) 0, (byte) 0);
		t.wCID = cur.getShort(1);
		t.dwSEQ = cur.getLong(2);
		t.dwSTM = cur.getLong(3);
		t.dwETM = cur.getLong(4);
		t.cType = (byte) cur.getShort(6);
		// The memo holds, per entry: type, count, then count tips and count URLs.
		String[] s = Tools.byteArray2StringArray(cur.getBlob(8));
		// For a memo of 42, 2, t1, t2, u1, u2: type is 42 and n is 2, tips come from indexes 2 to
		// 3 and URLs from 4 to 5, and i moves to 6, past the end.
		for (int i = 0; i < s.length;) {
			byte type = Byte.parseByte(s[i++]);
			int n = Integer.parseInt(s[i++]);
			String[] tips = new String[n];
			String[] urls = new String[n];
			System.arraycopy(s, i, tips, 0, n);
			System.arraycopy(s, i + n, urls, 0, n);
			i += 2 * n;
			t.items.add(newUrlStruct(type, tips, urls));
		}
		return t;
	}

	@Override
	public void loadSubItemData() {
		URLConf single = (URLConf) SQLiteManager.querySingle(this, "qq_config", null, "cType=?",
				new String[] { String.valueOf(cType) });
		// Only the entry list is taken from the stored row; the header fields of this object stay
		// as they are.
		items = single.items;
	}

	@Override
	public void updateSubItemData() {
		ContentValues cv = new ContentValues();
		cv.put("memo", Tools.vectorString2byteArray(toStrings()));
		SQLiteManager.update(this, "qq_config", cv, "cType=?", new String[] { String.valueOf(cType) });
	}

	private ArrayList<String> toStrings() {
		ArrayList<String> s = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			UrlStruct e = (UrlStruct) items.get(i);
			s.add(String.valueOf(e.type));
			s.add(String.valueOf(e.urls.length));
			for (int j = 0; j < e.urls.length; j++) {
				// The tips loop is bounded by the URL count, so tips must have at least as many
				// entries as urls.
				s.add(e.tips[j]);
			}
			for (int j = 0; j < e.urls.length; j++) {
				s.add(e.urls[j]);
			}
		}
		return s;
	}

	public class UrlStruct {
		byte type;
		String[] tips;
		String[] urls;
	}
}
