/*
 * Plain holder of group code, type, admin and member UINs, an operation byte, a signature and
 * admin text.
 */
package com.tencent.gqq2010.core.comm.struct;

//自建群提醒管理员到某用户退群了
public class stGroupMemExitMsg34 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwAdminUin;
	public long dwMemberUin;
	public byte cOpType;
	public short wEmailSigLen;
	public String sEmailSig;

	public short wAdminLen;
	public String sAdmin;

}
