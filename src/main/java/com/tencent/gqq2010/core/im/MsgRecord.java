/*
 * Represents one chat message and stores it as a row of the qq_msgHistory SQLite table.
 * Constructors stamp the current time and turn null text into empty strings, and getSendMsg and
 * getReceivMsg put the logged-in user's uin in as sender or receiver. Before a row is written,
 * selfQQ must be set, either through setSelfQQ or through the insertTo and insertToAsync overloads
 * that also set the chat partner. getContenValues then builds the row, and readFrom rebuilds a
 * record from a cursor whose columns follow the table order. dbId ties an inserted record to its
 * row so that update can rewrite it later.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Date;

public class MsgRecord implements TableData {
	
	public static final String TABLENAME = "qq_msgHistory";

	/**
	 * Cursor column indexes used by readFrom. They follow the column order of the CREATE TABLE in
	 * checkStructure, where _ID is index 0, so adding or reordering a column means changing both
	 * places.
	 */
	public static final int SELFUIN = 1;
	public static final int UIN = 2;
	public static final int MSGTYPE = 3;
	public static final int SUBTYPE = 4;
	public static final int SENDERUIN = 5;
	public static final int SENDERNAME = 6;
	public static final int RECEIVERUIN = 7;
	public static final int RECEIVERNAME = 8;
	public static final int TIMEFLAG = 9;
	public static final int MSGBODYTYPE = 10;
	public static final int MSGBODY = 11;
	public static final int OLPICPARAM = 12;

	public static final String PIC_RESULT_FAIL = "FAILED";

	public static final int MSG_TYPE_PLAIN_MSG = 0;
	public static final int MSG_TYPE_SERVER_MSG = 1;
	public static final int MSG_TYPE_QGROUP_MSG = 2;
	public static final int MSG_TYPE_SERVER_ADS = 3;
	public static final int MSG_TYPE_AUTO_REPLY = 4;
	public static final int MSG_TYPE_SELF_WRITE_SMS = 5;
	public static final int MSG_TYPE_TEMP_TALK_MSG = 6;
	
	public static final int BODY_TYPE_PLAIN_TEXT = 1;
	public static final int BODY_TYPE_FILE_MSG = 2;
	public static final int BODY_TYPE_FILE_DIYEMO = 3;
	public static final int BODY_TYPE_QZONE_BLOGREPLY = 24;
	public static final int BODY_TYPE_QZONE_LEAVEWORDS = 96;

	/**
	 * Row id from the last insert. -1 means the record is not stored yet, and update returns false
	 * while it stays -1.
	 */
	private long dbId = -1;
	private int msgType;
	private int subType;
	private String senderName = "";
	private long senderUin;
	private String receiverName = "";
	private long receiverUin;
	private long timeflag;
	private int msgBodyType = 1; // 默认为普通消息
	private String msgBody = "";
	private int fileID;
	private byte fileType = -1;
	private String qzoneUrl = "";

	/**
	 * Text kept in the olPicParam column. The FileMsg constructor fills it with the file's real
	 * name.
	 */
	public String olPicParam = "";

	public FileMsg fileMsg;

	private String wapParam;

	/**
	 * Owner account written to the selfUin column. insertTo(db) writes nothing while it is 0.
	 */
	private long selfQQ = 0;

	/**
	 * Chat partner written to the uin column. 0 means getChatUin derives it from sender and
	 * receiver and then caches it here.
	 */
	private long friendQQ = 0;

	protected MsgRecord() {

	}

	public MsgRecord(int msgType, long senderUin, long receiverUin, int bodyType, String msgBody) {
		this.msgType = msgType;
		this.senderUin = senderUin;
		this.receiverUin = receiverUin;
		this.msgBodyType = bodyType;
		this.msgBody = msgBody == null ? "" : msgBody;
		this.timeflag = new Date().getTime();
	}

	/**
	 * Links the record and the FileMsg in both directions. fileMsg must not be null, since its
	 * fileRealName is read and setMsgRecord is called on it.
	 */
	public MsgRecord(int msgType, long senderUin, long receiverUin, int bodyType, String msgBody, FileMsg fileMsg) {
		this(msgType, senderUin, receiverUin, bodyType, msgBody);
		this.fileMsg = fileMsg;
		this.olPicParam = fileMsg.fileRealName;
		fileMsg.setMsgRecord(this);
	}

	protected MsgRecord(int msgType, long senderUin, long receiverUin, String msgBody) {
		this(msgType, senderUin, receiverUin, BODY_TYPE_PLAIN_TEXT, msgBody);
	}

	/**
	 * The nickname and phone-number arguments are accepted but not stored. Only the plain-text
	 * fields are set.
	 */
	protected MsgRecord(int msgType, long senderUin, String sNicke, long receiverUin, String smsSendPhoneNum, String msgBody) {
		this(msgType, senderUin, receiverUin, BODY_TYPE_PLAIN_TEXT, msgBody);
	}

	/**
	 * Same setup as the main constructor, plus a qzone URL, with null stored as an empty string.
	 */
	protected MsgRecord(int msgType, long senderUin, long receiverUin, int msgBodyType, String msgBody, String qzoneUrl) {
		this.msgType = msgType;
		this.senderUin = senderUin;
		this.receiverUin = receiverUin;
		this.msgBodyType = msgBodyType;
		this.msgBody = msgBody == null ? "" : msgBody;
		this.timeflag = new Date().getTime();
		this.qzoneUrl = qzoneUrl == null ? "" : qzoneUrl;
	}

	/**
	 * File message: the body type is forced to BODY_TYPE_FILE_MSG and the int file type is
	 * narrowed to a byte, keeping only its low 8 bits, so 300 becomes 44.
	 */
	protected MsgRecord(int msgType, long senderUin, long receiverUin, int fileID, int fileType) {
		this.msgType = msgType;
		this.senderUin = senderUin;
		this.receiverUin = receiverUin;
		this.msgBodyType = BODY_TYPE_FILE_MSG;
		this.fileID = fileID;
		this.fileType = (byte) fileType;
		this.timeflag = new Date().getTime();
	}

	public String getMsgBody() {
		return msgBody;
	}

	protected void setMsgBody(String msgBody) {
		this.msgBody = msgBody == null ? "" : msgBody;
	}

	public int getMsgBodyType() {
		return msgBodyType;
	}

	protected void setMsgBodyType(int msgBodyType) {
		this.msgBodyType = msgBodyType;
	}

	public int getMsgType() {
		return msgType;
	}

	protected void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getReceiverUin() {
		return receiverUin;
	}

	protected void setReceiverUin(long receiverUin) {
		this.receiverUin = receiverUin;
	}

	public long getSenderUin() {
		return senderUin;
	}

	protected void setSenderUin(long senderUin) {
		this.senderUin = senderUin;
	}

	public long getTimeflag() {
		return timeflag;
	}

	protected void setTimeflag(long timeflag) {
		this.timeflag = timeflag;
	}

	@Override
	protected MsgRecord clone() {
		// The copy gets only type, uins, time, body type and body. dbId stays -1, names stay
		// empty, and subType, selfQQ and file data are not copied, so the copy is not tied to a
		// stored row.
		MsgRecord msgRec = new MsgRecord();

		msgRec.msgType = msgType;
		msgRec.senderUin = senderUin;
		msgRec.receiverUin = receiverUin;
		msgRec.timeflag = timeflag;
		msgRec.msgBodyType = msgBodyType;
		msgRec.msgBody = msgBody;

		return msgRec;
	}

	public String getReceiverName() {
		return receiverName;
	}

	protected void setReceiverName(String receiverName) {
		this.receiverName = receiverName == null ? "" : receiverName;
	}

	public String getSenderName() {
		return senderName;
	}

	protected void setSenderName(String senderName) {
		this.senderName = senderName == null ? "" : senderName;
	}

	public int getSubType() {
		return subType;
	}

	protected void setSubType(int subType) {
		this.subType = subType;
	}

	public String getQzoneUrl() {
		return qzoneUrl;
	}

	/**
	 * Compares type, subtype, sender, receiver, time and body field by field. dbId, selfQQ and
	 * olPicParam are not compared, and msgRec must not be null.
	 */
	public boolean equals(MsgRecord msgRec) {
		if (msgType == msgRec.getMsgType() && // msg type
				subType == msgRec.getSubType() && // sub type
				senderUin == msgRec.getSenderUin() && // sender info
				senderName.equals(msgRec.getSenderName()) && receiverUin == msgRec.getReceiverUin() && // receiver info
				receiverName.equals(msgRec.getReceiverName()) && timeflag == msgRec.timeflag && // time info
				msgBodyType == msgRec.getMsgBodyType() && msgBody.equals(msgRec.getMsgBody())) // body info
			return true;
		else
			return false;
	}

	protected void setOLPicParam(String picParam) {
		olPicParam = picParam;
	}

	// ---------------------------Implement TableData
	@Override
	public void checkStructure(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run before every insert without error once the table exists. The
		// autoincrement _ID gives each insert a new row id.
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + "(" + "_ID INTEGER PRIMARY KEY autoincrement," + "selfUin INTEGER," + "uin INTEGER," + "msgType INTEGER," + "subType INTEGER," + "senderUin INTEGER," + "senderName TEXT," + "receiverUin INTEGER," + "receiverName TEXT," + "timeflag INTEGER," + "msgBodyType INTEGER," + "msgBody TEXT,"
				+ "olPicParam TEXT" + ");";
		db.execSQL(CREATE_TABLE);
	}

	public static void moveMsgTableToSD() {
		SQLiteManager.moveTable(SQLiteManager.getDefaultHelper(), SQLiteManager.getSDCardHelper(), new MsgRecord(), TABLENAME);
	}

	public void setSelfQQ(long selfQQ) {
		this.selfQQ = selfQQ;
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		// Makes sure the table exists first. Without a selfQQ nothing is written and -1 is
		// returned, the same value as a failed insert.
		checkStructure(db);
		if (selfQQ == 0) {
			return -1;
		} else {
			dbId = db.insert(TABLENAME, null, getContenValues());
			if (dbId < 0) { // 插入失败
				// A negative insert result marks the SD card as unavailable in SQLiteManager.
				SQLiteManager.setHasSDCard(false);
			}
			return dbId;
		}
	}

	public long getDbId() {
		return dbId;
	}

	private ContentValues getContenValues() {
		ContentValues values = new ContentValues();

		values.put("selfUin", selfQQ);
		// The uin column holds the chat partner. For example, selfQQ 100, sender 100 and receiver
		// 200 store 200, which lets deleteMsg remove one conversation by selfUin and uin.
		values.put("uin", getChatUin(getSenderUin(), getReceiverUin()));
		values.put("msgType", getMsgType());
		values.put("subType", getSubType());
		values.put("senderUin", getSenderUin());
		values.put("senderName", getSenderName());
		values.put("receiverUin", getReceiverUin());
		values.put("receiverName", getReceiverName());
		values.put("timeflag", getTimeflag());
		values.put("msgBodyType", getMsgBodyType());
		values.put("msgBody", getMsgBody());
		values.put("olPicParam", olPicParam);

		return values;
	}

	public boolean update(SQLiteDatabase db) {
		if (dbId == -1) {
			return false;
		}
		// Rewrites every column of the row identified by dbId with the current field values.
		int flag = db.update(TABLENAME, getContenValues(), "_ID=?", new String[] { dbId + "" });
		return flag >= 0;
	}

	public long insertToAsync(SQLiteDatabase db, long selfUin, long chatToUin) {
		// Owner and partner are set before the record is handed to SQLiteManager.asyncInsert. The
		// returned 0 is not a row id.
		friendQQ = chatToUin;
		selfQQ = selfUin;
		SQLiteManager.asyncInsert(db, this);
		return 0;
	}

	public long insertTo(SQLiteDatabase db, long selfUin, long chatToUin) {
		friendQQ = chatToUin;
		selfQQ = selfUin;
		long flag = insertTo(db);
		if (flag < 0) { // 插入失败，再尝试一次
			// The retry goes to SQLiteManager.getWritableDatabase() instead of the given db, and
			// its result is returned even if it also fails.
			flag = insertTo(SQLiteManager.getWritableDatabase());
		}
		return flag;
	}

	/**
	 * Returns the cached friendQQ when it is set. Otherwise it picks the side that is not selfQQ
	 * and caches it: selfQQ 100, sender 300 and receiver 100 give 300. If neither side is selfQQ,
	 * it returns 0 and caches nothing.
	 */
	private long getChatUin(long senderUin, long receiverUin) {
		if (friendQQ != 0) {
			return friendQQ;
		}
		if (senderUin == selfQQ) {
			friendQQ = receiverUin;
			return receiverUin;
		} else if (receiverUin == selfQQ) {
			friendQQ = senderUin;
			return senderUin;
		}
		return 0;
	}

	@Override
	public TableData readFrom(Cursor c) {
		MsgRecord msg = new MsgRecord();
		// Column 0 is _ID, so a record read back can later be updated in place.
		msg.dbId = c.getLong(0);

		msg.setSelfQQ(c.getLong(SELFUIN));
		msg.setMsgType(c.getInt(MSGTYPE));
		msg.setSubType(c.getInt(SUBTYPE));
		msg.setSenderName(c.getString(SENDERNAME));
		msg.setSenderUin(c.getLong(SENDERUIN));
		msg.setReceiverName(c.getString(RECEIVERNAME));
		msg.setReceiverUin(c.getLong(RECEIVERUIN));

		msg.setTimeflag(c.getLong(TIMEFLAG));
		msg.setMsgBodyType(c.getInt(MSGBODYTYPE));
		try {
			msg.setMsgBody(c.getString(MSGBODY));
		} catch (Exception exce) {
			msg.setMsgBody(c.getBlob(MSGBODY).toString());
		}
		msg.setOLPicParam(c.getString(OLPICPARAM));

		return msg;
	}

	public static int deleteMsg(long selfUin, long friendUin) {
		int flag;
		// friendUin 0 deletes the owner's whole history. Any other value deletes only the rows
		// whose uin column matches that partner.
		if (friendUin == 0) {
			flag = SQLiteManager.delete(SQLiteManager.getSDCardHelperIfAlive(), new MsgRecord(), TABLENAME, "selfUin=?", new String[] { selfUin + "" });
		} else {
			flag = SQLiteManager.delete(SQLiteManager.getSDCardHelperIfAlive(), new MsgRecord(), TABLENAME, "selfUin=? AND uin=?", new String[] { selfUin + "", friendUin + "" });
		}
		return flag;
	}

	public static int deleteMsg(long selfUin) {
		return SQLiteManager.delete(SQLiteManager.getSDCardHelperIfAlive(), new MsgRecord(), TABLENAME, "selfUin=?", new String[] { selfUin + "" });
	}

	/**
	 * Outgoing message: the sender is the logged-in uin, and with a FileMsg the file constructor
	 * links both objects.
	 */
	public static MsgRecord getSendMsg(int msgType, long receiverUin, int bodyType, String msgBody, FileMsg fileMsg) {
		if (fileMsg == null) {
			return new MsgRecord(msgType, QQ.userData.getSelfUin(), receiverUin, bodyType, msgBody);
		} else {
			return new MsgRecord(msgType, QQ.userData.getSelfUin(), receiverUin, bodyType, msgBody, fileMsg);
		}
	}

	/**
	 * Incoming message: the receiver is the logged-in uin.
	 */
	public static MsgRecord getReceivMsg(int msgType, long senderUin, int bodyType, String msgBody, FileMsg fileMsg) {
		if (fileMsg == null) {
			return new MsgRecord(msgType, senderUin, QQ.userData.getSelfUin(), bodyType, msgBody);
		} else {
			return new MsgRecord(msgType, senderUin, QQ.userData.getSelfUin(), bodyType, msgBody, fileMsg);
		}
	}

	public boolean isSendMsg() {
		// A record counts as sent when its sender is the currently logged-in uin, not the stored
		// selfQQ.
		return getSenderUin() == QQ.userData.getSelfUin();
	}

}
