package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * ImageSwitcher for the picture viewer: each picture, given as a Bitmap or a Drawable, is loaded
 * into the off-screen view made by the factory (an ImageViewTouche) and then shown.
 */
public class ImageSwitcherTouch extends ImageSwitcher {

	public ImageSwitcherTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmap(Bitmap bitmap) {
		((ImageView) getNextView()).setImageBitmap(bitmap);
		showNext();
	}

	public void setDrawable(Drawable drawable) {
		((ImageView) getNextView()).setImageDrawable(drawable);
		showNext();
	}
}
