/*
 * Holds the state of one account in memory: self info, notice options, friend, recent and black
 * lists, the QGroup list and the buddy groups. Nearly every setter writes its change through to
 * SQLite at once by calling the update of SelfInfo or SelfOption. Those updates do nothing while
 * the uin is 0, which is the state after initDefault. setUserInfo switches accounts by loading the
 * stored rows of the new uin. loadAllList and saveAllList move the lists through UserDataManager.
 * Messages are not kept here; they are written to and paged from the SD-card database, keyed by
 * self uin and peer uin.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The data of the logged-in account: its lists, buddy groups, messages, self info and options.
 * Saved accounts are the ones GlobalData remembers; each keeps its own rows (qq_selfInfo,
 * qq_selfOption, lists) keyed by its uin and written through UserDataManager.
 */
public class UserData {
	// bits of SelfInfo.finishFlags: which downloads after login are complete
	private static final int FINISH_LIST = 1;
	/**
	 * The flags are distinct bits so several can be OR-ed into finishFlags; listFinished, for
	 * example, sets 1 | 2 = 3.
	 */
	private static final int FINISH_QGROUP_LIST = 2;
	private static final int FINISH_GROUP_INFO = 4;
	private static final int FINISH_SIMPLE_INFO = 8;
	private static final int FINISH_MEMO = 16;
	private static final int FINISH_FLAG = 32;
	private static final int FINISH_OFF_INFO = 64;

	// message-mask types sent with the client setting: pairs of (type, 1 blocked / 0 allowed)
	private static final byte MSG_MASK_MAIL = 1;
	private static final byte MSG_MASK_QZONE = 2;
	private static final byte MSG_MASK_BUDDY_LOGIN = 3;

	private static final long SERVER_10000 = 10000L;

	/**
	 * These list objects are replaced, not cleared, by initDefault and loadAllList. A caller
	 * holding an old BuddyList does not see the new one.
	 */
	public BuddyList friendList;
	public BuddyList recentList;
	public BuddyList blackList;
	private QGroupList qGroupList;
	private GroupInfo groupInfo;
	private SelfInfo selfInfo;
	private SelfOption selfOption;
	private Vector smsPhoneFriendList = new Vector();
	private Vector bufferedMsg = new Vector();
	/**
	 * Set by selfDetailsFinished and cleared on an account switch, so getSelfDetails passes null
	 * until the details of the current account arrive.
	 */
	private GetInfoEchoMsg selfDetails;
	/**
	 * A snapshot taken by saveCurSettings; both stay null until it runs and are reset by
	 * initDefault.
	 */
	private boolean[] preSettings;
	private long[] preGrpMasks;

	public UserData() {
		initDefault();
	}

	/**
	 * Forgets the current account: empty lists and groups, no self info.
	 */
	public void initDefault() {
		// All objects are built new with uin 0. Because SelfInfo.update and SelfOption.update
		// return early for uin <= 0, nothing reaches the database until an account is set.
		selfInfo = new SelfInfo();
		selfOption = new SelfOption();
		friendList = new BuddyList("buddy");
		recentList = new BuddyList("recent");
		blackList = new BuddyList("black");
		qGroupList = new QGroupList();
		groupInfo = new GroupInfo();
		smsPhoneFriendList = new Vector();
		bufferedMsg = new Vector();
		selfDetails = null;
		preSettings = null;
		preGrpMasks = null;
	}

	// ----------------------------------------------------------------- account

	public long getSelfUin() {
		return selfInfo.uin;
	}

	public void setUserInfo(long uin, String password, boolean save, boolean def, boolean auto) {
		// Stored rows are loaded only when the uin changes. A uin with no stored rows gets fresh
		// objects carrying just the uin, and the update calls below then insert its rows. Example:
		// going from 0 to 12345 with nothing stored gives a new SelfInfo whose update matches no
		// row and adds one.
		if (uin != selfInfo.uin) {
			SelfInfo stored = UserDataManager.getSelfInfo(this, uin);
			selfInfo = stored != null ? stored : new SelfInfo();
			selfInfo.uin = uin;
			SelfOption option = UserDataManager.getSelfOption(this, uin);
			selfOption = option != null ? option : new SelfOption();
			selfOption.uin = uin;
			// The details belonged to the previous account.
			selfDetails = null;
		}
		selfInfo.password = password == null ? "" : password;
		selfInfo.saveFlag = save;
		selfInfo.autoFlag = auto;
		// The recent user is recorded on every call, while the default account changes only when
		// def is set.
		QQ.globalSettings.setRecentUser(uin);
		if (def) {
			QQ.globalSettings.setDefaultUserDB(uin);
		}
		selfInfo.update();
		selfOption.update();
	}

	/**
	 * The offline start: the login flags (QQ.LOGIN_STATUS_*) also give the hide-login state, the
	 * group-message mask and the hints.
	 */
	public void setUserInfo(long uin, String password, boolean save, boolean def, boolean auto,
			short state) {
		setUserInfo(uin, password, save, def, auto);
		// The invisible bit stores 40 and its absence stores 10. Example: a state with only
		// LOGIN_STATUS_VIBRATE set gives hideLogin 10, maskFlag false and vibrateHint true, with
		// the other hints false.
		selfInfo.hideLogin = (state & QQ.LOGIN_STATUS_INVISIBLE) != 0 ? (short) 40 : (short) 10;
		selfInfo.maskFlag = (state & QQ.LOGIN_STATUS_IGNORE_QGROUP_MSG) != 0;
		setOtherUserInfo((state & QQ.LOGIN_STATUS_VIBRATE) != 0,
				(state & QQ.LOGIN_STATUS_PHONIC_PIC) != 0, (state & QQ.LOGIN_STATUS_MAIL) != 0,
				(state & QQ.LOGIN_STATUS_QZONE) != 0, (state & QQ.LOGIN_STATUS_BUDDY_LOGIN) != 0,
				(state & QQ.LOGIN_STATUS_QUIET) != 0);
		// A second write is needed because hideLogin and maskFlag changed after the write inside
		// the first setUserInfo.
		selfInfo.update();
	}

	public void setOtherUserInfo(boolean vibrate, boolean phonicPic, boolean mail, boolean qzone,
			boolean buddyLogin, boolean quiet) {
		selfOption.vibrateHint = vibrate;
		selfOption.phonicPicHint = phonicPic;
		selfOption.mailHint = mail;
		selfOption.qzoneHint = qzone;
		selfOption.buddyLoginHint = buddyLogin;
		selfOption.quietHint = quiet;
		selfOption.update();
	}

	public short getCurrentStatus() {
		return selfInfo.status;
	}

	public void setCurrentStatus(short status) {
		// As with the other setters here, the whole row is rewritten at once; with no account set
		// the write is skipped.
		selfInfo.status = status;
		selfInfo.update();
	}

	public void setUserHideLogin(short state) {
		selfInfo.hideLogin = state;
		selfInfo.update();
	}

	public short getSelfHideLogin() {
		return selfInfo.hideLogin;
	}

	public String getPassWord() {
		return selfInfo.password;
	}

	public boolean getSaveFlag() {
		return selfInfo.saveFlag;
	}

	public void setSaveFlag(boolean save) {
		selfInfo.saveFlag = save;
		selfInfo.update();
	}

