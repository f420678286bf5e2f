/*
 * Base for commands that put a Bundle into a Handler message with what 0 and post it, while
 * subclasses build the bundle in excute.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class QZoneBaseCMD 
{
	protected Handler mActivityHandler = null; 
	public abstract void excute();

	
	protected void onCreate(Handler ahandler)
	{
		mActivityHandler = ahandler;	
	}

	protected void sendMessage(Bundle bundle)
	{
		// Nothing is posted if the bundle is null or if onCreate never set a handler.
		if(bundle != null)
		{
			if(mActivityHandler != null)
			{
				Message m = mActivityHandler.obtainMessage(0, bundle);
				mActivityHandler.sendMessage(m);
			}			
		}
	}
}
