/*
 * Command that posts message type 203 to request a refresh, carrying a refresh type.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZoneRefreshCMD extends QZoneBaseCMD {
	/**
	 * The one-argument constructor keeps this default, and the second constructor replaces it.
	 */
	int mRefreshType = 300;

	public QZoneRefreshCMD(Handler ahandler) {
		this.onCreate(ahandler);
	}

	public QZoneRefreshCMD(Handler ahandler, int refreshType) {
		this.onCreate(ahandler);
		mRefreshType = refreshType;
	}

	@Override
	public void excute() {
		Bundle msgBundle = new Bundle();

		msgBundle.putInt("QZ_messageType", 203);
		msgBundle.putInt("QZ_refreshType", mRefreshType);
		sendMessage(msgBundle);
	}
}
