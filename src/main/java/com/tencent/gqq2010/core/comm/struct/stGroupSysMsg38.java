/*
 * Plain holder of group code, type, owner UIN and a signature.
 */
package com.tencent.gqq2010.core.comm.struct;

//GroupSysMsg群身份变更
public class stGroupSysMsg38 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwGroupOwnerUin;
	public short wEmailSigLen;
	public String sEmailSig;

}
