/*
 * An ImageView that serves as one BarViewElement in a button bar. Every constructor makes it
 * focusable. Background and icon are set through the interface, and selection maps onto the View's
 * own selected state. getView returns the button itself, so bar code can attach listeners and
 * layout to it.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BarBaseButton extends ImageView implements BarViewElement {

	Drawable barBack;

	public BarBaseButton(Context context) {
		super(context);
		init();
	}

	public BarBaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BarBaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setFocusable(true);

	}

	public void setBackground(int btnResource) {
		setBackgroundResource(btnResource);
	}

	public void setBackground(Drawable btnResource) {
		setBackgroundDrawable(btnResource);
	}

	@Override
	public View getView() {

		return this;
	}

	@Override
	public void setEnable(boolean isEnable) {

	}

	@Override
	public void setSelect(boolean isSelect) {

		this.setSelected(isSelect);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * A resource id of 0 clears the image instead of trying to look up resource 0.
	 */
	@Override
	public void setSrc(int btnResource) {
		if (btnResource == 0)
			setImageDrawable(null);
		else
			setImageResource(btnResource);
	}

}
