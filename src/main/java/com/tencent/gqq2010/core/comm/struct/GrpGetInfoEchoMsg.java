package com.tencent.gqq2010.core.comm.struct;

public class  GrpGetInfoEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;             //群UIN
    public long dwGroupCode;            //群号
    public byte cGroupType;             //此为群的类型: 1-普通讨论群 2-论坛群 
    public byte cGroupOption;           //群选项
    /**
     * One flag per user: 1 group, 2 admin, 3 member.
     */
    public byte[] cUinFlag;             //用户Flag:1 Group 2 Admin  3:GMember
    
    public short wGroupFace;            //群头像索引
    public short wGroupNameLen;         //群名长度
    public String sGroupName;           //群名
    public long dwGroupClass;           //群类型
    public long dwGroupOwnerUin;        //群主Uin
    
    public long dwGroupInfoSeq;         //群信息修改号
    public short wFingerMemoLen;        //描述长度
    public String sFingerMemo;         //群描述
    public long[] dwUinBody;            //称号变更UIN列表!
    
    public short wMemoLen;
    public String sGroupMemo;
}
