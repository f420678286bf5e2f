package com.tencent.gqq2010.core.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.gqq2010.core.config.struct.BaseConf;
import com.tencent.gqq2010.core.config.struct.PicAndAdConf;
import com.tencent.gqq2010.core.config.struct.SMSConf;
import com.tencent.gqq2010.core.config.struct.SpaceConf;
import com.tencent.gqq2010.core.config.struct.TextConf;
import com.tencent.gqq2010.core.config.struct.URLConf;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.utils.db.SQLiteManager;

/**
 * Holds the configuration items: the built-in values, replaced by those stored in qq_config and
 * by the ones a configuration reply brings (ConfigParser). Gives the server lists and the URLs.
 */
public class Config {
	/**
	 * System property that replaces the IM server list: "host:port" or "socket://host:port",
	 * several separated by ','.
	 */
	public static final String IM_SERVER_PROPERTY = "gqq.imserver";
	/** System property naming the configuration server's URL, reached like every HTTP call. */
	public static final String CONFIG_SERVER_PROPERTY = "gqq.configserver";
	public static final String DEFAULT_CONFIG_SERVER = "http://config.example/config";

	public static byte SCREEN_SIZE_TYPE = 4;
	public static int UI_MATRIX_STYLE = 0;

	public static ConfigManager manager;
	public static QQ qq;
	public static UIInterface4ADConfig ui;
	public static HttpCommunicator communicator;

	public static PicAndAdConf matrixConfig;
	public static PicAndAdConf rollADConfig;
	public static PicAndAdConf otherListPicConfig;
	public static PicAndAdConf flashLogoConfig;
	public static SpaceConf spaceConfig;
	public static SMSConf smsConfig;
	public static URLConf urlConfig;
	public static TextConf operateInfoConfig;
	public static TextConf vipConfig;
	public static TextConf evilsoftware;
	public static TextConf sosoConfig;
	public static TextConf bulletinConfig;
	public static TextConf imServerConfig;
	public static TextConf relayServerConfig;
	public static TextConf debugServerConfig;

	static BaseConf[] all;

	/**
	 * Builds every item with its built-in values, then takes the stored ones from qq_config.
	 * Each item has its own cType, by which its rows are found.
	 */
	public Config(HttpCommunicator communicator, UIInterface4ADConfig ui, QQ qq) {
		// The statics are assigned first because the items built below may rely on them.
		Config.communicator = communicator;
		Config.ui = ui;
		Config.qq = qq;
		manager = new ConfigManager();
		// Several items share a WCID: server lists at cTypes 0, 1 and 13, text ads at 6 and 7.
		// cType alone tells them apart, both in qq_config and in find, so each cType must stay
		// unique.
		imServerConfig = new TextConf(ConfigParser.WCID_SERVER_LIST, (byte) 0);
		relayServerConfig = new TextConf(ConfigParser.WCID_SERVER_LIST, (byte) 1);
		matrixConfig = new PicAndAdConf(ConfigParser.WCID_METRIX, (byte) 2);
		rollADConfig = new PicAndAdConf(ConfigParser.WCID_ROLL_AD, (byte) 3);
		operateInfoConfig = new TextConf(ConfigParser.WCID_INFO_TEXT, (byte) 4);
		vipConfig = new TextConf(ConfigParser.WCID_VIP_TEXT, (byte) 5);
		sosoConfig = new TextConf(ConfigParser.WCID_AD_TXT, (byte) 6);
		bulletinConfig = new TextConf(ConfigParser.WCID_AD_TXT, (byte) 7);
		evilsoftware = new TextConf(ConfigParser.WCID_EVIL_SOFT_TEXT, (byte) 8);
		smsConfig = new SMSConf(ConfigParser.WCID_SMS_CONFIG, (byte) 9);
		spaceConfig = new SpaceConf(ConfigParser.WCID_QQ_SPACE, (byte) 10);
		otherListPicConfig = new PicAndAdConf(ConfigParser.WCID_AD_PIC_NEW, (byte) 11);
		flashLogoConfig = new PicAndAdConf(ConfigParser.WCID_AD_PIC, (byte) 12);
		debugServerConfig = new TextConf(ConfigParser.WCID_SERVER_LIST, (byte) 13);
		urlConfig = new URLConf(ConfigParser.WCID_URL, (byte) 14);
		// find and pic search this array, so every static method that uses them needs a Config to
		// have been constructed.
		all = new BaseConf[] { imServerConfig, relayServerConfig, matrixConfig, rollADConfig,
				operateInfoConfig, vipConfig, sosoConfig, bulletinConfig, evilsoftware, smsConfig,
				spaceConfig, otherListPicConfig, flashLogoConfig, debugServerConfig, urlConfig };
		for (int i = 0; i < all.length; i++) {
			BaseConf conf = all[i];
			// The built-in values come first. A stored row then replaces the sequence and time
			// window and loads its sub items, and setDefault(false) marks the item as server-sent.
			conf.init();
			BaseConf stored = (BaseConf) SQLiteManager.querySingle(conf, "qq_config", null, "cType=?",
					new String[] { String.valueOf(conf.cType) });
			if (stored != null) {
				conf.dwSEQ = stored.dwSEQ;
				conf.dwSTM = stored.dwSTM;
				conf.dwETM = stored.dwETM;
				conf.setDefault(false);
				conf.loadSubItemData();
			}
		}
	}

