/*
 * Group member list reply: the group UIN plus arrays of member number, flag, face, gender, age,
 * nickname length and nickname.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpGetMemInfoEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
    public long[] dwUinBody;
    
    public long[] dwFlag;
    public short[] wFace;
    public byte[] cGender;
    public byte[] cAge;
    public short[] wNickLength;
    public String[] strNick;
}
