/*
 * Plain holder of group code, type, requester UIN, signature and message with their lengths.
 */
package com.tencent.gqq2010.core.comm.struct;

//AddInMsg 向群主申请加群信息
public class stGroupRqustAddInMsgCrter35 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwRequestUin;
	public short wEmailSigLen;
	public String sEmailSig;
	public short wMsgLen;
	public String sMsg;

}
