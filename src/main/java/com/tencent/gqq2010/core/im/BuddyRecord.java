package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Vector;

/**
 * One buddy, stranger, black-listed or SMS contact. A row of qq_buddy_list_detail belongs to one
 * buddy list (buddy_list_id, the _ID of qq_buddy_list_main). The online state is not stored: a
 * loaded buddy is offline until the server tells otherwise.
 */
public class BuddyRecord extends CommonBuddyRecord implements TableData {
	/**
	 * One table holds the buddies of every list of every account. Rows are told apart by
	 * buddy_list_id and uin.
	 */
	public static final String TABLENAME = "qq_buddy_list_detail";

	/**
	 * Stays -1 until insertTo gives the row id.
	 */
	private long _ID = -1;
	private long buddyListId = 0;

	private String nickname = "";
	private String alterName = "";
	/**
	 * Never written to the row, so every loaded buddy starts offline.
	 */
	private short onlineStatus = STATUS_OFFLINE;
	private byte group = 0;
	private long uinLevel = 0;
	private long mQQLevel = 0;
	private byte mQQIngStatus = 0;
	private short protocol = 0;
	private String signature = "";
	private int signatureSeq = 0;
	private byte[] uinFlagEx;
	private byte[] clientAbility;
	private byte[] c2cInfo;
	private long customFaceTimeStamp = 0;
	private int msgNumToShow = 0;

	public BuddyRecord(long uin) {
		this.uin = uin;
	}

	public BuddyRecord(long uin, short recordType) {
		this.uin = uin;
		this.recordType = recordType;
	}

	public BuddyRecord(long uin, short status, short recordType) {
		this(uin, recordType);
		this.onlineStatus = status;
	}

	public BuddyRecord(long uin, short face, String nick) {
		this.uin = uin;
		this.face = face;
		setNickname(nick);
	}

	public BuddyRecord(long uin, short face, String nick, short recordType) {
		this(uin, face, nick);
		this.recordType = recordType;
	}

	/**
	 * A phone contact: with subRecordType RECORD_SUB_TYPE_PHONE_FRIEND_WITHOUT_UIN it is known by
	 * its phone number only.
	 */
	public BuddyRecord(long uin, String nick, String phone, short recordType, int subRecordType) {
		this(uin, recordType);
		setNickname(nick);
		// A null phone number is kept as "", so getName and the phone column never see null.
		this.sPhoneNum = phone == null ? "" : phone;
		this.subRecordType = subRecordType;
	}

	/**
	 * Alias first, then nickname; a contact without either shows its phone number when it has no
	 * uin, else its uin.
	 */
	@Override
	public String getName() {
		if (alterName != null && alterName.length() > 0) {
			return alterName;
		}
		if (nickname != null && nickname.length() > 0) {
			return nickname;
		}
		// Only a contact without a uin (uin 0 or less) is named by its phone number.
		if (uin <= 0 && sPhoneNum != null && sPhoneNum.length() > 0) {
			return sPhoneNum;
		}
		return String.valueOf(uin);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nick) {
		nickname = nick == null ? "" : nick;
	}

	public String getAlterName() {
		return alterName;
	}

	public void setAlterName(String name) {
		alterName = name == null ? "" : name;
	}

	public short getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(short status) {
		onlineStatus = status;
	}

	public byte getGroup() {
		return group;
	}

	public void setGroup(byte group) {
		this.group = group;
	}

	public long getUinLevel() {
		return uinLevel;
	}

	public void setUinLevel(long level) {
		uinLevel = level;
	}

	public long getMQQLevel() {
		return mQQLevel;
	}

	public void setMQQLevel(long level) {
		mQQLevel = level;
	}

	public void setMQQIngStatus(byte status) {
		mQQIngStatus = status;
	}

	public void setProtocol(short protocol) {
		this.protocol = protocol;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String sign) {
		signature = sign == null ? "" : sign;
	}

	public int getSignatureSeq() {
		return signatureSeq;
	}

	public void setSignatureSeq(int seq) {
		signatureSeq = seq;
	}

	/**
	 * The signature is the buddy's offline info; it is stored with the rest of the row.
	 */
	public void updateSign() {
		update(false);
	}

	public String getOffInfo() {
		return signature;
	}

