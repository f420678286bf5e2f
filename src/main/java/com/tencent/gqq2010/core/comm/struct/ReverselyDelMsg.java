/*
 * Extends ImMsg with a result byte, where SUCCESS is 0, and a message.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 删除好友返回结果
 */
public class ReverselyDelMsg extends ImMsg {
	public static final byte SUCCESS = 0;// //删除好友成功回复
	public byte cResult;
	public String wsMsg;
}
