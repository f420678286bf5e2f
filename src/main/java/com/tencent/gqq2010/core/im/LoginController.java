/*
 * Runs the login sequence as a state machine driven by a periodic timer. Each tick of `onTimer`
 * acts on `loginProcessStep`. A sending step issues one request and moves to its wait step. A wait
 * step counts ticks, resends once, and then gives up. Replies arrive through `handleIMMsg`, under
 * `QQ.loginLock`, and move the machine through key, login, paged list download and paged status
 * query, or else redirect or fail. On timeout it switches to the next configured server, or posts
 * an encrypted log of the sent and received commands. It also fetches and decodes a 3g sid over
 * HTTP, which needs `setHttpCommunicator` to have been called first.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.q1.UICore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

/**
 * Implements `ImListener` for socket replies and `IProcessor` for HTTP replies. The login state
 * below is shared between the timer and the reply handler.
 */
class LoginController implements ImListener, IProcessor {
	/**
	 * A request is resent until this many timeouts have passed. With 30 ticks per attempt, a
	 * request goes out at most twice and times out after 60 ticks.
	 */
	private static final int MAX_COUNTER_IN_PERTICULAR_STEP = 2;
	private static final int MAX_TIME_IN_PERTICULAR_STEP = 30;
	/**
	 * Number of ticks the validation-code pause may last before the code is treated as wrong.
	 */
	private static final int MAX_MINE_IN_VALIDDATECODE_STEP = 1200;

	private static final int MAX_REDIRECT_TIME = 3;

	private static final int PROCESS_WAIT = 0;
	private static final int PROCESS_GET_KEY = 1;
	private static final int PROCESS_GET_KEY_WAIT = 2;
	private static final int PROCESS_LOGIN = 3;
	private static final int PROCESS_LOGIN_WAIT = 4;
	private static final int PROCESS_LIST = 5;
	private static final int PROCESS_LIST_WAIT = 6;
	private static final int PROCESS_QUERY_STATE = 7;
	private static final int PROCESS_QUERY_STATE_WAIT = 8;

	/**
	 * `listUin` and `listSeq` are the paging cursor for the list download, and `queryStateUin` is
	 * the cursor for the status query. Each starts at 0, which requests the first page.
	 */
	private long listUin = 0;
	private long listSeq = 0;
	private long queryStateUin = 0;

	private boolean isVerifyingCode;
	/**
	 * Starts true, so `onTimer` does nothing until `startLogin` clears it.
	 */
	public boolean isPaused = true;
	private int redirectCounter = 0;

	private long loginUin;
	private String password;
	private short loginState;
	private short loginoptions;
	private boolean isLoginFinished = false;

	/**
	 * These start as empty arrays, so the getters return arrays and not null until `setKey` stores
	 * the values from the login reply.
	 */
	private byte[] key = new byte[0];
	private byte[] shortKey = new byte[0];
	private boolean isShortKeyOK = false;
	private byte[] dwSid = new byte[0];
	private byte[] sSid = new byte[0];
	private byte[] sLiteCookie = new byte[0];

	private boolean isPaused4GetConfig = false;

	private int loginProcessStep = PROCESS_WAIT;
	private int timeInPerticularStep = 0;
	private int counterInPerticularStep = 0;
	private int timeInValidateCodeStep;

	private boolean isLoginPausedByValidateCode = false;

	private long dwLastModifyListTime = 0;

