/*
 * Callbacks a QzoneServiceListener invokes: onRecieveData with the response, or showResponseMsg
 * with a code.
 */
package com.tencent.qzone.service;

import android.os.Bundle;

import com.tencent.qphone.base.remote.FromServiceMsg;

public interface QzoneServiceHandler {
	
	void showResponseMsg(int idCode);

	void onRecieveData(Bundle srcBundle, FromServiceMsg response);
}
