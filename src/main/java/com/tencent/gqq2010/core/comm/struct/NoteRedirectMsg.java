/*
 * Extends ImMsg with a long server address and a two-byte raw port buffer.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 用户重定向bean
 */
public class NoteRedirectMsg extends ImMsg {

	public long dwServerIP;
	public byte[] wServerPort = new byte[2];
}
