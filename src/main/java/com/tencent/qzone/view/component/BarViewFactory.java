/*
 * Creates a bar element from a class name, with the given background drawable and click listener
 * already attached.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BarViewFactory {

	public static BarViewElement createBarView(Context context, Drawable btnResource,
			View.OnClickListener listeners, String type) {

		BarViewElement view = null;
		// Only BarBaseButton's fully qualified class name is recognised; any other name returns
		// null. A null type throws NullPointerException on equals.
		if (type.equals(BarBaseButton.class.getName())) {
			view = new BarBaseButton(context);
			((BarBaseButton) view).setBackgroundDrawable(btnResource);
			((BarBaseButton) view).setOnClickListener(listeners);
		}
		return view;
	}
}
