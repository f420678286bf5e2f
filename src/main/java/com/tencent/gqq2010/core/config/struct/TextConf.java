/*
 * Holds one configuration entry as a list of strings, chosen by cType. Types 0, 1 and 13 hold
 * socket endpoints and types 4 and 5 hold tip texts; for type 0, init picks a set by the current
 * network: Wi‑Fi, the CTWAP APN, or anything else. The entry is stored as a row in qq_config, with
 * the whole list packed into the memo blob by Tools.vectorString2byteArray. readFrom unpacks that
 * blob again. loadSubItemData and updateSubItemData read or rewrite the list of the row whose
 * cType matches.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.Tools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;
import com.tencent.q1.UICore;

import java.util.ArrayList;

public class TextConf extends BaseConf {

	public TextConf(short cid, byte type) {
		super(cid, type);
	}

	/**
	 * Written as both StructType and subStructGroup for every row this class inserts.
	 */
	private static final int TEXTCONF = 4;

	@Override
	public void init() {
		setDefault(true);
		// Start and end times go back to -1, and the list is cleared before refilling, so calling
		// init again does not pile up duplicate entries.
		dwSTM = -1;
		dwETM = -1;
		items.clear();
		switch (cType) {
		case 0:
			// A null NetworkInfo, as when no network is active, skips the Wi‑Fi branch and goes on
			// to the APN check.
			NetworkInfo info = UICore.getInstance().getNetWorkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				// wifi
				items.add("socket://203.0.113.1:8080");
				items.add("socket://203.0.113.2:8080");
			} else if (UICore.getInstance().getApnType().equals(
					PkgTools.APN_TYPE_CTWAP)) { // wap
				items.add("socket://203.0.113.3:14000");
				items.add("socket://203.0.113.4:14000");
				items.add("socket://203.0.113.5:14000");
				items.add("socket://203.0.113.6:14000");
				items.add("socket://203.0.113.7:14000");
			} else {
				// net
				items.add("socket://203.0.113.8:14000");
				items.add("socket://203.0.113.9:14000");
				items.add("socket://203.0.113.10:14000");
				items.add("socket://203.0.113.11:14000");
				items.add("socket://203.0.113.12:14000");
			}
			break;
		case 1:
			items.add("socket://203.0.113.13:14000");
			break;
		case 13:
			items.add("socket://203.0.113.14:14000");
			break;
		case 4:
			items.add("QQ使用提示：手机也能成为对讲机！免费发送语音消息！");
			items.add("QQ使用提示：手机也能挂Q，一边上手机腾讯网，一边聊QQ！");
			items.add("QQ使用提示：分享您手机里的照片、文件，试试文件传输功能！");
			break;
		case 5:
			items.add("尊贵的超级QQ用户：您上升QQ等级可以比别人快哦。");
			items.add("尊贵的超级QQ用户：移动在线功能让您全天24小时在线。");
			items.add("尊贵的超级QQ用户：设置关注好友，一上线就有短信通知您哦。");
			items.add("尊贵的超级QQ用户：您可以用短信查找在线好友聊天。");
			items.add("QQ使用提示：手机也能挂Q，一边上手机腾讯网，一边聊QQ！");
			break;
		default:
			break;
		}
	}

	/**
	 * 取指定位置的文本，越界时返回空串
	 */
	public String getText(int position) {
		// Any index outside 0..size-1 gives an empty string instead of throwing; an empty list
		// therefore always gives an empty string.
		if(position>=0 && position < items.size()) {
			return (String) items.get(position);
		}
		return "";
	}

	public void removeText(String text) {
		// Only the endpoint types 0 and 13 allow removal. List.remove removes the first equal
		// entry and does nothing if the text is absent.
		if(cType == 0 
				||cType == 13) {
			items.remove(text);
		}
	}
	
	@Override
	public long insertTo(SQLiteDatabase db) {
		checkStructure(db);
		ContentValues cv = new ContentValues();
		cv.put("wCID", wCID);
		cv.put("dwSEQ", dwSEQ);
		cv.put("dwSTM", dwSTM);
		cv.put("dwETM", dwETM);
		cv.put("StructType", TEXTCONF);
		cv.put("cType", cType);
		cv.put("subStructGroup", TEXTCONF);
		cv.put("memo", Tools.vectorString2byteArray(items));
		db.insert("qq_config", null, cv);
		// The value is fixed at 1; the row id or -1 that db.insert returns is not passed on.
		return 1;
	}

	@Override
	public TableData readFrom(Cursor cur) {
		// A new instance is filled instead of this one, and the constructor arguments are
		// overwritten. Cursor columns are read by position: 1 wCID, 2 dwSEQ, 3 dwSTM, 4 dwETM, 6
		// cType, 8 memo.
		TextConf t = new TextConf((short) 0, (byte) 0);
		t.wCID = cur.getShort(1);
		t.dwSEQ = cur.getLong(2);
		t.dwSTM = cur.getLong(3);
		t.dwETM = cur.getLong(4);
		// cType is read as a short and narrowed to a byte.
		t.cType = (byte) cur.getShort(6);
		t.dwSEQ = cur.getLong(2);
		String[] ret = Tools.byteArray2StringArray(cur.getBlob(8));
		t.items = new ArrayList<String>();
		for (int i = 0; i < ret.length; i++) {
			t.items.add(ret[i]);
		}
		return t;
	}

	@Override
	public void loadSubItemData() {
		TextConf single = (TextConf) SQLiteManager
				.querySingle(this, "qq_config", null, "cType=?",
						new String[] { String.valueOf(this.cType) });
		// The loaded list replaces this instance's list by reference.
		this.items = single.items;
	}

	@Override
	public void updateSubItemData() {
		ContentValues cv = new ContentValues();
		cv.put("memo", Tools.vectorString2byteArray(this.items));
		// Every qq_config row with this cType gets its memo replaced by the packed current list.
		SQLiteManager.update(this, "qq_config", cv, "cType=?",
				new String[] { String.valueOf(this.cType) });
	}

}
