/*
 * Details of one member of a group: the group and member numbers, gender, and name, phone, email
 * and memo, each with its length.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpGetMemDetailInfoEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
    public long dwUinBody;
    
    public short wNameLength;
    public String sName;
    public short wPhoneLength;
    public String sPhone;
    public byte cGender;
    public short wEmailLen;
    public String sEmail;
    public short wMemoLength;
    public String sMemo;
}
