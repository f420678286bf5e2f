/*
 * Plain holder of group code, type, admin and member UINs, an operation byte, a signature, and
 * admin text with a byte length.
 */
package com.tencent.gqq2010.core.comm.struct;

//自建群提醒管理员，有新成员请求加入群
public class stGroupRqustAddInMsgNewMem33 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwAdminUin;
	public long dwMemberUin;
	public byte cOpType;
	public short wEmailSigLen;
	public String sEmailSig;
	public byte cAdminLen;
	public String sAdmin;

	


}
