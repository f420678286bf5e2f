/*
 * Extends ImMsg with a status word and a UIN value.
 */
package com.tencent.gqq2010.core.comm.struct;

//更新在线状态回复
public class UpdateStatEchoMsg extends ImMsg {
	public short wStatus;
	public long dwUinBody;
}
