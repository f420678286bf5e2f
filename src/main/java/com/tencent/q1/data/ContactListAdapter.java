/*
 * Binds a Vector of CommonBuddyRecord, buddies or groups, to rows built from a layout supplied by
 * the caller. The mChildTo ids give, in order, the face, status, name and signature views. getView
 * reuses convertView, binds the record, then reads selection state and list type from contextIns
 * to highlight the selected uin and show its context button. Text and bubble colours come from the
 * skin context by resource name, with app colours or white used when the skin lacks them.
 * contextIns must be set before the first getView.
 */
package com.tencent.q1.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.q1.ContactListActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.SkinActivity;
import com.tencent.q1.widget.BubbleView;

import java.util.Vector;

/*-------------------------------------------------------------
 *
 * 联系人列表的适配器
 *  
 */
public class ContactListAdapter extends BaseAdapter{

	/**
	 * When false, the unread bubble is hidden and contextIns.setItemColor is not called.
	 */
	private boolean showUnreadTip;
	private Vector<CommonBuddyRecord> listData;
	
	private int lineLayout;
	private int[] mChildTo;
	private static final String tag="lzf";
	private Context mContext=null;
	private Context mSkinContext;
	private LayoutInflater mInflater;
	/**
	 * Read in getView and bindView for listSelectUin, currentListType and listSelectTag, so it
	 * must be assigned before rows are drawn.
	 */
	public ContactListActivity contextIns;
	public ContactListAdapter(Context context,
			Vector<CommonBuddyRecord> _listData, int layout, int[] to) 
	{
		listData = _listData;
		lineLayout = layout;
		mChildTo = to;
		mContext = context;
		// The context must be a SkinActivity.
		mSkinContext = ((SkinActivity)mContext).getSkinContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Drops held references; after this, getCount and getView would reach null fields, so the
	 * adapter must not be used again.
	 */
	public void freeInstance(){
		mContext=null;
		mSkinContext=null;
		listData=null;
		if(listData != null){
			listData.clear();
			listData=null;
		}
		mChildTo=null;
		mInflater=null;
		contextIns =null;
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if(convertView==null){
			v = newChildView(parent);
		}else{
			v = convertView;
		}
		CommonBuddyRecord rec=listData.elementAt(position);
		// The bound record is stored as the row's tag.
		v.setTag(rec);
		bindView(v, rec, mChildTo);
		if(rec.getUin()==contextIns.listSelectUin){//设置当前选中项的颜色
			v.setPadding(0, 0, 0, 0);
			v.setBackgroundDrawable(contextIns.getResources().
			getDrawable(R.drawable.highlight_item));
		
			// The highlighted row is handed to the activity as its current selection view.
			contextIns.newListSelect =v;
		}else{
			//背景色透明
			v.setBackgroundDrawable(null);
		}
		// The context button is visible only when list type is 2 and the row is the selected uin;
		// otherwise it is INVISIBLE and keeps its space.
		View btn=v.findViewById(R.id.contextbtn);
		if(btn!=null){
			//没有下拉菜单的情况
			if(contextIns.currentListType!=2)
				btn.setVisibility(View.INVISIBLE);
			else{
				//有下拉菜单的情况
				if(rec.getUin()==contextIns.listSelectUin){//当前选中项
					if(btn!=null)
						btn.setVisibility(View.VISIBLE);
				}
				else{//显示普通按钮
					if(btn!=null)
						btn.setVisibility(View.INVISIBLE);
				}
			}
			
		}
		return  v;
	}

	public View newChildView(ViewGroup parent) {
		View view;
		view=	mInflater.inflate(this.lineLayout, parent, false);
		return view;
	}
	//-------------------------------------------------------------
	
	private void bindView(View view, CommonBuddyRecord data, int[] to) {
		//绑定头像资源
		ImageView vFace= (ImageView)view.findViewById(to[0]);
		ImageView vStatus= (ImageView)view.findViewById(to[1]);
		TextView vName= (TextView)view.findViewById(to[2]);
		TextView vSignature= (TextView)view.findViewById(to[3]);
		// Reset to visible on every bind, because a reused row may have come from a group record
		// that hid it.
		vSignature.setVisibility(View.VISIBLE);
		String currentSkin = ((SkinActivity)mContext).getSkinName();
		// The night skin draws avatars at half opacity (127 of 255).
		if("qq.skin.night".equals(currentSkin)) {
			vFace.setAlpha(127);
		}
		if(data instanceof BuddyRecord){ 
			boolean online=true;
			// Status 20 or 0 counts as offline; any other value counts as online for the avatar.
			if(((BuddyRecord) data).getOnlineStatus()==(byte)20 || ((BuddyRecord) data).getOnlineStatus()==(byte)0)
				online=false;
			if(vFace!=null){
				// The head id is face/3+1, so face 6 gives head 3.
				Bitmap temp= ResProvider.getHeadById(data.getFace()/3+1, online, data.getUin());
				vFace.setImageBitmap(temp);
			}
			if(((BuddyRecord) data).isMobileUser())
				vStatus.setImageResource(R.drawable.mis_usemobile);
			else	if(((BuddyRecord) data).getOnlineStatus()==(byte)30)
				//设置离开状态
				((ImageView)view.findViewById(to[1])).setImageResource(R.drawable.status_away);
			else 	((ImageView)view.findViewById(to[1])).setImageBitmap(null);
			vName= (TextView)view.findViewById(to[2]);
			
			if(vName!=null){
				BuddyRecord rec=(BuddyRecord)data;
				long uinLevel=rec.getUinLevel();
				int golderColor = mSkinContext.getResources().getIdentifier("qq_golden","color",mSkinContext.getPackageName());
				int redColor = mSkinContext.getResources().getIdentifier("qq_red","color",mSkinContext.getPackageName());
				int normalColor = mSkinContext.getResources().getIdentifier("qq_normal","color",mSkinContext.getPackageName());
				// VIP buddies who are online (10) or away (30) are golden. Otherwise, bit 4 of
				// uinLevel plus online or away gives red, and everything else uses the normal
				// colour. A getIdentifier result of 0 means the skin lacks that colour, so the app
				// colour or white is used instead.
				if (rec.isVip() && (rec.getOnlineStatus() == 10 || rec.getOnlineStatus() == 30)) {
					if(golderColor ==0)
						vName.setTextColor(mContext.getResources().getColor(R.color.qq_golden));
					else
						vName.setTextColor(mSkinContext.getResources().getColor(golderColor));
				}else{
					if((4 & uinLevel)==0){
						if(normalColor ==0)
							vName.setTextColor(Color.WHITE);
						else
							vName.setTextColor(mSkinContext.getResources().getColor(normalColor));
					}
					else if (rec.getOnlineStatus() == 10 || rec.getOnlineStatus() == 30) {
						
						if(redColor==0)
							vName.setTextColor(mContext.getResources().getColor(R.color.qq_red));
						else
							vName.setTextColor(mSkinContext.getResources().getColor(redColor));		
					}
					else {
						if(normalColor ==0)
							vName.setTextColor(Color.WHITE);
						else
							vName.setTextColor(mSkinContext.getResources().getColor(normalColor));
					}	
				}
				vName.setText(data.getName());
			}
			if(vSignature!=null){
				vSignature.setText(((BuddyRecord) data).getSignature());
			}
		}
		else {
			//群的显示
			if (data instanceof QGroupInfoRecord) {
				// Mask 1 shows group_head and mask 0 shows the masked-message image; any other
				// value leaves the reused view's previous image.
				byte type = ((QGroupInfoRecord) data).getGroupMask();
				if(type==1) vFace.setImageResource(R.drawable.group_head);
				else if(type==0) vFace.setImageResource(R.drawable.group_maskmsg_big);
				vSignature.setVisibility(View.GONE);
			}
			else {vFace.setImageResource(R.drawable.group_head);}
			vStatus.setImageBitmap(null);
			vName.setText(data.getName());
			int normalColor = mSkinContext.getResources().getIdentifier("qq_normal","color",mSkinContext.getPackageName());
			if(normalColor ==0)
				vName.setTextColor(Color.WHITE);
			else
				vName.setTextColor(mSkinContext.getResources().getColor(normalColor));
			vSignature.setText("");
		}//显示聊天没读信息
		BubbleView unreadtip=(BubbleView)view.findViewById(R.id.unreadcnt);
		if(unreadtip!=null){
			// The bubble background uses the skin's "paopao" drawable only when the skin defines
			// it.
			int backId=mSkinContext.getResources().getIdentifier("paopao","drawable",mSkinContext.getPackageName());
			if(backId>0){
				Drawable dw=mSkinContext.getResources().getDrawable(backId);
				unreadtip.setBack(dw);
			}
			if(!showUnreadTip){
				unreadtip.setVisibility(View.INVISIBLE);
			}else{
				// The unread count appears only when it is positive.
				if(data.getUnreadMsgNum()>0){
					unreadtip.setText(""+data.getUnreadMsgNum());
					unreadtip.setVisibility(View.VISIBLE);		
				}
				else unreadtip.setVisibility(View.INVISIBLE);	
				// Lets the activity colour the row, passing whether this record is the selected
				// tag.
				contextIns.setItemColor(data, view, data==contextIns.listSelectTag);
			}	
		}
	}

	public void setShowUnreadTip(boolean showUnreadTip){
		this.showUnreadTip= showUnreadTip;
	}
	
	@Override
	protected void finalize() throws Throwable {		
		super.finalize();
	}
	
	
}
