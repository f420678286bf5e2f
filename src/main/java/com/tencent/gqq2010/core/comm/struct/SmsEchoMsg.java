package com.tencent.gqq2010.core.comm.struct;

// SMSCenter服务器
public class SmsEchoMsg extends ImMsg {
	/**
	 * SMS reply; the Uin arrays are sized by charUinCount and the Gsm arrays by charGsmCount.
	 */
	public byte charResult; // 回复结果
	public short wSvrReplyLen; // 服务器回复长度
	public String strSvrReply; // 服务器回复内容--对于charResult为8、9、14、16有效
	public byte charSenderStatus; // 发送者状态
	public long dwSenderRemain; // 发送者剩余短信条数
	public byte charUinCount; // 被提醒的QQ好友个数--充值回复
	public byte[] charUinResult; // 好友提醒结果--充值回复
	public long[] dwUinResult; // 受提醒的QQ号码
	public byte[] charUinStats; // 受提醒QQ的状态
	public byte charGsmCount; // 收短信手机个数--短信回复
	public byte[] charGsmResult; // 短信回复结果--短信回复
	public String[] sGsmNo; // 收短信手机号码--短信回复
	public byte[] charGsmStatus; // 收短信手机状态--短信回复
	

}
