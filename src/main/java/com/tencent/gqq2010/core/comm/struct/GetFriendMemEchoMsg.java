/*
 * Friend contact-details reply: result, subprotocol and an end byte, plus arrays per friend of
 * number, real name, gender, email, postcode, address, phone, mobile and memo.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GetFriendMemEchoMsg extends ImMsg{
	public byte cResult;
    public byte cSubProtocol;
    public long[] dwQQuin;
    public byte cEnd;

    public String[] sRealName;
    public byte[] cGender;//性别
    public String[] sEmail;
    public String[] sPostCode;
    public String[] sAddress;
    public String[] sPhone;
    public String[] sMobile;
    public String[] sMemo;
}
