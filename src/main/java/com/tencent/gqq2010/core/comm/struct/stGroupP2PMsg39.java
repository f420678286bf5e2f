/*
 * Plain holder of group code, type, sender, sequence, time and message.
 */
package com.tencent.gqq2010.core.comm.struct;

//一对一
public class stGroupP2PMsg39 {

	public long dwGroupCode;
	public byte cGroupType;
	public long dwSendUin;
	public long dwGroupInfoSeq;
	public long dwMsgTime;
	public short wMsgLen;
	public String sMsg;

}
