/*
 * Plain holder of group code, sender, sequence, time, type, and message text with a length.
 */
package com.tencent.gqq2010.core.comm.struct;

//群内交互信息 对方群内发聊天消息给自己交互信息
public class stGroupBroadCastMsg41 {

	public long dwGroupCode;
	public long dwSendUin;
	public long dwMsgSeq;
	public long dwMsgTime;
	public byte cGroupType;
	public short wMsgLen;
	public String sMsg;
	

}
