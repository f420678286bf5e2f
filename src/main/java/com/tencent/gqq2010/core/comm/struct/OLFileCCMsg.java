package com.tencent.gqq2010.core.comm.struct;

/**
 * CC头结构体
 */
public class OLFileCCMsg extends CCHead {

	public short dNoteLen;// 误差说明长度
	public byte[] sNote;// 见上
	byte cAction;// // 0：拒收 1:接收
	public byte cBufReservedSize;// 见上
	public byte[] bufReserved; // reserved data
	public long dwReserved;// 见上
	/**
	 * Gives the number of bytes in sUUID that follows.
	 */
	public byte cUUIDLen;// uuid 长度
	public byte[] sUUID;// byLen UUID数据
	public short dSigLen;// Sig长
	public byte[] sSig;// 长为dSigLen的Sig数据
	public byte cType;
	public byte cSubCmd;
	public String sFileName;
	public long dwFileSize;
}
