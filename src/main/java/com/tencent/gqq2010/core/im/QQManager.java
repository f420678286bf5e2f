/*
 * Creates and tears down the client core through static methods. initQQ runs setup only once per
 * start: it hands the application context to the database helper and the core, starts a shared
 * HTTP communicator, then builds the QQ core and its Config with a screen type. stopQQ cancels
 * file transfers, destroys the core and clears the init flag, so a later initQQ builds a new core
 * and Config but keeps the running communicator.
 */
package com.tencent.gqq2010.core.im;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.UIInterface4ADConfig;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.utils.db.SQLiteManager;

public class QQManager {
	Context context;
	
	private static boolean inited = false;
	public static QQ core;
	public static Config config;
	public static HttpCommunicator communicator;

	public static QQ initQQ(UIInterface4ADConfig config) {
		// The communicator is created once and reused when initQQ is called again after stopQQ.
		if (!inited && config.getCurContext()!=null) {
			SQLiteManager.setContext(config.getCurContext().getApplicationContext());
			QQ.setContext(config.getCurContext().getApplicationContext());
			if (communicator == null) {
				communicator = new HttpCommunicator(2,20);
				communicator.start();
			}
			if (core == null) {
				core = new QQ(DefaultSetting.lc, false);
				core.setHttpCommunicator(communicator);
				QQManager.config = new Config(communicator, config, core);
				Config.setUIInfo(checkScreen(config.getCurContext()), Config.UI_MATRIX_STYLE);
				QQManager.config.start();
			}
			inited = true;
		}
		return core;
	}
	public static void stopQQ() {
		if (core != null) {
			core.cancelAllFiles();
			core.destroy();
			inited = false;
			core = null;
		}
	}
	
	/**
	 * Returns 5 for screens of at least 480x800 in either orientation, 4 for at least 480x320,
	 * otherwise 3; for example 320x480 gives 4. A context that is not an Activity gives 4 without
	 * any measuring.
	 */
	private static byte checkScreen(Context context) {
		if (context instanceof Activity) {
			int width, height, type = 3;
			Display diaplay = ((Activity) context).getWindowManager().getDefaultDisplay();
			height = diaplay.getHeight();
			width = diaplay.getWidth();
			if ((width >= 480 && height >= 800) || (width >= 800 && height >= 480))
				type = 5;
			else if ((width >= 480 && height >= 320) || (width >= 320 && height >= 480))
				type = 4;
			return (byte) type;
		} else
			return 4;
	}

}