	public byte[] getUinFlagEx() {
		return uinFlagEx;
	}

	public void setUinFlagEx(byte[] flags) {
		uinFlagEx = flags;
	}

	public void setClientAbility(byte[] ability) {
		clientAbility = ability;
	}

	/**
	 * Bit n of the flag bytes is bit n % 8 of byte n / 8; bits past the end are unset.
	 */
	public static boolean isIdentityFlagEx(byte[] flags, byte bit) {
		// Example: bit 12 is byte 1, mask 1 << 4. With only one flag byte this is false, and a
		// negative bit is always false.
		if (flags == null || bit < 0 || bit / 8 >= flags.length) {
			return false;
		}
		// Bit 0 is the low bit of the first byte.
		return (flags[bit / 8] & (1 << (bit % 8))) != 0;
	}

	/**
	 * A buddy with a mobile QQ level is a member, as for oneself (SelfInfoController.isVip).
	 */
	public boolean isVip() {
		// Any mobile QQ level above 0 counts.
		return mQQLevel > 0;
	}

	public boolean isMobileUser() {
		return mQQIngStatus == MQQIngInfoEchoMsg.MQQ_SUB_CMD_MOBILE_ONLINE;
	}

	// flag bit 12: the buddy has a custom head
	public boolean hasCustomFace() {
		return isIdentityFlagEx(uinFlagEx, (byte) 12);
	}

	public long getCustomFaceTimeStamp() {
		return customFaceTimeStamp;
	}

	public void setCustomFaceTimeStamp(long timeStamp) {
		customFaceTimeStamp = timeStamp;
	}

	// signature of a temp-talk session
	public byte[] getC2CInfo() {
		return c2cInfo;
	}

	public void setC2CInfo(byte[] info) {
		c2cInfo = info;
	}

	public int getMsgNumToShow() {
		return msgNumToShow;
	}

	public void setMsgNumToShow(int num) {
		msgNumToShow = num;
	}

	/**
	 * Newest first. A received message adds one to the count shown. Each message is written to
	 * the history as it comes, as a Qun's are; when MAX_UNSAVED_MSG are held the oldest leaves memory.
	 */
	@Override
	protected void appendUnsavedMsg(MsgRecord msg) {
		// Uses the same lock as getMsgToShow, so a message cannot arrive between the read and the
		// reset of the count.
		synchronized (unsavedMsg) {
			// The list is newest first, so the last element is the oldest. Dropping it before
			// inserting keeps the size at MAX_UNSAVED_MSG.
			if (unsavedMsg.size() >= MAX_UNSAVED_MSG) {
				unsavedMsg.remove(unsavedMsg.size() - 1);
			}
			unsavedMsg.insertElementAt(msg, 0);
			// Each message is stored as soon as it arrives, so dropping one from memory loses
			// nothing from the history.
			saveMsgToDB(msg);
			// Messages sent by oneself are not counted as unread.
			if (msg.getSenderUin() != QQ.getSelfUin()) {
				msgNumToShow++;
			}
		}
	}

	public void appendUnsavedSmsMsg(MsgRecord msg) {
		appendUnsavedMsg(msg);
	}

	/**
	 * Returns the messages of this session, newest first, and marks them read.
	 */
	@Override
	public Vector getMsgToShow() {
		synchronized (unsavedMsg) {
			// The unread flag, the count and this buddy's entry in the unread list are all cleared
			// under the lock. A message that arrives afterwards is counted anew.
			clearHasUnReadedMsg();
			msgNumToShow = 0;
			if (QQ.msgController != null) {
				QQ.msgController.removeUnreadedBuddy(this);
			}
			return getUnsavedMsgToShow();
		}
	}

	@Override
	public Vector<MsgRecord> getHistoryMsg() {
		return QQ.userData.getMsgVct(getUin());
	}

	@Override
	public int getUnreadMsgNum() {
		// The count shows only while the unread flag is set.
		return hasUnReadedMsg() ? msgNumToShow : 0;
	}

	public long get_ID() {
		return _ID;
	}

	public long getBuddyListId() {
		return buddyListId;
	}

	public void setBuddyListId(long id) {
		buddyListId = id;
	}

	public void update() {
		update(true);
	}

