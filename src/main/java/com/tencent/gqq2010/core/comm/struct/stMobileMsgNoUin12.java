/*
 * Plain holder of a status byte, a mobile number and message text.
 */
package com.tencent.gqq2010.core.comm.struct;

//0x0012 移动网络提醒Msg
public class stMobileMsgNoUin12 {

	public byte cStatus;
	public short wMobileLen;
	public String sMobileNo;
	public short wMsgLen;
	public String sMsg;

}
