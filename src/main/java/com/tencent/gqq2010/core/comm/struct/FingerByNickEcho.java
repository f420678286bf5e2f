/*
 * Search-by-nickname reply: a count plus arrays of number, nickname with its length, face and
 * province with its length.
 */
package com.tencent.gqq2010.core.comm.struct;

public class FingerByNickEcho extends ImMsg{
	public short wNum;
	
	public long[] dwUinBody;
	public short[] wNickLen;
	public String[] sNick;
	public short[] wFace;	
	public short[] wProvinceLen;
	public String[] sProvince;
};
