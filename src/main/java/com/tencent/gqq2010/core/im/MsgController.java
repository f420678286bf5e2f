package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.QMailInfoEcho;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2010.core.comm.struct.TempTalkMsgEcho;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2010.core.comm.struct.stGroupDownMSG43;
import com.tencent.gqq2010.core.comm.struct.stGroupMemExitMsg34;
import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.im.util.VectorUtil;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

class MsgController implements ImListener {

	private Vector unReadedMsgBuddy = new Vector();
	private int serverMsgSeq = -1;
	private String curAutoReply = null;
	
	private static final int MAX_MESSAGE_LENGTH = 400;
	private static final int GROUP_MAX_MESSAGE_LENGTH = 200;
	private static final int MAX_UNREAD_BUDDY_NUM = 20;
	
	private Vector groupMsgCache = new Vector(GROUPMSG_CACHE_SIZE + 1);
	public static final int GROUPMSG_CACHE_SIZE = 50;
	
	private final int MAX_MSG_TIME_DIFF_LIMIT = 3 * 60 * 1000; // 3 * 60 * 1000ms

	public static final String FILEPARA_OLPIC = "wapOLPicParam=";
	
	/**
	 * When strUin is not a number, the message goes to uin 0 with an empty body.
	 */
	protected void respQQMsg(String strUin, String strRespBody) {
		long dwUin = 0;
		String sRespBody = "";
		try {
			dwUin = Long.parseLong(strUin);
			sRespBody = PkgTools.Encodecgi(strRespBody);
		} catch (NumberFormatException e) {
		}
		QQ.commEngine.sendClientMsg(dwUin, sRespBody, null);
	}

	protected void sendMsg(BuddyRecord buddyRecord, MsgRecord msgRecord) {
		// A long body goes out as several messages prefixed "[i/n]", counted from 1. The prefix is
		// not counted in the 400 limit. The record stored locally keeps the whole body.
		ArrayList msgBodyList = divideMsgBody(msgRecord.getMsgBody(), MAX_MESSAGE_LENGTH);
		if (msgBodyList == null || msgBodyList.size() <= 1) {
			QQ.commEngine.sendClientMsg(buddyRecord.getUin(), msgRecord
					.getMsgBody(), this);
		} else {
			for (int i = 0; i < msgBodyList.size(); i++) {
				StringBuffer msgSend = new StringBuffer();
				msgSend.append("[").append(i + 1).append("/").append(
						msgBodyList.size()).append("]").append(
						msgBodyList.get(i));
				QQ.commEngine.sendClientMsg(buddyRecord.getUin(), msgSend
						.toString(), this);
			}
		}
		sendMsgFinished(buddyRecord, msgRecord);
	}

	/**
	 * Splits text into chunks no longer than maxMsgLength, in order. Text that fits, including an
	 * empty string, comes back as a single element.
	 */
	private static ArrayList divideMsgBody(String sMsg, int maxMsgLength) {
		ArrayList ret = new ArrayList();
		if (sMsg.length() > maxMsgLength) {
			String subMsg = sMsg;
			while (subMsg.length() > maxMsgLength) {
				int pos = checkCutPosition(subMsg, maxMsgLength);
				
				String sSub = subMsg.substring(0, pos);
				ret.add(sSub);
				subMsg = subMsg.substring(pos);
			}
			ret.add(subMsg);
		} else {
			ret.add(sMsg);
		}
		return ret;
	}
	
	private static final int MAX_SEARCH_BACK_WIDTH = 20;
	
	/**
	 * Returns the index where the first chunk ends. The result is always between 1 and
	 * maxMsgLength, so each pass of divideMsgBody shrinks the text.
	 */
	private static int checkCutPosition(String sSubMsg, int maxMsgLength) {
		if(maxMsgLength < sSubMsg.length()){
			String strTotal = sSubMsg.substring(0, maxMsgLength);
			
			// Candidates are tried in array order, not by position. The first listed character
			// found near the end wins, even if a later one sits closer to the limit.
			String[] cutSymbal = {"\u3002", "\uff1f", "\uff01", "!", "?", "\uff0c", "\uff1b", ",", " "};
			for(int i=0;i<cutSymbal.length;i++){
				int tempPos = strTotal.lastIndexOf(cutSymbal[i]);

				// Only a break in the last MAX_SEARCH_BACK_WIDTH characters counts, and never one
				// at index 0, so a chunk never shrinks by more than 20. With 400 and a "," at
				// index 390 this returns 391, and the first chunk keeps the comma.
				if(tempPos>0&&(tempPos>strTotal.length()-MAX_SEARCH_BACK_WIDTH)){
					return tempPos+1;
				}
			}
			// Unlike the characters above, the cut goes before the "/", so it starts the next
			// chunk. This may keep a path or link from being split just after a slash.
			int tempPos = strTotal.lastIndexOf("/");
			if(tempPos>0&&(tempPos>strTotal.length()-MAX_SEARCH_BACK_WIDTH)){
				return tempPos;
			}
			// With no usable break, cut hard at the limit.
			return maxMsgLength;
		} else {
			// Only reached when the text already fits. divideMsgBody never calls this in that
			// case.
			return sSubMsg.length() - 1;
		}
	}

	protected void sendSmsMsg(String sSenderNick, byte cSenderSex,
			String sRcvPhoneNo, BuddyRecord buddyRecord, String sMsg, int subType) {
		// With no record given, a phone-only record of type 9 is made, with uin 0 and the phone
		// number.
		if (buddyRecord == null) {
			buddyRecord = new BuddyRecord(0, "", sRcvPhoneNo,
					(short) 9, subType);
		}
		QQ.commEngine.sendSmsMsg(buddyRecord.getUin(), sSenderNick, cSenderSex,
				sRcvPhoneNo, sMsg, this);
		sendSmsMsgFinished(buddyRecord, new MsgRecord(5,
				QQ.userData.getSelfUin(), buddyRecord.getUin(), sMsg));
	}

