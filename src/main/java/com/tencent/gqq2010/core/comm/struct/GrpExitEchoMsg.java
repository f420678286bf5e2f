/*
 * Group exit reply that adds the group UIN to the inherited result, subcommand and error text.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpExitEchoMsg extends GrpEchoMsg
{
	public long dwGroupUin;
}
