/*
 * Chat input field that tells a ChatEditTextObserver when the soft keyboard should open or close.
 * It also shows a small picture preview as its left compound drawable. Touch and key-up handling
 * run only while OffLineModeController reports online, except that menu and back keys always pass;
 * otherwise an offline notice is shown. The preview slot holds either the looping loading
 * animation from showLoading or a 30x30 thumbnail from insertPreviewIconByPath. Delete with the
 * caret at the start clears it.
 */
package com.tencent.q1.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.q1.OffLineModeController;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.q1.utils.FastBitmapDrawable;
import com.tencent.qzone.util.ImageUtil;

public class ChatEditText extends EditText {
	private ChatEditTextObserver mObserver;
	private Context mContext;
	private String mTag = "Jane Doe ChatEditText";
	/**
	 * Set by the owner after a long click. It stops the next touch-up from reporting an open, and
	 * is then reset.
	 */
	private boolean mIsLongClicked = false;
	
	public void setLongClicked(boolean aIsLongClicked) {
		mIsLongClicked = aIsLongClicked; 
	}

	/**
	 * Must be set before the view receives key, touch or editor events, because those handlers
	 * call it directly.
	 */
	public void setObserver(ChatEditTextObserver aObserver) {
		mObserver = aObserver;
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The animation is loaded once. showLoading and insertPreviewIconByPath start and stop
		// this same instance.
		this.loadingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.anim.loading);
		clearFocus();
		// 6 equals EditorInfo.IME_ACTION_DONE, so the keyboard offers a Done action that
		// onEditorAction handles.
		setImeOptions(6);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		
        return super.onCreateInputConnection(outAttrs);
    }
	
	@Override
	public boolean onPrivateIMECommand(String action,Bundle data){
		return false;
	}
	
    public void onEditorAction ( int actionCode ){
        // Done hides the keyboard and reports it closed, without delay.
        if ( actionCode == EditorInfo.IME_ACTION_DONE ){
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
            if ( imm != null ){  
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                mObserver.onInputMethodOpen(false, false);
            }
         }
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rc = false;
		// While offline, only menu and back keys reach the normal handling; any other key shows
		// the offline notice and returns false.
		if(OffLineModeController.instance().isOnLine() || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK){	
	        int nCurPosStart = getSelectionStart();  
	        int nCurPosEnd = getSelectionEnd();
	        QLog.v("keyCode ==" + keyCode + "  cursorPositionStart:" + nCurPosStart + "  cursorPositionEnd" + nCurPosEnd);
		
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mObserver.onInputMethodOpen(false, false);
					break;
					
				case KeyEvent.KEYCODE_DPAD_CENTER:
					mObserver.onInputMethodOpen(true, false);
					break;
				case KeyEvent.KEYCODE_ENTER:
					// Enter closes the input only when it comes from an editor action, so a plain
					// Enter press does not report a close.
					if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0)  
						mObserver.onInputMethodOpen(false, false);
					break;
				case KeyEvent.KEYCODE_DEL:
					// Delete with no selection and the caret at position 0 removes the thumbnail,
					// for example when delete is pressed in an empty box.
					if (nCurPosStart == nCurPosEnd && nCurPosStart == 0) {
						clearEditTextPhoto();
					}
					break;
				default:
					break;
			}
			rc = super.onKeyUp(keyCode, event);
		} else {
			OffLineModeController.instance().offLineNotify((Activity) getContext()); 
		}

		return rc;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rc = true;
		if(OffLineModeController.instance().isOnLine()){
			final int action = event.getAction();
			requestFocus();
			try {
				// Exceptions from the base touch handling are swallowed, and rc then stays true.
				rc = super.onTouchEvent(event);
			} catch (Exception e) {
				
			}
			if (action == MotionEvent.ACTION_UP) {
				UICore.hapticFeedback(null);
				// An open is reported, with delay, only when the base class consumed the touch and
				// no long click came before it.
				if (rc && !mIsLongClicked) mObserver.onInputMethodOpen(true, true);
				mIsLongClicked = false;
			}
		} else {
			rc = false;
			OffLineModeController.instance().offLineNotify((Activity) getContext()); 
		}

		return rc;
	}
 
	AnimationDrawable loadingDrawable; 
	//填充图片，并刷新编辑框显示
	public void insertPreviewIconToEditTextView(Drawable pic) {
		this.setCompoundDrawablesWithIntrinsicBounds(pic, null, null, null);
	}
	
	public void insertPreviewIconByPath(String path) {
		loadingDrawable.stop();
		// The animation is stopped before the loading drawable is replaced by the 30x30 thumbnail.
		Bitmap bitmap = ImageUtil.createThumbnail(path, 30.0f, 30.0f);
		Drawable pic = new FastBitmapDrawable(bitmap);
		insertPreviewIconToEditTextView(pic);
	}
	
	public void setImage(Object obj) {
	}
	
	public void showLoading() {
		insertPreviewIconToEditTextView(loadingDrawable);
		loadingDrawable.start();
	}	
	
	//清空小图
	public void clearEditTextPhoto(){
		boolean hasPhoto = hasPreviewIconThumbnail();
		QLog.v("has Thumbnail:" + hasPhoto);
	    if(hasPhoto){
	    	setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
	    }
	}
	
	//获取聊天窗口是否附加有图片
	public boolean hasPreviewIconThumbnail(){
		Boolean hasPhoto = false;
		Drawable cloudPhotos[] = getCompoundDrawables();
		if (cloudPhotos != null){
			// Index 0 of the compound drawables is the left slot, which is where the preview is
			// placed.
			hasPhoto = (cloudPhotos[0] != null);
		}
		return hasPhoto;
	}
	
	/**
	 * aIsOpen tells whether the keyboard should show, and aIsDelayed whether the change should
	 * wait.
	 */
	public interface ChatEditTextObserver {
		public void onInputMethodOpen(boolean aIsOpen, boolean aIsDelayed);
		public boolean onBackKeyInEmotionMode();
	}
}
