package com.tencent.qphone.base.util;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * Listener of a request made through BaseServiceHelper; subclasses implement onActionResult, and a
 * reply made on this side (onRecvFromMsg) reaches them the same way.
 */
public abstract class BaseActionListener extends IBaseActionListener.Stub {

	public void onRecvFromMsg(FromServiceMsg msg) throws RemoteException {
		onActionResult(msg);
	}
}
