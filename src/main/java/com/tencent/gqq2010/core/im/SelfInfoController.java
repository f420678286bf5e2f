/*
 * Keeps the logged-in user's own profile in step with the server. While unpaused, a tick-driven
 * timer sends detail requests until a reply arrives. That reply fans out into follow-up requests
 * for the offline signature, membership level, space updates and the avatar flag. Comm-engine
 * replies arrive through handleIMMsg, which dispatches by command number, and HTTP avatar
 * downloads come back through decode. The fields tempSysHead, bNeedGetSystemHead,
 * customImgTimeStamp and requestItem carry avatar decisions from one reply to the next, and logon
 * resets them for a new session.
 */
package com.tencent.gqq2010.core.im;

import android.util.Log;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ProfileEchoMsg;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.ResProvider;

/** 自己信息管理类 */
class SelfInfoController implements ImListener, IProcessor {
	/**
	 * Last accepted self-info reply; getDetails treats null as "no reply yet" and restarts the
	 * timer.
	 */
	private GetInfoEchoMsg oldSelfInfoData = null;
	/**
	 * Cached self view handed out by getDetails; later replies update it in place, so existing
	 * holders see new values.
	 */
	private RedundantBuddyInfo details = null;
	/**
	 * Starts true, so onTimer sends nothing until startSelfInfoTimer clears it.
	 */
	private boolean isPaused = true;
	/**
	 * Ticks counted since the timer was unpaused; stopSelfInfoTimer sets it back to 0, so the next
	 * start sends on its first tick.
	 */
	private int selfInfoTimer = 0;
	private HttpCommunicator httpCommunicator = null;

	public void sendGetSelfMQQLevel() {
		QQ.commEngine.sendGetMQQInfo(
				new long[] { QQ.userData.getSelfUin() }, this);
	}

	/**
	 * Asks for detail level 2 in saving mode and 3 otherwise; handleIMMsg accepts both levels, but
	 * only for the self uin.
	 */
	private void sendGetSelfDetails() {
		QQ.commEngine.sendGetRichInfo(QQ.userData
				.getSelfUin(), QQ.userData.getSavingMode() ? (short) 2
				: (short) 3, this);
	}

	private void sendGetQzoneUpdates() {
		QQ.commEngine.sendGetQzoneUpdates(QQ.userData.getSelfUin(), this);
	}

	/**
	 * Sends the stored sequence number with the uin; the reply (sub-command 3) is handled by
	 * updateSelfOffInfo.
	 */
	private void sendGetSelfOffInfo() {
		QQ.commEngine.sendGetOffInfo(
				new long[] { QQ.userData.getSelfUin() },
				new long[] { QQ.userData.getSelfOffInfoSeq() }, this);
	}

	/**
	 * Clears bNeedGetSystemHead so the later download is stored with customImgTimeStamp rather
	 * than timestamp 0.
	 */
	public void sendGetCustomFaceUrl() {
		Log.d("PadQQ", "sendGetCustomFaceUrl");
		byte[] cUserType = new byte[1];
		long[] dwDstUin = new long[1];
		byte[] cGetImageType = new byte[1];
		this.bNeedGetSystemHead = false;
		cUserType[0] = 0x01;
		cGetImageType[0] = 0x03;
		dwDstUin[0] = QQ.getSelfUin();
		QQ.commEngine.sendGetCustomFaceUrl(cUserType, dwDstUin,
				cGetImageType, this);
	}

