/*
 * Plain holder of a sub-command, parallel UIN and sequence arrays, and status text.
 */
package com.tencent.gqq2010.core.comm.struct;

//拉取离线消息
public class stGetOffInfoC2S {

	public byte cOSSign;
	public byte cSubCmd;
	public short wUinNum;
	public long dwUinBody[];
	public long dwSeq[];
	public short wLen;
	public String sOfflineStatus;


}
