/*
 * Custom view that draws one selection drawable at each registered Rect and slides the first Rect
 * horizontally to a target. movePos sets the target and a step of one fifth of the distance, then
 * posts a message. The handler advances mCurX by one step per message and reposts until less than
 * one step remains, then snaps to the target. onDraw re-anchors the first Rect at mCurX on every
 * frame, so mCurX alone decides its horizontal position.
 */
package com.tencent.q1.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tencent.q1.R;
import com.tencent.q1.SkinActivity;
import com.tencent.qphone.base.util.QLog;

import java.util.Vector;

public class ChatTalkSelect extends View {
	
	Vector<Rect> mRects = new Vector<Rect>();
	Drawable mSelectDrawable;
	/**
	 * mCurX is the left edge of the first Rect, mDelta the step per message and mEnd the slide
	 * target.
	 */
	int mCurX = 1;
	int mDelta = 1;
	int mStart = 0;
	int mEnd = 0;
	float density = 1.0f;
	int adjust = 0;
	
	public static int widthAnimat = 14;
	
	public ChatTalkSelect (Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue outValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(R.attr.qq_talk_select_bg, outValue, true);
        // The drawable is loaded only when the context is a SkinActivity, and onDraw uses it
        // whenever Rects exist.
        if(context instanceof SkinActivity){
        	mSelectDrawable = ((SkinActivity)context).getResources().getDrawable(R.drawable.chat_talkselect);   
        }
        // getLeft() is still 0 before layout, so the slider starts at x = -9.
        mCurX = getLeft() - 9;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        density = context.getResources().getDisplayMetrics().density;
	        // For example, density 0.75 gives adjust 3, density 1.5 gives -(int)2.0 = -2, density
	        // 2 gives -4, and landscape always gives -3.
	        if (density < 1.0f) {
	        	adjust = (int) (4 * density);
	        } else if (density > 1.0f) {
	        	adjust = -(int) (4 * (density - 1.0f));
	        }
        } else {
        	adjust = -3;
        }
    }
	
    public ChatTalkSelect (Context context) {
        this(context, null);
    }
	
    public int add(Rect aRect) {
    	mRects.add(aRect);
		invalidate();
		// Returns the new Rect's index for use with get and remove.
		return mRects.size() - 1;
    }
   
    public void remove(int aIdx) {
    	mRects.remove(aIdx);
		invalidate();
    }
    
    public Rect get(int aIdx) {
    	return (aIdx >=0 && aIdx < mRects.size()) ? mRects.get(aIdx) : null;
    }
    
    public boolean moveX(boolean isDrawnBack, long aDeltaX) {
    	// Moves unless the slider is at a boundary and isDrawnBack is set. It returns false in
    	// every case.
    	if(!isAtBoundary() || !isDrawnBack) {
	    	if (mRects.size() != 0) {
	    		Rect tr = mRects.get(0);
	    		int w = tr.width();
	    		mCurX += aDeltaX;
	    	}
			invalidate();
    	}
		return false;
    }
    
    //判断是否在左边界
    public boolean isAtLeftBoundary(){
   		// The left limit is 5 px beyond the view's left edge.
   		return mCurX <= getLeft() - 5;
    }
    
    //判断是否在右边界
    public boolean isAtRightBoundary(){
    	Rect tr = mRects.get(0);
		int w = tr.width();
	    // Needs at least one Rect. For example, with getRight() 320 and width 60, the limit is x
	    // >= 268.
	    return mCurX >= getRight() - w + 8;
    }
    
    //判断是否到了边界处
    public boolean isAtBoundary(){
    	return isAtLeftBoundary() || isAtRightBoundary(); 
    }
    
    Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			invalidate();
			synchronized (handle) {
				Rect tr = mRects.get(0);
	    		int w = tr.width();
	    		mCurX += mDelta;
	    		tr.left = mCurX;
	    		tr.right = mCurX + w;
	    		QLog.d("Test", "TR left:" + tr.left);
	    		QLog.d("Test", "TR right:" + tr.right);
	    		QLog.d("Test", "mCurX:" + mCurX);				
			}
			// Integer division decides whether to continue. With mEnd 100 and a step of 20, x = 80
			// gives 20/20 = 1 and continues, while x = 100 gives 0 and snaps. A negative step also
			// works, since both signs cancel.
			if (mDelta != 0 && ((mEnd - mCurX) / mDelta >= 1.0f)) {
				sendEmptyMessage(0);				
			} else {
				mCurX = mEnd;
			}
		}
    	
    };
    
    public void movePos(int start, int end){
    	// For example, end 200 gives mEnd 186. From mCurX -9 the step is 195/5 = 39.
    	mEnd = end - widthAnimat;
    	mStart = start;
    	if (mStart != mEnd) {
    		QLog.d("Test", "mEnd - mCurX:" +(mEnd - mCurX) );
	    	// A distance under 5 px gives a step of 0, so nothing is posted and mCurX stays where
	    	// it is.
	    	mDelta = (mEnd - mCurX) / 5;
	    	QLog.d("Test", "mDelta:" + mDelta);
	    	if (mDelta != 0) {
	    		handle.sendEmptyMessage(0);
	    	}
    	}
    }
    
    // 调整选择框位置
    public void adjustPos(int aPos) {
    	// Sets the position at once, 3 px right of aPos, with no animation.
    	mCurX = aPos+3;
    	invalidate();
    }

    @Override
    protected void onDraw (Canvas canvas) {
    	if (mRects.size() != 0 ) {
    		Rect tr = mRects.get(0);
    		int w = tr.width();
    		tr.left = mCurX;
    		tr.right = mCurX + w;
    		QLog.d("Test", "On draw TR left:" + tr.left);
	    	QLog.d("Test", "On draw TR right:" + tr.right);
	    	QLog.d("Test", "On draw mCurX:" + mCurX);
		}    	
    	// Every Rect is drawn with the same drawable, each at its own bounds.
    	for (int i = 0; i < mRects.size(); ++i) {
    		mSelectDrawable.setBounds(mRects.get(i));
    		mSelectDrawable.draw(canvas);
    	}
    }
}
