package com.tencent.q1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that tells a listener when its size changes, so the owner can adapt its padding and
 * counters to the number of lines shown.
 */
public class SizeChangedEditText extends EditText {
	private OnSizeChangeListener mListener;

	public SizeChangedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// super runs first, so the listener sees the view already at its new size.
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, a size change does nothing more.
		if (mListener != null)
			mListener.onSizeChanged(w, h, oldw, oldh);
	}

	public interface OnSizeChangeListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
