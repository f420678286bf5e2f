/*
 * Group send reply that adds only the group UIN to the inherited result fields.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpSendEchoMsg extends GrpEchoMsg {

    public long dwGroupUin;
}
