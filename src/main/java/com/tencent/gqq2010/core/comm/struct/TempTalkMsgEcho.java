/*
 * Extends ImMsg with a single result byte.
 */
package com.tencent.gqq2010.core.comm.struct;

public class TempTalkMsgEcho extends ImMsg{

	//0:加密成功
	public byte cResult;
}
