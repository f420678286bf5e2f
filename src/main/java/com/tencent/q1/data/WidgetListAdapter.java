/*
 * Feeds an ExpandableListView from two parallel structures: the group list and, at the same index,
 * the list of that group's buddies. Counts and lookups index both directly, so mChildData needs an
 * entry for every group index or getChildrenCount throws. Group rows write the group node's text
 * into every TextView named in mGroupTo. Child rows fill face, status, name and signature by
 * position in mChildTo. Row ids are plain positions.
 */
package com.tencent.q1.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.Widget;

import java.util.List;

/**
 * Buddy groups for the widget's buddy picker. mChildData.get(i) holds the buddies of group i.
 * Each child row carries its BuddyRecord as tag and a check box (R.id.check) that is ticked when
 * the buddy is already on the widget.
 */
public class WidgetListAdapter extends BaseExpandableListAdapter {
	private List<TreeNode> mGroupData;
	private int mGroupLayout;
	private int[] mGroupTo;
	private List<? extends List<CommonBuddyRecord>> mChildData;
	private int mChildLayout;
	private int[] mChildTo;
	private LayoutInflater mInflater;

	/**
	 * childTo holds the ids of face, status, name and signature, in that order.
	 */
	public WidgetListAdapter(Context context, List<TreeNode> groupData, int groupLayout, int[] groupTo,
			List<? extends List<CommonBuddyRecord>> childData, int childLayout, int[] childTo) {
		mGroupData = groupData;
		mGroupLayout = groupLayout;
		mGroupTo = groupTo;
		mChildData = childData;
		mChildLayout = childLayout;
		mChildTo = childTo;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroupData.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return mChildData.get(groupPosition).size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every field set below must be overwritten on each
		// bind.
		View v = convertView != null ? convertView : mInflater.inflate(mGroupLayout, parent, false);
		for (int id : mGroupTo) {
			TextView tv = (TextView) v.findViewById(id);
			// Ids in mGroupTo that the layout lacks are skipped.
			if (tv != null) {
				tv.setText(((TreeNode) getGroup(groupPosition)).text);
			}
		}
		return v;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView != null ? convertView : mInflater.inflate(mChildLayout, parent, false);
		// Children are cast to BuddyRecord, so each entry must be one. The face number maps to a
		// head image by face / 3 + 1, e.g. face 9 gives head 4, in its online or offline form.
		BuddyRecord rec = (BuddyRecord) getChild(groupPosition, childPosition);
		// Status 20 and 0 count as offline, as in the contact list.
		boolean online = rec.getOnlineStatus() != 20 && rec.getOnlineStatus() != 0;
		((ImageView) v.findViewById(mChildTo[0])).setImageBitmap(
				ResProvider.getHeadById(rec.getFace() / 3 + 1, online, rec.getUin()));
		ImageView status = (ImageView) v.findViewById(mChildTo[1]);
		// The mobile icon wins over any status; status 30 shows the away icon. Any other status
		// clears the image so a recycled row keeps no old icon.
		if (rec.isMobileUser()) {
			status.setImageResource(R.drawable.mis_usemobile);
		} else if (rec.getOnlineStatus() == 30) {
			status.setImageResource(R.drawable.status_away);
		} else {
			status.setImageBitmap(null);
		}
		((TextView) v.findViewById(mChildTo[2])).setText(rec.getName());
		((TextView) v.findViewById(mChildTo[3])).setText(rec.getSignature());
		// The box is found by a fixed id, not through mChildTo, so the child layout must contain
		// R.id.check.
		CheckBox check = (CheckBox) v.findViewById(R.id.check);
		check.setVisibility(View.VISIBLE);
		// the row takes the click (WidgetActivity's child click toggles the box)
		check.setFocusable(false);
		check.setClickable(false);
		// The tick is read from Widget.inBuddy on each bind rather than kept in the adapter.
		check.setChecked(Widget.inBuddy(rec.getUin()));
		// The tag lets a click handler get the buddy straight from the row view.
		v.setTag(rec);
		return v;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