	private void sendSmsMsgFinished(BuddyRecord buddyRecord, MsgRecord msgRecord) {
		msgRecord.setReceiverName(buddyRecord.getName());

		// Recent-list handling depends on the record kind. Types 1 and 9 are handled; type 9
		// records also join the SMS phone list.
		if (buddyRecord.getRecordType() == 1
				&& buddyRecord.getSubRecordType() == 100) {
			QQ.buddyController.appendRecentBuddy(buddyRecord);
		} else if (buddyRecord.recordType == 9) {
			QQ.buddyController.appendRecentBuddy(buddyRecord);
			QQ.buddyController.appendSmsPhoneBuddy(buddyRecord);
		}

		QQ.basicUI.notifyMsgSendSeccess();
	}

	protected void setCurAutoReply(String s) {
		curAutoReply = s;
	}
	
	private void sendAutoReply(BuddyRecord buddyRecord) {
		byte msgType = 2;
		QQ.commEngine.sendCCBasicCC(buddyRecord.getUin(), msgType, curAutoReply, null, this);
	}

	private void sendMsgFinished(BuddyRecord buddyRecord, MsgRecord msgRecord) {
		msgRecord.setReceiverName(buddyRecord.getName());
		buddyRecord.appendUnsavedMsg(msgRecord);
		QQ.buddyController.appendRecentBuddy(buddyRecord);
		QQ.basicUI.notifyMsgSendSeccess();
	}

	public void sendQGroupMsg(QGroupInfoRecord qgroup, MsgRecord msgSend) {
		// Same splitting as sendMsg, but with the shorter group limit of 200.
		ArrayList msgBodyList = divideMsgBody(msgSend.getMsgBody(),
				GROUP_MAX_MESSAGE_LENGTH);
		if (msgSend == null || msgBodyList.size() <= 1) {
			QQ.commEngine.sendGrpBroadCastMsgNew(qgroup.getUin(), msgSend.getMsgBody(), this);
		} else {
			for (int i = 0; i < msgBodyList.size(); i++) {
				StringBuffer msgSend2 = new StringBuffer();
				msgSend2.append("[").append(i + 1).append("/").append(
						msgBodyList.size()).append("]").append(msgBodyList.get(i));
				QQ.commEngine.sendGrpBroadCastMsgNew(qgroup.getUin(), msgSend2.toString(), this);
			}
		}
		sendQGroupMsgFinished(qgroup, msgSend);
	}
	
	private void sendQGroupMsgFinished(QGroupInfoRecord qgRecord, MsgRecord msgRecord) {
		qgRecord.appendUnsavedMsg(msgRecord);
		QQ.buddyController.appendRecentBuddy(qgRecord);
		QQ.groupUI.notifyQGroupMsgSendSeccess();
	}
	
	public void sendTempTalkMsg(BuddyRecord buddyRecord, String sTempTalkMsgContent) {
		if (buddyRecord.getRecordType() == 10) {
			MsgRecord msgRec = new MsgRecord(6,
					QQ.userData.getSelfUin(), buddyRecord.getUin(), sTempTalkMsgContent);
			QQ.commEngine.sendTempTalkMsg(QQ.getSelfUin(), buddyRecord.getUin(), buddyRecord.getC2CInfo(),
					(short) QQ.userData.getSelfFace(), sTempTalkMsgContent, this);
			QQ.buddyController.appendRecentBuddy(buddyRecord);
			buddyRecord.appendUnsavedMsg(msgRec);
		}
	}

	/**
	 * Senders that are groups or on the blacklist are dropped. An unknown sender is added to the
	 * stranger list, and a new one also gets a details request. A null msgRecord only marks the
	 * buddy as unread.
	 */
	public void appendCommonBuddyMsg(long senderUin, MsgRecord msgRecord) {
		if (QQ.qgroupInfoController.inQGroupList(senderUin) != null) {
			return;
		}
		int index = VectorUtil.ordinalSearch(QQ.userData.getBlackList(),
				new BuddyRecord(senderUin));
		if (index >= 0) {
			return;
		}

		BuddyRecord buddyRecord = QQ.buddyController.inBuddyList(senderUin);
		if (buddyRecord == null) {
			// stranger should be saved in stranger list
			index = VectorUtil.ordinalSearch(QQ.buddyController
					.getStrangerList(), new BuddyRecord(senderUin));
			if (index >= 0) {
				buddyRecord = (BuddyRecord) QQ.buddyController
						.getStrangerList().elementAt(index);
			} else {
                buddyRecord = new BuddyRecord(senderUin, (short) 2);
                QQ.buddyController.getDetailsForNewAddedBuddy(buddyRecord);
			}
			QQ.buddyController.appendStrangerRecord(buddyRecord);
		}
		
		// a received message means the sender is online
		if (buddyRecord.getOnlineStatus() != 10) {
			QQ.buddyController.updateSingleState(senderUin, (short) 10);
			buddyRecord.setOnlineStatus((short) 10);
		}
		
		QQ.buddyController.appendRecentBuddy(buddyRecord);
		if (msgRecord != null) {
			buddyRecord.appendUnsavedMsg(msgRecord);
			appendUnreadedMsgUser(buddyRecord);
			buddyRecord.setHasUnReadedMsg();
			QQ.basicUI.notifyMsgReceived(buddyRecord, msgRecord);
			
			// Type 4 records are incoming auto replies. Skipping them stops two clients from auto
			// replying to each other forever.
			if (msgRecord.getMsgType() != 4) {
				checkAutoReply(buddyRecord);
			}
		} else {
			appendUnreadedMsgUser(buddyRecord);
			buddyRecord.setHasUnReadedMsg();
		}
	}

