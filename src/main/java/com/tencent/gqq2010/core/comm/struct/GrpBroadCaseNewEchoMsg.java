/*
 * Group broadcast reply that adds the group UIN to the inherited result, subcommand and error
 * text.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpBroadCaseNewEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
}
