/*
 * Command that asks the handler's owner to show or hide a progress indicator, with message type
 * 110 to show and 111 to hide.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZonePrograssCMD extends QZoneBaseCMD {
	private boolean isshow = false;
	private String strShow = null;

	public QZonePrograssCMD(Handler ahandler, boolean isshow, String str) {
		this.onCreate(ahandler);
		this.isshow = isshow;
		this.strShow = str;
	}

	@Override
	public void excute() {
		Bundle msgBundle = new Bundle();
		if (isshow) {
			msgBundle.putInt("QZ_messageType", 110);
		} else {
			msgBundle.putInt("QZ_messageType", 111);
		}
		// The text is sent under key strShow in both cases, even when hiding.
		msgBundle.putString("strShow", strShow);
		sendMessage(msgBundle);
	}
}
