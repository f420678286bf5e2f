package com.tencent.q1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.data.ChatMsgListAdapter;
import com.tencent.q1.ui.ChatEditText;
import com.tencent.q1.ui.ChatHeader;
import com.tencent.q1.ui.ChatSendPhotoDialog;
import com.tencent.q1.ui.EmoWindow;
import com.tencent.q1.ui.MessageListView;

import java.util.Vector;

/**
 * Chat with a buddy or a Qun. Extras: "id" (the buddy's uin or the Qun's group code) and "type"
 * (its record type). Typed text, with faces picked from the emoticon panel, and pictures (to a
 * buddy, from the gallery through ImageLooker) are sent through the
 * core; sent and received messages of the session are listed through ChatMsgListAdapter.
 */
public class ChatWindowsActivity extends QqActivity implements ChatEditText.ChatEditTextObserver {
	public static ClipboardManager clipboardManager;

	private long mId;
	private int mType;
	private CommonBuddyRecord mRecord;
	private ChatHeader mHeader;
	private ChatMsgListAdapter mAdapter;
	private MessageListView mListView;
	private ChatEditText mEditText;
	private ViewGroup mEmoPanel;

	public static boolean isGroup(int type) {
		return type == CommonBuddyRecord.RECORD_TYPE_Q_GROUP;
	}

	public static boolean isBuddy(int type) {
		switch (type) {
		case CommonBuddyRecord.RECORD_TYPE_COMMON:
		case CommonBuddyRecord.RECORD_TYPE_FRIEND:
		case CommonBuddyRecord.RECORD_TYPE_STRANGER:
		case CommonBuddyRecord.RECORD_TYPE_MOBILE_STRANGER:
		case CommonBuddyRecord.RECORD_TYPE_BLACK:
		case CommonBuddyRecord.RECORD_TYPE_TEMP_TALK_STRANGER:
			return true;
		}
		return false;
	}