	public void setAutoFlag(boolean auto) {
		selfInfo.autoFlag = auto;
		selfInfo.update();
	}

	public boolean isDefaultUserUin() {
		return selfInfo.uin > 0 && QQ.globalSettings.getDefaultUserUin() == selfInfo.uin;
	}

	/**
	 * Makes uin the default account, with its password saved and gui as its 3g sid.
	 */
	public void setDefaultUserInfo(long uin, String password, String gui) {
		// The current account's own object is edited in place, so that its next update cannot
		// write the old password back over this change.
		SelfInfo info = uin == selfInfo.uin ? selfInfo : UserDataManager.getSelfInfo(this, uin);
		if (info == null) {
			info = new SelfInfo();
			info.uin = uin;
		}
		info.password = password == null ? "" : password;
		info.saveFlag = true;
		info.sid3g = gui;
		info.sid3gTime = System.currentTimeMillis();
		info.update();
		QQ.globalSettings.setDefaultUserDB(uin);
	}

	public void clearDefaultUserInfo() {
		QQ.globalSettings.clearDefaultUserDB();
	}

	/**
	 * {uin, 3g sid} of the default account; the sid is "" when none is stored.
	 */
	public String[] getDefault3gSidUIN() {
		long uin = QQ.globalSettings.getDefaultUserUin();
		SelfInfo info = uin == selfInfo.uin ? selfInfo : UserDataManager.getSelfInfo(this, uin);
		// A default account with no stored info, or no sid, gives "" for the sid.
		String sid = info != null && info.sid3g != null ? info.sid3g : "";
		return new String[] { String.valueOf(uin), sid };
	}

	/**
	 * Fills the arrays with the saved accounts, the default one first, as far as the arrays go.
	 * An account whose password is not saved gets "". Returns false when none is saved.
	 */
	public boolean getSavedUser(long[] uins, String[] pwds, int[] userSettings, byte[] genders,
			byte[][] faceDatas, short[] sysFaces) {
		// At most uins.length accounts are returned, so the other arrays must be at least that
		// long.
		SelfInfo[] infos = getSavedUserInfos(uins.length);
		for (int i = 0; i < infos.length; i++) {
			fillSavedUser(infos[i], i, uins, pwds, userSettings, genders, faceDatas);
			sysFaces[i] = infos[i].face;
		}
		return infos.length > 0;
	}

	/**
	 * As above, with each account's nickname instead of its system face.
	 */
	public boolean getSavedUser(long[] uins, String[] pwds, int[] userSettings, byte[] genders,
			byte[][] faceDatas, String[] nicks) {
		SelfInfo[] infos = getSavedUserInfos(uins.length);
		for (int i = 0; i < infos.length; i++) {
			fillSavedUser(infos[i], i, uins, pwds, userSettings, genders, faceDatas);
			nicks[i] = infos[i].nick;
		}
		return infos.length > 0;
	}

	/**
	 * The default account comes first when there is one, then the other accounts in GlobalData
	 * order, with the default skipped so it does not appear twice. An account with no stored row
	 * gets a blank SelfInfo holding only its uin. Example: default 200, accounts 100, 200, 300 and
	 * max 2 give the order 200, 100, 300, and infos for 200 and 100.
	 */
	private SelfInfo[] getSavedUserInfos(int max) {
		List<Long> order = new ArrayList<Long>();
		long def = QQ.globalSettings.getDefaultUserUin();
		if (def > 0) {
			order.add(def);
		}
		for (GlobalData.Account account : QQ.globalSettings.accounts) {
			if (account.uin != def) {
				order.add(account.uin);
			}
		}
		List<SelfInfo> infos = new ArrayList<SelfInfo>();
		for (int i = 0; i < order.size() && infos.size() < max; i++) {
			long uin = order.get(i);
			SelfInfo info = uin == selfInfo.uin ? selfInfo : UserDataManager.getSelfInfo(this,
					uin);
			if (info == null) {
				info = new SelfInfo();
				info.uin = uin;
			}
			infos.add(info);
		}
		return infos.toArray(new SelfInfo[infos.size()]);
	}

	private void fillSavedUser(SelfInfo info, int i, long[] uins, String[] pwds,
			int[] userSettings, byte[] genders, byte[][] faceDatas) {
		uins[i] = info.uin;
		// The password is only handed out for an account that saves it.
		pwds[i] = info.saveFlag ? info.password : "";
		SelfOption option = info.uin == selfOption.uin ? selfOption : UserDataManager
				.getSelfOption(this, info.uin);
		// A missing option row counts as all hints off, with showPicHint on, as a new SelfOption
		// holds.
		userSettings[i] = getUserSetting(info, option != null ? option : new SelfOption());
		genders[i] = info.gender;
		faceDatas[i] = info.customFace;
	}

	private static int getUserSetting(SelfInfo info, SelfOption option) {
		return QQ.getUserSetting(info.hideLogin, info.saveFlag, info.autoFlag, info.maskFlag,
				option.vibrateHint, option.phonicPicHint, option.mailHint, option.qzoneHint,
				option.buddyLoginHint, option.quietHint);
	}

	public int getCurrentUserSetting() {
		return getUserSetting(selfInfo, selfOption);
	}

	/**
	 * Forgets the saved login of uin: it leaves the saved accounts and its password is dropped.
	 * Returns false when uin was not saved.
	 */
	public boolean clearLoginInfoByUin(long uin) {
		GlobalData global = QQ.globalSettings;
		// An account that GlobalData does not know counts as not saved.
		if (global.isNewAccount(uin)) {
			return false;
		}
		global.removeAccount(uin);
		// The shortened account list is saved at once so the removal persists.
		global.saveAccounts(global.accounts);
		SelfInfo info = uin == selfInfo.uin ? selfInfo : UserDataManager.getSelfInfo(this, uin);
		if (info != null) {
			// Clearing saveFlag also makes the next write store "" in the pwd column (see
			// SelfInfo.getValues).
			info.saveFlag = false;
			info.autoFlag = false;
			info.update();
		}
		return true;
	}

	/**
	 * With isDelAllRecords the account's history, lists and info go too, but only when pw is its
	 * password; otherwise nothing changes and false is returned.
	 */
	public boolean clearLoginInfoByUin(long uin, boolean isDelAllRecords, String pw) {
		if (!isDelAllRecords) {
			return clearLoginInfoByUin(uin);
		}
		SelfInfo info = uin == selfInfo.uin ? selfInfo : UserDataManager.getSelfInfo(this, uin);
		// A stored password of "" never matches, so an account without a saved password cannot
		// have its records deleted this way.
		if (info == null || pw == null || info.password == null || info.password.length() == 0
				|| !info.password.equals(pw)) {
			return false;
		}
		// The result is not checked: the records are deleted even when the account had already
		// left the saved list.
		clearLoginInfoByUin(uin);
		MsgRecord.deleteMsg(uin);
		UserDataManager.deleteBuddyList(this, uin, "buddy");
		UserDataManager.deleteBuddyList(this, uin, "black");
		UserDataManager.deleteRecentBuddyList(this, uin);
		UserDataManager.deleteQGroupList(this, uin);
		UserDataManager.deleteGroupInfo(this, uin);
		UserDataManager.deleteSelfInfo(this, uin);
		// A new SelfOption is passed only so SQLiteManager has the table's TableData; the uin
		// selects the row.
		SQLiteManager.delete(new SelfOption(), "qq_selfOption", "uin=?",
				new String[] { String.valueOf(uin) });
		return true;
	}