	/**
	 * Each tick does at most one thing: it counts down a validation-code pause, sends a request,
	 * or counts a wait.
	 */
	public void onTimer() {
		if (isPaused) {
			return;
		}

		if (isLoginPausedByValidateCode) {
			// The wait counters are held at zero while paused, so the step that resumes gets its
			// full time budget.
			timeInPerticularStep = 0;
			counterInPerticularStep = 0;
			timeInValidateCodeStep++;
			// `timeInValidateCodeStep` goes back to zero only here, after the limit is passed. The
			// 1201st paused tick reports a failed code and pauses the timer.
			if (timeInValidateCodeStep > MAX_MINE_IN_VALIDDATECODE_STEP) {
				QQ.msgController.doRecvValidateCode((byte) -1, (byte) -1, "",
						null);// 認爲認證碼錯誤
				timeInValidateCodeStep = 0;
				isPaused = true;
			}
			return;
		}

		switch (loginProcessStep) {
		case PROCESS_GET_KEY:
			sendGetKey();
			changeLoginProcessStep(PROCESS_GET_KEY_WAIT);
			appendSendCmd("GET_KEY");
			break;
		case PROCESS_GET_KEY_WAIT:
			// Example of a wait: on tick 30 the counter becomes 1 and the request is resent. On
			// tick 60 the counter becomes 2 and the step times out.
			timeInPerticularStep++;
			if (timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
				counterInPerticularStep++;
				timeInPerticularStep = 0;
				if (counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
					timeOut(10);
				} else {
					sendGetKey();
				}
			}
			break;
		case PROCESS_LOGIN:
			sendLogin();
			changeLoginProcessStep(PROCESS_LOGIN_WAIT);
			appendSendCmd("LOGIN");
			break;
		case PROCESS_LOGIN_WAIT:
			timeInPerticularStep++;
			if (timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
				counterInPerticularStep++;
				timeInPerticularStep = 0;
				if (counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
					timeOut(13);
				} else {
					sendLogin();
				}
			}
			break;

		case PROCESS_LIST:
			sendList();
			changeLoginProcessStep(PROCESS_LIST_WAIT);

			appendSendCmd("LIST");

			break;
		case PROCESS_LIST_WAIT:
			timeInPerticularStep++;
			if (timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
				counterInPerticularStep++;
				timeInPerticularStep = 0;
				if (counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
					timeOut(17);
				} else {
					sendList();
				}
			}
			break;
		case PROCESS_QUERY_STATE:
			// Group info is either started fresh or, if already complete, its sequence is read and
			// the UI told it is current. This happens before the first status query.
			if (!QQ.userData.isGroupInfoFinished()) {
				QQ.groupInfoController.startGroupInfoTimer();
			} else {
				QQ.groupInfoController.getDwSeq();
				QQ.basicUI.notifyGroupInfoRefreshed();
			}
			sendQueryState();
			changeLoginProcessStep(PROCESS_QUERY_STATE_WAIT);

			appendSendCmd("QUERY_STAT_2");
			break;
		case PROCESS_QUERY_STATE_WAIT:
			timeInPerticularStep++;
			if (timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
				counterInPerticularStep++;
				timeInPerticularStep = 0;
				if (counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
					// A status query that stops answering does not fail the login; the state is
					// treated as done.
					queryStateFinished();
				} else {
					sendQueryState();
				}
			}
			break;
		}
	}

	/**
	 * Returns false when the timer is already paused, so a login that has stopped is not
	 * restarted. Otherwise it tries the next server after the current URL. A null or empty result
	 * means none is left, so `errId` is reported along with the command log.
	 */
	public boolean timeOut(int errId) {

		String url;
		if (isPaused) {
			return false;
		} else {
			stopLogin();
			if (QQ.isOnlineDebugMode()) {
				url = QQ.config.nextDebugServer(QQ.netController
						.getUrl());
			} else {
				url = QQ.config.nextIMServer(QQ.netController.getUrl());
			}
			if (url == null || url.length() <= 0) {
				QQError.onNetError(errId);
				sendLoginErrReport();
			} else {
				QQ.netController.setUrl(url);
				startLogin();
			}
			return true;
		}
	}

	public void stopLogin() {
		stopTimer();
		clearRuntimeState();
		QQ.netController.stopTimer();
	}

	/**
	 * Resets both counters on every change, so each step gets its own 30-tick, two-attempt budget.
	 */
	synchronized private void changeLoginProcessStep(int step) {
		loginProcessStep = step;
		timeInPerticularStep = 0;
		counterInPerticularStep = 0;
	}

	/**
	 * Returns the machine to `PROCESS_WAIT` and rewinds the paging cursors, so a restarted login
	 * downloads lists and status from the first page.
	 */
	synchronized protected void clearRuntimeState() {
		loginProcessStep = PROCESS_WAIT;
		timeInPerticularStep = 0;
		counterInPerticularStep = 0;

		listUin = 0;
		listSeq = 0;
		queryStateUin = 0;

		isPaused4GetConfig = false;

		bWaitUpdate = false;
	}

	/**
	 * Resets the redirect count and key material for a new session. Only this method zeroes
	 * `redirectCounter`, so redirects add up across restarts within one session.
	 */
	protected void logon() {
		redirectCounter = 0;
		isLoginFinished = false;
		key = new byte[0];
		shortKey = new byte[0];
		isShortKeyOK = false;
	}