	private void doReceiveCommonBuddyMsg(ServerMsg smsgPkg) {
		MsgRecord newMsgRecord = null;
		if(!QQ.isValidQQNum(smsgPkg.dwFromUin)){
			doReceiveCommonServerMsg(smsgPkg);
			return;
		}

		// Type 10 messages are accepted only from buddies already in the buddy list.
		if(smsgPkg.wMsgType==10){
			BuddyRecord buddyRecord = QQ.buddyController
			.inBuddyList(smsgPkg.dwFromUin);
			if (buddyRecord == null) {
				return;
			}
		}

		if (smsgPkg.msgSubType == 1) {
			newMsgRecord = new MsgRecord(0,
					smsgPkg.dwFromUin, QQ.userData.getSelfUin(),
					3, smsgPkg.sMsg);
		} else if (smsgPkg.msgSubType == 0) {
			String realMsg = smsgPkg.sMsg;
			String olPicParam = null;
			// Everything after the FILEPARA_OLPIC marker is split off as the picture parameter and
			// kept out of the shown text. olPicParam is never null afterwards.
			int olPicIndex = realMsg.indexOf(FILEPARA_OLPIC);
			if(olPicIndex!=-1){
				olPicParam = realMsg.substring(olPicIndex+FILEPARA_OLPIC.length());
				realMsg = realMsg.substring(0,olPicIndex);
			}
			newMsgRecord = new MsgRecord(0,
					smsgPkg.dwFromUin, QQ.userData.getSelfUin(), realMsg);
			if(olPicParam != null){
				newMsgRecord.olPicParam = olPicParam;
			}else{
				newMsgRecord.olPicParam = "";
			}
		}
		
		long time = System.currentTimeMillis();
		long recvedMsgTime = smsgPkg.dwSendTime * 1000L;
		if (Math.abs(time - recvedMsgTime) < MAX_MSG_TIME_DIFF_LIMIT) {
			newMsgRecord.setTimeflag(time);
		} else {
			newMsgRecord.setTimeflag(recvedMsgTime);
		}

		// Messages that arrive before login completes are held in userData and later replayed by
		// processBufferedMsgRecord.
		if (!QQ.loginController.isLoginFinished()) {
			saveMsgBuffer(newMsgRecord);
		} else {
			appendCommonBuddyMsg(smsgPkg.dwFromUin, newMsgRecord);
		}
	}
	
	private void saveMsgBuffer(final MsgRecord newMsgRecord) {
		QQ.userData.appendBufferedMsg(newMsgRecord);
	}

	/**
	 * The buffer is copied and cleared before replay. Records appended while replaying then land
	 * in a fresh buffer and are not replayed twice.
	 */
	public void processBufferedMsgRecord() {
		Vector bufferedMsgInRms = QQ.userData.getBufferedMsg();
		MsgRecord curRecord = null;
		Object [] tmp = new Object[bufferedMsgInRms.size()];
		
		bufferedMsgInRms.copyInto(tmp);
		QQ.userData.cleanBufferedMsg();
		for (int i = 0; i < tmp.length; i++) {
			curRecord = (MsgRecord)tmp[i];
			long senderUin = curRecord.getSenderUin();
			appendCommonBuddyMsg(senderUin, curRecord);
		}
	}

	/**
	 * A message from a sender with no cached member info is parked, newest at index 0. When 50 are
	 * waiting, the oldest is delivered first, under its uin in place of a nick.
	 */
	private void doReceiveQGroupMsg(stGroupDownMSG43 groupDownMsg43) {
		if (groupDownMsg43 != null) {
			QGroupMember member = QGroupInfoRecord
					.getMemberCache(groupDownMsg43.dwSendUin);
			if (member != null) {
				appendGroupMsg(groupDownMsg43, member.nickName);
			} else {
				synchronized (groupMsgCache) {
					if (groupMsgCache.size() == GROUPMSG_CACHE_SIZE) {
						stGroupDownMSG43 msg = (stGroupDownMSG43) groupMsgCache
								.lastElement();
						groupMsgCache.removeElement(msg);
						appendGroupMsg(msg, String.valueOf(msg.dwSendUin));
					}
					groupMsgCache.insertElementAt(groupDownMsg43, 0);
				}
			}
		}
	}

	private void appendGroupMsg(stGroupDownMSG43 groupDownMsg43, String nick) {
		MsgRecord msgRecord = null;
		QGroupInfoRecord qgRecord = QQ.qgroupInfoController
				.inQGroupListByCode(groupDownMsg43.dwGroupCode);
		if (qgRecord != null) {

			if (groupDownMsg43.msgSubType == 0) {
				msgRecord = new MsgRecord(2,
						groupDownMsg43.dwSendUin, qgRecord.getUin(), groupDownMsg43.sMsg);
			}	
			if (groupDownMsg43.msgSubType == 1) {
				msgRecord = new MsgRecord(2,
						groupDownMsg43.dwSendUin, qgRecord.getUin(), 3, groupDownMsg43.sMsg);
			}
			long time = System.currentTimeMillis();
			long recvedMsgTime = groupDownMsg43.dwMsgTime * 1000L;
			if (Math.abs(time - recvedMsgTime) < MAX_MSG_TIME_DIFF_LIMIT) {
				msgRecord.setTimeflag(time);
			} else {
				msgRecord.setTimeflag(recvedMsgTime);
			}
			msgRecord.setSenderName(nick);
			qgRecord.appendUnsavedMsg(msgRecord);
			QQ.buddyController.appendRecentBuddy(qgRecord);
			appendUnreadedMsgUser(qgRecord);
			qgRecord.setHasUnReadedMsg();
			CommonBuddyRecord groupRecord = QQManager.core.getGroupRecord(groupDownMsg43.dwGroupCode);
			((QGroupInfoRecord)groupRecord).saveFirstMsg();
			QQ.groupUI.notifyQGroupMsgReceived(qgRecord, msgRecord);
		}
	}

