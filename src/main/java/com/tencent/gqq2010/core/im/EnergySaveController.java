/*
 * Runs the power-saving cycle: sendEnerySave asks the server to enter frugal mode, a successful
 * 138 reply stores the server interval and stops the request timer, and onTimer, once that
 * interval has passed, sends a lite login with the session id, key and group masks. A successful
 * 140 reply refreshes the keys and starts a message fetch, and a 139 reply either schedules
 * another fetch or re-enters frugal mode. stopEnergySave sets a flag that makes the next lite
 * login end the cycle, and errors or a failed lite login reset all state and reconnect in full.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;

import java.util.Vector;

/**
 * 节能模式控制：进入节能模式后断开网络，定时通过小包（LiteLogin）重新登录并收取消息。
 */
public class EnergySaveController implements ImListener {

	private boolean isEnergySaveOn;

	/**
	 * Wait between lite logins in milliseconds, seven minutes by default; a 138 reply replaces it,
	 * and because it is static the new value stays for later cycles.
	 */
	private static long MAX_LOGIN_CNT_TIME = 7 * 60 * 1000;

	/**
	 * Number of onTimer ticks to wait before sending a message fetch.
	 */
	private static int MAX_GET_MSG_CNT_TIME = 10;

	/**
	 * Start of the current wait, set on entering, dropping the network and each lite login.
	 */
	private long preLiteLoginTime;

	private boolean bGetMsg;

	private int getMsgCnt;

	/**
	 * True while the network is dropped and the next lite login is still pending.
	 */
	private boolean bWaitLiteLogin;

	private boolean bEndEnergySave;

	/**
	 * True only while a lite login request waits for its 140 reply, so handleIMError can tell a
	 * failed lite login apart from other errors.
	 */
	private boolean bLiteLogin;

	public EnergySaveController() {
		reset();
	}

	public boolean isEnergySaveOn() {
		return isEnergySaveOn;
	}

	protected void logon() {
		reset();
	}

	private void reset() {
		isEnergySaveOn = false;
		preLiteLoginTime = System.currentTimeMillis();
		bGetMsg = false;
		getMsgCnt = 0;
		bWaitLiteLogin = false;
		bEndEnergySave = false;
		bLiteLogin = false;
	}

	// 发送节能请求
	public void sendEnerySave() {
		// Restarting the clock here measures the interval from the request, not from a stale
		// earlier login.
		preLiteLoginTime = System.currentTimeMillis();
		QQ.commEngine.sendFrugalModeEnter(this);
	}

	public void stopEnergySave() {
		if (this.isEnergySaveOn()) {
			// 标记结束节能，若正在等待小包登录则立即重新登录
			this.bEndEnergySave = true;

			if (this.bWaitLiteLogin) {
				this.doRelogin();
			}
		}
	}

	/**
	 * Each call counts as one tick for the fetch counter.
	 */
	public void onTimer() {
		long nowTime = System.currentTimeMillis();
		if (nowTime - preLiteLoginTime >= MAX_LOGIN_CNT_TIME
				&& this.isEnergySaveOn && this.bWaitLiteLogin
				&& !this.bEndEnergySave) {

			// Updated before doRelogin, so a relogin that aborts early on a bad session id is
			// retried only after another full interval.
			preLiteLoginTime = nowTime;
			this.doRelogin();
		}

		// After a successful lite login the counter is already 10, so the next tick makes it 11
		// and fetches at once; after a 139 reply with many messages it restarts at 0 and fetches
		// on the tenth tick.
		if (this.bGetMsg && !this.bWaitLiteLogin) {
			this.getMsgCnt++;
			if (this.getMsgCnt >= MAX_GET_MSG_CNT_TIME) {
				QQ.commEngine.sendFrugalGetMsg((byte) 5, this);
				this.bGetMsg = false;
			}
		}

		// 节能模式下由此驱动请求超时检查
		if (this.isEnergySaveOn) {
			QQ.commEngine.onRequestTimer();
		}
	}

