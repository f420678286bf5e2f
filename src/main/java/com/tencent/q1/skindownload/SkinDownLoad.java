/*
 * Provides one lazily created shared instance that starts a DownloadProcessor thread for the skin
 * list, sending DefaultSetting.getQUA() as the Q-UA header. It also caches the screen's
 * DisplayMetrics in a static field filled on first request.
 */
package com.tencent.q1.skindownload;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.tencent.gqq2010.DefaultSetting;

/**
 * @类名: 皮肤配置文件下载类
 * @功能描述:
	1.输入下载url,获取用来下载的客户端，
 */
public class SkinDownLoad {

	public static final String TAG = SkinDownLoad.class.getSimpleName();
	private String skinServerOfficialUrl = "http://skin.example/g/softdown/util/apkskin.jsp";
	private String skinServerTestUrl     = "http://skin-test.example/g/softdown/util/apkskin.jsp";

	private DownloadProcessor mThread;

	private static SkinDownLoad instance = null;
	
	static DisplayMetrics dm;

	public static void initialize(Context context) {
    	//Get Screen width and height
    	dm = new DisplayMetrics();
    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);   	
	}
	
	public static SkinDownLoad getInstance() {
		if (instance == null)
			instance = new SkinDownLoad();
		return instance;
	}

	/**
	 * Each call starts a new thread; mThread keeps only the most recent one.
	 */
	public void getSkin(boolean onlyparse, final DownloadHandler mHandler, Context con) {

		final String urlstring = skinServerTestUrl;
		final String headtag   = "Q-UA";		   
		final String headvalue = DefaultSetting.getQUA();
		mThread = new DownloadProcessor(urlstring, headtag, headvalue, 
				mHandler, con, onlyparse);
		mThread.start();

	}

	private String getHeaderValue(Context con) {
		DisplayMetrics dm = getDisplayMetrics(con);
           // Example: a 480x800 screen gives 30 and 50, joined with 18 into 305018.
           String Resolution = Integer.toString(dm.widthPixels / 16) +
                                        Integer.toString(dm.heightPixels / 16) + 
                                        Integer.toString(18);        
           
           String headerValue = "AQQ2010_GA/200038&KMTT_2/200047&ADR&" + Resolution + "&All&V2"; 
           return headerValue;    
	}
	
	/**
	 * The first call must pass an Activity, since initialize casts the context to Activity; later
	 * calls return the cached metrics whatever the context.
	 */
	public static DisplayMetrics getDisplayMetrics(Context con) {
		if (dm==null)
			initialize(con);
		return dm;
	}
	
}
