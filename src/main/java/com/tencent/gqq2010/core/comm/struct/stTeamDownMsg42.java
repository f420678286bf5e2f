/*
 * Plain holder of conference and group UINs, sender, sequence, type, time and message.
 */
package com.tencent.gqq2010.core.comm.struct;

//普通最外层
public class stTeamDownMsg42 {

	public long dwConfUin;
	public long dwSendUin;
	public long dwGroupInfoSeq;	
	public byte cConfType;
	public short wMsgLen;
	public String sMsg;
	public long dwGroupUin;
	public long dwMsgTime;

}
