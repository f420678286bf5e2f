/*
 * A ListView that owns a Scroller, created by initUI in each constructor. The getter and setter
 * let outside code read or replace that Scroller; nothing in this class drives it.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Scroller;

public class ScrollListView extends ListView {

	private Scroller mScroller ;

	public Scroller getMScroller() {
		return mScroller;
	}

	public void setMScroller(Scroller scroller) {
		mScroller = scroller;
	}

	/**
	 * Called from the constructors, so a subclass override runs before that subclass's own field
	 * initializers.
	 */
	protected void initUI(Context context) {

		mScroller = new Scroller(context);

	}

	public ScrollListView(Context context) {
		super(context);
		initUI(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}
}