	public String get3gSid() {
		return selfInfo.sid3g;
	}

	public long get3gSidTimeStamp() {
		return selfInfo.sid3gTime;
	}

	public void setUser3gSid(String sid) {
		selfInfo.sid3g = sid;
		selfInfo.sid3gTime = System.currentTimeMillis();
		selfInfo.update();
	}

	public byte[] getSelfKsid() {
		return selfInfo.ksid;
	}

	public void setSelfKsid(byte[] ksid) {
		selfInfo.ksid = ksid;
		selfInfo.update();
	}

	/**
	 * The pushes this account blocks, as (type, flag) byte pairs for the client setting.
	 */
	public byte[] getMsgMask() {
		// Six bytes in (type, flag) order. Example: mail hint on and the others off give 1, 1, 2,
		// 0, 3, 0.
		return new byte[] { MSG_MASK_MAIL, (byte) (selfOption.mailHint ? 1 : 0),
				MSG_MASK_QZONE, (byte) (selfOption.qzoneHint ? 1 : 0), MSG_MASK_BUDDY_LOGIN,
				(byte) (selfOption.buddyLoginHint ? 1 : 0) };
	}

	public long getListLastModify() {
		return selfInfo.listLastModify;
	}

	public void setListLastModify(long time) {
		selfInfo.listLastModify = time;
		selfInfo.update();
	}

	/**
	 * Reads the widget's account info with the widget's context; null when uin has none.
	 */
	public static SelfInfo getUserFaceForWidget(Context context, long uin) {
		Context old = SQLiteManager.getContext();
		// SQLiteManager opens the database with the widget's context for this one read, and the
		// previous context is put back afterwards.
		SQLiteManager.setTmpContext(context);
		// A throwaway UserData is used so the state of the current account is not touched.
		SelfInfo info = UserDataManager.getSelfInfo(new UserData(), uin);
		SQLiteManager.setTmpContext(old);
		return info;
	}

	// ----------------------------------------------------------------- lists

	public Vector getFriendList() {
		return friendList.getVct();
	}

	public Hashtable getFriendListHashTable() {
		return friendList.hashtable;
	}

	public Vector getRecentList() {
		return recentList.getVct();
	}

	public Vector getBlackList() {
		return blackList.getVct();
	}

	public Vector getSmsPhoneFriendList() {
		return smsPhoneFriendList;
	}

	public Vector getQGroupList() {
		return qGroupList.getVct();
	}

	public BuddyRecord getBuddyByUinFromFriendList(long uin) {
		// This looks up the hashtable, which setVct rebuilds from the vector.
		return (BuddyRecord) friendList.hashtable.get(uin);
	}

	public CommonBuddyRecord getBuddyByUinFromRecentList(long uin) {
		Vector v = recentList.getVct();
		// A linear scan returning the first match, since the recent list holds more than
		// BuddyRecord objects and has no index.
		for (int i = 0; i < v.size(); i++) {
			CommonBuddyRecord r = (CommonBuddyRecord) v.elementAt(i);
			if (r.getUin() == uin) {
				return r;
			}
		}
		return null;
	}

	public boolean removeFromRecentList(long uin) {
		CommonBuddyRecord r = getBuddyByUinFromRecentList(uin);
		return r != null && recentList.getVct().removeElement(r);
	}

	public void clearRecentList() {
		recentList.getVct().removeAllElements();
	}

	/**
	 * Reads the account's lists and buddy groups back; the recent list last, as its entries are
	 * the friends and QGroup already loaded.
	 */
	public void loadAllList() {
		long uin = getSelfUin();
		friendList = loadBuddyList(uin, "buddy");
		blackList = loadBuddyList(uin, "black");
		QGroupList q = UserDataManager.getQGroupList(this, uin);
		qGroupList = q != null ? q : new QGroupList();
		// The uin is set even on a loaded list so later saves are keyed by this account.
		qGroupList.uin = uin;
		BuddyList recent = UserDataManager.getRecentBuddyList(this, uin, "recent");
		recentList = recent != null ? recent : new BuddyList("recent");
		recentList.selfUin = uin;
		// a recent buddy no longer among the friends comes back as null
		while (recentList.getVct().removeElement(null)) {
		}
		GroupInfo g = UserDataManager.getGroupInfo(this, uin);
		groupInfo = g != null ? g : new GroupInfo();
		groupInfo.uin = uin;
	}

	private BuddyList loadBuddyList(long uin, String type) {
		BuddyList list = UserDataManager.getBuddyList(this, uin, type);
		if (list == null) {
			list = new BuddyList(type);
		}
		list.selfUin = uin;
		// Passing the list its own vector rebuilds the uin index from the loaded buddies.
		list.setVct(list.getVct());
		return list;
	}

	/**
	 * Writes the lists and buddy groups of the logged-in account; friends and QGroup before the
	 * recent list, which refers to their rows.
	 */
	public void saveAllList() {
		long uin = getSelfUin();
		// With no account set nothing is written, so no rows are keyed by uin 0.
		if (uin <= 0) {
			return;
		}
		friendList.selfUin = uin;
		blackList.selfUin = uin;
		recentList.selfUin = uin;
		UserDataManager.saveBuddyList(uin, friendList);
		UserDataManager.saveBuddyList(uin, blackList);
		UserDataManager.saveQGroupList(uin, qGroupList);
		// The friend and QGroup lists are handed over because the recent list is saved in terms of
		// their rows.
		UserDataManager.saveRecentBuddyList(this, recentList, friendList, qGroupList);
		groupInfo.uin = uin;
		UserDataManager.saveGroupInfo(this, groupInfo);
		selfInfo.update();
	}

	/**
	 * Empties the friend and QGroup lists and the buddy counts so they can be fetched again; all
	 * also empties the recent and black lists.
	 */
	public void clearAllList(boolean all) {
		// setVct is used so the friend index is emptied along with the vector, while the QGroup
		// vector is cleared in place.
		friendList.setVct(new Vector());
		qGroupList.getVct().removeAllElements();
		for (int i = 0; i < groupInfo.groupUinNum.length; i++) {
			groupInfo.groupUinNum[i] = 0;
		}
		if (all) {
			recentList.getVct().removeAllElements();
			blackList.getVct().removeAllElements();
		}
		// Zero marks every download as incomplete, so all of them are fetched again.
		selfInfo.finishFlags = 0;
		selfInfo.update();
	}

	/**
	 * Makes the next login fetch the lists and the buddies' info again.
	 */
	public void refreshList() {
		selfInfo.listLastModify = 0;
		// Only the list, QGroup list and simple-info bits are cleared; group info, memo, flag and
		// off-info stay done. Example: finishFlags 127 becomes 127 & ~11 = 116.
		selfInfo.finishFlags &= ~(FINISH_LIST | FINISH_QGROUP_LIST | FINISH_SIMPLE_INFO);
		selfInfo.update();
	}