	/** 自己信息返回 */
	private synchronized void selfInfoFinished(GetInfoEchoMsg infoMsg) {
		// In saving mode the offline-info, avatar and flag requests are skipped; level and space
		// updates are still sent.
		boolean bFlag = !QQ.userData.getSavingMode();
		// Pausing here stops onTimer from resending detail requests once a reply has arrived.
		stopSelfInfoTimer();
		if (bFlag) {
			sendGetSelfOffInfo();
			int faceID = QQ.userData.getSelfFace();
			this.tempSysHead = infoMsg.wFace;
			// faceID / 3 + 1 is the head file number, the same formula as in sendGetSystemFace;
			// for example, face 7 gives 7 / 3 + 1 = 3. If the server face differs or that head is
			// not stored, a system head download is marked and the reply keeps the local index.
			// tempSysHead holds the server's value for the flag reply.
			if (faceID != infoMsg.wFace || !ResProvider.isContainsHead(faceID / 3 + 1, QQ.userData.getSelfUin())) {
					bNeedGetSystemHead = true;
					infoMsg.wFace = (short) faceID;
			} 
			// The flag reply (command 114, sub-command 2) reads tempSysHead and
			// bNeedGetSystemHead, so both are set before this request goes out.
			sendGetCustomFlag();
		}
		sendGetSelfMQQLevel();
		sendGetQzoneUpdates();

		oldSelfInfoData = infoMsg;
		QQ.userData.selfDetailsFinished(infoMsg);
		// The first reply builds the view from the buddy record; later replies reuse the same
		// object.
		if (details == null) {
			BuddyRecord buddy = QQ.userData.getSelfBuddyRecord();
			details = new RedundantBuddyInfo(buddy, infoMsg);
		} else {
			details.setDetails(infoMsg);
		}
		QQ.basicUI.notifyGetInfoReceived();
		QQ.basicUI.notifySelfFacesUpdate();
	}
	/**
	 * Result 0 commits the pending tempSelfOffInfo to details and user data with sequence 0. The
	 * UI is told the outcome either way.
	 */
	private void updateOffInfoReturned(GetOffInfoEchoMsg offInfoMsg) {
		boolean setSuccess = false;
		if (offInfoMsg.cResult == 0) {
			setSuccess = true;
			details.signature = tempSelfOffInfo;
			QQ.userData.selfOffInfoFinished(tempSelfOffInfo, 0);
		}
		QQ.basicUI.notifyOffInfoSetResult(setSuccess);
	}

	/**
	 * The three arrays run in parallel, and mismatched lengths are ignored. Only the first entry
	 * is used, and only when it is the self uin.
	 */
	public void updateSelfOffInfo(long[] uinBody, long[] seq,
			String[] offlineStatus) {
		if (uinBody.length != seq.length
				|| uinBody.length != offlineStatus.length) {
			return;
		}

		if (uinBody.length > 0 && uinBody[0] == QQ.userData.getSelfUin()) {
			if (this.details != null) {
				this.details.signature = offlineStatus[0];
			}

			QQ.basicUI.notifyOffInfoReceived();
			QQ.userData
					.selfOffInfoFinished(offlineStatus[0], seq[0]);
		}
	}

	public void changeSelfState(short state) {
		QQ.commEngine.sendChangeStat(state, this);
	}

	public void changeSelfOffInfo() {
		QQ.commEngine.sendSetOffInfo(details.signature, this);
	}

	/**
	 * Holds the signature sent by changeSelfOffInfo(String) until the server confirms it in
	 * updateOffInfoReturned.
	 */
	private String tempSelfOffInfo = "";
	public void changeSelfOffInfo(String sig) {
		this.tempSelfOffInfo = sig;
		QQ.commEngine.sendSetOffInfo(sig, this);
	}

	public void rebuildDetail() {
		details = new RedundantBuddyInfo(QQ.userData.getSelfBuddyRecord(),
				null);
	}

	/**
	 * Before any reply, this starts the timer and returns a view built from the buddy record
	 * alone, which the next reply fills in through setDetails.
	 */
	public synchronized RedundantBuddyInfo getDetails() {
		if (details == null || oldSelfInfoData == null) {
			startSelfInfoTimer(false);
			details = new RedundantBuddyInfo(QQ.userData.getSelfBuddyRecord(),
					null);
		}
		return details;
	}

	/**
	 * 开始起动信息定时器
	 */
	public void startSelfInfoTimer(boolean needUO) {
		if (isPaused) {
			isPaused = false;
		}
	}

	private void stopSelfInfoTimer() {
		isPaused = true;
		selfInfoTimer = 0;
	}

	private static final int SELF_INFO_INTERVAL = 10;

	/**
	 * Sends on ticks 0, 10, 20 and so on after unpausing; for example, ticks 1 to 9 only increment
	 * the counter.
	 */
	public void onTimer() {
		if (isPaused == false) {
			// A detail request goes out every SELF_INFO_INTERVAL ticks until the reply's
			// stopSelfInfoTimer pauses the timer and sets it back to 0.
			if (selfInfoTimer % SELF_INFO_INTERVAL == 0) {
				sendGetSelfDetails();
			}
			selfInfoTimer++;
		}
	}

