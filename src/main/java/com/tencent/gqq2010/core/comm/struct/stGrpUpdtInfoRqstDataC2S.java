/*
 * Plain holder of one group UIN plus parallel per-member arrays of UINs, texts, text lengths and
 * gender.
 */
package com.tencent.gqq2010.core.comm.struct;

// 请求信息结构
public class stGrpUpdtInfoRqstDataC2S {

	public long[] dwUinBody;
	public long dwGroupUin;
	public short[] wNameLen;
	public short[] wMemoLength;
	public short[] wEmailLength;
	public short[] wPhoneLength;
	public String[] sName;
	public String[] sMemo;
	public String[] sEmail;
	public String[] sPhone;
	public byte[] cGender;	 
	
}
