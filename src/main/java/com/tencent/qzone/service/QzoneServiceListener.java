/*
 * Per-request listener that pairs a response with the Bundle given at construction and hands both
 * to a QzoneServiceHandler. Result codes 1000 and 1001 both go to onRecieveData, so the handler
 * must check the code itself. Every other code calls showResponseMsg(201) instead.
 */
package com.tencent.qzone.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

public class QzoneServiceListener extends BaseActionListener {
	
	private static final String TAG = "QzoneListener";
	
	private QzoneServiceHandler handler;
	private Bundle srcBundle;
	
	public QzoneServiceListener(Bundle bundle, QzoneServiceHandler handler) {
		this.handler = handler;
		this.srcBundle = bundle;
	}

	@Override
	public void onActionResult(FromServiceMsg response) throws RemoteException {
		String serviceCmd = response.serviceCmd;
		
		int nResult = response.getResultCode();
		if (nResult == 1000 || nResult == 1001) {
			this.handler.onRecieveData(this.srcBundle, response);
		} else {
			this.handler.showResponseMsg(201);
		}
	}
}
