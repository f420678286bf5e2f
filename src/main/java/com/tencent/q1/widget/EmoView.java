/*
 * Builds a paged panel: a WorkSpaceView that takes all spare height, above a centered row of
 * indicator dots. addScreenView adds one dot for each page. The panel listens for page changes
 * from the workspace and marks the dot at the same index pressed, so pages and dots must be added
 * together to keep their indices aligned.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.q1.R;

public class EmoView extends LinearLayout implements WorkSpaceView.OnScreenChangeListener{
	
	private LinearLayout mNavigation;
	private WorkSpaceView mWorkSpace;
	private Context mCtx;
	private static final int WRAP_CONTENT = -2;
	private int mDefaultImageResource = R.drawable.round;
	private int mImageResource = mDefaultImageResource;
	private boolean isFirstView = true;

	public EmoView(Context context) {
		this(context, null);
	}

	public EmoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mCtx = context;
		initView();
	}
	
	private void initView(){
		mWorkSpace = new WorkSpaceView(mCtx);
		mWorkSpace.setOnScreenChangeListener(this);
		mWorkSpace.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mNavigation = new LinearLayout(mCtx);
		mNavigation.setOrientation(HORIZONTAL);
		LayoutParams para = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		para.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		mNavigation.setPadding(0, 11, 0, 11);
		mNavigation.setLayoutParams(para);
	
		super.addView(mWorkSpace);
		super.addView(mNavigation);
	}
	
	public void addScreenView(View view){
		mWorkSpace.addView(view);
		addNavigationItem();
	}
	
	private void addNavigationItem(){
		ImageView img = new ImageView(mCtx);
		LayoutParams liParams = new LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
	    liParams.setMargins(10, 0, 10, 0); 
	    img.setLayoutParams(liParams);
	    
		// If the configured drawable cannot be loaded, the default dot image is used instead; both
		// start as the same resource.
		try{
			Drawable drawable = mCtx.getResources().getDrawable(mImageResource);
			img.setImageDrawable(drawable);
		}
		catch(Exception e){
			img.setImageResource(mDefaultImageResource);
		}

		// Only the first dot added starts pressed.
		if(isFirstView){
			img.setPressed(true);
			isFirstView = false;
		}
		mNavigation.addView(img);
	}

	/**
	 * Clears every dot, then presses the one at whichScreen. whichScreen must be an existing dot
	 * index, or getChildAt returns null.
	 */
	private void setCurrentNavigation(int whichScreen){
		int count = mNavigation.getChildCount();
		for(int i = 0 ; i < count ; i++){
			mNavigation.getChildAt(i).setPressed(false);
		}
		mNavigation.getChildAt(whichScreen).setPressed(true);
	}

	public void onScreenChanged(int index) {
		setCurrentNavigation(index);
	}
	
	public int getCurrentScreenIndex(){
		return mWorkSpace.getCurrentScreen();
	}

}
