package com.tencent.q1.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;

/**
 * Helpers for skinned widgets.
 */
public class WidgetUtil {

	/**
	 * Does for a skin's progress drawable what ProgressBar does for its own: a bitmap becomes a
	 * horizontally repeated shape (drawn in the given shape, a rectangle when null), clipped to the
	 * level when clip is true. In a layer list only the progress and secondaryProgress layers are
	 * clipped. Other drawables are returned unchanged.
	 */
	public static Drawable tileify(Drawable drawable, boolean clip, Shape shape) {
		if (drawable instanceof LayerDrawable) {
			LayerDrawable background = (LayerDrawable) drawable;
			int n = background.getNumberOfLayers();
			Drawable[] outDrawables = new Drawable[n];
			for (int i = 0; i < n; i++) {
				int id = background.getId(i);
				outDrawables[i] = tileify(background.getDrawable(i),
						id == android.R.id.progress || id == android.R.id.secondaryProgress, shape);
			}
			LayerDrawable newBg = new LayerDrawable(outDrawables);
			for (int i = 0; i < n; i++) {
				newBg.setId(i, background.getId(i));
			}
			return newBg;
		} else if (drawable instanceof BitmapDrawable) {
			Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
			ShapeDrawable shapeDrawable = new ShapeDrawable(shape == null ? new RectShape() : shape);
			shapeDrawable.getPaint().setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
			return clip ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
		}
		return drawable;
	}
}
