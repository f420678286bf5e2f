/*
 * Reply holding a short code and one user number on top of the shared header fields.
 */
package com.tencent.gqq2010.core.comm.struct;

public class Add2ListEchoMsg extends ImMsg{
	public short wCode;
	public long dwUinBody;
};