	/**
	 * Resets per-session self and avatar state; the timer itself is stopped by clearRuntimeState.
	 */
	protected void logon() {
		this.details = null;
		this.oldSelfInfoData = null;
		this.tempSysHead = -1;
		this.customImgTimeStamp = 0;
		this.bNeedGetSystemHead = false;
		this.unReadMailNum = 0;
		this.qzoneUpdates = 0;
	}

	protected void clearRuntimeState() {
		stopSelfInfoTimer();
	}

	public void handleIMMsg(ImMsg msg) {
		// Reply code 1 goes to QQError and is not dispatched further.
		if (msg.getReplyCode() == 1) {
			QQError.onRespError(msg.getCmd(), msg.strError);
			return;
		}

		switch (msg.getCmd()) {

		// Command 90 handles self-info replies; replies about other uins are ignored.
		case 90: {
			switch (msg.getReplyCode()) {
			case 0: {
				GetInfoEchoMsg infoMsg = (GetInfoEchoMsg) msg;
				switch (infoMsg.wLevel) {
				case 2:
				case 3: {
					if (infoMsg.dwUinBody == QQ.userData.getSelfUin()) {
						selfInfoFinished(infoMsg);
					}
					break;
				}
				}
			}

			default:
			}
			break;
		}

		// Command 106: sub-command 1 answers a set-signature request, and sub-command 3 answers a
		// get request.
		case 106: {
			switch (msg.getReplyCode()) {
			case 0: {
				GetOffInfoEchoMsg offInfoMsg = (GetOffInfoEchoMsg) msg;
				switch (offInfoMsg.cSubCmd) {
				case 1: {
					updateOffInfoReturned(offInfoMsg);
					break;
				}
				case 3: {
					updateSelfOffInfo(offInfoMsg.dwUinBody,
							offInfoMsg.dwSeq,
							offInfoMsg.sOfflineStatus);
					break;
				}
				default:
				}
			}
			default:
			}
			break;
		}

		// If identity bit 12 is set, a custom avatar URL is requested. Otherwise the system head
		// is downloaded when marked, or, when the local face differs from the server's, the stored
		// head is deleted and the server's index is adopted.
		case 114: {
			FriendFlagExEchoMsg flagExMsg = (FriendFlagExEchoMsg) msg;
			switch (flagExMsg.cSubCmd) {
			case 0x02: {
				byte[] bitFlag = flagExMsg.flagSingle;
				if (BuddyRecord.isIdentityFlagEx(bitFlag,
						(byte) 12)) {
					// 是自定义头像，找服务器获取url
					sendGetCustomFaceUrl();
				} else {
					if (bNeedGetSystemHead) {
						sendGetSystemFace(tempSysHead);
					} else if (QQ.userData.getSelfFace() != tempSysHead) {
						ResProvider.deleteHeadByuin(
										QQ.userData.getSelfUin(), true);
						// 是系统头像，设置下自己的图像索引
						QQ.userData.setSelfFace(tempSysHead);
					}
				}
			}
			default:
			}

			break;
		}

		// The download runs only when the first timestamp is newer than the stored one, and that
		// timestamp is kept for decode to store with the image.
		case 130: {
			CustomFaceItem customFaceItem = (CustomFaceItem) msg;
			if (customFaceItem.cResult == 0) {
				if (customFaceItem.cUserNum > 0) {
					if (customFaceItem.dwTimestamp[0] > (QQ.userData.getCustomFaceTimeStamp())) {
						this.customImgTimeStamp = customFaceItem.dwTimestamp[0];
						getHeadImg(customFaceItem);
					}
				}
			}
			break;
		}

		case 131: {
			switch (msg.getReplyCode()) {
			case 0: {
				updateMQQInfo(msg);
			}
			default:
			}
			break;
		}
		case 142: {
			ProfileEchoMsg msgPkg = (ProfileEchoMsg) msg;
			if (msgPkg.lValue != null && msgPkg.lValue.length > 0) {
				// The count is capped at 99; for example, 150 becomes 99.
				long msgNum = Math.min(msgPkg.lValue[0], 99);
				setQzoneUpdates(msgNum);
			}

		}
		}
	}

	// 更新Vip信息
	private void updateMQQInfo(ImMsg msg) {
		MQQInfoEchoMsg infoMsg = (MQQInfoEchoMsg) msg;
		setMQQLevel(infoMsg.iLevels[0]);
	}

