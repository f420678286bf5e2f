/*
 * Drives the IM connection: starts and stops the request timer, reacts to server replies and
 * errors, and chooses between reconnecting to another server and tearing the session down. Reply
 * and error callbacks lead to reConnect or disConnected. reConnect marks a reconnect in progress
 * and sends a key request; the key reply triggers login, and a successful login reply ends the
 * reconnect. onTimer, called from outside, counts ticks for the logout wait and the delayed
 * message fetch. The shared pause flags decide which of these paths may act.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.NetMonitor;
import com.tencent.gqq2010.core.comm.StatEngine;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NoteRedirectMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.OffLineModeController;

/**
 * 网络控制器，主要负责QQ底层网络的处理：重连/登出/协议包超时等
 */
class NetController implements ImListener, NetMonitor {

	private String url = "";

	/**
	 * Each flag starts paused. isNetPaused blocks onTimer, and logoutPaused false means a logout
	 * reply is being awaited.
	 */
	private boolean isNetPaused = true;
	private boolean helloPaused = true;
	private boolean logoutPaused = true;

	/**
	 * Calls logon on each controller and marks buddies offline. disConnected runs it before
	 * clearing state.
	 */
	private void logon() {
		QQ.loginController.logon();
		QQ.buddyController.setOffLine();
		QQ.msgController.logon();
		QQ.groupInfoController.logon();
		QQ.energySaveController.logon();
		QQ.selfInfoController.logon();
		QQ.liteLoginController.logon();
	}

	public void clearRuntimeState() {
		QQ.loginController.clearRuntimeState();
		QQ.buddyController.clearRuntimeState();
		QQ.groupInfoController.clearRuntimeState();
		QQ.qgroupInfoController.clearRuntimeState();
		QQ.buddyAssistantController.clearRuntimeState();
		QQ.selfInfoController.clearRuntimeState();
		this.clearSelfRuntimeState();
	}

	public void saveRuntimeInfo() {
		QQ.userData.saveAllList();
		QQ.userData.saveAllMsg();
	}

