package com.tencent.q1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.tencent.q1.R;

/**
 * Check box drawn with the skin's check box style (theme attribute qq_checkbox_style); a theme
 * without that attribute gives the platform check box style.
 */
public class MyCheckBox extends CheckBox
{
	public MyCheckBox(Context context, AttributeSet attrs)
	{
		this(context, attrs, defaultStyle(context));
	}

	private static int defaultStyle(Context context)
	{
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(R.attr.qq_checkbox_style, value, true))
			return R.attr.qq_checkbox_style;
		return android.R.attr.checkboxStyle;
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
