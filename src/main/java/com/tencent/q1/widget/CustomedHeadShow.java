/*
 * Paints a face picture over a background frame, each at a fixed offset. setFace swaps the face
 * and forces a redraw.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.q1.R;

public class CustomedHeadShow extends View {
	
	private Rect headFrame = new Rect();
	private Paint paint = new Paint();
	private Drawable head;
	private float density = 1.0f;
	private Drawable headBg;
	final int xbg = 5;
	final int ybg = 2;
	final int xf  = 8;
	final int yf  = 5;
	
	public CustomedHeadShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = context.getResources().getDrawable(R.drawable.h001);
		headBg = context.getResources().getDrawable(R.drawable.topface_back);
		density = getContext().getResources().getDisplayMetrics().density;
		headFrame.set(5, 5, 42, 42);
	}
	
	public CustomedHeadShow(Context context) {
		this(context, null);
	}
	
	public void setFace(Drawable d)
	{
		head = d;
		invalidate();
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
       
		super.onDraw(canvas);
		final int count = canvas.save();
		// The frame keeps its intrinsic size, shifted 5 right and 2 down.
		headBg.setBounds(xbg, ybg, headBg.getIntrinsicWidth() + xbg, headBg.getIntrinsicHeight() + ybg);
		headBg.draw(canvas);
		// The face box starts at (8, 5) and its far corner is scaled by density. At density 2,
		// right is (8 + 28) * 2 + 0.5 = 72.5, so 72, and bottom is (5 + 28) * 2 + 0.5 = 66.5, so
		// 66.
		head.setBounds(xf, yf, (int)((xf + 28)*density + 0.5f), (int)((yf + 28)* density + 0.5f));
        head.draw(canvas);
        canvas.restoreToCount(count);
	}
	
}
