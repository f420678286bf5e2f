package com.tencent.gqq2010.core.config;

import android.content.ContentValues;

import com.tencent.gqq2010.core.config.struct.BaseConf;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.coreui.Command;
import com.tencent.gqq2010.utils.coreui.CommandListener;
import com.tencent.gqq2010.utils.coreui.Form;
import com.tencent.gqq2010.utils.db.SQLiteManager;

import java.util.ArrayList;

/**
 * Asks the configuration server for the items, stores them, shows their dialogs and adds the
 * login key to WAP URLs.
 */
public class ConfigManager implements IProcessor {
	/** TEA key of the error and compatibility reports (a placeholder). */
	public static byte[] encryptKey = "KEY_PLACEHOLDER_".getBytes();

	public UpdateStruct updateStruct = new UpdateStruct();

	/**
	 * Every command goes on the form and all of them report to l; popup is passed on to the UI as
	 * given.
	 */
	public static void showForm(String title, String text, CommandListener l, Command[] cmds, boolean popup) {
		Form form = new Form(title);
		form.append(text);
		for (int i = 0; i < cmds.length; i++) {
			form.addCommand(cmds[i]);
		}
		form.setCommandListener(l);
		Config.ui.setCurrent(form, popup);
	}

	/**
	 * Adds the own number and the short key (hex) as "uin" and "sk".
	 */
	public static String getShortKeyWapUrl(String url) {
		// Without a QQ object there is no short key, and "sk" is then sent with no value after it.
		byte[] key = Config.qq == null ? null : Config.qq.getShortKey();
		return join(url) + "uin=" + QQ.getSelfUin() + "&sk=" + (key == null ? "" : PkgTools.toHexStr(key));
	}

	/**
	 * The URL followed by '?' or '&' as needed before another parameter.
	 */
	static String join(String url) {
		// For example, "a" becomes "a?", "a?x=1" becomes "a?x=1&", and "a?" or "a?x=1&" are
		// returned unchanged.
		if (url.indexOf('?') == -1) {
			return url + '?';
		}
		return (url.endsWith("?") || url.endsWith("&")) ? url : url + '&';
	}

	/**
	 * Sends the configuration request: each item id once, with the sequence of the item held, so
	 * that the server answers only what is newer. The reply is parsed into Config and stored.
	 */
	public void requestConfig() {
		ArrayList<BaseConf> items = new ArrayList<BaseConf>();
		ArrayList<Short> ids = new ArrayList<Short>();
		// Several items can share one wCID. Only the first item of each id goes into the request,
		// so each id is asked once.
		for (int i = 0; i < Config.all.length; i++) {
			if (!ids.contains(Config.all[i].getWCID())) {
				ids.add(Config.all[i].getWCID());
				items.add(Config.all[i]);
			}
		}
		HttpMsg msg = new HttpMsg(Config.getConfigServer(),
				ConfigParser.makePackage(items.toArray(new BaseConf[items.size()])), this);
		msg.setRequestMethod("POST");
		Config.communicator.sendMsg(msg);
	}

	public void decode(HttpMsg request, byte[] data) {
	}

	public void decode(HttpMsg request, HttpMsg response) {
		// the space entries a reply brings are known from now on
		if (response.getResponseCode() == 200 && ConfigParser.parseConfig(response.getData(), new ConfigRespStruct())) {
			Config.qq.refreshQQSpace();
		}
	}

	public void handleError(HttpMsg request, HttpMsg response) {
	}

	public boolean statusChanged(HttpMsg request, HttpMsg response, int state) {
		return false;
	}

	/**
	 * Writes every item the server has sent: a new one gets its rows, a stored one is updated.
	 */
	public void saveAllConfigItem() {
		for (int i = 0; i < Config.all.length; i++) {
			BaseConf conf = Config.all[i];
			// Default items hold only the built-in values and have no rows, so nothing of theirs
			// is written.
			if (conf.isDefault()) {
				continue;
			}
			String[] type = new String[] { String.valueOf(conf.cType) };
			// The header row is looked up by cType, not by wCID, so two items sharing a wCID still
			// keep separate rows.
			if (SQLiteManager.querySingle(conf, "qq_config", null, "cType=?", type) == null) {
				SQLiteManager.add(conf);
			} else {
				// For a stored item only the sequence and the time bounds of the header change.
				// The item list is rewritten by updateSubItemData on the next line.
				ContentValues cv = new ContentValues();
				cv.put("dwSEQ", conf.dwSEQ);
				cv.put("dwSTM", conf.dwSTM);
				cv.put("dwETM", conf.dwETM);
				SQLiteManager.update(conf, "qq_config", cv, "cType=?", type);
				conf.updateSubItemData();
			}
		}
	}

	/**
	 * The client update notice of the configuration reply.
	 */
	public static class UpdateStruct {
		public String updateDescription;
		public byte respCondition;
		public byte respType;
		public String updateDest;
	}
}
