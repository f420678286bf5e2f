/*
 * Mobile QQ info reply: a subcommand with two named values, a count of numbers, and arrays of
 * number, command, result and level for each number.
 */
package com.tencent.gqq2010.core.comm.struct;

/*mQQ回包*/

public class MQQInfoEchoMsg extends ImMsg
{
	public final static byte MQQ_SUB_CMD_SUPER_QQ = 0x01;
	public final static byte MQQ_SUB_CMD_MOBILE_ONLINE = 0x02;
    public byte cSubCmd; // 子命令
    public short num; // qq号码个数
    
    /* MQQInfo */
    public long[] uins;
    public byte[] cCmd;
    public byte[] cResults;
    public long[] iLevels;
}
