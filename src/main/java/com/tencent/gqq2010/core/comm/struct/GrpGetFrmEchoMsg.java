/*
 * Group structure reply: group UIN, sequence, type and count, plus arrays of key, name length,
 * structure id and name.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpGetFrmEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
    public long dwSeq;
    public byte cType;
    public byte cCount;
    public byte[] cKey;
    public short[] wNameLen;
    public long[] dwStructID;
    
    public String[] sName;
}
