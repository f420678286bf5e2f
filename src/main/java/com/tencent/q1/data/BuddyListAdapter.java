/*
 * Adapts a caller-owned Vector of BuddyRecord to a list view. The vector is kept by reference, so
 * later changes appear once the list is notified. Each row comes from the caller's layout, and the
 * to array supplies view ids in a fixed order: face, status, number, name.
 */
package com.tencent.q1.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;

import java.util.Vector;

public class BuddyListAdapter extends BaseAdapter {
	private static final String tag = "GroupListAdapter"; //$NON-NLS-1$
	private final Vector<BuddyRecord> listData;
	
	private LayoutInflater mInflater;
	private int lineLayout;
	private int[] mChildTo;
	
	public BuddyListAdapter(Context context, Vector<BuddyRecord> _listData, int layout, int[] to) {
		listData = _listData;
		
		lineLayout = layout;
		mChildTo = to;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public Object getItem(int position) {
		return listData.elementAt(position);
	}
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with a buddy when the vector is
		// reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Recycled rows are reused and fully re-bound, so every field must be reset in bindView.
		if (convertView == null) {
			v = newChildView(parent);
		} else {
			v = convertView;
		}
		
		bindView(v, listData.elementAt(position), mChildTo);
		
		return v;
	}
	
	public View newChildView(ViewGroup parent) {
		// attachToRoot is false: the parent supplies only layout params, and the list adds the row
		// itself.
		return mInflater.inflate(lineLayout, parent, false);
	}
	
	/**
	 * Tags the row with its record for click handlers. Face, number and name views may be absent
	 * from the layout, but the status view (to[1]) is used without a null check and must exist.
	 */
	private void bindView(View view, BuddyRecord data, int[] to) {
		view.setTag(data);
		
		// set face if any
		ImageView vFace = (ImageView)view.findViewById(to[0]);
		if(vFace != null) {
			// 10 = online, 30 = away
			boolean isOnline = (data.getOnlineStatus() == 10 || 
					data.getOnlineStatus() == 30);
			// E.g. face 9 gives head id 4; the online flag passed along is true only for statuses
			// 10 and 30.
			vFace.setImageBitmap(ResProvider.getHeadById(data.getFace()/3+1, isOnline, data.getUin()));
		}

		// set status if any
		ImageView vStatus = (ImageView)view.findViewById(to[1]);
		// Only away shows an icon; every other status clears it so a recycled row doesn't keep an
		// earlier buddy's icon.
		if(data.getOnlineStatus() == 30) {
			ImageView status = (ImageView)view.findViewById(to[1]);
			status.setImageResource(R.drawable.status_away);
		} else {
			((ImageView)view.findViewById(to[1])).setImageBitmap(null);
		}
		
		// set number if any
		TextView vNumber = (TextView)view.findViewById(to[2]);
		if(vNumber != null) {
			// The uin is shown as its decimal text.
			vNumber.setText(new StringBuilder().append(data.getUin()).toString());
		}

		// set name if any
		TextView vName = (TextView)view.findViewById(to[3]);
		if(vName != null) {
			vName.setText(data.getName());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
