/*
 * Shows a fullscreen splash screen while the app initialises on a background thread. Each onResume
 * shows a saved splash image if one exists and starts the init thread. That thread waits 500 ms,
 * prepares core data, skins and first-run setup, then hands over to the main thread to start the
 * UI core, log upload, crash handling, the background service and offline logic. onStop interrupts
 * the thread and waits up to one second for it.
 */
package com.tencent.q1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;
import com.tencent.q1.skindownload.SkinDownLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity {
	// 当前环境的宽高
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	
	String FIRST_RUN_TAG = "qq_launched";
	String QQ_VERSION = "qq_version";
	String PREFS_NAME = "QQ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefaultSetting.setDislapyParam(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		int splashLayout = R.layout.splash_layout;
		setContentView(splashLayout);
	
	}
	
	

	@Override
	protected void onStop()
	{
		super.onStop();
		if(null!= initDataThread)
		{
			// Interrupting the init thread when the splash is hidden, then waiting at most one
			// second for it to end, keeps it from continuing after leaving the screen (Thread.stop
			// is not supported on Android).
			initDataThread.interrupt();
			try {
					initDataThread.join(1000);
			} catch (InterruptedException e)
			{
					e.printStackTrace();
			}
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// A flashlogo.png saved in the app's files directory replaces the splash background;
		// decodeFile returns null when it is absent, and the layout's image stays.
		Bitmap flash = 
				BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()+"/"+"flashlogo.png");
		
		if(null!=flash)
		{
			ImageView splashview = (ImageView)findViewById(R.id.splashview);
			BitmapDrawable flashDrawable = new BitmapDrawable(flash);
			splashview.setBackgroundDrawable(flashDrawable);
		}
		
		startInitDataThread();
	
	}
    
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	private void doAtFirstRun() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		// Skin files are copied and the version stored only while the saved version differs from
		// "Build0201", so this block runs until that value has been committed.
		if (!"Build0201".equals(settings.getString(QQ_VERSION, ""))) {
			
			initSkinXML();
			
			editor.putString(QQ_VERSION, "Build0201");
			
			// The shortcut is created only on the very first launch, not again when the version
			// value changes later.
			if (settings.getBoolean(FIRST_RUN_TAG, false) == false) {
				editor.putBoolean(FIRST_RUN_TAG, true);
				
				// Create a shortcut for the application when application is first launched
				createShortcut();
				
			}
			
			editor.commit();
		}
	}
	
	
	/**
	 * Copies an asset into the app's files directory under a new name in 2 KB chunks; any failure
	 * is silently ignored.
	 */
	private void transferFile(String src, String des) {

		try {

			InputStream initStream = getAssets().open(src);

			File file = new File(getFilesDir(), des);
			
			OutputStream out = new FileOutputStream(file);
			long bytesRead = 0;
			int n;
			byte[] buffer = new byte[2048];

			
			while ((n = initStream.read(buffer)) >= 0) {
				bytesRead += n;
				out.write(buffer, 0, n);
			}
			
			initStream.close();
			out.close();

		
		} catch (Exception e) {
		}
		
	}
	
	
	private void initSkinXML() {
		DisplayMetrics display = SkinDownLoad.getDisplayMetrics(this);
		
		File file = getFilesDir();
		file.mkdirs();
		
		String test = "_test";
		
		// Picks the skin config by screen height, e.g. 480 pixels gives "skinconfig_mdpi_test.xml"
		// and any other height the hdpi file, always stored as skinconfig.xml.
		String initXml = "skinconfig_"
				+ (display.heightPixels == 480 ? "mdpi" : "hdpi") + test + ".xml";
		
		transferFile(initXml, "skinconfig.xml");
		transferFile("cache_green.png", "Green.png");
		transferFile("cache_black.png", "Black.png");
		transferFile("cache_outdoor.png", "Outdoor.png");
		transferFile("cache_night.png", "Night.png");
		
		SkinDownLoad.getInstance().getSkin(false, null, getApplicationContext());
		
	}
	
	
	/**
	 * Create shortcut.
	 */
	private void createShortcut() {
		
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// The shortcut relaunches this splash activity as a launcher entry.
		shortcutIntent.setClassName(this, getClass().getName());
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getResources().getString(R.string.app_name));
		
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.icon));
		
		// Sent to the home launcher as an install-shortcut request carrying the name, icon and
		// launch intent.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
		
	}

	private static final long TASK_DELAY = 500;	// 500 ms
	private SplashInitDataThread initDataThread = null; // 具体执行初始化数据的线程
									
	public void startInitDataThread( ) {
		// A new thread starts only when none exists or the previous one has finished, so repeated
		// resumes never run two init threads at once.
		if ( (initDataThread==null) || (!initDataThread.isAlive()) ) {				
			initDataThread = new SplashInitDataThread( );
			initDataThread.start();
		}
	}
	
	class SplashInitDataThread extends Thread {
		@Override
		public void run() {
			// 延时500毫秒
			try {
				Thread.sleep(TASK_DELAY);
			} catch (InterruptedException e) {
				// An interrupt during the delay, as sent by onStop, ends the thread before any
				// initialisation.
				return;
			}

			initData();
			// The remaining steps run on the main thread, and only after initData has finished.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UICore.getInstance().setCurContext(SplashActivity.this);
			        UICore.getInstance().setUIIsExitQq(false);
			        UICore.getInstance().init();
					
					//上传日志数据
					UploadDataHandle.register(SplashActivity.this);
					//异常恢复
					ExceptionHandler.register(SplashActivity.this);
					
					Intent intent=new Intent(getApplicationContext(),QQService_2.class);
					SplashActivity.this.startService(intent);
					OffLineModeController.instance().offLineLogic(SplashActivity.this);
					
				}
			});
		}
	}

	/**
	 * SkinDownLoad is initialised before doAtFirstRun, whose initSkinXML calls
	 * SkinDownLoad.getInstance().
	 */
	private void initData() {
		QQ.setContext(this);
		SkinDownLoad.initialize(this);
		doAtFirstRun();
		
		ResProvider.createInstance(this.getResources());
	}
}
