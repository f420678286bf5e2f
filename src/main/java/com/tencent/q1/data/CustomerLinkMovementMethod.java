package com.tencent.q1.data;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod for message rows: a tap on a link opens it, while any other touch is left to
 * the row, so its click and long-press (copy) still work.
 */
public class CustomerLinkMovementMethod extends LinkMovementMethod {
	private static CustomerLinkMovementMethod sInstance;

	public static MovementMethod getInstance() {
		// One instance is created on first use and shared by all message rows.
		if (sInstance == null)
			sInstance = new CustomerLinkMovementMethod();
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		// super still runs, so a tap on a link opens it.
		super.onTouchEvent(widget, buffer, event);
		// Reporting the touch as unhandled lets the TextView's own click and long-click run.
		return false;
	}
}
