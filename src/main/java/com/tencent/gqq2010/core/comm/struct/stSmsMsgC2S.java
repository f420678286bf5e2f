/*
 * Plain holder for an SMS request: type, sender data, recipient phone and UIN arrays with counts,
 * and message text.
 */
package com.tencent.gqq2010.core.comm.struct;

//短信
public class stSmsMsgC2S {

	public byte charSmsType;
	public byte charGender;
	public long dwMsgID;
	public byte charGsmCount;
	public String sGsmNos[];
	public byte charGsmType[];
	public byte charUinCount;
	public long dwUinRecv[];
	public String sNameSender;
	public byte charSenderPay;
	public byte charMsgType;
	public byte charCodeType;
	public String sMsg;
	/**
	 * Preallocated to eight zero bytes.
	 */
	public byte byteArrReserve[] = new byte[8];

}
