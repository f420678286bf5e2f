/*
 * Sends a text message on a background thread. send checks the number, stores the number, the text
 * and the ID in fields, and starts a thread on this object, whose run calls doSendSMS. doSendSMS
 * reads those fields, hands the message to SmsManager and reports C_SMSSEND_SUCCESS with the ID to
 * the listener, with no check of whether sending worked.
 */
package com.tencent.gqq2010.utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

import com.tencent.gqq2010.core.im.QQ;

public class SMSSender implements Runnable {

	private String desNumber = "5555";
	private String msgContent = "";
	private String address = "sms://5555";
	private SMSSenderListener listener = null;
	private int iCurSmsID;
	
	public SMSSender(SMSSenderListener lstner) {
		listener = lstner;
	}

	@Override
	public void run() {
		doSendSMS();
	}

	/**
	 * An invalid number returns false without starting a thread; "13800" is accepted, while
	 * "+8613800" fails the digit check.
	 */
	public boolean send(String desNumber, String msgContent, int smsID) {

		// Accepts only all-digit numbers of 1 to 20 characters.
		if (desNumber.length() == 0 || desNumber.length() > 20 || !isNumber(desNumber)) {
			return false;
		}

		this.desNumber = desNumber;
		this.msgContent = msgContent;
		this.iCurSmsID = smsID;
		
		Thread smsThread = new Thread(this);
		smsThread.start();

		return true;
	}

	private void doSendSMS() {
		int smsID = iCurSmsID;
		
		SmsManager smsManager = SmsManager.getDefault();
		// A broadcast PendingIntent with an empty Intent is passed as the sent intent, and no
		// delivery intent is given.
		PendingIntent pi = PendingIntent.getBroadcast(QQ.getContext(), 0, new Intent(), 0);  
		smsManager.sendTextMessage(desNumber, null, msgContent, pi, null);
		if (listener != null) {
			listener.receiveSMSSenderResult(SMSSenderListener.C_SMSSEND_SUCCESS,smsID);
		}
	}

	/**
	 * Character.isDigit also accepts non-ASCII Unicode digits.
	 */
	private boolean isNumber(String strNumber) {
		char[] data = strNumber.toCharArray();

		for (int i = 0; i < data.length; i++) {
			if (!Character.isDigit(data[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * With the listener cleared, results of later sends are not reported.
	 */
	public void releaseRes() {
		desNumber = null;
		msgContent = null;
		address = null;
		listener = null;
	}
}
