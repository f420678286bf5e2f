/*
 * Returns an unshown dialog with the photo-choosing layout; the caller wires its buttons and shows
 * it.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.q1.R;

public class PhotoChooseDialog {
	public static Dialog getDialog(Activity act) {
		Dialog input = new Dialog(act, R.style.qZoneInputDialog);
		input.setContentView(R.layout.dialogchoosephoto);

		return input;
	}

}
