/*
 * Lookup reply holding wNum plus arrays of nickname length and text, number, face, province id,
 * gender and age.
 */
package com.tencent.gqq2010.core.comm.struct;

public class FingerMEchoMsg extends ImMsg
{
	public short wNum;
	public short[] wNickLength;
	public String[] sNick;
	public long[] dwUinBody;
	public short[] wFace;
	public byte[] cProvinceID;
	public byte[] cGender;
	public byte[] cAge;
};