	protected boolean isLoginFinished() {
		return isLoginFinished;
	}

	@SuppressWarnings("unused")
	protected short getLoginState() {
		return loginoptions;
	}

	protected byte[] getKey() {
		return key;
	}

	protected byte[] getShortKey() {
		return shortKey;
	}

	protected boolean isShortKeyOK() {
		return isShortKeyOK;
	}

	protected byte[] getdwSid() {
		return dwSid;
	}

	protected byte[] getsSid() {
		return sSid;
	}

	protected byte[] getsLiteCookie() {
		return sLiteCookie;
	}

	/**
	 * Resumes a login paused for configuration, but only if no update is pending.
	 */
	@SuppressWarnings("unused")
	protected void getConfigFinished() {
		if (isPaused4GetConfig && !bWaitUpdate) {
			isPaused4GetConfig = false;
			startLogin();
		}
	}

	/**
	 * Returns -1 for an invalid uin and -2 for a null or empty password; on either, nothing is
	 * stored. On success it returns 0 and derives the status to send. For example, options `0x06`
	 * give 40 and `0x04` give 10.
	 */
	private int checkAndSaveLoginPara(long uin, String password, short loginState) {
		if (!QQ.isValidQQNum(uin))
			return -1;
		else if (password == null || password.length() == 0) {
			return -2;
		} else {
			this.loginUin = uin;
			this.password = password;
			loginoptions = loginState;
			// bit 2 of the options selects a hidden login
			if ((loginoptions & 2) != 0) {
				this.loginState = 40;
			} else {
				this.loginState = 10;
			}
			return 0;
		}
	}	
	/**
	 * Login runs only when validation returns 0; the error code is passed back to the caller
	 * either way.
	 */
	protected int startLogin(long uin, String password, short loginState) {
		int err = checkAndSaveLoginPara(uin, password, loginState);
		if (err == 0) {
			startLogin();
		}
		return err;
	}
	/**
	 * Order matters. `clearRuntimeState` sets `PROCESS_WAIT`, then the timer is unpaused and the
	 * step set to `PROCESS_GET_KEY`, so the next tick sends the key request.
	 */
	protected void startLogin() {
		isLoginFinished = false;
		initLoginErrReport();
		isLoginPausedByValidateCode = false;
		QQ.basicUI.notifyLoginState((short) 1);

		clearRuntimeState();
		startTimer();
		changeLoginProcessStep(PROCESS_GET_KEY);
		QQ.netController.startTimer();

	}

	/**
	 * Marks login finished and starts the UI and background controllers directly, without going
	 * through the step machine.
	 */
	public void LiteloginSucess(){		
		isLoginFinished = true;
		UICore.core().start(UICore.getInstance().basicHandler, UICore.getInstance().groupHandler);
		
		QQ.setSmsValidateEventHandler(UICore.getInstance().smsHandler);
		
		QQ.buddyController.startTimer();
		QQ.buddyController.startQuerryStatQuick();
		
		
		QQ.buddyController.startGetMQQandMQQingQuick();
		
		QQ.qgroupInfoController.setGroupMask();
		QQ.selfInfoController.sendClientSetting(QQ.userData.getMsgMask());
		QQ.netController.liteloginstartTimer();
	}
	private void sendGetKey() {
		QQ.commEngine.sendGetKey(loginUin, QQ.getLc(), QQ.getGuid(), this);
	}

	private void sendLogin() {
		// No block list is sent; the reply comes back to this controller.
		long[] oBlock = null;
		QQ.commEngine.sendLogin(loginUin, password, loginState, (short)0,
				QQ.getLc(), oBlock,QQ.userData.getSelfKsid(), this);
	}

	/**
	 * Sets the status value sent in the login request, not the option bits in `loginoptions`.
	 */
	public void setLoginOptions(short options) {
		loginState = options;
	}

	/**
	 * Same login request, but the reply goes to the given listener rather than this controller.
	 */
	void sendLogin(ImListener listener) {
		long[] oBlock = null;
		QQ.commEngine.sendLogin(loginUin, password, loginState, (short)0,
				QQ.getLc(), oBlock,QQ.userData.getSelfKsid(), listener);
	}

	
	/**
	 * Any of these overloads that takes a short key also marks it as valid.
	 */
	protected void setKey(byte[] sKey, byte[] byteArrShortKey, byte[] dwSid) {
		this.key = sKey;
		this.shortKey = byteArrShortKey;
		this.isShortKeyOK = true;
		this.dwSid = dwSid;
	}
	protected void setKey( byte[] sLiteCookie){
		this.sLiteCookie = sLiteCookie;
	}
	protected void setKey(byte[] sKey, byte[] byteArrShortKey, byte[] dwSid,
			byte[] sSid, byte[] sLiteCookie) {
		this.key = sKey;
		this.shortKey = byteArrShortKey;
		this.isShortKeyOK = true;
		this.dwSid = dwSid;
		this.sSid = sSid;
		this.sLiteCookie = sLiteCookie;
	}

