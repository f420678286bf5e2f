/*
 * Group member-update reply: the group UIN and an array of affected member numbers.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpUpdtMemInfoEchoMsg extends GrpEchoMsg {
    public long dwGroupUin;
    public long[] dwUinBody;
}
