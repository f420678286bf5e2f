/*
 * Group card message: result, message length, nickname with its length, and an embedded group
 * message. The constructor creates the embedded message, so sGroupMsg is not null on a new object.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpCardImMsg extends ImMsg
{
    public byte cResult;
    public short wGroupMsgLen;
    public byte cNickLen;
        
    public String sNick;
    public stGroupDownMSG43 sGroupMsg = new stGroupDownMSG43(); //消息结构
}
