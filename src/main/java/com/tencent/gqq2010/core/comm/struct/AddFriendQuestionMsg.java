package com.tencent.gqq2010.core.comm.struct;

public class AddFriendQuestionMsg extends ImMsg {
	public byte cResult; // 返回码
	public byte cSubCmd; // 子命令
	/**
	 * App type 0 is the default, 1 mobile, 2 MQQ.
	 */
	public short wAppType; // 不同终端的appid(0:默认值,1:mobile,2:MQQ)
	
	/**
	 * A signed byte, so lengths above 127 read negative unless masked.
	 */
	public byte cQuestionLen; // 问题 长度
	public String strQuestion; // 问题

	public short wQuestionSigLen; // 问题答案校验串sig长度
	public byte[] questionSig; // 问题答案校验串sig
};
