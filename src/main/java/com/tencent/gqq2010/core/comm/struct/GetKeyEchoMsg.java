/*
 * Key reply: key bytes, the server IP as a long, and the server port kept as two raw bytes rather
 * than a number.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GetKeyEchoMsg extends ImMsg {
	public byte[] byteArrKey;
	public long dwServerIP;
	public byte[] wServerPort = new byte[2];
}
