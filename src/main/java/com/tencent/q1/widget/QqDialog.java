/*
 * A dialog that places caller-supplied content inside a shared frame layout with a title, a type
 * icon and optional OK/cancel buttons. Every constructor chains down to the one taking a View,
 * which inflates the frame, sizes the window and appends the content, so frame views exist before
 * the other constructors look them up. Button clicks go through onClick, which dismisses first and
 * then calls the registered listener. An optional edit-field ID makes show() raise the soft
 * keyboard and dismiss() hide it. The nested builder assembles a dialog from a title, body and
 * button labels and acts as the click listener itself.
 */
package com.tencent.q1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.q1.LoginActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;

public class QqDialog extends Dialog implements View.OnClickListener{
	/**
	 * Values for setType, which uses them to choose the title icon; TYPE_WAITING hides the icon
	 * instead.
	 */
	public static final int TYPE_INFO = 0;// 仅仅提示信息
	public static final int TYPE_ERROR = 1;// 错误信息
	public static final int TYPE_ALERT = 2;// 警告信息消息
	public static final int TYPE_WAITING = 3;
	
	/**
	 * Converted to pixels in the constructor and shrunk on narrow screens.
	 */
	public static final int DIALOG_WIDTH =280; //dip
	
	private ViewGroup dialogView = null;
	private Button okBtn , cancelBtn;
	/**
	 * Called by onClick after the dialog has been dismissed; either may stay null.
	 */
	private View.OnClickListener oKlsner , cancelLsner ;
    
