/*
 * Edits the user's signature. The current text goes into an edit box with a live character count.
 * On OK the text is sent through changeSelfOffInfo and stored locally, then a toast is shown. Any
 * button click finishes the screen. The text field mirrors the box contents so
 * onConfigurationChanged can put them back.
 */
package com.tencent.q1;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class SignatureSettingActivity extends QqActivity implements View.OnClickListener {
	/**
	 * Latest box contents, updated by the text watcher and size listener and written back on
	 * configuration changes.
	 */
	private String text;
	
	private SizeChangedEditText editText;

	private View okBtn;

	private View cancelBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When checkRestart returns true, onCreate stops here and every field stays null.
		if (checkRestart(savedInstanceState)) {
			return;
		}
		
		View v = getLayoutInflater().inflate(R.layout.qq_edit_sign, null);
		v = generateQqAppContent(-1, null, -1, v, -1, null);
		
		
		editText = (SizeChangedEditText) v.findViewById(R.id.EditText01);
		text = UICore.core().getSelfOffInfo();
		editText.setText(text);
		
		final TextView curNum = (TextView)v.findViewById(R.id.TextView01);
		final TextView totalNum = (TextView)v.findViewById(R.id.TextView02);
		
		// The count is the String length in UTF-16 units, so "abc" shows 3.
		curNum.setText(new StringBuilder(String.valueOf(editText.getText().toString().length())).toString());
		
		
		editText.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				curNum.setText(new StringBuilder(String.valueOf(editText.getText().toString().length())).toString());
				text = editText.getText().toString();
			}});
		
		editText.setOnSizeChangeListener(new SizeChangedEditText.OnSizeChangeListener() {
			public void onSizeChanged(int w, int h, int oldw, int odlh) {
				text = editText.getText().toString();
				// If the height left after 25 px of bottom space and the top padding is under two
				// lines, bottom padding drops to 3 and both counters hide; otherwise padding
				// returns to 25 and they show. Example: height 80, top padding 5, line height 30
				// gives 80-25-5=50 < 60, so the counters hide.
				if ((editText.getHeight() - 25 - editText.getPaddingTop()) < (editText.getLineHeight() * 2)) {
					editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), 3);
					curNum.setVisibility(View.INVISIBLE);
					totalNum.setVisibility(View.INVISIBLE);
				} else {
					editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), 25);
					curNum.setVisibility(View.VISIBLE);
					totalNum.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		
		setContentView(v);
		
		final EditText edit = (EditText) v.findViewById(R.id.EditText01);
		// The keyboard is requested 200 ms after setContentView through a posted runnable, not
		// during onCreate itself.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = 
					(InputMethodManager) SignatureSettingActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);
			}
		}, 200);

		okBtn = findViewById(R.id.Button01);
		cancelBtn = findViewById(R.id.Button02);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	public void onClick(View v) {
		UICore.hapticFeedback(v);
		
		if (v == okBtn) {
				// Both the remote change and the local store take the box's current text, and the
				// toast text is fixed.
				String newSign = editText.getText().toString();
				UICore.core().changeSelfOffInfo(newSign);
				
				UICore.core().setSelfOffInfoLocal(editText.getText().toString());
				
				showToast(SignatureSettingActivity.this, 0,
						"签名更新成功！");
		}
		
		// Runs for every click, OK or cancel alike.
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// editText is null when onCreate returned early.
		if (editText != null) {
			editText.setText(text);
		}
	}
}
