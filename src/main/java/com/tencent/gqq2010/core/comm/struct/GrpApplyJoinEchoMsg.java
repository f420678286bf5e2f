/*
 * Group join-application reply that adds the group UIN and a group option byte to the inherited
 * fields.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpApplyJoinEchoMsg extends GrpEchoMsg
{
    public long dwGroupUin;
    public byte cGroupOption;
}