	/**
	 * First delivers every parked message whose sender is now in the member cache, oldest first.
	 * Then it returns {groupCode, senderUin, ...} for the group of the oldest message left, or
	 * null when none remain. The senders come from every parked message of that group and may
	 * repeat. The array holds at most GROUPMSG_CACHE_SIZE + 1 entries.
	 */
	long[] getGroupMemberNeedCache() {
		synchronized (groupMsgCache) {
			long[] ret = null;
			// deliver cached messages whose sender is now known
			for (int i = groupMsgCache.size() - 1; i > -1; i--) {
				stGroupDownMSG43 msg = (stGroupDownMSG43) groupMsgCache
						.elementAt(i);
				QGroupMember member = QGroupInfoRecord
						.getMemberCache(msg.dwSendUin);
				if (member != null) {
					groupMsgCache.removeElementAt(i);
					appendGroupMsg(msg, member.nickName);
				}
			}
			// collect the group of the oldest cached message and its unknown senders
			if (groupMsgCache.size() == 0) {
				return null;
			}
			stGroupDownMSG43 msg = (stGroupDownMSG43) groupMsgCache.lastElement();
			// Index 0 holds the group code, so room is needed for 50 senders plus one.
			long[] tmp = new long[GROUPMSG_CACHE_SIZE + 1];
			int index = 1;
			long groupCode = msg.dwGroupCode;

            long senderUin = msg.dwSendUin;
			tmp[0] = groupCode;
			tmp[index++] = senderUin;
			for (int i = groupMsgCache.size() - 2; i > -1; i--) {
				msg = (stGroupDownMSG43) groupMsgCache.elementAt(i);
				if (msg.dwGroupCode == groupCode) {
					tmp[index++] = msg.dwSendUin;
				}
			}
			ret = new long[index];
			System.arraycopy(tmp, 0, ret, 0, index);
			return ret;

		}
	}

	/**
	 * A sender outside the space list falls back to server10000. Subtypes 9 and above are dropped,
	 * except 19, 20 and 21.
	 */
	public void appendServerMsg(long senderUin, MsgRecord msgRecord) {
		ReservedBuddyRecord reservedBuddyRecord = QQ.buddyController
				.inSpaceList(senderUin);
		int senderSubType = msgRecord.getSubType();
		if (reservedBuddyRecord == null) {
			if (senderSubType >= 9
					&& senderSubType != 19 && senderSubType != 20 && senderSubType != 21)
				return;
			reservedBuddyRecord = BuddyController.server10000;
		}

		msgRecord.setSenderName(reservedBuddyRecord.getName());
		reservedBuddyRecord.appendUnsavedMsg(msgRecord);
		reservedBuddyRecord.setHasUnReadedMsg();
		appendUnreadedMsgUser(reservedBuddyRecord);
		QQ.basicUI.notifyServerMsgReceived(msgRecord.getMsgType(), msgRecord);
	}

	private void doRecvMailServerMsg(QMailInfoEcho mailMsgPkg) {
		MsgRecord msgRec = new MsgRecord(1,
				9903L, QQ.userData.getSelfUin(), mailMsgPkg
						.toString());
		msgRec.setSubType(12);
		msgRec.setTimeflag((new Date()).getTime());
		appendServerMsg(9903L, msgRec);
	}

	private void doReceiveCommonServerMsg(ServerMsg smsgPkg) {

		MsgRecord msgRecord = new MsgRecord(1,
				smsgPkg.dwFromUin, QQ.userData.getSelfUin(), smsgPkg.sMsg);
		msgRecord.setTimeflag((new Date()).getTime());
		switch (smsgPkg.wMsgType) {
		case 1: // SERVMSGTYPE_CMPNNEWADDREQ
			msgRecord.setSubType(7);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
			break;
		case 2: // SERVMSGTYPE_CMPNNEWREMRREQ
			msgRecord.setSubType(6);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
			break;
		case 6: // SERVMSGTYPE_CMPNNEWDIARREQ
		case 10: // SERVMSGTYPE_SERVERDIAR
		case 9: // SERVMSGTYPE_BUDDYCMPNDIAR
			msgRecord.setSubType(9);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
			break;
		case 3: // SERVMSGTYPE_REMRSUCSSRSP
			QQ.buddyController.addBuddySuccess(smsgPkg.dwFromUin);
			msgRecord.setSubType(0);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
			break;
		case 4: // SERVMSGTYPE_CMPNNEWADDRSP
			msgRecord.setSubType(1);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
			break;
		case 5: // SERVMSGTYPE_CMPNNEWREMRRSP
			msgRecord.setSubType(8);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
			break;
        case 0x201:                    //SERVMSGTYPE_CLIENTSHOW
            int adType = ADParser.parseADType(smsgPkg.sMsg);
            switch (adType) {
            case 0:
                msgRecord.setSubType(10);
                appendServerMsg(smsgPkg.dwFromUin, msgRecord);
                break;
            case 2:
                msgRecord.setSubType(11);
                appendServerMsg(smsgPkg.dwFromUin, msgRecord);
                break;
            case 3:
                ReservedBuddyRecord br = QQ.buddyController
                		.inSpaceList(smsgPkg.dwFromUin);
                if(br!=null)
                    ADParser.parsePreload(smsgPkg.sMsg, br);
                break;
            }
            break;
		default:
			break;
		}
	}

