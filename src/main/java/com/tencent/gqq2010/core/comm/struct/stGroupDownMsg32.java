/*
 * Plain holder of group code, sender, two sequence numbers, time, type and message.
 */
package com.tencent.gqq2010.core.comm.struct;

//普通最外层
public class stGroupDownMsg32 {

	public long dwGroupCode;
	public long dwSendUin;
	public long dwGroupInfoSeq;
	public long dwMsgSeq;
	public long dwMsgTime;
	public byte cGroupType;
	public short wMsgLen;
	public String sMsg;

}
