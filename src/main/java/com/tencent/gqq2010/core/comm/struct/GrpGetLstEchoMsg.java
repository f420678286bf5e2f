/*
 * Group list reply: two arrays, one of group UINs and one of group codes.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpGetLstEchoMsg extends GrpEchoMsg {
	public long dwGroupUin[];
	public long dwGroupCode[];

}
