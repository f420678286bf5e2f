/*
 * An ImageSwitcher that takes bitmaps directly. setImageBitmap loads the hidden child and animates
 * to it, while changeImageBitmap replaces the bitmap of the visible child without switching. An
 * optional GestureDetector gets the first look at touch events, and default handling applies only
 * when it does not consume them.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

public class PhotoSwitcher extends ImageSwitcher {
	
	GestureDetector mGsListener = null;
	public PhotoSwitcher(Context context) {
		super(context);
	}
	
	public PhotoSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public void setImageBitmap(Bitmap bitmap){
		// The cast needs the switcher's children to be ImageViews. The next view is the one that
		// showNext brings into view.
		ImageView image = (ImageView)this.getNextView();
		image.setImageBitmap(bitmap);
		this.showNext();
	}
	
	public void changeImageBitmap(Bitmap bitmap){
		
		// getChildAt(getDisplayedChild()) is the child currently on screen, so no transition
		// animation runs.
		ImageView image = (ImageView)this.getChildAt(this.getDisplayedChild());
		image.setImageBitmap(bitmap);
	}
	
	public void setGesListener(GestureDetector gs){
		
		this.mGsListener = gs;
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGsListener !=null){
			// A detector that consumes the event ends handling here. Otherwise, and when no
			// detector is set, the switcher's default touch handling runs.
			if (mGsListener.onTouchEvent(event))
			return true;	
		}
		return super.onTouchEvent(event);
	}
}
