/*
 * Simple friend info page: next position and entry count, then arrays of number, level, nickname
 * length and text, gender, age and face.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GetSmpInfoEchoMsg extends ImMsg
{
    public short wNextFriendPos;
    public short wNum;
    public long[] dwUinBody;
    public long[] dwUinLevel;
    
    public byte[] cNickLen;
    public byte[] cGender;
    public byte[] cAge;
    public String[] sNick;
    public short[] wFace;
}
