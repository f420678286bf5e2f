/*
 * Plain holder of one group message with a sub-type; its two constants name sub-type values.
 */
package com.tencent.gqq2010.core.comm.struct;

//普通最外层
public class stGroupDownMSG43 {
	// msg subType for msg43
	public static final int MSG_TYPE_NOMAL = 0;
	public static final int MSG_TYPE_SELF_DEFINE_EMO = 1;
	/**
	 * Starts as MSG_TYPE_NOMAL (0) until set.
	 */
	public int msgSubType = MSG_TYPE_NOMAL;
	public long dwMsgSeq; // 消息序列号
	public byte cConfType;
	public long dwGroupCode;
	public long dwSendUin;
	public long dwGroupInfoSeq;
	public long dwMsgTime;
	public short wMsgLen;
	public String sMsg;
}
