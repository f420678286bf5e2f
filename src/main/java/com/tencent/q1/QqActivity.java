package com.tencent.q1;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.q1.widget.QqToast;

/**
 * Base of the app's screens: a page is built from a top bar, a body and a bottom bar in the frame
 * layout, the back key goes through onSysBackClick, and a resumed screen becomes UICore's current
 * context and brings the app back from the background.
 */
public class QqActivity extends QqMenuActivity
{
	/** Screens that open without UICore set this false before super.onCreate. */
	protected boolean needCheckUICore = true;
	private boolean restarting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is ignored here. Subclasses call checkRestart again and get the same answer.
		if (needCheckUICore)
			checkRestart(savedInstanceState);
	}

	/**
	 * True when the process was restarted and the restore screen takes over: this screen must not
	 * build its content.
	 */
	protected boolean checkRestart(Bundle savedInstanceState) {
		// Once true, the answer is kept and RestoreManager is not asked again.
		if (!restarting)
			restarting = RestoreManager.getInstance().checkRestart(this, savedInstanceState);
		return restarting;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UICore.getInstance().setCurContext(this);
		// Resuming any screen brings the app out of the background state.
		if (UICore.getInstance().isBackground())
			UICore.getInstance().cancelInBackground();
	}

	/** The Home key: the app goes to the background, as from the main screen. */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Home from any screen sends the app to the background, not only from the main screen.
		UICore.getInstance().goToBackground(this, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed. The screen closes only when onSysBackClick returns
			// false.
			if (!onSysBackClick())
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back key and back bar; return true when handled, false lets the screen close.
	 */
	protected boolean onSysBackClick() {
		return false;
	}

	/**
	 * Each part is the given view, else the layout of the given id; -1 and null leave it empty.
	 */
	public View generateQqAppContent(int topLayoutId, View topView, int bodyLayoutId, View bodyView,
			int bottomLayoutId, View bottomView) {
		View frame = getLayoutInflater().inflate(R.layout.qq_app_frame_layout, null);
		fillPart((ViewGroup) frame.findViewById(R.id.qq_top), topLayoutId, topView);
		fillPart((ViewGroup) frame.findViewById(R.id.qq_body), bodyLayoutId, bodyView);
		fillPart((ViewGroup) frame.findViewById(R.id.qq_bottoom), bottomLayoutId, bottomView);
		return frame;
	}

	private void fillPart(ViewGroup part, int layoutId, View view) {
		// A given view wins over the layout id. View.NO_ID is -1, so -1 with null leaves the part
		// empty.
		if (view == null && layoutId != View.NO_ID)
			view = getLayoutInflater().inflate(layoutId, part, false);
		if (view != null)
			part.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					part.getId() == R.id.qq_body ? ViewGroup.LayoutParams.FILL_PARENT
							: ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View generateQqView_BackBar() {
		// The back bar behaves like the back key: onSysBackClick first, then finish.
		return generateQqView_BackBar(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				if (!onSysBackClick())
					finish();
			}
		});
	}

	public View generateQqView_BackBar(View.OnClickListener l) {
		View bar = getLayoutInflater().inflate(R.layout.qq_bottom_back, null);
		bar.findViewById(R.id.back_btn_id).setOnClickListener(l);
		return bar;
	}

	public View generateQqView_CancelBar(View.OnClickListener l) {
		View bar = getLayoutInflater().inflate(R.layout.qq_bottom_cancel, null);
		bar.findViewById(R.id.cancel_btn_id).setOnClickListener(l);
		return bar;
	}

	public View generateQqView_Title(String title) {
		View bar = getLayoutInflater().inflate(R.layout.simeple_top_texttitle, null);
		((TextView) bar.findViewById(R.id.TextView01)).setText(title);
		return bar;
	}

	/**
	 * type 0 shows a success toast, 1 a failure toast.
	 */
	public static void showToast(Activity ctx, int type, String text) {
		// The toast shows for 2000 ms.
		QqToast.makeText(ctx, text, type == 0, 2000).show();
	}
}
