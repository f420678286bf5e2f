/*
 * Lets the user pick which buddies the widget shows, from an expandable list built out of the
 * core's buddy lists. fetchBuddyData assembles group nodes in tmpGroup, updateTreeData flattens
 * them into the parallel groupData/childData lists the adapter reads, and updateBuddyList then
 * stamps each record with its group index. Tapping a row adds or removes that buddy in
 * Widget.buddy, at most Widget.most of them. It then rewrites the per-user preference file that
 * Widget.getSomeBuddies reads and broadcasts command 4 so the widget redraws. The screen finishes
 * whenever it stops.
 */
package com.tencent.q1;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.data.WidgetListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WidgetActivity extends ExpandableListActivity{

	ExpandableListAdapter mAdapter;
	ExpandableListView mView;
	
	/**
	 * groupData.get(i) is the group node whose children's records make up childData.get(i);
	 * updateTreeData rebuilds both together.
	 */
	List<TreeNode> groupData = new ArrayList<TreeNode>();

	List<List<CommonBuddyRecord>>childData = new ArrayList<List<CommonBuddyRecord>>();

	Vector<CommonBuddyRecord>listData = new Vector<CommonBuddyRecord>();
	
	 /**
	  * Working copy of the group nodes, in display order, before they are copied into groupData.
	  */
	 private Vector<TreeNode> tmpGroup = new Vector<TreeNode>();
	 private Vector<BuddyRecord> tmpFriend = new Vector<BuddyRecord>();
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        
        // When the restore check reports true, onCreate stops here and no list or adapter is set
        // up.
        if(RestoreManager.getInstance().checkRestart(this, savedInstanceState))
        	return;
        
        // Data must be ready before the adapter is built, because the adapter is handed these
        // lists.
        fetchFriendList();  
        mAdapter = new WidgetListAdapter(this, groupData, android.R.layout.simple_gallery_item,
                new int[]{android.R.id.text1},
                childData,
                R.layout.child_list_item,
                new int[] {R.id.headIcon,R.id.buddyStatue,R.id.name,R.id.info}
                );
        
         setListAdapter(mAdapter);
        
         mView = getExpandableListView();
         mView.setBackgroundResource(R.drawable.default_bg);
         
         // Multiple choice with unfocusable items, so row taps are delivered to the list's
         // child-click listener.
         mView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
         mView.setItemsCanFocus(false);
         
         mView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_group));
         
         mView.setOnChildClickListener(clickByKey);
         mView.setOnGroupExpandListener(onGroupExpand);
         
         // A zero cache color hint keeps the list transparent over its background while scrolling.
         mView.setCacheColorHint(0x00000000);
    }  
    
    private void fetchFriendList(){
		updateBuddyList();
	}
    
    private void updateBuddyList() {
		fetchBuddyData();
		int ind = 0;
		// Index ind matches each group's position in groupData, so every record in the third group
		// gets 2; if one record object sits in several groups, the last group's index stays.
		for (List<CommonBuddyRecord> recs : childData) {
			for (CommonBuddyRecord rec : recs) {
				rec.setGroupPos(ind);
			}
			ind++;
		}
	}
    
    private void fetchBuddyData() {
		tmpGroup.removeAllElements();
		
		// Node order matters. refreshOtherListView for the default node (data 0) appends the named
		// groups right after it, giving online, default, named groups..., strangers, blacklist.
		// updateTreeData relies on the default node being at index 1.
		final TreeNode onlineNode = TreeNode.createParentNode(getString(R.string.widget_buddy), null, new Integer(-9));
		tmpGroup.add(onlineNode);
		refreshOtherListView(onlineNode);
		
		final TreeNode friendNode = TreeNode.createParentNode(getResources().getString(R.string.QTJ_QQ_DEFAULT_GROUP_NAME), null,
				new Integer(0));
		tmpGroup.add(friendNode);
		refreshOtherListView(friendNode);

		
		final TreeNode strangerNode = TreeNode.createParentNode(getResources().getString(R.string.QTJ_QQ_STRANGER), null,
				new Integer(-5));
		tmpGroup.add(strangerNode);
		refreshOtherListView(strangerNode);
		
		final TreeNode blackListNode = TreeNode.createParentNode(getResources().getString(R.string.QTJ_QQ_BLACKLIST), null,
				new Integer(-6));
		tmpGroup.add(blackListNode);
		refreshOtherListView(blackListNode);

		updateTreeData();
	}
    
    private void refreshOtherListView(TreeNode parent) {
		// The node's Integer data selects which core list fills its children; ids outside the
		// cases return without changing the node.
		int groupId = ((Integer) parent.data).intValue();
		Vector<CommonBuddyRecord> buddy = null;
		switch (groupId) {
		case -3:
			buddy = UICore.core().getQGroupList();
			break;
		case -4:
			buddy = UICore.core().getRecentList();
			break;
		case -5:
			buddy = UICore.core().getStrangerList();
			break;
		case -6:
			buddy = UICore.core().getBlackList();
			break;
		case -9:
			buddy = UICore.core().getOnlineBuddyList();
			break;
		case 0:// buddy
			buddy = UICore.core().getBuddyView();
			// Named groups are added as empty nodes for updateTreeData to fill; null or empty
			// names are skipped, so buddies of those groups fall back to the default group.
			int groupID[] = UICore.core().getGroupID();
			if (groupID != null) {
				for (int i = 0; i < groupID.length; i++) {
					final String groupName = UICore.core().getGroupName(groupID[i]);
					if (groupName != null && groupName.length() > 0) {
						TreeNode group = TreeNode.createParentNode(groupName, null, new Integer(groupID[i]));
						tmpGroup.addElement(group);
					}
				}
			}
			
			break;
		default:
			return;
		}
		// A null list leaves the node's previous children untouched; otherwise they are replaced.
		if (buddy != null) {
			parent.childrens.removeAllElements();
			for (final Iterator<CommonBuddyRecord> iter = buddy.iterator(); iter.hasNext();) {
				final CommonBuddyRecord rc = iter.next();
				parent.childrens.addElement(TreeNode.createSubNode(null, null, rc, parent));
			}
			
		}
	}
	
    private void updateTreeData() {
		groupData.clear();
    	childData.clear();
		// The clone is shallow: the nodes are shared with tmpGroup, so the child edits below
		// change them too.
		Vector<TreeNode>groupV = (Vector<TreeNode>)tmpGroup.clone();
		tmpFriend = UICore.core().getBuddyView();
		Vector<BuddyRecord>friendV = (Vector<BuddyRecord>)tmpFriend.clone();
		if (groupV.size() > 1) {
			// The default group's children, filled earlier from the same buddy view, are cleared
			// and redistributed. Each buddy joins the first node whose data equals its group id,
			// otherwise the default node; a buddy with group 3 joins the node for group 3 if that
			// group had a name.
			groupV.get(1).childrens.removeAllElements();

			for (int i = 0; i < friendV.size(); i++) {
				final BuddyRecord rc = friendV.elementAt(i);
				boolean bThis = false;
				for (int j = 0; j < groupV.size(); j++) {
					final TreeNode groupNode = groupV.elementAt(j);
					if (((Integer) groupNode.data).intValue() == rc.getGroup()) {
						groupNode.childrens.addElement(TreeNode.createSubNode(rc.getName(), null, rc, groupNode));
						bThis = true;
						break;
					}
				}
				// buddies without a matching group go to the default group
				if (!bThis) {
					groupV.get(1).childrens.addElement(TreeNode.createSubNode(rc.getName(), null, rc, groupV.get(1)));
				}
			}
		}

		final int groupSize = groupV.size();

		for (int i = 0; i < groupSize; i++) {
			groupData.add(groupV.elementAt(i));
			final int groupChildSize = groupV.elementAt(i).childrens.size();

			List<CommonBuddyRecord> children = new ArrayList<CommonBuddyRecord>();

			for (int j = 0; j < groupChildSize; j++) {

				// Each child's data is cast to CommonBuddyRecord, and every sub node here was
				// created with a record as its data.
				children.add((CommonBuddyRecord)groupV.elementAt(i).childrens.elementAt(j).data);

			}
			childData.add(children);
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// Back runs the normal handling and then also opens the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = super.onKeyDown(keyCode, event);
			Intent intent = new Intent("android.intent.action.MAIN");
	        intent.addCategory("android.intent.category.HOME");
	        startActivity(intent);
		}else{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
		// Finishing on stop means the list is rebuilt from current core data each time the screen
		// is opened.
		finish();
    }
    
    
    ExpandableListView.OnGroupExpandListener onGroupExpand = new ExpandableListView.OnGroupExpandListener(){
    	public void onGroupExpand(int groupPosition) {  
    		// Collapses every other expanded group so only one stays open; for example, expanding
    		// group 2 of 5 collapses whichever of 0, 1, 3 and 4 are open.
    		int j=mView.getExpandableListAdapter().getGroupCount();
    		  //collapse all except one that be clicked  
    		  for(int i=0;i<groupPosition;i++){  
    			   if(mView.isGroupExpanded(i)){  
    				    mView.collapseGroup(i);  
    				    }  
    			  } 
    		  for(int ii=groupPosition+1;ii<j;ii++){  
    			   if(mView.isGroupExpanded(ii)){  
    				    mView.collapseGroup(ii);  
    				   }  
    			}  
    		  }  
    };
    
    ExpandableListView.OnChildClickListener clickByKey = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			final CheckBox cb = (CheckBox)v.findViewById(R.id.check);
			BuddyRecord tag_br = (BuddyRecord)v.getTag();
			// The checkbox state decides the direction: checked rows are removed (add = false) and
			// unchecked rows are added (add = true).
			if (cb.isChecked()) {
				saveToBuddyAndPref(WidgetActivity.this,tag_br, !cb.isChecked());
				cb.setChecked(false);
			}else{
				if(Widget.buddy==null)
					Widget.buddy = new Vector();
				
				// A full list shows a toast and returns before the broadcast, so the widget is not
				// redrawn; a buddy already present just gets its box checked.
				if(Widget.buddy.size()>=Widget.most){
					Toast.makeText(WidgetActivity.this, WidgetActivity.this.getString(R.string.widget_four), Toast.LENGTH_SHORT).show();
					return true;
				}else if(Widget.inBuddy(tag_br.getUin())){
					cb.setChecked(true);
					return true;
				}else{
					saveToBuddyAndPref(WidgetActivity.this, tag_br, !cb.isChecked());
					cb.setChecked(true);
				}
			}
			
			// Command 4 makes Widget.onReceive fall through to onUpdate with no ids, redrawing
			// every instance from Widget.buddy.
			final Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			widgetIntent.setClassName("com.tencent.q1", "com.tencent.q1.Widget");
			widgetIntent.putExtra("widget", 4);
			WidgetActivity.this.sendBroadcast(widgetIntent);

			return true;
		}
	};
	
	public void saveToBuddyAndPref(Context context, BuddyRecord br, boolean add) {
		if(Widget.buddy==null)
			Widget.buddy = new Vector();
		
		// Removal drops only the first entry with a matching uin. Adding appends with no duplicate
		// check; clickByKey guards against duplicates first through inBuddy.
		if(!add){
			final int size = Widget.buddy.size();
			for(int i=0; i<size; i++){
				final BuddyRecord bud = (BuddyRecord)Widget.buddy.elementAt(i);
				if(bud.getUin()==br.getUin()){
					Widget.buddy.removeElementAt(i);
					break;
				}
			}
		}else
			Widget.buddy.addElement(br);
		
		final SharedPreferences pref = context.getSharedPreferences("qq"+String.valueOf(QQ.getSelfUin()), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		
					// The file is wiped and rewritten so its keys are exactly "0" to size-1 in
					// list order; for example, removing the middle of three buddies leaves keys 0
					// and 1. The file name uses the same qq<uin> form as getSomeBuddies.
					editor.clear();
					editor.commit();
					
					final int size = Widget.buddy.size();
					for(int i=0; i<size; i++){
						final BuddyRecord bud = (BuddyRecord)Widget.buddy.elementAt(i);
						editor.putLong(String.valueOf(i), bud.getUin());
					}
		
		editor.commit();
	}
}
