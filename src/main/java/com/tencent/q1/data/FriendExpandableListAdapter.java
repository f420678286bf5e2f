/*
 * Adapts a list of contact groups and their buddy records for an expandable list, drawing group
 * headers with online and total counts and buddy rows with avatar, status icon, name and
 * signature. The group and child lists are stored as passed in, and each child list is read by the
 * group position that matches its group. Row views read and write selection state on the
 * contextIns activity, so that field must be set before the list draws rows. freeInstance drops
 * every reference, after which no other method can be called.
 */
package com.tencent.q1.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.q1.ContactListActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.SkinActivity;
import com.tencent.q1.UICore;

import java.util.List;

public class FriendExpandableListAdapter extends BaseExpandableListAdapter{
    /**
     * mContext must be a SkinActivity, because the constructor and bindView cast it to read the
     * skin context and the skin name.
     */
    private Context mContext = null, mSkinContext;
    private List<TreeNode> mGroupData;
    private int mExpandedGroupLayout;
    private int mCollapsedGroupLayout;
    private int[] mGroupTo;

    /**
     * Indexed in step with mGroupData: entry i holds the buddy records shown under group i.
     */
    private List<? extends List<CommonBuddyRecord>> mChildData;
    private int mLastChildLayout;
    private int mChildLayout;
    private int[] mChildTo;

    private LayoutInflater mInflater;
    /**
     * Shared selection state: selectUin picks the highlighted row, and newSelect receives the view
     * that gets highlighted.
     */
    public ContactListActivity contextIns;

    private static final String tag="FriendExpandableListAdapter";

