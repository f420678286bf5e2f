package com.tencent.gqq2010.core.comm.struct;

public class GrpFingerEchoMsg extends GrpEchoMsg 
{
    public byte cFingerType;				//查询类型
                                                    
    public long[] dwGroupOwnerUin;			//群主Uin	
    public short[] wFingerMemoLen;          //描述                         
    public String[] sFingerMemo;           //描述
    public long[] dwGroupCode;				//群号   
    public long[] dwGroupUin;               //群UIN
    public long[] dwGroupClass;				//所在组类（Bit位表示Bit1-16）   
    /**
     * Option values match those listed, 1 to 3.
     */
    public byte[] cGroupOption;				//群操作码 1 允许直接申请加群; 2 不允许任何人申请加群; 3 需要身份验证才能申请加群;
    public byte[] cGroupType;				//群类型 1 常规群; 2 动态群; 3 商业群                         
    public short[] wGroupFace;				//群头像索引                   
    public short[] wGroupNameLen;			//群名称长度                   
    public String[] sGroupName;            //群名称

}
