/*
 * Plain holder of sender UIN, face, gender, status, and nick and message with lengths.
 */
package com.tencent.gqq2010.core.comm.struct;

//0x0011 移动网络提醒Msg
public class stMobileMsgWithUin11 {

	public long dwFromUinOfBody;
	public short wFace;
	public byte cGender;
	public byte cStatus;
	public short wNickLen;
	public short wMsglen;
	public String sNick;
	public String sMsg;
	

}