	/** 当前是否是VIP */
	public boolean isVip() {
		if (QQ.userData.getSelfMQQLevel() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private short tempSysHead = (short) -1;
	private boolean bNeedGetSystemHead = false;

	/* 获取系统头像 */
	public void sendGetSystemFace(short sysHead) {
		// 发送请求
		if (sysHead >= 0) {
			// Negative indices are ignored. The URL is the configured base plus the head file
			// number and ".png". Because bNeedGetSystemHead is set, decode stores the image with
			// timestamp 0.
			this.tempSysHead = sysHead;
			bNeedGetSystemHead = true;
			String url = Config.getUrl((byte) 42);
			String fileUrl = url + (tempSysHead / 3 + 1) + ".png";

			HttpMsg headImgMsg = new HttpMsg(fileUrl, null, this, true);
			headImgMsg.setRequestMethod("GET");
			headImgMsg.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpCommunicator.sendMsg(headImgMsg);
			this.customImgTimeStamp = 0;
		}
	}

	private long customImgTimeStamp = 0;
	/**
	 * Checks the download IP, uin list, count and first uin, then posts a form asking for image
	 * type 3 converted to PNG. The source type is looked up in IMAGE_TYPE. Any exception ends the
	 * attempt silently.
	 */
	public void getHeadImg(CustomFaceItem customFaceItem) {
		if (customFaceItem.dwOptionDLIP1 <= 0
				|| customFaceItem.dwUinBodyArr == null
				|| customFaceItem.cUserNum <= 0) {
			return;
		}

		if (!QQ.isValidQQNum(customFaceItem.dwUinBodyArr[0])) {

			return;
		}
		// Remembered so that a failed download in decode retries through getNormalHeadImg with the
		// same item.
		this.requestItem = customFaceItem;
		try {
			String ip = PkgTools.int2IPNet(customFaceItem.dwOptionDLIP1);
			if (ip == null || ip.length() == 0) {
				return;
			}
			ip = "http://" + ip + ":80/GetFile";
			StringBuffer buffer = new StringBuffer();
			buffer.append("VERSION=").append(1).append("&SRCUSERTYPE=")
					.append(1).append("&SRCUIN=").append(
							QQ.userData.getSelfUin())
					.append("&DSTUSERTYPE=").append(1).append("&DSTUIN=")
					.append(customFaceItem.dwUinBodyArr[0]).append(
							"&IMAGETYPE=").append(3).append("&SIGNSTRING=")
					.append(customFaceItem.signString).append(
							"&SRC-IMAGE-TYPE=").append(
							CustomFaceItem.IMAGE_TYPE[customFaceItem.cImageType[0]])
					.append("&TO-IMAGE-TYPE=").append("PNG");
			Log.d("PadQQ", "get header");

			byte[] request = PkgTools.convertUnicode2UTF8Byte(buffer
					.toString());

			HttpMsg headImgMsg = new HttpMsg(ip, request, this, true);
			headImgMsg.setRequestMethod("POST");
			headImgMsg.setUserInfo(QQ.userData.getSelfBuddyRecord());
			headImgMsg.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpCommunicator.sendMsg(headImgMsg);
		} catch (Exception e) {
		}

	}
	private CustomFaceItem requestItem = null;
	/**
	 * Sends the same request as getHeadImg but with image type 1.
	 */
	public void getNormalHeadImg(CustomFaceItem customFaceItem) {
		if(customFaceItem == null){
			return;
		}
		if (customFaceItem.dwOptionDLIP1 <= 0
				|| customFaceItem.dwUinBodyArr == null
				|| customFaceItem.cUserNum <= 0) {
			return;
		}

		if (!QQ.isValidQQNum(customFaceItem.dwUinBodyArr[0])) {

			return;
		}
		// Cleared so that, if this fallback also fails, decode calls getNormalHeadImg(null), which
		// returns at once and ends the retries.
		this.requestItem = null;
		try {
			String ip = PkgTools.int2IPNet(customFaceItem.dwOptionDLIP1);
			if (ip == null || ip.length() == 0) {
				return;
			}
			ip = "http://" + ip + ":80/GetFile";
			StringBuffer buffer = new StringBuffer();
			buffer.append("VERSION=").append(1).append("&SRCUSERTYPE=")
					.append(1).append("&SRCUIN=").append(
							QQ.userData.getSelfUin())
					.append("&DSTUSERTYPE=").append(1).append("&DSTUIN=")
					.append(customFaceItem.dwUinBodyArr[0]).append(
							"&IMAGETYPE=").append(1).append("&SIGNSTRING=")
					.append(customFaceItem.signString).append(
							"&SRC-IMAGE-TYPE=").append(
							CustomFaceItem.IMAGE_TYPE[customFaceItem.cImageType[0]])
					.append("&TO-IMAGE-TYPE=").append("PNG");
			Log.d("PadQQ", "get header");

			byte[] request = PkgTools.convertUnicode2UTF8Byte(buffer
					.toString());

			HttpMsg headImgMsg = new HttpMsg(ip, request, this, true);
			headImgMsg.setRequestMethod("POST");
			headImgMsg.setUserInfo(QQ.userData.getSelfBuddyRecord());
			headImgMsg.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpCommunicator.sendMsg(headImgMsg);
		} catch (Exception e) {
		}

	}

	private void sendGetCustomFlag() {
		byte subcmd = 0x02;
		QQ.commEngine.sendFriendFlagEx(subcmd, (short) 0,
				QQ.getSelfUin(), this);
	}

	public void decode(HttpMsg req, byte packet[]) {

	}
	/**
	 * An empty body or a 4-byte body counts as failure and falls back to getNormalHeadImg. Any
	 * other body is image data, stored only when the request carries a BuddyRecord, as both
	 * download paths set it.
	 */
	public void decode(HttpMsg req, HttpMsg response) {
		byte[] data = response.getData();
		if (data == null) {
			getNormalHeadImg(requestItem);
		} else if (data.length == 4) {
			// The 4-byte code is read, but every value reaches the default fallback.
			long retCode = PkgTools.getLongData(data, 0);
			switch ((int) retCode) {
			default:
				getNormalHeadImg(requestItem);
				break;
			}
		} else {
			try {
				Object obj = req.getUserInfo();
				if (obj instanceof BuddyRecord) {

					// A system head is saved with timestamp 0 and the flag is cleared; a custom
					// head is saved with the timestamp from command 130.
					if (bNeedGetSystemHead) {
						QQ.userData.setCustomFace(data, 0L);
						this.bNeedGetSystemHead = false;
					} else {
						QQ.userData.setCustomFace(data,
										this.customImgTimeStamp);
					}
					QQ.basicUI.notifyGetFriendCustomFace(
									(BuddyRecord) obj, data);// 通知UI刷新自己图像
				}
			} catch (Exception e) {

			}

		}
	}

	public void setHttpCommunicator(HttpCommunicator httpCommunicator) {
		this.httpCommunicator = httpCommunicator;
	}

	public void handleError(HttpMsg req, HttpMsg response) {

	}

	public void handleIMError(int errCode, String reason) {

	}

	public void handleRequestDiscard(short requestCmd) {

	}

	public boolean statusChanged(HttpMsg req, HttpMsg bytesMsg, int event) {
		return true;
	}

	/** 自己当前的MQQ等级 */
	public long getMQQLevel() {
		return QQ.userData.getSelfMQQLevel();
	}

	/**
	 * Updates user data and, when present, the cached view, so both report the same level.
	 */
	public void setMQQLevel(long mQQLevel) {
		QQ.userData.setSelfMQQLevel(mQQLevel);
		if (this.details != null) {
			this.details.MQQLevel = mQQLevel;
		}
	}

	public void sendClientSetting(byte[] setting) {
		QQ.commEngine.sendClientSetting(setting, this);
	}

	/** QQ空间更新 */
	private long qzoneUpdates = 0;

	public long getQzoneUpdates() {
		return qzoneUpdates;
	}

	public void setQzoneUpdates(long qzoneUpdates) {
		this.qzoneUpdates = qzoneUpdates;
	}

	/** 自己的未读邮件数 */
	private long unReadMailNum = 0;

	public long getUnReadMailNum() {
		return unReadMailNum;
	}

	public void setUnReadMailNum(long unReadMailNum) {
		// The count is capped at 99; for example, 120 becomes 99.
		this.unReadMailNum = Math.min(unReadMailNum, 99);
	}
}
