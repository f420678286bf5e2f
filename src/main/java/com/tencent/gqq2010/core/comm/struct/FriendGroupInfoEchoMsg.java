/*
 * Friend grouping reply: result and subcommand, an info text with its length, group numbers and
 * sequence bytes held singly or as arrays, group names, a flag and a sequence.
 */
package com.tencent.gqq2010.core.comm.struct;

public class FriendGroupInfoEchoMsg extends ImMsg{

	public byte cSubCmd;
    public byte cResult;
    public byte cInfoLen;
    public String strInfo;
    public byte cGroupNumber;
    public byte[] cGroupNumbers;
    public short wFlag;
    /**
     * Java bytes are signed, so sequences above 127 read back negative unless masked with 0xFF.
     */
    public byte cGroupSeq;  // 0 ~ 255
    public byte[] cGroupSeqs;
    public byte cGroupNameLen;
    public String[] sGroupName;
    public long dwSeq;
	
	
}
