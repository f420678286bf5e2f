/*
 * Builds a settings screen that shows the user's online status and signature, toggles for sound,
 * group messages and auto-login, and links to profile, signature, skin and friend-group screens.
 * onResume fills the rows through initUIItems and publishes this instance's handler in a static
 * slot, so another component can post message 36864 through getCurHandler to close the status
 * dialog and reread the rows; onDestroy clears that slot. Status changes go through a popup used
 * by the status row, or through a static dialog builder. Both list four statuses and pass the
 * chosen code to OffLineModeController. Touch handling recolors row titles while they are pressed.
 */
package com.tencent.q1;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.q1.ui.ShowMyUserInfo;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SettingManagerActivity extends QqActivity implements
        View.OnClickListener, View.OnTouchListener {
	
	private ColorStateList mOldColor;
	/**
	 * Intent extra key; when the launching intent carries true under it, onResume scrolls to the
	 * system-settings section.
	 */
	public static String IS_SYS = "isSys";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.setting_manager, null);

		v = generateQqAppContent(-1, null, -1, v, -1, generateQqView_BackBar());

		setContentView(v);
		
	}
	
	/**
	 * The scroll offset is the top of the section's global visible rectangle, which is in screen
	 * coordinates, so it relies on layout having run; onResume reaches this only through a delayed
	 * message.
	 */
	private void setLocation() {
		ScrollView sv = (ScrollView) findViewById(R.id.settingBoby);
		
		Rect rec = new Rect();
		View sysSetitng = findViewById(R.id.sysSetting);

		sysSetitng.getGlobalVisibleRect(rec);            
        
        sv.scrollTo(0, rec.top);
	}

	/**
	 * Exposes the handler of the most recently resumed instance to getCurHandler callers; it is
	 * null before any resume and after that instance is destroyed.
	 */
	private static Handler mStaticUpdateUI = null;
	/**
	 * On message 36864 it cancels and drops the shared status dialog if one is open, then rereads
	 * every row from current state.
	 */
	private Handler mUpdateUI = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 36864:
				if (dlgStatus != null) {
					
					dlgStatus.cancel();
					
					dlgStatus = null;
				}
				
				initUIItems();
				
				break;
			}
		}
	};
	
	protected void onResume() {
		super.onResume();
		
		// Set on each resume, so a newer instance replaces an older one as the target of refresh
		// messages.
		mStaticUpdateUI = mUpdateUI;
		initUIItems();
		
		Bundle extra = this.getIntent().getExtras();
		if (extra != null && extra.getBoolean(IS_SYS)) {	
			
			// Posted with a 10 ms delay instead of called directly, so setLocation runs on a later
			// turn of the main looper, after onResume has returned.
			new Handler() {
				public void handleMessage(Message msg) {
					setLocation();
				}
			}.sendEmptyMessageDelayed(0, 10);
		}
		
		
	}
	
	protected void onDestroy() {
		
		// Clears the static slot only while it still points at this instance's handler, so a newer
		// instance that resumed since keeps its own.
		if (mStaticUpdateUI == mUpdateUI) {
			mStaticUpdateUI = null;
		}
		
		if (mUpdateUI != null) {
			// Drops pending refresh messages before the handler reference is released.
			mUpdateUI.removeMessages(36864);
			mUpdateUI = null;
		}
		
		// dlgStatus is static and shared with buildOnlineStateDialog, so it is canceled if showing
		// and reset to null here whatever context created it.
		if (dlgStatus != null  && dlgStatus.isShowing()) {
			dlgStatus.cancel();
		}
		
		dlgStatus = null;
		
		super.onDestroy();
	}
	
	/**
	 * Runs on each resume and each refresh message, so text is reread and listeners are set again
	 * every time.
	 */
	private void initUIItems() {
		
		initPersonalUIItems();
		
		initSysUIItems();	
	}
	
	private void initPersonalUIItems() {
		TextView myStatus = (TextView)findViewById(R.id.myStatus);
		myStatus.setText(UICore.getInstance().getSelfOnlineStateStr());
		TextView signature = (TextView)findViewById(R.id.signature);
		signature.setText(UICore.core().getSelfOffInfo());
		findViewById(R.id.myStatusItem).setOnClickListener(this);
		findViewById(R.id.myStatusItem).setOnTouchListener(this);
		// Offline: the signature title's normal colors are saved in mOldColor before graying, and
		// the signature row gets no click listeners in this branch.
		if (!OffLineModeController.instance().isOnLine()) {
			TextView tv = (TextView) findViewById(R.id.signatureTitle);
			mOldColor = tv.getTextColors();
			OffLineModeController.instance().setGray(
					findViewById(R.id.signatureItem), R.id.signatureTitle,
					this);
			OffLineModeController.instance().setGray(
					findViewById(R.id.signatureItem), R.id.signature,
					this);

			OffLineModeController.instance().setGray(
					findViewById(R.id.friend_group_manager),
					R.id.friend_group_set, this);

		} else {
			View viewSignature = findViewById(R.id.signatureItem);
			viewSignature.setOnClickListener(this);
			viewSignature.setOnTouchListener(this);
			// Online again: a disabled signature row is re-enabled, and its title color is
			// restored only if an earlier offline pass saved one.
			if (viewSignature.isEnabled() == false) {
				viewSignature.setClickable(true);
				viewSignature.setEnabled(true);
				if (mOldColor != null) {
					((TextView) viewSignature
							.findViewById(R.id.signatureTitle))
							.setTextColor(mOldColor);
				}
			}
		}
		findViewById(R.id.myDetailItem).setOnClickListener(this);
		findViewById(R.id.myDetailItem).setOnTouchListener(this);
	}
	
	private void initSysUIItems() {
		MyCheckBox soundItem = (MyCheckBox)findViewById(R.id.soundItem);
		// The box is the inverse of loginOption[2]: it is checked when that flag is false, and
		// onClickCheckBox writes it back inverted.
		soundItem.setChecked(!UICore.getInstance().loginOption[2]);
		soundItem.setOnClickListener(this);
		soundItem.setOnTouchListener(this);
		MyCheckBox groupMsgItem = (MyCheckBox)findViewById(R.id.groupMsgItem);
		// Checked means group messages are not blocked.
		groupMsgItem.setChecked(!UICore.core().isBlockGroupMsg());
		groupMsgItem.setOnClickListener(this);
		groupMsgItem.setOnTouchListener(this);
		if (!OffLineModeController.instance().isOnLine()) {
			groupMsgItem.setEnabled(false);
			groupMsgItem.setTextColor(getDisableColor());
		}

		MyCheckBox autoLoginItem = (MyCheckBox)findViewById(R.id.autoLogin);
		int userSetting = UICore.getCore().getCurrentUserSetting();
		// 0x400: auto-login flag in the user settings
		autoLoginItem.setChecked((userSetting&0x400) != 0);
		autoLoginItem.setOnClickListener(this);
		autoLoginItem.setOnTouchListener(this);
		
		findViewById(R.id.friend_group_manager).setOnClickListener(this);
		findViewById(R.id.friend_group_manager).setOnTouchListener(this);
		
	}
	
	
	/**
	 * Every click gives haptic feedback first. Known row ids open their screens, and any other id
	 * falls to onClickCheckBox, which casts the view to MyCheckBox.
	 */
	public void onClick(View v)  {
		
		UICore.hapticFeedback(v);
		
		int id = v.getId();
		switch (id) {
		case R.id.myStatusItem:			
			buildOnlineStatePopup(this, v);
			break;
			
		case R.id.myDetailItem:
			Intent intent = new Intent(this, ShowMyUserInfo.class);
			intent.putExtra("uin", UICore.core().getSelfUin());
			startActivity(intent);
			break;
		case R.id.signatureItem:
			Intent sintent = new Intent(this, SignatureSettingActivity.class);
	        startActivity(sintent); 
	        break;
		case R.id.friend_group_manager:
			Intent groupIntent = new Intent(this, FriendGroupManagerListActivity.class);
			groupIntent.putExtra("type", 1);
			startActivity(groupIntent);
			// Settings closes right after launching the friend-group screen.
			finish();
			break;
			
		default:
			onClickCheckBox(v);
			break;
		}
		
	}
	
	/** The skin row (android:onClick in setting_manager.xml) opens the skin screen. */
	public void openThemeSetting(View row) {
		startActivity(new Intent(this, ThemeSettingActivity.class));
	}

	/**
	 * Applies the box's current checked state to the setting that box controls.
	 */
	private void onClickCheckBox(View v) {
		
		int id = v.getId();
		MyCheckBox check = (MyCheckBox) v;
		boolean isChecked = check.isChecked();
		Handler h = null;
		
		switch (id) {
		case R.id.soundItem:
			// Sound: the inverse of the box goes into loginOption[2] and the quiet hint, then
			// 36864 is sent to the main screen's handler when one exists.
			UICore.getInstance().loginOption[2] = !isChecked;
			UICore.core().setSelfQuietHint(!isChecked);
				
			h = MainActivity.getMainHandler();
			if (h != null) {
				h.sendEmptyMessage(36864);
			}
			break;
		case R.id.groupMsgItem:
			// Blocking is the inverse of checked, and each group's mask becomes 1 when checked, 0
			// when unchecked. For example, unchecking turns blocking on and sets every group to
			// mask 0. An empty group list skips the loop, and message 22 then goes to the contact
			// list handler if present.
			UICore.core().setBlockGroupMsg(!isChecked);
			byte type;
			if (!isChecked) {
				type = 0;
			} else {
				type = 1;
			}
			
			Vector<QGroupInfoRecord> groupList = UICore.core().getQGroupList();
			for (QGroupInfoRecord group : groupList) {
				UICore.core().setGroupMask(group, type);
			}
			
			h = ContactListActivity.getHandler();
			if (h != null) {
				h.sendEmptyMessage(22);
			}
			break;
		case R.id.autoLogin:
			// Saved as checked, without inversion, matching the 0x400 bit read in initSysUIItems.
			UICore.getCore().saveAutoLogin(isChecked);
			break;
		}
	}

	/**
	 * Shared by the static dialog builder, the refresh handler and onDestroy; the dialog's dismiss
	 * listener resets it to null.
	 */
	private static QqDialog dlgStatus;

	/**
	 * Shows a modal list of the four statuses with the current one checked, for any context. The
	 * OK handler applies the status of the first checked row. Row children exist only after the
	 * list lays out, so the radio listeners are attached in a runnable posted to the current
	 * thread's looper after show.
	 */
	public static void buildOnlineStateDialog(final Context context) {


		final ListView body;
			QqDialog.QqDialogBuilder builder = new QqDialog.QqDialogBuilder(
					context);

			builder.setTitle(R.string.my_status, R.drawable.qq_dialog_default_icon);

			body = new ListView(context);
			body.setItemsCanFocus(true);
			body.setCacheColorHint(0);
			
			List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
			String[] statusNameResIDs = context.getResources().getStringArray(R.array.status_strs);
			
			// Row order fixes index to status code: rows 0 to 3 match 10, 40, 30, 20 in the OK
			// handler's array. For example, the third row (away) starts checked when the state is
			// 30.
			addItem(myData, R.drawable.status_online, statusNameResIDs[0],
					UICore.core().getSelfOnlineState() == 10);
			addItem(myData, R.drawable.status_invisible, statusNameResIDs[1],
					UICore.core().getSelfOnlineState() == 40);
			addItem(myData, R.drawable.status_away, statusNameResIDs[2],
					UICore.core().getSelfOnlineState() == 30);
			addItem(myData, R.drawable.status_offline, statusNameResIDs[3],
					UICore.core().getSelfOnlineState() == 20);
			// Both name and isChecked are bound to the same view id, R.id.radio_btn, so both
			// values reach that view through QqViewBinder.
			SimpleAdapter adapter = new SimpleAdapter(context, myData,
	        		  R.layout.qq_dialog_list_item_1, 
	        		  new String[]{"img", "name", "isChecked"}, 
	        		  new int[]{R.id.ImageView01, R.id.radio_btn, R.id.radio_btn});
			adapter.setViewBinder(new QqViewBinder());
			
			body.setAdapter(null);
			
			
			body.removeAllViewsInLayout();
			
			body.setAdapter(adapter);
			
			builder.setBody(body);

			builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
				public void onClick(View v) {
					
					UICore.hapticFeedback(v);
					
					// online, invisible, away, offline
					short status[] = { 10, 40, 30, 20 };
					
					// Child i is taken as row i; the first checked box picks status[i] and ends
					// the loop, and if none is checked nothing changes.
					for (int i=0; i<body.getChildCount(); i++) {
						
						MyCheckBox cb = (MyCheckBox) body.getChildAt(i)
								.findViewById(R.id.radio_btn);
						if (cb.isChecked()) {
							short newStatus = status[i];
							
							OffLineModeController.instance().changeStatus(newStatus, true,null);
							
							// The state read back after changeStatus is compared with the chosen
							// code; when exactly one of them is 20 (offline), a
							// SettingManagerActivity context is finished.
							short oldStatus = UICore.getCore().getSelfOnlineState();
							
							if (((oldStatus != 20) 
									&& (newStatus == 20))
									|| ((oldStatus == 20) 
											&& (newStatus != 20))) {
									if (context instanceof SettingManagerActivity) {
										((SettingManagerActivity)context).finish();
									}
							}
							break;
						}
					}
					
				}
			});

			// Cancel has no listener of its own, but dismissing still runs the dismiss listener
			// below.
			builder.setNegativeButton(R.string.cancel, null);

			dlgStatus = builder.create();

			dlgStatus.show();
			
			// On dismiss a SettingManagerActivity context gets its status text reread, and the
			// shared field is cleared for any context.
			dlgStatus.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					
					
					if (context instanceof SettingManagerActivity) {
						TextView myStatus = (TextView) ((SettingManagerActivity)context).findViewById(R.id.myStatus);
						myStatus.setText(
							UICore.getInstance().getSelfOnlineStateStr());
					}
					
					dlgStatus = null;
				}
			});

		
		Handler h = new Handler();
		h.post(new Runnable() {

			public void run() {
				// The array size is the child count when the runnable runs. Clicking one box
				// checks it and unchecks the rest, so clicking row 2 leaves only cbs[2] checked.
				final MyCheckBox[] cbs = new MyCheckBox[body.getChildCount()];
				
				for (int i = 0; i < cbs.length; i++) {
					cbs[i] = (MyCheckBox) body.getChildAt(i).findViewById(
							R.id.radio_btn);
					cbs[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							
							UICore.hapticFeedback(v);
							
							for (int j = 0; j < cbs.length; j++) {
								if (v == cbs[j]) {
									cbs[j].setChecked(true);
								} else {
									cbs[j].setChecked(false);
								}
							}

						}
					});
				}
			}

		});
	}
	
	/**
	 * Shows the same four-row list as a popup under the status row. A radio click applies its
	 * status at once and dismisses the popup, with no OK step. Tapping the frame around the list
	 * also dismisses it.
	 */
	public void buildOnlineStatePopup(final Context context, View anchor) {
		
		final PopupWindow pw;
		
		FrameLayout fl = new FrameLayout(context);
		
		final ListView body;
		
		body = new ListView(context);
		body.setItemsCanFocus(true);
		body.setCacheColorHint(0);
		
		List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
		String[] statusNameResIDs = context.getResources().getStringArray(R.array.status_strs);

		addItem(myData, R.drawable.status_online, statusNameResIDs[0],
				UICore.core().getSelfOnlineState() == 10);
		addItem(myData, R.drawable.status_invisible, statusNameResIDs[1],
				UICore.core().getSelfOnlineState() == 40);
		addItem(myData, R.drawable.status_away, statusNameResIDs[2],
				UICore.core().getSelfOnlineState() == 30);
		addItem(myData, R.drawable.status_offline, statusNameResIDs[3],
				UICore.core().getSelfOnlineState() == 20);
		SimpleAdapter adapter = new SimpleAdapter(context, myData,
  		  R.layout.qq_dialog_list_item_1, 
  		  new String[]{"img", "name", "isChecked"}, 
  		  new int[]{R.id.ImageView01, R.id.radio_btn, R.id.radio_btn});
		
		adapter.setViewBinder(new QqViewBinder());
		
		body.setAdapter(null);
		body.removeAllViewsInLayout();
		body.setAdapter(adapter);
		pw = new PopupWindow(context);
		
		fl.addView(body);
		
		fl.setBackgroundResource(R.drawable.login_down_account_bg);
		
		fl.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				pw.dismiss();
				
			}
		});
		
		pw.setContentView(fl);
		// Sizes are fixed pixel values, 300 wide by 310 high, and the popup is shown 264 px right
		// of and 62 px above the anchor's default dropdown position.
		pw.setHeight(310);
		pw.setWidth(300);
		pw.setFocusable(true);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.abank);
		BitmapDrawable draw = new BitmapDrawable(bmp);
		pw.setBackgroundDrawable(draw);
		pw.setTouchable(true);
		pw.showAsDropDown(anchor, 264, -62);

		
		Handler h = new Handler();
		h.post(new Runnable() {

			public void run() {
				final MyCheckBox[] cbs = new MyCheckBox[body.getChildCount()];
				for (int i = 0; i < cbs.length; i++) {
					cbs[i] = (MyCheckBox) body.getChildAt(i).findViewById(
							R.id.radio_btn);
					cbs[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							
							UICore.hapticFeedback(v);
							
							// online, invisible, away, offline
							short status[] = { 10, 40, 30, 20 };
							
							for (int j = 0; j < cbs.length; j++) {
								if (v == cbs[j]) {
									cbs[j].setChecked(true);
									// Applies the clicked row's status immediately, with the same
									// read-back-and-finish rule as the dialog's OK handler.
									OffLineModeController.instance().changeStatus(status[j], true, null);
									
									short oldStatus = UICore.getCore().getSelfOnlineState();
									
									if (((oldStatus != 20) 
											&& (status[j] == 20))
											|| ((oldStatus == 20) 
													&& (status[j] != 20))) {
											if (context instanceof SettingManagerActivity) {
												((SettingManagerActivity)context).finish();
											}
									}
									
								} else {
									cbs[j].setChecked(false);
								}
							}
								
							pw.dismiss();
							
							// Unlike the dialog, context is cast here without a check, so callers
							// must pass a SettingManagerActivity.
							TextView myStatus = (TextView) ((SettingManagerActivity)context).findViewById(R.id.myStatus);
							myStatus.setText(
								UICore.getInstance().getSelfOnlineStateStr());
						}
					});
				}
			}
		});

		
	}


	
	/**
	 * Adds one adapter row: icon resource id under "img", label under "name" and Boolean check
	 * state under "isChecked", matching the adapter's from-keys.
	 */
	private static void addItem(
			List<HashMap<String, Object>> myData, int imgResID, String name, boolean isChecked)
	{
		HashMap<String, Object> entries = new HashMap<String, Object>();
		entries.put("img", imgResID);
		entries.put("name", name);
		entries.put("isChecked", isChecked);
		myData.add(entries);
	}
	
	public static Handler getCurHandler() {
		return mStaticUpdateUI;
	}
	
	/**
	 * Each touch-down anywhere in the window passes whatever getCurrentFocus returns to
	 * hapticFeedback, then dispatches normally.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int keyaction = ev.getAction();    
        if(keyaction==MotionEvent.ACTION_DOWN){  
        	UICore.hapticFeedback(getWindow().getCurrentFocus());
        }  
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Picks the title text of the touched row, or for check boxes the box itself cast to TextView.
	 * That text turns white on press and takes the fixed ARGB color 0xff5d5d5d on release or
	 * cancel. Returning false leaves the event to the click listeners.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		
		int id = view.getId();
		TextView tv = null;
		
		switch (id) {
		case R.id.myStatusItem: {
			tv = (TextView) findViewById(R.id.myStatusTitle);
			TextView statusView = (TextView) findViewById(R.id.myStatus);
			break;
		}
		case R.id.myDetailItem:
			tv = (TextView) findViewById(R.id.myDetail);
			break;
		case R.id.signatureItem: {
			tv = (TextView) findViewById(R.id.signatureTitle);
			TextView statusView = (TextView) findViewById(R.id.myStatus);
			break;
		}
		case R.id.friend_group_manager:
			tv = (TextView) findViewById(R.id.friend_group_set);
			break;
		case R.id.soundItem:
			tv = (TextView) findViewById(R.id.soundItem);
			break;
		case R.id.groupMsgItem:
			tv = (TextView) findViewById(R.id.groupMsgItem);
			break;
		case R.id.autoLogin:
			tv = (TextView) findViewById(R.id.autoLogin);
			break;

		default:
			break;
		}
		
		if (tv != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tv.setTextColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tv.setTextColor(0xff5d5d5d);
				break;
				
			default:
				break;
			}
		}
		
		return false;
	}
	
}
