/*
 * Plain holder of conference UIN, sender, time, and message with a length.
 */
package com.tencent.gqq2010.core.comm.struct;

//一对一
public class stTeamP2PMsg40 {

	public long dwConfUin;
	public long dwSendUin;
	public long dwMsgTime;
	public short wMsgLen;
	public String sMsg;


}
