/*
 * Group member name page: the group UIN, the next start position and the new info sequence, plus
 * arrays of member UIN, name length and name.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpGetMemBaseInfoEchoMsg extends GrpEchoMsg 
{
    public long dwGroupUin;             //群UIN
    public long dwNext;                 //起始位置
    public long dwNewSeq;               //群信息修改号
    public long[] dwUinBody;            //称号变更UIN列表!
    public short[] wNameLength;         //基本资料修改!
    public String[] sName;            //名称
}
