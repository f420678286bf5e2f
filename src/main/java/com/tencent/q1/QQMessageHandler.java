package com.tencent.q1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;

/**
 * Common handler of core messages for screens that show the new-message badge: a new message (8)
 * or server message (18) comes back as the same code with the badge Drawable in obj, which the
 * screen's subclass puts in place; perform opens what the badge stands for.
 */
public class QQMessageHandler extends Handler
{
	/** True while the last badge stands for a server message rather than a chat message. */
	private static boolean srvMsgPending = false;
	private Context mContext;

	public QQMessageHandler(Context context) {
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
		case 18:
			// A message that already carries the badge is the one sent below.
			if (mContext == null || msg.obj instanceof Drawable)
				break;
			// The server-message flag stays set until perform clears it.
			if (msg.what == 18)
				srvMsgPending = true;
			// The reserved records (10000 and the like) hold system messages, not chats.
			boolean unreadChat = false, unreadSystem = srvMsgPending;
			// toArray works on a copy, so the unread list may change during the loop.
			for (Object rec : UICore.core().getUnreadedList().toArray()) {
				unreadChat |= !(rec instanceof ReservedBuddyRecord);
				unreadSystem |= rec instanceof ReservedBuddyRecord;
			}
			// With nothing unread, no badge is sent.
			if (!unreadChat && !unreadSystem)
				break;
			// When both kinds are unread, the chat badge wins.
			Drawable badge = mContext.getResources().getDrawable(
					unreadChat ? R.drawable.icon_unread_msg : R.drawable.icon_unread_system_msg);
			// The badge goes out with the same code; the subclass tells it apart by the Drawable
			// in obj.
			sendMessage(obtainMessage(msg.what, badge));
			break;
		}
	}

	/**
	 * Opens the conversation of the first unread buddy or group, else the system messages (the
	 * reserved records' unread messages, or a server message).
	 */
	public static void perform(Context context) {
		CommonBuddyRecord rec = null;
		// The first non-reserved record wins. A reserved one is kept only until a chat record
		// appears: [reserved, A, B] gives A.
		for (Object o : UICore.core().getUnreadedList().toArray())
			if (rec == null || rec instanceof ReservedBuddyRecord)
				rec = (CommonBuddyRecord) o;
		Intent intent;
		if (rec != null && !(rec instanceof ReservedBuddyRecord)) {
			intent = new Intent(context, ChatWindowsActivity.class);
			// A group is opened by its group code, a buddy by its uin.
			intent.putExtra("id", rec instanceof QGroupInfoRecord ? ((QGroupInfoRecord) rec).getGroupCode()
					: rec.getUin());
			intent.putExtra("type", (int) rec.getRecordType());
		} else if (rec != null || srvMsgPending) {
			intent = new Intent(context, MessageBox.class);
		} else {
			return;
		}
		// Opening either screen clears the pending server message.
		srvMsgPending = false;
		// CLEAR_TOP reuses a screen already in the stack instead of stacking another copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
