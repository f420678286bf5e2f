package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed and panned. The picture is first fitted into the view
 * (scale 1); the user's zoom and pan are kept in a second matrix on top of that fit.
 */
public class ImageViewTouche extends ImageView {
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];

	public ImageViewTouche(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitBase();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mSuppMatrix.reset();
		fitBase();
	}

	/** Fits the picture into the view, centred and never enlarged, and resets the user's zoom. */
	private void fitBase() {
		Drawable d = getDrawable();
		float vw = getWidth(), vh = getHeight();
		mBaseMatrix.reset();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			setImageMatrix(getImageViewMatrix());
			return;
		}
		float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		float scale = Math.min(Math.min(vw / w, vh / h), 1.0f);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((vw - w * scale) / 2f, (vh - h * scale) / 2f);
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** The user's zoom: 1 is the fitted picture. */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms to the given scale keeping the picture point under (x, y) in place. */
	public void zoomToPoint(float scale, float x, float y) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		center();
	}

	/** Pans by (dx, dy), then keeps the picture on screen. */
	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
	}

	/**
	 * A picture side shorter than the view is centred; a longer one is pulled back so that no gap
	 * shows at its edges.
	 */
	private void center() {
		Drawable d = getDrawable();
		if (d == null) {
			setImageMatrix(getImageViewMatrix());
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = centerDelta(rect.left, rect.right, getWidth());
		float dy = centerDelta(rect.top, rect.bottom, getHeight());
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
