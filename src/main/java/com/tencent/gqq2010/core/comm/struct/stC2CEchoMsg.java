/*
 * Plain holder of c2c_-prefixed fields: command, net type, sender, room id, key, TCP and UDP
 * endpoints, and a sign.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 临时会话信息
 */
public class stC2CEchoMsg {

	public byte c2c_cChatRoomCmd;
	public byte c2c_cNetType;
	public long c2c_dwFromUin;
	public short c2c_wHeadCmd;
	public short c2c_wRoomID;
	public byte c2c_byte16Key[];
	public long c2c_dwRoomTcpIP;
	public short c2c_wRoomTcpPort;
	public long c2c_dwRoomUdpIP;
	public short c2c_wRoomUdpPort;
	public short c2c_wSignLen;
	public byte c2c_sSign[];
}
