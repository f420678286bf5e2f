/*
 * Base activity that puts every screen under the skin engine. Each instance joins a static list of
 * live activities on create and leaves it on destroy. In onCreate it builds a SkinEngine that
 * reaches this activity only through a weak wrapper, then starts it. From then on, getResources
 * routes every lookup through the engine's merged resources. On each resume the activity reapplies
 * orientation, handles the app-wide exit and offline flags, and otherwise asks the engine to
 * restart the screen if the stored skin has changed.
 */
package com.tencent.q1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.tencent.gqq2010.utils.QLog;

import java.util.Vector;

/**
 * Implements the listener so the engine can set the background, inflater factory and receivers,
 * and restart this screen, without holding the activity strongly.
 */
public class SkinActivity extends Activity implements SkinEngine.SkinListener {
	public static final String SKIN_DEFAULT = "default";
	protected boolean isSetBg;
	protected boolean isIgnoreOrientation;
	/**
	 * Static list shared by all instances; it is null rather than empty once the last activity is
	 * destroyed, so callers of getActivities must handle null.
	 */
	private static Vector<SkinActivity> activities;
	private Configuration configuration;
	private boolean isAlive;
	private SkinEngine skinEngine;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered before super.onCreate, so it is already listed during its own
		// creation.
		createActivityReg();
    	super.onCreate(savedInstanceState);
    	// The engine constructor reads the skin name from shared preferences through
    	// getActivity(), so the activity's base context must already be attached.
    	skinEngine = new SkinEngine(new SkinEngine.WeakSkinListener(this));
		QLog.context = QQApplication.getAppContext();
	    // Caches the subclass's isSetBg() answer in the field of the same name.
	    this.isSetBg = isSetBg();
	    
	    // Applies the window background and registers the package-removal receiver; onDestroy
	    // undoes that registration.
	    skinEngine.startEngine();
	}
	protected void finalize() throws Throwable{
		super.finalize();
	}
	@Override
	protected void onPause() {
		super.onPause();
		setAlive(false);
		
	}
	@Override
	protected void onDestroy() {
		if (activities != null && activities.contains(this)) {
			activities.remove(this);
			if (activities.size() <= 0)
				activities = null;
		}
		super.onDestroy();
		// Pairs with the registration made in startEngine.
		skinEngine.unRegisterSkinReceiver();
		UICore.getInstance().destroyVerifyDialog();
        
	}
	private void createActivityReg() 
	{
		if (activities == null)
			activities = new Vector<SkinActivity>();
		activities.add(this);
	}
	public static Vector<SkinActivity> getActivities(){
		return activities;
	}
	@Override
	public void finish() {
		super.finish();
	}
	public void free(){
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		setAlive(true);
		setOrientation();
		// The checks are ordered: an exit request finishes the screen. Otherwise an offline exit
		// jumps to login, clearing the activities above it, and resets its flag so it fires only
		// once. Only when neither is set is the skin compared.
		if (UICore.getInstance().isUIIsExitQq()) {
			finish();
		} else if(UICore.getInstance().OffLineExitQq){
			Intent tempIntent=new Intent(this,LoginActivity.class);
			tempIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(UICore.getInstance().OffLineErroMsg!=null)
				tempIntent.putExtra("errorMsg", UICore.getInstance().OffLineErroMsg);
			startActivity(tempIntent);
			UICore.getInstance().OffLineExitQq=false;
		} else {
			skinEngine.checkCurrentSkin();
		}
		
	}
	
	protected void setOrientation() {
		// A subclass can set isIgnoreOrientation to stay portrait even when rotation is enabled
		// app-wide.
		if (UICore.getInstance().isOrientation() && !isIgnoreOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	public void onConfigurationChanged(Configuration newConfig) {
	    // Kept so getOrientation reports the latest configuration, not the one the resources were
	    // created with.
	    configuration = newConfig;
	    super.onConfigurationChanged(newConfig);
	    
	};
	
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The startEngine call in onCreate has already cleared the background for screens that
		// don't paint their own, so the default colour is applied here after inflation.
		if(!isSetBg()){
			getWindow().setBackgroundDrawableResource(R.color.all_backgroud);
		}
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public void performWindowBg(Drawable drawable) {
		getWindow().setBackgroundDrawable(drawable);
	}
	@Override
	public void restartActivity() {
		// The saved state travels as intent extras, because onRestoreInstanceState is empty. The
		// new instance builds a fresh engine that reads the current skin preference.
		Intent intent = new Intent(this, getClass());
		Bundle bundle = new Bundle();
		onSaveInstanceState(bundle);
		intent.putExtras(bundle);
		finish();
		startActivity(intent);
	}
	@Override
	public void setInflaterFactory(LayoutInflater.Factory factory) {
		getLayoutInflater().setFactory(factory);
	}
	
	@Override
	public void registerSkinReceiver(BroadcastReceiver skinReceiver, IntentFilter filter) {
		registerReceiver(skinReceiver, filter);
	}
	@Override
	public void unRegisterSkinReceiver(BroadcastReceiver skinReceiver) {
		unregisterReceiver(skinReceiver);
	}
	@Override
	public boolean isSetBg() {
		return false;
	}

	protected boolean isHdpiScreen() {
		return skinEngine.isHdpiScreen();
	}

	public void setTheme(String packageName) {
		skinEngine.setTheme(packageName);
	}

	public String getSkinName() {
		return skinEngine.getCurrentSkin();
	}

	private Configuration getConfiguration() {
		return configuration==null ? getResources().getConfiguration() : configuration;
	}

	@Override
	public Resources getResources() {
		// While skinEngine is still null, which includes the whole of super.onCreate, the platform
		// resources are used; after that, every lookup goes through the skin-aware resources.
		return skinEngine == null ? super.getResources() : skinEngine.getSkinResource();
	}

	public int getOrientation() {
		return getConfiguration().orientation;
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public Context getSkinContext() {
		return skinEngine.getSkinContext();
	}

	public int getDisableColor() {
		// getIdentifier returns 0 when the skin package defines no such colour. In that case the
		// app's own colour is used; otherwise the skin's colour is read from the skin context.
		int dcolor = getSkinContext().getResources().getIdentifier("disable", "color", getSkinContext().getPackageName());
		if (dcolor == 0)
			return getResources().getColor(R.color.disable);
		else
			return getSkinContext().getResources().getColor(dcolor);
	}

	public int getEnableColor() {
		int ecolor = getSkinContext().getResources().getIdentifier("enable", "color", getSkinContext().getPackageName());
		if (ecolor == 0)
			return getResources().getColor(R.color.enable);
		return getSkinContext().getResources().getColor(ecolor);
	}
	
	/**
	 * Cleared in onPause and set in onResume, so it reports whether the screen is in the
	 * foreground.
	 */
	public synchronized void setAlive(boolean isActive) {
        this.isAlive = isActive;
    }
	
	public boolean isAlive() {
		return isAlive;
	}
}
