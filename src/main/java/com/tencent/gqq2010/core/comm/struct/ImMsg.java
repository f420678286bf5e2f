/*
 * Packet header and framing that the other message classes build on. setHead fills the length,
 * version, command, sequence, number and reply code, and setBody stores the body bytes. encdToByte
 * then writes STX, the 14-byte header, the body and ETX into a buffer of exactly wPkgLength bytes.
 * Both setters must run before encoding, or encdToByte writes zeros or fails on a null body.
 */
package com.tencent.gqq2010.core.comm.struct;

import com.tencent.gqq2010.utils.PkgTools;

public class ImMsg{
	public static final byte STX = 0X02;
	public static final byte ETX = 0X03;
	public short wPkgLength; //数据包长度
	public short wVer	;		  //协议版本
	public short wCmd;		  //命令字
	public short wSeq;		  //包序号
	public long  dwUin;		//QQ号
	public byte cReplyCode;  //应答码
	protected byte[] pMsgData;	//消息体
	public String strError;
	
    public byte getReplyCode()
    {
    	return cReplyCode;
    }
	
    public long getDwUin()
    {
    	return dwUin;
    }
    
    public short getCmd()
    {
    	return wCmd;
    }
 
    public short getSeq()
    {
    	return wSeq;
    }

    public short getVer()
    {
    	return wVer;
    }
    
	public void setHead(short wPkgLen,short ver,short cmd,short seq,long uin,byte replyCd )
	{
		wPkgLength = wPkgLen;
		wVer       = ver    ;
		wCmd       = cmd	   ;
		wSeq       = seq	   ;
		dwUin      = uin	   ;
		cReplyCode = replyCd;
	}
	 
	/**
	 * iLen is ignored. During encoding the body length comes from wPkgLength, not from
	 * data.length.
	 */
	public void setBody(byte[] data,int iLen)
	{
		pMsgData = data;
	}
	/**
	 * wPkgLength counts the whole frame including STX and ETX. It must be at least 15, and
	 * pMsgData must hold at least wPkgLength-15 bytes or the copy throws. Example: wPkgLength 20
	 * gives 5 body bytes at offsets 14 to 18 and ETX at 19.
	 */
	public byte[] encdToByte(){
		byte[] byteData = new byte[wPkgLength];
		int idx = 0;
		byteData[idx] = STX;
		idx ++;
		
		PkgTools.Word2Byte(byteData, idx,wPkgLength);
		idx +=2;
		PkgTools.Word2Byte(byteData, idx, wVer);
		idx +=2;
		PkgTools.Word2Byte(byteData, idx, wCmd);
		idx +=2;
		PkgTools.Word2Byte(byteData, idx, wSeq);
		idx +=2;
		PkgTools.DWord2Byte(byteData, idx, dwUin);
		idx +=4;
		byteData[idx] = cReplyCode;
		idx ++;
		
		// 14字节包头之后为消息体，最后1字节为ETX
		for(int i =0; i < wPkgLength-15;i++)
		{
			byteData[i+14] = pMsgData[i];
		}
		// ETX is placed at the last index whatever idx holds, so wPkgLength alone fixes where the
		// frame ends.
		idx = wPkgLength -1;
		byteData[idx] = ETX;
		
		return byteData;
	}
	
	
}