	/**
	 * Hands this configuration to the core and prepares the IM server list.
	 */
	public void start() {
		// Hands the configuration to the core first, then builds the server list.
		QQ.setConfig(this);
		initIMServer();
	}

	public void setCore(QQ core) {
		qq = core;
	}

	public static void setUIInfo(byte screenType, int style) {
		SCREEN_SIZE_TYPE = screenType;
		UI_MATRIX_STYLE = style;
	}

	/**
	 * Rebuilds the built-in IM server list, which depends on the current network, unless the
	 * server has sent one; the IM_SERVER_PROPERTY setting replaces either.
	 */
	public void initIMServer() {
		// Only a built-in list is rebuilt. A list the server sent is kept as it is.
		if (imServerConfig.isDefault()) {
			imServerConfig.init();
		}
		String servers = System.getProperty(IM_SERVER_PROPERTY);
		if (servers != null && servers.trim().length() > 0) {
			imServerConfig.items.clear();
			String[] list = servers.split(",");
			for (int i = 0; i < list.length; i++) {
				String s = list[i].trim();
				imServerConfig.items.add(s.startsWith("socket://") ? s : "socket://" + s);
			}
		}
	}

	public String firstIMServer() {
		return imServerConfig.getText(0);
	}

	/**
	 * The server after current, "" after the last one; a URL not in the list gives the first.
	 */
	public String nextIMServer(String current) {
		// indexOf returns -1 for an unknown URL, so -1 + 1 = 0 selects the first server.
		return imServerConfig.getText(imServerConfig.items.indexOf(current) + 1);
	}

	public String firstDebugServer() {
		return debugServerConfig.getText(0);
	}

	public String nextDebugServer(String current) {
		return debugServerConfig.getText(debugServerConfig.items.indexOf(current) + 1);
	}

	public String firstRelayServer() {
		return relayServerConfig.getText(0);
	}

	public static String getConfigServer() {
		// Read on every call, so a change to the property takes effect at the next request.
		return System.getProperty(CONFIG_SERVER_PROPERTY, DEFAULT_CONFIG_SERVER);
	}

	public static String getUrl(byte id) {
		return urlConfig.getUrl(id);
	}

	public static String generateWapUrl(byte id, int gq, String tail) {
		return generateWapUrl(getUrl(id), gq, tail);
	}

	/**
	 * Adds the login: the 3g sid while no short key is held, else the number and short key; then
	 * "&g_q=" with gq unless gq is negative, then the tail.
	 */
	public static String generateWapUrl(String url, int gq, String tail) {
		String result;
		// qq must be set before this runs. The 3g sid is used while no short key is held.
		if (qq.needUrlBySid()) {
			result = ConfigManager.join(url) + "sid=" + qq.get3gSidUIN(false)[1];
		} else {
			result = ConfigManager.getShortKeyWapUrl(url);
		}
		if (gq >= 0) {
			result += "&g_q=" + gq;
		}
		// A tail lacking a leading '&' gets one. Example: gq 5 and tail "x=1" append "&g_q=5&x=1".
		if (tail != null && tail.length() > 0) {
			result += tail.charAt(0) == '&' ? tail : '&' + tail;
		}
		return result;
	}

	/**
	 * An unknown type counts as 0 items.
	 */
	public int getNums(int type) {
		BaseConf conf = find(type);
		return conf == null ? 0 : conf.items.size();
	}

	public long getUin4Space(int i) {
		return spaceConfig.getUin(i);
	}

	public short getFaceID4Space(int i) {
		return spaceConfig.getFaceID(i);
	}

	public String getImgDesc(int type, int i) {
		PicAndAdConf.PicStruct pic = pic(type, i);
		return pic == null ? "" : pic.description;
	}

	/**
	 * The image is decoded again on each call. Missing image data gives null, and so does data
	 * BitmapFactory cannot decode.
	 */
	public Bitmap getImage(int type, int i) {
		PicAndAdConf.PicStruct pic = pic(type, i);
		if (pic == null || pic.imageData == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(pic.imageData, 0, pic.imageData.length);
	}

	private static BaseConf find(int type) {
		for (int i = 0; i < all.length; i++) {
			if (all[i].cType == type) {
				return all[i];
			}
		}
		return null;
	}

	private static PicAndAdConf.PicStruct pic(int type, int i) {
		BaseConf conf = find(type);
		// Returns null for an unknown type, for a type that is not a picture item, or for an index
		// out of range.
		if (!(conf instanceof PicAndAdConf) || i < 0 || i >= conf.items.size()) {
			return null;
		}
		return (PicAndAdConf.PicStruct) conf.items.get(i);
	}
}
