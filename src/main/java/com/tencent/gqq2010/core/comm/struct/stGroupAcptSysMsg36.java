/*
 * Plain holder of group code, type, owner UIN, a signature and a message.
 */
package com.tencent.gqq2010.core.comm.struct;

//AcptSysMsg群内同意申请信息
public class stGroupAcptSysMsg36 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwGroupOwnerUin;
	
	public short wEmailSigLen;
	public String sEmailSig;
	public short wMsgLen; //至少为0
	public String sMsg;
	
}
