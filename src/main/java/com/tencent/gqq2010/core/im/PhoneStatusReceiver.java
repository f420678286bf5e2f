/*
 * Mirrors the phone's call state in a shared static flag: a ringing or off-hook call sets it to
 * suspended, and going back to idle clears it.
 */
package com.tencent.gqq2010.core.im;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStatusReceiver extends PhoneStateListener{

	
	static boolean QqNetworkIsSuspend = false;
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		  
		// Any other state value leaves the flag unchanged.
		switch(state){
		case TelephonyManager.CALL_STATE_IDLE:
			QqNetworkIsSuspend =  false;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			QqNetworkIsSuspend =  true;
			break;
		}
		
	}

}
