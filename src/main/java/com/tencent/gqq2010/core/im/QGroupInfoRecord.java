/*
 * Holds one chat group's details, its member list and a buffer of messages not yet saved, and
 * stores the details as a row of qq_qGroupList_detail. update() tries an UPDATE keyed by group uin
 * and qGroupListId, and falls back to insertTo when no row matched. readFrom builds a separate
 * record from a cursor row instead of filling this one. Incoming messages enter through
 * appendUnsavedMsg, newest first, are counted by setHasUnReadedMsg, and are handed out and emptied
 * by getMsgToShow. A static member cache, shared by all groups, keeps recently seen members in
 * least-recently-used order.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Vector;

public class QGroupInfoRecord extends CommonBuddyRecord  implements TableData{
	public void update() {
		ContentValues cv=new ContentValues();
		cv.put("qGroupCode", getGroupCode());
		cv.put("groupType", getGroupType());
		cv.put("groupName", getName());
		cv.put("groupFace", getFace());
		cv.put("constructorUin", getConstructorUin());
		cv.put("groupIsGroupInfoAndMemberListFinished", isGroupInfoAndMemberListFinished);
		// The row is matched on both uin and qGroupListId, so these two columns are never
		// rewritten here; zero matched rows means the row does not exist yet, and insertTo creates
		// it and records the new _ID.
		int updateRows = SQLiteManager.update(this, "qq_qGroupList_detail", cv, "qGroupUin=? and qGroupList_id=?", new String[] {String.valueOf(uin),String.valueOf(qGroupListId)});
		if (updateRows==0)
		{
			insertTo(SQLiteManager.getWritableDatabase());
		}
	}
	public Long getqGroupListId() {
		return qGroupListId;
	}
	public void setqGroupListId(Long qGroupListId)
	{
		this.qGroupListId = qGroupListId;
	}
	/**
	 * 群号码
	 */
	public long getGroupCode() {
		return groupCode;
	}
	/**
	 * 设置群号码
	 * @param groupCode
	 */
	protected void setGroupCode(long groupCode) {
		this.groupCode = groupCode;
	}
	
	public String getGroupFingerMemo() {
		return (groupFingerMemo == null) ? "" : groupFingerMemo;
	}
	/**
	 * Always builds a fresh record for the uin; nothing is looked up or reused.
	 */
	public static QGroupInfoRecord gerRecord(long groupUin)
	{
		
			return new QGroupInfoRecord(groupUin);		
 
	}
	protected void setGroupFingerMemo(String groupFingerMemo) {
		this.groupFingerMemo = groupFingerMemo;	
	}
	public String getGroupMemo() {
		return (groupMemo == null) ? "" : groupMemo;
	}
	protected void setGroupMemo(String groupMemo) {
		this.groupMemo = groupMemo;
	}	
	@Override
	public String getName() {		
		return (groupName == null || groupName.length()==0) ? "" : groupName;
	}
	protected void  setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public byte getGroupType() {
		return groupType;
	}
	protected void setGroupType(byte groupType) {
		this.groupType = groupType;
	}
	/**
	 * qGroupListId 对应qq_qGroupList表的_id
	 */
	private Long qGroupListId=0L;
	private long groupCode;  //群号码
	private String groupFingerMemo;  //群公告内容，被指定的群成员有权修改
	private String groupMemo;        //群备注，只有群主可以修改

	public static final byte GROUP_TYPE_VIP = 0;     //V群
	public static final byte GROUP_TYPE_NORMAL = 1;  //普通群
	public static final byte GROUP_TYPE_TEMP = 2;    //临时群	
	public static final byte OPEN_GROUP_MSG = 1;
	public static final byte CLOSE_GROUP_MSG = 0; //屏蔽群消息
	
	private byte groupMask = 0;   //屏蔽掩码	 
	private byte groupType = GROUP_TYPE_NORMAL;  //群类型
	private String groupName = "";        //群名称	
	/**
	 * Static, so one cache is shared by every group; index 0 holds the entry touched longest ago
	 * and the end holds the newest.
	 */
	static Vector memberCache = new Vector(QGroupInfoRecord.MEMBER_CACHE_SIZE +1);     //QGroupMember类型	
	protected boolean isGroupInfoAndMemberListFinished = false; //是否群资料和成员列表都齐全
	private long[] memberList;    //群成员QQ号码列表	
	private long _ID;
	/**
	 * get_ID 对应表qq_qGroupList_detail的_id
	 */
	public long get_ID() {
		return _ID;
	}

	public static final int MEMBER_CACHE_SIZE = 100;
	protected QGroupInfoRecord(long groupUin) {
		uin = groupUin;
		// Every group record is tagged with record type 5 in the base class.
		super.setRecordType((short) 5);
	}	
	private long constructorUin;      //群建立者UIN	
	
	private int newMsgNum = 0;
	
	public byte getGroupMask() {
		return groupMask;
	}
	/**
	 * @return 掩码是否有变化
	 */
	protected boolean setGroupMask(byte groupMask) {
		if (this.groupMask == groupMask) {
			return false;
		}
		this.groupMask = groupMask;
		return true;
	}
	@Override
	protected void appendUnsavedMsg(MsgRecord msg) {
		synchronized (unsavedMsg) {
			// New messages go in at index 0, so the last element is the oldest; with 100 already
			// stored, the 101st removes index 99 before being inserted at the front.
			if (unsavedMsg.size() >= 100) {
				// 存储上限为100条
				unsavedMsg.removeElementAt(unsavedMsg.size() - 1);
			}
			unsavedMsg.insertElementAt(msg, 0);
		}
	}

	@Override
	public synchronized void setHasUnReadedMsg() {
		super.setHasUnReadedMsg();
		newMsgNum++;
		// The counter stops at 100, so 150 arrivals still report 100 unread.
		if (newMsgNum >= 100) {
			newMsgNum = 100;
		}
	}

	@Override
	public Vector getMsgToShow() {
		// 获取所有将要显示的消息列表(包括已读和未读)
		synchronized (unsavedMsg) {
			// The copy is made before clearUnreadedMsgs empties the buffer, so the caller gets the
			// messages, while a second call returns an empty Vector until new ones arrive.
			clearUnloadMark();
			Vector tmp = new Vector(unsavedMsg.size());
			for (int i = 0; i < unsavedMsg.size(); ++i) {
				tmp.addElement(unsavedMsg.elementAt(i));
			}
			clearUnreadedMsgs();
			return tmp;
		}
	}

	public void clearUnloadMark() {
		hasUnReadedMsg = false;
		newMsgNum = 0;
		QQ.msgController.removeUnreadedBuddy(this);
	}

	@Override
	public Vector<MsgRecord> getHistoryMsg() {
		return QQ.userData.getMsgVct(getUin());
	}	
	public void saveUnsavedMsg() {
		synchronized (unsavedMsg) {
			if (unsavedMsg.size() != 0) {
				QQ.userData.appendNewMsg(uin, unsavedMsg);
			}
		}
	}

	public void saveFirstMsg() {
		synchronized (unsavedMsg) {
			if (unsavedMsg.size() != 0) {
				Vector<MsgRecord> v = new Vector<MsgRecord>(1);
				// Because messages are inserted at the front, firstElement is the newest message,
				// and only that one is saved.
				v.add((MsgRecord) unsavedMsg.firstElement());
				QQ.userData.appendNewMsg(uin, v);
			}
		}
	}

	public void clearUnreadedMsgs() {
		synchronized (unsavedMsg) {
			unsavedMsg.clear();
		}
	}
	
	public int getUnreadedMsgNum() {
		// The count is reported only while the unread flag is set, so a leftover newMsgNum reads
		// as 0 after the flag is cleared.
		return (hasUnReadedMsg) ? newMsgNum : 0;
	}
	
	public long getConstructorUin() {
		return constructorUin;
	}
	protected void setConstructorUin(long constructorUin) {
		this.constructorUin = constructorUin;
	}
	
	public static synchronized void addMemberCache(long uin, short face, String nickName) {
		QGroupMember member = new QGroupMember(uin);
		member.nickName = (nickName == null) ? "" : nickName;
		member.faceID = face;
		// QGroupMember equality compares only uin, so an older entry for the same uin is found and
		// dropped whatever its nickname or face; re-adding it moves it to the end. When the cache
		// is full at 100, index 0, the least recently used entry, is evicted, so the size stays at
		// 100.
		if(memberCache.contains(member)){
			memberCache.removeElement(member);
		}
		if (memberCache.size() >= MEMBER_CACHE_SIZE) {
			memberCache.removeElementAt(0);
		}
		memberCache.addElement(member);
	}	
	
	public static synchronized QGroupMember getMemberCache(long uin) {
         // The probe carries only the uin, which is all equals compares; a hit is moved to the end
         // so that it is evicted last.
         QGroupMember member = new QGroupMember(uin);        
         int index = memberCache.indexOf(member);
         if (index == -1) {
             return null;
         }
         else
         {
        	 member = (QGroupMember)memberCache.elementAt(index);
        	 memberCache.removeElementAt(index);
        	 memberCache.addElement(member);
        	 return member;
         }
	}
	public long[] getMemberList() {		
		// The empty array is returned but not stored, so memberList stays null until setMemberList
		// is called.
		return (memberList == null) ? new long[0] : memberList;
	}

	public void setMemberList(long[] memberList) {
		 this.memberList = memberList;		
	}
	
	@Override
	public short getFace() {
		short retrunVar=0;
		// The face is derived from mask and type rather than from the stored face field: mask 0
		// gives -100; otherwise type 0 (GROUP_TYPE_VIP) gives -102; anything else gives -101.
		// insertTo and update write this derived value into groupFace.
		if (getGroupMask() == 0)
		{
			retrunVar = -100;
		}else if (getGroupType()==0)
		{
			retrunVar = -102;
		}else 
		{
			retrunVar = -101;
		}
		return retrunVar;
	}
	@Override
	public int getUnreadMsgNum() {
		return getUnreadedMsgNum();
	}
	@Override
	public void checkStructure(SQLiteDatabase db) {
		// Creates the detail table only if it does not exist; existing columns are left as they
		// are.
		db.execSQL("CREATE TABLE IF NOT EXISTS qq_qGroupList_detail (_ID INTEGER PRIMARY KEY AUTOINCREMENT" +
				" NOT NULL,qGroupList_id INTEGER,qGroupUin INTEGER,qGroupCode INTEGER,groupType INTEGER,groupName INTEGER,groupFace INTEGER,constructorUin INTEGER,groupIsGroupInfoAndMemberListFinished INTEGER);");
		
	}
	@Override
	public long insertTo(SQLiteDatabase db) {
	
		ContentValues cv=new ContentValues();
		cv.put("qGroupList_id", qGroupListId);
		cv.put("qGroupUin", getUin());
		cv.put("qGroupCode", getGroupCode());
		cv.put("groupType", getGroupType());
		cv.put("groupName", getName());
		cv.put("groupFace", getFace());
		cv.put("constructorUin", getConstructorUin());
		cv.put("groupIsGroupInfoAndMemberListFinished", isGroupInfoAndMemberListFinished);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value becomes
		// this record's _ID.
		_ID= db.insert("qq_qGroupList_detail", null, cv);
		return _ID;
	}
	@Override
	public TableData readFrom(Cursor csr) {
		// The uin passed to the constructor is replaced by the stored qGroupUin. Unread state,
		// messages, group mask and member list are not part of the row, so they start at their
		// defaults.
		QGroupInfoRecord reg=new QGroupInfoRecord(0);
		reg._ID=csr.getLong(csr.getColumnIndex("_ID"));
		reg.qGroupListId=csr.getLong(csr.getColumnIndex("qGroupList_id"));
		reg.uin=csr.getLong(csr.getColumnIndex("qGroupUin"));
		reg.groupCode=csr.getLong(csr.getColumnIndex("qGroupCode"));
		reg.groupType=(byte)csr.getInt(csr.getColumnIndex("groupType"));
		reg.groupName=csr.getString(csr.getColumnIndex("groupName"));
		reg.face=(short)csr.getInt(csr.getColumnIndex("groupFace"));
		reg.constructorUin=csr.getLong(csr.getColumnIndex("constructorUin"));
		// ContentValues stores the boolean as 1 or 0, so only 1 reads back as true.
		reg.isGroupInfoAndMemberListFinished=(csr.getInt(csr.getColumnIndex("groupIsGroupInfoAndMemberListFinished"))==1);
		return reg;
	}
	public void setUnreadMsgNum(int newMsgNum) {
		// Unlike setHasUnReadedMsg, this setter applies no upper limit of 100.
		this.newMsgNum = newMsgNum;
	}
}
