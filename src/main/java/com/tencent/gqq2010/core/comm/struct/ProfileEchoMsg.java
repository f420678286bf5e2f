/*
 * Extends ImMsg with a count byte plus parallel type, length and value arrays.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * SnsSync 类型
 * 
 */
public class ProfileEchoMsg extends ImMsg {

	public byte cNum;
	public byte cType[];
	public short cLen[];
	public long lValue[];

}
