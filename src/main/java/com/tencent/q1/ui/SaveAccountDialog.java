/*
 * Shows a drop-down list of saved accounts as a dialog. The constructor takes the account strings,
 * matching face drawables, the list's pixel position and width, and a callback Handler. onCreate
 * places the list in a window that fills the screen, onStart rebuilds one row per account, and
 * show and dismiss animate the list in and out. Choosing a row sends the account to the handler
 * with what 13. Deleting a row goes through a confirm dialog and an optional password check, then
 * reports the removed account with what 14.
 */
package com.tencent.q1.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.q1.LoginActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqToast;

import java.util.Vector;

public class SaveAccountDialog extends AlertDialog {
	private Context mContext = null;
	private Vector<String> dataList = null;
	private Handler callbackHandler = null;

	private SavedAccountView accountListView = null;

	private Vector<BitmapDrawable> faceBitmap = null;

	private String selectAccount;

	/**
	 * These are the pixel margins and width of the list inside the dialog window; onCreate applies
	 * them.
	 */
	private int xPos = 0;
	private int yPos = 0;
	private int width = 0;
	/**
	 * This is the display density taken from the constructor's context. buildContent reads it to
	 * choose how the account text is laid out.
	 */
	private float density = 0;

	public SaveAccountDialog(Context context,
			Vector<BitmapDrawable> faceBitmap, Vector<String> dataList,
			int xPos, int yPos, int width, Handler handler) {
		super(context);
		this.faceBitmap = faceBitmap;
		this.dataList = dataList;
		mContext = context;
		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		callbackHandler = handler;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.density = dm.density;
	}

	/**
	 * A touch that goes down outside the list's hit rectangle cancels the dialog and consumes the
	 * event. Any other touch returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		Rect rect = new Rect();
		accountListView.getHitRect(rect);
		
		// Moving the top edge down shrinks the area that counts as inside. For a list spanning y
		// 100 to 300, the rectangle starts at 145, so a tap at y 120 cancels.
		rect.top+=45;

		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (!rect.contains((int) event.getX(), (int) event.getY()))) {
			UICore.hapticFeedback(null);
			this.cancel();
			ret = true;
		}
		return ret;
	}

	/**
	 * 显示在登录界面的已保存QQ帐号列表，用户可以选择或删除其中的一个QQ帐号。
	 */
	private class SavedAccountView extends LinearLayout implements
			View.OnClickListener, Handler.Callback {
		private Context mContext = null; // 用来记录传入的Context上下文
		private Vector<String> accounts = dataList;// 用来记录accounts传入的帐号列表
		private Vector<BitmapDrawable> faceImgs = faceBitmap;// 用来记录accounts传入的头像列表
		/**
		 * This is the index into accounts of the row whose delete button was pressed last. The
		 * confirm, password and success steps all read it.
		 */
		private int selecteInd = -1;
		private Handler myHandler = null; // 用来记录更改界面的handler

		private int level = 0;
		private final static float MAX_LEVEL = 10000;

		/**
		 * Row heights start in dp and the constructor turns them into pixels. A focused row uses
		 * the larger one.
		 */
		private int normalItemHeight = 44;
		private int largerItemHeight = 64;

		private QqDialog delComfirmDialog = null;
		private QqDialog pwdInputDialog = null;
		private QqDialog pwdVerifyingDialog = null;
		private QqDialog pwdVerifyErrDialog = null;

		public SavedAccountView(Context context) {
			super(context);
			// The handler uses this view as its Callback, so message 1 reaches handleMessage
			// below.
			myHandler = new Handler(this);
			mContext = context;
			this.setOrientation(LinearLayout.VERTICAL);
			this.setFocusable(true);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float density = dm.density;

			// Adding 0.5 rounds to the nearest pixel: at density 1.5, 44 becomes (int) 66.5 = 66,
			// and 64 becomes 96.
			normalItemHeight = (int) (normalItemHeight * density + 0.5f);

			largerItemHeight = (int) (largerItemHeight * density + 0.5f);

			mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG); 
		}

		 private PaintFlagsDrawFilter mSetfil;
		/**
		 * The filter sets FILTER_BITMAP_FLAG on the paints used while the children draw, so
		 * bitmaps such as the scaled faces are drawn filtered.
		 */
		@Override
		protected void dispatchDraw(Canvas canvas) {
			canvas.setDrawFilter(mSetfil);
			super.dispatchDraw(canvas);
		}
		
