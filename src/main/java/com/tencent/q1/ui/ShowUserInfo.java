/*
 * Shows a read-only profile screen for the account whose number arrives in the "uin" intent extra,
 * split into a basic list and an "other" list. onCreate builds the layout and the two list
 * adapters, binds an update handler, then calls updateUI with the buddy record for that number.
 * updateUI fetches the detail record once, caches it in detailInfo, and refills the row lists that
 * both adapters share. When the details are not yet available, nothing is filled; messages 11 or
 * 12 later trigger another updateUI. When the profile is the user's own, a button to edit it on
 * the web is added and no loading toast is shown.
 */
package com.tencent.q1.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.RedundantBuddyInfo;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.MainActivity;
import com.tencent.q1.OffLineModeController;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.UICore;
import com.tencent.q1.widget.CustomedHeadShow;
import com.tencent.q1.widget.IndefiniteLoadingToastUtils;
import com.tencent.q1.widget.QqListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowUserInfo extends QqActivity {

	/**
	 * Handle to the loading toast, which is shown only for other users' profiles. It is cancelled
	 * by the back path or by an update message.
	 */
	private IndefiniteLoadingToastUtils.Canceler canceler=null;

	Handler handler;
	private SimpleAdapter list01Data;
	private SimpleAdapter list02Data;

	List<HashMap<String, Object>> myData;
	List<HashMap<String, Object>> myData1;
	long uin;
	CommonBuddyRecord rec;
	
	private View.OnClickListener backLis;

	/**
	 * Lookup tables from the numeric codes in the detail record to display text. For every table
	 * except sSexes, index 0 is the empty string, so a code of 0 shows a blank value.
	 */
	private String sSexes[]=new String[2];
	private String sShengXiaos[]=new String[13];
	private String sConstellations[]=new String[13];
	private String sBloodTypes[]=new String[6];
	RedundantBuddyInfo detailInfo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before checkRestart, so the lookup tables are filled even when onCreate returns
		// early.
		initString();
		if(checkRestart(savedInstanceState)){
			return;
		}
		backLis = new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				if (canceler != null) {
					canceler.cancel();
					canceler = null;
				}
				ShowUserInfo.this.finish();
			};
		};
		uin = getIntent().getLongExtra("uin", 0);
		View view = generateQqAppContent(R.layout.friend_info_show_header, null, R.layout.info_show_friend, null, -1, generateQqView_BackBar(backLis));

		// viewing one's own profile: offer a button to edit it on the web
		if(UICore.getInstance().core().getSelfUin()==uin){
			LinearLayout ll=(LinearLayout)view.findViewById(R.id.info_show_friend_layout);
			Button btnModify=new Button(this);
			btnModify.setBackgroundDrawable(getResources().getDrawable(R.drawable.qq_btn));
			btnModify.setText("修改");
			// Offline, the button is added but disabled with no listener. Online, a click opens
			// the web page only when two session ids come back, but it always sets the re-fetch
			// flag and closes this screen.
			if(!OffLineModeController.instance().isOnLine()){
				btnModify.setEnabled(false);
			}else{
				btnModify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] sids=UICore.getInstance().core().get3gSidUIN(false);

						if (sids!=null&& sids.length==2) {
							String url=Config.generateWapUrl("http://kiss.3g.qq.com/activeQQ/mq/4?", 0,"g_t=2");
							UICore.getInstance().gotoWeb(url, ShowUserInfo.this);
						}
						MainActivity.isReGetSelfInfo=true;
						ShowUserInfo.this.finish();
					}
				});
			}
			ll.addView(btnModify);
		}
		setContentView(view);

		constructUI();
		
		if(UICore.getInstance().core().getSelfUin()!=uin){
			// No toast for the user's own profile, so in that case nothing has to be cancelled
			// later.
			canceler=IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
		}
		UICore.bindHandler(getUpdateHandler());
		// The handler is bound before this first refresh, so a reply that arrives afterwards still
		// reaches updateUI.
		updateUI(UICore.core().getBuddyRecordUseUin(uin));
	}



	private void initString() {
		sSexes[0]=getResources().getString(R.string.QTJ_QQ_SEX_MALE);
		sSexes[1]=getResources().getString(R.string.QTJ_QQ_SEX_FEMALE);

		sShengXiaos[0]="";
		sShengXiaos[1]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_1);
		sShengXiaos[2]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_2);
		sShengXiaos[3]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_3);
		sShengXiaos[4]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_4);
		sShengXiaos[5]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_5);
		sShengXiaos[6]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_6);
		sShengXiaos[7]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_7);
		sShengXiaos[8]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_8);
		sShengXiaos[9]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_9);
		sShengXiaos[10]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_10);
		sShengXiaos[11]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_11);
		sShengXiaos[12]=getResources().getString(R.string.QTJ_QQ_SHENGXIAO_12);

		sConstellations[0]="";
		sConstellations[1]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_1);
		sConstellations[2]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_2);
		sConstellations[3]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_3);
		sConstellations[4]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_4);
		sConstellations[5]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_5);
		sConstellations[6]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_6);
		sConstellations[7]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_7);
		sConstellations[8]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_8);
		sConstellations[9]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_9);
		sConstellations[10]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_10);
		sConstellations[11]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_11);
		sConstellations[12]=getResources().getString(R.string.QTJ_QQ_CONSTELLATION_12);

		sBloodTypes[0]="";
		sBloodTypes[1]=getResources().getString(R.string.QTJ_QQ_BLOODTYPE_1);
		sBloodTypes[2]=getResources().getString(R.string.QTJ_QQ_BLOODTYPE_2);
		sBloodTypes[3]=getResources().getString(R.string.QTJ_QQ_BLOODTYPE_3);
		sBloodTypes[4]=getResources().getString(R.string.QTJ_QQ_BLOODTYPE_4);
		sBloodTypes[5]=getResources().getString(R.string.QTJ_QQ_BLOODTYPE_5);
	}

	private void constructUI() {
		View include01 = findViewById(R.id.include01);
		View include02 = findViewById(R.id.include02);
		TextView tmp01 = (TextView) include01.findViewById(R.id.TextView01);
		TextView tmp02 = (TextView) include02.findViewById(R.id.TextView01);

		tmp01.setText("基本资料");
		tmp02.setText("其他资料");
		LinearLayout layout01 = (LinearLayout) include01.findViewById(R.id.LinearLayout02);
		LinearLayout layout02 = (LinearLayout) include02.findViewById(R.id.LinearLayout02);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView list01 = new QqListView(this);
		ListView list02 = new QqListView(this);
		// prefer the skin's divider, fall back to the built-in one
		int id=getSkinContext().getResources().getIdentifier("info_divider", "drawable", getSkinContext().getPackageName());
		if(id==0)
		{
			list01.setDivider(getResources().getDrawable(R.drawable.info_divider));
			list02.setDivider(getResources().getDrawable(R.drawable.info_divider));		
		}else{
			list01.setDivider(getSkinContext().getResources().getDrawable(id));
			list02.setDivider(getSkinContext().getResources().getDrawable(id));
		}
		
		// The lists themselves do not take focus, but getView below makes each row focusable, so
		// focus moves row by row.
		list01.setFocusable(false);
		list02.setFocusable(false);
		layout01.addView(list01, lp);
		layout02.addView(list02, lp);
		
		myData = new ArrayList<HashMap<String, Object>>();
		// Rows are maps whose "name" and "value" keys feed TextView01 and TextView02. The keys
		// must match the ones addItem writes.
		list01Data =new SimpleAdapter(this, myData, R.layout.qq_info_list_item_1,  new String[] { "name", "value" },
				new int[] { R.id.TextView01, R.id.TextView02 }){
			@Override
			public View getView(int position, View convertView,ViewGroup parent) {
				View tmp= super.getView(position, convertView, parent);
				tmp.setFocusable(true);
				return tmp;
			}
		};
		list01.setAdapter(list01Data);
		myData1 = new ArrayList<HashMap<String, Object>>();
		list02Data = new SimpleAdapter(this, myData1, R.layout.qq_info_list_item_1, new String[] { "name", "value" }, new int[] {
				R.id.TextView01, R.id.TextView02 }){
			@Override
			public View getView(int position, View convertView,ViewGroup parent) {
				View tmp= super.getView(position, convertView, parent);
				tmp.setFocusable(true);
				return tmp;
			}
		};
		list02.setAdapter(list02Data);
	}

	/**
	 * Creates the handler once and reuses it on later calls, so binding it on each resume does not
	 * make a new instance.
	 */
	public Handler getUpdateHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// Only what values 11 and 12 do is handled here: close the toast and rebuild
					// the lists. Every other message is passed on to the main screen's handler.
					if (msg.what == 11 || msg.what == 12) {
							if (canceler != null)
								canceler.cancel();
						updateUI(UICore.core().getBuddyRecordUseUin(uin));
					} else {
						MainActivity.getMainHandler().handleMessage(msg);
					}
				}
			};
		}
		return handler;
	}

	protected void onResume() {
		// Rebinds on every resume, not only in onCreate.
		UICore.bindHandler(getUpdateHandler());
		super.onResume();
	}

	/**
	 * The parameter shadows the rec field, so the field is not used here.
	 */
	private void updateUI(CommonBuddyRecord rec) {
		// Details are fetched only while the cache is empty, so repeated update messages reuse one
		// detail record until onPause clears it.
		if(detailInfo==null){
			detailInfo=UICore.core().getBuddyDetails((BuddyRecord) rec);
		}
		if(detailInfo!=null){
			CustomedHeadShow v = (CustomedHeadShow) findViewById(R.id.title_face);
			// Maps the face code to a head image index. For example, a face of 7 gives 7/3+1 = 3.
			v.setFace(new BitmapDrawable(ResProvider.getHeadById(rec.getFace()/3+1, OffLineModeController.instance().isOnLine(), rec.getUin())));
			// Each list is cleared before refilling, so repeated updates replace the rows instead
			// of appending duplicates.
			myData.clear();
			addItem(myData, "QQ号码：", String.valueOf(detailInfo.uin));
			addItem(myData, "用户昵称：", String.valueOf(detailInfo.nickname));
			addItem(myData, "个性签名：", detailInfo.signature);
			addItem(myData, "超级QQ黄金等级：", detailInfo.MQQLevel+"");
			addItem(myData, "性别：",itemAt(sSexes, detailInfo.gender));
			addItem(myData, "真实姓名：",detailInfo.realName);
			addItem(myData, "年龄：", String.valueOf(detailInfo.age));
			addItem(myData, "国家/地区：",detailInfo.country);
			addItem(myData, "城市：", detailInfo.city);
			addItem(myData, "个人说明：", PkgTools.dealString(detailInfo.personal));

			myData1.clear();
			addItem(myData1, "职业：",  detailInfo.Occupation);
			addItem(myData1, "生肖：",  itemAt(sShengXiaos, detailInfo.shengXiao));
			addItem(myData1, "毕业院校：",  detailInfo.college);
			addItem(myData1, "电子邮件：",  detailInfo.emial);
			// blood type arrives as an ASCII digit
			byte tmpDataByte=detailInfo.bloodType;
			// For example, the byte '3' (51) becomes 3 and selects sBloodTypes[3]. The byte '0' or
			// anything below it becomes 0, which is blank.
			if(tmpDataByte>'0'){
				tmpDataByte=(byte) (tmpDataByte-'0');
			}else{
				tmpDataByte=0;
			}
			addItem(myData1, "血型：",  itemAt(sBloodTypes, tmpDataByte));
			addItem(myData1, "星座：",  itemAt(sConstellations, detailInfo.constellation));
			addItem(myData1, "手机号码：",  detailInfo.phone);

			// Both adapters hold these same list objects, so notifying them is enough to redraw
			// the rows.
			list01Data.notifyDataSetChanged();
			list02Data.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the cache forces the next updateUI to fetch fresh details.
		detailInfo=null;
	}
	/**
	 * Returns "" for any code outside the table instead of throwing. For example, a gender of 2
	 * with only two entries shows a blank value.
	 */
	private static String itemAt(String[] items, int index) {
		if (index < 0 || index >= items.length) {
			return "";
		}
		return items[index];
	}
	private void addItem(List<HashMap<String, Object>> myData, String name, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("value", value);
		myData.add(map);
	}

	@Override
	protected boolean onSysBackClick() {
		// The system back key takes the same route as the back bar, so the toast is cancelled
		// before the screen closes. Returning true marks the key as handled.
		backLis.onClick(null);
		return true;
	}



}
