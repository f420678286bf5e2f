/*
 * Wraps a Dialog holding the reply layout, placed at the bottom of the screen with the keyboard
 * forced visible and no dimming. It is non-modal, so touches outside it reach the screen behind,
 * and such a touch hides it. A text watcher keeps the send button enabled only while the input
 * holds text. setSendListener and reset both leave the button disabled.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tencent.q1.R;

/**
 * 
 * 回复信息对话框
 * 
 */
public class ReplyDialog {
	private LinearLayout rootView;
	private ImageButton replyButton;
	private EditText replyEdit;
	private Context mContext;
	private Dialog mDialog;
	WindowManager mWm;

	public ReplyDialog(Activity act) {
		mWm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		if (mDialog == null) {
			mDialog = new Dialog(act, R.style.qZoneInputDialog);
			mDialog.setContentView(R.layout.replydialog);
			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
			// These attributes place the dialog at the bottom, always request the soft keyboard
			// and leave the screen behind undimmed.
			lp.gravity = Gravity.BOTTOM;
			lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
			lp.dimAmount = 0;
			// FLAG_NOT_TOUCH_MODAL passes outside touches to the windows behind.
			// FLAG_WATCH_OUTSIDE_TOUCH also sends this window an ACTION_OUTSIDE event, which the
			// listener below handles.
			lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mDialog.getWindow().getDecorView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							boolean eat = false;
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								// hide keeps the dialog and any typed text for the next show,
								// unlike dismiss.
								hide();
								eat = true;
							}
							return eat;
						}
					});
		}
		replyButton = (ImageButton) mDialog.findViewById(R.id.replayButton);
		replyEdit = (EditText) mDialog.findViewById(R.id.replyInput);
		replyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit. For example, typing "a" enables the button, and deleting
				// back to empty disables it.
				setSendButtonEnable(s);
			}
		});
	}
	
	private void setSendButtonEnable(CharSequence s){
		// Checking isEnabled first avoids calling setEnabled when the state is already right.
		if (s.length() <= 0) {
			if (replyButton.isEnabled())
				replyButton.setEnabled(false);
		} else {
			if (!replyButton.isEnabled())
				replyButton.setEnabled(true);
		}
	}

	/**
	 * 获得对话框界面
	 */
	public ViewGroup getReplyDialog() {
		return rootView;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void hide() {
		mDialog.hide();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * 为回复按钮注册监听
	 * 
	 * @param alistener
	 */
	public void setSendListener(View.OnClickListener alistener) {
		if (replyButton != null)
			replyButton.setOnClickListener(alistener);
		// Runs regardless of the current text, so the button stays disabled until the next text
		// change.
		replyButton.setEnabled(false);
	}

	/**
	 * 获取输入框的内容
	 * 
	 * @return 输入框不存在时返回null
	 */
	public String getReplyText() {
		// Returns null only when the EditText or its text is missing. Otherwise it returns the
		// current contents, which may be empty.
		String fullText = null;
		if (replyEdit != null && replyEdit.getText() != null) {
			fullText = replyEdit.getText().toString();
		}
		return fullText;
	}

	/**
	 * 重置清空输入框
	 */
	public void reset() {
		// setText("") also fires the watcher; the explicit call makes sure the button ends up
		// disabled.
		replyEdit.setText("");
		this.setSendButtonEnable(replyEdit.getText().toString());
	}

}
