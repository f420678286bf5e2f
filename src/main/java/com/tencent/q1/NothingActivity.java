package com.tencent.q1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shows no screen of its own: opens the wireless settings and closes.
 */
public class NothingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen closes right after starting the settings, so it never stays in the back
		// stack.
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		finish();
	}
}