	/**
	 * Reused for every sid request; `decode` recognises its reply by comparing the request against
	 * this object.
	 */
	HttpMsg httpMsg_3g_sid = new HttpMsg("", new byte[0], this, true);
	String RESP_OK = "result=0";
	String RESP_ERR = "result=1";
	/**
	 * 86,400,000 ms; a stored sid older than this is fetched again.
	 */
	long GET_SID_TIME = 1000 * 60 * 60 * 24; // 1 day

	/**
	 * Only runs when the user's data is saved or this is the default user. It refetches when the
	 * sid is missing, has at most 2 characters, or is older than one day.
	 */
	protected void sendGet3gSid() {
		if (QQ.userData.getSaveFlag() || QQ.userData.isDefaultUserUin()) {
			String sid = QQ.userData.get3gSid();
			long sidTime = QQ.userData.get3gSidTimeStamp();
			if (sid == null || sid.length() <= 2 || // 這裏要簡單的判斷一下3gsid是否有效
					(System.currentTimeMillis() - sidTime > GET_SID_TIME)) {
				String url = Config.generateWapUrl((byte) 30,
						-1, null);
				httpMsg_3g_sid.setUrl(url);
				httpMsg_3g_sid.setRequestMethod("POST");
				httpMsg_3g_sid.setPriority(5);
				httpCommunicator.sendMsg(httpMsg_3g_sid);
			}
		}
	}

	private void sendList() {
		QQ.commEngine.sendList(listUin, listSeq, this);
	}

	private void sendQueryState() {
		byte bKeep = 2;
		QQ.commEngine.sendQueryStat2(bKeep, queryStateUin, this);
	}

	/**
	 * The key step succeeded, so the next tick sends the login request.
	 */
	private void loginStep2() {
		changeLoginProcessStep(PROCESS_LOGIN);
		QQ.basicUI.notifyLoginState((short) 2);
	}

	/**
	 * Lists come from local storage when memory is empty or holds another uin's lists. They are
	 * downloaded again when the server's last-modify time differs or a list is incomplete;
	 * otherwise the download is skipped.
	 */
	private void loginStep3() {
		saveInfoAfterLoginBeforLoad(true);
		if (QQ.userData.getFriendList().size() == 0
				|| QQ.userData.friendList.selfUin != QQ.userData.getSelfUin())
			QQ.userData.loadAllList();
		long lastListTime = QQ.userData.getListLastModify();
		if (lastListTime != dwLastModifyListTime
				|| !QQ.userData.isListFinished()
				|| !QQ.userData.isQGroupListFinished()) {
			QQ.userData.clearAllList(false);
			changeLoginProcessStep(PROCESS_LIST);
		} else {
			loginStep4();
		}
		QQ.basicUI.notifyLoginState((short) 3);
	}

	/**
	 * Saves the server's list time so a later login with unchanged lists can skip the download.
	 */
	private void loginStep4() {
		isLoginFinished = true;
		QQ.userData.setListLastModify(dwLastModifyListTime);
		changeLoginProcessStep(PROCESS_QUERY_STATE);
		setGroupMaskAfterLoad();
		QQ.buddyController.createQQSpace();
		QQ.buddyController.buildBuddyView();
		QQ.basicUI.notifyLoginSeccess();
		QQ.basicUI.notifyLoginState((short) 4);
		QQ.basicUI.notifyGetInfoReceived4Chatroom(QQ.userData.getSelfDetails());
		Config.manager.requestConfig();
	}

