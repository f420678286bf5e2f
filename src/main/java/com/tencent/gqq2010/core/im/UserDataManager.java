/*
 * Static helpers that read, save and delete one account's stored lists and settings: buddy lists
 * by type, recent contacts, QQ group lists, a group-member cache, group info, self info and self
 * options, all through SQLiteManager. Most lists are a main row keyed by the owner's uin plus
 * detail rows that carry the main row's id. Loading reads the main row, then its details. Deleting
 * removes the details before the main row. Recent contacts are stored only as references to
 * detail-row _IDs, so saving them needs the friend and group lists already saved, and loading them
 * needs the user's in-memory friend list, friend hash table and group list already filled.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;

import com.tencent.gqq2010.core.im.UserData.BuddyList;
import com.tencent.gqq2010.core.im.UserData.GroupInfo;
import com.tencent.gqq2010.core.im.UserData.GroupInfoDet;
import com.tencent.gqq2010.core.im.UserData.QGroupList;
import com.tencent.gqq2010.core.im.UserData.SelfInfo;
import com.tencent.gqq2010.core.im.UserData.SelfOption;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UserDataManager {
	/**
	 * Held by saveBuddyList, saveRecentBuddyList and updateBuddyList around their transactions, so
	 * these three buddy-table writes never run at the same time in this class.
	 */
	private static Object buddyListLock = new Object();
	private static Object selfInfoLock = new Object();
	/**
	 * Held only by saveGroupInfo, around its delete-then-insert transaction.
	 */
	private static Object groupInfoLock = new Object();

	// //////////////////////////////////////////////////////////////////////////////////////////
	// single buddy begin //
	public static BuddyRecord getBuddyByUin(long uin) {
		// BuddyRecord(0L) serves as the row template for the query. The query searches every buddy
		// list, and no ordering is given, so when a uin sits in several lists it is not fixed
		// which list's row comes back. Returns null when no row matches.
		List<TableData> l = SQLiteManager.query(new BuddyRecord(0L),
				"qq_buddy_list_detail", null, "uin=?", new String[] { String
						.valueOf(uin) }, null, null, null, null);
		return l.size() > 0 ? (BuddyRecord) l.get(0) : null;
	}

	// single buddy end //
	// //////////////////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////////////////
	// BuddyList(friend list, recent list, black list) operations
	// begin//
	// 先把该buddyList下面的buddy全取出来
	private static List<BuddyRecord> getBuddyList(long buddylistId) {
		// Returns the query result as raw rows for one main-table id; callers treat each element
		// as a BuddyRecord.
		List list = SQLiteManager.query(new BuddyRecord(0L),
				"qq_buddy_list_detail", null, "buddy_list_id=?", new String[] { String
						.valueOf(buddylistId) }, null, null, null, null);
		return list;
	}

	/**
	 * Clears every detail row of one buddy list and returns SQLiteManager.delete's result;
	 * saveBuddyList calls it before re-inserting the list's entries.
	 */
	public static int deleteBuddyRecordByBuddylistId(long buddylistId) {
		return SQLiteManager.delete(new BuddyRecord(0L),
				"qq_buddy_list_detail", "buddy_list_id=?", new String[] { String
						.valueOf(buddylistId) });
	}

	public static void deleteBuddyList(UserData user, long selfUin, String type) {
		BuddyList ori = user.new BuddyList(type);
		// The main row is read first only to learn its id, because detail rows point to it through
		// buddy_list_id.
		BuddyList main = (BuddyList) SQLiteManager.querySingle(ori,
				"qq_buddy_list_main", null, "selfUin=? and type=?", new String[] {
						String.valueOf(selfUin), type });
		if (main != null) {
			// 先删除buddy
			deleteBuddyRecordByBuddylistId(main.id);
			// 再删除buddylist
			SQLiteManager.delete(ori,
					"qq_buddy_list_main", "selfUin=? and type=?", new String[] {
							String.valueOf(selfUin), type });
		}
	}

	// 从friendlist里面删除一个buddy
	public static void deleteBuddyFromList(
			BuddyRecord buddy, BuddyList list) {
		SQLiteManager.delete(buddy, "qq_buddy_list_detail",
				"buddy_list_id=? and uin =?",
				new String[] { String.valueOf(list.getId()),
						String.valueOf(buddy.uin) });
	}

	/**
	 * Returns null when no main row exists for this owner and type; otherwise the list's detail
	 * rows are appended to its vector.
	 */
	public static BuddyList getBuddyList(UserData user, long selfUin, String type) {
		BuddyList ori = user.new BuddyList(type);
		BuddyList buddylist = (BuddyList) SQLiteManager.querySingle(ori,
				"qq_buddy_list_main", null, "selfUin=? and type=?", new String[] {
						String.valueOf(selfUin), type });
		if (buddylist != null) {
			// 拿出该 buddylist下面的所有buddy
			List<BuddyRecord> list = getBuddyList(buddylist.id);
			if (list != null && list.size() > 0)
				buddylist.getVct().addAll(list);
			// Only the type "buddy" (any case) has its loaded entries passed on to SearchDBTools
			// for searching.
			if (buddylist.type.equalsIgnoreCase("buddy")) {
				SearchDBTools.startSearchDB(buddylist.getVct());
			}
		}
		return buddylist;
	}

	// 删除主表和细表
	public static void deleteRecentBuddyList(UserData user, long selfUin) {
		// The type is fixed to "recent", and the dependent rows live in qq_recent_buddy_cache
		// rather than in the buddy detail table.
		BuddyList ori = user.new BuddyList("recent");
		BuddyList main = (BuddyList) SQLiteManager.querySingle(ori,
				"qq_buddy_list_main", null, "selfUin=? and type=?",
				new String[] { String.valueOf(selfUin),
						"recent" });
		if (main != null) {
			SQLiteManager.delete(new RecentBuddyCache(0),
					"qq_recent_buddy_cache", "recentRecordListID=?",
					new String[] { String.valueOf(main.id) });
			SQLiteManager.delete(ori,
					"qq_buddy_list_main", "selfUin=? and type=?", new String[] {
							String.valueOf(selfUin),
							"recent" });
		}
	}

	public static BuddyList getRecentBuddyList(UserData user, long selfUin, String type) {
		BuddyList ori = user.new BuddyList(type);
		BuddyList bl = (BuddyList) SQLiteManager.querySingle(ori,
				"qq_buddy_list_main", null, "selfUin=? and type=?",
				new String[] { String.valueOf(selfUin), type });
		// The vector is replaced with objects taken from the user's own friend and group lists, so
		// the recent list shares instances with them.
		if (bl != null)
			bl.setVct(getRecentBuddyList(user, bl.id, new Vector()));
		return bl;
	}

	/**
	 * Each cache row is resolved by recordType: 1 reads a buddy detail row by _ID and adds the
	 * friend object with that uin from the user's hash table, while 2 reads a group detail row by
	 * _ID and adds the group object with that uin from the user's group list. Other record types,
	 * and rows whose target row is missing, add nothing.
	 */
	private static Vector getRecentBuddyList(UserData user,
			long buddylistRecentId, Vector retlist) {
		List<TableData> l = SQLiteManager.query(new RecentBuddyCache(0),
				"qq_recent_buddy_cache", null, "recentRecordListID=?",
				new String[] { String.valueOf(buddylistRecentId) }, null, null,
				null, null);
		for (TableData td : l) {
			if (td == null || !(td instanceof RecentBuddyCache))
				continue;
			RecentBuddyCache r = (RecentBuddyCache) td;
			// 1: buddy record, 2: qgroup record
			switch (r.recordType) {
			case 1:
				// The first friend entry is used only as the query's row template, so while the
				// friend list is empty every buddy reference is skipped.
				if (user.getFriendList().size() > 0) {
					BuddyRecord rec = (BuddyRecord) SQLiteManager.querySingle(
							(TableData) user.getFriendList().get(0),
							"qq_buddy_list_detail", null, "_ID=?",
							new String[] { String.valueOf(r.recordId) });
					if (rec != null) {
						// 保证friendList里面的bb和recentlist里面的bb是同一个
						BuddyRecord realBb = (BuddyRecord) user
								.getFriendListHashTable().get(rec.getUin());
						retlist.add(realBb);
					}
				}
				break;
			case 2:
				// As with friends, an empty group list means no template is available and every
				// group reference is skipped.
				if (user.getQGroupList().size() > 0) {
					QGroupInfoRecord rec = (QGroupInfoRecord) SQLiteManager
							.querySingle((TableData) user.getQGroupList().get(0),
									"qq_qGroupList_detail", null, "_ID=?",
									new String[] { String.valueOf(r.recordId) });
					if (rec != null) {
						Vector v = user.getQGroupList();
						// A linear scan by uin; the first match is added and the scan stops.
						for (Object qgrec : v) {
							// 把qgrooupList中相同的对象加入。同friendList
							if (((QGroupInfoRecord) qgrec).getUin() == rec.uin) {
								retlist.add(qgrec);
								break;
							}
						}
					}
				}
				break;
			}
		}
		return retlist;
	}

	// buddylist:friendlist,blacklist，一次保存
	public static void saveBuddyList(long selfUin, BuddyList buddyList) {
		// 有transaction，其他线程不能操作数据库了
		synchronized (buddyListLock) {
			SQLiteManager.getWritableDatabase().beginTransaction();
			buddyList.update();
			// Clearing before re-inserting keeps repeated saves of the same list from piling up
			// duplicate detail rows.
			deleteBuddyRecordByBuddylistId(buddyList.getId());
			for (int i = 0; i < buddyList.getVct().size(); i++) {
				CommonBuddyRecord r = (CommonBuddyRecord) buddyList.getVct()
						.get(i);
				if (r instanceof BuddyRecord) {
					BuddyRecord bdrecord = (BuddyRecord) buddyList.getVct().get(i);
					bdrecord.setBuddyListId(buddyList.getId());
					bdrecord.insertTo(SQLiteManager.getWritableDatabase());
				} else if (r instanceof QGroupInfoRecord) {
					QGroupInfoRecord bdrecord = (QGroupInfoRecord) buddyList
							.getVct().get(i);
					bdrecord.setqGroupListId(buddyList.getId());
					bdrecord.insertTo(SQLiteManager.getWritableDatabase());
				}
			}
			SQLiteManager.getWritableDatabase().setTransactionSuccessful();
			SQLiteManager.getWritableDatabase().endTransaction();
		}
		// 更新建立索引
		if (buddyList.type.equalsIgnoreCase("buddy")) {
			SearchDBTools.startSearchDB(buddyList.getVct());
		}
	}

	// recentBuddylist也需要一次保存
	// 最近联系人中会有群，所以需要单独保存
	public static void saveRecentBuddyList(UserData user,
			BuddyList recentbuddyList, BuddyList friendbuddyList,
			QGroupList qq) {
		// Entries are stored as cache rows that hold a detail-row _ID and a recordType (1 for a
		// buddy, 2 for a group), not as copies of the records. For example, a friend with uin
		// 12345 in friend list 7 stores the _ID of the buddy_list_id=7, uin=12345 row. If that row
		// is absent, -1 is stored as the recordId.
		synchronized (buddyListLock) {
			SQLiteManager.getWritableDatabase().beginTransaction();
			recentbuddyList.update();
			// Old cache rows of this recent list are removed first, so the stored references match
			// the current vector rather than adding to earlier saves.
			SQLiteManager.delete(new RecentBuddyCache(0),
					"qq_recent_buddy_cache", "recentRecordListID=?",
					new String[] { String.valueOf(recentbuddyList.getId()) });
			for (int i = 0; i < recentbuddyList.getVct().size(); i++) {
				CommonBuddyRecord r = (CommonBuddyRecord) recentbuddyList
						.getVct().get(i);
				if (r instanceof BuddyRecord) {
					BuddyRecord bdrecord = (BuddyRecord) recentbuddyList.getVct()
							.get(i);
					RecentBuddyCache d = new RecentBuddyCache(0);
					d.recordId = getBuddyRecordIdFromFriendList(friendbuddyList
							.getId(), bdrecord.getUin(), bdrecord);
					d.recordType = 1;
					d.recentRecordListID = recentbuddyList.getId();
					d.insertTo(SQLiteManager.getWritableDatabase());
				} else if (r instanceof QGroupInfoRecord) {
					QGroupInfoRecord bdrecord = (QGroupInfoRecord) recentbuddyList
							.getVct().get(i);
					RecentBuddyCache d = new RecentBuddyCache(0);
					d.recordId = getBuddyRecordIdFromQGroupList(qq.getId(),
							bdrecord.getUin(), bdrecord);
					d.recordType = 2;
					d.recentRecordListID = recentbuddyList.getId();
					d.insertTo(SQLiteManager.getWritableDatabase());
				}
			}
			SQLiteManager.getWritableDatabase().setTransactionSuccessful();
			SQLiteManager.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * Returns the _ID of the detail row for this list id and uin, or -1 when no such row exists;
	 * the record passed in serves only as the query template.
	 */
	private static long getBuddyRecordIdFromFriendList(long listid,
			long friendUin, BuddyRecord record) {
		BuddyRecord rec = (BuddyRecord) SQLiteManager.querySingle(record,
				"qq_buddy_list_detail", null, "buddy_list_id=? and uin=?",
				new String[] { String.valueOf(listid), String.valueOf(friendUin)});
		return rec != null ? rec.get_ID() : -1;
	}

	/**
	 * The group counterpart, matching on qGroupList_id and qGroupUin in the group detail table.
	 */
	private static long getBuddyRecordIdFromQGroupList(long listid,
			long qGroupUin, QGroupInfoRecord record) {
		QGroupInfoRecord rec = (QGroupInfoRecord) SQLiteManager
				.querySingle(record, "qq_qGroupList_detail", null,
						"qGroupList_id=? and qGroupUin=?", new String[] { String
								.valueOf(listid), String.valueOf(qGroupUin)});
		return rec != null ? rec.get_ID() : -1;
	}

	/**
	 * For each entry, only the offinfo, alertname and uinFlagEx columns are updated, on the row
	 * matched by uin and the buddy list id stored on the record; other columns stay as they are.
	 * Every element must be a BuddyRecord, or the cast fails.
	 */
	public static void updateBuddyList(UserData user, BuddyList new_1stOnline) {
		synchronized (buddyListLock) {
			SQLiteManager.getWritableDatabase().beginTransaction();
			for (int i = 0; i < new_1stOnline.getVct().size(); i++) {
				BuddyRecord record = (BuddyRecord) new_1stOnline.getVct().get(i);
				ContentValues cv = new ContentValues();
				cv.put("offinfo", record.getOffInfo());
				cv.put("alertname", record.getAlterName());
				cv.put("uinFlagEx", record.getUinFlagEx());
				SQLiteManager.update(record, "", cv, "uin=? and buddy_list_id=?",
						new String[] { String.valueOf(record.uin),
								String.valueOf(record.getBuddyListId()) });
			}
			SQLiteManager.getWritableDatabase().setTransactionSuccessful();
			SQLiteManager.getWritableDatabase().endTransaction();
		}
	}

	// buddy list operations end//
	// //////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////
	// selfInfo begin//
	public static SelfInfo getSelfInfo(UserData user, long selfUin) {
		SelfInfo ori = user.new SelfInfo();
		// Returns the self-info row for this uin, or null when querySingle finds none.
		SelfInfo selfInfo = (SelfInfo) SQLiteManager.querySingle(ori,
				"qq_selfInfo", null, "uin=?", new String[] { String
						.valueOf(selfUin) });
		return selfInfo;
	}

	public static SelfInfo getFirstSelfInfo(UserData user) {
		// With no where clause, this returns whichever stored self-info row querySingle yields
		// first, regardless of uin.
		SelfInfo s = (SelfInfo) SQLiteManager.querySingle(user.new SelfInfo(),
				"qq_selfInfo", null, null, null);
		return s;
	}

	public static void deleteSelfInfo(UserData user, long selfUin) {
		SelfInfo ori = user.new SelfInfo();
		SQLiteManager.delete(ori, "qq_selfInfo", "uin=?", new String[] { String
				.valueOf(selfUin) });
	}

	// selfInfo end //
	// //////////////////////////////////////////////////////////////////////////////////////////
	public static void saveSelfInfo(UserData user, SelfInfo selfInfo) {
		// Persistence is left entirely to SelfInfo.update().
		selfInfo.update();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// qgrouplist operations begin//
	public static List<QGroupInfoRecord> getQGroupInfoRecordList(
			long qgroupListId) {
		// Reads every detail row of one group list; callers treat each element as a
		// QGroupInfoRecord.
		List list = SQLiteManager.query(new QGroupInfoRecord(
				0L), "qq_qGroupList_detail", null, "qGroupList_id=?",
				new String[] { String.valueOf(qgroupListId) }, null, null, null,
				null);
		return list;
	}

	public static int deleteQGroupInfoRecordByQgroupListId(long qgroupListId) {
		return SQLiteManager.delete(new QGroupInfoRecord(0L),
				"qq_qGroupList_detail", "qGroupList_id=?", new String[] { String
						.valueOf(qgroupListId) });
	}

	public static QGroupList getQGroupList(UserData user, long selfUin) {
		QGroupList ori = user.new QGroupList();
		// The group list's main row is keyed by a uin column, unlike buddy lists, which use
		// selfUin and type.
		QGroupList qgroupList = (QGroupList) SQLiteManager.querySingle(ori,
				"qq_qGroupList_main", null, "uin=?", new String[] { String
						.valueOf(selfUin) });
		if (qgroupList != null) {
			List<QGroupInfoRecord> qgroupinfoReclist = getQGroupInfoRecordList(qgroupList
					.getId());
			qgroupList.getVct().addAll(qgroupinfoReclist);
		}
		return qgroupList;
	}

	public static void deleteQGroupList(UserData user, long selfUin) {
		QGroupList ori = user.new QGroupList();
		QGroupList main = (QGroupList) SQLiteManager.querySingle(ori,
				"qq_qGroupList_main", null, "uin=?", new String[] { String
						.valueOf(selfUin) });
		if (main != null) {
			// 先删组员
			deleteQGroupInfoRecordByQgroupListId(main.getId());
			// 再删群
			SQLiteManager.delete(ori, "qq_qGroupList_main", "uin=?", new String[] { String
					.valueOf(selfUin) });
		}
	}

	/**
	 * Sets the owner uin, saves the main row through update(), then saves each record through its
	 * own update() after tagging it with the main row's id. Existing detail rows are not cleared
	 * first, and this method takes no lock.
	 */
	public static void saveQGroupList(long selfUin, QGroupList QGroupInfoList) {
		SQLiteManager.getWritableDatabase().beginTransaction();
		QGroupInfoList.uin = selfUin;
		QGroupInfoList.update();
		for (int i = 0; i < QGroupInfoList.getVct().size(); i++) {
			QGroupInfoRecord record = (QGroupInfoRecord) QGroupInfoList.getVct()
					.get(i);
			record.setqGroupListId(QGroupInfoList.getId());
			record.update();
		}
		SQLiteManager.getWritableDatabase().setTransactionSuccessful();
		SQLiteManager.getWritableDatabase().endTransaction();
	}

	// qgroupList operations end//
	// //////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////
	public static void getQgroupCache(Vector vector) {
		// Appends every qq_qGroupCache row to the caller's vector without clearing it, so existing
		// elements stay in front.
		QGroupMember dao = new QGroupMember(0L);
		List<TableData> list = SQLiteManager.query(dao,
				"qq_qGroupCache", null, null,
				null, null, null, null, null);
		for (TableData bdAdd : list) {
			QGroupMember res = (QGroupMember) bdAdd;
			vector.add(res);
		}
	}

	/**
	 * Replaces the whole cache: rows are cleared through QGroupMember.delete(), then each element
	 * is added, inside one transaction. Elements must be QGroupMember.
	 */
	public static void setQgroupCache(Vector vector) {
		SQLiteManager.getWritableDatabase().beginTransaction();
		QGroupMember.delete();
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			QGroupMember res = (QGroupMember) it.next();
			SQLiteManager.add(res); 
		}
		SQLiteManager.getWritableDatabase().setTransactionSuccessful();
		SQLiteManager.getWritableDatabase().endTransaction();
	}

	// /////////////////////////////////////////////////////////////////////////

	// group info operations begin//
	public static GroupInfo getGroupInfo(UserData user, long selfUin) {
		GroupInfo ori = user.new GroupInfo();
		// Detail row i fills index i of the groupSeq, groupNo, groupName and groupUinNum arrays.
		// For example, three detail rows fill indexes 0 to 2. The arrays on the loaded object must
		// be at least as long as the number of detail rows.
		GroupInfo groupInfo = (GroupInfo) SQLiteManager.querySingle(ori,
				"qq_groupInfo_main", null, "uin=?", new String[] { String
						.valueOf(selfUin) });
		if (groupInfo != null) {
			GroupInfoDet oriDet = user.new GroupInfoDet();
			List<TableData> detList = SQLiteManager.query(oriDet,
					"qq_groupInfo_detail", null, "groupinfo_id=?", new String[] { String
							.valueOf(groupInfo.id) }, null, null, null, null);
			for (int i = 0; i < detList.size(); i++) {
				GroupInfoDet det = (GroupInfoDet) detList.get(i);
				groupInfo.groupSeq[i] = det.groupSeq;
				groupInfo.groupNo[i] = det.groupNo;
				groupInfo.groupName[i] = det.groupName;
				groupInfo.groupUinNum[i] = det.groupUinNum;
			}
			return groupInfo;
		}
		return null;
	}

	// user对象应该使用的就是用户登录的账号
	public static void deleteGroupInfo(UserData user, long selfUin) {
		// Details are removed by groupinfo_id and the main row by its _ID, both taken from the
		// main row found for selfUin.
		GroupInfo ori = user.new GroupInfo();
		GroupInfo oldInfo = (GroupInfo) SQLiteManager.querySingle(ori,
				"qq_groupInfo_main", null, "uin=?", new String[] { String
						.valueOf(selfUin) });
		if (oldInfo != null) {
			SQLiteManager.delete(ori, "qq_groupInfo_detail",
					"groupinfo_id=?", new String[] { String.valueOf(oldInfo.id) });
			SQLiteManager.delete(ori, "qq_groupInfo_main", "_ID=?",
					new String[] { String.valueOf(oldInfo.id) });
		}
	}

	// 群信息
	public static void saveGroupInfo(UserData user, GroupInfo groupInfo) {
		// 有transaction，其他线程不能操作数据库了
		synchronized (groupInfoLock) {
			SQLiteManager.getWritableDatabase().beginTransaction();
			// The old info is found through user.getSelfUin(), not through groupInfo, so the new
			// row replaces the logged-in account's previous one. The id returned by add becomes
			// groupInfo.id, narrowed to int.
			deleteGroupInfo(user, user.getSelfUin());
			groupInfo.id = (int) SQLiteManager.add(groupInfo);
			// groupName's length sets the detail-row count, so groupNo, groupUinNum and groupSeq
			// must be at least that long.
			int size = groupInfo.groupName.length;
			for (int i = 0; i < size; i++) {
				GroupInfoDet groupInfoDet = user.new GroupInfoDet();
				groupInfoDet.groupInfoId = groupInfo.id;
				groupInfoDet.groupName = groupInfo.groupName[i];
				groupInfoDet.groupNo = groupInfo.groupNo[i];
				groupInfoDet.groupUinNum = groupInfo.groupUinNum[i];
				groupInfoDet.groupSeq = groupInfo.groupSeq[i];
				SQLiteManager.add(groupInfoDet);
			}
			SQLiteManager.getWritableDatabase().setTransactionSuccessful();
			SQLiteManager.getWritableDatabase().endTransaction();
		}
	}

	// group info operations end//
	// //////////////////////////////////////////////////////////////////////////////////////////

	// self option operations begin//
	public static SelfOption getSelfOption(UserData user, long selfUin) {
		SelfOption ori = user.new SelfOption();
		// Returns the option row stored for this uin, or null when querySingle finds none.
		SelfOption selfOption = (SelfOption) SQLiteManager.querySingle(ori,
				"qq_selfOption", null, "uin=?", new String[] { String
						.valueOf(selfUin) });
		return selfOption;
	}

	// self option operations end//
	// //////////////////////////////////////////////////////////////////////////////////////////
}
