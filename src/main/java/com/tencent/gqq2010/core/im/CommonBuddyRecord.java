/*
 * Base record for every contact-list entry, holding its uin, record type and subtype, face id, an
 * unread-message flag and an in-memory vector of messages not yet saved. Identity rules differ by
 * type: equals matches on uin alone except when either side is a phone friend or a temp-talk
 * stranger, and compareTo orders records by ascending uin. Saving, counting and paging history all
 * go through QQ.userData keyed by getUin(), and hasHistoryMsg looks at the unsaved vector before
 * asking storage. Subclasses supply the name, the unread count, the message lists and how unsaved
 * messages are appended.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

public abstract class CommonBuddyRecord implements com.tencent.gqq2010.core.im.util.Comparable {
	//	普通态
	public static final short RECORD_TYPE_COMMON = 0;
	//	好友
	public static final short RECORD_TYPE_FRIEND = RECORD_TYPE_COMMON + 1;
	//	QQ陌生人
	public static final short RECORD_TYPE_STRANGER = RECORD_TYPE_COMMON + 2;
	//	手机陌生人
	public static final short RECORD_TYPE_MOBILE_STRANGER = RECORD_TYPE_COMMON + 3;
	//	黑名单 
	public static final short RECORD_TYPE_BLACK = RECORD_TYPE_COMMON + 4;
	//	QQ群
	public static final short RECORD_TYPE_Q_GROUP = RECORD_TYPE_COMMON + 5;
	//	QQ群成员
	public static final short RECORD_TYPE_Q_GROUP_MEMBER = RECORD_TYPE_COMMON + 6;
	//	预留的
	public static final short RECORD_TYPE_RESERVED = RECORD_TYPE_COMMON + 7;
	//	自己
	public static final short RECORD_TYPE_SELF = RECORD_TYPE_COMMON + 8;
	//电话好友
	public static final short RECORD_TYPE_PHONE_FRIEND = RECORD_TYPE_COMMON + 9;
	//临时会话陌生人
	public static final short RECORD_TYPE_TEMP_TALK_STRANGER = RECORD_TYPE_COMMON + 10;
	//电话号码好友-带UIN
	public static final int RECORD_SUB_TYPE_PHONE_FRIEND_WITH_UIN = 100;
	//电话号码好友-不带UIN
	public static final int RECORD_SUB_TYPE_PHONE_FRIEND_WITHOUT_UIN = 101;
	//电话号码好友-不带UIN，用于主界面数据显示（手机联系人）
	public static final int RECORD_SUB_TYPE_PHONE_FRIEND_WITHOUT_UIN_RECOMMAND = 102;
	//电话号码好友-不带UIN，用于主界面数据显示（最近聊天）
	public static final int RECORD_SUB_TYPE_PHONE_FRIEND_WITHOUT_UIN_RECORD = 103;
	// 在线
	public static final short STATUS_ONLINE = 10;
	// 离开
	public static final short STATUS_AWAY = 30;
	// 隐身
	public static final short STATUS_INVISIBLE = 40;
	// 不在线
	public static final short STATUS_OFFLINE = 20;
	public static final short STATUS_QME = 60;
	public static final short STATUS_BUSY = 50;
	// 手机在线
	public static final short STATUS_MOBLIE_ONLINE = 0;
	public static final short STATUS_SILENCE = 70;
	public static final short STATUS_MOBILEQQ = 100;
	public static final short UIN_MAIL = 9903;

	// ---------------------------------------
	public static final short FACE_ID_MASKQGROUP = -100;
	public static final short FACE_ID_NORMARLQGROUP = -101;
	public static final short FACE_ID_VIPQGROUP = -102;
	public static final short FACE_ID_QZONE = -3;
	public static final short FACE_ID_SYSTEM_SPEAKER = -2;
	public static final short FACE_ID_QMAIL = -5;
	public static final short FACE_ID_MY_SUBSCRIPTION = -7;
	public static final short FACE_ID_QQFUN = -4;
	public static final short FACE_ID_VIPQQ = -6;
	public static final short FACE_ID_NOT_NORMAL = -1;
	public static final short FACE_ID_MINI_PAGE = -8;

	public static final int UIN_QZONE = 9902;

	// ---------------------------------------
	protected boolean hasUnReadedMsg = false;

	/**
	 * Messages held in memory only; subclasses add to it through appendUnsavedMsg,
	 * getUnsavedMsgToShow hands out a copy, and hasHistoryMsg counts it as history.
	 */
	protected Vector unsavedMsg = new Vector();

	/**
	 * The three flag accessors are synchronized, so a set, a clear and a read made from different
	 * threads are serialized on this record's lock.
	 */
	public synchronized boolean hasUnReadedMsg() {
		return hasUnReadedMsg;
	}

	public synchronized void setHasUnReadedMsg() {
		hasUnReadedMsg = true;
	}

	public synchronized void clearHasUnReadedMsg() {
		hasUnReadedMsg = false;
	}

	protected short recordType = RECORD_TYPE_COMMON;

	/**
	 * Only equals reads the subtype, and only when one side is a phone friend; the default is the
	 * with-uin subtype.
	 */
	protected int subRecordType = RECORD_SUB_TYPE_PHONE_FRIEND_WITH_UIN;

	public short getFace() {
		return face;
	}

	public void setFace(short f) {
		face = f;
	}

	protected short face;

	public long getUin() {
		return uin;
	}

	/**
	 * Returns only the sign of the long difference, so the result needs no narrowing cast; uins 5
	 * and 3 give 1, 3 and 5 give -1. An argument that is not a CommonBuddyRecord throws
	 * ClassCastException.
	 */
	public int compareTo(Object sec) {
		long sec_uin = ((CommonBuddyRecord) sec).uin;
		return uin - sec_uin > 0 ? 1 : uin - sec_uin < 0 ? -1 : 0;
	}

	protected long uin;// 对方的uin

	protected String sPhoneNum = "";

	protected static final int MAX_UNSAVED_MSG = 100;

	/**
	 * Any RuntimeException is caught and yields false: a non-record argument fails the cast, and
	 * null passes the cast but throws on ae.getRecordType().
	 */
	public boolean equals(Object e) {
		boolean rt = false;
		try {
			CommonBuddyRecord ae = (CommonBuddyRecord) e;
			// If either side is a phone friend, both must be phone friends with the same subtype,
			// so a phone friend never equals a plain friend with the same uin.
			if (getRecordType() == RECORD_TYPE_PHONE_FRIEND
					|| ae.getRecordType() == RECORD_TYPE_PHONE_FRIEND) {
				if (!(getRecordType() == ae.getRecordType() && getSubRecordType() == ae
						.getSubRecordType())) {
					return false;
				}

				// With-uin phone friends match on uin and without-uin ones on phone number; any
				// other subtype, such as 102 or 103, falls through to false.
				if (getSubRecordType() == CommonBuddyRecord.RECORD_SUB_TYPE_PHONE_FRIEND_WITH_UIN) {
					return uin == ae.uin;
				} else if (getSubRecordType() == CommonBuddyRecord.RECORD_SUB_TYPE_PHONE_FRIEND_WITHOUT_UIN) {
					if (sPhoneNum == null || ae.sPhoneNum == null) {
						return false;
					}

					// Two empty numbers are not a match, so phone contacts without a number never
					// collapse into one entry.
					if (sPhoneNum.length() <= 0 || ae.sPhoneNum.length() <= 0) {
						return false;
					}

					if (sPhoneNum.equals(ae.sPhoneNum)) {
						return true;
					}
				}
				return false;
			}

			// A temp-talk stranger equals only another temp-talk stranger with the same uin, never
			// a friend or stranger that shares the uin.
			if (getRecordType() == RECORD_TYPE_TEMP_TALK_STRANGER
					|| ae.getRecordType() == RECORD_TYPE_TEMP_TALK_STRANGER) {
				return getRecordType() == ae.getRecordType() && uin == ae.uin;
			}

			// Every other pairing, for example a friend and a blacklisted record, matches on uin
			// alone.
			rt = uin == ae.uin;
		} catch (RuntimeException re) {
			rt = false;
		}
		return rt;
	}

	public short getRecordType() {
		return recordType;
	}

	public void setRecordType(short recordtype) {
		recordType = recordtype;
	}

	public void setSubRecordType(int subrecordtype) {
		subRecordType = subrecordtype;
	}

	public int getSubRecordType() {
		return subRecordType;
	}

	protected abstract void appendUnsavedMsg(MsgRecord msgrecord);

	/**
	 * 获取当前所有待显示的消息
	 */
	public abstract Vector getMsgToShow();

	/**
	 * 把消息记录保存到数据库中
	 * 
	 * @param msg
	 *            要保存的消息
	 */
	public void saveMsgToDB(MsgRecord msg) {
		// Writes under this record's uin and leaves unsavedMsg as it is.
		QQ.userData.addMsg(getUin(), msg);
	}

	/**
	 * 返回未保存消息（unsavedMsg）的副本
	 */
	protected Vector getUnsavedMsgToShow() {
		// A new vector is returned so the caller can iterate it while unsavedMsg keeps changing;
		// the elements are the same objects, not copies.
		Vector vMsgs = new Vector();

		if (unsavedMsg.size() > 0)
			vMsgs.addAll(unsavedMsg);

		return vMsgs;
	}

	public int countHistoryMsg() {
		return QQ.userData.countHistoryMsg(getUin());
	}

	public Vector<MsgRecord> getHistoryMsgByPage(int page, int pageSize,
			long timeflag, int nextOrPrev) {
		// Paging arguments pass through unchanged; only the uin is added.
		return QQ.userData.getHistoryMsgByPage(getUin(), page, pageSize,
				timeflag, nextOrPrev);
	}

	public abstract Vector<MsgRecord> getHistoryMsg();

	/**
	 * In-memory unsaved messages count as history, so this returns true even before anything has
	 * been stored.
	 */
	public boolean hasHistoryMsg() {
		if (unsavedMsg.size() > 0)
			return true;
		else
			return QQ.userData.hasHistoryMsg(getUin());
	}

	public abstract String getName();

	public abstract int getUnreadMsgNum();

	/**
	 * Set and read by callers; nothing in this class uses it.
	 */
	private int groupPos;// 当前在好友列表中的位置

	public void setGroupPos(int groupPos) {
		this.groupPos = groupPos;
	}

	public int getGroupPos() {
		return groupPos;
	}
}
