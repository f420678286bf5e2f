package com.tencent.gqq2010.core.comm.struct;

/**
 * @brief
 * 信鸽消息头文件
 */

public class CCMsg extends ImMsg
{
	/**
	 * Separate from the head's dwFromUinCCHead.
	 */
	public long   dwFromUin;		// 信鸽消息的源
	public short  wCCMsgLen;		// 长度
}