	/**
	 * Stops this state machine and hands off to the self-info, buddy and group controllers. It
	 * then sends one message fetch whose reply goes to `netController`.
	 */
	private void queryStateFinished() {
		stopTimer();
		clearRuntimeState();
		QQ.buddyController.buildBuddyView();

		QQ.selfInfoController.startSelfInfoTimer(true);
		QQ.buddyController.startTimer();

		if (!QQ.userData.isSimpleInfoFinished()) {
			QQ.buddyController.startSimpleInfoTimer();
		} else {
			QQ.buddyController.simpleInfoFinished();
		}

		QQ.qgroupInfoController.startQgroupTimer();

		QQ.commEngine.sendFrugalGetMsg((byte) 5,
				QQ.netController);
	}

	/**
	 * Option bit value 1 selects the mask mode. If the mode changed or nothing is saved, the whole
	 * whitelist is cleared or marked. Otherwise each saved per-group mask is applied again to
	 * groups that are still listed.
	 */
	private void setGroupMaskAfterLoad() {
		// 根据掩码记录设置programmemask
		boolean flag = false;

		if ((loginoptions & 1) != 0) {
			flag = true;
		}

		long[] mask = QQ.userData.getGroupMask();
		if (flag != QQ.userData.getMaskFlag() || mask == null) {
			if (flag) {
				QQ.qgroupInfoController.clearQGroupWhiteRoll();
			} else {
				QQ.qgroupInfoController.markQGroupWhiteRoll();
			}
		} else {
			long uin;
			byte type;
			QGroupInfoRecord record;

			// low 32 bits hold the group uin, the next byte its mask
			for (int i = 0; i < mask.length; i++) {
				// Example: `0x0000000312345678` gives uin `0x12345678` and type 3.
				uin = mask[i] & 0xFFFFFFFFL;
				type = (byte) ((mask[i] >> 32) & 0xFF);
				record = QQ.qgroupInfoController.inQGroupList(uin);
				if (record != null)
					record.setGroupMask(type);
			}
		}

		QQ.userData.saveGroupMask(
				QQ.qgroupInfoController.getMaskGroupUin(),
				QQ.qgroupInfoController.getGroupWhiteRoll());

		QQ.userData.setMaskFlag(flag);
	}

	/**
	 * Works like `setGroupMaskAfterLoad`, but the mode is the inverse of `allflag` and not an
	 * option bit.
	 */
	public void setGroupMask(boolean allflag) {
		// 根据掩码记录设置programmemask
		boolean flag = false;

		flag = !allflag;
		long[] mask = QQ.userData.getGroupMask();
		if (flag != QQ.userData.getMaskFlag() || mask == null) {
			if (flag) {
				QQ.qgroupInfoController.clearQGroupWhiteRoll();
			} else {
				QQ.qgroupInfoController.markQGroupWhiteRoll();
			}
		} else {
			long uin;
			byte type;
			QGroupInfoRecord record;

			for (int i = 0; i < mask.length; i++) {
				uin = mask[i] & 0xFFFFFFFFL;
				type = (byte) ((mask[i] >> 32) & 0xFF);
				record = QQ.qgroupInfoController.inQGroupList(uin);
				if (record != null)
					record.setGroupMask(type);
			}
		}
		QQ.userData.saveGroupMask(
				QQ.qgroupInfoController.getMaskGroupUin(),
				QQ.qgroupInfoController.getGroupWhiteRoll());

		QQ.userData.setMaskFlag(flag);
	}

	/**
	 * Sends option bits to user data. 4 means save, 0x400 means auto login, and 8 and 0x10 to
	 * 0x100 are the other flags. Bit value 2 picks the stored hide-login value, 40 or 10, when
	 * `bChangeState` is true.
	 */
	private void saveInfoAfterLoginBeforLoad(boolean bChangeState) {
		boolean saveFlag = false;
		boolean setDefault = true;
		boolean autoLongi = false;
		if ((loginoptions & 4) != 0) {
			saveFlag = true;
		}
		if ((loginoptions & 0x200) != 0) {
			setDefault = true;
		}
		if ((loginoptions & 0x400) != 0) {
			autoLongi = true;
		}

		QQ.userData.setUserInfo(loginUin, password, saveFlag, setDefault,
				autoLongi);
		QQ.userData.setOtherUserInfo(
				(loginoptions & 0x10) != 0,
				(loginoptions & 0x20) != 0, (loginoptions
						& 0x40) != 0, (loginoptions
						& 0x80) != 0, (loginoptions
						& 0x100) != 0, (loginoptions
						& 8) != 0);
		if (bChangeState) {
			if ((loginoptions & 2) != 0) {
				QQ.userData.setUserHideLogin((short) 40);
			} else {
				QQ.userData.setUserHideLogin((short) 10);
			}
		}
		QQ.userData.setCurrentStatus(loginState);
	}

