/*
 * A MyCheckBox whose text is laid out with no left compound padding.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MyCheckBoxEx extends MyCheckBox
{
	public MyCheckBoxEx(Context context)
	{
		this(context, null);
	}

	public MyCheckBoxEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 16842860);
	}

	public MyCheckBoxEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Returning 0 starts the text at the left edge, with no room kept for a left drawable.
	 */
	@Override
	public int getCompoundPaddingLeft()
	{
		return 0;
	}
}
