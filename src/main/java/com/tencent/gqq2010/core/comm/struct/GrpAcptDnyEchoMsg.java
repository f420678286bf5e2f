/*
 * Group accept or deny reply that adds the group UIN to the result, subcommand and error text it
 * inherits.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpAcptDnyEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
}
