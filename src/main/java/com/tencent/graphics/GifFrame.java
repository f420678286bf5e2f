/*
 * Holds one decoded frame: its bitmap, delay, and link to the following frame.
 */
package com.tencent.graphics;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image=im;
		delay=del;
	}
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