	public CommonBuddyRecord firstUserHaveLastMsg() {
		CommonBuddyRecord cb = null;
		if (unReadedMsgBuddy.size() != 0){
			cb = (CommonBuddyRecord) unReadedMsgBuddy.elementAt(0);
		}		
		return cb;
	}

	public void removeUnreadedBuddy(CommonBuddyRecord buddy){
		int index = inUnreadedList(buddy);
		if(index >= 0){
			this.unReadedMsgBuddy.removeElementAt(index);
		}
	}
	
	/**
	 * The auto reply is sent only when one is set and the self status is 30.
	 */
	private void checkAutoReply(BuddyRecord buddyRecord) {
		if (curAutoReply != null && curAutoReply.length() > 0) {
			if (QQ.userData.getSelfHideLogin() == 30) {
				sendAutoReply(buddyRecord);
			}
		}
	}

	/**
	 * Keeps a most-recent-first list of at most MAX_UNREAD_BUDDY_NUM records. A buddy appears at
	 * most once, and one already at the front is left alone. When the list is full, the entry at
	 * the end is dropped before the new one is inserted.
	 */
	protected void appendUnreadedMsgUser(CommonBuddyRecord buddy) {
		int index = inUnreadedList(buddy);
		if (index != 0) {// nothing to do when the buddy is already first
			if (index > 0) {// drop the old entry of this buddy
				unReadedMsgBuddy.removeElementAt(index);
			}
			if (unReadedMsgBuddy.size() >= MAX_UNREAD_BUDDY_NUM) {// drop the oldest entry when the list is full
				unReadedMsgBuddy.removeElementAt(MAX_UNREAD_BUDDY_NUM - 1);
			}
			// move this buddy to the front
			unReadedMsgBuddy.insertElementAt(buddy, 0);
		}
	}

	private int inUnreadedList(CommonBuddyRecord buddy) {
		if (buddy != null) {
			for (int i = 0; i < unReadedMsgBuddy.size(); i++) {
				CommonBuddyRecord listBuddy = (CommonBuddyRecord) unReadedMsgBuddy
						.elementAt(i);
				if (buddy.equals(listBuddy))
					return i;
			}
			return -1;
		} else {
			return -1;
		}
	}

	private void updateState(long uin, short stat) {
		if (QQ.isValidQQNum(uin)) {
			BuddyRecord buddyRecord = QQ.buddyController.updateSingleState(uin,
					stat);
			if (null != buddyRecord) {
				if (stat == 10) {
					if (!QQ.userData.getSelfBuddyLoginHint()) {
						QQ.basicUI.buddyComeOnline(buddyRecord);
					}
				}
			}
		}
	}

	/**
	 * Blacklisted senders are ignored. The timestamp is read from offset 30 of the C2C head, in
	 * seconds. Unread tracking is skipped when the chat is already open.
	 */
	private void doRecvTempDialog(ServerMsg msg) {
		if (!QQ.buddyController.inBlackList(msg.dwFromUin)) {
			BuddyRecord buddyRecord = QQ.buddyController.inTempTalkList(msg.dwFromUin);
			if (buddyRecord == null) {
				buddyRecord = new BuddyRecord(
						msg.dwFromUin, (short) 10);
			}
			buddyRecord.setC2CInfo(msg.pTempDialogMsg.getStC2CInfo4Dialog());
			MsgRecord msgRec = new MsgRecord(6,
	                msg.dwFromUin, QQ.userData.getSelfUin(), msg.sMsg);
			if(buddyRecord != null){
				QQ.buddyController.appendRecentBuddy(buddyRecord);
				QQ.buddyController.appendStrangerRecord(buddyRecord);
				long msgTime = PkgTools.getLongData(msg.pTempDialogMsg.C2CMsgHead, 30);
				msgRec.setTimeflag(msgTime * 1000);
				buddyRecord.appendUnsavedMsg(msgRec);
				buddyRecord.setOnlineStatus((short) 10);
				boolean isCurChat = QQ.basicUI.notifyTempTalkMsg(buddyRecord, msgRec);
				if(!isCurChat){
					appendUnreadedMsgUser(buddyRecord);
					buddyRecord.setHasUnReadedMsg();
				}
			}
		}
	}