	/**
	 * -1 means there is no edit field; only the three-argument constructor sets another value, and
	 * only then are imm and et filled in.
	 */
	private int editTextID = -1;
	private InputMethodManager imm = null;
	private EditText et = null;
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Message 10 comes from show(), so it is handled on a later pass of the looper rather
			// than inside show() itself.
			switch (msg.what)
			{
				case 10:
					// 弹出软键盘
					EditText et = (EditText)findViewById(editTextID);
					et.requestFocus();
					imm.showSoftInput(et, 0);
					break;
			}
		}

	};
	
	public QqDialog(Context context, View contentView)
	{
		super(context,R.style.MyDialogStyle);
		// Inflated without a parent and made the window content, so findViewById on the dialog
		// searches this frame.
		dialogView = (ViewGroup)((LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.qq_dialog_frame, null);
		getWindow().setContentView(dialogView);
		
		// Hides the platform title row so that only the frame's own title is shown.
		findViewById(android.R.id.title).setVisibility(View.GONE);
		
		
       
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, 280 dip gives 420.5, so 420 px,
		// and the padding is 48 px.
		int wantWidth = (int)(DIALOG_WIDTH*density+0.5f);
		int padding = (int)(32*density+0.5f);
		
		Display dis = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int widthPixels = dis.getWidth();
		// On a screen 320 px wide, 420 does not fit, so the width becomes 320 - 48 = 272.
		if(widthPixels<wantWidth)
			wantWidth = widthPixels-padding;
		
		
		getWindow().setLayout(wantWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		
	   	ViewGroup bottomGroup = (ViewGroup) dialogView.findViewById(R.id.qq_dialog_bottom_viewgroup);
	   	// The content fills the frame's bottom group.
	   	bottomGroup.addView(contentView, new ViewGroup.LayoutParams(
	      			ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	public Button getCancelBtn(){
		return cancelBtn;
	}
	
	public Button getOkBtn(){
		return okBtn;
	}
	
	/**
	 * The button whose click the back key simulates; null keeps the default back handling.
	 */
	private Button backEquivalentBtn;
	public void setBackEquivalentBtn(Button btn){
		backEquivalentBtn = btn;
	}

	public QqDialog(Context context, int resID, int editTextID)
	{
		this(context, resID);
		this.editTextID = editTextID;
		if(this.editTextID != -1){
			// Works here because the content layout was already added by the chained constructor.
			et = ((EditText)findViewById(editTextID));
			imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}
	public QqDialog(Context context, int resID)
	{
		this(context , LayoutInflater.from(context).inflate(resID, null));
	}


	/**
	 * The title parameter is an int, so the string-resource form of setTitle is used. The content
	 * layout must contain the message view and both button IDs.
	 */
	public QqDialog(Context context,int iTypeTitle, int iType, String strMsg, String strBtn1,
			String strBtn2)
	{
		this(context, R.layout.qq_dialog_simple_content);

		TextView tv = (TextView)findViewById(R.id.qq_dialog_msg_id);
		tv.setText(strMsg);
		okBtn = (Button)findViewById(R.id.qq_dialog_ok_btn_id);
		okBtn.setOnClickListener(this);
		okBtn.setText(strBtn1);

		cancelBtn = (Button)findViewById(R.id.qq_dialog_cancel_btn_id);
		// With a null second label, the cancel button is hidden and never gets a listener.
		if (strBtn2 != null) {
			cancelBtn.setText(strBtn2);
			cancelBtn.setOnClickListener(this);
		}
		else {
			cancelBtn.setVisibility(View.GONE);
		}

		setTitle(iTypeTitle);
		setType(iType);
	}

	@Override
	public void setTitle(CharSequence strTitle)
	{
		TextView v = (TextView)dialogView.findViewById(R.id.qq_dialog_frame_title);
		if(v!=null)
			v.setText(strTitle);
	}

	/**
	 * Like the constructor above, but with the caller's content layout, which must contain the
	 * same message and button IDs.
	 */
	public QqDialog(Context context,int contentID, int iTypeTitle, int iType, String strMsg, String strBtn1,
			String strBtn2)
	{
		this(context, contentID);

		TextView tv = (TextView)findViewById(R.id.qq_dialog_msg_id);
		tv.setText(strMsg);
		okBtn = (Button)findViewById(R.id.qq_dialog_ok_btn_id);
		okBtn.setOnClickListener(this);
		okBtn.setText(strBtn1);

		cancelBtn = (Button)findViewById(R.id.qq_dialog_cancel_btn_id);
		if (strBtn2 != null) {
			cancelBtn.setText(strBtn2);
			cancelBtn.setOnClickListener(this);
		}
		else {
			cancelBtn.setVisibility(View.GONE);
		}

		setTitle(iTypeTitle);
		setType(iType);
	}
	
	/**
	 * 显示对话框,显示失败时回到登录界面
	 */
	public void show()
	{
		try
		{
			super.show();
			// The focus and keyboard request is queued so that it runs after the window is
			// showing.
			if(this.editTextID != -1){
				mHandler.sendEmptyMessage(10);
			}
		}
		catch (Throwable e)
		{
			Intent intent = new Intent(getContext(),LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	public void dismiss(){
		super.dismiss();
		if(this.editTextID != -1){
			// Looked up again rather than read from the et field; imm is non-null here because it
			// is set whenever the ID differs from -1.
			EditText et = (EditText)findViewById(editTextID);
			
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		UICore.hapticFeedback(v);
		// Buttons never set up through the constructors leave okBtn or cancelBtn null, so their
		// clicks match neither branch.
		if (v == okBtn) {
			dismiss();

			if(oKlsner != null){
				oKlsner.onClick(v);
			}
		} else if(v == cancelBtn) {
			dismiss();

			if(cancelLsner != null){
				cancelLsner.onClick(v);
			}
		}
		
	}
		
	/**
	 * 确定按钮事件
	 * @param ok
	 */
	public void setOkListener(View.OnClickListener ok){
		oKlsner = ok;
	}
	/**
	 * 取消按钮事件
	 * @param cancel
	 */
	public void setCancelListener(View.OnClickListener cancel){
		cancelLsner = cancel;
	}
	/**
	 * 设置标题前的图标
	 * @param iType
	 */
	public void setType(int iType)
	{
		ImageView iv = (ImageView)findViewById(R.id.qq_dialog_frame_icon);
		if(iv!=null) {
			// Any value other than the four types leaves the icon unchanged.
			if(iType == TYPE_INFO)
				iv.setImageResource(R.drawable.qq_dialog_default_icon);
			else if(iType == TYPE_ERROR)
				iv.setImageResource(R.drawable.qq_dialog_err_icon);
			else if(iType == TYPE_ALERT)
				iv.setImageResource(R.drawable.qq_dialog_alert_icon);
			else if(iType == TYPE_WAITING)
				iv.setVisibility(View.GONE);
		}
	}
	
	public void clearInput(){
		// et is set only when an edit-field ID was given, so without one this does nothing.
		if(et != null)
			et.setText("");
	}
	
	/**
	 * 返回键等同于点击指定按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the key, so the default back handling, which would cancel the
		// dialog, is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK && backEquivalentBtn != null){
			backEquivalentBtn.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Collects settings and builds a dialog in create(); it then serves as the click listener for
	 * that dialog's buttons and holds it in the dialog field.
	 */
	public static class QqDialogBuilder implements View.OnClickListener
	{

		public QqDialogBuilder(Context context)
		{
			mContext = context;
		}
		
		
		public QqDialogBuilder setTitle(int strID, int strIcon)
		{
			
			// Once this flag is set, create() ignores any view given to setTitle(View).
			hasIconTitle = true;
			strTitle = mContext.getResources().getString(strID);
			iconResID = strIcon;

			return this;
		}
		public QqDialogBuilder setTitle(View v)
		{
			titleView = v;
			return this;
		}
		


		public QqDialogBuilder setBody(int aLayoutID)
		{
			bodyView = LayoutInflater.from(mContext).inflate(aLayoutID, null);
			return this;

		}

		public QqDialogBuilder setBody(View v)
		{
			bodyView = v;
			return this;
		}


		public QqDialogBuilder setPositiveButton(int stringID, View.OnClickListener onClickListener)
		{
			positiveBtnLabel = mContext.getResources().getString(stringID);
			positiveLsner = onClickListener;
			
			return this;
		}


		public QqDialogBuilder setNegativeButton(int stringID, View.OnClickListener onClickListener)
		{
			negativeBtnLabel = mContext.getResources().getString(stringID);
			negativeLsner = onClickListener;
			
			return this;
		}
		
		public QqDialog create()
		{
			// The content layout is fixed; the title, body and buttons are filled in below.
			final QqDialog ret = new QqDialog(mContext, R.layout.qq_dialog_simple_content1);

			
			if (hasIconTitle) {
				TextView tv = (TextView)ret.findViewById(R.id.qq_dialog_frame_title);
				if(tv!=null)
					tv.setText(strTitle);
				
				ImageView iv = (ImageView)ret.findViewById(R.id.qq_dialog_frame_icon);
				if(iv!=null)
					iv.setImageResource(iconResID);
			}
			else {
				
				if(titleView!=null){
					ViewGroup gd = (ViewGroup)ret.findViewById(R.id.qqdialog_top_pane);
					// A custom title view replaces everything in the top pane.
					gd.removeAllViews();
					gd.addView(titleView);
				}
			}
			
			
			if (bodyView != null) {
				ViewGroup groupView = (ViewGroup) ret.findViewById(R.id.content);
				
				// The body is as wide as the dialog but only as tall as it needs.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	        			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				groupView.addView(bodyView, params);
			}

            
         	Button btn = (Button)ret.findViewById(R.id.qq_dialog_ok_btn_id);
			// A null label hides the button and leaves the matching field null, so onClick cannot
			// match it.
			if (positiveBtnLabel != null) {
				okBtn = btn;
				okBtn.setOnClickListener(this);
				okBtn.setText(positiveBtnLabel);
			}
			else {
				btn.setVisibility(View.GONE);
			}

			btn = (Button)ret.findViewById(R.id.qq_dialog_cancel_btn_id);
			if (negativeBtnLabel != null) {
				cancelBtn = btn;
				cancelBtn.setText(negativeBtnLabel);
				cancelBtn.setOnClickListener(this);
			}
			else {
				btn.setVisibility(View.GONE);
			}
			
			// With neither button labelled, the whole button row is hidden.
			if(okBtn == null && cancelBtn == null)
			{
				ret.findViewById(R.id.btn_pane).setVisibility(View.GONE);
			}
			
			dialog = ret;
			// The context is cleared here, so setters that read resources must be called before
			// create().
			mContext = null;
			return ret;

		}


		@Override
		public void onClick(View v)
		{
			UICore.hapticFeedback(v);
			// Dismisses first, then forwards the click to the caller's listener.
			if (v == okBtn) {
				dialog.dismiss();

				if(positiveLsner != null){
					positiveLsner.onClick(v);
				}
			} else if(v == cancelBtn) {
				dialog.dismiss();

				if(negativeLsner != null){
					negativeLsner.onClick(v);
				}
			}		
			
		}
		
		
		private Context mContext;
		
		private boolean hasIconTitle;
		private int iconResID;
		private CharSequence strTitle;

		private QqDialog dialog;
		
		private View bodyView; 
		private String positiveBtnLabel, negativeBtnLabel;
		
		private View.OnClickListener negativeLsner, positiveLsner;
		
		private View titleView;
		
		private Button okBtn, cancelBtn;
		
		
	}
	
}
