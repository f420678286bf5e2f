/*
 * Mobile-online status reply: subcommand, result, the interval before the next request and a count
 * of numbers, plus friend numbers with status bytes and one more user number.
 */
package com.tencent.gqq2010.core.comm.struct;

public class MQQIngInfoEchoMsg extends ImMsg {
	
	/**
	 * Has the same name as the constant in MQQInfoEchoMsg but a different value, 0x01 against
	 * 0x02. Compare against the constant of the class being handled.
	 */
	public final static byte MQQ_SUB_CMD_MOBILE_ONLINE = 0x01;
    public byte    cSubCmd; // 子命令
    public byte  cResult; // 返回码

    public long dwIntervalTime; // 下次请求间隔时间
    public short shUinNum; // qq号码个数
    
    public long[] dwUinFriend;
    public byte[] cStatus;
    public long uUin;
    
}