	public void handleIMMsg(ImMsg recv) {
		if (recv.getReplyCode() == 1) {
			QQError.onRespError(recv.getCmd(), recv.strError);
		} else {
			switch (recv.getCmd()) {
			case 86:
				// serverMsgSeq is shared by commands 86 and 88. Only a packet that repeats the
				// sequence number of the one just before it is ignored.
				if (recv.wSeq != serverMsgSeq) {
					serverMsgSeq = recv.wSeq;
					ServerMsg smsgPkg = (ServerMsg) recv;
					switch (smsgPkg.wMsgType) {				
					case 11:
						doReceiveSmsMsg(smsgPkg.wMsgType,
								smsgPkg.pMobileMsgWithUin.dwFromUinOfBody,
								smsgPkg.pMobileMsgWithUin.sNick,
								smsgPkg.pMoblemsgNoUin.sMobileNo,
								smsgPkg.pMobileMsgWithUin.sMsg);
						break;
					case 12:
						doReceiveSmsMsg(smsgPkg.wMsgType, 0, "",
								smsgPkg.pMoblemsgNoUin.sMobileNo,
								smsgPkg.pMoblemsgNoUin.sMsg);
						break;
					case 10:
					case 140:
						doReceiveCommonBuddyMsg(smsgPkg);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 513:
						doReceiveCommonServerMsg(smsgPkg);
						break;
					case 34:
						doReceiveQGroupServerMsg(smsgPkg);
						break;
					case 43:
						doReceiveQGroupMsg(smsgPkg.pGroupDownMsg43);
						break;
					case 9:
						doReceiveCommonBuddyMsg(smsgPkg);
						break;
					case 18:
						QQ.commEngine.sendMail((byte)2, QQ.msgController);
						break;
					case 24:
					case 96:
						if(!QQ.userData.getSelfQzoneHint()){
							doRecvQzoneServerMsg(smsgPkg);
						}
						break;
					default:
						break;
					}
				}
				break;
			case 148:{
				GrpCardImMsg data = (GrpCardImMsg)recv;
				switch(data.cResult){
				case 1: //CARDRESULT_NORMAL_RESP
				case 2:	//CARDRESULT_PAGE_RSP
					appendGroupMsg(data.sGroupMsg, data.sNick);
					break;
				case 5:	//CARDRESULT_SECOND_HOP_RSP
				case 4: //CARDRESULT_CARDCDKEY_DIFFER_RSP
				case 3: //CARDRESULT_DOWNTIMES_RSP
					// Pick the buddy name when the sender is a buddy, otherwise the uin as text.
					String nick;
					BuddyRecord br = QQ.buddyController.inBuddyList(data.sGroupMsg.dwSendUin);
					if(br != null){
						nick = br.getName();	
					}else{
						nick = Long.toString(data.sGroupMsg.dwSendUin);
					}
					appendGroupMsg(data.sGroupMsg, nick);
					break;
				default:
					break;
				}
				break;
			}
			case 88:
				if (recv.wSeq != serverMsgSeq) {
					serverMsgSeq = recv.wSeq;
					UpdateStatEchoMsg updateStatEchoMsg = (UpdateStatEchoMsg) recv;
					updateState(updateStatEchoMsg.dwUinBody,
							updateStatEchoMsg.wStatus);
				}
				break;
				
			case 99:
				SmsEchoMsg smsMsgPkg = (SmsEchoMsg) recv;
				// Each optional array field gives only its first element. When a field is missing
				// or empty, -1 or "" is passed on.
				byte cGsmResultTemp = -1;
				byte cGsmStatusTemp = -1;
				String sGsmNoTmep = "";
				long dwUinResultTemp = -1;
				byte cUinResultTemo = -1;
				byte cUinStatusTemp = -1;
				
				if(smsMsgPkg.charGsmResult != null && smsMsgPkg.charGsmResult.length > 0){
					cGsmResultTemp = smsMsgPkg.charGsmResult[0];
				}
				if(smsMsgPkg.charGsmStatus != null && smsMsgPkg.charGsmStatus.length > 0){
					cGsmStatusTemp = smsMsgPkg.charGsmStatus[0];
				}
				if(smsMsgPkg.sGsmNo != null && smsMsgPkg.sGsmNo.length > 0){
					sGsmNoTmep = smsMsgPkg.sGsmNo[0].trim();
				}
				if(smsMsgPkg.dwUinResult != null && smsMsgPkg.dwUinResult.length > 0){
					dwUinResultTemp = smsMsgPkg.dwUinResult[0];
				}
				if(smsMsgPkg.charUinResult != null && smsMsgPkg.charUinResult.length > 0){
					cUinResultTemo = smsMsgPkg.charUinResult[0];
				}
				if(smsMsgPkg.charUinStats != null && smsMsgPkg.charUinStats.length > 0){
					cUinStatusTemp = smsMsgPkg.charUinStats[0];
				}
				
				QQ.smsValidateUI.notifySmsSendEcho(smsMsgPkg.charResult,
						smsMsgPkg.dwSenderRemain, smsMsgPkg.charSenderStatus,
						smsMsgPkg.strSvrReply, cGsmResultTemp, cGsmStatusTemp,
						sGsmNoTmep, dwUinResultTemp, cUinResultTemo,
						cUinStatusTemp);
				break;
			case 101:
				CCHead headMsg = (CCHead) recv;
				switch (headMsg.ccSubCmd) {
				case 11:{
					CCTxtMsg autoReply = (CCTxtMsg) recv;
	                MsgRecord msgRecord = new MsgRecord(4, autoReply.dwFromUin,
							QQ.userData.getSelfUin(), autoReply.sCCTxtMsg);
					appendCommonBuddyMsg(autoReply.dwFromUin, msgRecord);
	                break;
				}
				case 169:
				case 181:
					QLog.v("file msg come in ");
					QQ.offLineFileControllerPool.offLineFileMsgComein(recv);
					break;
				default:
					break;
				}
				break;
			case 119: {
				ValidateCodeEchoMsg verCodeEchoPkg = (ValidateCodeEchoMsg) recv;

				doRecvValidateCode(verCodeEchoPkg.cSubCmd,
						verCodeEchoPkg.cResult, verCodeEchoPkg.sNote,
						verCodeEchoPkg.byteArrVerifyCodePic);
				break; 
			}
			case 132: {
				QQ.buddyController.handleIMMsg(recv);
				break;
			}
			case 131: {
				QQ.buddyController.handleIMMsg(recv);
				break;
			}
			case 134: {
				TempTalkMsgEcho msgPkg = (TempTalkMsgEcho) recv;
				QQ.basicUI.notifySendTempTalkMsgResult(msgPkg.cResult);
				break;
			}
			case 121: {
				QMailInfoEcho mailMsgPkg = (QMailInfoEcho) recv;
				QQ.selfInfoController.setUnReadMailNum(mailMsgPkg.unRead);
				if (mailMsgPkg.cType == 2) { // new mail
					if (!QQ.userData.getSelfMailHint()) {
						doRecvMailServerMsg(mailMsgPkg);
					}
				}
				break;
			}
			case 149:{
                AddFriendSysMsg addFriendSysMsg = (AddFriendSysMsg)recv;
                MsgRecord newSysMsg = new MsgRecord(1,
                        addFriendSysMsg.dwFromUin, QQ.userData.getSelfUin(),
                        addFriendSysMsg.strMsg);
                newSysMsg.setTimeflag((new Date()).getTime());
                switch (addFriendSysMsg.wMsgType) {
                case 0x28: //SERVMSGTYPE_AUTHREQMSG
                    newSysMsg.setSubType(7);
                    appendServerMsg(addFriendSysMsg.dwFromUin, newSysMsg);
                    break;
                case 0x29: //SERVMSGTYPE_ACCEPTREQMSG
                    newSysMsg.setSubType(6);
                    appendServerMsg(addFriendSysMsg.dwFromUin, newSysMsg);
                    break;
                case 0x2a: //SERVMSGTYPE_DENYREQMSG
                    newSysMsg.setSubType(7);
                    appendServerMsg(addFriendSysMsg.dwFromUin, newSysMsg);
                    break;
                case 0x2b: //SERVMSGTYPE_BUDDYAUTHRSP
                    QQ.buddyController.addBuddySuccess(addFriendSysMsg.dwFromUin);
                    newSysMsg.setSubType(0);
                    appendServerMsg(addFriendSysMsg.dwFromUin, newSysMsg);
                    // A second record is sent, so that subtype 0 and subtype 7 each get their own
                    // entry.
                    newSysMsg = new MsgRecord(1,
                            addFriendSysMsg.dwFromUin, QQ.userData.getSelfUin(),
                            addFriendSysMsg.strMsg);
                    newSysMsg.setSubType(7);
                    appendServerMsg(addFriendSysMsg.dwFromUin, newSysMsg);
                    break;
                    case 0x2c: //SERVMSGTYPE_STRSUCCRSP
                        QQ.buddyController.addBuddySuccess(addFriendSysMsg.dwFromUin);
                        newSysMsg.setSubType(0);
                        appendServerMsg(addFriendSysMsg.dwFromUin, newSysMsg);
                        break;
                default:
                    break;
                }
                break;
            }
			default:
				break;
			}
		}
	}
	
