/*
 * Stands in for the remote IBaseService: it binds to the main service package on demand and
 * forwards messages once the binding is live. The connection callback stores or clears the
 * interface, and sendToServiceMsg reads it. When a send finds no binding, it starts and binds the
 * service, then retries once from a new thread after 1500 ms; if there is still no binding, it
 * reports result 1002 to the message's listener instead of sending.
 */
package com.tencent.qphone.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

class BaseServiceProxy implements IBaseService{
	private final static String tag ="BaseServiceProxy";
	/**
	 * Null until onServiceConnected runs, and null again after a disconnection.
	 */
	private IBaseService _baseService;
	private Context context;
	
	public BaseServiceProxy(Context context) {
		this.context = context;
	}
	
	private IBaseService getBaseService() {
		return _baseService;
	}
	
	class BaseServiceProxyAction{
		String methodName;
		Object[] params;
		long createTime = System.currentTimeMillis();

		public BaseServiceProxyAction(String methodName,Object[] params) {
			this.methodName = methodName;
			this.params = params;
		}
	}

	@Override
	public IBinder asBinder() {
		return getBaseService().asBinder();
	}

	private void setBaseService(IBaseService _baseService) {
		this._baseService = _baseService;
	}

	public void sendToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
		sendToServiceMsg(toServiceMsg, false);
	}
	
	public void sendToServiceMsg(final ToServiceMsg toServiceMsg, boolean retried) throws RemoteException {
		if(getBaseService() == null) {
			startConn();
			// retry once after the service had time to bind, otherwise report failure
			if(retried == false) {
				Thread thread = new Thread() {
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							// Passing true makes a second miss report failure instead of
							// scheduling another retry.
							sendToServiceMsg(toServiceMsg, true);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					};
				};
				thread.start();
			}else {
				// The failure reply copies the request's response object, id, uin and command so
				// the listener can match it to the request.
				FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getRespObj(), toServiceMsg.getRequestId(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
				fromServiceMsg.setMsgResult(1002);
				try {
					toServiceMsg.actionListener.onRecvFromMsg(fromServiceMsg);
				} catch (RemoteException e) {
				}
			}
		}
		else {
			getBaseService().sendToServiceMsg(toServiceMsg);
		}
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			setBaseService(IBaseService.Stub.asInterface(service));
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			setBaseService(null);
		}
	};

	public void startConn() {
		// Both starts and binds, so the service is started and not only bound.
		Intent intent = new Intent(BaseConstants.MAIN_SERVICE).setPackage(BaseConstants.MAIN_SERVICE_PACKAGE);
		context.startService(intent);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	public void stop() {
		context.unbindService(conn);
	}
}
