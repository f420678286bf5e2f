/*
 * Lets the user look up people to add as buddies by account number, by nickname, or by area, age
 * and gender, and reacts to the results of add requests. Tapping one of three header rows hides
 * whichever panel is open and, unless it was that header's own panel, shows the matching panel,
 * inflating its content on first use. It then posts the panel index to hAddTypeChanged, which sets
 * expandPos and wires that panel's search button. dosearch reads expandPos to check the input and
 * start Buddylist with the search extras. Core messages reach hFromCore, bound in onResume; the
 * static helpers handlerAddResult and addSelectBuddy turn add-buddy result codes into toasts or
 * follow-up screens.
 */
package com.tencent.q1.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.MainActivity;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriend extends QqActivity {
	/**
	 * Each search-type code is both a panel index (the message sent to hAddTypeChanged) and the
	 * "type" extra sent to Buddylist.
	 */
	static final int S_BY_UID = 0;
	static final int S_BY_NICK = 1;
	static final int S_BY_COND = 2;
	/**
	 * Index of the open panel (0 to 2), as set by hAddTypeChanged; -1 until a panel is first
	 * opened. Collapsing a panel does not reset it.
	 */
	int expandPos = -1;
	private LayoutInflater inflater = null;
	int[] btnid = { R.id.Button01, R.id.Button02, R.id.Button03 };
	/**
	 * Panel container now shown, or null when every panel is collapsed; the header handlers
	 * compare its id to tell which panel is open.
	 */
	RelativeLayout stub;
	View body;
	/**
	 * Height of each panel, recorded when hAddTypeChanged handles that panel's index.
	 */
	int[] expandheight = new int[3];

	/**
	 * Runs after the header click that posted it has returned; msg.what is the panel index. Index
	 * 2 also attaches condSelection to the three condition rows.
	 */
	Handler hAddTypeChanged = new Handler() {
		public void handleMessage(Message msg) {
			UICore.dismissTipsMSG();
			expandPos = msg.what;
			switch (msg.what) {
			case 0:
				expandheight[0] = stub.getHeight();
				stub.findViewById(R.id.Button01).setOnClickListener(dosearch);
				break;
			case 1:
				expandheight[1] = stub.getHeight();
				stub.findViewById(R.id.Button02).setOnClickListener(dosearch);
				break;
			case 2:
				expandheight[2] = stub.getHeight();
				stub.findViewById(R.id.Button03).setOnClickListener(dosearch);
				findViewById(R.id.condinput01_lp)
						.setOnClickListener(condSelection);
				findViewById(R.id.condinput02_lp)
						.setOnClickListener(condSelection);
				findViewById(R.id.condinput03_lp)
						.setOnClickListener(condSelection);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Starts the search for the open panel. v is a search button whose parent holds the panel's
	 * input field, and expandPos decides which field and extras are used.
	 */
	View.OnClickListener dosearch = new View.OnClickListener() {
		public void onClick(View v) {
			UICore.hapticFeedback(v);
			View inputarea = (View) v.getParent();
			Intent intent = new Intent(AddFriend.this, Buddylist.class);
			EditText input;
			Long uin;
			switch (expandPos) {
			case 0:
				input = (EditText) inputarea.findViewById(R.id.input1);
				if (input.getText().length() == 0) {
					UICore.showTipsMSG("帐号不能为空");
					return;
				}
				// Text that parseLong cannot read, or that is too long for a long, is shown as an
				// invalid account.
				try {
					uin = Long.parseLong(input.getText().toString());
				} catch (NumberFormatException e) {
					UICore.showTipsMSG("非法QQ号");
					return;
				}
				// A leading zero is rejected even though parseLong accepts it: "012345" parses to
				// 12345 but fails here. The core then decides whether the number is a valid
				// account.
				if (input.getText().toString().startsWith("0")
						|| !UICore.getInstance().core().isValidQQNum(uin)) {
					UICore.showTipsMSG("非法QQ号");
					return;
				}
				intent.putExtra("type", S_BY_UID);
				intent.putExtra("uin", uin);
				break;
			case 1:
				intent.putExtra("type", S_BY_NICK);
				input = (EditText) inputarea.findViewById(R.id.input2);
				if (input.getText().length() == 0) {
					UICore.showTipsMSG("昵称不能为空");
					return;
				}
				intent.putExtra("nick", input.getText().toString());
				break;
			case 2:
				// Every condition needs a chosen index; any slot not yet picked still holds -1.
				if (!isValidCondition()) {
					UICore.showTipsMSG("请选择未选项");
					return;
				}
				intent.putExtra("type", S_BY_COND);
				// The extras are indexes into the area, age and gender arrays, not the labels
				// themselves.
				intent.putExtra("area", condlst[0]);
				intent.putExtra("age", condlst[1]);
				intent.putExtra("gender", condlst[2]);
				break;

			default:
				break;
			}
			startActivity(intent);
		}
	};

	/**
	 * Chosen index for area, age and gender, in that order; -1 means not chosen. The popup grids
	 * and onActivityResult write it.
	 */
	int[] condlst = new int[3];
	/**
	 * Attached to the condition rows when the condition panel opens. It acts only while that panel
	 * is the open one, and shows the choice grid for the tapped row.
	 */
	View.OnClickListener condSelection = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UICore.hapticFeedback(v);
			UICore.dismissTipsMSG();
			if (expandPos == 2) {
				Intent i = new Intent(AddFriend.this,
						ConditionItemActivity.class);
				int type = 0;
				switch (v.getId()) {
				case R.id.condinput01:
					i.putExtra("value", condlst[0]);
					break;
				case R.id.condinput02:
					type = 1;
					i.putExtra("value", condlst[1]);
					break;
				case R.id.condinput03:
					type = 2;
					i.putExtra("value", condlst[2]);
					break;
				default:
					break;
				}
				i.putExtra("type", type);
				showPopupWindows(v);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks every condition as unchosen, so isValidCondition fails until all three are picked.
		for (int i = 0; i < condlst.length; i++)
			condlst[i] = -1;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		body = inflater.inflate(R.layout.add_friend, null);
		View view = generateQqAppContent(-1, null,
				-1, body, -1,
				generateQqView_BackBar());
		setContentView(view);
		findViewById(R.id.addByID).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						// Hide the open panel first; if it is this header's own panel, the tap
						// only collapses it and restores the expand icon.
						if (stub != null) {
							stub.setVisibility(View.GONE);
							if (stub.getId() == R.id.ViewByID) {
								stub = null;
								findViewById(R.id.addByID);
								((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
										0, 0, R.drawable.expand, 0);
								return;
							}
						}
						stub = (RelativeLayout) findViewById(R.id.ViewByID);
						// The content is inflated only on the first open and then kept, so text
						// typed in the panel survives a collapse.
						if (stub.getChildCount() <= 0) {
							View input = inflater.inflate(
									R.layout.add_friend_by_id, null, false);
							stub.addView(input);
						}
						stub.setVisibility(View.VISIBLE);
						((TextView) v)
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.floder, 0);
						// Queued, so the panel setup in hAddTypeChanged runs after this click
						// handler returns.
						hAddTypeChanged.sendEmptyMessage(S_BY_UID);
					}
				});
		findViewById(R.id.addByNick).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						if (stub != null) {
							stub.setVisibility(View.GONE);
							// Same toggle as the account header, here for the nickname panel.
							if (stub.getId() == R.id.ViewByNick) {
								stub = null;
								((TextView) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, R.drawable.expand, 0);
								return;
							}
						}

						stub = (RelativeLayout) findViewById(R.id.ViewByNick);
						if (stub.getChildCount() <= 0) {
							View input = inflater.inflate(
									R.layout.add_friend_by_nick, null, false);
							stub.addView(input);
						}
						stub.setVisibility(View.VISIBLE);
						((TextView) v)
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.floder, 0);
						hAddTypeChanged.sendEmptyMessage(S_BY_NICK);
					}
				});
		findViewById(R.id.addByCondition).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						if (stub != null) {
							stub.setVisibility(View.GONE);
							// Same toggle again, for the condition panel.
							if (stub.getId() == R.id.ViewByCondition) {
								stub = null;
								((TextView) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, R.drawable.expand, 0);
								return;
							}
						}
						stub = (RelativeLayout) findViewById(R.id.ViewByCondition);
						if (stub.getChildCount() <= 0) {
							View input = inflater.inflate(
									R.layout.add_friend_by_cond, null, false);
							stub.addView(input);
						}
						stub.setVisibility(View.VISIBLE);
						((TextView) v)
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.floder, 0);
						hAddTypeChanged.sendEmptyMessage(S_BY_COND);
					}
				});
	}

	/**
	 * True only when all three condition slots hold an index of 0 or more.
	 */
	private boolean isValidCondition() {
		for (int i = 0; i < condlst.length; i++)
			if (condlst[i] < 0)
				return false;
		return true;
	}

	/**
	 * Every core message goes to the main handler first; only what 20, an add-buddy result, is
	 * also handled here.
	 */
	Handler hFromCore = new Handler() {
		public void handleMessage(Message msg) {
			MainActivity.getMainHandler().handleMessage(msg);
			switch (msg.what) {
			case 20:
				handlerAddResult(AddFriend.this, msg);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on each resume makes this screen the receiver of core messages while it is in
		// front.
		UICore.bindHandler(hFromCore);
	}

	/**
	 * Reads msgtype, uin and strMsg from the message bundle. Code 2 shows a success toast. Codes 4
	 * and 16 open SendVerifyNoteActivity with type "verify" or "question", and 16 also passes
	 * strMsg. Codes 3, 18 and 17 show failure toasts, with 17 showing the core's own text. Any
	 * other code is ignored.
	 */
	public static void handlerAddResult(Activity cont, Message msg) {
		Bundle data = msg.getData();
		short msgtype = data.getShort("msgtype");
		Long uin = data.getLong("uin");
		String strMsg = data.getString("strMsg");
		if (msgtype == 2)// 完成添加
		{
			showToast(cont, 0, "添加好友成功");
			// RequestDone names the buddy picked in Buddylist or opens a chat with him.
			if (Buddylist.addingRec != null && Buddylist.addingRec.getUin() == uin)
				cont.startActivity(new Intent(cont, RequestDone.class));
		} else if (msgtype == 4)// 添加PENDING
								// 等待验证
		{
			Intent i = new Intent(cont, SendVerifyNoteActivity.class);
			i.putExtra("uin", uin);
			i.putExtra("type", "verify");
			cont.startActivity(i);
		} else if (msgtype == 3)// 对方设置了拒绝任何人添加
		{
			showToast(cont, 1, "添加" + uin + "失败，该用户拒绝任何人添加他为好友！");
		} else if (msgtype == 18)// 回答错误
		{
			showToast(cont, 1, "问题回答错误！");
		} else if (msgtype == 17) {
			showToast(cont, 1, strMsg);
		} else if (msgtype == 16)// 添加PENDING
									// 等待回答问题
		{
			Intent i = new Intent(cont, SendVerifyNoteActivity.class);
			i.putExtra("uin", uin);
			i.putExtra("type", "question");
			i.putExtra("strMsg", strMsg);
			cont.startActivity(i);
		}
	}

	/**
	 * Asks the core to add selectUin. Result codes 2, 3 and 4 each map to a warning string, which
	 * is shown as a toast before returning false. Any other code returns true with no toast.
	 */
	public static boolean addSelectBuddy(Activity cont, final long selectUin) {

		final String res;
		short addBuddyByUinRet = UICore.core().addBuddyByUin(
				selectUin);

		switch (addBuddyByUinRet) {
		case 2:
			res = cont.getResources().getString(
					R.string.QTJ_QQ_WARN_ADDTOOFAST);
			break;
		case 3:
			res = cont.getResources().getString(
					R.string.QTJ_QQ_WARN_ALREADYFREIEND);
			break;
		case 4:
			res = cont.getResources()
					.getString(R.string.QTJ_QQ_WARN_ADDSELF);
			break;
		default:
			res = "";
			break;

		}
		// An empty res marks a code that has no warning.
		if (res.length() > 0) {
			showToast(cont, 0, res);
			return false;
		}
		return true;
	}

	/**
	 * requestCode picks the condition slot (0 to 2) and resultCode is the chosen index; a
	 * requestCode outside that range throws ArrayIndexOutOfBoundsException.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择之后的数据返回第一个值和第二个值代表位置。
		condlst[requestCode] = resultCode;

		updateCondition();
	}

	/*
	 * 修改选择条件
	 */
	private void updateCondition() {
		// Labels come from ConditionItemActivity's arrays; a slot still at -1 keeps its current
		// text.
		if (condlst[0] >= 0)
			((TextView) findViewById(R.id.condinput01))
					.setText(ConditionItemActivity.mArea[condlst[0]]);
		if (condlst[1] >= 0)
			((TextView) findViewById(R.id.condinput02))
					.setText(ConditionItemActivity.mAge[condlst[1]]);
		if (condlst[2] >= 0)
			((TextView) findViewById(R.id.condinput03))
					.setText(ConditionItemActivity.mGender[condlst[2]]);
	}

	/**
	 * Labels for the popup grids: 34 areas, 5 age ranges and 2 genders. The grid position of a tap
	 * is stored as the index into these arrays.
	 */
	public static final String[] mArea = { "江苏", "湖南", "广东", "四川", "辽宁",
			"湖北", "浙江", "河南", "河北", "北京", "吉林", "黑龙江", "安徽", "山东", "福建",
			"重庆", "上海", "江西", "陕西", "天津", "广西", "内蒙", "山西", "贵州", "云南",
			"香港", "新疆", "甘肃", "海南", "宁夏", "青海", "澳门", "台湾", "西藏" };
	public static final String[] mAge = { "<16", "16-22", "22-30", "30-40", ">40" };
	public static final String[] mGender = { "男", "女" };

	/**
	 * Shows a grid of choices for the tapped condition row v. Picking an item sets that row's
	 * label and its condlst slot, then closes the popup. A row id other than the three condition
	 * rows shows nothing.
	 */
	private void showPopupWindows(View v) {
		final PopupWindow pw = new PopupWindow(this);
		final FrameLayout fl = new FrameLayout(this);
		final GridView contentView = new GridView(this);
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		int count = 0;
		fl.addView(contentView);
		fl.setBackgroundResource(R.drawable.second_item_popup_windows);
		// Tapping the frame around the grid closes the popup.
		fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		pw.setContentView(fl);
		pw.setFocusable(true);
		pw.setTouchable(true);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.abank);
		BitmapDrawable draw = new BitmapDrawable(bmp);
		// A background drawable together with focusability lets a touch outside the popup dismiss
		// it.
		pw.setBackgroundDrawable(draw);
		contentView.setCacheColorHint(0);
		// data is still empty here; it is filled below, before the popup is shown.
		contentView.setAdapter(new SimpleAdapter(this, data,
				R.layout.simple_textview, new String[] { "name" },
				new int[] { R.id.tv }));
		contentView.setPadding(30, 0, 0, 0);
		int[] location = new int[2];
		v.getLocationInWindow(location);
		switch (v.getId()) {
		case R.id.condinput01_lp:
			count = mArea.length;
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, String>();
				map.put("name", mArea[i]);
				data.add(map);
			}
			// 34 areas in 5 columns give 7 rows, the last holding 4 items.
			contentView.setNumColumns(5);
			contentView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							((TextView) findViewById(R.id.condinput01))
									.setText(mArea[position]);
							// The grid position maps straight to the mArea index used by the
							// search extras.
							condlst[0] = position;
							pw.dismiss();
						}
					});
			// Widths and x offsets are fixed pixel values. A y offset of minus the row's height
			// lifts the popup so its top lines up with the row's top rather than its bottom; for a
			// 60 px row, yoff is -60.
			pw.setWidth(490);
			pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			pw.showAsDropDown(v, -30, -v.getHeight());
			break;
		case R.id.condinput02_lp:
			count = mAge.length;
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, String>();
				map.put("name", mAge[i]);
				data.add(map);
			}
			contentView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							((TextView) findViewById(R.id.condinput02))
									.setText(mAge[position]);
							condlst[1] = position;
							pw.dismiss();
						}
					});
			// The age and gender grids keep the GridView's default column count and sit further
			// right, at x offsets 315 and 365.
			pw.setWidth(145);
			pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			pw.showAsDropDown(v, 315, -v.getHeight());
			break;

		case R.id.condinput03_lp:
			count = mGender.length;
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, String>();
				map.put("name", mGender[i]);
				data.add(map);
			}
			contentView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							((TextView) findViewById(R.id.condinput03))
									.setText(mGender[position]);
							condlst[2] = position;
							pw.dismiss();
						}
					});
			pw.setWidth(95);
			pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			pw.showAsDropDown(v, 365, -v.getHeight());
			break;
		default:
		}

	}
}
