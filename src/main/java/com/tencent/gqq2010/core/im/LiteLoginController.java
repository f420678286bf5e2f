/*
 * Reconnects with a lightweight login that reuses the session ids and cookie held by
 * loginController, then drains pending messages. doRelogin picks the next IM server, builds the
 * masks and sends the request. handleIMMsg handles the login reply (140) and get-message replies
 * (139), while handleIMError allows up to three attempts. onTimer, driven from outside, pumps
 * commEngine's request timer, gives up after more than 60 ticks without a reply, and sends a
 * delayed get-message request when bGetMsg is set. Each failure path resets state, falls back to
 * clearRuntimeStateAndlogon, stops the request timer and reports failure to the UI.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.q1.OffLineModeController;
import com.tencent.q1.UICore;

import java.util.Vector;

public class LiteLoginController implements ImListener{


	
	/**
	 * Ticks to wait before another get-message request once bGetMsg is set.
	 */
	private static int MAX_GET_MSG_CNT_TIME = 4;
	private static int Max_LITE_LOGIN_RETRY_CNT = 3;
	/**
	 * Ticks without any reply before the reconnect is given up; the check is strict, so tick 61
	 * gives up.
	 */
	private final int MAX_LITELOGIN_INTERVAL = 60;

	private boolean bGetMsg = false;
	private int getMsgCnt = 0;

	private boolean bLiteLogining = false;
	private boolean isLiteLoginOn = false;
	private int liteLoginTimerCounter = 0;
	private int liteLoginRetryCnt = 0;
	

	public LiteLoginController()
	{
		reset();
	}

	
	public boolean isLiteLoginOn() {
		return isLiteLoginOn;
	}


	/**
	 * Leaves liteLoginRetryCnt alone, so retries driven by handleIMError keep counting across
	 * doRelogin calls.
	 */
	private void reset() {
		isLiteLoginOn = false;
		bGetMsg = false;
		getMsgCnt = 0;
		bLiteLogining = false;
		

	}

	// send liteLogin request
	public void sendLiteLogin() {

		// Only this entry point clears the retry count; retries from handleIMError call doRelogin
		// directly.
		liteLoginRetryCnt = 0;
		doRelogin();

	}

	private void doRelogin()
	{
		
		liteLoginTimerCounter = 0;
		QQ.basicUI.notifyReconnectStart();

		QQ.config.initIMServer();
		// Rotates to the server after the current one and falls back to the first when there is
		// none.
		String reUrl = QQ.config.nextIMServer(QQ.netController.getUrl());
		if(reUrl == null || reUrl.length()<=0)
		{
			reUrl = QQ.config.firstIMServer();
		}

		byte[] dwSid = QQ.loginController.getdwSid();
		byte[] sSid = QQ.loginController.getsSid();
		byte[] sLiteCookie =  QQ.loginController.getsLiteCookie();
		// Without a 4-byte dwSid a lite login cannot be sent, so it falls back to a full logon.
		if(dwSid ==null || dwSid.length != 4)
		{
			this.reset();
			QQ.netController.clearRuntimeStateAndlogon();
			QQ.commEngine.stopRequestTimer();
			QQ.basicUI.notifyReconnectFail();
			return;
		}

		byte[] key = QQ.commEngine.getKeyIM();
		String pswd = QQ.userData.getPassWord();
		short wLoginStatus = QQ.userData.getSelfHideLogin();
		long[] groupMask = null;
		Vector tmp = QQ.userData.getQGroupList();
		// Collects the codes of groups whose mask is 1, and groupMask stays null when none match.
		// For example, codes {11,22,33} with masks {1,0,1} give {11,33}.
		if(tmp != null && tmp.size() > 0)
		{
			long[] groupMasktmp = new long[tmp.size()] ;
			int index = 0;
			for(int i = 0; i < tmp.size() ; i++)
			{
				QGroupInfoRecord info = (QGroupInfoRecord)tmp.elementAt(i) ;
				if(info.getGroupMask() == 1)
				{
					groupMasktmp[index] = info.getGroupCode();
					index ++;
				}
			}
			if(index > 0)
			{
				groupMask = new long[index];
				System.arraycopy(groupMasktmp, 0, groupMask, 0, index);
			}
		}
		byte[] msgsMask = QQ.userData.getMsgMask();
		bLiteLogining = true;
		isLiteLoginOn = true;
		// The request timer is stopped before the socket URL changes and restarted afterwards.
		QQ.commEngine.stopRequestTimer();
		QQ.commEngine.setImSocketURL(reUrl);
		QQ.commEngine.startRequestTimer();
		QQ.commEngine.sendFrugalLiteLogin(dwSid, sSid, 
			 sLiteCookie, key, pswd, wLoginStatus, groupMask, msgsMask, this);
		
	
		UICore.core().start(UICore.getInstance().basicHandler, UICore.getInstance().groupHandler);
		QQ.setSmsValidateEventHandler(UICore.getInstance().smsHandler);
	}
	
	public void onTimer() {
		QQ.commEngine.onRequestTimer();
		liteLoginTimerCounter ++;
		if(liteLoginTimerCounter > MAX_LITELOGIN_INTERVAL)
		{
			reset();
			QQ.netController.clearRuntimeStateAndlogon();
			QQ.commEngine.stopRequestTimer();
			QQ.basicUI.notifyReconnectFail();
			isLiteLoginOn = false;
		}
		// Set after a reply with five or more messages; the counter then runs up to
		// MAX_GET_MSG_CNT_TIME before the next fetch.
		if(bGetMsg)
		{
			getMsgCnt ++;
			if(getMsgCnt >= MAX_GET_MSG_CNT_TIME)
			{
				QQ.commEngine.sendFrugalGetMsg( (byte)(1+4), this);
				bGetMsg = false;
			}
		}
	}
	
	

	
	@Override
	public void handleIMError(int errCode, String err) {

       if(bLiteLogining)
       {
    	   // Attempts 1 and 2 fail into another doRelogin; the third failure gives up, for three
    	   // attempts in total.
    	   liteLoginRetryCnt ++;
    	   if(liteLoginRetryCnt < Max_LITE_LOGIN_RETRY_CNT)
    	   {
    		   reset();
    		   this.doRelogin();
    	   }
    	   else
    	   {
    		   liteLoginRetryCnt = 0;
    		   QQ.netController.clearRuntimeStateAndlogon();
    		   QQ.commEngine.stopRequestTimer();
    		   QQ.basicUI.notifyReconnectFail();
    		   isLiteLoginOn = false;
    	   }
       }
	}
	
	
	
	@Override
	public void handleIMMsg(ImMsg backMsg) {
		
		if(backMsg.getReplyCode() == 1)
		{
			
			reset();
			QQ.netController.clearRuntimeStateAndlogon();
			QQ.commEngine.stopRequestTimer();
			QQ.basicUI.notifyReconnectFail();
			isLiteLoginOn = false;
			return;
		}
		// a reply restarts the count, so a working session is not abandoned while it polls
		liteLoginTimerCounter = 0;
		
		switch (backMsg.getCmd()) {

			//	get Msg rsp		
		case 139:

			FrugalModeMsg fmMsg = (FrugalModeMsg) backMsg;
			// Five or more messages in one reply leads to another fetch, and fewer ends the cycle
			// through reset.
			if (fmMsg.cMsgNum >= 5) {
				getMsgCnt = 0;
				bGetMsg = true;
			} else {
				reset();
			}
			return;

			//liteLogin rsp
		case 140:

			FrugalModeMsg fmMsg2 = (FrugalModeMsg) backMsg;

			bLiteLogining = false;
			if(fmMsg2.cResult == 0)
			{
				if(fmMsg2.sLiteCookie != null)
				{
					QQ.loginController.setKey(fmMsg2.sLiteCookie) ;
				}
				
				// Preloaded to the limit so the first get-message request goes out on the very
				// next tick.
				getMsgCnt = MAX_GET_MSG_CNT_TIME;
				bGetMsg = true;
				QQ.loginController.LiteloginSucess();
				QQ.basicUI.notifyReconnectSucess();
				
			}
			else
			{
				reset();
				QQ.netController.clearRuntimeStateAndlogon();
				QQ.commEngine.stopRequestTimer();
				QQ.basicUI.notifyReconnectFail();
				isLiteLoginOn = false;
			}
		

			return;
		}

	}

	@Override
	public void handleRequestDiscard(short requestCmd) {

	}
	
	
	public void logon() {
		reset();
	}

	public void stopliteLogin()
	{
		reset();
		QQ.commEngine.stopRequestTimer();
		//×è¶Ï¾²Ä¬µÄµÇÂ¼
		OffLineModeController.instance().setOfflineCanBeReconnect(false);
	}
	
}
