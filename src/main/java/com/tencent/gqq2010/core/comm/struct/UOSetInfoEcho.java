/*
 * Extends ImMsg with a single long result code.
 */
package com.tencent.gqq2010.core.comm.struct;

public class UOSetInfoEcho extends ImMsg {

	//0:成功
	public long dwResult;
	
}
