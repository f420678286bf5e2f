/*
 * Group-to-member chat reply that adds the group UIN and the receiving user's number.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpC2CEchoMsg extends GrpEchoMsg
{
	public long dwGroupUin;
	public long dwRecvUin;
};