    /**
     * Stores the lists by reference, so later changes the caller makes to them show up on the next
     * redraw.
     */
    public FriendExpandableListAdapter(Context context,
            List<TreeNode> groupData, int expandedGroupLayout,
            int collapsedGroupLayout, int[] groupTo,
            List<? extends List<CommonBuddyRecord>> childData, int childLayout,
            int lastChildLayout, int[] childTo) {

        mContext = context;
        mSkinContext = ((SkinActivity)mContext).getSkinContext();
        mGroupData = groupData;
        mExpandedGroupLayout = expandedGroupLayout;
        mCollapsedGroupLayout = collapsedGroupLayout;
        mGroupTo = groupTo;
        mChildData = childData;
        mChildLayout = childLayout;
        mLastChildLayout = lastChildLayout;
        mChildTo = childTo;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Uses the same layout for expanded and collapsed groups, and the same layout for last and
     * other children.
     */
    public FriendExpandableListAdapter(Context context,
            List<TreeNode> groupData, int groupLayout, int[] groupTo,
            List<? extends List<CommonBuddyRecord>> childData, int childLayout,
            int[] childTo) {
        this(context, groupData, groupLayout, groupLayout, groupTo, childData,
                childLayout, childLayout, childTo);
    }
    
    /**
     * Clearing mChildData empties the caller's list, since the adapter holds that same object.
     */
    public void freeInstance(){
    	mContext=null;
    	mSkinContext=null;
    	mGroupData=null;
    	mGroupTo=null;
    	if(mChildData!=null){
    		mChildData.clear();
    		mChildData=null;
    	}
    	mChildTo=null;
    	mInflater=null;
    	contextIns=null;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    /**
     * Returns the same value as getGroupCount.
     */
    public int getGroupCnt() {
        return mGroupData.size();
    }

    /**
     * Ids are the child's position within its group, which matches hasStableIds returning true
     * only while rows are not reordered.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;  
        // Reuses a recycled row when one is offered; otherwise it inflates the fixed child item
        // layout.
        if (convertView != null) { 
            v = convertView;
        }else{
            v = mInflater.inflate(R.layout.child_list_item, null);
        }

        // If the group or child index runs past the data, for example while the lists are still
        // being filled, the view is returned without being bound.
        if(mChildData.size()<groupPosition + 1){
        	//child data has not added this child collection yet
        }else{
	        if(mChildData.get(groupPosition).size()<childPosition + 1){
	        	//child collection has not added this child yet
	        }else{
	        	CommonBuddyRecord rec=mChildData.get(groupPosition).get(childPosition);
	        	bindView(v, rec, mChildTo);
	        	// Stores the group index as the view id and the buddy record as the tag, so click
	        	// handlers can recover both from the view.
	        	v.setId(groupPosition);
	            v.getTag();

	        	v.setTag(rec);
	
	        	v.setPadding(0, 0, 0, 0);
	        	View btn = v.findViewById(R.id.contextbtn);
	        	// A row whose uin equals the selected uin gets the highlight background and a
	        	// visible context button and is recorded as newSelect. Every other row is reset,
	        	// because recycled views may still carry the highlight from earlier.
	        	if(rec.getUin()==contextIns.selectUin){    		
	        		v.setPadding(0, 0, 0, 0);
	        		v.setBackgroundDrawable(contextIns.getResources().getDrawable(R.drawable.highlight_item));
	        		if(btn!=null) btn.setVisibility(View.VISIBLE);
	        		contextIns.newSelect=v;
	        	}else{
					if (btn != null) btn.setVisibility(View.INVISIBLE);
	        		v.setBackgroundDrawable(null);
	        	}
	        }
        }

        return v;
    }

    /**
     * With attachToRoot false, the inflated view gets layout params from parent without being
     * added to it.
     */
    public View newChildView(boolean isLastChild, ViewGroup parent) {
        View v = (isLastChild ? mInflater.inflate(mLastChildLayout, parent,
                false) : mInflater.inflate(mChildLayout, parent, false));

        return v;
    }

    /**
     * Puts the node's text into every TextView whose id is in to and skips ids the view lacks.
     */
    private void bindView(View view, TreeNode data, int[] to) {
        TextView v;
        for (int i = 0, len = to.length; i < len; ++i) {
            v = (TextView) view.findViewById(to[i]);
            if (v != null) {
                v.setText(data.text);
            }
        }
    }

    /**
     * to must hold at least four ids, in this order: face, status, name, signature.
     */
    private void bindView(View view, CommonBuddyRecord data, int[] to) {
        ImageView vFace;
        ImageView vStatus;
        TextView vName;
        TextView vSignature;
        vFace = (ImageView) view.findViewById(to[0]);
        vStatus = (ImageView) view.findViewById(to[1]);
        vName = (TextView) view.findViewById(to[2]);
        vSignature = (TextView) view.findViewById(to[3]);
        
        BuddyRecord rec=(BuddyRecord)data;
        String currentSkin=((SkinActivity)mContext).getSkinName();
        // On the skin named here, the avatar is drawn at alpha 127, about half opacity.
        if("qq.skin.night".equals(currentSkin)){
        	vFace.setAlpha(127);
        }

        if (rec != null) {
        	boolean online;
            // Any status other than 20 or 0 counts as online. getOnlineCnt uses the same rule.
            if (((BuddyRecord) data).getOnlineStatus() != 20
                    && ((BuddyRecord) data).getOnlineStatus()!=0)
            	online=true;
            else
            	online=false;
        	
            if (vFace != null) {
                // The face index is divided by 3 before the head lookup, so face 9 gives head
                // 9/3+1 = 4, and faces 9, 10 and 11 all map to that same head.
                Bitmap temp = ResProvider.getHeadById(data.getFace() / 3 + 1,
                        online, data.getUin());
                vFace.setImageBitmap(temp);
            }
            // The mobile icon takes priority over the status-30 icon. Any other case clears the
            // status image so a recycled row shows nothing.
            if (((BuddyRecord) data).isMobileUser()) {
                vStatus.setImageResource(R.drawable.mis_usemobile);
            }else if (((BuddyRecord) data).getOnlineStatus()==30
            		) {
                vStatus.setImageResource(R.drawable.status_away);
            } else  {
            	vStatus.setImageBitmap(null);
            }
             
            QLog.d("bind view");
            if(contextIns.selectTag!=null) QLog.d("setBack H trans:"+rec.toString()+" "+contextIns.selectTag.toString());
            
            // The activity sets the item's colours itself, and it is told whether this row is the
            // selected one.
            contextIns.setExpanderChildItemColor(data, view, rec.getUin()==contextIns.selectUin);

            vName.setText(data.getName());

            if (vSignature != null)
                vSignature.setText(((BuddyRecord) data).getSignature());
            else vSignature.setText("");
        } else {
            vFace.setImageResource(R.drawable.group_head);
            vStatus.setImageBitmap(null);
            vName.setText(data.getName());
            vSignature.setText("");
        }
    }

    public int getChildrenCount(int groupPosition) {
        return mChildData.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        synchronized (mGroupData) {
            return mGroupData.get(groupPosition);
        }
    }

    public int getGroupCount() {
        return mGroupData.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    /**
     * Counts records whose status is neither 20 nor 0. Statuses [10, 20, 0, 30] give 2. Each
     * record must be a BuddyRecord for the cast.
     */
    private int getOnlineCnt(int groupPosition){
    	List<CommonBuddyRecord> budylst;
    	budylst=mChildData.get(groupPosition);
    	int cnt=0;
    	for(CommonBuddyRecord budy:budylst){
            if (((BuddyRecord) budy).getOnlineStatus() == 20
                    || ((BuddyRecord) budy).getOnlineStatus()==0){
            }else{
            	cnt++;
            }
    	}
    	return cnt;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    	View v;
    	if (convertView == null) {
            v = mInflater.inflate(R.layout.contact_group_item, null);
        }else v=convertView;

        // An index past the end is clamped to the last group. With 3 groups, position 5 is drawn
        // as group 2.
        if(groupPosition>=mGroupData.size()){
        	groupPosition=mGroupData.size()-1;
        }
        
        TextView tv = (TextView) v.findViewById(R.id.name);
        tv.setText(((TreeNode) getGroup(groupPosition)).text); 
        
        TextView cntView = (TextView) v.findViewById(R.id.count);
        v.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        cntView.setVisibility(View.VISIBLE);
        
        int count = 0;
        // Group 0 takes its total from the core's buddy view size, or 0 when the user's own state
        // is 20. The other groups use their own child count.
        if (groupPosition == 0){
        	if(UICore.core()!=null){
	            if (UICore.core().getSelfOnlineState() != 20) {
	                count = UICore.core().getBuddyView().size();
	            } else {
	                count = 0;
	            }
	        }
        } else
        	count = getChildrenCount(groupPosition);
        // The header reads online/total in full-width brackets. With 3 of 10 online it shows
        // （3/10）.
        cntView.setText(String.format("（%d/%d）", getOnlineCnt(groupPosition), count));
        
        v.setTag(groupPosition);
        
        ImageView indicator = (ImageView) v.findViewById(R.id.browser_indicator);
        View groupItem = v.findViewById(R.id.group_item);
        // Expanded headers use a -4 top margin and the expander background. Collapsed headers use
        // -1 and the folder background. Margins are set every time because recycled views keep the
        // old values.
        if (isExpanded){// The drawable for group will be not the same when expanded or not.
        	LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tv.getLayoutParams();
        	param.topMargin = -4;
        	tv.setLayoutParams(param);
        	tv.setTextColor(mContext.getResources().getColor(R.color.expander_group_expand));
        	
        	cntView.setTextColor(mContext.getResources().getColor(R.color.expander_group_expand));
        	param = (LinearLayout.LayoutParams)cntView.getLayoutParams();
        	param.topMargin = -4;
        	cntView.setLayoutParams(param);

        	groupItem.setBackgroundResource(R.drawable.group_expander);
        	
            indicator.setImageResource(R.drawable.browser_spread);
            param = (LinearLayout.LayoutParams)indicator.getLayoutParams();
            param.topMargin = -4;
            indicator.setLayoutParams(param);
        }else {
        	LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tv.getLayoutParams();
        	param.topMargin = -1;
        	tv.setLayoutParams(param);
        	tv.setTextColor(mContext.getResources().getColor(R.color.expander_group_folder));
        	
        	cntView.setTextColor(mContext.getResources().getColor(R.color.expander_group_folder));
        	param = (LinearLayout.LayoutParams)cntView.getLayoutParams();
        	param.topMargin = -1;
        	cntView.setLayoutParams(param);
        	
            groupItem.setBackgroundResource(R.drawable.group_folder);
	        
            indicator.setImageResource(R.drawable.browser_fold);
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams)indicator.getLayoutParams();
            param2.topMargin = -1;
            indicator.setLayoutParams(param2);
        }
        
    	// The last group always gets the expander background and -4 margins, whether or not it is
    	// expanded. Its indicator image still follows the expanded state.
    	if(groupPosition==getGroupCount()-1){
    		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tv.getLayoutParams();
        	param.topMargin = -4;
        	tv.setLayoutParams(param);
        	param = (LinearLayout.LayoutParams)cntView.getLayoutParams();
        	param.topMargin = -4;
        	cntView.setLayoutParams(param);
    		groupItem.setBackgroundResource(R.drawable.group_expander);

            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams)indicator.getLayoutParams();
            param2.topMargin = -4;
            indicator.setLayoutParams(param2);
    	}

        return v;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    }
    
    
}
