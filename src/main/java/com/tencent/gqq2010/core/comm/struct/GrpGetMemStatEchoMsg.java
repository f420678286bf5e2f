/*
 * Member status reply: the group UIN, an interval byte and an array of member numbers.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpGetMemStatEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
    public byte cInterval;
    
    public long[] dwUinBody;
    //用户昵称没有实现
}
