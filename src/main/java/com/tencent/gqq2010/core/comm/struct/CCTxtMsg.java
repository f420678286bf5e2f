package com.tencent.gqq2010.core.comm.struct;

/**
 * 信鸽类型的消息 包含文字以及表情消息 */

public class CCTxtMsg extends CCHead{
	public long dwCCTxtMsgSeq; //消息编号
	/**
	 * Flag byte, e.g. whether a font is added.
	 */
	public byte charCCTxtMsgType; //标志(是否加相对应的字体之类)
	public String sCCTxtMsg; //消息内容
	public String sPicName; // 表情名字
}
