/*
 * Plain holder of a request type, a sequence number and a sub-command.
 */
package com.tencent.gqq2010.core.comm.struct;

//获取好友分组信息
public class stGetFriendGroupInfoC2S {

	public byte cRqustType;
	public long dwRqustwSeq;
	public byte cSubCmd;
}