	/**
	 * After a new friend list: recent entries become the friend objects of the same uin, friends
	 * leave the black list, and the lists are saved.
	 */
	public void synOtherList() {
		Vector recent = recentList.getVct();
		for (int i = 0; i < recent.size(); i++) {
			Object r = recent.elementAt(i);
			// A recent entry is replaced by the friend object of the same uin, so both lists share
			// one record. Entries that are not a BuddyRecord, or are no longer friends, stay as
			// they are.
			if (r instanceof BuddyRecord) {
				BuddyRecord friend = getBuddyByUinFromFriendList(((BuddyRecord) r).getUin());
				if (friend != null) {
					recent.setElementAt(friend, i);
				}
			}
		}
		Vector black = blackList.getVct();
		// The loop runs backwards so removing an element does not shift the next one out of reach.
		for (int i = black.size() - 1; i >= 0; i--) {
			if (friendList.hashtable.containsKey(((BuddyRecord) black.elementAt(i)).getUin())) {
				black.removeElementAt(i);
			}
		}
		saveAllList();
	}

	public void listFinished() {
		setFinished(FINISH_LIST | FINISH_QGROUP_LIST);
	}

	public boolean isListFinished() {
		return (selfInfo.finishFlags & FINISH_LIST) != 0;
	}

	public boolean isQGroupListFinished() {
		return (selfInfo.finishFlags & FINISH_QGROUP_LIST) != 0;
	}

	public void simpleInfoFinished() {
		setFinished(FINISH_SIMPLE_INFO);
	}

	public boolean isSimpleInfoFinished() {
		return (selfInfo.finishFlags & FINISH_SIMPLE_INFO) != 0;
	}

	public void friendMemoFinished() {
		setFinished(FINISH_MEMO);
	}

	public void friendFlagFinished() {
		setFinished(FINISH_FLAG);
	}

	public void friendOffInfoFinished() {
		setFinished(FINISH_OFF_INFO);
	}

	private void setFinished(int flag) {
		selfInfo.finishFlags |= flag;
		selfInfo.update();
	}

	public boolean isQGroupInfoAndMemberListFinished(QGroupInfoRecord record) {
		return record.isGroupInfoAndMemberListFinished;
	}

	public void qgroupInfoAndMemberListFinished(QGroupInfoRecord record) {
		record.isGroupInfoAndMemberListFinished = true;
		// The record is written only when it already belongs to a stored QGroup list.
		if (record.getqGroupListId() > 0) {
			record.update();
		}
	}

	// ----------------------------------------------------------------- buddy groups

	public long getDwSeq() {
		return groupInfo.dwSeq;
	}

	public void setGroupDwSeq(long seq) {
		groupInfo.dwSeq = seq;
	}

	/**
	 * The highest order number among the groups, 0 when there is none.
	 */
	public long getMaxSeq() {
		long max = 0;
		// The scan starts at slot 1, so the default group in slot 0 is left out, and empty slots
		// (number -1) are skipped. Example: slot 1 with order 3 and slot 2 with order 7 give 7.
		for (int i = 1; i < GroupInfo.SIZE; i++) {
			if (groupInfo.groupNo[i] >= 0 && groupInfo.groupSeq[i] > max) {
				max = groupInfo.groupSeq[i];
			}
		}
		return max;
	}

	public String[] getGroupName() {
		return groupInfo.groupName;
	}

	public int[] getGroupNo() {
		return groupInfo.groupNo;
	}

	public int[] getGroupSeq() {
		return groupInfo.groupSeq;
	}

	/**
	 * Buddies per group, indexed by group number.
	 */
	public int[] getGroupUinNum() {
		return groupInfo.groupUinNum;
	}

	/**
	 * The name of group number id; after sortGroupBySeq a group need not sit at its own index.
	 */
	public String getGroupNameById(int id) {
		int slot = slotOf(id);
		return slot >= 0 ? groupInfo.groupName[slot] : null;
	}

	private int slotOf(int groupNo) {
		for (int i = 0; i < GroupInfo.SIZE; i++) {
			if (groupInfo.groupNo[i] == groupNo) {
				return i;
			}
		}
		return -1;
	}

	public void addGroup(byte groupNo, String name, byte seq) {
		int slot = slotOf(groupNo);
		// A known group number reuses its slot, which renames or reorders it. Otherwise the first
		// free slot from 1 up is taken, and when none is free the call does nothing.
		for (int i = 1; slot < 0 && i < GroupInfo.SIZE; i++) {
			if (groupInfo.groupNo[i] < 0) {
				slot = i;
			}
		}
		if (slot < 0) {
			return;
		}
		groupInfo.groupNo[slot] = groupNo;
		// A blank name is stored as a single space.
		groupInfo.groupName[slot] = name.length() == 0 ? " " : name;
		groupInfo.groupSeq[slot] = seq;
		sortGroupBySeq();
	}

	/**
	 * The group's slot is emptied and its buddies move to group 0.
	 */
	public void deleteGroupById(byte groupNo) {
		int slot = slotOf(groupNo);
		// A group that is not found, or that sits in slot 0, is left alone, so the default group
		// cannot be deleted.
		if (slot <= 0) {
			return;
		}
		groupInfo.groupNo[slot] = -1;
		groupInfo.groupName[slot] = "";
		groupInfo.groupSeq[slot] = -1;
		Vector v = friendList.getVct();
		for (int i = 0; i < v.size(); i++) {
			BuddyRecord b = (BuddyRecord) v.elementAt(i);
			if (b.getGroup() == groupNo) {
				b.setGroup((byte) 0);
				// Buddy counts are indexed by group number, not by slot, so the moved buddy is
				// taken from the deleted number and added to group 0.
				groupInfo.groupUinNum[groupNo]--;
				groupInfo.groupUinNum[0]++;
			}
		}
		sortGroupBySeq();
	}

	public void setGroupInfoByID(int groupNo, String name) {
		int slot = slotOf(groupNo);
		if (slot >= 0) {
			groupInfo.groupName[slot] = name.length() == 0 ? " " : name;
		}
	}

	public void changeAndResortGroup(int[] groupNo, int[] groupSeq) {
		// groupNo and groupSeq are parallel, so groupSeq must be at least as long as groupNo;
		// numbers with no slot are skipped.
		for (int i = 0; i < groupNo.length; i++) {
			int slot = slotOf(groupNo[i]);
			if (slot >= 0) {
				groupInfo.groupSeq[slot] = groupSeq[i];
			}
		}
		sortGroupBySeq();
	}

	/**
	 * Orders slots 1..15 by group order number, empty slots last; slot 0 stays the default group.
	 * Buddy counts stay indexed by group number.
	 */
	public void sortGroupBySeq() {
		// An insertion sort over slots 1 to SIZE-1. The j > 1 bound keeps slot 0 in place.
		// Example: slots 1 to 3 holding (no 2, order 5), empty, (no 4, order 1) end as (4, 1), (2,
		// 5), empty.
		for (int i = 1; i < GroupInfo.SIZE; i++) {
			for (int j = i; j > 1 && groupBefore(j, j - 1); j--) {
				swapSlots(j, j - 1);
			}
		}
	}

	private boolean groupBefore(int a, int b) {
		boolean usedA = groupInfo.groupNo[a] >= 0;
		boolean usedB = groupInfo.groupNo[b] >= 0;
		if (usedA != usedB) {
			return usedA;
		}
		// Two empty slots or equal orders compare as not before, so they keep their relative
		// order.
		return usedA && groupInfo.groupSeq[a] < groupInfo.groupSeq[b];
	}

