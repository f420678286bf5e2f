/*
 * Shows a chat message history as a flat list, one inflated row per MessageItem. setMsgs installs
 * the message vector and marks each message that starts a new day with a formatted date string in
 * its tag. bindView later shows that tag as a date header above the row. The mLock monitor guards
 * the mMsgs reference, so a row is bound against a single vector even if setMsgs swaps it.
 */
package com.tencent.q1.data;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.q1.R;
import com.tencent.q1.SkinActivity;
import com.tencent.q1.ui.ChatHeader;
import com.tencent.q1.ui.EmoWindow;
import com.tencent.q1.ui.MessageItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class MsgBoxListAdapter extends BaseAdapter {
	private Context mContext, mSkinContext;
	private boolean mIsChatHistory;
	/**
	 * Assigned only inside mLock. getCount and bindView read it under the same lock.
	 */
	private Vector<MessageItem> mMsgs = null;
	private final Object mLock = new Object();
	/**
	 * Day of month of the last message that was given a date tag. setMsgs uses it to spot day
	 * changes.
	 */
	private int lastShowDate;

	private int currentPosition = -1;

	private Rect rcContext = new Rect();
	private LayoutInflater mInflater;

	private ChatHeader cheader = null;

	private float density=1;
	private Drawable.Callback mCallback;

	public MsgBoxListAdapter(Context context, Context skinContext, boolean aIsChatHistory, Drawable.Callback cb) {
		super();
		lastShowDate = 0;
		mContext = context;
        // The context must be a SkinActivity. The skinContext argument is not used, and the skin
        // context comes from the activity.
        mSkinContext = ((SkinActivity)mContext).getSkinContext();
		mIsChatHistory = aIsChatHistory;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density=context.getResources().getDisplayMetrics().density;
		mCallback = cb;
	}

	/**
	 * Changes the passed messages in place by overwriting each one's tag. An empty vector leaves
	 * nothing tagged.
	 */
	public void setMsgs(Vector<MessageItem> aMsgs, ChatHeader ch) {
		synchronized (mLock) {
			mMsgs = aMsgs;
		}
		cheader = ch;

		SimpleDateFormat sdfDay = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		SimpleDateFormat sdfTime = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		sdfDay.applyPattern("yyyy年MM月dd日");
		sdfTime.applyPattern("HH:mm:ss");

		cheader = ch;
		// The first message always gets a date tag, using the year-month-day pattern.
		if (aMsgs.size() > 0) {
			Date dateD = new Date(aMsgs.get(0).getLongtime());
			String sdate = sdfDay.format(dateD);
			lastShowDate = dateD.getDate();
			aMsgs.get(0).setTag(sdate);
		}

		// only tag a message with its date when the day differs from the previous one
		for (int i = 1; i < aMsgs.size(); i++) {
			Date dateD = new Date(aMsgs.get(i).getLongtime());
			
			// Compares only the day of month returned by Date.getDate. Messages on the 5th, 5th
			// and 6th get tags date, null, date.
			if (lastShowDate == dateD.getDate()) {
				aMsgs.get(i).setTag(null);
			} else {
				String sdate = sdfDay.format(dateD);
				lastShowDate = dateD.getDate();
				aMsgs.get(i).setTag(sdate);
			}
		}
	}

	public int getCount() {
		synchronized (mLock) {
			return mMsgs == null ? 0 : mMsgs.size();
		}
	}

	public Object getItem(int position) {
		return mMsgs == null ? null : mMsgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null until setMsgs has been called. Otherwise it inflates a new row every time,
	 * without reusing convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (mMsgs == null)
			return null;
		v = newChildView(parent);
		bindView(v, position);

		return v;
	}

	private View newChildView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.msg_history_item, parent, false);
		return v;
	}

	private void bindView(View view, int position) {
		TextView vMsgBody;
		TextView vTimestamp;

		vMsgBody = (TextView) view.findViewById(R.id.chat_msg);
		vTimestamp = (TextView) view.findViewById(R.id.chat_timestamp);

		View parent = view.findViewById(R.id.chat_msgitem);

		vMsgBody.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		TextView vMsgDate = (TextView) view.findViewById(R.id.new_date);
		synchronized (mLock) {
			String tag;
			tag = (String) mMsgs.get(position).getTag();
			// The date header shows only when the message carries a date tag and has a non-empty
			// timestamp. Otherwise it is removed from the layout.
			if (tag != null
					&& mMsgs.get(position).getTimestamp().length() != 0) {
				vMsgDate.setText(tag);
				vMsgDate.setVisibility(View.VISIBLE);
			} else {
				vMsgDate.setVisibility(View.GONE);
			}
				
			String sMsg;

			MessageItem.Type msgType = mMsgs.get(position).getType();
			mMsgs.get(position).getPosition();
			String sTitle = mMsgs.get(position).getTitle();

			sMsg = "";
			// The body is joined to the title after a colon only when it is non-empty. Title "A"
			// with body "hi" becomes "A: hi", and an empty body leaves just "A".
			if (mMsgs.get(position).getShowMsg().length() != 0)
				sMsg = ": " + mMsgs.get(position).getShowMsg();
			
			// Turns emoticon codes into images scaled by the screen density. mCallback is passed
			// so the images can request redraws.
			SpannableString ssMsg = EmoWindow.toShownEmoMsg(sTitle
					+ sMsg, density, mCallback);
			
			mSkinContext.getResources().getIdentifier("ChatSelfPreference", "style", mSkinContext.getPackageName());
			mSkinContext.getResources().getIdentifier("ChatMSGPreference", "style", mSkinContext.getPackageName());
			mSkinContext.getResources().getIdentifier("ChatBuddyPreference", "style", mSkinContext.getPackageName());
			mSkinContext.getResources().getIdentifier("ChatDatePreference", "style", mSkinContext.getPackageName());
			mSkinContext.getResources().getIdentifier("ChatMSGTimePreference", "style", mSkinContext.getPackageName());
			
			switch (msgType) {

			// Date rows show only the title, hide the timestamp, and can be neither clicked nor
			// focused.
			case His_Date:
				vMsgBody.setText(sTitle);
				vTimestamp.setVisibility(View.GONE);
				parent.setBackgroundDrawable(null);
				parent.setClickable(false);
				parent.setFocusable(false);
				break;

			// Self and Buddy rows are bound the same way: timestamp plus the emoticon-rendered
			// text.
			case Self:
				vTimestamp.setText(mMsgs.get(position).getTimestamp());
				vMsgBody.setText(ssMsg);
				break;

			case Buddy:
				vTimestamp.setText(mMsgs.get(position).getTimestamp());
				vMsgBody.setText(ssMsg);
				break;

			default:
				break;
			}
		}
	}
}
