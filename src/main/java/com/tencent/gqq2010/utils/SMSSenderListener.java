/*
 * Callback for an SMS send outcome, with result codes C_SMSSEND_SUCCESS and C_SMSSEND_ERROR.
 */
package com.tencent.gqq2010.utils;

public interface SMSSenderListener {
	public final static int C_SMSSEND_SUCCESS = 2;
	public final static int C_SMSSEND_ERROR = 1;

	/* 短信发送结果 */
	public void receiveSMSSenderResult(int ret,int smsID);


}
