package com.tencent.q1;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Translucent tip shown when the skin in use was uninstalled and the default skin took its place.
 * Any tap closes it.
 */
public class UsingSkinUninstallTipActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for the window to take it.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.using_skin_uninstall_dialog);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP closes the screen, so one tap finishes it once. Returning true takes
		// every touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return true;
	}
}