	/**
	 * Name, number and order move together. groupUinNum is not swapped because it is indexed by
	 * group number.
	 */
	private void swapSlots(int a, int b) {
		String name = groupInfo.groupName[a];
		groupInfo.groupName[a] = groupInfo.groupName[b];
		groupInfo.groupName[b] = name;
		int no = groupInfo.groupNo[a];
		groupInfo.groupNo[a] = groupInfo.groupNo[b];
		groupInfo.groupNo[b] = no;
		int seq = groupInfo.groupSeq[a];
		groupInfo.groupSeq[a] = groupInfo.groupSeq[b];
		groupInfo.groupSeq[b] = seq;
	}

	public void groupInfoFinished() {
		setFinished(FINISH_GROUP_INFO);
		// The groups are written only when an account is set.
		groupInfo.uin = getSelfUin();
		if (groupInfo.uin > 0) {
			UserDataManager.saveGroupInfo(this, groupInfo);
		}
	}

	public boolean isGroupInfoFinished() {
		return (selfInfo.finishFlags & FINISH_GROUP_INFO) != 0;
	}

	// ----------------------------------------------------------------- QGroup masks

	/**
	 * Each entry packs a QGroup uin (low 32 bits) and its mask byte (bits 32-39); null when none is
	 * saved.
	 */
	public long[] getGroupMask() {
		return selfInfo.groupMask;
	}

	public void saveGroupMask(long[] uins, byte[] masks) {
		if (uins == null || masks == null) {
			selfInfo.groupMask = null;
		} else {
			// Only as many entries as the shorter array are kept; extra uins or masks are dropped.
			long[] packed = new long[Math.min(uins.length, masks.length)];
			for (int i = 0; i < packed.length; i++) {
				packed[i] = packMask(uins[i], masks[i]);
			}
			selfInfo.groupMask = packed;
		}
		selfInfo.update();
	}

	public void saveGroupMaskInSingleStatus(long[] uins, byte mask) {
		// With null uins the masks array is empty, and the call below clears the saved masks.
		byte[] masks = new byte[uins == null ? 0 : uins.length];
		for (int i = 0; i < masks.length; i++) {
			masks[i] = mask;
		}
		saveGroupMask(uins, uins == null ? null : masks);
	}

	private static long packMask(long uin, byte mask) {
		// The & 0xFF stops a negative mask from sign-extending into the high bits, so -1 becomes
		// 255. Example: uin 123456 with mask 3 gives 3 * 4294967296 + 123456 = 12885025344.
		return ((long) (mask & 0xFF) << 32) | (uin & 0xFFFFFFFFL);
	}

	public boolean getMaskFlag() {
		return selfInfo.maskFlag;
	}

	public void setMaskFlag(boolean flag) {
		selfInfo.maskFlag = flag;
		selfInfo.update();
	}

	public long[] getPreGrpMasks() {
		return preGrpMasks;
	}

	// ----------------------------------------------------------------- messages

	/**
	 * Messages received before the login finished, replayed afterwards.
	 */
	public void appendBufferedMsg(MsgRecord msg) {
		// Kept in memory only. cleanBufferedMsg replaces the vector, so a caller still holding the
		// old one keeps its messages.
		bufferedMsg.addElement(msg);
	}

	public Vector getBufferedMsg() {
		return bufferedMsg;
	}

	public void cleanBufferedMsg() {
		bufferedMsg = new Vector();
	}

	public void addMsg(long uin, MsgRecord msg) {
		// Stored in the SD-card database, keyed by the self uin and the peer uin.
		msg.insertTo(SQLiteManager.getSDCardWritableDatabase(), getSelfUin(), uin);
	}

	/**
	 * msgs is newest first, as the records keep them; they are stored oldest first.
	 */
	public void appendNewMsg(long uin, Vector msgs) {
		SQLiteDatabase db = SQLiteManager.getSDCardWritableDatabase();
		// Walking from the end inserts the oldest message first, so stored row ids grow with time.
		for (int i = msgs.size() - 1; i >= 0; i--) {
			((MsgRecord) msgs.elementAt(i)).insertTo(db, getSelfUin(), uin);
		}
	}

	/**
	 * The stored messages with uin, newest first.
	 */
	public Vector<MsgRecord> getMsgVct(long uin) {
		// Page 1 with page size 0 and no anchor gives every stored message.
		return getHistoryMsgByPage(uin, 1, 0, 0, 0);
	}

	public int countHistoryMsg(long uin) {
		return SQLiteManager.querySimpleCount(SQLiteManager.getSDCardHelperIfAlive(),
				new MsgRecord(), MsgRecord.TABLENAME, "selfUin=? AND uin=?", new String[] {
						String.valueOf(getSelfUin()), String.valueOf(uin) });
	}

	/**
	 * One page of the history with uin, newest first. nextOrPrev 0 pages from the newest message;
	 * -1 gives the messages before the stored message of row id msgId, 1 those after it, in the
	 * order of time and then row id, so that messages of one millisecond are all paged. pageSize
	 * 0 means all.
	 */
	public Vector<MsgRecord> getHistoryMsgByPage(long uin, int page, int pageSize,
			long msgId, int nextOrPrev) {
		String selection = "selfUin=? AND uin=?";
		String[] args = new String[] { String.valueOf(getSelfUin()), String.valueOf(uin) };
		// _ID breaks ties between messages with the same timeflag.
		String order = "timeflag DESC, _ID DESC";
		if (nextOrPrev != 0) {
			String op = nextOrPrev < 0 ? "<" : ">";
			String time = "(SELECT timeflag FROM " + MsgRecord.TABLENAME + " WHERE _ID=?)";
			// AND binds tighter than OR in SQL, so the clause reads as: timeflag before (or after)
			// the anchor's time, or the same time and _ID before (or after) the anchor. Example:
			// nextOrPrev -1 with msgId 50 gives args self, uin, 50, 50, 50.
			selection += " AND (timeflag" + op + time + " OR timeflag=" + time + " AND _ID" + op + "?)";
			String id = String.valueOf(msgId);
			args = new String[] { args[0], args[1], id, id, id };
			if (nextOrPrev > 0) {
				// Paging forward sorts ascending so the page holds the messages nearest the
				// anchor. The loop below reverses them back to newest first.
				order = "timeflag ASC, _ID ASC";
			}
		}
		List<TableData> rows = SQLiteManager.queryByPage(SQLiteManager.getSDCardHelperIfAlive(),
				new MsgRecord(), MsgRecord.TABLENAME, null, selection, args, null, null, order,
				page, pageSize, 0);
		Vector<MsgRecord> result = new Vector<MsgRecord>();
		for (TableData row : rows) {
			if (nextOrPrev > 0) {
				// Inserting at the front turns the ascending page into newest-first order.
				result.insertElementAt((MsgRecord) row, 0);
			} else {
				result.addElement((MsgRecord) row);
			}
		}
		return result;
	}

	public boolean hasHistoryMsg(long uin) {
		return countHistoryMsg(uin) > 0;
	}

	/**
	 * Whether the account has any stored message at all.
	 */
	public boolean hasHistoryMsg() {
		// Counts every message of the account, with no peer filter.
		return SQLiteManager.querySimpleCount(SQLiteManager.getSDCardHelperIfAlive(),
				new MsgRecord(), MsgRecord.TABLENAME, "selfUin=?", new String[] { String
						.valueOf(getSelfUin()) }) > 0;
	}