	/**
	 * The icon of a picture transfer state (FileMsg.state, as PercentObj words them): done, failed
	 * or waiting; -1 while the transfer runs.
	 */
	public static int getFileStateImage(int state) {
		switch (state) {
		// Unlisted states count as failed. -1 means no state icon is shown while the transfer
		// runs.
		case 6:
		case 12:
		case 31:
			return R.drawable.success;
		case 0:
		case 28:
		case 29:
		case 34:
			return R.drawable.waiting;
		case 2:
		case 3:
		case 8:
		case 30:
		case 35:
			return -1;
		}
		return R.drawable.failed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (checkRestart(savedInstanceState)) {
			return;
		}
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		setContentView(R.layout.chatwindows);
		mHeader = new ChatHeader(this, (ViewGroup) findViewById(R.id.chat_window_top));
		// Cleared in onDestroy only if another chat window has not replaced it since.
		UICore.getInstance().mChatHeaderHandle = mHeader;
		mListView = (MessageListView) findViewById(R.id.MessageList);
		mAdapter = new ChatMsgListAdapter(this, getSkinContext(), false, (Drawable.Callback) findViewById(R.id.callback));
		mListView.setAdapter(mAdapter);
		mEditText = (ChatEditText) findViewById(R.id.chat_text_editor);
		mEditText.setObserver(this);
		mEmoPanel = (ViewGroup) findViewById(R.id.chat_bottom_panel);
		mEmoPanel.addView(EmoWindow.createEmoView(this, new EmoWindow.OnEmoSelectListener() {
			public void onEmoSelected(int index) {
				// Selection start is -1 when the field has no selection, so the face is then
				// inserted at the start.
				int start = Math.max(mEditText.getSelectionStart(), 0);
				mEditText.getText().insert(start, EmoWindow.emoMsg(index));
				mEditText.requestFocus();
			}
		}));
		mEmoPanel.setVisibility(View.GONE);
		findViewById(R.id.chat_emo_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				// Read before closeSoftInputAndEmoWindow hides the panel, so the button toggles
				// it.
				boolean show = mEmoPanel.getVisibility() != View.VISIBLE;
				closeSoftInputAndEmoWindow();
				mEmoPanel.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.chat_send_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				send();
			}
		});
		findViewById(R.id.send_pic_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				if (!OffLineModeController.instance().isOnLine()) {
					OffLineModeController.instance().offLineNotify(ChatWindowsActivity.this);
					return;
				}
				new ChatSendPhotoDialog(ChatWindowsActivity.this).show();
			}
		});
		findViewById(R.id.chat_history_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				Intent i = new Intent(ChatWindowsActivity.this, ChatHistory.class);
				i.putExtra("uid", mId);
				i.putExtra("type", mType);
				startActivity(i);
			}
		});
		openSession(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// mHeader is null when onCreate returned early. There is then no view to open a session
		// in.
		if (mHeader != null) {
			openSession(intent);
		}
	}

	/** Shows the chat of the intent's extras "id" and "type". */
	private void openSession(Intent intent) {
		// The -1 defaults find no record, and the screen finishes.
		mId = intent.getLongExtra("id", -1);
		mType = intent.getIntExtra("type", -1);
		// A Qun is looked up by group code, anything else by uin. This matches the id that
		// ContactListActivity.openChat puts in "id".
		mRecord = isGroup(mType) ? UICore.core().getGroupRecord(mId) : UICore.core().getBuddyRecordUseUin(mId);
		if (mRecord == null) {
			finish();
			return;
		}
		mHeader.open(mId, mType, mRecord);
		// pictures go to buddies only
		findViewById(R.id.send_pic_button).setVisibility(isBuddy(mType) ? View.VISIBLE : View.GONE);
		// Drops any text left from the previous chat.
		mEditText.setText("");
		pullMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UICore.mCurActivity = UICore.ChatWindow_Activity;
		// Bound on every resume, so this screen gets the core's messages while in front.
		UICore.bindHandler(mHandler);
		if (mRecord != null) {
			pullMessages();
		}
	}

	@Override
	protected void onDestroy() {
		if (UICore.getInstance().mChatHeaderHandle == mHeader) {
			UICore.getInstance().mChatHeaderHandle = null;
		}
		super.onDestroy();
	}

	/**
	 * Core messages: a new message of this chat is shown here (which also marks it read), and a
	 * removed Qun's session is closed; every message then goes on to the main handler, which
	 * updates the unread badge.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 8 && mRecord != null) {
				Bundle b = msg.getData();
				// Both the id and whether it is a Qun message (type 2) must match, since a uin and
				// a group code are different number spaces.
				if (b.getLong("senderid") == mId && (b.getInt("type") == 2) == isGroup(mType)) {
					pullMessages();
				}
			} else if (msg.what == 61) {
				mHeader.onCloseSessionByUin(msg.getData().getLong("groupcode"));
			} else if (msg.what == 1000 && mAdapter.getRow((FileMsg) msg.obj) >= 0) {
				// a picture of this chat changed its transfer state
				mAdapter.notifyDataSetChanged();
			}
			// Every message goes on to the main handler, including those handled here.
			MainActivity.getMainHandler().handleMessage(msg);
		}
	};

	/**
	 * Takes the record's messages waiting to be shown (getMsgToShow also marks them read) into the
	 * session, oldest first.
	 */
	private void pullMessages() {
		Vector msgs = mRecord.getMsgToShow();
		boolean added = false;
		// records keep the newest message first
		for (int i = msgs.size() - 1; i >= 0; i--) {
			added |= mHeader.addMsg((MsgRecord) msgs.elementAt(i));
		}
		// Also refreshes when the list is out of step with the session, for example after
		// onNewIntent switched chats.
		if (added || mAdapter.getCount() != mHeader.getCurMsgs().size()) {
			refreshList();
		}
	}

	private void refreshList() {
		mAdapter.setMsgs(mHeader.getCurMsgs(), mHeader);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/** Sends the typed text to the buddy or Qun through the core. */
	private void send() {
		String text = mEditText.getText().toString();
		// Whitespace-only text is not sent. Otherwise the text is sent untrimmed.
		if (text.trim().length() == 0) {
			return;
		}
		if (!OffLineModeController.instance().isOnLine()) {
			OffLineModeController.instance().offLineNotify(this);
			return;
		}
		MsgRecord msg;
		if (isGroup(mType)) {
			msg = new MsgRecord(MsgRecord.MSG_TYPE_QGROUP_MSG, QQ.getSelfUin(), mRecord.getUin(),
					MsgRecord.BODY_TYPE_PLAIN_TEXT, text);
			UICore.core().sendQGroupMessage((QGroupInfoRecord) mRecord, msg);
		} else if (mRecord.getRecordType() == CommonBuddyRecord.RECORD_TYPE_TEMP_TALK_STRANGER) {
			msg = null;
			UICore.core().sendTempTalkMsg((BuddyRecord) mRecord, text);
		} else {
			msg = new MsgRecord(MsgRecord.MSG_TYPE_PLAIN_MSG, QQ.getSelfUin(), mId,
					MsgRecord.BODY_TYPE_PLAIN_TEXT, text);
			UICore.core().sendMessage((BuddyRecord) mRecord, msg);
		}
		if (msg != null) {
			mHeader.addMsg(msg);
		}
		mEditText.setText("");
		pullMessages();
	}

	public void closeSoftInputAndEmoWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mEmoPanel.setVisibility(View.GONE);
	}

	public void onInputMethodOpen(boolean aIsOpen, boolean aIsDelayed) {
		if (aIsOpen) {
			mEmoPanel.setVisibility(View.GONE);
		}
	}

	/** Back first closes the emoticon panel. */
	@Override
	protected boolean onSysBackClick() {
		// Returns true when the back press only closed the emoticon panel.
		return onBackKeyInEmotionMode();
	}

	public boolean onBackKeyInEmotionMode() {
		if (mEmoPanel.getVisibility() == View.VISIBLE) {
			mEmoPanel.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Public: ChatSendPhotoDialog, in another package, calls it directly. The gallery's picture is
	 * shown by ImageLooker first; its send answer sends the picture. Both answer request
	 * PHOTO_UPLOAD_REQUEST, as does the viewer of a picture row (always cancelled).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != ChatSendPhotoDialog.PHOTO_UPLOAD_REQUEST || resultCode != RESULT_OK || data == null
				|| mRecord == null) {
			return;
		}
		// ImageLooker's answer carries SEND_OPTION. The gallery's answer carries only a picture
		// URI, which is then shown in ImageLooker.
		if (data.getBooleanExtra(ImageLooker.SEND_OPTION, false)) {
			// The receiver defaults to this chat's id.
			sendPicture(data.getLongExtra(ImageLooker.REV_UNI, mId), data.getStringExtra(ImageLooker.SEND_PIC_PATH),
					data.getStringExtra(ImageLooker.FILE_REAL_NAME));
		} else if (data.getData() != null) {
			Intent look = new Intent(this, ImageLooker.class).setData(data.getData());
			look.putExtra(ImageLooker.TYPE, ChatSendPhotoDialog.PHOTO_UPLOAD_REQUEST);
			look.putExtra(ImageLooker.SHOW_OPTION, true);
			look.putExtra(ImageLooker.REV_UNI, mId);
			startActivityForResult(look, ChatSendPhotoDialog.PHOTO_UPLOAD_REQUEST);
		}
	}

	/** Shows the picture as a sent message, kept as a sent text is, and starts its transfer. */
	private void sendPicture(long to, String path, String realName) {
		FileMsg file = SendRevFileAction.getInstance().createSendPicPackage(to, path, realName);
		if (file == null) {
			return;
		}
		MsgRecord msg = MsgRecord.getSendMsg(MsgRecord.MSG_TYPE_PLAIN_MSG, to, MsgRecord.BODY_TYPE_FILE_DIYEMO, "", file);
		((BuddyRecord) mRecord).appendUnsavedSmsMsg(msg);
		mHeader.addMsg(msg);
		refreshList();
		// The row is listed before the transfer starts, so state message 1000 finds it through
		// getRow.
		SendRevFileHandler.getInstance().sendFile(file);
	}
}
