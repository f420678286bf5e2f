/*
 * Turns a Vector of MessageItem into chat rows, inflating a right-hand layout for Self messages
 * and a left-hand layout for every other type. setMsgs installs the list and seeds lastShowtime,
 * and bindView then decides per row whether to show a timestamp, caching that choice in each
 * item's tag so later binds repeat it. Long-pressing a text row stores its position and opens a
 * copy dialog. The dialog's OK button calls back into onClick, which copies that message to the
 * shared clipboard. mLock guards swapping and reading mMsgs.
 */
package com.tencent.q1.data;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.q1.ChatWindowsActivity;
import com.tencent.q1.R;
import com.tencent.q1.SkinActivity;
import com.tencent.q1.UICore;
import com.tencent.q1.ui.ChatHeader;
import com.tencent.q1.ui.EmoWindow;
import com.tencent.q1.ui.MessageItem;
import com.tencent.q1.ui.SendRevFileDataModel;
import com.tencent.q1.widget.ImageTransceiverView;
import com.tencent.q1.widget.PercentObj;
import com.tencent.q1.widget.PercentView;
import com.tencent.q1.widget.QqDialog;

import java.util.Vector;

public class ChatMsgListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Five minutes in milliseconds: a message shows its own timestamp only if it is at least this
	 * long after the last shown one.
	 */
	private static final long FIVE_MINUTE=5*60*1000;
	private LayoutInflater mInflater;
	private Vector<MessageItem> mMsgs = null;
	private final Object mLock = new Object();
	private boolean mIsChatHistory;
	private Context mContext;
	private Context mSkinContext;
	/**
	 * Set by the long-press listener and reset to -1 after copying, so a later OK click without a
	 * new long press copies nothing.
	 */
	private int currentPosition=-1; //当前长按的消息位置
	private Rect rcContext=new Rect();
	private ChatHeader cheader=null;
	/**
	 * Time of the newest message whose timestamp is shown; 0 means none yet, which makes the next
	 * bound row show its timestamp and start the chain.
	 */
	private long lastShowtime=0;
	/**
	 * Screen density passed to EmoWindow so emoticon images are scaled for the display.
	 */
	private float density=1.0f;
	private Drawable.Callback mCallback;
	private QqDialog	copyDialog = null; 
	/**
	 * Set through setHistory; when true, bindView disables the percent-chat and operator controls
	 * on picture transfer rows.
	 */
	private boolean isHistory;
	public ChatMsgListAdapter(Context context,Context skinContext,  boolean aIsChatHistory,Drawable.Callback cb) 
	{
		mContext = context;
		// The context must be a SkinActivity, or this cast throws ClassCastException.
		mSkinContext = ((SkinActivity)mContext).getSkinContext();
		mIsChatHistory = aIsChatHistory;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		density=context.getResources().getDisplayMetrics().density;
		mCallback=cb;
	}
	/**
	 * Scans from the end for the newest item tagged true and takes its time. With tags [true@t0,
	 * false, null], lastShowtime becomes t0. If nothing is tagged, the first item is tagged and
	 * its time is used.
	 */
	public void setMsgs(Vector<MessageItem> aMsgs,ChatHeader ch) {
		synchronized (mLock) {
			mMsgs = aMsgs;
		}
		cheader=ch;
		lastShowtime=0;
		for(int i=aMsgs.size()-1;i>=0;i--){
			Boolean tag=(Boolean)aMsgs.get(i).getTag();
			if(tag!=null&&tag){
				lastShowtime=aMsgs.get(i).getLongtime();
				break;
			}
		}
		// For an empty list lastShowtime stays 0.
		if(lastShowtime==0&&aMsgs.size()>0){
			lastShowtime=aMsgs.get(0).getLongtime();
			aMsgs.get(0).setTag(true);
		}
	}

	@Override
	public int getCount() {
		synchronized (mLock) {
			return mMsgs == null ? 0 : mMsgs.size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		return mMsgs == null ? null : mMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each bind starts from
		// a fresh layout.
		return mMsgs == null ? null : newChildView(parent, position);
	}

	private View newChildView(ViewGroup parent, int position) {
		View ret = null;
		if (mMsgs.get(position).getType() == MessageItem.Type.Self) {
			ret = mInflater.inflate(R.layout.msg_item_right, parent, false);
		} else 
			ret = mInflater.inflate(R.layout.msg_item_left, parent, false);
		bindView(ret, position);
		return ret;
	}

	private void bindView(View view, int position) {
		TextView vMsgBody = (TextView)view.findViewById(R.id.chat_msg);
		TextView vTimestamp = (TextView)view.findViewById(R.id.chat_timestamp);
		view.findViewById(R.id.chat_divder);
		View parent=view.findViewById(R.id.chat_msgitem);
		// URLs and email addresses are linkified, but links are not clickable by default; touches
		// go through CustomerLinkMovementMethod.
		vMsgBody.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		vMsgBody.setLinksClickable(false);//默认允许
		vMsgBody.setMovementMethod(CustomerLinkMovementMethod.getInstance());
		synchronized (mLock) {
			MessageItem.Type msgType = mMsgs.get(position).getType();
			mMsgs.get(position).getPosition();
			String sTitle="",sMsg="";
			// The sender title is prefixed as "Name: " only in group chats.
			if(cheader!=null&&ChatWindowsActivity.isGroup(cheader.getCurType()))sTitle=mMsgs.get(position).getTitle();
			if(sTitle!=null&&sTitle.length()>0)sTitle+=": ";
			MessageItem msi=mMsgs.get(position);
			if(msi!=null&&msi.hasPic()){
				final ImageTransceiverView imageTransceiver = (ImageTransceiverView) view.findViewById(R.id.image_transceiver);
				imageTransceiver.setVisibility(View.VISIBLE);
				for(int i = 0 ;i< msi.getSendRevFileDataModel().length;i++){
					/**添加PercentView*/
					imageTransceiver.setSendRevFileDataModel(msi.getSendRevFileDataModel()[i]);	
					PercentView state = (PercentView)imageTransceiver.findViewById(R.id.transceiver_state);
					PercentObj pObj = msi.getSendRevFileDataModel()[i].getPobj();
					// History rows switch off the transfer controls on the progress object and its
					// PercentView.
					if(isHistory()){
						pObj.setEnablePrecentChat(false);
						state.setEnableOperator(false);
					}
					if(pObj!=null)
						state.setText(pObj.getText2Show());
				}
			}
			if(mMsgs.get(position).getShowMsg().length() != 0)
				sMsg+=mMsgs.get(position).getShowMsg();
			SpannableString ssMsg=EmoWindow.toShownEmoMsg(sTitle+sMsg, density,mCallback);
			// Tagged items repeat their earlier choice; true may only move lastShowtime forward.
			// For an untagged item, with lastShowtime 10:00, a message at 10:03 (gap 3 min) hides
			// and is tagged false. One at 10:06 shows, is tagged true and becomes the new
			// lastShowtime.
			if(lastShowtime==0){
				vTimestamp.setVisibility(View.VISIBLE);
				lastShowtime=msi.getLongtime();
				msi.setTag(true);
			}else{
				Boolean show=(Boolean)msi.getTag();
				if(show!=null){
					if(show){
						vTimestamp.setVisibility(View.VISIBLE);
						if(lastShowtime<msi.getLongtime())lastShowtime=msi.getLongtime();
					}else{
						vTimestamp.setVisibility(View.GONE);
					}
				}else{
					long timePad=msi.getLongtime()-lastShowtime;
					if(FIVE_MINUTE>timePad){
						vTimestamp.setVisibility(View.GONE);
						msi.setTag(false);
					}else{
						lastShowtime=msi.getLongtime();
						vTimestamp.setVisibility(View.VISIBLE);
						msi.setTag(true);
					}
				}
			}
			
			switch (msgType) {
			// His_Date rows show only the title, hide the timestamp, and make the item container
			// plain and non-interactive.
			case His_Date:
				vMsgBody.setText(sTitle);
				vTimestamp.setVisibility(View.GONE);
				parent.setBackgroundDrawable(null);
				parent.setClickable(false);
				parent.setFocusable(false);
				break;
			case Self:
				vTimestamp.setText(mMsgs.get(position).getTimestamp());
				vMsgBody.setText(ssMsg);
				break;
			case Buddy:
				vTimestamp.setText(mMsgs.get(position).getTimestamp());
				vMsgBody.setText(ssMsg);
				break;
			}
			
			// Only non-date rows with message text get the copy and touch listeners.
			if(msgType!=MessageItem.Type.His_Date&&sMsg!=null&&sMsg.length()>0){
				View.OnLongClickListener listener=new View.OnLongClickListener(){
					// Captures the bind-time position, so the long press copies the message this
					// row was built for.
					int p;
					{
						p=position;
					}
					@Override
					public boolean onLongClick(View v){
						v.getGlobalVisibleRect(rcContext);
						currentPosition=p;
						createCopyDialog();
						return true;
					}
				};
				// Cancels a pending long press once the finger moves more than 15 pixels on either
				// axis from the down point. It always returns false, so the touch still reaches
				// the click and long-click handlers.
				parent.setOnTouchListener(new View.OnTouchListener(){
					float fx,fy;
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if(event.getAction()==MotionEvent.ACTION_UP){
							if(copyDialog!=null){
								if(copyDialog.isShowing()){
									return false;
								}
							}
						}else if(event.getAction()==MotionEvent.ACTION_DOWN){
							fx=event.getX();
							fy=event.getY();
						}else if(event.getAction()==MotionEvent.ACTION_MOVE){
							float xdis=fx-event.getX();
							float ydis=fy-event.getY();
							if(Math.abs(xdis)>15||Math.abs(ydis)>15){
								v.cancelLongPress();
							}
						}
						return false;
					}
				});
				parent.setLongClickable(true);
				//长按显示复制对话框
				parent.setOnLongClickListener(listener);
				parent.setOnClickListener(this);
				vMsgBody.setLongClickable(true);
				vMsgBody.setOnLongClickListener(listener);
				vMsgBody.setOnClickListener(this);
			}
		}
	}
	/**
	 * Each long press builds a new dialog and replaces copyDialog; this adapter is its OK
	 * listener, so OK arrives in onClick as qq_dialog_ok_btn_id.
	 */
	private void createCopyDialog(){
		copyDialog=new QqDialog(mContext, R.string.manipulation ,0,
				 mContext.getString(R.string.copy_description),
				 mContext.getString(R.string.copy),
				 mContext.getString(R.string.button_cancel));
		copyDialog.setOkListener(this);
		copyDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		UICore.hapticFeedback(v);
		switch(v.getId())
		{
		case R.id.chat_msgitem:
			if(!mIsChatHistory)
				((ChatWindowsActivity)mContext).closeSoftInputAndEmoWindow();
			break;
		case R.id.qq_dialog_ok_btn_id:
			if(currentPosition>=0){
				// Converts the shown text back to emoticon codes before it is placed on the
				// clipboard.
				String aMsg = EmoWindow.msg2EmoCode(EmoWindow.dealString(mMsgs.get(currentPosition).getShowMsg()));
				ChatWindowsActivity.clipboardManager.setText(aMsg);
				currentPosition=-1;
			}
			break;
		}
		
	}
	
	
	/**
	 * Finds the row whose file models hold this exact FileMsg object, compared by reference;
	 * returns -1 for an empty list or no match.
	 */
	public int getRow(FileMsg fileMsg){
		int row = -1;
		if(mMsgs == null || mMsgs.isEmpty())
			return row;
		for(int i = 0 ; i < mMsgs.size();i++){
			MessageItem item = mMsgs.get(i);
			SendRevFileDataModel[] sfds = item.getSendRevFileDataModel();
			if(sfds == null)
				continue;
			
			for(SendRevFileDataModel sfd : sfds){
				FileMsg f = sfd.getFileMsg();
				if(f == fileMsg)
					return i;
			}
		}
		
		return row;
	}
	
	/**
	 * Returns the first file message with this fileID among picture items, or null.
	 */
	public FileMsg getFileMsgByFileID(int fileID){
		if(mMsgs == null || mMsgs.isEmpty())
			return null;
		for(MessageItem item:mMsgs){
			if(item.hasPic()){
				SendRevFileDataModel[]  sfds = item.getSendRevFileDataModel();
				for(SendRevFileDataModel sfd:sfds){
					if(fileID == sfd.getFileMsg().fileID)
						return sfd.getFileMsg();
				}
			}
		}
		return null;
	}
	
	/**
	 * True as soon as any picture item has a file still in transmission.
	 */
	public boolean hasFileTransmission(){
		if(mMsgs == null || mMsgs.isEmpty())
			return false;
		for(MessageItem item:mMsgs){
			if(item.hasPic()){
				SendRevFileDataModel[]  sfds = item.getSendRevFileDataModel();
				for(SendRevFileDataModel sfd:sfds){
					if(sfd.getFileMsg().isInTransmission())
						return true;
				}
			}
		}
		return false;
	}
	
	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	public boolean isHistory() {
		return isHistory;
	}
}
