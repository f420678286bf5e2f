/*
 * Friend validation reply: result, allow flag, the friend's number and a message text with its
 * length.
 */
package com.tencent.gqq2010.core.comm.struct;

public class FriendValidateInfoMsg extends ImMsg
{
    public byte cResult;
    public byte cAllow;
    public long friendUin;
    public byte cMsgLen;
    public String strMsg;
}
