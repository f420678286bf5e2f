/*
 * Pages through the system-message history. initMsgs gathers the records of get10000 and the
 * semi-automatic messages of every space entry, sorts them newest first and works out the page
 * count. preparePage turns the current page's slice into MessageItem rows, and updateList hands
 * those rows to the adapter. Paging state lives in mCurPage, mCurBase and mCurCount; onPrevPage
 * and onNextPage move all three together and then rebuild the page. Tapping a row opens a request
 * screen or AdMsgActivity, depending on its subtype. A long press offers to copy the row's text,
 * and the delete button clears the history of uin 10000 and closes the screen.
 */
package com.tencent.q1;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.q1.data.MsgBoxListAdapter;
import com.tencent.q1.ui.MessageItem;
import com.tencent.q1.ui.MessageListView;
import com.tencent.q1.ui.RequestAuthorition;
import com.tencent.q1.widget.QqDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

public class MessageBox extends QqActivity {	
	/**
	 * Sender labels for rows: the first is used for ordinary and subtype 6 records, the second for
	 * ad records of subtypes 10 and 11.
	 */
	public static final String NAME_10000 = "系统消息";
	public static final String NAME_10000_AD = "广告消息";
	
	/**
	 * Records per full page; the remainder goes on the newest page, so 23 records give pages of 3
	 * (newest), 10 and 10.
	 */
	public static final int ITEM_COUNT_INPAGE = 10;
	
	private int 	mPageCount 	= 0;
	/**
	 * Pages are numbered from oldest (1) to newest (mPageCount); the value stays -1 until initMsgs
	 * puts the screen on the newest page.
	 */
	private int 	mCurPage 	= -1;
	private int		mWholeCount = 0;
	/**
	 * mCurBase indexes mHisRecords at the newest record of the current page, and mCurCount is how
	 * many records that page holds; with 23 records, pages 3, 2 and 1 start at 0, 3 and 13.
	 */
	private int		mCurBase	= 0;
	private int		mCurCount	= 0;
	
	private TextView mPageDiv;
	private ImageView mPrevPage;
	private ImageView mNextPage;
	private ImageView mBack;
	private ImageView mDelRecord;
	
