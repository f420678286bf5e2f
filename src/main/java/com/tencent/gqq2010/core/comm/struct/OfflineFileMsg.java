/*
 * Extends ImMsg with one flat set of offline-file fields in blank-line groups, including an array
 * of OfflineFileInfo entries, and has no behavior.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 离线文件信息
 * 
 */
public class OfflineFileMsg extends ImMsg {

	public byte cSubCmd;
	public byte cType;
	
	public long llUsedSpace;
	public long llTotalSpace;
	public byte cFileExist;
	public short shCount;	
	
	/**
	 * shCount and shTotalCount are separate fields, and the array length is not checked against
	 * either.
	 */
	public OfflineFileInfo stFileInfoN[];
	
	public byte[] sSig;
	public short shSigLen;
	
	
	public long dwResult;
	public short shUuidLen;
	public byte[] sUuid;
	
	
	public long dwPackSize;
	public byte cIsEnd;
	public long dwIp;
	public short wPort;
	public short shCheckKeyLen;
	public byte[] sCheckKey;
	
	public short shBegin;
	public short shSeq;
	public long dwFileSize;

	public short shRetMsg;
	public String sRetMsg;
	public short shTotalCount;
	
}
