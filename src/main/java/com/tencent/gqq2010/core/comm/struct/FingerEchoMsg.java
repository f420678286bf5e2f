/*
 * Lookup reply holding arrays of number, nickname, age, province, gender and face index.
 */
package com.tencent.gqq2010.core.comm.struct;

public class FingerEchoMsg extends ImMsg{
	public long[] dwUinBody;
	
	public String[] strNick;
	public short[] wAge;
	public String[] strProvince;
	public short[] wGender;
	public short[] wFace;
};
