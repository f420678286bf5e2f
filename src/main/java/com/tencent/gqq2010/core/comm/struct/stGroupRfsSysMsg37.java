/*
 * Plain holder of group code, type, owner UIN, message and signature, each text with a length.
 */
package com.tencent.gqq2010.core.comm.struct;

//AddInRfsSysMsg向请求加群者通知拒绝信息
public class stGroupRfsSysMsg37 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwGroupOwnerUin;
	public byte cMsgLen;
	public String sMsg;
	public short wEmailSigLen;
	public String sEmailSig;

}
