package com.tencent.q1.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.q1.ChatWindowsActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.UICore;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The chat window's header and its sessions. A session (a buddy's uin or a Qun's group code)
 * keeps the messages shown since it was opened, until it is closed.
 */
public class ChatHeader {
	/**
	 * Static, so sessions outlive the activity and are shared by every ChatHeader. The key is the
	 * id alone, so a uin and a group code with the same number share an entry.
	 */
	private static final HashMap<Long, Session> sSessions = new HashMap<Long, Session>();

	private final Activity mActivity;
	private final View mView;
	private Session mCur;
	private long mCurId;

	private static class Session {
		final int type;
		final Vector<MessageItem> items = new Vector<MessageItem>();
		/**
		 * Holds the records already shown, so addMsg can skip a repeat (contains uses equals).
		 */
		final Vector<MsgRecord> records = new Vector<MsgRecord>();

		Session(int type) {
			this.type = type;
		}
	}

	/** Puts the header (layout chat_header_linear) into parent. */
	public ChatHeader(Activity activity, ViewGroup parent) {
		mActivity = activity;
		// The view is inflated with the parent's layout params but not attached here. addView then
		// adds it exactly once.
		mView = activity.getLayoutInflater().inflate(R.layout.chat_header_linear, parent, false);
		parent.addView(mView);
		mView.findViewById(R.id.chatwindow_lin_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				// The exit button closes the current session and always the window.
				onCloseSessionByUin(mCurId, true);
			}
		});
	}

	/** Makes the session of rec (id, type) current, opening it if needed, and shows it. */
	public void open(long id, int type, CommonBuddyRecord rec) {
		mCur = sSessions.get(id);
		// A session stored under this id with another type is replaced, which drops its messages.
		if (mCur == null || mCur.type != type) {
			mCur = new Session(type);
			sSessions.put(id, mCur);
		}
		mCurId = id;
		((TextView) mView.findViewById(R.id.chatbuddy_lin_name)).setText(rec.getName());
		TextView sig = (TextView) mView.findViewById(R.id.chatbuddy_lin_sig);
		Bitmap face;
		if (ChatWindowsActivity.isGroup(type)) {
			face = ResProvider.getGroupHead();
			sig.setText("");
		} else {
			// Any type that is not a group must come with a BuddyRecord.
			BuddyRecord buddy = (BuddyRecord) rec;
			// Status 20 and 0 count as offline, as in the contact list.
			face = ResProvider.getHeadById(rec.getFace() / 3 + 1,
					buddy.getOnlineStatus() != 20 && buddy.getOnlineStatus() != 0, rec.getUin());
			sig.setText(buddy.getSignature());
		}
		((ImageView) mView.findViewById(R.id.chatbuddy_lin_img)).setImageBitmap(face);
	}

	public int getCurType() {
		// Returns -1 when no session is current, e.g. after a close.
		return mCur == null ? -1 : mCur.type;
	}

	/** The current session's rows, oldest first. */
	public Vector<MessageItem> getCurMsgs() {
		// Needs a current session. The returned Vector is the live one, so rows added later appear
		// in it.
		return mCur.items;
	}

	/**
	 * Adds a message to the current session; a record already there is skipped. Returns whether
	 * it was added. In a Qun the sender's name is the row's title; a picture record (with its
	 * FileMsg) is a transfer row.
	 */
	public boolean addMsg(MsgRecord msg) {
		if (mCur.records.contains(msg)) {
			return false;
		}
		// The record is kept before its row is built, so a repeat is skipped even while this call
		// runs.
		mCur.records.add(msg);
		boolean self = msg.isSendMsg();
		String title = self ? UICore.core().getSelfName() : msg.getSenderName();
		// Time of day only, e.g. "14:05:09", with a fixed locale.
		String time = new SimpleDateFormat("HH:mm:ss", Locale.SIMPLIFIED_CHINESE).format(msg.getTimeflag());
		MessageItem.Type type = self ? MessageItem.Type.Self : MessageItem.Type.Buddy;
		FileMsg file = msg.fileMsg;
		if (file == null) {
			mCur.items.add(new MessageItem(type, title, msg.getMsgBody(), time, MessageItem.Position.Common,
					msg.getTimeflag()));
			return true;
		}
		// a picture's transfer row, with its state's icon until it is done (as ChatHistory shows it)
		int icon = ChatWindowsActivity.getFileStateImage(file.getState());
		SendRevFileDataModel model = new SendRevFileDataModel(BitmapFactory.decodeResource(
				mActivity.getResources(), icon < 0 ? R.drawable.start : icon));
		model.fill(file);
		mCur.items.add(new MessageItem(type, title, msg.getMsgBody(), time, new SendRevFileDataModel[] { model },
				msg.getTimeflag()));
		return true;
	}

	/** Forgets the messages of a session; it stays open. */
	public static void clearSessionMsg(long uin) {
		Session s = sSessions.get(uin);
		if (s != null) {
			s.items.clear();
			s.records.clear();
		}
	}

	/** Closes every session and the chat window. */
	public void closeAll() {
		// This clears the static map, so the sessions of every ChatHeader go.
		sSessions.clear();
		mCur = null;
		mActivity.finish();
	}

	public void onCloseSessionByUin(long uin) {
		onCloseSessionByUin(uin, false);
	}

	/**
	 * Closes a session. The window is closed too when it shows that session, or when the caller
	 * was opened from the chat window (fromChatWindow) and so returns to it.
	 */
	public void onCloseSessionByUin(long uin, boolean fromChatWindow) {
		// Closing another session leaves mCur and the window as they are.
		sSessions.remove(uin);
		if (fromChatWindow || uin == mCurId) {
			mCur = null;
			mActivity.finish();
		}
	}
}
