/*
 * Keeps the user's buddy groups in step with the server. Each sender (fetch names, add, delete,
 * rename, reorder, move buddies) sends through commEngine with this object as listener, and
 * handleIMMsg applies the reply. Each sender stores what it asked for in the modify* fields, and
 * the reply handler reads them back, so only one request of a kind should be in flight at a time.
 * After startGroupInfoTimer, onTimer fetches group names every tenth tick, and any successful 0x6c
 * reply pauses that polling. Online counts per group live here, while names, seqs and member
 * counts live in userData arrays indexed by group number.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.PkgTools;

class GroupInfoController implements ImListener {
	/**
	 * Upper bound for every group index used here, so valid group numbers are 0 to 15.
	 */
	public static final int MAX_GROUP_NUM = 16;
	/**
	 * Ticks between group name fetches; since the counter starts at 0, requests go out on ticks 0,
	 * 10, 20 and so on.
	 */
	private static final int GROUP_INFO_INTERVAL = 10;
	
	/**
	 * Starts true, so onTimer does nothing until startGroupInfoTimer is called.
	 */
	private boolean isPaused;
	
	private int groupInfoTimer;
	private int groupOnlineNum[] = new int[MAX_GROUP_NUM]; // 在线人数
	
	private int modifyGroupNo[]; // 修改的分组List
	private String modifyGroupName[]; // 修改的分组name
	private long modifyUins[]; // 修改分组的好友QQ
	private int modifyGroupSeq[]; // 修改分组Seq
	
	/**
	 * Full list of a multi-buddy move, kept so the reply handler can send the next batch from
	 * modifyStartPos.
	 */
	private long[] totalModifyuins;
	private int[] totalModifyGroupNum;
	/**
	 * Index into totalModifyuins of the first buddy not yet sent.
	 */
	private int modifyStartPos;
	
	public GroupInfoController()
	{
		groupInfoTimer = 0;
		isPaused = true;

		init();

	}
	private void init() {

		for (int i = 0;i<MAX_GROUP_NUM; i++)
		{
			groupOnlineNum[i] = 0;
		}
	}
	/**
	 * Returns -1 for any groupID of MAX_GROUP_NUM or above instead of reading the array.
	 */
	public int getGroupOnlineNum(int groupID)
	{

		if (groupID >= MAX_GROUP_NUM) return -1;
		else
			return groupOnlineNum[groupID];
	}
	/**
	 * Type 2 with seq 0 asks for the group list; the reply comes back to handleIMMsg as subcommand
	 * 0x1f.
	 */
	private void getGroupInfo()
	{
		final byte subCmd = (byte) 0x1f;
		final byte type = (byte)2;
		final byte seq = 0;
		QQ.commEngine.sendGetGroupInfo(subCmd, type, seq, this);//获取分组名
	}
	/**
	 * Same subcommand as getGroupInfo, but type 1 and carrying the stored dwSeq instead of 0.
	 */
	public void getDwSeq()
	{
		final byte subCmd = (byte) 0x1f;
		final byte type = (byte)1;
		long dwSeq = QQ.userData.getDwSeq();
		QQ.commEngine.sendGetGroupInfo(subCmd, type, dwSeq, this);//获取dwSeq
	}
	protected void addGroup(String groupName)//添加群
	{
		final byte subCmd = (byte)0x1b;
		long dwSeq = QQ.userData.getDwSeq();
		long maxGroupSeq = QQ.userData.getMaxSeq();
		// The new group's seq is one past the current maximum, cut to a byte; for example, a
		// maximum of 5 gives 6.
		byte cGroupSeq = (byte) (maxGroupSeq + 1);

		// The name is kept so the 0x1b success reply can add the group locally, using the number
		// and seq the reply carries.
		modifyGroupName = new String[1];
		modifyGroupName[0] = groupName;
	
		QQ.commEngine.sendAddGroup(subCmd, dwSeq, cGroupSeq, groupName, this);
	}
	protected void delGroup(int groupNo)//删除群
	{
		final byte subCmd = (byte)0x0c;
		long dwSeq = QQ.userData.getDwSeq();
		byte cGroupNumber = (byte) groupNo;
		// Remembered so the 0x0c reply knows which group to delete locally.
		this.modifyGroupNo = new int[1];
		modifyGroupNo[0] = cGroupNumber;
		QQ.commEngine.sendDelGroup(subCmd, dwSeq, cGroupNumber, this);
	}
	protected void modGroupSeq(int groupNums, int[] groupNo, int[] groupSeq)//修改群序号
	{
		final byte subCmd = (byte)0x10;
		long dwSeq = QQ.userData.getDwSeq();
		// The buffer holds one (number, seq) byte pair per group; for example, groups {1,2} with
		// seqs {3,4} give the bytes 1,3,2,4.
		byte cGroupNums = (byte) groupNums;
		int offSet = 0;
		byte[] buffer = new byte[cGroupNums * 2];
		for (int i = 0;i < cGroupNums; i++)
		{
			buffer[offSet] = (byte) groupNo[i];
			offSet ++;
			buffer[offSet] = (byte)groupSeq[i];
			offSet++;
		}
		// Both arrays are kept by reference for the 0x10 reply, which applies them only when their
		// lengths match.
		this.modifyGroupNo = groupNo;
		this.modifyGroupSeq = groupSeq;
		QQ.commEngine.sendModGroupSeq(subCmd, dwSeq, cGroupNums, buffer, this);
	}
	/**
	 * Starts a batched move; handleIMMsg sends each later batch after a 0xAA success, until
	 * modifyStartPos reaches the total.
	 */
	protected void switchFriendsGroupByUin(long[] uIn, int[] groupNo)//多好友组移动
	{
		modifyStartPos = 0;

		totalModifyuins=uIn;
		totalModifyGroupNum = groupNo;

		sendBuddyGroupChanged(modifyStartPos,uIn,groupNo);
	}

	/**
	 * move friends to groups.
	 * @param startPos first index to send from
	 * @param uins friends to move
	 * @param groupNos target group of each friend
	 */
	private void sendBuddyGroupChanged(int startPos,long[] uins, int[] groupNos)
	{
		int wFriendNum = 0;
		if (uins.length > 0)
			wFriendNum = uins.length;

		// The current batch is kept in modifyUins and modifyGroupNo so the 0xAA reply can update
		// those buddy records.
		modifyGroupNo = new int[wFriendNum];	
		modifyUins = new long[wFriendNum];
		System.arraycopy(uins, startPos, modifyUins, 0, wFriendNum);
		System.arraycopy(groupNos, startPos, modifyGroupNo, 0, wFriendNum);
		

		final byte subCmd = (byte) 0xAA;
		long dwSeq = QQ.userData.getDwSeq();

		// Each buddy takes 5 bytes: a 4-byte uin written by DWord2Byte, then 1 group byte. For
		// example, 3 buddies make a 15-byte buffer.
		byte[] buf = new byte[wFriendNum * 5];//wFriendNum×5
		int offSet = 0;
		for (int i = 0; i < wFriendNum; ++i) {
			PkgTools.DWord2Byte(buf, offSet, modifyUins[i]);
			offSet += 4;
			buf[offSet] = (byte) modifyGroupNo[i];
			offSet += 1;
		}
		// Advanced before sending; the reply handler compares it with totalModifyuins.length to
		// decide whether another batch follows.
		modifyStartPos += wFriendNum;
		QQ.commEngine.sendSwitchFriendsGroupByUin(subCmd, dwSeq,
				(short) wFriendNum, buf, this);
	}

	protected void modGroupName(int groupNo, String groupName)//修改群名
	{
		final byte subCmd = (byte)0x1d;
		long dwSeq = QQ.userData.getDwSeq();
		byte cGroupNumber = (byte) groupNo;
		// The name and the number are both kept for the 0x1d reply, which writes the name into
		// that group's slot.
		modifyGroupName = new String[1];
		modifyGroupName[0] = groupName;
		this.modifyGroupNo = new int[1];
		modifyGroupNo[0] = groupNo;
		QQ.commEngine.sendModGroupName(subCmd, dwSeq, cGroupNumber, groupName, this);
	}
	protected void onTimer() {
		if (!isPaused) {
			// The check comes before the increment, so the first tick after unpausing sends at
			// once.
			if (groupInfoTimer % GROUP_INFO_INTERVAL == 0) {
				getGroupInfo();
			}

			++groupInfoTimer;

		} 
	}
	protected void startGroupInfoTimer() {
		isPaused = false;
	}
	private void stopGroupInfoTimer() {
		// The counter is also reset, so the next start fetches immediately.
		isPaused = true;
		this.groupInfoTimer = 0;

	}
	@Override
	public void handleIMMsg(ImMsg msg) {
		
		// Reply code 1 is passed to QQError and nothing else in the message is handled.
		if (msg.getReplyCode() == 1)
		{
			//网络错误
			QQError.onRespError(msg.getCmd(), msg.strError);
			return;
		}
		switch (msg.getCmd()) {
		case 0x6c: {// 好友组操作

			switch (msg.getReplyCode()) {
			case 0: {
				// Any successful group reply pauses polling, including a reply to a poll.
				stopGroupInfoTimer();

				FriendGroupInfoEchoMsg groupMsg = (FriendGroupInfoEchoMsg) msg;
				// Masked to 0..255 so that 0xAA, which is negative as a signed byte, matches its
				// case.
				int subCmd = groupMsg.cSubCmd & 0xff;

				switch (subCmd) {
				case 0x1d://修改群名
					switch (groupMsg.cResult) {
					case 0: {
						QQ.userData.setGroupDwSeq(groupMsg.dwSeq);
						
						

						// Line breaks are stripped from the stored name before saving; the group
						// index is the one modGroupName recorded.
						String tempString = PkgTools
								.deleteReturn(modifyGroupName[0]);
						int iGroup = modifyGroupNo[0];
						QQ.userData
								.setGroupInfoByID(iGroup, tempString);
						QQ.basicUI.modGrpInfoSuccess(subCmd);

					}
						break;

					default:
						break;
					}
					break;

				case 0x0c://删除组
					switch (groupMsg.cResult) {
					case 0: {
						QQ.userData.setGroupDwSeq(groupMsg.dwSeq);

						if(modifyGroupNo != null && modifyGroupNo.length >0)
						{
							QQ.userData
								.deleteGroupById((byte)modifyGroupNo[0]);

							QQ.basicUI.modGrpInfoSuccess(subCmd);
						}

					}
						break;

					default:
						break;
					}
					break;

				case 0x1b://添加组
					switch (groupMsg.cResult) {
					// Result 4 goes to modGrpInfoGrpFull; results other than 0 and 4 give no UI
					// callback.
					case 4:
						QQ.basicUI.modGrpInfoGrpFull(subCmd);
						break;
					case 0:
						QQ.userData
								.setGroupDwSeq(groupMsg.dwSeq);

						if (modifyGroupName!= null && modifyGroupName.length >0)
						{
							String tempString = PkgTools.deleteReturn(modifyGroupName[0]);
							QQ.userData.addGroup(
									groupMsg.cGroupNumber, tempString,
									groupMsg.cGroupSeq);
							QQ.basicUI.modGrpInfoSuccess(subCmd);

						}

						break;
					}
					break;

				case 0xAA://移动好友组
					switch (groupMsg.cResult) {
					case 0: {
						// Applies the batch just acknowledged to buddies still found in the buddy
						// list and skips the rest.
						if (modifyUins != null) {
							for (int k = 0; k < modifyUins.length; ++k) {
							
								BuddyRecord record = QQ.buddyController
										.inBuddyList(modifyUins[k]);
								if (record != null) {
									record
											.setGroup((byte) modifyGroupNo[k]);

								}
							}
							
						}
						// If buddies remain, the next batch is sent from modifyStartPos; otherwise
						// the batch state is cleared and success is reported once.
						if(this.totalModifyuins.length > modifyStartPos)
						{
							sendBuddyGroupChanged(modifyStartPos, 
								totalModifyuins,
								totalModifyGroupNum);
						
						}else
						{
							modifyStartPos = 0;
							totalModifyuins = null;
							totalModifyGroupNum = null;
							QQ.basicUI.modGrpInfoSuccess(subCmd);
						}
						}
					break;
					default:
						QQ.basicUI.modGrpInfoFailed(subCmd);
					break;
					}
					break;

				case 0x10://修改组序

					switch (groupMsg.cResult) {
					case 0:
						QQ.userData
								.setGroupDwSeq(groupMsg.dwSeq);

						// The local reorder needs both arrays from modGroupSeq with equal lengths;
						// success is reported either way.
						if (modifyGroupNo != null
								&& modifyGroupSeq != null
								&& modifyGroupNo.length == modifyGroupSeq.length) {
							QQ.userData.changeAndResortGroup(
									modifyGroupNo, modifyGroupSeq);
						}
						QQ.basicUI
								.modGrpInfoSuccess(subCmd);
						break;
					default:
						QQ.basicUI
								.modGrpInfoFailed(subCmd);
						break;
					}
					break;

				case 0x1f:// 获取分组名

					switch (groupMsg.cResult) {
					case 0: {
						// Slots are cleared to an empty name and -1 before the new list is
						// written, so groups missing from the reply stay empty.
						this.resetGroupData();
						setGroupInfo(groupMsg.cGroupNumbers,
								groupMsg.sGroupName, groupMsg.cGroupSeqs,
								groupMsg.dwSeq);
						QQ.userData.groupInfoFinished();
						
					}
						break;

					// Result 1 leaves local group data untouched and only signals up-to-date and
					// finished.
					case 1: {
						QQ.basicUI.notifyGroupInfoUpToDate();
						QQ.userData.groupInfoFinished();
					}
						break;
					}
					break;

				default:
					break;
				}

			}
				break;
			}
		}
			break;
		}
		;
	}
	/**
	 * Rebuilds the buddy view for the received group numbers, writes each name and seq into its
	 * slot, then sorts by seq; the UI is notified only when the name and number arrays have equal
	 * length.
	 */
	private void setGroupInfo(byte[] groupNo, String[] groupName, byte[] groupSeq, long dwSeq) {
		QQ.buddyController.buildBuddyViewAndClearNotExistGroup(groupNo);
		QQ.userData.setGroupDwSeq(dwSeq);

		if (groupName.length == groupNo.length) {
			if (groupName != null && groupName.length > 0) {

				for (int i = 0; i < groupName.length; i++) {
					String tempString = PkgTools.deleteReturn(groupName[i]);
					setGroupData(groupNo[i], groupSeq[i],tempString);
					
				}
				
				QQ.userData.sortGroupBySeq();

			}
			QQ.basicUI.notifyGroupInfoRefreshed();
			QQ.basicUI.notifyGroupInfoUpToDate();
		}
	}

	@Override
	public void handleIMError(int errCode, String err) {
		
	}
	protected void logon() {
		init();

	}
	protected void clearRuntimeState() {
		this.stopGroupInfoTimer();

	}

	public void setGroupData(int groupNo,int groupSeq,String groupName)
	{
		// Indexes outside 0..15 are ignored; an empty name is stored as a single space.
		if(groupNo >=0 && groupNo <MAX_GROUP_NUM)
		{
			QQ.userData.getGroupName()[groupNo] = (groupName.length()==0)?" ":groupName;
			QQ.userData.getGroupSeq()[groupNo] = groupSeq;
			QQ.userData.getGroupNo()[groupNo] = groupNo;
		}

	}
	public void resetGroupData()
	{
		// -1 marks an unused slot in the seq and number arrays.
		for(int i = 0; i < MAX_GROUP_NUM; i++)
		{
			QQ.userData.getGroupName()[i] = "";
			QQ.userData.getGroupSeq()[i] = -1;
			QQ.userData.getGroupNo()[i] = -1;
		}

	}

	/**
	 * A buddy with status 30 or 10 counts as online in its group; every added buddy raises the
	 * group's member count.
	 */
	public void groupBuddyAdded(BuddyRecord brd)
	{
		if (brd != null)
		{
			int group = brd.getGroup(); 
			if (group >=0 && group < MAX_GROUP_NUM)
			{
				if (brd.getOnlineStatus() == 30 || brd.getOnlineStatus() == 10)
					groupOnlineNum[group]++;
				QQ.userData.getGroupUinNum()[group]++;
			}
		}
	}
	/**
	 * The online count changes only when the status crosses between {30,10} and the other values;
	 * for example, 30 to 10 changes nothing and 30 to 20 decrements it.
	 */
	public void groupBuddyStateChanged(short oldState, BuddyRecord brd)
	{
		if (brd != null && brd.getOnlineStatus() != oldState)
		{
			int group = brd.getGroup();
			if (group >=0 && group < MAX_GROUP_NUM)
			{
				if ((oldState != 30 && oldState != 10) &&
					(brd.getOnlineStatus() == 30 || brd.getOnlineStatus() == 10))
					groupOnlineNum[group]++;

				if ((oldState == 30 || oldState == 10) &&
					(brd.getOnlineStatus() != 30 && brd.getOnlineStatus() != 10))
					groupOnlineNum[group]--;
			}
		}
	}
	/**
	 * Mirror of groupBuddyAdded; it must see the same group and status that were counted, or the
	 * counts drift.
	 */
	public void removeGroupBuddy(BuddyRecord brd)
	{
		if (brd != null)
		{
			int group = brd.getGroup();
			if (group >=0 && group < MAX_GROUP_NUM)
			{
				if (brd.getOnlineStatus() == 30 || brd.getOnlineStatus() == 10)
					groupOnlineNum[group]--;
				QQ.userData.getGroupUinNum()[group]--;
			}
		}

	}
	@Override
	public void handleRequestDiscard(short requestCmd) {
		
	}

	
}