	private ClipboardManager clipboardManager = null;
	private MessageListView 	mMsgListView;
	private MsgBoxListAdapter  mMsgListAdapter;
	private String mClipStr = null;
	private Vector<MsgRecord> mHisRecords = null;
	/**
	 * Rows of the current page, oldest first, blank filler rows included; every preparePage call
	 * rebuilds the list from scratch.
	 */
	private Vector<MessageItem> mPageMessages = new Vector<MessageItem>();
	private Drawable.Callback mCallback;
	public Intent intent;
	private QqDialog copyDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_box);
		
		
		mCallback = (Drawable.Callback) findViewById(R.id.callback);
		// When checkRestart returns true, setup stops here: no listeners, list or page are built.
		if (checkRestart(savedInstanceState)) {
			return;
		}
		
		mPrevPage = (ImageView) findViewById(R.id.chat_his_prev);
		mNextPage = (ImageView) findViewById(R.id.chat_his_next);
		mPageDiv  = (TextView) 	findViewById(R.id.chat_his_page);
		mBack 		= (ImageView) findViewById(R.id.chathis_back_button);
		mDelRecord  = (ImageView) findViewById(R.id.del_history_button);
		
		clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		
		mPrevPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				
				onPrevPage();
			}
		});
		
		mNextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				
				onNextPage();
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
		
		mDelRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				
				confirmDelRecordHistory();
			}
		});
		
		// Order matters: initList creates the adapter that updateList uses, initMsgs sets the
		// counts that preparePage reads, and preparePage may disable mDelRecord, so the views
		// above must already be found.
		initList();
		initMsgs();
		preparePage();
		updateList();
		
		mPageDiv.setText(String.valueOf(mCurPage) + "/" + String.valueOf(mPageCount));
		
		// The screen opens on the newest page, so there is no next page; with a single page, or no
		// records, there is no previous page either.
		mNextPage.setClickable(false);
		if (mCurPage == 1) {
			mPrevPage.setClickable(false);
		}
	}
	
	private void initList() {
		mMsgListView = (MessageListView) findViewById(R.id.HistoryMsgList);
		mMsgListAdapter = new MsgBoxListAdapter(this, getSkinContext(), true, mCallback);
		mMsgListView.setSelector(R.drawable.trans);

		mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					MessageItem curItem = (MessageItem) mMsgListView.getItemAtPosition(position);
					String mMsgbody = curItem.getShowMsg();
					intent = new Intent();
					if(mMsgbody != "" && mMsgbody != null){
						// Subtypes 6, 7, 0 and 1 open the request screen with the sender's uin and
						// name; every other subtype opens AdMsgActivity, with extras that depend
						// on how the whole message parses.
						if(curItem.getSubType() == 6 
								|| curItem.getSubType() == 7 
								|| curItem.getSubType() == 0
								|| curItem.getSubType() == 1){
						 	intent.setClass(MessageBox.this, RequestAuthorition.class);
						 	intent.putExtra("senderUin", curItem.getSenderUin());
						 	intent.putExtra("senderName", curItem.getSenderName());
						}else {
							ADMsg adMsg;
							if(curItem.getSubType() == 11) { //广告消息
								adMsg = ADParser.parseSingleAD(curItem.getMsgWhole());
								// A null parse result drops the click and no screen opens;
								// subtypes 9 and 10 behave the same way.
								if(adMsg == null) return;
								intent.setClass(MessageBox.this, AdMsgActivity.class);		
								intent.putExtra("title", adMsg.subjectValue);
								intent.putExtra("body", adMsg.descValue);
								intent.putExtra("url", adMsg.respDestValues);
								intent.putExtra("button", adMsg.respDescValues);
								intent.putExtra("msgType", String.valueOf(11));
								intent.putExtra("time", curItem.getTimestamp());
							}else if(curItem.getSubType() == 9) {
								adMsg = ADParser.parseServerMsg(QQ.getContext().getResources().getString(R.string.QTJ_QQ_FT_SYSTEM_MSG), curItem.getMsgWhole(), false);
								if(adMsg == null) return;
								// Blank parsed fields fall back to the row's sender name and shown
								// text, so the detail screen still gets a title and body when the
								// server text lacks them.
								if(adMsg.subjectValue == null || adMsg.subjectValue.trim().length() == 0) {
									adMsg.subjectValue = curItem.getSenderName();
								}
								if(adMsg.descValue == null || adMsg.descValue.trim().length() == 0) {
									adMsg.descValue = curItem.getShowMsg();
								}
								intent.setClass(MessageBox.this, AdMsgActivity.class);		
								intent.putExtra("title", adMsg.subjectValue);
								intent.putExtra("body", adMsg.descValue);
								intent.putExtra("url", adMsg.respDestValues);
								intent.putExtra("button", adMsg.respDescValues);
								intent.putExtra("time",  curItem.getTimestamp());
								intent.putExtra("msgType", String.valueOf(9));
							} 
							else if(curItem.getSubType() == 10) {
								adMsg = ADParser.parseADs(curItem.getMsgWhole(), false);
								intent.setClass(MessageBox.this, AdMsgActivity.class);
								if(adMsg == null) return;
								intent.putExtra("title", adMsg.subjectValue);
								intent.putExtra("body", adMsg.descValue);
								intent.putExtra("url", adMsg.respDestValues);
								intent.putExtra("button", adMsg.respDescValues);
								intent.putExtra("time",  curItem.getTimestamp());
								intent.putExtra("msgType", String.valueOf(10));
							}else {
								intent.setClass(MessageBox.this, AdMsgActivity.class);
								intent.putExtra("body", curItem.getShowMsg());
								intent.putExtra("title", curItem.getTitle());
								intent.putExtra("time", curItem.getTimestamp());
								intent.putExtra("msgType", "0");
							}
							// The raw whole message travels under "ad" in each AdMsgActivity case.
							intent.putExtra("ad", curItem.getMsgWhole());
						}
						startActivity(intent);
					}
				}
		});
		mMsgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageItem curItem = (MessageItem) mMsgListView.getItemAtPosition(position);
				String mMsgbody = curItem.getShowMsg();
				mClipStr = mMsgbody;
				createCopyDialog();
				// Returning true consumes the long press, so no normal item click fires
				// afterwards.
				return true;
			}
		});
		mMsgListView.setAdapter(mMsgListAdapter);
	}

	private void createCopyDialog(){
		copyDialog = new QqDialog(this, R.string.manipulation, 0, getString(R.string.copy_description), getString(R.string.copy), getString(R.string.button_cancel));
		copyDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the text of the last long-pressed row, then drops it.
				clipboardManager.setText(mClipStr);
				mClipStr = null;
			}
		});
		copyDialog.show();
	}
	
	private void initMsgs() {
		ReservedBuddyRecord mRecord = UICore.core().get10000();
		mHisRecords = mRecord.getMsgToShow();
		// Semi-automatic ads wait, unsaved, in their space entries: listed with the others, newest
		// first.
		for (Object space : UICore.core().getQQSpaceView()) {
			mHisRecords.addAll(((ReservedBuddyRecord) space).getSemiautoMsgs());
		}
		// Descending timeflag puts the newest record at index 0, and the paging offsets count from
		// that end.
		Collections.sort(mHisRecords, new Comparator<MsgRecord>() {
			public int compare(MsgRecord a, MsgRecord b) {
				return Long.compare(b.getTimeflag(), a.getTimeflag());
			}
		});
		mWholeCount = mHisRecords.size();
		
		// Ceiling division: 23 records give 23/10 + 1 = 3 pages, 20 give exactly 2, and 0 give 0,
		// a case preparePage turns into page 1 of 1.
		mPageCount  = (mWholeCount % ITEM_COUNT_INPAGE == 0)?  
				(mWholeCount /ITEM_COUNT_INPAGE) :
				(mWholeCount /ITEM_COUNT_INPAGE+1);
		mCurPage = mPageCount;
	}
	
	private void onPrevPage() {
		// Going back moves to older records: the base skips past the current page's records, so
		// from page 3 holding 3 records, the base goes from 0 to 3.
		mCurPage--;
		mCurBase += mCurCount;
		if (mCurPage == 1) {
			mPrevPage.setClickable(false);
		}
		mNextPage.setClickable(true);
		
		preparePage();
		updateList();
		mPageDiv.setText(String.valueOf(mCurPage)+"/"+String.valueOf(mPageCount));
	}
	
	private void onNextPage() {
		mCurPage++;
		// The base steps back by the current page's count, which is 10 on any older page. Moving
		// onto the newest page can make it negative (3 - 10 = -7), so it is clamped to 0, where
		// that page starts.
		mCurBase -= mCurCount;
		
		if (mCurBase < 0) {
			mCurBase = 0;
		}
		
		if (mCurPage == mPageCount) {
			mNextPage.setClickable(false);
		}
		mPrevPage.setClickable(true);
		
		preparePage();
		updateList();
		mPageDiv.setText(String.valueOf(mCurPage)+"/"+String.valueOf(mPageCount));
	}
	
	private void preparePage() {	
		MessageItem mi;
		mPageMessages.clear();
		
		// With no records, the screen shows a fixed blank page of six filler rows as page 1 of 1
		// and disables delete.
		if (mWholeCount == 0) {
			mPageCount = 1;
			mCurPage = 1;
			
			mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.First,0L));
			for(int i=0; i<4; i++){
				mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.Common,0L));
			}
			mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.Last,0L));
			
			mDelRecord.setEnabled(false);
			return;
		}
		
		SimpleDateFormat sdfDay = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
		SimpleDateFormat sdfTime = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
		sdfDay.applyPattern("yyyy年MM月dd日");
		sdfTime.applyPattern("HH:mm:ss");
		// Only the newest page holds the remainder; for example, 23 records on page 3 of 3 give 23
		// - 2*10 = 3.
		if (mCurPage == mPageCount) {
			mCurCount = mWholeCount-(mCurPage-1)*ITEM_COUNT_INPAGE;
		}
		else {
			mCurCount = ITEM_COUNT_INPAGE;
		}
		String curday;
		int countInDay = 0;
		// Day grouping starts from the day of the page's newest record; the current date stands in
		// when the page has no records.
		if (mCurCount != 0) { //mCurCount代表消息数，为0表示没有消息
			curday = sdfDay.format(mHisRecords.get(mCurBase).getTimeflag());
		}
		else {
			curday = sdfDay.format(System.currentTimeMillis());
		}
		int i = mCurBase;
		
		// Records are walked from newest to oldest and each row is inserted at index 0, so index 0
		// always holds the oldest row seen so far and the finished list reads oldest first.
		for (i = mCurBase; i < mCurCount+mCurBase; i++) {
			MsgRecord tmpRecord = mHisRecords.get(i);
			// On crossing into an older day, the previous day's oldest row (index 0) becomes
			// First, the top of its group, and counting restarts for the new day.
			if (!curday.equals(sdfDay.format(tmpRecord.getTimeflag()))) {
				if (mPageMessages.size() != 0) {
					mPageMessages.get(0).setPosition(MessageItem.Position.First);
				}
				
				mi = new MessageItem(MessageItem.Type.His_Date,
						getDay(curday),"","",MessageItem.Position.Common,tmpRecord.getTimeflag());
				mi.setSubType((short)tmpRecord.getSubType());
				mi.setSenderName(tmpRecord.getSenderName());
				mi.setSenderUin(tmpRecord.getSenderUin());
				
				curday = sdfDay.format(tmpRecord.getTimeflag());
				countInDay = 1;
			}
			else {
				countInDay++;
			}
			
			
			
			String time = sdfTime.format(tmpRecord.getTimeflag());
			MessageItem item;
			// A day's first record walked is its newest, so countInDay == 1 marks it Last, the
			// bottom of its day's group.
			if(tmpRecord.getSubType() == 6){
				item = new MessageItem(MessageItem.Type.Buddy,NAME_10000,
	      				tmpRecord.getMsgBody(), time,
	      				(countInDay == 1) ?
	                  		MessageItem.Position.Last:
	                  		MessageItem.Position.Common, (short) 6 ,tmpRecord.getTimeflag());
				item.setSenderUin(tmpRecord.getSenderUin());
			    item.setSenderName(tmpRecord.getSenderName());
			}else if(tmpRecord.getSubType() == 10 || tmpRecord.getSubType() == 11){
				// The subject is shown with a fixed "click for details" suffix; building the row
				// carries out nothing.
				ADMsg admsg = ADParser.parseADs(tmpRecord.getMsgBody(), false);
				String msgshow = admsg.subjectValue + "\n点击查看详情";
				item = new MessageItem(MessageItem.Type.Buddy,NAME_10000_AD,
						msgshow, tmpRecord.getMsgBody() ,time,
	      				(countInDay == 1) ?
	                  		MessageItem.Position.Last:
	                  		MessageItem.Position.Common, (short) 10 ,tmpRecord.getTimeflag());
			}
			else{
				item = new MessageItem(MessageItem.Type.Buddy,NAME_10000,
	      				tmpRecord.getMsgBody(), time,
	      				(countInDay == 1) ?
	                  		MessageItem.Position.Last:
	                  		MessageItem.Position.Common,tmpRecord.getTimeflag());
			}
			// These calls overwrite the (short)10 passed for ad rows with the record's own
			// subtype, so the click handler can still tell 10 from 11.
			item.setSenderUin(tmpRecord.getSenderUin());
		    item.setSenderName(tmpRecord.getSenderName());
		    item.setSubType((short)tmpRecord.getSubType());
			mPageMessages.add(0,item);
		}
		
		// The page's oldest row opens its group: it becomes Single if it is its day's only record,
		// otherwise First.
		if (mPageMessages.size() != 0) {
			if (countInDay == 1) {
				mPageMessages.get(0).setPosition(MessageItem.Position.Single);
			}
			else {
				mPageMessages.get(0).setPosition(MessageItem.Position.First);
			}
		}
		
		// Short pages are padded with blank Self rows that end in a Last row. With three or more
		// rows, the newest real row stops closing its group (it becomes Common, or First after a
		// date row). With 3 rows, more = 3 gives 3 + 3 + 1 = 7 rows; a single row also gets a
		// First filler, giving 1 + 1 + 5 + 1 = 8.
		if(mCurCount < 8) {
			int more;
			if (mPageMessages.size() == 1) {
				more = 5;
				mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.First,0L));
			}
			else if (mPageMessages.size() == 2) {
				more = 4;
				mPageMessages.get(1).setPosition(MessageItem.Position.First);
			}
			else {
				// Seven rows give more = 6 - 7 = -1, so the loop below adds no Common fillers,
				// only the closing Last row.
				more = 6-mPageMessages.size();
				if (mPageMessages.get(mPageMessages.size()-2).getType() != MessageItem.Type.His_Date) {
					mPageMessages.get(mPageMessages.size()-1).setPosition(MessageItem.Position.Common);
				}
				else {
					mPageMessages.get(mPageMessages.size()-1).setPosition(MessageItem.Position.First);
				}
				if (mPageMessages.get(mPageMessages.size()-1).getType() == MessageItem.Type.His_Date) {
					mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.First,0L));
				}
			}
			for(i=0; i<more; i++){
				mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.Common,0L));
			}
			mPageMessages.add(new MessageItem(MessageItem.Type.Self,"","","",MessageItem.Position.Last,0L));
		}
	}
	
	private void updateList() {
		mMsgListAdapter.setMsgs(mPageMessages, null);
		mMsgListAdapter.notifyDataSetChanged();
		// Scrolls back to the top, which shows the oldest row of the new page.
		mMsgListView.setSelection(0);
	}
	
	/**
	 * Formats today, yesterday and the day before with the same pattern used for page days. A
	 * matching day is returned as the Chinese word for that day; any other day comes back
	 * unchanged.
	 */
	private String getDay(String aCurDay) {
		String today,yestoday,beforeYestoday;
		
		SimpleDateFormat sdfDay = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
		sdfDay.applyPattern("yyyy年MM月dd日");
		
		Calendar ca = Calendar.getInstance();	
		today = sdfDay.format(ca.getTime());	//今天的日期
		
		ca.add(Calendar.DATE,-1);
		yestoday = sdfDay.format(ca.getTime());	//昨天的日期
		
		ca.add(Calendar.DATE,-1);
		beforeYestoday = sdfDay.format(ca.getTime());	//前天的日期
		
		ca.add(Calendar.DATE,2);
		
		return (aCurDay.equals(today))? 		"今天":
					(aCurDay.equals(yestoday))?     "昨天":
					(aCurDay.equals(beforeYestoday))?"前天":aCurDay;
	}
	
	private void confirmDelRecordHistory() {
		QqDialog exitDialog = new QqDialog(this,R.string.view_delete_history, 0,"确认删除系统消息",
				getString(R.string.button_ok) , getString(R.string.button_back));
		exitDialog.show();
		exitDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				
				// Confirming deletes the stored history of uin 10000 and closes the screen instead
				// of refreshing the list.
				UICore.core().clearUserHistoryByUin(10000L);
				
				UICore.showTipsMSG("系统消息删除成功");
				
				finish();
			}
		});
	}
}
