package com.tencent.gqq2010.core.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.coreui.ConfigDialog;

import java.util.TimerTask;

/**
 * What the core asks of the UI: its context and database, dialogs, and the screens and
 * responses that configuration items and ads lead to.
 */
public interface UIInterface4ADConfig {
	Context getCurContext();

	SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory);

	void onDestroyApp();

	/**
	 * The time and wait arguments are passed to the UI as they are; their meaning is up to the UI.
	 */
	void schedule(TimerTask task, long firetime, boolean wait);

	void onNextCmd();

	void back();

	void openIM();

	void openQzone();

	void openMyQzone(String url);

	void openContent();

	void openStartPage();

	void openChatRoom();

	/**
	 * ADMsg calls this with browser type 0 and jumpFlag true.
	 */
	void respWAP(String dest, int browserType, boolean jumpFlag);

	void respIVR(String dest);

	void respHTTP(String dest);

	void respSMS(String dest, String sms);

	/**
	 * ConfigManager.showForm passes its popup flag straight through to this call.
	 */
	void setCurrent(ConfigDialog d, boolean popup);

	String getUin();
}