	private void doReceiveQGroupServerMsg(ServerMsg smsgPkg) {
		MsgRecord msgRecord = new MsgRecord(1,smsgPkg.dwFromUin, QQ.userData.getSelfUin(), smsgPkg.sMsg);
		msgRecord.setTimeflag(System.currentTimeMillis());
		switch (smsgPkg.wMsgType) {
		case 34:// 0x22 SERVMSGTYPE_OPGROUP 
			String string2Show = null;
			stGroupMemExitMsg34 groupMemExitMsg = smsgPkg.pGroupMemExitMsg;
			long group_code = groupMemExitMsg.dwGroupCode;
			String qgname = getQGroupName(group_code);
			
            // The shown text depends on cOpType: 1, 3 (removal of self or of another member) or 2.
            // Any other value leaves the body null.
            if (1 == groupMemExitMsg.cOpType) { //GROUP_DISPERSE
				string2Show = "\u7fa4:" + qgname + "(" + group_code + ")\u5df2\u89e3\u6563";
			}
			else if(3 == groupMemExitMsg.cOpType) { //GROUP_ADMINDEL
				if(QQ.getSelfUin() == groupMemExitMsg.dwMemberUin) {
					string2Show = "\u60a8\u5df2\u88ab" + groupMemExitMsg.sAdmin + "(" + groupMemExitMsg.dwAdminUin +")\u79fb\u51fa\u7fa4:\n" + qgname + "(" + group_code + ")";
				}
				else {
					string2Show = groupMemExitMsg.sAdmin + "(" + groupMemExitMsg.dwAdminUin +")" +"\u5df2\u5c06" + groupMemExitMsg.dwMemberUin + "\u79fb\u51fa\u7fa4:\n" + qgname + "(" + group_code + ")";
				}
			}
			else if (2 == groupMemExitMsg.cOpType) { //GROUP_EXIT								
				string2Show = groupMemExitMsg.dwMemberUin +"\u5df2\u9000\u51fa\u7fa4\uff1a\n" + qgname + "(" + group_code + ")";
			}
			msgRecord.setMsgBody(string2Show);
			msgRecord.setSubType(19);
			appendServerMsg(smsgPkg.dwFromUin, msgRecord);
            QQ.groupUI.notifyQGroupAddDelSystemMsg(smsgPkg.dwFromUin, groupMemExitMsg.dwAdminUin, groupMemExitMsg.dwMemberUin, groupMemExitMsg.cOpType);
            break;
		default:
			break;
		}
	}
	
	public void doRecvValidateCode(byte cSubCmd, byte cResult, String sNote,
			byte[] picData) {
		QQ.smsValidateUI.notifyValidateCodeEcho(cSubCmd, cResult, sNote,
				picData);
	}
	