	private void disConnected(int iErrorCode, boolean bIsLogout) {
		// Acts only when no reconnect is in progress or the disconnect is a logout. During a
		// reconnect, an error disconnect returns here so the reconnect can go on.
		if (bReConnectPaused || bIsLogout) {
			logon();
		} else {
			return;
		}
		if (bIsLogout) {
			QQ.basicUI.notifyLogoutSecess();
		}
		QQ.commEngine.stopRequestTimer();
		// needRestart is set by logout. It saves and clears state and then starts a fresh login
		// instead of pausing and reporting the disconnect. It is reset first, so each logout
		// causes one restart.
		if (needRestart) {
			needRestart = false;
			saveRuntimeInfo();
			this.clearRuntimeState();
			QQ.loginController.startLogin();
		} else {
			QQ.pauseQQ();
			saveRuntimeInfo();
			this.clearRuntimeState();
			QQ.basicUI.notifyDisconnected();
		}
		// Logouts are not reported as network errors.
		if (!bIsLogout) {
			QQError.onNetError(iErrorCode);
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Unlike startTimer, this neither sets the server URL nor starts the request timer. It only
	 * lets onTimer run and re-enables reconnect.
	 */
	public void liteloginstartTimer() {
		isNetPaused = false;
		bDisableReconnect = false;
	}

	public void startTimer() {
		// Debug mode always uses the debug server. Otherwise a URL already set, for example by a
		// redirect, is kept, and only a null or empty one falls back to the first IM server.
		if (QQ.isOnlineDebugMode()) {
			url = QQ.config.firstDebugServer();
		} else {
			if (url == null || url.length() == 0) {
				url = QQ.config.firstIMServer();
			}
		}
		bDisableReconnect = false;
		QQ.commEngine.setImSocketURL(url);
		QQ.commEngine.startRequestTimer();
		isNetPaused = false;
	}

	protected void stopTimer() {
		isNetPaused = true;
		QQ.commEngine.stopRequestTimer();
	}

	private void clearSelfRuntimeState() {
		stopTimer();
		stopHelloTimer();
		stopLogoutTimer();
		stopReconnectTimer();
	}

	public void startHelloTimer() {
		helloPaused = false;
	}

	private void stopHelloTimer() {
		helloPaused = true;
	}

	private void stopReconnectTimer() {
		bReConnectPaused = true;
	}

	private void startLogoutTimer() {
		logoutPaused = false;
	}

	private void stopLogoutTimer() {
		helloSendedCounter = 0;
		logoutTimerCounter = 0;
		logoutPaused = true;
	}

	@Override
	public void handleIMMsg(ImMsg imMsg) {
		// Any reply resets the unanswered-hello count.
		helloSendedCounter = 0;
		switch (imMsg.getCmd()) {
		case 73: {
			// Command 73 is acted on only during a reconnect, and a reply code of 0 continues with
			// login.
			if (!bReConnectPaused) {
				if (imMsg.getReplyCode() == 0)
					QQ.loginController.sendLogin(this);
			}
			break;
		}
		case 81: {
			disConnected(0, true);
			break;
		}
		case 102: {
			disConnected(2, false);
			break;
		}
		case 117: {
			NoteRedirectMsg msgRedirect = (NoteRedirectMsg) imMsg;
			// The redirect target replaces the URL, and redirectPending stops reConnect from
			// swapping in the next configured server. The flag is cleared right after, so later
			// reconnects rotate servers again.
			setUrl("socket://" + PkgTools.int2IP(msgRedirect.dwServerIP) + ":" + PkgTools.short2Port(msgRedirect.wServerPort));
			// 重定向Socket服务器连接
			redirectPending = true;
			reConnect(3);
			redirectPending = false;
			break;
		}
		case 139: {
			FrugalModeMsg fmMsg = (FrugalModeMsg) imMsg;
			if (fmMsg.cMsgNum >= 5) { // 五条以上开始GetMsg
				startGetMsg();
			}
			break;
		}
		case 0x50: { //login
			LoginEchoMsg loginEchoMsg = (LoginEchoMsg) imMsg;
			switch (imMsg.getReplyCode()) {
			// 以下是可以成功的登陆情况
			case 0:
			case 12:
			case 14:
			{
				QQ.loginController.setKey(loginEchoMsg.sSignature, loginEchoMsg.byteArrShortKey, loginEchoMsg.dwSid);
				// Reply codes 0, 12 and 14 end the reconnect and restart buddy, group and
				// self-info work. If the reconnect began with error 50, a fetch of 5 messages is
				// sent at once.
				bReConnectPaused = true;
				QQ.buddyController.startTimer();
				QQ.buddyController.startQuerryStatQuick();
				QQ.buddyController.startGetMQQandMQQingQuick();
				QQ.qgroupInfoController.setGroupMask();
				QQ.selfInfoController.sendClientSetting(QQ.userData.getMsgMask());
				QQ.basicUI.notifyReconnectSucess();
				if (rcErrID == 50) {
					QQ.commEngine.sendFrugalGetMsg((byte) 5, this);
				}
				return;
			}
			default:
				break;
			}

			break;
		}
		default:
			break;
		}
	}

	private static final int MAX_HELLO_SAVING_INTERVAL = 150;

	private static final int MAX_NO_NET_RSPS_TIME = (NetController.RE_CONNECT_TIMEOUT * 9);

	/**
	 * onTimer ticks allowed while waiting for the logout reply. On the 11th tick the session is
	 * torn down as a logout.
	 */
	private static final int MAX_LOGOUT_TIME = 10;

	/**
	 * Ticks between a frugal-mode notice and the fetch. The fetch is sent on the 5th tick.
	 */
	private static final int MAX_GETMSG_TIME_CNT = 4;

	private int helloTimerCounter = 0;

	private int helloSendedCounter = 0;

	private int logoutTimerCounter = 0;

	private boolean needRestart = false;

	/**
	 * Sends logout and starts counting ticks for its reply. While waiting, reConnect treats any
	 * error as the logout finishing.
	 */
	public void logout(boolean needRestart) {
		this.needRestart = needRestart;
		QQ.commEngine.sendLogout(this);
		startLogoutTimer();
		stopHelloTimer();
	}

	/**
	 * Does nothing while the network is paused. Otherwise it forwards the tick to the comm engine
	 * and advances the logout and fetch counters.
	 */
	public void onTimer() {
		if (!isNetPaused) {
			QQ.commEngine.onRequestTimer();
			if (!logoutPaused) {
				++logoutTimerCounter;
				if (logoutTimerCounter > MAX_LOGOUT_TIME) {
					// disConnected clears runtime state, which stops the logout timer and resets
					// its counter, so this fires once per logout.
					disConnected(0, true);
				}
			}
			if (bGetMsg) {
				getMsgTimerCnt++;
				if (getMsgTimerCnt > MAX_GETMSG_TIME_CNT) {
					QQ.commEngine.sendFrugalGetMsg((byte) 5, this);
					stopGetMsg();
				}
			}
		}
	}

	private static final int RE_CONNECT_TIMEOUT = 60;

	/**
	 * Error code that started the current reconnect. A login success checks it for 50.
	 */
	private int rcErrID;

	private boolean bGetMsg = false;
	private int getMsgTimerCnt = 0;

	private boolean bReConnectPaused = true;

	/**
	 * Set by stopReconnect. While it is true, reConnect disconnects instead of trying another
	 * server.
	 */
	private boolean bDisableReconnect = false;

	private boolean redirectPending = false;

	private int reConnectTimer = 0;

	@Override
	public void handleIMError(int errCode, String errString) {
		// In energy-save or lite-login mode, the matching controller handles the error and the
		// reconnect logic is skipped.
		if (QQ.energySaveController.isEnergySaveOn()) {
			QQ.energySaveController.handleIMError(errCode, errString);
			return;
		}
		if(QQ.liteLoginController.isLiteLoginOn()) {
			QQ.liteLoginController.handleIMError(errCode, errString);
			return;
		}
		if (QQ.isOnlineDebugMode() && !QQ.loginController.isLoginFinished()) {
			// In debug mode before login completes, codes 40 to 42 are handled as 60.
			if (errCode >= 40 && errCode <= 42) {
				errCode = 60;
			}
		}
		// Errors the login controller takes as timeouts stop here. Otherwise an established
		// session reconnects and a login in progress disconnects.
		if (!QQ.loginController.timeOut(errCode)) {
			if (QQ.loginController.isLoginFinished()) {
				reConnect(errCode);
			} else {
				disConnected(errCode, false);
			}
		}
	}

	@Override
	public void handleRequestDiscard(short inuCmd) {
	}

	@Override
	public void notifyDataRecv() {
		// Any received data resets the unanswered-hello count.
		helloSendedCounter = 0;
	}

	public void sendStat(String string) {
		// Resolves the server URL the same way as startTimer before sending the statistics string.
		if (QQ.isOnlineDebugMode()) {
			this.url = QQ.config.firstDebugServer();
		} else {
			if (url == null || url.length() == 0) {
				url = QQ.config.firstIMServer();
			}
		}
		new StatEngine().sendStat(this.url, string, QQ.getLc(), QQ.commEngine);
	}

	public void reConnect(int errID) {
		if (!logoutPaused) { // 需要等待Logout协议返回
			disConnected(errID, true);
		} else {
			if (bDisableReconnect) {
				disConnected(errID, false);
			} else {
				// Buddy polling stops during the reconnect, and a successful login reply restarts
				// it. rcErrID keeps the cause for that reply.
				QQ.buddyController.stopTimer();
				rcErrID = errID;
				bReConnectPaused = false;
				// Moves to the next server after the current URL, wrapping to the first one, unless
				// a redirect has just set the URL. The
				// request timer is restarted on the new URL before the key request is sent.
				QQ.config.initIMServer();
				if (!redirectPending) {
					String reUrl = QQ.config.nextIMServer(QQ.netController.getUrl());
					if (reUrl == null || reUrl.length() <= 0)
						reUrl = QQ.config.firstIMServer();
					setUrl(reUrl);
				}
				QQ.commEngine.stopRequestTimer();
				QQ.commEngine.setImSocketURL(url);
				QQ.commEngine.startRequestTimer();

				// The key reply comes back as command 73 in handleIMMsg, which sends the login.
				QQ.commEngine.sendGetKey(QQ.getSelfUin(), QQ.getLc(), QQ.getGuid(), this);
			}
		}
	}

	boolean isReconnecting() {
		return !bReConnectPaused;
	}

	void stopReconnect() {
		// Reconnect stays off until startTimer or liteloginstartTimer clears bDisableReconnect.
		this.bReConnectPaused = true;
		bDisableReconnect = true;
	}

	void cancelReconnectAndLogout() {
		this.stopReconnect();
		// stopReconnect runs first, so disConnected's reconnect check passes and the session is
		// torn down as a logout.
		disConnected(0, true);
	}
	
	public void clearRuntimeStateAndlogon(){
		logon();
		this.clearRuntimeState();
	}

	public void reconnected(boolean isChangeNet) {
		// On a network change, state is reset and the UI is told of a disconnect with code 42
		// before the lite login is sent. Without a change, only the lite login is sent.
		if(true == isChangeNet){
			clearRuntimeStateAndlogon();
			QQ.basicUI.notifyDisconnected();
			QQError.onNetError(42);
		}
		QQ.liteLoginController.sendLiteLogin();
		OffLineModeController.instance().setOfflineCanBeReconnect(true);
	}
	
	public void disconnected(){
		// Forcing bReConnectPaused true keeps disConnected from returning early during a
		// reconnect.
		this.bReConnectPaused = true;
		disConnected(42, false);
		OffLineModeController.instance().setOfflineCanBeReconnect(true);
	}

	/**
	 * 开始GetMsg计时
	 */
	private void startGetMsg() {
		// Restarting resets the count, so a new notice during the wait delays the fetch.
		getMsgTimerCnt = 0;
		this.bGetMsg = true;
	}

	public void stopGetMsg() {
		this.bGetMsg = false;
	}

}
