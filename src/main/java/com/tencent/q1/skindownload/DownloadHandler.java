package com.tencent.q1.skindownload;

import android.os.Handler;

/**
 * Handler that a skin-list download reports to, on the thread the handler was made on: what 2
 * when the list is ready, what 3 (obj = the error text) when it failed. Subclasses act on them in
 * handleMessage.
 */
public class DownloadHandler extends Handler {
	public static final int MSG_FINISHED = 2;
	public static final int MSG_ERROR = 3;

	public void sendFinished() {
		sendEmptyMessage(MSG_FINISHED);
	}

	public void sendError(String error) {
		sendMessage(obtainMessage(MSG_ERROR, error));
	}
}
