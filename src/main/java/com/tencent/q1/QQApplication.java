/*
 * Stores the application context statically in onCreate so getAppContext can return it anywhere;
 * it is null before then.
 */
package com.tencent.q1;

import android.content.Context;

import com.tencent.qphone.base.util.BaseApplication;

public class QQApplication extends BaseApplication {
	private static Context ctx;
	
	public static Context getAppContext() 
	{ 
	    return QQApplication.ctx;
	}
	
	@Override
	public void onCreate() 
	{ 
	    super.onCreate();
	    ctx = getApplicationContext(); 
	}	
}
