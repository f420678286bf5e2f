/*
 * Creates a PopupWindow that wraps its content in both directions, takes focus and touch input,
 * and uses the drawable resource passed in as its background.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimplePopupBuilder {

	
	/**
	 * Background and animation codes for callers of obtainPaqQQPopupWindow.
	 */
	public static final int BACKGROUND_WHITE_PANEL = 0;
	public static final int BACKGROUND_NORMAL_PANEL = 1;
	public static final int BACKGROUND_NORMAL_NONE = 2;
	public static final int BACKGROUND_TOP_ARROW = 3;
	
	
	public static final int ANIMATION_FADE = 0;
	public static final int ANIMATION_DROPDOWNUP = 1;
	public static final int ANIMATION_DROPDOWNDOWN = 2;
	public static final int ANIMATION_PUSH_RIGHT_IN = 3;
	public static final int ANIMATION_PUSH_LEFT_IN = 4;

	
	public static PopupWindow obtainPaqQQPopupWindow(Context context,int BACKGROUND_TYPE,int anim_type)
	{
		PopupWindow popupWindow = new PopupWindow(context);

		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup receives key input while it is showing.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		
		// BACKGROUND_TYPE 为背景图片的资源ID
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(BACKGROUND_TYPE));
		
		return popupWindow;
	}
}
