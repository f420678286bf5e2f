/*
 * Keeps the group records in the shared user data in step with the group server, driven by onTimer
 * ticks and by server replies arriving in handleIMMsg. A background poll asks for info on each
 * group whose info is not yet finished, one group at a time, and pushes the mask settings once no
 * such group is left. A member-list query first fetches the group's info, then member nicknames
 * and faces in batches of up to 20, then online status, and finally hands a sorted list to the
 * group UI. A separate cache poll fetches member details that the message controller asks for. The
 * fields qgroupQueried, querriedMemberInfo and qgroupInfoTmp decide which caller each reply
 * serves.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.im.util.VectorUtil;

import java.util.Vector;

class QGroupInfoController implements ImListener {
	/**
	 * All three pollers start paused and run only after their start method, or the group-info
	 * reply, clears the flag.
	 */
	private boolean isQgroupPaused = true;
	private int qgroupTimer = 0;
	private QGroupInfoRecord qgroupQueried = null;// 查询消息的临时对象，
													// 当前正在查询信息的群
	private Vector querriedMemberInfo = null;// 查询有某一成员信息的集合
	/**
	 * The intervals are counted in onTimer calls, not in time units.
	 */
	private final static int QGROUP_INFO_INTERVAL = 10;
	private final static int QUERY_MEMBER_LIST_INTERVAL = 10;
	private int queryMemberListTimer = 0;
	private boolean bMemberListPaused = true;
	private final static int QUERY_MEMBER_CACHE_INTERVAL = 5;
	private int queryMemberCacheTimer = 0;
	private boolean bMemberCachePaused = true;
	/**
	 * The largest number of member uins sent in one member-info request.
	 */
	public final static int MAX_MEMBER_NUM_WITHOUT_INFO = 20;
	/**
	 * Set only by getSingleQgroupInfo and cleared when its group-info reply arrives, so at most
	 * one single-group lookup is tracked at once.
	 */
	private QGroupInfoRecord qgroupInfoTmp = null;

	/**
	 * 查询的群列表
	 * 轮询群资料和群成员列表
	 */
	private void refreshQgroupInfo() {
		// Scans in list order, so the first unfinished group is the one requested. Each reply
		// marks its group finished through updateSingleQGroupInfo, so the next call moves on to
		// the next group.
		Vector tmp = QQ.userData.getQGroupList();
		QGroupInfoRecord qgroup = null;
		for (int i = 0; i < tmp.size(); i++) {
			if (!QQ.userData
					.isQGroupInfoAndMemberListFinished((QGroupInfoRecord) tmp
							.elementAt(i))) {
				qgroup = (QGroupInfoRecord) tmp.elementAt(i);
				break;
			}
		}
		// Once every group has its info, the mask settings are sent and the poll stops until
		// startQgroupTimer runs again.
		if (qgroup == null) {
			setGroupMask();
			stopQgroupTimer();
		} else {
			// 发指令加载群资料与群通讯戒名册
				QQ.commEngine.sendGrpGetInfo(qgroup.getUin(), this);
		}
	}

	/**
	 * 轮询需要查询缓存的群成员
	 */
	private void refreshQuerryMemberCache() {
		// The array's first element is a group code, not a group uin, and the rest are member
		// uins. Fewer than two elements means there is nothing to ask for.
		long[] uins = QQ.msgController.getGroupMemberNeedCache();
		// null 指银没有数据
		if (uins != null && uins.length >= 2) {
			QGroupInfoRecord group = inQGroupListByCode(uins[0]);
			if (group != null) {
				// Strips the leading group code, e.g. {code, m1, m2} becomes {m1, m2}, which is
				// sent with the group's uin.
				long[] request = new long[uins.length - 1];
				System.arraycopy(uins, 1, request, 0, request.length);
				getQGroupMemberSimpleInfo(group.getUin(), request);
			}
		}
	}

	/**
	 * 轮询群成员列表
	 */
	private void refreshQuerryMemberList() {
		if (querriedMemberInfo == null || qgroupQueried == null) {
			return;
		}
		long[] memberList = qgroupQueried.getMemberList();
		// Stops once the collected info count equals the member count. Example: 45 members with 20
		// collected gives len 25, so 20 are requested; then 40 collected gives 5; at 45 the status
		// query starts.
		if (querriedMemberInfo.size() == memberList.length) {
			// 已查询完毕
			stopQueryTimer();
			querryMemberState();
		} else {
			int len = memberList.length - querriedMemberInfo.size();
			if (len < 0) {
				return;
			}

			// A reply to each batch calls this method again at once, so batches follow one another
			// without waiting for the timer.
			long[] reqest = new long[Math.min(len, MAX_MEMBER_NUM_WITHOUT_INFO)];
			int j = 0;
			for (int i = 0; i < memberList.length; i++) {
				long uin = memberList[i];
				QGroupMember qmem = new QGroupMember(uin);
				if (!querriedMemberInfo.contains(qmem)) {
					reqest[j++] = uin;
					if (j == reqest.length) {
						// 已满
						break;
					}
				}
			}
			// A request is sent only when the scan filled the whole array.
			if (j == reqest.length) {
				getQGroupMemberSimpleInfo(qgroupQueried.getUin(), reqest);
			}
		}
	}

	/**
	 * 轮询群成员在线状态
	 */
	private void querryMemberState() {
		if (qgroupQueried == null || querriedMemberInfo == null) {
			return;
		}
		// Sends the status request; the reply is handled under sub-command 11.
		getQGroupMemberOnlineStatus(qgroupQueried);
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * 向群服务器发送信息获得群信息的命令
	 * @param uin
	 */
	protected void getSingleQgroupInfo(long uin) {
		if (!QQ.isValidQQNum(uin)) {
			return;
		}
		// The reply is matched on this uin in handleIMMsg, unless a member-list query for the same
		// group is pending, since that branch is checked first.
		qgroupInfoTmp = new QGroupInfoRecord(uin);
		QQ.commEngine.sendGrpGetInfo(uin, this);
	}

	/**
	 * 丢弃所存群成员信息相关信息
	 */
	protected void getQGroupMemberInfoDiscard() {
		qgroupQueried = null;
		querriedMemberInfo = null;
	}

	/**
	 * 向群服务器发送命令获得群成员在线状态
	 * @param qgroupQueried
	 */
	protected void getQGroupMemberOnlineStatus(QGroupInfoRecord qgroupQueried) {
		QQ.commEngine.sendGrpGetMemStat(qgroupQueried.getUin(), this);
	}

	/**
	 * 向群服务器发送命令获得群成员资料
	 * @param groupUin
	 * @param request
	 */
	protected void getQGroupMemberSimpleInfo(long groupUin, long[] request) {
		QQ.commEngine.sendGrpGetMemInfo(groupUin, request, this);
	}

	// ///////////////////////////////////////////////
	/**
	 * 更新群列表
	 * @param groupUin
	 */
	public void updateQGroupList(long groupUin) {
		// Ignores invalid numbers and uins already listed, so the list never gets two records for
		// one uin.
		if (QQ.isValidQQNum(groupUin) && inQGroupList(groupUin) == null) {
			QQ.userData.getQGroupList().addElement(
					new QGroupInfoRecord(groupUin));
		}
	}

	/**
	 * 从群列表中移除，以及从各种可选列表中移除
	 * @param qgroupUin
	 */
	public QGroupInfoRecord removeQGroupFromAllList(long qgroupUin) {
		// Returns null and changes nothing when the group is not listed. Otherwise the same record
		// is taken off the recent list, the group list and the unread list, and the recent-list UI
		// is told only when that list changed.
		QGroupInfoRecord qgroup = inQGroupList(qgroupUin);
		if (qgroup != null) {
			if (VectorUtil.rmMatchedElement(QQ.userData.getRecentList(), qgroup)) {
				QQ.basicUI.recentListChanged();
			}
			// 从群列表
			VectorUtil.rmMatchedElement(QQ.userData.getQGroupList(), qgroup);
			qgroup.clearHasUnReadedMsg();
			// 从有未读消息列表中
			QQ.msgController.removeUnreadedBuddy(qgroup);
		}
		return qgroup;
	}

	/**
	 * 根据群hash UIN在群列表中查找该群
	 * @param groupUin
	 * @return
	 */
	public QGroupInfoRecord inQGroupList(long groupUin) {
		// An invalid number returns null without scanning. Matches on the group uin, while
		// inQGroupListByCode matches on the group code.
		if (QQ.isValidQQNum(groupUin)) {
			Vector tmp = QQ.userData.getQGroupList();
			for (int i = 0; i < tmp.size(); i++) {
				QGroupInfoRecord groupInfoRecord = (QGroupInfoRecord) tmp
						.elementAt(i);
				if (groupInfoRecord.getUin() == groupUin) {
					return groupInfoRecord;
				}
			}
		}
		return null;
	}

	/**
	 * 根据群非hash UIN在群列表中查找该群
	 * @param groupCode
	 * @return
	 */
	public QGroupInfoRecord inQGroupListByCode(long groupCode) {
		if (QQ.isValidQQNum(groupCode)) {
			Vector tmp = QQ.userData.getQGroupList();
			for (int i = 0; i < tmp.size(); i++) {
				QGroupInfoRecord groupInfoRecord = (QGroupInfoRecord) tmp
						.elementAt(i);
				if (groupInfoRecord.getGroupCode() == groupCode) {
					return groupInfoRecord;
				}
			}
		}
		return null;
	}

	// //////////////////////////
	/**
	 * 更新群
	 */
	private void updateSingleQGroupInfo(GrpGetInfoEchoMsg grpGetInfoEchoMsg) {
		// Replies for groups that are not in the list are dropped. For a listed group the basic
		// fields are copied and the group is marked finished, which refreshQgroupInfo relies on to
		// stop asking for it.
		QGroupInfoRecord groupInfoRecord = inQGroupList(grpGetInfoEchoMsg.dwGroupUin);
		if (groupInfoRecord != null) {
			groupInfoRecord.setGroupCode(grpGetInfoEchoMsg.dwGroupCode);
			groupInfoRecord.setGroupType(grpGetInfoEchoMsg.cGroupType);
			groupInfoRecord.setGroupName(grpGetInfoEchoMsg.sGroupName);
			groupInfoRecord.setFace(grpGetInfoEchoMsg.wGroupFace);
			groupInfoRecord.setConstructorUin(grpGetInfoEchoMsg.dwGroupOwnerUin);
			QQ.userData.qgroupInfoAndMemberListFinished(groupInfoRecord);
		}
	}

	/**
	 * 群都不加白名单
	 */
	protected void clearQGroupWhiteRoll() {
		Vector tmp = QQ.userData.getQGroupList();
		if (tmp != null && tmp.size() > 0) {
			for (int i = 0; i < tmp.size(); i++) {
				((QGroupInfoRecord) tmp.elementAt(i)).setGroupMask((byte) 0);
			}
		}
	}

	/**
	 * 群都加白名单
	 */
	protected void markQGroupWhiteRoll() {
		Vector tmp = QQ.userData.getQGroupList();
		if (tmp != null && tmp.size() > 0) {
			for (int i = 0; i < tmp.size(); i++) {
				((QGroupInfoRecord) tmp.elementAt(i)).setGroupMask((byte) 1);
			}
		}
	}

	/**
	 * 向服务器设置勾选群屏蔽短信
	 */
	protected void setGroupMask() {
		// Both arrays are built from the same group list in the same order, so index i in each
		// refers to the same group. Nothing is sent when the list is empty.
		byte[] whiteRoll = getGroupWhiteRoll();
		long[] groupCode = getMaskGroupCode();
		if (whiteRoll != null && groupCode != null
				&& whiteRoll.length == groupCode.length) {
				// The mask is stored locally under the group uins but sent to the server under the
				// group codes.
				QQ.userData.saveGroupMask(getMaskGroupUin(), whiteRoll);
				QQ.commEngine.sendSetGroupMask((short) whiteRoll.length,
						whiteRoll, groupCode, this);
			}
	}

	/**
	 * 获得群列表群码
	 */
	public long[] getMaskGroupCode() {
		Vector tmp = QQ.userData.getQGroupList();
		if (tmp != null && tmp.size() > 0) {
			long[] result = new long[tmp.size()];
			for (int i = 0; i < tmp.size(); i++) {
				result[i] = ((QGroupInfoRecord) tmp.elementAt(i)).getGroupCode();
			}
			return result;
		}
		return null;
	}

	/**
	 * 获得群列表群UIN
	 */
	public long[] getMaskGroupUin() {
		Vector tmp = QQ.userData.getQGroupList();
		if (tmp != null && tmp.size() > 0) {
			long[] result = new long[tmp.size()];
			for (int i = 0; i < tmp.size(); i++) {
				result[i] = ((QGroupInfoRecord) tmp.elementAt(i)).getUin();
			}
			return result;
		}
		return null;
	}

	/**
	 * 获得群列表内容
	 */
	public byte[] getGroupWhiteRoll() {
		// Besides returning the masks, sets the user data's mask flag when all groups agree.
		// isAllMasked survives only if no mask is 1, and isAllNotMasked only if no mask is 0.
		// Example: {0,0} sets the flag true, {1,1} sets it false, and {0,1} leaves it unchanged.
		Vector tmp = QQ.userData.getQGroupList();
		if (tmp != null && tmp.size() > 0) {
			byte[] result = new byte[tmp.size()];
			boolean isAllMasked = true;
			boolean isAllNotMasked = true;
			for (int i = 0; i < tmp.size(); i++) {
				result[i] = ((QGroupInfoRecord) tmp.elementAt(i)).getGroupMask();
				// 全选设置
				if(isAllMasked && result[i]== 1){
					isAllMasked = false;
					continue;
				}
				// 全不选设置
				if(isAllNotMasked && result[i]== 0){
					isAllNotMasked = false;
					continue;
				}
			}
			if(isAllMasked){
				QQ.userData.setMaskFlag(isAllMasked);
			}
			if(isAllNotMasked){
				QQ.userData.setMaskFlag(false);
			}
			return result;
		}
		return null;
	}

	/**
	 * 更新群成员资料
	 * @param uinBody
	 * @param nick
	 * @param face
	 */
	private void updateQGroupMemberInfo(long[] uinBody, String[] nick,
			short[] face) {
		// Batches whose three arrays differ in length are dropped as a whole.
		if (qgroupQueried == null || uinBody == null || nick == null || face == null
				|| uinBody.length == 0 || uinBody.length != nick.length
				|| uinBody.length != face.length) {
			// 传参错误
			return;
		}
		for (int i = 0; i < uinBody.length; i++) {
			QGroupMember member = new QGroupMember(uinBody[i]);
			// 去除成员列表中已存在的项
			int index = querriedMemberInfo.indexOf(member);
			if (index >= 0) {
				// 移除已存在项
				querriedMemberInfo.removeElementAt(index);
			}
			member.faceID = face[i];
			// A missing nickname is stored as an empty string, so later readers need not check for
			// null.
			member.nickName = (nick[i] == null) ? "" : nick[i];
			querriedMemberInfo.addElement(member);
		}
	}

	/**
	 * 更新群成员缓存信息
	 * @param uinBody
	 * @param nick
	 * @param face
	 */
	private void updateQGroupMemberCache(long[] uinBody, String[] nick,
			short[] face) {
		if (uinBody == null || nick == null || face == null
				|| uinBody.length == 0 || uinBody.length != nick.length
				|| uinBody.length != face.length) {
			// 传参错误
			return;
		}
		for (int i = 0; i < uinBody.length; i++) {
			// These replies are not tied to the current query, so they go to the cache shared by
			// all group records.
			QGroupInfoRecord.addMemberCache(uinBody[i], face[i],
					nick[i] == null ? "" : nick[i]);

		}
	}

	/**
	 * 更新群成员在线状态
	 * @param onlineUin
	 */
	private void updateQGroupMemberStatus(long[] onlineUin) {
		if (querriedMemberInfo == null || qgroupQueried == null
				|| onlineUin == null) {
			return;
		}
		Vector memberView = new Vector();
		long[] tmp = qgroupQueried.getMemberList();
		// Builds one entry per uin in the member list, keeping its face and nickname when info
		// arrived. A member whose uin is in the online list gets status 10. Each entry is inserted
		// in the order given by the default display formula.
		for (int i = 0; i < tmp.length; i++) {
			int index = querriedMemberInfo.indexOf(new QGroupMember(tmp[i]));
			QGroupMember member;
			if (index < 0) {
				member = null;
			} else {
				member = (QGroupMember) querriedMemberInfo.elementAt(index);
			}
			BuddyRecord buddy = new BuddyRecord(tmp[i]);
			if (member != null) {
				buddy.setFace(member.faceID);
				buddy.setNickname(member.nickName);
			}
			for (int j = 0; j < onlineUin.length; j++) {
				if (tmp[i] == onlineUin[j]) {
					// 在线
					buddy.setOnlineStatus((short) 10);
					break;
				}
			}
			VectorUtil.appendSortedVector(memberView, buddy,
					BuddyController.getDefaultShownFormula());
		}

		QQ.groupUI.notifyGetMemberInfoSeccess(0, memberView);
		// Clearing the query here ends it, so a later status reply no longer matches
		// qgroupQueried.
		qgroupQueried = null;
		querriedMemberInfo = null;
	}

	// /////////////////////////
	public void onTimer() {
		if (!isQgroupPaused) {
			// The count starts at 0 and fires only on reaching 10, so the first request goes out
			// on the eleventh tick and then every ten ticks.
			if (qgroupTimer >= QGROUP_INFO_INTERVAL) {
				qgroupTimer = 0;
				refreshQgroupInfo();
			}
			qgroupTimer++;
		}
		if (!bMemberListPaused) {
			// These count down from 0, so they fire on the first tick after starting and then
			// every 10 or 5 ticks.
			if (queryMemberListTimer <= 0) {
				queryMemberListTimer = QUERY_MEMBER_LIST_INTERVAL;
				refreshQuerryMemberList();
			}
			--queryMemberListTimer;
		}
		if (!bMemberCachePaused) {
			if (queryMemberCacheTimer <= 0) {
				queryMemberCacheTimer = QUERY_MEMBER_CACHE_INTERVAL;
				refreshQuerryMemberCache();
			}
			--queryMemberCacheTimer;
		}
	}

	/**
	 * Only the uin of the given record is used. A fresh record receives the reply's details, so
	 * the listed record is not overwritten with memo or member fields.
	 */
	public void queryGroupMemberList(QGroupInfoRecord qgroupQueried) {
		long uin = qgroupQueried.getUin();
		this.qgroupQueried = new QGroupInfoRecord(uin); // for group Info
		// The state is set even for an invalid uin, in which case no request is sent and the query
		// waits until it is discarded or replaced.
		querriedMemberInfo = new Vector();
		if (QQ.isValidQQNum(uin)) {
				QQ.commEngine.sendGrpGetInfo(uin, this);
		}
	}

	public void queryGroupMemberList(long uin) {
		qgroupQueried = new QGroupInfoRecord(uin); // for group Info
		querriedMemberInfo = new Vector();
		if (QQ.isValidQQNum(uin)) {
			QQ.commEngine.sendGrpGetInfo(uin, this);
		}
	}

	public void stopQueryTimer() {
		bMemberListPaused = true;
	}

	private void stopQgroupTimer() {
		isQgroupPaused = true;
	}

	public void startQgroupTimer() {
		isQgroupPaused = false;
		qgroupTimer = 0;
		// Starting the group-info poll also restarts the cache poll; the member-list poll is
		// started only by the group-info reply.
		startMemberCacheTimer();
	}

	public void startMemberCacheTimer() {
		bMemberCachePaused = false;
		queryMemberCacheTimer = 0;
	}

	public void stopMemberCacheTimer() {
		bMemberCachePaused = true;
	}

	/**
	 * 登戒
	 */
	protected void logon() {
		// Drops any pending query so replies for the previous session match none of them.
		qgroupQueried = null;
		querriedMemberInfo = null;
		qgroupInfoTmp = null;
	}

	/**
	 * Stops the three pollers but keeps the query fields; logon clears those.
	 */
	protected void clearRuntimeState() {
		stopQgroupTimer();
		stopQueryTimer();
		stopMemberCacheTimer();
	}

	@Override
	public void handleIMMsg(ImMsg msg) {
		// 服务器返回错误
		if (msg.getReplyCode() == 1) {
			QQError.onRespError(msg.getCmd(), msg.strError);
		} else if (msg.getReplyCode() == 0) {
			switch (msg.getCmd()) {
			case 112: // 设置群屏蔽
				QQ.groupUI.notifySetMaskSuccess();
				break;
			case 109: // 群指令
				GrpEchoMsg groupMsg = (GrpEchoMsg) msg;
				// Results 1 to 5 are reported as errors, and any other non-zero result is ignored.
				switch (groupMsg.getResult()) {
				case 0: 
					switch (groupMsg.getSubCmd()) {
					
					case 4: { // 群资料
						GrpGetInfoEchoMsg grpGetInfoEchoMsg = (GrpGetInfoEchoMsg) groupMsg;
						// A reply to group info serves one of three callers. Which one is chosen
						// depends on which temporary state is set: a member list query, a
						// single-group lookup, or background polling, for the replying group.
						if (qgroupQueried != null
								&& querriedMemberInfo != null
								&& qgroupQueried.getUin() == grpGetInfoEchoMsg.dwGroupUin) {
							// The listed record is updated as well, so the background poll treats
							// this group as finished.
							QGroupInfoRecord groupInfoRecord = inQGroupList(grpGetInfoEchoMsg.dwGroupUin);
							if (groupInfoRecord != null) {
								//更新群基本信息
								updateSingleQGroupInfo(grpGetInfoEchoMsg);
								qgroupQueried
										.setGroupCode(grpGetInfoEchoMsg.dwGroupCode);
								qgroupQueried
										.setGroupType(grpGetInfoEchoMsg.cGroupType);
								qgroupQueried
										.setGroupName(grpGetInfoEchoMsg.sGroupName);
								qgroupQueried
										.setFace(grpGetInfoEchoMsg.wGroupFace);
								qgroupQueried
										.setConstructorUin(grpGetInfoEchoMsg.dwGroupOwnerUin);
								qgroupQueried
										.setGroupMemo(grpGetInfoEchoMsg.sGroupMemo);
								qgroupQueried
										.setGroupFingerMemo(grpGetInfoEchoMsg.sFingerMemo);
								// The member uins are copied into a new array before being stored.
								long[] memberList = new long[grpGetInfoEchoMsg.dwUinBody.length];
								System.arraycopy(grpGetInfoEchoMsg.dwUinBody,
										0, memberList, 0, memberList.length);
								qgroupQueried.setMemberList(memberList);
								//开始刷新群成员列表
								bMemberListPaused = false;
								queryMemberListTimer = 0;
							}
						} else if (qgroupInfoTmp != null
								&& qgroupInfoTmp.getUin() == grpGetInfoEchoMsg.dwGroupUin) {
							QGroupInfoRecord groupInfoRecord = inQGroupList(grpGetInfoEchoMsg.dwGroupUin);
							if (groupInfoRecord != null) {
								updateSingleQGroupInfo(grpGetInfoEchoMsg);
								qgroupInfoTmp
										.setGroupCode(grpGetInfoEchoMsg.dwGroupCode);
								qgroupInfoTmp
										.setGroupType(grpGetInfoEchoMsg.cGroupType);
								qgroupInfoTmp
										.setGroupName(grpGetInfoEchoMsg.sGroupName);
								qgroupInfoTmp
										.setFace(grpGetInfoEchoMsg.wGroupFace);
								qgroupInfoTmp
										.setConstructorUin(grpGetInfoEchoMsg.dwGroupOwnerUin);
								qgroupInfoTmp
										.setGroupMemo(grpGetInfoEchoMsg.sGroupMemo);
								qgroupInfoTmp
										.setGroupFingerMemo(grpGetInfoEchoMsg.sFingerMemo);
								long[] memberList = new long[grpGetInfoEchoMsg.dwUinBody.length];
								System.arraycopy(grpGetInfoEchoMsg.dwUinBody,
										0, memberList, 0, memberList.length);
								qgroupInfoTmp.setMemberList(memberList);
								QQ.groupUI.notifyGetInfoReceived(qgroupInfoTmp);
							}
							// Cleared even when the group is not listed, in which case the UI gets
							// no notice.
							qgroupInfoTmp = null;
						} else {
							// 更新群资料
							updateSingleQGroupInfo(grpGetInfoEchoMsg);
							// 开始轮询所群资料
							qgroupTimer = 0;
							refreshQgroupInfo();
						}
					}break;
					case 11: { // 群成员在线状态
						GrpGetMemStatEchoMsg grpGetMemStatEchoMsg = (GrpGetMemStatEchoMsg) groupMsg;
						QGroupInfoRecord qgroupReturned = inQGroupList(grpGetMemStatEchoMsg.dwGroupUin);
						// 群在列表中
						if (qgroupReturned != null
								&& qgroupReturned.equals(qgroupQueried)) {
							updateQGroupMemberStatus(grpGetMemStatEchoMsg.dwUinBody);
						}
					}break;
					case 12: { // 群成员资料
						GrpGetMemInfoEchoMsg grpGetMemInfoEchoMsg = (GrpGetMemInfoEchoMsg) groupMsg;
						QGroupInfoRecord qgroupReturned = inQGroupList(grpGetMemInfoEchoMsg.dwGroupUin);
						// 查询群成员
						if (qgroupReturned != null
								&& qgroupReturned.equals(qgroupQueried)) {
							updateQGroupMemberInfo(
									grpGetMemInfoEchoMsg.dwUinBody,
									grpGetMemInfoEchoMsg.strNick,
									grpGetMemInfoEchoMsg.wFace);
							// 继续刷新群成员列表
							queryMemberListTimer = QUERY_MEMBER_LIST_INTERVAL;
							refreshQuerryMemberList();
						} else {
							updateQGroupMemberCache(grpGetMemInfoEchoMsg.dwUinBody,
									grpGetMemInfoEchoMsg.strNick, grpGetMemInfoEchoMsg.wFace);
							// Same chaining as above, for the cache poll.
							queryMemberCacheTimer = QUERY_MEMBER_CACHE_INTERVAL;
							refreshQuerryMemberCache();
						}	
					}break;
					} // end of second switch()
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// show error
					QQError.onRespError(groupMsg.getCmd(), 
							groupMsg.getSubCmd(), groupMsg.getResult(), 
							groupMsg.getErrorInfo());
					break;
				} // end of  switch(result)
				break;

			} // end of first switch()
		}
	}

	@Override
	public void handleRequestDiscard(short requestCmd) {
	}

	@Override
	public void handleIMError(int errCode, String err) {
	}

	public void onAccountChanged() {
		// Empties the collected info but keeps qgroupQueried, so a pending list query starts
		// collecting again from zero.
		if (querriedMemberInfo != null) {
			querriedMemberInfo.clear();
		}
	}
}
