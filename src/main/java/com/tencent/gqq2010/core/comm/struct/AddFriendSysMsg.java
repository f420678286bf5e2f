/*
 * Friend-add system notice: the sender's number, signature bytes with a byte length, the group and
 * allow flags, and a message text with its length.
 */
package com.tencent.gqq2010.core.comm.struct;

public class AddFriendSysMsg extends ImMsg
{
	public short wMsgType;
	public long dwFromUin;
	
	public byte cSignatureLen;
	public byte[] strSignature;
	public byte cMyFriendGroupID;
	public byte cMyAllowFlag;
	
	public byte cMsgLen;
	public String strMsg;
}
