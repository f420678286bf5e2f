/*
 * Friend list reply: result, sequence, a QQ number and a first number array, plus arrays of flag,
 * type and number.
 */
package com.tencent.gqq2010.core.comm.struct;

public class ListEchoMsg extends ImMsg
{
    public byte cResult;
    public long uSeq;
    public long uQQUin;
    public long[] dwUinBody0;
    
    public byte[] cFlag;
    public byte[] cType;
    public long[] dwUinBody;
}