	public void sendValidateCode(byte cSubCmd, String validateCode) {
		QQ.commEngine.sendValidateCode(cSubCmd, validateCode, this);
	}
	
	public void clearAllUnReadedMsgBuddy(long uin) {
		// uin 0 clears every entry. The server10000 uin clears only its own entry. Any other uin
		// does nothing.
		if (uin == 0) {// clear all unread flags
			for (int i = 0; i < unReadedMsgBuddy.size(); i ++) {
				CommonBuddyRecord cb = (CommonBuddyRecord)unReadedMsgBuddy
	                    .elementAt(i);
				cb.clearHasUnReadedMsg();
			}
            unReadedMsgBuddy.removeAllElements();
		} else if(uin == BuddyController.server10000.getUin()) {
			for (int i = 0; i < unReadedMsgBuddy.size(); i++) {
                CommonBuddyRecord cb = (CommonBuddyRecord)unReadedMsgBuddy
                        .elementAt(i);
                long uinTmp = cb.getUin();
                if(uinTmp == uin){
                    cb.clearHasUnReadedMsg();
                    unReadedMsgBuddy.removeElementAt(i);
                    break;
                }
            }
		}
	}

	/**
	 * The unread list survives a normal re-logon and is cleared only while the core is exiting.
	 * The auto reply and parked group messages always reset.
	 */
	public void logon() {
		if (QQManager.core.isExiting()) {
			unReadedMsgBuddy.removeAllElements();
		}
		curAutoReply = null;
		groupMsgCache.removeAllElements();
	}

	private void appendSmsMsg(long uin, String nick, String phone,
			String msgContent, int subRecordType) {
		String sMsgBody = "";
		if (msgContent != null && msgContent.length() != 0) {
			sMsgBody = msgContent;
		}
		MsgRecord msgRecord = new MsgRecord(5, uin, nick,
				QQ.userData.getSelfUin(), phone, sMsgBody);
		msgRecord.setTimeflag((new Date()).getTime());
		BuddyRecord buddyRecord = null;

		if (uin > 0) {
			buddyRecord = QQ.buddyController.inBuddyList(uin);
		}
		if (buddyRecord == null) {
			buddyRecord = QQ.buddyController.inSmsPhoneList(uin, phone);
		}
		
		if (buddyRecord == null) {
			buddyRecord = new BuddyRecord(uin, nick, phone,
					(short) 9, subRecordType);
		}
		buddyRecord.appendUnsavedSmsMsg(msgRecord);
		QQ.buddyController.appendRecentBuddy(buddyRecord);

		if (buddyRecord.getRecordType() == 9
				|| buddyRecord.getRecordType() == 3) {
			QQ.buddyController.appendSmsPhoneBuddy(buddyRecord);
		}
		appendUnreadedMsgUser(buddyRecord);
		buddyRecord.setHasUnReadedMsg();
		QQ.basicUI.notifyMsgReceived(buddyRecord, msgRecord);
	}

	/**
	 * Types 12 and 7 map to sub type 101, and 11 and 8 map to 100. Other types are dropped.
	 */
	private void doReceiveSmsMsg(short comeType, long senderUin,
			String senderNick, String senderPhoneNo, String msg) {
		switch (comeType) {
		case 12:
			appendSmsMsg(senderUin, senderNick, senderPhoneNo, msg,
					101);
			break;
		case 7:
			appendSmsMsg(senderUin, senderNick, senderPhoneNo, msg,
					101);
			break;
		case 11:
			appendSmsMsg(senderUin, senderNick, senderPhoneNo, msg,
					100);
			break;
		case 8:
			appendSmsMsg(senderUin, senderNick, senderPhoneNo, msg,
					100);
			break;
		default:
			break;
		}
	}
	
	/*
	 * Qzone
	 */
	private void doRecvQzoneServerMsg(ServerMsg msgPkg) {
		if(msgPkg == null || msgPkg.pQzoneMsg == null){
			return;
		}
		MsgRecord msgRec = new MsgRecord(1,
				9902L, QQ.userData.getSelfUin(),
				msgPkg.wMsgType, msgPkg.pQzoneMsg.content, msgPkg.pQzoneMsg.url);
		msgRec.setSubType(14);
		msgRec.setTimeflag((new Date()).getTime());
		appendServerMsg(9902L, msgRec);
	}

	public void onAccountChanged(){
		if(groupMsgCache != null) groupMsgCache.clear();
		if(unReadedMsgBuddy != null) unReadedMsgBuddy.clear();
	}
	
	public void sendUpdateProfile(long time){
		QQ.commEngine.sendUpdateProfile(time, this);
	}

    protected Vector getUnreadedList(){
        return unReadedMsgBuddy;
	}
    
	/**
	 * Sums the unread counts over the tracked records only, so it is 0 when the list is empty.
	 */
	protected int getTotalUnreadmsgNum(){
		int num = 0;
		if(unReadedMsgBuddy.size() == 0){
			//do nothing;
		}else{
			for(int i = 0; i < unReadedMsgBuddy.size(); i ++){
				num += ((CommonBuddyRecord)unReadedMsgBuddy.elementAt(i)).getUnreadMsgNum();
			}
		}
		return num;
	}
	
	public String getQGroupName(long group_code){
		String ret = null;
		QGroupInfoRecord qgRecord = QQ.qgroupInfoController.inQGroupListByCode(group_code);
		if(qgRecord != null){
			ret = qgRecord.getName();
		}
		return ret;
	}
	
	public void handleIMError(int id, String msg) {
	}

	public void handleRequestDiscard(short wSendCmd) {
	}
}
