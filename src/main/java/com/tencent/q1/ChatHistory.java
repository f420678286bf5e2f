/*
 * Shows one buddy's or group's stored chat history as pages of up to fifteen messages, starting at
 * the newest page, and lets the user page backwards and forwards, delete the whole history or
 * export it to a text file. onCreate reads the uid and type from the intent, resolves the record
 * and page counts in initMsgs, and builds the first page. The pager buttons then call preparePage,
 * which turns mHisRecords into mPageMessages for the adapter. Each later page is fetched relative
 * to the page already loaded, so mHisRecords is state shared between consecutive page turns.
 */
package com.tencent.q1;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.q1.data.ChatHistoryMsgListAdapter;
import com.tencent.q1.ui.ChatHeader;
import com.tencent.q1.ui.EmoWindow;
import com.tencent.q1.ui.MessageItem;
import com.tencent.q1.ui.MessageItem.Position;
import com.tencent.q1.ui.MessageItem.Type;
import com.tencent.q1.ui.MessageListView;
import com.tencent.q1.ui.SendRevFileDataModel;
import com.tencent.q1.widget.QqDialog;
import com.tencent.qzone.util.ImageUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class ChatHistory extends QqActivity {

	public static final int ITEM_COUNT_INPAGE = 15;// 每页15条消息
	
	private int mPageCount = 0;// 聊天记录总页数
	/**
	 * Pages are numbered from 1 for the oldest up to mPageCount for the newest. The screen opens
	 * on the newest page, so previous steps down and next steps up.
	 */
	private int mCurPage = -1;// 当前显示的页码 最大总页数mPageCount，最小1，分页时 -1 当前不变 +1
	private int mWholeCount = 0;// 好友或群消息总数
	/**
	 * The page shown first holds the remainder of the total divided by ITEM_COUNT_INPAGE, or a
	 * full page when that remainder is zero.
	 */
	private int mFirstPageCount = 0;// 首页消息条数
	
	//在UI步骤完成后置为true
	private boolean mIsActive = false;
	/**
	 * Goes true only after onCreate has built and shown the first page, and false again in
	 * onDestroy.
	 */
	public boolean isActive(){
		return mIsActive;
	}
	
	private CommonBuddyRecord mRecord;// 某个好友或群的记录
	/**
	 * Holds the raw records of the page currently shown. preparePage reads its first or last
	 * element to find where the next page starts, so it must not be replaced between page turns.
	 */
	private Vector<MsgRecord> mHisRecords = null;// 某个好友或群若干条记录
	
	/**
	 * Rows handed to the adapter. These include blank padding rows added by preparePage when a
	 * page is short.
	 */
	private Vector<MessageItem> mPageMessages = new Vector<MessageItem>();// 每页list数据
	private ChatHistoryMsgListAdapter mMsgListAdapter;
	private MessageListView mMsgListView;
	
	private ImageView mPrevPage;// 历史记录方向键
	private ImageView mNextPage;
	private ImageView mDelRecord;//删除按钮
	private ImageView mExportRecord;//导出
	private ImageView mBack;
	private TextView mPageDiv;// 当前页数

	/**
	 * Export folder under external storage, computed once when the class is loaded.
	 */
	private static final String exportFilePath = Environment.getExternalStorageDirectory().getPath()+"/Tencent/QQ/Chat/";
	/**
	 * Reused buffer. confirmExportRecordHistory fills it and passes it on, and the dialog's OK
	 * handler later writes to the same name through onExportMessageRecord.
	 */
	private StringBuffer fileName = new StringBuffer();
	
	private long mUid;
	private int mType;
	private Drawable.Callback mCallback;
	
	//消息列表某Item选中时需修改的字体、右侧时间，在选中消息时更新(更新上一消息原文字颜色，等待该消息更新)
	private ArrayList<TextView> changedMsgItem = new ArrayList<TextView>();
	private ArrayList<TextView> changedTimeItem = new ArrayList<TextView>();
	
	
	/** On create. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both extras default to -1. With an unknown type, initMsgs returns early and the screen
		// shows only an empty placeholder page.
		mUid = getIntent().getLongExtra("uid", -1);
		mType = getIntent().getIntExtra("type", -1);
		setContentView(R.layout.chat_history);
		mCallback = this.findViewById(R.id.callback);
		mPrevPage = (ImageView) findViewById(R.id.chat_his_prev);
		mNextPage = (ImageView) findViewById(R.id.chat_his_next);
		mPageDiv = (TextView) findViewById(R.id.chat_his_page);
		mDelRecord = (ImageView) findViewById(R.id.del_history_button);
		mExportRecord = (ImageView) findViewById(R.id.chat_export_button);
		mBack = (ImageView) findViewById(R.id.chathis_back_button);
		
		mPrevPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				onPrevPage();
			}
		});
		mNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				onNextPage();
			}
		});
		mDelRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				confirmDelRecordHistory();
			}
		});
		mExportRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				confirmExportRecordHistory();
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				mPageMessages.clear();
				finish();
			}
		});
		
		// Order matters. The adapter must exist before updateList, and initMsgs must set
		// mWholeCount and mCurPage before preparePage reads them.
		initList();
		initMsgs();
		preparePage(0);
		updateList();
		mPageDiv.setText(String.valueOf(mCurPage) + "/" + String.valueOf(mPageCount));
		// The first page shown is the newest one, so next is disabled. Previous is disabled only
		// when there is a single page.
		mNextPage.setClickable(false);
		if(mCurPage == 1)
			mPrevPage.setClickable(false);
		mIsActive = true;
	}
	
	/**
	 * Asks for confirmation, then clears the stored history and the session messages for this chat
	 * and closes the screen.
	 */
	private void confirmDelRecordHistory() {
		QqDialog exitDialog = new QqDialog(this, R.string.view_delete_history, Gravity.NO_GRAVITY,
				"确认删除该好友的聊天记录", getString(R.string.button_ok), getString(R.string.button_cancel));
		exitDialog.show();
		exitDialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				if(ChatWindowsActivity.isBuddy(mType)){//如果是好友聊天窗口
					UICore.core().clearUserHistoryByUin(mUid);//删除好友聊天记录
					ChatHeader.clearSessionMsg(mUid);//删除session会话中内容
				}else if(ChatWindowsActivity.isGroup(mType)){//如果是群聊天
					// For groups the history is cleared by the uin held in the group record rather
					// than by mUid directly. The session is still cleared by mUid.
					QGroupInfoRecord mRecord = UICore.core().getGroupRecord(mUid);
					UICore.core().clearUserHistoryByUin(mRecord.getUin());//删除记录
					ChatHeader.clearSessionMsg(mUid);//删除session会话中内容
				}
				finish();
				UICore.showTipsMSG("该好友聊天记录删除成功");
			}
		});
	}

	/**
	 * The file name comes from the first record of the page now shown, but the export writes the
	 * whole history from mRecord. Nothing happens when the current page has no records.
	 */
	private void confirmExportRecordHistory() {
		
		if (mHisRecords.size() > 0) {
			fileName.setLength(0);
			// 根据消息准备生成文件名称
			fileName.append(this.getExportFileName(mHisRecords.get(0)));
			// A return of 0 leads to the confirmation dialog. Any other code is reported through
			// toastSDCardSaveInfo without exporting.
			int ret = UICore.JustOnExistFileAndAddSuffix(exportFilePath, fileName, ".txt");
			if(ret==0){
				QqDialog exitDialog = new QqDialog(this, R.string.export_confirm,
						Gravity.NO_GRAVITY, "确认聊天记录导出到"+exportFilePath + fileName.toString(), getString(R.string.button_ok),
						getString(R.string.button_back));
				exitDialog.show();
				exitDialog.setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						onExportMessageRecord(mRecord.getHistoryMsg());//导出记录到sd卡
					}
				});
			}else{
				toastSDCardSaveInfo(ret);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		mIsActive = false;
		super.onDestroy();
	}

	/**
	 * Both gradient stops share one colour, so the shader paints a flat fill.
	 */
	private static Shader makeLinear() {
		return new LinearGradient(0, 0, 50, 50, new int[] {0xffd6dadc,
				0xffd6dadc }, null, Shader.TileMode.CLAMP);
	}
	
	private void initList() {
		mMsgListView = (MessageListView) findViewById(R.id.HistoryMsgList);
		mMsgListAdapter = new ChatHistoryMsgListAdapter(this, getSkinContext(), true, mCallback);
		mMsgListAdapter.setHistory(true);
		mMsgListView.setAdapter(mMsgListAdapter);
		mMsgListView.setSelector(R.drawable.trans);
		mMsgListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View nowSelectItem,
					int position, long id) {
				// First restores the colours of the previously highlighted row, so only the row
				// now selected stays highlighted.
				onNothingSelected(null);
				TextView vMsgBody = (TextView) nowSelectItem.findViewById(R.id.chat_msg);
				TextView vTimestamp = (TextView) nowSelectItem.findViewById(R.id.chat_timestamp);
				vMsgBody.setTextColor(getResources().getColor(R.color.white));
				vTimestamp.setTextColor(getResources().getColor(R.color.chat_history_time_high_color));
				// The views are remembered so that the next selection, or losing the selection,
				// can reset their colours.
				changedMsgItem.add(vMsgBody);
				changedTimeItem.add(vTimestamp);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				for(TextView item : changedMsgItem){//先复原所有选中的消息字体
					if(item != null){
						item.setTextColor(getResources().getColor(R.color.chat_history_msg_color));
					}
				}
				changedMsgItem.clear();
				for(TextView item : changedTimeItem){//复原所有的选中消息时间戳
					if(item != null){
						item.setTextColor(getResources().getColor(R.color.chat_history_time_color));
					}
				}
				changedTimeItem.clear();
			}
		});
	}

	/**
	 * Derives the page layout from the total message count. For example, 37 messages give a first
	 * page of 37 % 15 = 7 and 2 + 1 = 3 pages. 30 messages give a remainder of 0, so there are 2
	 * pages and the first page holds 15.
	 */
	private void initMsgs() {
		if(ChatWindowsActivity.isBuddy(mType)){
			mRecord = UICore.core().getBuddyRecordUseUin(mUid);//聊天窗口列表已打开,含有好友信息
		}else if(ChatWindowsActivity.isGroup(mType)){
			mRecord = UICore.core().getGroupRecord(mUid);//聊天窗口列表已打开,含有群信息
		}else{
			return;
		}
		mWholeCount = mRecord.countHistoryMsg();
		mFirstPageCount = mWholeCount % ITEM_COUNT_INPAGE;//第一页消息数
		mPageCount = mFirstPageCount == 0 ? mWholeCount / ITEM_COUNT_INPAGE : mWholeCount
				/ ITEM_COUNT_INPAGE + 1;//总页数
		if(mFirstPageCount == 0)
			mFirstPageCount = ITEM_COUNT_INPAGE;
		mCurPage = mPageCount;
	}

	/**
	 * In exported text, the user's own messages are labelled with the user's own name and all
	 * others with the sender's name.
	 */
	private String getExportMsgName(MsgRecord msgRecord){
		String name = null;
		if (isSelf(getSenderUid(msgRecord))) {
			name = UICore.getInstance().core().getSelfName();
		}else{
			name = getSenderName(msgRecord);
		}
		return name;
	}
	/**
	 * Formats the message time, taken as milliseconds since the epoch, as year-month-day
	 * hours:minutes:seconds.
	 */
	private String getExportMsgTime(long msgTimeStamp){
		SimpleDateFormat sdfTime = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdfTime.applyPattern("yyyy-MM-dd HH:mm:ss");		
		return sdfTime.format(msgTimeStamp);
	}
	/**
	 * For a buddy chat the file is named after the other party: the receiver when the user sent
	 * the message, else the sender. For a group it is named after the group uid, and for any other
	 * type the name is empty.
	 */
	private String getExportFileName(MsgRecord msgRecord){
		String filename = "";
		if(ChatWindowsActivity.isBuddy(mType)){//如果是好友聊天窗口
			if (isSelf(getSenderUid(msgRecord))) {
				filename = msgRecord.getReceiverUin()+ ".txt";
			}else{
				filename = msgRecord.getSenderUin()+ ".txt";
			}
		}else if(ChatWindowsActivity.isGroup(mType)){//如果是群聊天
			filename = mUid+".txt";//群用群uin表示
		}
		return filename;
	}
	/**
	 * The message body is passed through EmoWindow.msg2EmoCode before it is written.
	 */
	private String getExportMsgBody(MsgRecord msgRecord){
		return EmoWindow.msg2EmoCode(msgRecord.getMsgBody());
	}

	private void onExportMessageRecord(Vector<MsgRecord> mr) {

		StringBuffer recodStr = new StringBuffer();

		for(int i=0;i<mr.size();i++){
			// Each record becomes a header line of time and name, followed by the body on the next
			// line, with CRLF line endings.
			String tempStr = getExportMsgTime(mr.get(i).getTimeflag())+"  "+getExportMsgName(mr.get(i))+":\r\n"+getExportMsgBody(mr.get(i));
			
			recodStr.append(tempStr+"\r\n");
		}

		int ret = UICore.WriteFile(exportFilePath,fileName,recodStr.toString());

		toastSDCardSaveInfo(ret);
	}
	
	/**
	 * Turns a write or file-check return code into a tip. Zero is success, the listed negative
	 * codes are storage problems, and anything else is a generic failure.
	 */
	private void toastSDCardSaveInfo(int ret){
		switch(ret){
		case -1: UICore.showTipsMSG("未安装SD卡，导出失败");
			break;
		case -2: UICore.showTipsMSG("SD卡无法写入，导出失败");
			break;
		case -3: UICore.showTipsMSG("SD卡空间不够，导出失败");
			break;
		case -4: UICore.showTipsMSG("SD卡空间不够，导出失败");
			break;
		case 0: UICore.showTipsMSG("聊天记录导出成功");
			break;
		default: UICore.showTipsMSG("聊天记录导出失败");
			break;
		}
	}

	/**
	 * Replaces a formatted date that matches today, the day before or the day before that with a
	 * relative word; any other date is returned unchanged.
	 */
	private String getDay(String aCurDay) {
		SimpleDateFormat sdfDay = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdfDay.applyPattern("yyyy年MM月dd日");		
		Calendar ca = Calendar.getInstance();
		String today = sdfDay.format(ca.getTime());
		// Steps the calendar back one day inside the current month for each comparison date. The
		// final roll moves it forward again.
		ca.roll(Calendar.DAY_OF_MONTH, false);
		String yestoday = sdfDay.format(ca.getTime());
		ca.roll(Calendar.DAY_OF_MONTH, false);
		String beforeYestoday = sdfDay.format(ca.getTime());
		ca.roll(Calendar.DAY_OF_MONTH, 2);

		if (aCurDay.equals(today)) {
			return "今天";
		} else if (aCurDay.equals(yestoday)) {
			return "昨天";
		} else if (aCurDay.equals(beforeYestoday)) {
			return "前天";
		} else {
			return aCurDay;
		}
	}
	
	/**
	 * Rebuilds mPageMessages for mCurPage. Records are inserted at index 0, so the list is in the
	 * reverse of mHisRecords order, and the position flags group the rows by day.
	 */
	private void preparePage(int nextOrPrev){//nextOrPrev：向前翻-1，向后翻1，首次0
		mPageMessages.clear();
		// With no history, six blank rows are shown as a single page, and delete and export are
		// disabled because there is nothing to act on.
		if(mWholeCount <= 0){//伪一页消息
			mPageCount = 1;
			mCurPage = 1;
			mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.First,0));
			for (int i = 0; i < 4; i++) {
				mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.Common,0));
			}
			mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.Last,0));
			mDelRecord.setEnabled(false);
			mExportRecord.setEnabled(false);
			return;
		}
		
		String curday;
		int countInDay = 0;
		SimpleDateFormat sdfDay = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		SimpleDateFormat sdfTime = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdfDay.applyPattern("yyyy年MM月dd日");
		sdfTime.applyPattern("HH:mm:ss");		
		// Converts the page number into a count from the newest page. For example, with 3 pages,
		// mCurPage 3 gives 1, which is the newest page holding mFirstPageCount records.
		int curPage = mPageCount - mCurPage + 1;
		if(curPage <= 1) {//第一页
			mHisRecords = this.mRecord.getHistoryMsgByPage(1, mFirstPageCount,
					0, 0);	
		}else{
			// Paging is relative to the previous page's records in time order, not by offset: the
			// boundary record goes by its row id, which also parts records of one millisecond.
			// Pages must therefore be visited one step at a time from the newest page, and
			// mHisRecords must still hold the page just shown.
			if(mHisRecords != null && mHisRecords.size() > 0){
				long msgId = 0;
				if(nextOrPrev < 0)//向前翻时，取上次的最后一个元素
					msgId = mHisRecords.lastElement().getDbId();//取vector最后一个元素数值
				else if(nextOrPrev > 0)//向后翻时，取上次的第一个元素
					msgId = mHisRecords.firstElement().getDbId();
				mHisRecords = this.mRecord.getHistoryMsgByPage(1, ITEM_COUNT_INPAGE,
						msgId, nextOrPrev);	
			}
		}
		// Grouping starts from the first record's day. With no records it starts from today.
		int size = mHisRecords.size();
		if(size != 0)
			curday = sdfDay.format(mHisRecords.get(0).getTimeflag());
		else
			curday = sdfDay.format(System.currentTimeMillis());
		for (int i = 0; i < size; i++) {
			MsgRecord msgRecord = mHisRecords.get(i);
			long timeflag = msgRecord.getTimeflag();
			// When the day changes, the row at the front, which is the last one added for the
			// previous day, becomes that day's First row.
			if (!curday.equals(sdfDay.format(timeflag))) {//log中不是同一天
				if(mPageMessages.size() != 0)
					mPageMessages.get(0).setPosition(Position.First);
				curday = sdfDay.format(timeflag);
				countInDay = 1;
			} else {
				++countInDay;
			}
			String time = sdfTime.format(timeflag);
			// A picture record is shown as a single-element array of transfer models built from
			// its olPicParam string.
			if (msgRecord.getMsgBodyType() == 3) {// 图片类型消息
				String[] msgStrArray = new String[1];
				msgStrArray[0] = msgRecord.olPicParam;
				SendRevFileDataModel imgDatas[] = new SendRevFileDataModel[msgStrArray.length];

				for (int indx = 0; indx < imgDatas.length; indx++) {
					int state = 6;
					int srcType = 0;
					int resId = R.drawable.success;//状态图标
					boolean isSend = msgRecord.isSendMsg();//是否是自己发出的消息
					if(!isSend)
					{
						srcType = 1;//收到的消息
						state = 31;
					}
					String fileName = msgStrArray[indx];
					// A value of up to two characters is read as a stored transfer state, and its
					// icon is looked up. A negative icon id falls back to the start icon, and a
					// parse failure is logged and the defaults are kept.
					if(fileName.length() <= 2){
						try{
							state = Integer.parseInt(fileName.trim());
							resId = ChatWindowsActivity.getFileStateImage(state);
							if(resId < 0)
								resId = R.drawable.start;
						}catch(Exception e){
							QLog.e(e);
						}
					}else{
						// A longer value that still has a transfer entry under this record's
						// database id uses the start icon and a direction-specific state.
						if (SendRevFileAction.getInstance().getSendRevFileMsgById(isSend,msgRecord.getDbId()) != null) {
							resId = R.drawable.start;
							if(isSend)
							{
								state = 3;
							}
							else
							{
								state = 30;
							}
						}
					}
					Bitmap preBitmap = BitmapFactory.decodeResource(super.getResources(), resId);
					imgDatas[indx] = new SendRevFileDataModel(preBitmap);
					try {
						FileMsg file = new FileMsg(srcType,
								state,
								msgStrArray[indx],
								ImageUtil.getSDCardPath(),
								msgStrArray[indx]);
						
						// The transfer is tied to the other party of the chat: the receiver for
						// sent pictures and the sender for received ones.
						file.oppositUin = isSend ? msgRecord.getReceiverUin() : msgRecord.getSenderUin();
						
						imgDatas[indx].fill(file);
					} catch (IOException e) {
						QLog.e(e);
					}
				}
				mPageMessages.add(	0,
						new MessageItem(
								isSelf(getSenderUid(mHisRecords.get(i))) ? Type.Self
										: Type.Buddy,
								isSelf(getSenderUid(msgRecord)) ? UICore.core().getSelfName() : getSenderName(msgRecord), msgRecord.getMsgBody(), time,
								imgDatas,
								msgRecord.getTimeflag()));
			} else {
				mPageMessages.add(
						0,
						new MessageItem(
								isSelf(getSenderUid(msgRecord)) ? Type.Self
										: Type.Buddy,
										isSelf(getSenderUid(msgRecord)) ? UICore.getInstance().core().getSelfName() : getSenderName(msgRecord),
								mHisRecords.get(i).getMsgBody(),
								time,
								countInDay == 1 ? Position.Last : Position.Common,
								msgRecord.getTimeflag()));
			}

		}
		
		// Closes the day group at the top of the list. It becomes Single when that day had only
		// one message on the page, and First otherwise.
		if(mPageMessages.size() != 0){
			if(countInDay == 1)
				mPageMessages.get(0).setPosition(Position.Single);
			else
				mPageMessages.get(0).setPosition(Position.First);
		}
		// Pages with fewer than eight records are padded with blank rows. For example, four
		// records give 6 - 4 = 2 Common rows plus a Last row, which is seven rows in all.
		if(size < (ITEM_COUNT_INPAGE - 7)) {
			int imageBorderNum = 0;
			if(mPageMessages.size()==1) {
				imageBorderNum = 5;
				mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.First,0));
			}else if (mPageMessages.size()==2) {
				imageBorderNum = 4;
				mPageMessages.get(1).setPosition(Position.First);
			}else{
				imageBorderNum = 6 - mPageMessages.size();
				// Sets the last real row's position from whether the row before it is a date row.
				if (mPageMessages.get(mPageMessages.size() - 2).getType() != Type.His_Date) {
					mPageMessages.get(mPageMessages.size() - 1).setPosition(
							Position.Common);//前面无时间标签时设为Common
				} else {
					mPageMessages.get(mPageMessages.size() - 1).setPosition(
							Position.First);
				}
				if (mPageMessages.get(mPageMessages.size() - 1).getType() == Type.His_Date) {
					mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.First,0));
				}
			}
			
            for (int i = 0; i < imageBorderNum; i++) {
            	mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.Common,0));
            }
            mPageMessages.add(new MessageItem(Type.Self, "", "", "", Position.Last,0));
		}
	}

	/**
	 * Hands the current page to the adapter and scrolls back to the top.
	 */
	private void updateList() {
		mMsgListAdapter.setMsgs(mPageMessages, null);
		mMsgListAdapter.notifyDataSetChanged ();
		mMsgListView.setSelection(0);
	}

	private long getSenderUid(MsgRecord aMr) {
		return aMr.getSenderUin();
	}

	/**
	 * Compares the given uin with the logged-in user's uin.
	 */
	private boolean isSelf(long aUid) {
		long selfId = UICore.core().getSelfUin();
		return selfId == aUid;
	}

	/**
	 * For buddies, the name comes from the sender's buddy record. For groups, it comes from the
	 * name stored in the message. Any other type gives null.
	 */
	private String getSenderName(MsgRecord aMr) {
		if(ChatWindowsActivity.isBuddy(mType)){//如果是好友聊天窗口
			return UICore.core().getBuddyRecordUseUin(aMr.getSenderUin()).getName();
		}else if(ChatWindowsActivity.isGroup(mType)){//如果是群聊天
			return aMr.getSenderName();
		}
		return null;
	}

	/** On prev page. */
	private void onPrevPage() {
		// The counter is decremented before the check, so a click on page 1 leaves it at 0 and
		// nothing is loaded.
		--mCurPage;
		if (mCurPage >= 1) {//具体翻页处理在preparePage中
			if (mCurPage == 1) {//最后一页
				mPrevPage.setClickable(false);
			}
			mNextPage.setClickable(true);
			// Passing -1 makes preparePage fetch relative to the last record of the page just
			// shown.
			preparePage(-1);//向前翻页传-1
			updateList();
			mPageDiv.setText(String.valueOf(mCurPage) + "/" + String.valueOf(mPageCount));
		}
	}

	/** On next page. */
	private void onNextPage() {
		// Mirrors onPrevPage. Passing 1 fetches relative to the first record of the current page,
		// and reaching mPageCount disables next.
		++mCurPage;
		if (mCurPage <= mPageCount) {
			if (mCurPage == mPageCount) {//第一页
				mNextPage.setClickable(false);
			}
			mPrevPage.setClickable(true);
			preparePage(1);//向后翻页传1
			updateList();
			mPageDiv.setText(String.valueOf(mCurPage) + "/" + String.valueOf(mPageCount));
		}
	}
	
	/**
	 * Detaching and reattaching the adapter drops the existing row views, so the rows are rebuilt
	 * for the new configuration with the same page data.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mMsgListView.setAdapter(null);
		mMsgListView.removeAllViewsInLayout();
		mMsgListView.setAdapter(mMsgListAdapter);
		mMsgListAdapter.setMsgs(mPageMessages, null);
	}
}