	/**
	 * Rewrites this buddy's row in its list. A row that is not there yet is added only when
	 * insertIfMissing; a friend without a list joins the current friend list.
	 */
	public void update(boolean insertIfMissing) {
		// A friend without a list takes the current friend list's id. That id stays 0 until
		// BuddyList.update has found or added the list row.
		if (buddyListId <= 0 && recordType == RECORD_TYPE_FRIEND && QQ.userData != null
				&& QQ.userData.friendList != null) {
			buddyListId = QQ.userData.friendList.getId();
		}
		// A row is matched by list and uin, so the same uin in two lists has two separate rows.
		int rows = SQLiteManager.update(this, TABLENAME, getContentValues(),
				"buddy_list_id=? and uin=?", new String[] { String.valueOf(buddyListId),
						String.valueOf(uin) });
		// updateSign passes false, so a signature change only rewrites a row that already exists.
		if (rows == 0 && insertIfMissing) {
			insertTo(SQLiteManager.getWritableDatabase());
		}
	}

	private ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("buddy_list_id", buddyListId);
		cv.put("uin", uin);
		cv.put("nick", nickname);
		cv.put("alertname", alterName);
		cv.put("face", face);
		cv.put("buddyGroup", group);
		cv.put("uinLevel", uinLevel);
		cv.put("mqqLevel", mQQLevel);
		cv.put("offinfo", signature);
		cv.put("signatureSeq", signatureSeq);
		// Online status, mobile state, protocol, C2C info and the unread count are not stored.
		cv.put("uinFlagEx", uinFlagEx);
		cv.put("clientAbility", clientAbility);
		cv.put("recordType", recordType);
		cv.put("subRecordType", subRecordType);
		cv.put("phone", sPhoneNum);
		cv.put("customFaceTime", customFaceTimeStamp);
		return cv;
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME
				+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, buddy_list_id INTEGER,"
				+ " uin INTEGER, nick TEXT, alertname TEXT, face INTEGER, buddyGroup INTEGER,"
				+ " uinLevel INTEGER, mqqLevel INTEGER, offinfo TEXT, signatureSeq INTEGER,"
				+ " uinFlagEx BLOB, clientAbility BLOB, recordType INTEGER,"
				+ " subRecordType INTEGER, phone TEXT, customFaceTime INTEGER);");
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		checkStructure(db);
		_ID = db.insert(TABLENAME, null, getContentValues());
		return _ID;
	}

	@Override
	public TableData readFrom(Cursor c) {
		// Columns are found by name, so the column order of the table does not matter here.
		BuddyRecord r = new BuddyRecord(c.getLong(c.getColumnIndex("uin")));
		r._ID = c.getLong(c.getColumnIndex("_ID"));
		r.buddyListId = c.getLong(c.getColumnIndex("buddy_list_id"));
		r.setNickname(c.getString(c.getColumnIndex("nick")));
		r.setAlterName(c.getString(c.getColumnIndex("alertname")));
		r.face = c.getShort(c.getColumnIndex("face"));
		r.group = (byte) c.getInt(c.getColumnIndex("buddyGroup"));
		r.uinLevel = c.getLong(c.getColumnIndex("uinLevel"));
		r.mQQLevel = c.getLong(c.getColumnIndex("mqqLevel"));
		r.setSignature(c.getString(c.getColumnIndex("offinfo")));
		r.signatureSeq = c.getInt(c.getColumnIndex("signatureSeq"));
		r.uinFlagEx = c.getBlob(c.getColumnIndex("uinFlagEx"));
		r.clientAbility = c.getBlob(c.getColumnIndex("clientAbility"));
		r.recordType = c.getShort(c.getColumnIndex("recordType"));
		r.subRecordType = c.getInt(c.getColumnIndex("subRecordType"));
		String phone = c.getString(c.getColumnIndex("phone"));
		// A null phone number is read back as "", the same as in the constructor.
		r.sPhoneNum = phone == null ? "" : phone;
		r.customFaceTimeStamp = c.getLong(c.getColumnIndex("customFaceTime"));
		return r;
	}

	@Override
	public String toString() {
		return "BuddyRecord[uin=" + uin + ",name=" + getName() + ",status=" + onlineStatus
				+ ",group=" + group + ",type=" + recordType + "]";
	}
}
