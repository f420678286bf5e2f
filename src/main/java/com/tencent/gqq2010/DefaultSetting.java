package com.tencent.gqq2010;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Build identity of the client: its licence code and the "Q-UA" header value.
 */
public class DefaultSetting {
	/** Licence code of this build; the protocol copies it as a 16-byte field. */
	public static String lc = "0000AND000100001";

	private static final String VERSION = "1.0";
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/**
	 * "Q-UA" value: client version, Android release and the screen size recorded at start.
	 */
	public static String getQUA() {
		// Example: "Messenger/1.0 (Android 4.4; 480x800)". Until setDislapyParam has run, the size
		// reads "0x0".
		return "Messenger/" + VERSION + " (Android " + Build.VERSION.RELEASE + "; " + screenWidth
				+ "x" + screenHeight + ")";
	}

	/**
	 * Keeps the pixel size of the activity's display. getQUA reports whatever was stored last.
	 */
	public static void setDislapyParam(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