	/**
	 * Ignores the page unless all three arrays exist, are not empty and have equal lengths. Type 4
	 * entries update the group list and type 1 entries become buddies, with `cFlag` as their
	 * group; other types are skipped.
	 */
	private void updateList(long[] dwUinBody, byte[] cType, byte[] cFlag) {
		if (dwUinBody == null || cType == null || cFlag == null
				|| dwUinBody.length != cType.length
				|| dwUinBody.length != cFlag.length || dwUinBody.length == 0)
			return;
		for (int i = 0; i < dwUinBody.length; i++) {
			if (cType[i] == 4) {
				QQ.qgroupInfoController.updateQGroupList(dwUinBody[i]);
			} else if (cType[i] == 1) {
				BuddyRecord record = new BuddyRecord(dwUinBody[i], (short) 1);
				byte group = cFlag[i];
				record.setGroup(group);
				QQ.buddyController.appendBuddyRecord(record);
			}
		}
	}

	/**
	 * The fourth redirect since `logon` stops login with network error 3. Earlier ones restart
	 * login against the IP and port from the reply.
	 */
	protected void redirect(long dwServerIP, byte[] cServerPort) {
		redirectCounter++;
		if (redirectCounter > MAX_REDIRECT_TIME) {
			stopLogin();
			QQError.onNetError(3);
		} else {
			stopLogin();
			String ip = PkgTools.int2IP(dwServerIP);
			String port = PkgTools.short2Port(cServerPort);

			QQ.netController.setUrl("socket://" + ip + ":" + port);
			startLogin();
		}
	}

	public void startTimer() {
		isPaused = false;
	}

	public void stopTimer() {
		isPaused = true;
	}

	// implements ImListener
	public void handleIMError(int imErrCode, String refCmd) {
	}

	public void handleRequestDiscard(short replyCode) {
	}