	private void doRelogin() {
		String url = QQ.netController.getUrl();
		if (url == null || url.length() == 0) {
			url = QQ.config.firstIMServer();
		}

		// Without a 4-byte session id no lite login is possible, and the return leaves
		// bWaitLiteLogin true so a later tick tries again.
		byte[] sid = QQ.loginController.getdwSid();

		if (sid == null || sid.length != 4) {
			return;
		}

		byte[] key = QQ.commEngine.getKeyIM();
		String pswd = QQ.userData.getPassWord();
		short wLoginStatus = QQ.userData.getSelfHideLogin();
		long[] groupMask = null;

		Vector tmp = QQ.userData.getQGroupList();
		if (tmp == null || tmp.size() <= 0) {
			groupMask = null;
		} else {

			// Keeps the codes of groups whose mask is 1, then trims the array; masks 1, 0, 1 on
			// three groups give an array of two codes, and none gives null.
			long groupMasktmp[] = new long[tmp.size()];
			int index = 0;
			for (int i = 0; i < tmp.size(); i++) {
				QGroupInfoRecord info = (QGroupInfoRecord) tmp.elementAt(i);
				if (info.getGroupMask() == 1) {
					groupMasktmp[index] = info.getGroupCode();
					index++;
				}
			}

			if (index > 0) {

				groupMask = new long[index];
				System.arraycopy(groupMasktmp, 0, groupMask, 0, index);

			} else {
				groupMask = null;
			}
		}

		byte msgsMask[] = QQ.userData.getMsgMask();
		// Set before the send so that an error arriving during the lite login takes the
		// full-reconnect path in handleIMError.
		this.bLiteLogin = true;

		QQ.commEngine.setImSocketURL(url);
		QQ.commEngine.startRequestTimer();
		QQ.commEngine.sendFrugalLiteLogin(sid, key, pswd, wLoginStatus,
				groupMask, msgsMask, this);

	}

	private void discardNet() {
		// While waiting, request timeouts are checked only through onTimer, which calls
		// onRequestTimer when energy save is on.
		QQ.commEngine.stopRequestTimer();
		this.bWaitLiteLogin = true;
		preLiteLoginTime = System.currentTimeMillis();
	}

	/**
	 * Errors that arrive while the network is dropped on purpose, codes 41 and 42, are ignored,
	 * and any other case resets and reconnects.
	 */
	public void handleIMError(int errCode, String errMessage) {
		if (!this.bWaitLiteLogin) {// 不在等待小包登录时出现异常，重登大包
			reset();
			QQ.netController.reConnect(errCode);
		} else if (this.bLiteLogin) {// 小包登录过程中出现异常，重登大包
			reset();
			QQ.netController.reConnect(50);
		} else if (this.bWaitLiteLogin
				&& (errCode <= 40 || errCode >= 43)) {// 等待小包登录期间的其他异常（41、42除外），重登大包
			reset();
			QQ.netController.reConnect(50);
		}
	}

	public void handleRequestDiscard(short cmd) {
	}

	public void handleIMMsg(ImMsg body) {
		// Reply code 1 is reported through QQError and not handled by command.
		if (body.getReplyCode() == 0x01) {
			QQError.onRespError(body.getCmd(), body.strError);
			return;
		}

		switch (body.getCmd()) {

		case 138: {// 进入节能模式的回包
			FrugalModeMsg rtFrugal = (FrugalModeMsg) body;
			if (rtFrugal.cResult == 0) {//进入节能状态 
				// A dwInterval of 300 seconds becomes 300000 ms.
				MAX_LOGIN_CNT_TIME = rtFrugal.dwInterval * 1000L;//更新dwInterval，秒转换为毫秒

				this.isEnergySaveOn = true;

				this.discardNet();
			}

		}
			break;
		case 139: {// 收取消息的回包
			FrugalModeMsg rtFrugal = (FrugalModeMsg) body;
			// A reply that reports 5 or more messages means more may be queued, so another fetch
			// is scheduled instead of returning to frugal mode.
			if (rtFrugal.cMsgNum >= 5) {

				// 消息较多，重置计数器后继续收取
				this.getMsgCnt = 0;
				this.bGetMsg = true;
			} else {
				if (this.isEnergySaveOn && !this.bEndEnergySave) {// 仍在节能中，再次进入节能模式
					QQ.commEngine.sendFrugalModeEnter(this);
				} else if (this.isEnergySaveOn) {// 节能已结束
					this.reset();
				}
			}
		}
			break;
		case 140: {// 小包登录的回包
			FrugalModeMsg rtFrugal = (FrugalModeMsg) body;

			this.bLiteLogin = false;

			if (rtFrugal.cResult == 0) {
				this.preLiteLoginTime = System.currentTimeMillis();
				// 重登后，更新密钥
				if (rtFrugal.sSignature != null && rtFrugal.sShortSig != null
						&& rtFrugal.dwsid != null) {
					QQ.loginController.setKey(rtFrugal.sSignature,
							rtFrugal.sShortSig, rtFrugal.dwsid);
				}

				// Setting the counter to its limit makes the next onTimer tick fetch messages at
				// once.
				this.getMsgCnt = MAX_GET_MSG_CNT_TIME;
				this.bGetMsg = true;
				this.bWaitLiteLogin = false;
				// When ending was requested, buddy statuses are queried now; the fetch reply that
				// follows with few messages then calls reset.
				if (this.bEndEnergySave) {
					QQ.buddyController.startQuerryStatQuick();
				}
			} else {//小包登录失败，重新走大包登录
				// Failure drops all frugal state before the full reconnect, so nothing from the
				// old cycle carries over.
				reset();
				QQ.netController.reConnect(50);

				QQ.basicUI.notifyFrugalLiteLoginFailed();
			}
		}
			break;
		default:
			break;
		}
	}
}