		/**
		 * Adds one row per account, each holding a face, the account text and a delete button. A
		 * divider goes between consecutive rows, so row i sits at child index 2*i, which the
		 * delete handler and removeItem rely on. faceImgs is read with the same index, so it needs
		 * at least as many entries as accounts.
		 */
		private void buildContent() {
			for (int i = 0; i < accounts.size(); i++) {
				LinearLayout itemView = new LinearLayout(mContext);
				ViewGroup.LayoutParams layoutPara = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, normalItemHeight);
				itemView.setLayoutParams(layoutPara);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setFocusable(true);
				itemView.setBackgroundResource(R.drawable.more_account_select_bg);
				itemView.setId(i);

				final String acc = accounts.elementAt(i);

				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						dismiss();

						// What 13 carries the chosen account string. dispatchMessage runs the
						// handler's code immediately on this thread instead of queueing it, while
						// the dismiss animation is only starting.
						Message msg = Message.obtain(callbackHandler, 13);
						msg.obj = acc;
						callbackHandler.dispatchMessage(msg);
					}
				});

				// Ids are split into ranges so rows, delete buttons and texts don't clash inside
				// the list. With 3 accounts, rows get 0 to 2, delete buttons 3 to 5 and texts 6 to
				// 8. Each row finds its own text by this id.
				final int textID = accounts.size()* 2 + i;

				itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// A focused row grows to largerItemHeight with text size 18; losing focus
						// restores normalItemHeight and size 16.
						if (hasFocus) {
							((TextView) v.findViewById(textID))
									.setTextSize(18.0f);
							v.getLayoutParams().height = largerItemHeight;
							requestLayout();
						} else {
							((TextView) v.findViewById(textID))
									.setTextSize(16.0f);
							v.getLayoutParams().height = normalItemHeight;
							requestLayout();
						}
					}
				});

				itemView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The text darkens when a press goes down or while the row is pressed, and
						// turns light again otherwise. Returning false lets the click listener
						// still fire.
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| v.isPressed()) {
							((TextView) v.findViewById(textID))
									.setTextColor(0xFF073142);
							requestLayout();
						} else {
							((TextView) v.findViewById(textID))
									.setTextColor(0xFFE3E3E3);
							requestLayout();
						}

						return false;
					}
				});

				float density = SaveAccountDialog.this.density;

				if (density < 1.0f) {
				}

				ImageView imgView = new ImageView(mContext);

				Bitmap bm = faceImgs.elementAt(i).getBitmap();
				// Faces are scaled to a fixed 37 by 37 pixels, whatever the density.
				bm = Bitmap.createScaledBitmap(bm, 37, 37, false);
				imgView.setImageBitmap(bm);
				imgView.setBackgroundResource(R.drawable.account_list_face_bg);

				TextView textView = new TextView(mContext);
				textView.setText("" + accounts.elementAt(i) + "");
				textView.setTextColor(0xFFE3E3E3);
				textView.setId(textID);
				textView.setTextSize(16.0f);
				textView.setLines(1);

				ImageButton imgBtnDel = new ImageButton(mContext);
				imgBtnDel.setId(accounts.size() + i);
				TypedValue outValue = new TypedValue();
				mContext.getTheme().resolveAttribute(R.attr.qq_close_bg,
						outValue, true);
				imgBtnDel.setBackgroundResource(R.drawable.login_acount_close);
				imgBtnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);

						View item = (View) imgBtnDel.getParent();
						ViewGroup itemParent = (ViewGroup) item.getParent();
						// Dividers sit between rows, so halving the child index gives the account
						// index: the third row is child 4, and 4 / 2 = 2.
						selecteInd = itemParent.indexOfChild(item) / 2;

						// Any earlier confirm dialog is closed before a new one replaces it, so
						// only one is open at a time.
						if (delComfirmDialog != null) {
							delComfirmDialog.dismiss();
							delComfirmDialog = null;
						}

						delComfirmDialog = new QqDialog(mContext,
								R.layout.del_confirm_view);
						delComfirmDialog.setType(2);
						delComfirmDialog.setTitle(R.string.del_account_tip);

						TextView toDelUin = (TextView) delComfirmDialog
								.findViewById(R.id.del_confirm_view_uin);
						toDelUin.setText(accounts.elementAt(selecteInd));

						delComfirmDialog.show();

						// The account list closes once the confirm dialog is showing. Because its
						// dismiss is animated, it disappears when the shrink animation ends.
						SaveAccountDialog.this.dismiss();

						Button clearBtn = (Button) delComfirmDialog
								.findViewById(R.id.clear_account_confirm_btn);
						Button quitBtn = (Button) delComfirmDialog
								.findViewById(R.id.clear_account_quit_btn);
						// Both buttons go to SavedAccountView.onClick, which tells them apart by
						// view id.
						clearBtn.setOnClickListener(SavedAccountView.this);
						quitBtn.setOnClickListener(SavedAccountView.this);
					}
				});

				LayoutParams imgLP = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imgLP.leftMargin = 7;

				itemView.addView(imgView, imgLP);

				if (density < 1.0f) {
					itemView.addView(textView);
				} else {
					LayoutParams layPara = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					itemView.addView(textView, layPara);
				}

				LayoutParams textLP = (LayoutParams) textView.getLayoutParams();
				textLP.leftMargin = 15;

				LayoutParams delLP = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				delLP.rightMargin = 15;

				itemView.addView(imgBtnDel, delLP);
				itemView.setNextFocusRightId(accounts.size() + i);
				imgBtnDel.setNextFocusDownId(i+1);
				imgBtnDel.setNextFocusUpId(i+1);
				imgBtnDel.setNextFocusLeftId(i);
				this.addView(itemView);

				if (i < accounts.size() - 1) {
					ImageView divider = new ImageView(mContext);
					divider.setBackgroundResource(R.drawable.aount_divider_line);
					LayoutParams lineLP = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					lineLP.setMargins(16, 0, 16, 0);
					this.addView(divider, lineLP);
				}
			}
		}

		/**
		 * Handles the buttons of all three dialog steps by view id. Quit closes the confirm
		 * dialog. Confirm either opens the password dialog, when the confirm dialog's checkbox is
		 * ticked, or clears the login info at once. Password OK clears it with the typed password.
		 */
		@Override
		public void onClick(View v) {
			UICore.hapticFeedback(v);
			switch (v.getId()) {
			case R.id.del_confirm_input_pwd_ok_btn:
				String toDelUinPwd = ((EditText) pwdInputDialog
						.findViewById(R.id.del_input_pwd_ed_id)).getText()
						.toString();
				// An empty password is ignored and the password dialog stays open.
				if (toDelUinPwd != null && toDelUinPwd.length() > 0) {
					// keep the dialog so it can be shown again after a wrong password
					if (pwdInputDialog != null) {
						pwdInputDialog.dismiss();
					}

					// Account strings must be decimal numbers; otherwise Long.parseLong throws
					// NumberFormatException.
					long toDelUin = Long.parseLong(accounts.elementAt(selecteInd));
					boolean success = UICore.core().clearLoginInfoByUin(
							toDelUin, true, toDelUinPwd);
					if (success) {
						doDelSuccess();
					} else {
						// A failed check posts message 1 with a 100 ms delay, and handleMessage
						// then shows the error dialog after the password dialog has been
						// dismissed.
						Message msg = Message.obtain(myHandler, 1);
						myHandler.sendMessageDelayed(msg, 100);
					}
				}
				break;
			case R.id.clear_account_confirm_btn:
				MyCheckBox alsoDelCheckBox = (MyCheckBox) delComfirmDialog
						.findViewById(R.id.clear_account_andrecord_chbox);
				boolean isAlsoDelRecord = alsoDelCheckBox.isChecked();

				if (isAlsoDelRecord) {
					if (pwdInputDialog != null) {
						pwdInputDialog.dismiss();
						pwdInputDialog = null;
					}

					pwdInputDialog = new QqDialog(mContext,
							R.layout.del_confirm_input_password_view,
							R.id.del_input_pwd_ed_id);
					pwdInputDialog.setTitle(R.string.del_account_require_pwd);

					TextView acct = (TextView) pwdInputDialog
							.findViewById(R.id.del_acct_require_input_accttext);
					acct.setText(accounts.elementAt(selecteInd));

					pwdInputDialog.show();

					Button ok = (Button) pwdInputDialog
							.findViewById(R.id.del_confirm_input_pwd_ok_btn);
					ok.setOnClickListener(this);
				} else {
					// Without the checkbox, the login info is cleared with false and no password.
					// On failure nothing is shown and the row stays.
					long toDelUin = Long.parseLong(accounts.elementAt(selecteInd));
					boolean success = UICore.core().clearLoginInfoByUin(
							toDelUin, false, null);
					if (success) {
						doDelSuccess();
					}
				}

				// The confirm dialog closes on both branches, after its checkbox has been read
				// above.
				if (delComfirmDialog != null) {
					delComfirmDialog.dismiss();
					delComfirmDialog = null;
				}

				break;
			case R.id.clear_account_quit_btn:
				if (delComfirmDialog != null) {
					delComfirmDialog.dismiss();
					delComfirmDialog = null;
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Shows a success toast for 2000 ms, removes the row's views, and reports the account
		 * string to the callback handler with what 14. Only the views change here; the accounts
		 * vector is left as it is.
		 */
		private void doDelSuccess() {
			QqToast.makeSuccessText(mContext, R.string.hasDelAcc,
					2000).show();
			Message msg = Message.obtain(callbackHandler, 14);
			msg.obj = accounts.elementAt(selecteInd);
			removeItem();
			callbackHandler.dispatchMessage(msg);
		}

		/**
		 * Removes the row at child 2*i and, for any row but the first, the divider just before it
		 * at 2*i-1. For example, i = 2 removes child 4 and then child 3.
		 */
		private void removeItem() {
			removeViewAt(selecteInd * 2);
			if (selecteInd > 0) {
				removeViewAt(selecteInd * 2 - 1);
			}
		}

		/**
		 * Message 1 builds the wrong-password dialog and sets LoginActivity.isErrPass. The
		 * dialog's OK button clears the password field and shows the kept password dialog again.
		 * Any other message returns false, leaving it to the Handler.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			switch (msg.what) {
			case 1:
				pwdVerifyErrDialog = new QqDialog(mContext, R.string.psw_err,
						1,
						getResources().getString(
								R.string.del_account_pwd_reinput_title),
						getResources().getString(R.string.ok), getResources()
								.getString(R.string.cancel));
				LoginActivity.isErrPass = true;

				pwdVerifyErrDialog.show();

				Button button = (Button) pwdVerifyErrDialog
						.findViewById(R.id.qq_dialog_ok_btn_id);
				Button button1 = (Button) pwdVerifyErrDialog
						.findViewById(R.id.qq_dialog_cancel_btn_id);
				pwdVerifyErrDialog
						.setOkListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								UICore.hapticFeedback(v);
								((EditText) pwdInputDialog
										.findViewById(R.id.del_input_pwd_ed_id))
										.setText("");
								pwdInputDialog.show();
							}
						});

				ret = true;
				break;
			default:
				break;
			}

			return ret;
		}
	}

	/**
	 * The list is placed inside a RelativeLayout with the given width and xPos/yPos margins. The
	 * window is then set to fill the screen with top-left gravity, so the margins are measured
	 * from the window's top-left corner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		accountListView = new SavedAccountView(mContext);

		RelativeLayout fl = new RelativeLayout(mContext);
		fl.addView(accountListView);
		// RelativeLayout.addView attaches default RelativeLayout params, and the cast relies on
		// that.
		RelativeLayout.LayoutParams accountLP = (RelativeLayout.LayoutParams) accountListView
				.getLayoutParams();
		accountLP.width = width;
		accountLP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		accountLP.leftMargin = xPos;
		accountLP.topMargin = yPos;

		getWindow().setContentView(fl);
		
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		WindowManager.LayoutParams testWinLayout = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				0,
				PixelFormat.OPAQUE);
		testWinLayout.gravity = Gravity.LEFT | Gravity.TOP;
		getWindow().setAttributes(testWinLayout);

		getWindow().setBackgroundDrawableResource(R.drawable.blank);

		accountListView.setBackgroundResource(R.drawable.login_down_account_bg);

		setCanceledOnTouchOutside(true);
	}

	/**
	 * Clearing before rebuilding means each start shows the current accounts vector without
	 * duplicate rows.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		accountListView.removeAllViews();
		accountListView.buildContent();
	}
	
	@Override
	public void show() {
		super.show();
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grow_fade_in);
		accountListView.startAnimation(anim);
	}
	
	/**
	 * dismiss returns at once. The window only closes in onAnimationEnd through AlertDialog's own
	 * dismiss, so cancel and the row handlers also wait for shrink_fade_out to finish.
	 */
	@Override
	public void dismiss() {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shrink_fade_out);
		accountListView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				SaveAccountDialog.super.dismiss();
			}
		});
	}

	private boolean isOutOfBounds(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final View decorView = getWindow().getDecorView();
		decorView.invalidate();
		return (x < 0) || (y < 0)
				|| (x > (decorView.getWidth() + 0))
				|| (y > (decorView.getHeight() + 0));
	}
}