	/**
	 * Every handled reply is first logged for the error report. Reply code 1 stops login for any
	 * command, before the per-command handling below.
	 */
	public void handleIMMsg(ImMsg msg) {
		synchronized (QQ.loginLock) {
			if (!QQ.isQQRunning()) {
				return;
			}

			switch (msg.getCmd()) {
			// Commands 73, 80, 84 and 113 answer GET_KEY, LOGIN, LIST and QUERY_STAT_2.
			case 73:
				appednRecvCmd("GET_KEY");
				break;
			case 80:
				appednRecvCmd("LOGIN");
				break;
			case 84:
				sendGet3gSid();
				appednRecvCmd("LIST");
				break;
			case 113:
				appednRecvCmd("QUERY_STAT_2");
				break;
			}

			if (msg.getReplyCode() == 1) {
				stopLogin();
				QQError.onRespError(msg.getCmd(), msg.strError);
				return;
			}

			switch (msg.getCmd()) {
			case 73: {
				GetKeyEchoMsg getKeyEcho = (GetKeyEchoMsg) msg;
				switch (msg.getReplyCode()) {
				case 0:
					loginStep2();
					break;
				case 2:
					redirect(getKeyEcho.dwServerIP, getKeyEcho.wServerPort);
					// Resets the counters after the restart, so the key request on the new server
					// gets a full budget.
					changeLoginProcessStep(PROCESS_GET_KEY);
					break;
				case 10:
					stopLogin();
					QQError.onNetError(31);
					break;
				case 11:
					stopLogin();
					QQError.onNetError(32);
					break;
				case 13:
					stopLogin();
					QQError.onNetError(33);
					break;
				}
				break;
			}
			case 80:
				// Ignores login replies that arrive while paused or after the machine has moved
				// past the login wait.
				if (!isPaused && loginProcessStep <= PROCESS_LOGIN_WAIT) {
					LoginEchoMsg loginEcho = (LoginEchoMsg) msg;
					dwLastModifyListTime = loginEcho.dwLastModifyListTime;
					switch (msg.getReplyCode()) {
					case 0:
					// Replies 12 and 14 are handled exactly like 0.
					case 12:
					case 14:
						setKey(loginEcho.sSignature, loginEcho.byteArrShortKey,
								loginEcho.dwSid, loginEcho.sSid, loginEcho.sLiteCookie);
						QQ.offLineFileControllerPool.initLogInTime();
						QQ.buddyController.setQueryStateInterval(loginEcho.wHelloInterval);
						// A ksid from the server is kept only if none is stored yet.
						if (loginEcho.sKSid != null && QQ.userData.getSelfKsid() == null) {
							QQ.userData.setSelfKsid(loginEcho.sKSid);
						}
						loginStep3();
						break;
					case 2:
						redirect(loginEcho.dwServerIP, loginEcho.wServerPort);
						changeLoginProcessStep(PROCESS_GET_KEY);
						break;
					case 3:
						stopLogin();
						QQ.basicUI.notifyActivation(msg.strError, false);
						break;
					case 4:
						stopLogin();
						QQ.basicUI.notifyActivation(msg.strError, true);
						// For code 4, `strError` holds an advert and is parsed as one.
						ADParser.parseSingleAD(msg.strError.trim());
						break;
					case 10:
						stopLogin();
						QQError.onNetError(31);
						break;
					case 11:
						stopLogin();
						QQError.onNetError(32);
						break;
					case 13:
						stopLogin();
						QQError.onNetError(33);
						break;
					}
				}
				break;
			case 84:
				if (msg.getReplyCode() == 0) {
					ListEchoMsg listEcho = (ListEchoMsg) msg;
					if (listEcho.cResult == 0
							&& (listEcho.uQQUin <= 0 || listEcho.uQQUin > listUin)) {
						listUin = listEcho.uQQUin;
						listSeq = listEcho.uSeq;
						// a non-positive next uin marks the last page of the list
						if (listUin <= 0) {
							try {
								updateList(listEcho.dwUinBody, listEcho.cType,
										listEcho.cFlag);
							} catch (Exception ex) {
								// A bad last page is logged, and the list is still marked finished
								// so login can go on.
								ex.printStackTrace();
							}
							QQ.userData.listFinished();
							loginStep4();
							QQ.userData.synOtherList();
							QQ.msgController.processBufferedMsgRecord();
						} else {
							// Setting the step to `PROCESS_LIST` makes the next tick request the
							// page after the new cursor.
							changeLoginProcessStep(PROCESS_LIST);
							updateList(listEcho.dwUinBody, listEcho.cType, listEcho.cFlag);
						}
					}
				}
				break;
			case 113:
				if (msg.getReplyCode() == 0) {
					QueryStat2EchoMsg queryEcho = (QueryStat2EchoMsg) msg;
					// The highest uin in this batch becomes the cursor for the next query.
					queryStateUin = queryEcho.dwQQUin[BuddyController
							.findMaxUINIndex(queryEcho.dwQQUin)];
					// `cKeep` of 0 means more pages follow, so the step returns to
					// `PROCESS_QUERY_STATE` and the next tick queries again.
					if (queryEcho.cKeep == 0) {
						changeLoginProcessStep(PROCESS_QUERY_STATE);
						QQ.buddyController.updateStatusForAResponse(queryEcho.dwQQUin,
								queryEcho.wStatus, queryEcho.wProtocol,
								queryEcho.dwUinLevel);
					} else {
						QQ.buddyController.updateStatusForAResponse(queryEcho.dwQQUin,
								queryEcho.wStatus, queryEcho.wProtocol,
								queryEcho.dwUinLevel);
						queryStateFinished();
					}
				}
				break;
			}
		}
	}

	/**
	 * Logs of commands and times for the current attempt; `startLogin` clears them through
	 * `initLoginErrReport`.
	 */
	private String sendCmd = "", sendCmdTime = "", recvCmd = "", recvCmdTime = "";

	/**
	 * Builds a query string of the server, uin, LC and logs, and encrypts its UTF-8 bytes with
	 * `ConfigManager.encryptKey`. It posts the result as the form body `ERR_REPORT=<hex>` to
	 * config URL 29. Nothing is sent if encryption gives no data, and any exception is dropped.
	 */
	public void sendLoginErrReport() {
		StringBuffer buf = new StringBuffer();
		buf.append("SERVER=").append(QQ.commEngine.getCurImUrl());
		buf.append("&UIN=").append(loginUin);
		buf.append("&LC=").append(QQ.getLc());
		buf.append("&SENDCMD=").append(sendCmd);
		buf.append("&SENDTIME=").append(sendCmdTime);
		buf.append("&RECVCMD=").append(recvCmd);
		buf.append("&RECVTIME=").append(recvCmdTime);

		String tmp = buf.toString();
		String prefix = "ERR_REPORT=";
		try {
			byte[] data = new Cryptor().encrypt(tmp.getBytes("utf-8"),
					ConfigManager.encryptKey);
			if (data != null && data.length > 0) {
				String url = Config.getUrl((byte) 29);
				HttpMsg tmpMsg = new HttpMsg(url, (prefix
						+ PkgTools.toHexStr(data)).getBytes(), this, true);
				tmpMsg.setRequestMethod("POST");
				tmpMsg.setPriority(5);
				tmpMsg.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpCommunicator.sendMsg(tmpMsg);
			}
		} catch (Exception e) {

		}
	}

