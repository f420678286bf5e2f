/*
 * Group info-change reply that adds the group UIN to the inherited result, subcommand and error
 * text.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpChngInfoEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
}
