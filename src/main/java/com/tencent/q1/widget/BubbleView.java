/*
 * Draws a speech-bubble background sized to a stored string and paints that string in white,
 * centered on the bubble. The string comes from setText(String) and the background from a drawable
 * resource or setBack. Each onDraw measures the text to size the bubble, then draws the bubble and
 * the text.
 */
package com.tencent.q1.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.tencent.q1.R;

public class BubbleView extends TextView {
	
	private Paint paint = new Paint();
	String text;
	private Drawable back;
	private float density = 1.0f;
	
	public BubbleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		back = context.getResources().getDrawable(R.drawable.paopao);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(true);
		density = context.getResources().getDisplayMetrics().density;
	}
	
	public BubbleView(Context context)
	{
		this(context, null);
	}
    
	/**
	 * Overloads TextView's setText with a String parameter and only stores the value. Nothing here
	 * requests a redraw, so the new text shows on the next draw pass.
	 */
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setBack(Drawable dw)
	{
		back = dw;
	}
    
	 @Override
     protected void onDraw(Canvas canvas) 
     {
   	
        super.onDraw(canvas);
        if (text != null)
        {
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (getContext() != null)
            {
            	((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            }
            final int x = 30;
            final int y = 10;
            
            // Text size is 12 scaled by density and rounded: at density 1.5, 12 * 1.5 + 0.5 =
            // 18.5, truncated to 18 pixels.
            paint.setTextSize((int)(12 * density + 0.5f));
            Paint.FontMetrics fm = paint.getFontMetrics();
        	int mFontHeight = (int) Math.ceil(fm.descent - fm.top);
        	
        	float widths[] = new float[text.length()];
        	int count = paint.getTextWidths(text, widths);
        	int width = 0;
        	for (int i = 0; i < count; ++i)
        	{
        		width += ((int) Math.ceil(widths[i]));
        	}
        	
            // Width pads the text by 30 and then scales by density, while height adds 10 unscaled
            // pixels to the font height. For example, text 60 wide at density 1.5 gives (60 + 30)
            // * 1.5 + 0.5 = 135.5, so 135.
            back.setBounds(0, 0, (int)((width + x) * density + 0.5f), mFontHeight + y);
            back.draw(canvas);
            // The text is centered horizontally over the bubble, and its
            // baseline sits one ascent below the top padding.
            canvas.drawText(text, back.getBounds().centerX(), getPaddingTop() - paint.ascent(), paint);
           
        }
    }
}
