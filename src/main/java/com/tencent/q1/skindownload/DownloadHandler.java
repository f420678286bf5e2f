package com.tencent.q1.skindownload;

import android.os.Handler;

/**
 * Result of a skin-list download: what 2 when the list is ready, what 3 (obj = error text) when
 * it failed.
 */
public class DownloadHandler extends Handler {

	public void sendFinished() {
		// Receivers tell the outcomes apart by what alone.
		sendEmptyMessage(2);
	}

	public void sendError(String error) {
		sendMessage(obtainMessage(3, error));
	}
}