	private HttpCommunicator httpCommunicator = null;

	public void setHttpCommunicator(final HttpCommunicator http) {
		httpCommunicator = http;
	}

	private void initLoginErrReport() {
		sendCmd = "";
		sendCmdTime = "";
		recvCmd = "";
		recvCmdTime = "";
	}

	@SuppressWarnings("deprecation")
	private void appendSendCmd(String cmd) {
		if (sendCmd.length() == 0)
			sendCmd = cmd;
		else {
			sendCmd += ("," + cmd);
		}

		Date date = new Date(System.currentTimeMillis());
		if (sendCmdTime.length() == 0)
			sendCmdTime = "(" + date.toString() + ")";
		else {
			sendCmdTime += ("," + "(" + date.toString() + ")");
		}
	}

	@SuppressWarnings("deprecation")
	private void appednRecvCmd(String cmd) {
		if (recvCmd.length() == 0)
			recvCmd = cmd;
		else {
			recvCmd += ("," + cmd);
		}

		Date date = new Date(System.currentTimeMillis());
		if (recvCmdTime.length() == 0)
			recvCmdTime = "(" + date.toString() + ")";
		else {
			recvCmdTime += ("," + "(" + date.toString() + ")");
		}
	}

	public void decode(HttpMsg req, byte[] buf) {
	}

	/**
	 * On a `result=0` reply, the sid is the text after the last `=` that follows `3g_sid=`,
	 * URL-decoded. For example, `result=0&3g_sid=ab%3D` stores `ab=`. If decoding fails, the raw
	 * text is kept.
	 */
	public void decode(HttpMsg req, HttpMsg rsp) {
		if (httpMsg_3g_sid.equals(req)) {
			byte[] buf = rsp.getData();
			String str = PkgTools.utf8Byte2String(buf, 0, buf.length);
			str.toLowerCase();
			str.trim();
			if (str.indexOf(RESP_OK) != -1) {
				String sid;
				int index;
				index = str.indexOf("3g_sid=");
				if (index != -1) {
					sid = str.substring(index);
					index = sid.lastIndexOf('=');
					if (index != -1) {
						sid = sid.substring(index + 1);
						try {
							sid = URLDecoder.decode(sid, "utf-8");
						} catch (UnsupportedEncodingException uee) {
						}
						QQ.userData.setUser3gSid(sid);
					}
				}
			}
		}
	}

	public void handleError(HttpMsg req, HttpMsg rsp) {
	}

	public boolean statusChanged(HttpMsg req, HttpMsg rsp, int status) {
		return true;
	}
	private boolean bWaitUpdate = false;

	public void setWaitUpdate(boolean b) {
		this.bWaitUpdate = b;
	}
	/**
	 * While this flag is set, `onTimer` only counts validation-code ticks and sends nothing.
	 */
	public void loginPauseByValidateCode() {
		isLoginPausedByValidateCode = true;
	}

	public void loginContinueByValidateCode() {
		isLoginPausedByValidateCode = false;
	}

	/**
	 * True only during the key and login steps, 1 to 4; list download and status query are not
	 * counted.
	 */
	public boolean isLogining() {
		boolean rt = false;
		if (loginProcessStep >= PROCESS_GET_KEY
				&& loginProcessStep <= PROCESS_LOGIN_WAIT) {
			rt = true;
		}
		return rt;
	}

	public boolean isLoingPausedByValidateCode() {
		return isLoginPausedByValidateCode;
	}

	public boolean isLoginPausedByNet() {
		return isPaused;
	}

	/**
	 * Overwrites the option bits read when login info is saved and when group masks are applied.
	 */
	public void setLoginState(int acceptType) {
		loginoptions = (short)acceptType;
	}

	public void setVerifyingCode(boolean isVerifyingCode) {
		this.isVerifyingCode = isVerifyingCode;
	}


}
