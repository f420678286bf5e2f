/*
 * Builds the fixed 40-byte header for peer-to-peer messages. Call initCCHead first to set the
 * sender, receiver, command and sequence. toByte then packs these fields in order: the two version
 * bytes, both numbers, the 16-byte key, the command, the sequence, a fresh timestamp, the face
 * index and the change time. Fields not set by initCCHead keep their defaults, and ccSubCmd is
 * never written into the header.
 */
package com.tencent.gqq2010.core.comm.struct;

import com.tencent.gqq2010.utils.PkgTools;

/**
 * @brief
 * 信鸽消息头文件
 */

public class CCHead extends CCMsg
{
	/**
	 * Equals the packed field sizes, 1+1+4+4+16+2+2+4+2+4 = 40. toByte allocates exactly this many
	 * bytes, so a new header field must raise this value too.
	 */
	public static int CCHeadLen =  40;
	public byte   chMainVerCCHead = 0x0C;				//消息主版本号
	public byte   chSubVerCCHead  = 0x17;				//消息次版本号
	public long   dwFromUinCCHead;				//信鸽消息的源
	public long   dwToUinCCHead;				//发送到哪里
														//密钥,wCmdCCHead==0x78 or 0x79时需要写入
	public byte[] sessionKey = new byte[16];
	public short  wCmdCCHead;					//信鸽消息命令字,0x78或0x79为交换密钥,其余为命令字
	public short  wSeqCCHead;					//当前发送信鸽消息序号
	public long   dwDataTime;					//发送消息时间
	
	public short wFaceCCHead  = 5;									//头像编号
	public long  dwLastChangeTime = 0;								//个人资料最后修改的时间
	public short ccSubCmd;

	public void initCCHead(long dwFromUin, long dwToUin,short wCmd, short wSeq){
		dwFromUinCCHead = dwFromUin;
		dwToUinCCHead   = dwToUin;
		wCmdCCHead  = wCmd;
		wSeqCCHead  = wSeq;
	}

	public byte[] toByte(){
		byte[] byPkgHead = new byte[CCHeadLen];
		int idx = 0;
		byPkgHead[idx] = chMainVerCCHead;
		idx++;
		byPkgHead[idx] = chSubVerCCHead;
		idx++;
		PkgTools.DWord2Byte(byPkgHead, idx, dwFromUinCCHead);
		idx+=4;
		PkgTools.DWord2Byte(byPkgHead, idx, dwToUinCCHead);
		idx+=4;
		// Copies exactly 16 bytes, so sessionKey must stay at least 16 long even when the command
		// does not use it.
		PkgTools.copyData(byPkgHead, idx, sessionKey, 16);
		idx+=16;
		PkgTools.Word2Byte(byPkgHead, idx, wCmdCCHead);
		idx+=2;
		PkgTools.Word2Byte(byPkgHead, idx, wSeqCCHead);
		idx+=2;
		// Each toByte call overwrites dwDataTime with the current clock before packing it, so the
		// field keeps the time of the last serialization.
		dwDataTime = System.currentTimeMillis();
		PkgTools.DWord2Byte(byPkgHead, idx, dwDataTime);
		idx+=4;
		PkgTools.Word2Byte(byPkgHead, idx, wFaceCCHead);
		idx+=2;
		PkgTools.DWord2Byte(byPkgHead, idx, dwLastChangeTime);
		
		return byPkgHead;
	}
}
