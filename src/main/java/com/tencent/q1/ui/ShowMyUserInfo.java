/*
 * Shows a buddy's detail profile, or the user's own, as an expandable list with two groups of
 * label/value rows. onCreate reads the uin from the intent, builds the screen with a back bar,
 * sets up the adapter in constructUI, then fills the rows through updateUI from the record and
 * details held by UICore's core. The rows live in myData and myData1, which the adapter reads
 * directly, so updateUI clears and refills them and then notifies the adapter. Later refreshes
 * arrive as messages 11 or 12 on the handler bound to UICore, and any other message is passed on
 * to the main activity's handler.
 */
package com.tencent.q1.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowMyUserInfo extends QqActivity
{
	/**
	 * ExpandableListView中组列表数据
	 */
	List<HashMap<String, Object>> groupData;

	/**
	 * ExpandableListView中组中详细数据
	 */
	//用于填充第一个二级类目
	List<HashMap<String, Object>> myData;
	//用于填充第二个二级类目
	List<HashMap<String, Object>> myData1;

	/**
	 * 二级列表中，显示的Map样式
	 */
	private SimpleExpandableListAdapter listDataAdapter;
	CommonBuddyRecord rec;
	Handler handler;

	private View.OnClickListener backLis;
	/**
	 * Handle of the loading toast shown while another user's details load; null when none has been
	 * shown or after the back listener has cancelled it.
	 */
	private IndefiniteLoadingToastUtils.Canceler canceler = null;
	
	/**
	 * Lookup tables filled by initString from string resources. Index 0 of the three larger tables
	 * is an empty string, so a zero code shows a blank value. updateUI indexes straight into them,
	 * so gender must be 0 or 1, and shengXiao and constellation must be 0 to 12.
	 */
	private String[] sSexes = new String[2];
	private String[] sShengXiaos = new String[13];
	private String[] sConstellations = new String[13];
	private String[] sBloodTypes = new String[6];
	
	/**
	 * Uin whose profile is shown; 0 when the intent carries no "uin" extra.
	 */
	long uin;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{


		super.onCreate(savedInstanceState);
		
		initString();

		if (checkRestart(savedInstanceState)) return;

		backLis = new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				UICore.hapticFeedback(v);
				// Cancel and drop the loading toast before the screen closes.
				if (canceler != null){
					canceler.cancel();
					canceler = null;
				}
				finish();
			}
		};
		uin = getIntent().getLongExtra("uin", 0);
		View v = generateQqAppContent(
				-1, null,
				R.layout.my_detial,
				null,
				-1,
				generateQqView_BackBar(backLis));
		final UICore core = UICore.getInstance();
		// Own profile: the modify button is wired only when online; offline it stays visible but
		// disabled.
		if (core.core().getSelfUin() == uin) {
			ImageView modifyButton = (ImageView) v
					.findViewById(R.id.my_detial_modify);
			if (!OffLineModeController.instance().isOnLine()) {
				modifyButton.setEnabled(false);
			} else {
				modifyButton.setOnClickListener(new View.OnClickListener() {

					
					public void onClick(View v) {
						
						final UICore core = UICore.getInstance();
						// The web page opens only when get3gSidUIN returns exactly two entries.
						// Either way the flag tells MainActivity to fetch the user's own info
						// again, and this screen closes.
						final String[] sids = core.core().get3gSidUIN(false);

						if (sids != null && sids.length == 2) {
							String url = Config
									.generateWapUrl(
											"http://kiss.3g.qq.com/activeQQ/mq/4?",
											0, "g_t=2");
							UICore.getInstance().gotoWeb(url,
									ShowMyUserInfo.this);

						}
						MainActivity.isReGetSelfInfo = true;
						finish();
					}

				});
			}
		} else {
			// 非自己信息修改按钮不显示
			// 更改标题
			(v.findViewById(R.id.my_detial_modify)).setVisibility(ImageView.GONE);

			// The title shows the uin for now; updateUI replaces it with the nickname once details
			// are available.
			TextView titleText = (TextView) v.findViewById(R.id.setting_manager_title);

			if (titleText != null)
				titleText.setText(uin + "的资料");
		}

		// setContentView must come before constructUI, which finds the list through findViewById.
		setContentView(v);
		
		constructUI();

		// Only another user's profile shows the loading toast; the handler cancels it when message
		// 11 or 12 arrives.
		if (core.core().getSelfUin() != uin) {
			canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
		}
		
		// The handler is bound before the first read. updateUI then draws whatever details are
		// already available; if there are none, the rows stay empty until a refresh message
		// arrives.
		UICore.bindHandler(getUpdateHandler());
		CommonBuddyRecord record = core.core().getBuddyRecordUseUin(uin);
		updateUI(record);
	}
	
	private void initString() {
		sSexes[0] = this.getResources().getString(R.string.QTJ_QQ_SEX_MALE);
		sSexes[1] = this.getResources().getString(R.string.QTJ_QQ_SEX_FEMALE);
		
		sShengXiaos[0] = "";
		sShengXiaos[1] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_1);
		sShengXiaos[2] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_2);
		sShengXiaos[3] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_3);
		sShengXiaos[4] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_4);
		sShengXiaos[5] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_5);
		sShengXiaos[6] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_6);
		sShengXiaos[7] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_7);
		sShengXiaos[8] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_8);
		sShengXiaos[9] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_9);
		sShengXiaos[10] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_10);
		sShengXiaos[11] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_11);
		sShengXiaos[12] = this.getResources().getString(R.string.QTJ_QQ_SHENGXIAO_12);
		
		sConstellations[0] = "";
		sConstellations[1] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_1);
		sConstellations[2] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_2);
		sConstellations[3] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_3);
		sConstellations[4] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_4);
		sConstellations[5] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_5);
		sConstellations[6] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_6);
		sConstellations[7] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_7);
		sConstellations[8] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_8);
		sConstellations[9] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_9);
		sConstellations[10] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_10);
		sConstellations[11] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_11);
		sConstellations[12] = this.getResources().getString(R.string.QTJ_QQ_CONSTELLATION_12);
		
		sBloodTypes[0] = "";
		sBloodTypes[1] = this.getResources().getString(R.string.QTJ_QQ_BLOODTYPE_1);
		sBloodTypes[2] = this.getResources().getString(R.string.QTJ_QQ_BLOODTYPE_2);
		sBloodTypes[3] = this.getResources().getString(R.string.QTJ_QQ_BLOODTYPE_3);
		sBloodTypes[4] = this.getResources().getString(R.string.QTJ_QQ_BLOODTYPE_4);
		sBloodTypes[5] = this.getResources().getString(R.string.QTJ_QQ_BLOODTYPE_5);
	}

	/**
	 * 初始化类目内容信息
	 */
	private void constructUI()
	{

		/********** 设置二级分类目相关信息（Begin） **********/

		ExpandableListView theContentList = (ExpandableListView) findViewById(R.id.my_detial_list);
		
		/*
		 * 填充空数据
		 * 在这里填充了2类，group标签对应各个 group 的属性名。
		 * 每一个group都包含自己的child内容，在下面会用到。
		 */
		myData = new ArrayList<HashMap<String, Object>>();
		// Children are matched to groups by position: lists index 0, myData, sits under the first
		// group and index 1, myData1, under the second, so the add order here must match the order
		// of groupData.
		myData1 = new ArrayList<HashMap<String, Object>>();
		groupData = new ArrayList<HashMap<String, Object>>();
		addItem(groupData, "基本资料", "");
		addItem(groupData, "其他资料", "");

		/**
		 * 将各类目内容绑定到列表数据控制器
		 * 按名称绑定到实例类中。
		 */
		List<List<HashMap<String, Object>>> lists = new ArrayList<List<HashMap<String, Object>>>();
		lists.add(myData);
		lists.add(myData1);

		// The same group layout serves both collapsed and expanded groups. The keys "name" and
		// "value" must match the keys addItem writes, or the TextViews stay blank.
		listDataAdapter = new SimpleExpandableListAdapter
		(
			this, groupData, R.layout.my_detial_info_group,
			R.layout.my_detial_info_group, new String[]
			{
				"name"
			}, new int[]
			{
				R.id.TextView01
			}, lists, R.layout.qq_info_list_item_1, new String[]
			{
				"name", "value"
			}, new int[]
			{
				R.id.TextView01, R.id.TextView02
			}
		);

		theContentList.setAdapter(listDataAdapter);
		theContentList.setItemsCanFocus(false);
		// 拦截组点击，使分类目录不能被折叠
		theContentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				return true;
			}
		});
		// Both groups open at start, and because group clicks are consumed they stay open.
		theContentList.expandGroup(0);
		theContentList.expandGroup(1);

		/********** 设置二级分类目相关信息（End） **********/
	}

	public Handler getUpdateHandler()
	{
		
		// Created once and reused, so onCreate and onResume bind the same handler instance.
		if (handler == null)
		{
			handler = new Handler()
			{

				
				public void handleMessage(Message msg)
				{
					// Only 11 and 12 refresh this screen; every other message goes to the main
					// handler unchanged.
					if (msg.what != 11
							&& msg.what
									!= 12) {
						MainActivity.getMainHandler().handleMessage(msg);
						return;
					}
					// The toast is cancelled here but the field stays set; the back listener
					// clears it when the screen closes.
					if (canceler != null){
						canceler.cancel();
					}
					// The record is read again by uin on every refresh, not kept from onCreate.
					CommonBuddyRecord record = UICore.core().getBuddyRecordUseUin(uin);
					updateUI(record);

				}

			};
		}
		return handler;

	}
	
	
	protected void onResume() {

		// Binds this screen's handler each time the screen returns to the foreground, before the
		// superclass resumes.
		UICore.bindHandler(getUpdateHandler());
		super.onResume();

	}
	
	/**
	 * Details are fetched only while detailInfo is null. After the first non-null fetch, later
	 * refreshes redraw from the cached object until onPause clears it, and while details stay null
	 * nothing changes. When details exist, savedBuddy must be non-null, because it supplies the
	 * face and uin.
	 */
	private void updateUI(CommonBuddyRecord savedBuddy) {
		if (detailInfo == null)
			detailInfo = UICore.core().getBuddyDetails((BuddyRecord) savedBuddy);

		if (detailInfo != null)
		{
			CustomedHeadShow SL = (CustomedHeadShow) findViewById(R.id.title_face);
			if (SL != null)
			{
				// The face number becomes a head index by integer division: face 7 gives 7/3+1 =
				// 3, and faces 0 to 2 give 1.
				SL.setFace(new BitmapDrawable(ResProvider.getHeadById(savedBuddy.getFace()/3+1, OffLineModeController.instance().isOnLine(),savedBuddy.getUin())));
			}

			//我的资料内容
			myData.clear();
			// Each list is cleared and refilled in a fixed order, so a refresh replaces the rows
			// instead of appending to them.
			addItem(myData, "QQ号码：", String.valueOf(detailInfo.uin));
			addItem(myData, "用户昵称：", String.valueOf(detailInfo.nickname));
			addItem(myData, "个性签名：", detailInfo.signature);
			addItem(myData, "超级QQ黄金等级：", "" + detailInfo.MQQLevel);
			addItem(myData, "性别：", sSexes[detailInfo.gender]);
			addItem(myData, "真实姓名：", detailInfo.realName);
			addItem(myData, "年龄：", String.valueOf(detailInfo.age));
			addItem(myData, "国家/地区：", detailInfo.country);
			addItem(myData, "城市：", detailInfo.city);

			// Only the personal note passes through PkgTools.dealString; every other field is
			// shown as stored.
			addItem(myData, "个人说明：", PkgTools.dealString(detailInfo.personal));

			//其他资料内容
			myData1.clear();
			addItem(myData1, "职业：", detailInfo.Occupation);
			addItem(myData1, "生肖：", sShengXiaos[detailInfo.shengXiao]);
			addItem(myData1, "毕业院校：", detailInfo.college);
			addItem(myData1, "电子邮件：", detailInfo.emial);
			// Blood type codes above 0x30 are shifted down by 0x30, so 0x33 gives index 3; 0x30
			// and below give 0, the empty entry. The code must be at most 0x35 to stay within the
			// six entries.
			byte bloodTypeIndex = (byte) (detailInfo.bloodType > 0x30 ? (detailInfo.bloodType - 0x30) : 0);
			addItem(myData1, "血型：", sBloodTypes[bloodTypeIndex]);
			addItem(myData1, "星座：", sConstellations[detailInfo.constellation]);
			addItem(myData1, "手机号码：", detailInfo.phone);

			// Notified once, after both lists are refilled, so the list redraws both groups
			// together.
			listDataAdapter.notifyDataSetChanged();

			// For any uin, the user's own included, the title now takes the nickname.
			TextView titleText = (TextView) this.findViewById(R.id.setting_manager_title);

			if (titleText != null)
				titleText.setText(detailInfo.nickname + "的资料");
		}
	}

	class ExpandableListAdapterClass extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			
			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			
			return null;
		}

		@Override
		public int getGroupCount()
		{
			
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			
			return null;
		}

		@Override
		public boolean hasStableIds()
		{
			
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			
			return false;
		}


	};

	/**
	 * Appends one row under the keys "name" and "value", which the adapter binds to TextView01 and
	 * TextView02.
	 */
	private void addItem(List<HashMap<String, Object>> myData, String tag, String info)
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("name", tag);
		hashMap.put("value", info);
		myData.add(hashMap);
	}

	/**
	 * Details cached across refresh messages; cleared in onPause so the first refresh after
	 * returning fetches them again.
	 */
	RedundantBuddyInfo detailInfo = null;

	
	protected void onPause() {
		super.onPause();

		detailInfo = null;
	}

	@Override
	protected boolean onSysBackClick()
	{
		// The system back key runs the back bar's listener with a null view, and returning true
		// marks the key as handled.
		backLis.onClick(null);
		return true;
	}

}
