package com.tencent.gqq2010.core.comm.struct;

/**
 * @brief
 * 加好友问题验证消息
 */
public class AddFriendQuestionSysMsg extends ImMsg
{
	/**
	 * System messages carry a relayed CC message.
	 */
	public short wMsgType;			//消息类型 系统消息为信鸽透传消息，其中CC消息头后长度和CMD
	public long dwFromUin;			//消息来源
	
	public byte cSignatureLen; 	// 验证信息长度
	public String strSignature; 	// 验证信息
};
