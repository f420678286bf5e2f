/*
 * Plain field holder for one offline file, with no behavior. Each byte array has its own separate
 * length field, and nothing here keeps the two in step, so set both together.
 */
package com.tencent.gqq2010.core.comm.struct;

public class OfflineFileInfo {

	public byte cDangerLevel;
	public byte[] sFileName;
	public long dwFileSize;
	public long dwUploadTime;
	public long dwLifeTime;
	public short shUuidLen;//uuid长度
	public byte[] sUuid;//离线文件的标识(编码格式Base64)
	public byte[] sTriMd5;//原始文件MD5
	public byte cTriMd5Len;// 0<=byTriMd5Len<=22,文件MD5,二进制格式23字节
	public byte cPartMd5Len; //0-0,文件MD5len(预留字段0<=byPartMd5Len<=22)文件MD5,二进制格式23字节
	public long dwIp;//文件下载IP
	public short wPort;//文件下载端口
	public short shFileNameLen;// 文件名长度
	public long dwSendUin;// 发送UIN
	public short shUrlLen;// 服务器URL长度
	public byte[] sPartMd5;//文件前两M用strMD5值
	public byte[] sUrl;//文件URL

}
