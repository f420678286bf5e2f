/*
 * Runs one network request for a data model and routes the connection callbacks back to that
 * model. excute asks the model to turn the bundle into request bytes, then gives the bytes, the
 * bundle and itself as listener to a new network task and starts it. Received data, errors and
 * completion are forwarded to the same model.
 */
package com.tencent.qzone.command;

import android.os.Bundle;

import com.tencent.qzone.datamodel.QZoneBaseData;
import com.tencent.qzone.network.QZoneNetListener;
import com.tencent.qzone.network.QZoneNetTask;

public class QZoneNetCMD extends QZoneBaseCMD implements QZoneNetListener
{
	Bundle 				mBundle = null;
    QZoneBaseData 		mData = null;  
    
  
    public QZoneNetCMD(Bundle bundle, QZoneBaseData data)
    {
		mBundle = bundle; 
    	mData = data;    	        		
	}
	
    public void excute() 
    {
        try
		{
			if ((mBundle != null))
			{        		
				byte[] request = null;
				request = mData.createUrl(mBundle);  

				// 如果请求的url为空字符串则不做http连接退出
				if( (request == null) || (request.length == 0) )
				{	
					return;	
				}

				QZoneNetTask netTask = new QZoneNetTask();
				netTask.setRequest(request); 
				netTask.setNetListener(this);																
				if (mData != null)
					mData.getDataObsver();
				
				netTask.setRequestBundle(mBundle);		
				netTask.start(); 								
			}			
		}
		catch (Exception e)
		{
			// Any exception while building or starting the task reaches the model's observer as
			// code -10000, if an observer is set.
			if( mData.getDataObsver() != null )
			{
				mData.getDataObsver().DataNotifyError(-10000, "网络请求失败!");
			}
		}		
	}
    
    
	public void onConnectionOpen() {}
	public void onConnectionClose() {}   

	
	public void onConnectionRecieveData(byte data[], int length)
	{
		if( mData != null )
			mData.netDataRecieve(mBundle, data, length);	
	}

	public void onConnectionError(int code, String msg, int requesttype)
	{
		if (mData != null)
		{
			int errorCode = code;
			String errorMsg = msg;
			
			// Only request type 31 keeps the given code and message. Other types become -100000
			// with a fixed text and are passed to notifyTostaError before netError.
			if( requesttype != 31 )
			{
				errorCode = -100000;
				errorMsg = "网络错误，请稍后重试";
				mData.notifyTostaError(errorCode, errorMsg);
			}
							
			mData.netError(mBundle);
		}		
	}
		
	public void onConnectionFinish(Bundle reqBundle)
	{
		if( mData != null )
		{
			mData.deleteRequestBundle(reqBundle);
		}
	}
}