	public void removeMsgs(long uin) {
		MsgRecord.deleteMsg(getSelfUin(), uin);
	}

	/**
	 * Buddy messages, as QGroup messages, are stored as they come (BuddyRecord.appendUnsavedMsg),
	 * and stay in memory for the chat window: none is left to store here.
	 */
	public void saveAllMsg() {
	}

	public void clearUserAllHistory() {
		MsgRecord.deleteMsg(getSelfUin());
	}

	/**
	 * Clears the messages of the system service (10000).
	 */
	public void clearServerHistory() {
		removeMsgs(SERVER_10000);
	}

	// ----------------------------------------------------------------- self info and options

	/**
	 * A record of oneself as shown in lists and details.
	 */
	public BuddyRecord getSelfBuddyRecord() {
		// A fresh record is built from selfInfo on each call, so changes made to it do not reach
		// selfInfo.
		BuddyRecord self = new BuddyRecord(selfInfo.uin, selfInfo.face, selfInfo.nick,
				CommonBuddyRecord.RECORD_TYPE_SELF);
		self.setOnlineStatus(selfInfo.status);
		self.setSignature(selfInfo.offInfo);
		self.setMQQLevel(selfInfo.mqqLevel);
		self.setCustomFaceTimeStamp(selfInfo.customFaceTime);
		return self;
	}

	public RedundantBuddyInfo getSelfDetails() {
		return new RedundantBuddyInfo(getSelfBuddyRecord(), selfDetails);
	}

	public void selfDetailsFinished(GetInfoEchoMsg info) {
		selfDetails = info;
		// The nick, face and gender of the details are copied into the stored self info, with a
		// null nick stored as "".
		selfInfo.nick = info.sNick == null ? "" : info.sNick;
		selfInfo.face = info.wFace;
		selfInfo.gender = (byte) info.wGender;
		selfInfo.update();
	}

	public void selfOffInfoFinished(String offInfo, long seq) {
		selfInfo.offInfo = offInfo == null ? "" : offInfo;
		selfInfo.offInfoSeq = seq;
		selfInfo.update();
	}

	public String getSelfOffInfo() {
		return selfInfo.offInfo;
	}

	public long getSelfOffInfoSeq() {
		return selfInfo.offInfoSeq;
	}

	public String getSelfNick() {
		return selfInfo.nick;
	}

	public int getSelfFace() {
		return selfInfo.face;
	}

	public void setSelfFace(int face) {
		selfInfo.face = (short) face;
		selfInfo.update();
	}

	public byte getSelfGender() {
		return selfInfo.gender;
	}

	public byte[] getCustomFace() {
		return selfInfo.customFace;
	}

	public void setCustomFace(byte[] data, long timeStamp) {
		selfInfo.customFace = data;
		selfInfo.customFaceTime = timeStamp;
		selfInfo.update();
	}

	public long getCustomFaceTimeStamp() {
		return selfInfo.customFaceTime;
	}

	public long getSelfMQQLevel() {
		return selfInfo.mqqLevel;
	}

	public void setSelfMQQLevel(long level) {
		selfInfo.mqqLevel = level;
		selfInfo.update();
	}

	// The hints say what to leave out: true means no notice.
	public boolean getSelfQuietHint() {
		return selfOption.quietHint;
	}

	public void setSelfQuietHint(boolean hint) {
		selfOption.quietHint = hint;
		selfOption.update();
	}

	public boolean getSelfVibrateHint() {
		return selfOption.vibrateHint;
	}

	public void setSelfVibrateHint(boolean hint) {
		selfOption.vibrateHint = hint;
		selfOption.update();
	}

	public boolean getSelfMailHint() {
		return selfOption.mailHint;
	}

	public void setSelfMailHint(boolean hint) {
		selfOption.mailHint = hint;
		selfOption.update();
	}

	public boolean getSelfQzoneHint() {
		return selfOption.qzoneHint;
	}

	public void setSelfQzoneHint(boolean hint) {
		selfOption.qzoneHint = hint;
		selfOption.update();
	}

	public boolean getSelfBuddyLoginHint() {
		return selfOption.buddyLoginHint;
	}

	public void setSelfBuddyLoginHint(boolean hint) {
		selfOption.buddyLoginHint = hint;
		selfOption.update();
	}

	public void setSelfPhonicPicHint(boolean hint) {
		selfOption.phonicPicHint = hint;
		selfOption.update();
	}

	public boolean getSavingMode() {
		return selfOption.savingMode;
	}

	public void setSavingMode(boolean saving) {
		selfOption.savingMode = saving;
		selfOption.update();
	}

	public boolean getDormancyMode() {
		return selfOption.dormancyMode;
	}

	public void setDormancyMode(boolean dormancy) {
		selfOption.dormancyMode = dormancy;
		selfOption.update();
	}

	public boolean getShowPicHint() {
		return selfOption.showPicHint;
	}

	public void setBrowserShowPicHint(boolean show) {
		selfOption.showPicHint = show;
		selfOption.update();
	}

	/**
	 * Remembers the hints and the QGroup masks so they can be restored later.
	 */
	public void saveCurSettings() {
		// The order matches the one getPreSettings documents. The mask array is kept by reference,
		// which stays a snapshot because saveGroupMask always assigns a new array or null instead
		// of changing one.
		preSettings = new boolean[] { selfOption.quietHint, selfOption.vibrateHint,
				selfOption.phonicPicHint, selfOption.mailHint, selfOption.qzoneHint,
				selfOption.buddyLoginHint, selfInfo.maskFlag };
		preGrpMasks = selfInfo.groupMask;
	}

	/**
	 * quiet, vibrate, phonic picture, mail, Qzone, buddy login, QGroup mask; null before
	 * saveCurSettings.
	 */
	public boolean[] getPreSettings() {
		return preSettings;
	}

	// ----------------------------------------------------------------- tables

	private static byte[] longsToBytes(long[] values) {
		if (values == null) {
			return null;
		}
		// Eight bytes per value, in ByteBuffer's default big-endian order.
		ByteBuffer buf = ByteBuffer.allocate(values.length * 8);
		for (long v : values) {
			buf.putLong(v);
		}
		return buf.array();
	}

