/*
 * Command that asks the handler's owner to show a toast by posting message type 204 with a time, a
 * uin and a text.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZoneDialogCMD extends QZoneBaseCMD 
{
	private long 		mType = -1;
	private String		mMessage = null; 
	private long      	mUin = -1;

	
	public QZoneDialogCMD(Handler ahandler, int nTime, long uin) 
	{
		this.onCreate(ahandler);	
		mUin = uin;
		mType = nTime;
	}
	
	public QZoneDialogCMD(Handler ahandler, long nTime, String strMsg)
	{
		this.onCreate(ahandler);	
		mMessage = strMsg;
		mType = nTime;
	}
	

	@Override
	public void excute() 
	{
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("QZ_messageType", 204);
		// The long time is cast to int, so values outside int range wrap. Each constructor leaves
		// the other field at its default, either uin -1 or a null text.
		msgBundle.putInt("QZ_MSG_TOAST_TIME", (int) mType);
		msgBundle.putLong("QZ_uin", mUin);
		
		msgBundle.putString("QZ_MSG_TOAST_MSG", mMessage);
		sendMessage(msgBundle);
	}

}
