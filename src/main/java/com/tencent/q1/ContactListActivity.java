package com.tencent.q1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.q1.data.ContactListAdapter;
import com.tencent.q1.data.FriendExpandableListAdapter;
import com.tencent.q1.ui.AddFriend;
import com.tencent.q1.widget.CustomedTabWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The QQ tab of the main screen: recent contacts, buddies by group and Qun, one list at a time
 * (list type 0, 1, 2). It redraws on the core's messages, which MainActivity forwards, and on the
 * messages other screens send to getHandler() (7 buddy list changed, 22 group masks changed).
 */
public class ContactListActivity extends QqActivity implements TabHost.OnTabChangeListener, Handler.Callback,
		CustomedTabWidget.ISwitchTabItemCB, ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener
{
	private static final int[] ITEM_TO = { R.id.headIcon, R.id.buddyStatue, R.id.name, R.id.info };
	/**
	 * getHandler gives null while no screen is alive, so callers must check for null.
	 */
	private static ContactListActivity instance;

	// selection in the recent and Qun lists (read by ContactListAdapter)
	public long listSelectUin = -1;
	public View newListSelect;
	public int currentListType = 1;
	public Object listSelectTag;
	// selection in the buddy tree (read by FriendExpandableListAdapter)
	public long selectUin = -1;
	public View newSelect;
	public Object selectTag;

	private Handler handler = new Handler(this);
	private ViewFlipper listFlipper;
	private List<TreeNode> groupData = new ArrayList<TreeNode>();
	private List<List<CommonBuddyRecord>> childData = new ArrayList<List<CommonBuddyRecord>>();
	private Vector<CommonBuddyRecord> recentData = new Vector<CommonBuddyRecord>();
	private Vector<CommonBuddyRecord> qGroupData = new Vector<CommonBuddyRecord>();
	private FriendExpandableListAdapter buddyAdapter;
	private ContactListAdapter recentAdapter;
	private ContactListAdapter qGroupAdapter;

	public static Handler getHandler() {
		return instance == null ? null : instance.handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkRestart(savedInstanceState))
			return;
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_list);
		SetIsNeedAddDefaultMenu(true);
		// Set only once the layout exists, so getHandler never reaches an unbuilt screen.
		instance = this;

		listFlipper = (ViewFlipper) findViewById(R.id.listFlipper);
		buddyAdapter = new FriendExpandableListAdapter(this, groupData, R.layout.contact_group_item,
				new int[] { R.id.name }, childData, R.layout.child_list_item, ITEM_TO);
		buddyAdapter.contextIns = this;
		ExpandableListView buddyList = (ExpandableListView) findViewById(R.id.contactlist);
		buddyList.setAdapter(buddyAdapter);
		buddyList.setOnChildClickListener(this);

		recentAdapter = new ContactListAdapter(this, recentData, R.layout.recent_list_item, ITEM_TO);
		qGroupAdapter = new ContactListAdapter(this, qGroupData, R.layout.group_list_item, ITEM_TO);
		ListView recentList = (ListView) findViewById(R.id.recentlist);
		ListView qGroupList = (ListView) findViewById(R.id.grouplist);
		for (ContactListAdapter adapter : new ContactListAdapter[] { recentAdapter, qGroupAdapter }) {
			adapter.contextIns = this;
			adapter.setShowUnreadTip(true);
		}
		recentList.setAdapter(recentAdapter);
		qGroupList.setAdapter(qGroupAdapter);
		recentList.setOnItemClickListener(this);
		qGroupList.setOnItemClickListener(this);

		((CustomedTabWidget) findViewById(R.id.tabwidget)).setSwitchTabCallback(this);
		// The flipper's child index is the list type. The default 1 shows the buddy tree.
		listFlipper.setDisplayedChild(currentListType);
		refreshLists();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UICore.mCurActivity = UICore.ContactList_Activity;
		refreshLists();
	}

	@Override
	protected void onDestroy() {
		// A newer screen may have replaced this one as the instance.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * The buddy list's own items follow the default ones.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean show = super.onPrepareOptionsMenu(menu);
		// The menu is prepared every time it opens, and this check keeps the items from being
		// inflated twice.
		if (menu.findItem(R.id.add_buddy) == null)
			getMenuInflater().inflate(R.menu.friendlist, menu);
		return show;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_buddy) {
			startActivity(new Intent(this, AddFriend.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The tab of the main screen came to this list: the default header is shown.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().setDefaultQQHeader();
	}

	@Override
	public void onTabItemChanged(int ind) {
		currentListType = ind;
		listFlipper.setDisplayedChild(ind);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any of these may change a list, so all three are rebuilt. Other messages return false,
		// so they are left unhandled.
		switch (msg.what) {
		case 7:
		case 8:
		case 11:
		case 12:
		case 22:
		case 61:
		case OffLineModeController.OFFLINE_UPDATE_UI:
			refreshLists();
			return true;
		}
		return false;
	}

	private void refreshLists() {
		fetchBuddyData();
		// The adapters hold these same lists, so they are refilled in place rather than replaced.
		recentData.clear();
		recentData.addAll(UICore.core().getRecentList());
		qGroupData.clear();
		qGroupData.addAll(UICore.core().getQGroupList());
		buddyAdapter.notifyDataSetChanged();
		recentAdapter.notifyDataSetChanged();
		qGroupAdapter.notifyDataSetChanged();
		showTip(R.id.recent_tips, recentData.isEmpty());
		showTip(R.id.qq_tips, childData.isEmpty());
		showTip(R.id.qgroup_tips, qGroupData.isEmpty());
	}

	private void showTip(int id, boolean empty) {
		findViewById(id).setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * The default group (0) first, then the named groups in the core's order; a buddy whose
	 * group is not listed goes to the default group.
	 */
	private void fetchBuddyData() {
		groupData.clear();
		childData.clear();
		List<Integer> groupIds = new ArrayList<Integer>();
		// groupIds, groupData and childData are parallel: index i is the same group in all three.
		groupIds.add(0);
		groupData.add(TreeNode.createParentNode(getString(R.string.QTJ_QQ_DEFAULT_GROUP_NAME), null, Integer.valueOf(0)));
		int[] ids = UICore.core().getGroupID();
		if (ids != null) {
			for (int id : ids) {
				String name = UICore.core().getGroupName(id);
				// Groups with no name are left out, and their buddies go to the default group.
				if (name != null && name.length() > 0) {
					groupIds.add(id);
					groupData.add(TreeNode.createParentNode(name, null, Integer.valueOf(id)));
				}
			}
		}
		for (int i = 0; i < groupData.size(); i++)
			childData.add(new ArrayList<CommonBuddyRecord>());
		for (Object o : UICore.core().getBuddyView()) {
			BuddyRecord rec = (BuddyRecord) o;
			// Cast so the boxed key is an Integer. A box of another type would never equal the
			// stored ids, and every buddy would land in the default group.
			int pos = groupIds.indexOf((int) rec.getGroup());
			childData.get(pos < 0 ? 0 : pos).add(rec);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Positions index childData directly, because the adapter shows these same lists.
		CommonBuddyRecord rec = childData.get(groupPosition).get(childPosition);
		selectUin = rec.getUin();
		selectTag = rec;
		openChat(rec);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonBuddyRecord rec = (CommonBuddyRecord) parent.getItemAtPosition(position);
		listSelectUin = rec.getUin();
		listSelectTag = rec;
		openChat(rec);
	}

	private void openChat(CommonBuddyRecord rec) {
		Intent intent = new Intent(this, ChatWindowsActivity.class);
		// A Qun is opened by group code, anything else by uin, which is what openSession looks up.
		intent.putExtra("id", rec instanceof QGroupInfoRecord ? ((QGroupInfoRecord) rec).getGroupCode() : rec.getUin());
		// Put as int because ChatWindowsActivity reads it with getIntExtra. An extra of another
		// type would read as -1.
		intent.putExtra("type", (int) rec.getRecordType());
		startActivity(intent);
	}

	/**
	 * The context button of a Qun row (layout group_list_item): the Qun's management page.
	 */
	public void openGroupManager(View button) {
		// The row view carries the record as its tag, so the button must be a direct child of the
		// row.
		QGroupInfoRecord rec = (QGroupInfoRecord) ((View) button.getParent()).getTag();
		Intent intent = new Intent(this, ContactManagerActivity.class);
		// The group code goes under the "uin" extra.
		intent.putExtra("uin", rec.getGroupCode());
		intent.putExtra("type", ContactManagerActivity.TYPE_GROUP);
		startActivity(intent);
	}

	/**
	 * Signature colour of a recent or Qun row, selected or not.
	 */
	public void setItemColor(CommonBuddyRecord rec, View item, boolean selected) {
		TextView info = (TextView) item.findViewById(R.id.info);
		if (info != null)
			info.setTextColor(getResources().getColor(selected ? R.color.signature_color_select : R.color.signature_color_normal));
	}

	/**
	 * Name and signature colours of a buddy row, selected or not.
	 */
	public void setExpanderChildItemColor(CommonBuddyRecord rec, View item, boolean selected) {
		((TextView) item.findViewById(R.id.name)).setTextColor(
				getResources().getColor(selected ? R.color.buddyname_color_select : R.color.buddyname_color_normal));
		setItemColor(rec, item, selected);
	}

	/**
	 * The context button of a buddy row (layout child_list_item): the buddy's management page.
	 */
	public void openBuddyManager(View button) {
		CommonBuddyRecord rec = (CommonBuddyRecord) ((View) button.getParent()).getTag();
		Intent intent = new Intent(this, ContactManagerActivity.class);
		intent.putExtra("uin", rec.getUin());
		// Put as int, the same as in openChat.
		intent.putExtra("type", (int) rec.getRecordType());
		startActivity(intent);
	}
}