	private static long[] bytesToLongs(byte[] data) {
		if (data == null) {
			return null;
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		// Trailing bytes short of a full eight are ignored; 20 bytes give 2 values.
		long[] values = new long[data.length / 8];
		for (int i = 0; i < values.length; i++) {
			values[i] = buf.getLong();
		}
		return values;
	}

	private static boolean getBool(Cursor c, String column) {
		// Any nonzero column value reads as true, matching the 1 or 0 that ContentValues stores
		// for a boolean.
		return c.getInt(c.getColumnIndex(column)) != 0;
	}

	/**
	 * One list of an account (type "buddy", "recent" or "black"), a row of qq_buddy_list_main;
	 * its buddies are rows of qq_buddy_list_detail. hashtable indexes the buddies by uin.
	 */
	public class BuddyList implements TableData {
		/**
		 * 0 until update finds or creates the list's row.
		 */
		long id = 0;
		String type;
		long selfUin;
		Hashtable hashtable = new Hashtable();
		private Vector vct = new Vector();

		public BuddyList(String type) {
			this.type = type;
		}

		public long getId() {
			return id;
		}

		public Vector getVct() {
			return vct;
		}

		/**
		 * The vector is replaced and the uin index rebuilt from it. Elements that are not a
		 * CommonBuddyRecord stay in the vector without an index entry, and of two records with one
		 * uin the later one wins.
		 */
		public void setVct(Vector v) {
			vct = v;
			hashtable = new Hashtable();
			for (int i = 0; i < v.size(); i++) {
				if (v.elementAt(i) instanceof CommonBuddyRecord) {
					CommonBuddyRecord r = (CommonBuddyRecord) v.elementAt(i);
					hashtable.put(r.getUin(), r);
				}
			}
		}

		/**
		 * Finds or creates the list's row, so getId() names it.
		 */
		public void update() {
			// The row is found by (selfUin, type), so an account has one row per list type; id
			// comes from that row, or from the row added when none exists.
			BuddyList row = (BuddyList) SQLiteManager.querySingle(this, "qq_buddy_list_main",
					null, "selfUin=? and type=?", new String[] { String.valueOf(selfUin), type });
			id = row != null ? row.id : SQLiteManager.add(this);
		}

		public void checkStructure(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS qq_buddy_list_main (_ID INTEGER PRIMARY KEY"
					+ " AUTOINCREMENT NOT NULL, selfUin INTEGER, type TEXT);");
		}

		public long insertTo(SQLiteDatabase db) {
			ContentValues cv = new ContentValues();
			cv.put("selfUin", selfUin);
			cv.put("type", type);
			return db.insert("qq_buddy_list_main", null, cv);
		}

		public TableData readFrom(Cursor c) {
			BuddyList list = new BuddyList(c.getString(c.getColumnIndex("type")));
			list.id = c.getLong(c.getColumnIndex("_ID"));
			list.selfUin = c.getLong(c.getColumnIndex("selfUin"));
			return list;
		}
	}

	/**
	 * The QGroup list of an account, a row of qq_qGroupList_main; the QGroup are rows of
	 * qq_qGroupList_detail.
	 */
	public class QGroupList implements TableData {
		long id = 0;
		long uin;
		private Vector vct = new Vector();

		public long getId() {
			return id;
		}

		public Vector getVct() {
			return vct;
		}

		public void update() {
			// Keyed by the account uin alone, so an account has one QGroup list row.
			QGroupList row = (QGroupList) SQLiteManager.querySingle(this, "qq_qGroupList_main",
					null, "uin=?", new String[] { String.valueOf(uin) });
			id = row != null ? row.id : SQLiteManager.add(this);
		}

		public void checkStructure(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS qq_qGroupList_main (_ID INTEGER PRIMARY KEY"
					+ " AUTOINCREMENT NOT NULL, uin INTEGER);");
		}

		public long insertTo(SQLiteDatabase db) {
			ContentValues cv = new ContentValues();
			cv.put("uin", uin);
			return db.insert("qq_qGroupList_main", null, cv);
		}

		public TableData readFrom(Cursor c) {
			QGroupList list = new QGroupList();
			list.id = c.getLong(c.getColumnIndex("_ID"));
			list.uin = c.getLong(c.getColumnIndex("uin"));
			return list;
		}
	}

	/**
	 * The buddy groups of an account: a row of qq_groupInfo_main with the list's sequence number,
	 * and per slot a row of qq_groupInfo_detail. Slot arrays hold the 16 groups the protocol
	 * allows; an empty slot has name "" and number -1.
	 */
	public class GroupInfo implements TableData {
		static final int SIZE = GroupInfoController.MAX_GROUP_NUM;
		int id;
		long uin;
		long dwSeq;
		String[] groupName = new String[SIZE];
		int[] groupNo = new int[SIZE];
		int[] groupSeq = new int[SIZE];
		int[] groupUinNum = new int[SIZE];

		/**
		 * Every slot starts empty except slot 0, which holds group 0 with order 0, the default
		 * group.
		 */
		public GroupInfo() {
			for (int i = 0; i < SIZE; i++) {
				groupName[i] = "";
				groupNo[i] = -1;
				groupSeq[i] = -1;
			}
			groupNo[0] = 0;
			groupSeq[0] = 0;
		}

		public void checkStructure(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS qq_groupInfo_main (_ID INTEGER PRIMARY KEY"
					+ " AUTOINCREMENT NOT NULL, uin INTEGER, dwSeq INTEGER);");
		}

		public long insertTo(SQLiteDatabase db) {
			ContentValues cv = new ContentValues();
			cv.put("uin", uin);
			cv.put("dwSeq", dwSeq);
			return db.insert("qq_groupInfo_main", null, cv);
		}

		public TableData readFrom(Cursor c) {
			GroupInfo info = new GroupInfo();
			info.id = c.getInt(c.getColumnIndex("_ID"));
			info.uin = c.getLong(c.getColumnIndex("uin"));
			info.dwSeq = c.getLong(c.getColumnIndex("dwSeq"));
			return info;
		}
	}

	/**
	 * One slot of GroupInfo, a row of qq_groupInfo_detail.
	 */
	public class GroupInfoDet implements TableData {
		/**
		 * The _ID of the qq_groupInfo_main row this slot belongs to.
		 */
		int groupInfoId;
		String groupName;
		int groupNo;
		int groupSeq;
		int groupUinNum;

		public void checkStructure(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS qq_groupInfo_detail (_ID INTEGER PRIMARY KEY"
					+ " AUTOINCREMENT NOT NULL, groupinfo_id INTEGER, groupName TEXT,"
					+ " groupNo INTEGER, groupSeq INTEGER, groupUinNum INTEGER);");
		}

		public long insertTo(SQLiteDatabase db) {
			ContentValues cv = new ContentValues();
			cv.put("groupinfo_id", groupInfoId);
			cv.put("groupName", groupName);
			cv.put("groupNo", groupNo);
			cv.put("groupSeq", groupSeq);
			cv.put("groupUinNum", groupUinNum);
			return db.insert("qq_groupInfo_detail", null, cv);
		}

		public TableData readFrom(Cursor c) {
			GroupInfoDet det = new GroupInfoDet();
			det.groupInfoId = c.getInt(c.getColumnIndex("groupinfo_id"));
			det.groupName = c.getString(c.getColumnIndex("groupName"));
			det.groupNo = c.getInt(c.getColumnIndex("groupNo"));
			det.groupSeq = c.getInt(c.getColumnIndex("groupSeq"));
			det.groupUinNum = c.getInt(c.getColumnIndex("groupUinNum"));
			return det;
		}
	}

	/**
	 * The account and profile of one uin, a row of qq_selfInfo. The password is kept in the row
	 * only while saveFlag is set.
	 */
	public class SelfInfo implements TableData {
		long uin;
		String password = "";
		boolean saveFlag;
		boolean autoFlag;
		/**
		 * A new account starts with both states online.
		 */
		short hideLogin = CommonBuddyRecord.STATUS_ONLINE;
		short status = CommonBuddyRecord.STATUS_ONLINE;
		String nick = "";
		short face;
		byte gender;
		byte[] customFace;
		long customFaceTime;
		String offInfo = "";
		long offInfoSeq;
		String sid3g;
		long sid3gTime;
		byte[] ksid;
		long listLastModify;
		int finishFlags;
		long mqqLevel;
		boolean maskFlag;
		long[] groupMask;

		public int getFaceForWidget() {
			return face;
		}

		public boolean getSaveFlagForWidget() {
			return saveFlag;
		}

		public String getPForWidget() {
			return password;
		}

		/**
		 * Writes the row of this uin, adding it the first time.
		 */
		public void update() {
			// Nothing is written for uin 0, so the blank object from initDefault never gets a row.
			if (uin <= 0) {
				return;
			}
			ContentValues cv = getValues();
			int rows = SQLiteManager.update(this, "qq_selfInfo", cv, "uin=?",
					new String[] { String.valueOf(uin) });
			// The row is inserted only when the update matched none, which keeps one row per uin.
			if (rows == 0) {
				SQLiteManager.add(this);
			}
		}

		private ContentValues getValues() {
			ContentValues cv = new ContentValues();
			cv.put("uin", uin);
			// Without saveFlag the pwd column gets "", so an unsaved password is not written.
			cv.put("pwd", saveFlag ? password : "");
			cv.put("saveFlag", saveFlag);
			cv.put("autoFlag", autoFlag);
			cv.put("hideLogin", hideLogin);
			cv.put("status", status);
			cv.put("nick", nick);
			cv.put("face", face);
			cv.put("gender", gender);
			cv.put("customFace", customFace);
			cv.put("customFaceTime", customFaceTime);
			cv.put("offInfo", offInfo);
			cv.put("offInfoSeq", offInfoSeq);
			cv.put("sid3g", sid3g);
			cv.put("sid3gTime", sid3gTime);
			cv.put("ksid", ksid);
			cv.put("listLastModify", listLastModify);
			cv.put("finishFlags", finishFlags);
			cv.put("mqqLevel", mqqLevel);
			cv.put("maskFlag", maskFlag);
			// The masks are stored as a blob of 8-byte values; null stays null.
			cv.put("groupMask", longsToBytes(groupMask));
			return cv;
		}

		public void checkStructure(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS qq_selfInfo (_ID INTEGER PRIMARY KEY"
					+ " AUTOINCREMENT NOT NULL, uin INTEGER, pwd TEXT, saveFlag INTEGER,"
					+ " autoFlag INTEGER, hideLogin INTEGER, status INTEGER, nick TEXT,"
					+ " face INTEGER, gender INTEGER, customFace BLOB, customFaceTime INTEGER,"
					+ " offInfo TEXT, offInfoSeq INTEGER, sid3g TEXT, sid3gTime INTEGER,"
					+ " ksid BLOB, listLastModify INTEGER, finishFlags INTEGER,"
					+ " mqqLevel INTEGER, maskFlag INTEGER, groupMask BLOB);");
		}

		public long insertTo(SQLiteDatabase db) {
			return db.insert("qq_selfInfo", null, getValues());
		}

		public TableData readFrom(Cursor c) {
			SelfInfo s = new SelfInfo();
			s.uin = c.getLong(c.getColumnIndex("uin"));
			s.password = c.getString(c.getColumnIndex("pwd"));
			s.saveFlag = getBool(c, "saveFlag");
			s.autoFlag = getBool(c, "autoFlag");
			s.hideLogin = c.getShort(c.getColumnIndex("hideLogin"));
			s.status = c.getShort(c.getColumnIndex("status"));
			s.nick = c.getString(c.getColumnIndex("nick"));
			s.face = c.getShort(c.getColumnIndex("face"));
			s.gender = (byte) c.getInt(c.getColumnIndex("gender"));
			s.customFace = c.getBlob(c.getColumnIndex("customFace"));
			s.customFaceTime = c.getLong(c.getColumnIndex("customFaceTime"));
			s.offInfo = c.getString(c.getColumnIndex("offInfo"));
			s.offInfoSeq = c.getLong(c.getColumnIndex("offInfoSeq"));
			s.sid3g = c.getString(c.getColumnIndex("sid3g"));
			s.sid3gTime = c.getLong(c.getColumnIndex("sid3gTime"));
			s.ksid = c.getBlob(c.getColumnIndex("ksid"));
			s.listLastModify = c.getLong(c.getColumnIndex("listLastModify"));
			s.finishFlags = c.getInt(c.getColumnIndex("finishFlags"));
			s.mqqLevel = c.getLong(c.getColumnIndex("mqqLevel"));
			s.maskFlag = getBool(c, "maskFlag");
			s.groupMask = bytesToLongs(c.getBlob(c.getColumnIndex("groupMask")));
			return s;
		}
	}

	/**
	 * The notice options of one uin, a row of qq_selfOption.
	 */
	public class SelfOption implements TableData {
		long uin;
		boolean quietHint;
		boolean vibrateHint;
		boolean phonicPicHint;
		boolean mailHint;
		boolean qzoneHint;
		boolean buddyLoginHint;
		boolean savingMode;
		boolean dormancyMode;
		/**
		 * Picture display is the one option on by default; every other hint starts off.
		 */
		boolean showPicHint = true;

		void update() {
			// As with SelfInfo, nothing is written until the uin is set, and the first write adds
			// the row.
			if (uin <= 0) {
				return;
			}
			int rows = SQLiteManager.update(this, "qq_selfOption", getValues(), "uin=?",
					new String[] { String.valueOf(uin) });
			if (rows == 0) {
				SQLiteManager.add(this);
			}
		}

		private ContentValues getValues() {
			ContentValues cv = new ContentValues();
			cv.put("uin", uin);
			cv.put("quietHint", quietHint);
			cv.put("vibrateHint", vibrateHint);
			cv.put("phonicPicHint", phonicPicHint);
			cv.put("mailHint", mailHint);
			cv.put("qzoneHint", qzoneHint);
			cv.put("buddyLoginHint", buddyLoginHint);
			cv.put("savingMode", savingMode);
			cv.put("dormancyMode", dormancyMode);
			cv.put("showPicHint", showPicHint);
			return cv;
		}

		public void checkStructure(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS qq_selfOption (_ID INTEGER PRIMARY KEY"
					+ " AUTOINCREMENT NOT NULL, uin INTEGER, quietHint INTEGER,"
					+ " vibrateHint INTEGER, phonicPicHint INTEGER, mailHint INTEGER,"
					+ " qzoneHint INTEGER, buddyLoginHint INTEGER, savingMode INTEGER,"
					+ " dormancyMode INTEGER, showPicHint INTEGER);");
		}

		public long insertTo(SQLiteDatabase db) {
			return db.insert("qq_selfOption", null, getValues());
		}

		public TableData readFrom(Cursor c) {
			SelfOption o = new SelfOption();
			o.uin = c.getLong(c.getColumnIndex("uin"));
			o.quietHint = getBool(c, "quietHint");
			o.vibrateHint = getBool(c, "vibrateHint");
			o.phonicPicHint = getBool(c, "phonicPicHint");
			o.mailHint = getBool(c, "mailHint");
			o.qzoneHint = getBool(c, "qzoneHint");
			o.buddyLoginHint = getBool(c, "buddyLoginHint");
			o.savingMode = getBool(c, "savingMode");
			o.dormancyMode = getBool(c, "dormancyMode");
			o.showPicHint = getBool(c, "showPicHint");
			return o;
		}
	}
}
