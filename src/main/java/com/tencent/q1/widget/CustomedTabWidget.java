/*
 * Lays out tab children in a row and draws a selection bar under the focused one, sliding the bar
 * to a newly chosen tab in handler steps. Clicks, setFocus and switchItem all go through
 * requestFocus. That method records the index, fires the callback when the index changes, and
 * either places the bar at once or starts the slide. The handler moves the bar and marks the tab
 * selected when the bar arrives.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.q1.R;
import com.tencent.q1.UICore;

public class CustomedTabWidget extends LinearLayout {

	public interface ISwitchTabItemCB
	{
		void onTabItemChanged(int ind);
	}
	
	Paint paint = new Paint();

	View focusedView;
	View.OnClickListener childClick = new OnClickListener() {
		public void onClick(View v) {
			UICore.hapticFeedback(v);	
			requestFocus(v, focusedView);
		}
	};
	Rect targetRect = new Rect();
	Rect lightRect = new Rect();

	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message m) {
			invalidate();

			synchronized (handle) {
				lightRect.left += delta;
				lightRect.right += delta;
			}
			// Each step moves both edges by delta and redraws. The remaining gap divided by delta
			// stays at least 1 while a full step remains, in either direction, since the signs
			// cancel. For a gap of 200 with delta 20, ten steps bring the bar to the target, and
			// the bar then snaps exactly onto it.
			if ((targetRect.left - lightRect.left) / delta >= 1.0) {
				sendEmptyMessage(0);
			} else {
				lightRect.set(targetRect.left, targetRect.top, targetRect.right,
						targetRect.bottom);
				focusedView.setSelected(true);
			}
		}
	};
	float delta;
	private int indexFocus = 1;
	
	BitmapDrawable selectBar = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.topbar_select));
	ISwitchTabItemCB switchTabCallback;
	
	public CustomedTabWidget(Context context) {
		this(context, null);
	}

	public CustomedTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSwitchTabCallback(ISwitchTabItemCB switchTab)
	{
		// Dropping pending messages stops any slide still in progress where it is.
		handle.removeMessages(0);
		switchTabCallback = switchTab;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Listeners are reattached and focus reapplied on every layout. On the first pass the bar
		// snaps into place because lightRect starts empty.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(childClick);
		}

		setFocus(indexFocus);
	}
	public void setFocus(int ind)
	{
		View v = getChildAt(ind);
		requestFocus(v, focusedView);
	}
	public void switchItem(boolean bincrease)
	{
		int count = getChildCount();
		int ind = indexFocus;
		if (bincrease)
		{
			// Moves one tab and clamps at the ends: with 3 tabs, increasing from 2 stays at 2 and
			// decreasing from 0 stays at 0.
			ind = ++ind >= count ? count - 1 : ind;
		}
		else
		{
			ind = --ind < 0 ? 0 : ind;
		}
		requestFocus(getChildAt(ind), focusedView);
	}
	public void requestFocus(View child, View focused) {
		if (child != null) {
			int newFocus = indexOfChild(child);
			if (switchTabCallback != null && newFocus != indexFocus)
			{
				switchTabCallback.onTabItemChanged(newFocus);
			}
			indexFocus = newFocus;

			child.getHitRect(targetRect);
			targetRect.intersect(0, 0, 0, 2);
			if (lightRect.isEmpty()) {
				lightRect.set(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
				child.setSelected(true);
			}
			else if (targetRect.left != lightRect.left || targetRect.right != lightRect.right) {
				delta = (targetRect.left - lightRect.left) / 10;
				handle.sendEmptyMessage(0);
			}
		}
		if (focusedView != null && focusedView != child)
			focusedView.setSelected(false);
		focusedView = child;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		selectBar.setBounds(lightRect);
		selectBar.draw(canvas);

	}
}
