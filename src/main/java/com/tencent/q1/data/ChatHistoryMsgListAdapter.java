/*
 * Shows stored chat history messages in a list. setMsgs takes the message vector and tags the
 * first message, plus each message whose day of month differs from the one before it, with a
 * formatted date; bindView shows that tag as a date header. Long-pressing a text row records its
 * position and opens a copy dialog. The dialog's OK button comes back to onClick, which copies
 * that message, converted to emoticon codes, to the clipboard. The same vector is searched for
 * file transfers attached to picture messages, and mLock guards swapping it against counting and
 * binding.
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
import com.tencent.q1.widget.QqDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class ChatHistoryMsgListAdapter extends ChatMsgListAdapter {
	/**
	 * 5 × 60 × 1000 = 300,000 ms.
	 */
	private static final long FIVE_MINUTE = 5L*60L*1000L;
	
	private Vector<MessageItem> mMsgs = null;
	private final Object mLock = new Object();

	private boolean mIsChatHistory;
	private Context mContext;
	private Context mSkinContext;
	private LayoutInflater mInflater;
	/**
	 * Index of the long-pressed message, -1 when none; set by the long-click listener and reset
	 * after copying.
	 */
	private int currentPosition = -1;
	/**
	 * Reused rectangle that receives the on-screen bounds of the long-pressed view.
	 */
	private Rect rcContext = new Rect();
	private ChatHeader cheader = null;
	/**
	 * Day of month of the last message given a date tag while setMsgs walks the list.
	 */
	private int lastShowDate = 0;
	/**
	 * Passed to EmoWindow when building emoticon spans.
	 */
	private float density = 1.0f;    // 缩放因子
	private Drawable.Callback mCallback;
	private QqDialog copyDialog = null;
	private boolean isHistory;

	public ChatHistoryMsgListAdapter(Context c, Context sc, boolean aIsChatHistory, Drawable.Callback cb) {
		super(c, sc, aIsChatHistory, cb);
		
		mContext = c;
		// The context must be a SkinActivity, or this cast fails.
		mSkinContext = ((SkinActivity)mContext).getSkinContext();
		mIsChatHistory = aIsChatHistory;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density = c.getResources().getDisplayMetrics().density; // 获取缩放因子
		mCallback = cb;
	}

	@Override
	public void setMsgs(Vector<MessageItem> aMsgs, ChatHeader ch) {
		synchronized (mLock) {
			mMsgs = aMsgs;
		}
		SimpleDateFormat d = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); // 格式化时间
		SimpleDateFormat de = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); // 格式化时间
		// Date headers look like 2010年05月03日.
		d.applyPattern("yyyy年MM月dd日");
		de.applyPattern("HH:mm:ss");
		
		cheader = ch;
		// A non-empty list always starts with a date header on its first message.
		if (aMsgs.size() > 0) {
			Date ddd = new Date(aMsgs.get(0).getLongtime());

			String sdate = d.format(ddd);

			lastShowDate = ddd.getDate();
			aMsgs.get(0).setTag(sdate);
		}

		// only tag a message with its date when the day changes
		for (int ii = 1; ii < aMsgs.size(); ii++) {
			Date ddd = new Date(aMsgs.get(ii).getLongtime());
			if (lastShowDate == ddd.getDate()) {
				aMsgs.get(ii).setTag(null);
			} else {
				String sdate = d.format(ddd);

				lastShowDate = ddd.getDate();

				aMsgs.get(ii).setTag(sdate);
			}
		}

	}
	@Override
	public int getCount() {
		synchronized (mLock) {
			// An unset vector counts as empty.
			return (mMsgs == null) ? 0 : mMsgs.size();
		}
	}
	@Override
	public Object getItem(int position) {
		return (mMsgs == null) ? null : mMsgs.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (mMsgs == null) {
			v =  null;
		} else {
		    // Rows are always inflated fresh rather than recycled, so listeners set on an earlier
		    // row never carry over.
		    v = newChildView(parent, position);
		    bindView(v, position);
		}

		return v;
	}
	
	private View newChildView(ViewGroup parent, int position) {
		return mInflater.inflate(R.layout.msg_history_item, null);
	}
	
	private void bindView(View view, int position) {
		TextView vMsgBody = (TextView) view.findViewById(R.id.chat_msg);
		TextView vTimestamp = (TextView) view.findViewById(R.id.chat_timestamp);
		View parent = view.findViewById(R.id.chat_msgitem);
		// Web and email text is linkified, but default link clicks are off; the custom movement
		// method handles touches on links.
		vMsgBody.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		vMsgBody.setLinksClickable(false);
		vMsgBody.setMovementMethod(CustomerLinkMovementMethod.getInstance());
		
        TextView vMsgDate = (TextView) view.findViewById(R.id.new_date);
		
		synchronized (mLock) {
			String tag = (String) mMsgs.get(position).getTag();
			// The header is hidden when there is no date tag or the message has an empty
			// timestamp.
			if(tag == null || mMsgs.get(position).getTimestamp().length() == 0) {
				vMsgDate.setVisibility(View.GONE);
			} else {
				vMsgDate.setText(tag);
				vMsgDate.setVisibility(View.VISIBLE);
			}
			
			MessageItem.Type msgType = mMsgs.get(position).getType();
			MessageItem.Position msgPosition = mMsgs.get(position).getPosition();
			String sMsg = "";
			String sTitle = mMsgs.get(position).getTitle();
			// A non-empty title becomes a prefix, giving "title: message".
			if(sTitle != null && sTitle.length() > 0) {
				sTitle += ": ";
			}

			MessageItem msi=mMsgs.get(position);
			// Picture messages reveal the transceiver view, and each file model is handed to it in
			// order.
			if(msi!=null && msi.hasPic())
			{
				ImageTransceiverView imageTransceiver=(ImageTransceiverView)view.findViewById(R.id.image_transceiver);
				imageTransceiver.setVisibility(View.VISIBLE);
				for(int i=0;i< msi.getSendRevFileDataModel().length;i++)
				{
					imageTransceiver.setSendRevFileDataModelForHistory(msi.getSendRevFileDataModel()[i]);
				}

			}
			if(mMsgs.get(position).getShowMsg().length()!=0)
			sMsg+=mMsgs.get(position).getShowMsg();
			SpannableString ssMsg=EmoWindow.toShownEmoMsg(sTitle + sMsg, density, mCallback);
				// Date rows show only the title, hide the timestamp, and lose background, click
				// and focus.
				switch(msgType) {
				case Self:
					vTimestamp.setText( mMsgs.get(position).getTimestamp());
					vMsgBody.setText(ssMsg);
					break;
				case Buddy:
					vTimestamp.setText(mMsgs.get(position).getTimestamp());
					vMsgBody.setText(ssMsg);
					break;
				case His_Date:
					vMsgBody.setText(sTitle);
					vTimestamp.setVisibility(View.GONE);
					parent.setBackgroundDrawable(null);
					parent.setClickable(false);
					parent.setFocusable(false);
					break;
				}

	    	// Copy handling is attached only to non-date rows that have text to copy.
	    	if (msgType != MessageItem.Type.His_Date && sMsg != null && sMsg.length() > 0) {
		    View.OnLongClickListener listener = new View.OnLongClickListener() {
		    	// The instance initializer captures this row's position for the listener.
		    	int p;
		    	{
		    		p = position;
		    	}
		    	
		        @Override
		        public boolean onLongClick(View v) {
		        	v.getGlobalVisibleRect(rcContext);
		        	currentPosition = p;
		        	createCopyDialog();
		        	return true;
		        }
		    };
		    // cancel the long press once the finger has moved too far
		    parent.setOnTouchListener(new View.OnTouchListener() { 
		    		float fx, fy; 
	                @Override 
	                public boolean onTouch(View v, MotionEvent event) { 
	                	if (event.getAction() == MotionEvent.ACTION_UP) {
	                		if (copyDialog != null && copyDialog.isShowing()) {
	                		}
	                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    	fx = event.getX(); 
	                    	fy = event.getY(); 
	                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) { 
						float xdis = fx - event.getX(); 
						float ydis = fy - event.getY(); 
		                    if (Math.abs(xdis) > 15 || Math.abs(ydis) > 15) { 
		                    	v.cancelLongPress(); 
		                    } 
	                    } 
	                    return false; 
	                } 
	        }); 
		    parent.setLongClickable(true);
	        parent.setOnLongClickListener(listener);
	        // The adapter handles clicks for both the row and the message body.
	        parent.setOnClickListener(this);
	        vMsgBody.setLongClickable(true);
	        vMsgBody.setOnLongClickListener(listener);
	        vMsgBody.setOnClickListener(this);
		}	
		}

	}
	
	private void createCopyDialog() {
		copyDialog = new QqDialog(mContext, R.string.manipulation, 0, mContext.getString(R.string.copy_description), 
				mContext.getString(R.string.copy), mContext.getString(R.string.button_cancel));
		// The adapter is the OK listener, so the OK button reaches onClick with id
		// qq_dialog_ok_btn_id.
		copyDialog.setOkListener(this);
		copyDialog.show();
	}

	@Override
	public void onClick(View v) {
		UICore.hapticFeedback(v);
		int id = v.getId();
		switch(id) {
		// Outside chat history, the context must be a ChatWindowsActivity; tapping a row closes
		// its soft keyboard and emoticon panel.
		case R.id.chat_msgitem:
			if(!mIsChatHistory) {
				((ChatWindowsActivity)mContext).closeSoftInputAndEmoWindow();
			}
			break;
		case R.id.qq_dialog_ok_btn_id:
			if (currentPosition >= 0) {
				// The shown text goes through dealString and then msg2EmoCode before being put on
				// the shared clipboard; the position is then reset so a second OK copies nothing.
				String text = EmoWindow.msg2EmoCode(EmoWindow.dealString(mMsgs.get(currentPosition).getShowMsg()));
				ChatWindowsActivity.clipboardManager.setText(text);
				currentPosition = -1;
			}
			break;
		}
	}

	@Override
	public int getRow(FileMsg fileMsg) {
		if(mMsgs == null || mMsgs.isEmpty()){
			return -1;
		}
		for(int i=0;i<mMsgs.size();i++){
			MessageItem item = mMsgs.get(i);
			SendRevFileDataModel[] sfds = item.getSendRevFileDataModel();
			if(sfds != null){
				for(SendRevFileDataModel sfd:sfds){
					FileMsg f = sfd.getFileMsg();
					if(f == fileMsg){
						return i;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public FileMsg getFileMsgByFileID(int fileId) {
		FileMsg file = null;
		if(mMsgs == null || mMsgs.isEmpty()){
			return file;
		}
		for(MessageItem item:mMsgs){
			if(item.hasPic()){
				SendRevFileDataModel[] sfds = item.getSendRevFileDataModel();
				for(SendRevFileDataModel sfd:sfds){
					if(fileId == sfd.getFileMsg().fileID){
						return sfd.getFileMsg();
					}
				}
			}
		}
		return file;
	}

	@Override
	public boolean hasFileTransmission() {
		if(mMsgs == null || mMsgs.isEmpty()){
			return false;
		}
		for(MessageItem item:mMsgs){
			if(item.hasPic()){
				SendRevFileDataModel[] sfds = item.getSendRevFileDataModel();
				for(SendRevFileDataModel sfd:sfds){
					if(sfd.getFileMsg().isInTransmission()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void setHistory(boolean isHistory){
		this.isHistory = isHistory;
	}
	
	@Override
	public boolean isHistory(){
		return isHistory;
		
	}
}
