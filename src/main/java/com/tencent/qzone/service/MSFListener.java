/*
 * Sends each service response to the one BaseActionListener registered for its serviceCmd, and
 * drops responses whose command has no listener. MSFServicer builds its BaseServiceHelper with
 * this shared instance. Registering a command again replaces the earlier listener.
 */
package com.tencent.qzone.service;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

import java.util.WeakHashMap;

public class MSFListener extends BaseActionListener {
	
	private static MSFListener listener;
	/**
	 * Keys are weak, so an entry lasts only while its command string is strongly reachable
	 * elsewhere, which string literals such as those passed by MSFServicer stay.
	 */
	private WeakHashMap<String, BaseActionListener> cmdMap;
	
	private MSFListener() {
		this.cmdMap = new WeakHashMap<String, BaseActionListener>();
	}
	
	public static MSFListener getInstance() {
		if (listener == null) {
			listener = new MSFListener();
		}
		return listener;
	}

	@Override
	public void onActionResult(FromServiceMsg fromservicemsg) throws RemoteException {
		String cmd = fromservicemsg.serviceCmd;
		BaseActionListener l = this.cmdMap.get(cmd);
		if (l != null) {
			l.onActionResult(fromservicemsg);
		}
	}
	
	public void registerCMD(String cmd, BaseActionListener l) {
		this.cmdMap.put(cmd, l);
	}
	
	public void unRegisterCMD(String cmd) {
		if (this.cmdMap.containsKey(cmd)) {
			this.cmdMap.remove(cmd);
		}
	}
}
