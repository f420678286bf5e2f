/*
 * Friend flag reply: subcommand, paging position and flag count, then either one user's number and
 * flag bytes or an array of numbers with a flag-byte array for each.
 */
package com.tencent.gqq2010.core.comm.struct;

public class FriendFlagExEchoMsg extends ImMsg{

	public byte cSubCmd;
    public short wNextFriendPos;
    public byte cFlagCount;

    public long dwUinBodySingle;
    public byte[] flagSingle ;

    public long[] dwUinBody;
    public byte[][] flag;

	
}
