/*
 * Android Service base class for a sub service. On creation it binds to the main service by the
 * MAIN_SERVICE action and keeps the remote interface in qqService while connected. Its own binder
 * reads the caller's bid from each incoming message and hands the request to handleRequest along
 * with a SendHandler. Outgoing messages go through doSendMsg, which sends at once when connected;
 * otherwise it waits 1.5 s on a new thread and either sends or reports CODE_FAIL to the message's
 * actionListener. onCreate and onBind are final, so subclasses hook in through onCreateService and
 * handleRequest.
 */
package com.tencent.qphone.base;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.Utils;

public abstract class BaseSubService extends Service {
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect; doSendMsg branches on it.
	 */
	private IBaseService qqService;
	
	/**
	 * -1 means unset. sendSubServiceMsg throws if the bid is still negative and the message has no
	 * bid of its own.
	 */
	int bid = -1;
	
	/**
	 * Default in milliseconds. SendHandler applies it only to messages whose timeout is -1.
	 */
	long timeout = 30* 1000;
	
	private IBaseService.Stub binder = new IBaseService.Stub() {
		@Override
		public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
			// The caller's bid goes into SendHandler so that follow-up sends carry the bid of the
			// request's origin.
			int srcBid = Utils.getToServiceMsgBid(msg);
			
			handleRequest(msg, new SendHandler(srcBid));
		}

	};

	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceConnected(ComponentName comp, IBinder binder) {
			qqService = IBaseService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName comp) {
			qqService = null;
		}
	};
	
	/** 在请求时 sendMsg 需要补充business id */
	public void sendSubServiceMsg(ToServiceMsg msg) throws RemoteException {
		// A bid already on the message is kept; only a missing one is filled from this service.
		if( msg.getAttribute(BaseConstants.Attribute_TAG_BID) == null){
			if(bid < 0){
				throw new RuntimeException("bid is empty");
			}
			msg.addAttribute(BaseConstants.Attribute_TAG_BID,bid);
		}
	    doSendMsg(msg);
		
	}
	
	
	/** 当请求到来且不能马上返回结果时使用 handler回调发送回去 */
	public abstract void handleRequest(ToServiceMsg request, SendHandler handler);
	
	public final IBinder onBind(Intent intent){
		return binder;
	}
	
	public final void onCreate(){
		// Binding is asynchronous, so qqService can still be null just after onCreate; doSendMsg's
		// delayed path covers that gap.
		bindService(new Intent(BaseConstants.MAIN_SERVICE),conn,Context.BIND_AUTO_CREATE);
		onCreateService();
	}
	
	public void onCreateService(){
		
	}
	
	public void onDestroy(){
		unbindService(conn);
		super.onDestroy();
	}
	
    private void doSendMsg(final ToServiceMsg msg) throws RemoteException{
		if(qqService == null){
			// 主服务尚未连接：稍等后重试一次，仍未连接则回发失败结果
			new Thread(){
				public void run() {
					try {
						// One wait only; if still unconnected afterwards, the request fails with
						// no further retry.
						Thread.sleep(1500);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					
					if(qqService == null){
						// The failure reply copies the response object, request id, uin and
						// command so the listener can match it to its request.
						FromServiceMsg fmsg = new FromServiceMsg(msg.getRespObj(), msg.getRequestId(),msg.getUin(), msg.getServiceCmd());
						fmsg.setBusinessFail(BaseConstants.CODE_FAIL, " serviceConn is null");		
						
						try {
							msg.actionListener.onActionResult(fmsg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}else{
						try {
							qqService.sendToServiceMsg(msg);
						} catch (RemoteException e1) {
							FromServiceMsg fmsg = new FromServiceMsg(msg.getRespObj(), msg.getRequestId(),msg.getUin(), msg.getServiceCmd());
							fmsg.setBusinessFail(BaseConstants.CODE_FAIL, "send msg error " + e1);		
							
							try {
								msg.actionListener.onActionResult(fmsg);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}else{
			qqService.sendToServiceMsg(msg);
		}
	}
	
	public void setBid(int bid){
		this.bid = bid;
	}
	
	
	public void setTimeout(long timeout){
		this.timeout = timeout;
	}

	
	/** <p> 用于在 handleRequest中需要检测源请求的情况*/
	public class  SendHandler{

		int srcBid ;
		
		public SendHandler(int bid){
			this.srcBid = bid;
		}
		
		public void sendMsg(ToServiceMsg tMsg) throws RemoteException{
			// When the source bid is -1, any bid already on tMsg is left as it is.
			if(srcBid != -1){
				tMsg.addAttribute(BaseConstants.Attribute_TAG_BID, srcBid);
			}
			
			// -1 means unset; with the default this becomes 30000 ms.
			if(tMsg.getTimeout()==-1){
				tMsg.setTimeout(timeout);
			}
			
			doSendMsg(tMsg);
		}
		
		
	}

}
