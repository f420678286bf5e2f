/*
 * Plain holder of group settings: operation, face, class, UIN, option, and name, memo and
 * finger-memo texts with byte lengths.
 */
package com.tencent.gqq2010.core.comm.struct;

// 请求信息结构
public class stGrpInfoRqstDataC2S {

	public byte cOperateType;
	public short wGroupFace;
	public long dwGroupClass;
	public long dwGroupUin;
	public byte cGroupNameLen;
	public String sGroupName;
	public byte cMemoLen;
	public String sGroupMemo;
	public byte cFingerMemoLen;
	public String sFingerMemo;
	public byte cGroupOption;

}
