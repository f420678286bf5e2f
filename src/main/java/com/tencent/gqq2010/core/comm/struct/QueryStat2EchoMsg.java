/*
 * Extends ImMsg with a count wNum and parallel per-entry arrays plus a two-dimensional key array,
 * and has no behavior.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 查询在线状态回复
 * 
 * 
 */
public class QueryStat2EchoMsg extends ImMsg {
	public short wNum;
	public long[] dwQQUin;
	public short[] wStatus;
	public byte[] cRsRefresh;
	public short[] wRsSeq;
	public byte cKeep;
	public byte[] cType;
	public long[] dwUinLevel;
	public short[] wProtocol;
	public short[] wPort;
	public long[] dwIP;
	public byte[][] C2CKey;

}
