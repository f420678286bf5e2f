package com.tencent.gqq2010.core.comm.struct;

/**
 * Interaction packet for file transfer; the fields after cReply are only present when cReply is
 * 03.
 */
public class OLFileInteractionCCMsg extends CCHead {

	public byte cTotalPack;// 总包数
	public byte cReply;
	// 根据cReply 是 03值决定是否有以下字段
	public byte cSubType; // 服务子命令
	public short wType; //	1：发送文件 2：传送文件  3：确认收到文件
	public byte cFileType;//	0：离线文件传送 1：在线文件传送
	public byte cbFileMD5[]; //	文件MD5
	public String wsFileName;//	文件名称
	public long dwFileSize;//	文件体积	
 
}
