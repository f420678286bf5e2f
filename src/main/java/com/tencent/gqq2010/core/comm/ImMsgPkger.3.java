package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.stGrpUpdtInfoRqstDataC2S;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;

/**
 * IM消息包的打包与解包
 * 
 *
 */
public class ImMsgPkger {
	
	public byte[] KEY_IM;			//通信加密密钥
	
	//////////////////////////////////////////// 群信息相关 //////////////////////////////////////////
	/**
	 * 加入群
	 */
	public byte[] makeGrpJoinGrp(long lUin,short sCurrSeq,long dwGrpUin)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// Every body starts with a one-byte sub command, and makeGrpPkg wraps it with the UIN and
		// sequence. The extra offset of 0 places the sub command at byte 0.
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1								//sub cmd
					 + 4								//group uin
					 ;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x07;						//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGrpUin);						//group uin
		iOffset+=4;

		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 拒绝加入群申请
	 */
	public byte[] makeGrpDenyJoinGrp(long lUin,short sCurrSeq,long dwGrpUin,byte cType,long dwRequestUin,String strMsg)
	{
		final int EXTRA_DATA_OFFSET	=0;
		// A null strMsg is encoded as a zero length with no text bytes.
		int wMsgLen=0;
		if (strMsg!=null)
			wMsgLen=strMsg.getBytes().length;
		
		
		int iBodyLen=EXTRA_DATA_OFFSET
				+1								//sub cmd
				+4								//group uin
				+1								//type
				+4								//RequestUin
				+1								//MessageLen
				+wMsgLen						//Message
				;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x08;					//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGrpUin);						//group uin
		iOffset+=4;
		byteBody[iOffset]=cType;											//type
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwRequestUin);					//RequestUin
		iOffset+=4;
		// Only the low 8 bits of wMsgLen fit in this one-byte field, while the body still carries
		// all wMsgLen bytes.
		byteBody[iOffset]=(byte) wMsgLen;									//MessageLen
		iOffset+=1;
		if (strMsg!=null) {
			PkgTools.copyData(byteBody,iOffset,strMsg.getBytes(),wMsgLen);
			iOffset+=wMsgLen;
		}

		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 退出群
	 */
	public byte[] makeGrpExitGrp(long lUin,short sCurrSeq,long dwGroupUin)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 ;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x09;						//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);					//group uin
		iOffset+=4;
 
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 发送群消息
	 */
	public byte[] makeGrpSendMsgPkg(long lUin,short sCurrSeq,long dwGroupUin,String sMsg)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// Both the length and the copy use getBytes() with the platform default charset, so the
		// byte count always matches the copied bytes. The length field is 16 bits wide.
		int wMsgLen=sMsg.getBytes().length;
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 2					//message len
					 + wMsgLen
					 ;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x0a;			//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		// The cast keeps only the low 16 bits of the length.
		PkgTools.Word2Byte(byteBody,iOffset,(short) wMsgLen);			//message len
		iOffset+=2;
		PkgTools.copyData(byteBody,iOffset,sMsg.getBytes(),wMsgLen);
		iOffset+=wMsgLen;

		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 获取群成员状态
	 */
	public byte[] makeGrpGetMemStat(long lUin,short sCurrSeq,long dwGroupUin)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 ;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x0b;			//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;

		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 获取群成员信息
	 */
	public byte[] makeGrpGetMemInfo(long lUin,short sCurrSeq,long dwGroupUin,long[] dwUin)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// A null or empty UIN list returns null. Otherwise the body is 5 + 4n bytes, for example
		// 17 bytes for 3 members.
		if (dwUin==null || dwUin.length<=0)
			return null;
		int iUinCnt=dwUin.length;
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 4*iUinCnt			//Member Uins
					 ;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x0c;			//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		for (int i=0;i<iUinCnt;i++) {
			PkgTools.DWord2Byte(byteBody,iOffset,dwUin[i]);		//Member Uins
			iOffset+=4;
		}

		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
 
	/**
	 * 获取群列表
	 */
	public byte[] makeGrpGetLst(long lUin,short sCurrSeq)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// The list request carries only the sub command, with no group UIN.
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 ;
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x0d;			//sub cmd
		iOffset+=1;
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 提交群成员信息
	 */
	public byte[] makeGrpUpdtInfo(long lUin,short sCurrSeq,long dwGroupUin,stGrpUpdtInfoRqstDataC2S pInfo)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// An empty or null member list yields null and no package. The parallel length and string
		// arrays are indexed by the same i, so they must be at least as long as dwUinBody.
		if (pInfo.dwUinBody==null || pInfo.dwUinBody.length<=0)
			return null;
		int iUinCnt=pInfo.dwUinBody.length;
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1							//sub cmd
					 + 4							//group uin
					 ;
		for (int i=0;i<iUinCnt;i++) {
			// Each member takes 13 fixed bytes plus its name, phone, email and memo lengths. For
			// example, a 6-byte name with the other fields empty gives 4+2+6+1+2+0+2+0+2+0 = 19
			// bytes.
			iBodyLen+=(4 + 2 + pInfo.wNameLen[i] + 1 + 2 + pInfo.wPhoneLength[i] + 2 + pInfo.wEmailLength[i] + 2 + pInfo.wMemoLength[i]);
		}
		
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x0e;			//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		for (int i=0;i<iUinCnt;i++) {
			PkgTools.DWord2Byte(byteBody,iOffset,pInfo.dwUinBody[i]);										//Member Uins
			iOffset+=4;
			PkgTools.Word2Byte(byteBody,iOffset,pInfo.wNameLen[i]);											//wNameLen
			iOffset+=2;
			// Text is copied only when its declared length is positive and its string is non-null.
			// The declared length, not the string, decides how many bytes are copied.
			if (pInfo.wNameLen[i]>0 && pInfo.sName[i]!=null) {
				PkgTools.copyData(byteBody,iOffset,pInfo.sName[i].getBytes(),pInfo.wNameLen[i]);			//Name
				iOffset+=pInfo.wNameLen[i];
			}
			byteBody[iOffset]=pInfo.cGender[i];																//cGender
			iOffset+=1;
			PkgTools.Word2Byte(byteBody,iOffset,pInfo.wPhoneLength[i]);										//wPhoneLength
			iOffset+=2;
			if (pInfo.wPhoneLength[i]>0 && pInfo.sPhone[i]!=null) {
				PkgTools.copyData(byteBody,iOffset,pInfo.sPhone[i].getBytes(),pInfo.wPhoneLength[i]);		//Phone
				iOffset+=pInfo.wPhoneLength[i];
			}
			PkgTools.Word2Byte(byteBody,iOffset,pInfo.wEmailLength[i]);										//wEmailLength
			iOffset+=2;
			if (pInfo.wEmailLength[i]>0 && pInfo.sEmail[i]!=null) {
				PkgTools.copyData(byteBody,iOffset,pInfo.sEmail[i].getBytes(),pInfo.wEmailLength[i]);		//Email
				iOffset+=pInfo.wEmailLength[i];
			}
			PkgTools.Word2Byte(byteBody,iOffset,pInfo.wMemoLength[i]);										//wMemoLength
			iOffset+=2;
			if (pInfo.wMemoLength[i]>0 && pInfo.sMemo[i]!=null) {
				PkgTools.copyData(byteBody,iOffset,pInfo.sMemo[i].getBytes(),pInfo.wMemoLength[i]);			//Memo
				iOffset+=pInfo.wMemoLength[i];
			}
		}

		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 获取群简洁信息
	 */
	public byte[] makeGrpGetSimpleInfo(long lUin,short sCurrSeq,long dwGroupUin, long dwSeqSub, long dwNext)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 4 					//seq
					 + 4 					//next
					 ;
		
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x0f;	//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		// The request is a fixed 13 bytes: the sub command, the group UIN, dwSeqSub, then dwNext.
		PkgTools.DWord2Byte(byteBody,iOffset,dwSeqSub);			//seq
		iOffset+=4;
		PkgTools.DWord2Byte(byteBody,iOffset,dwNext);			//next
		
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 获取群成员的详细信息
	 */
	public byte[] makeGrpGetMemDtlInfo(long lUin,short sCurrSeq,long dwGroupUin, long dwDesUin)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 4 					//dest uin
					 ;
		
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x10;		//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		PkgTools.DWord2Byte(byteBody,iOffset,dwDesUin);			//dest uin
		
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 群审核相关请求
	 */
	public byte[] makeGrpGetFrm(long lUin,short sCurrSeq,long dwGroupUin, byte clsType, long dwSeqSub)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// The approval type byte sits between the group UIN and the sequence, for a fixed 10-byte
		// body.
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 1 					//approval type
					 + 4	 				//seq
					 ;
		
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x12;		//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		byteBody[iOffset]=clsType;							//approval type
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwSeqSub);			//seq
		
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 群成员个人聊天
	 */
	public byte[] makeGrpP2PMsg(long lUin,short sCurrSeq,long dwGroupUin, long dwRcvUin,String sMsg)
	{
		final int EXTRA_DATA_OFFSET	=0;
		
		// A null sMsg throws here. The byte length is written as a 16-bit field.
		int wMsgLen=sMsg.getBytes().length;
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 4 					//rcv uin
					 + 2					//message len
					 +wMsgLen
					 ;
		
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x15;			//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		PkgTools.DWord2Byte(byteBody,iOffset,dwRcvUin);			//rcv uin
		iOffset+=4;
		PkgTools.Word2Byte(byteBody,iOffset,(short) wMsgLen);	//message len
		iOffset+=2;
		PkgTools.copyData(byteBody,iOffset,sMsg.getBytes(),wMsgLen);
		
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	/**
	 * 发送群广播消息(新格式)
	 */
	public byte[] makeGrpBroadcastMsgNew(long lUin,short sCurrSeq,long dwGroupUin, byte[] byteMsg)
	{
		final int EXTRA_DATA_OFFSET	=0;
		// A null or empty message yields null instead of a package.
		if (byteMsg==null || byteMsg.length<=0)
			return null;
		// The 10 bytes are the segment count (2), max div (1), cur div (1), SeqScr (2) and
		// FrdBusiId (4). A 20-byte message gives a seg len of 30 and a body of 37 bytes.
		int msg_len 				= 10+byteMsg.length;	//seg cnt ~ frdbusiid 共10字节 + 消息
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1					//sub cmd
					 + 4					//group uin
					 + 2 					//seg len
					 + msg_len
					 ;
		
		byte[] byteBody=new byte[iBodyLen];
		int iOffset=0;
		byteBody[iOffset]=(byte) 0x1a;		//sub cmd
		iOffset+=1;
		PkgTools.DWord2Byte(byteBody,iOffset,dwGroupUin);		//group uin
		iOffset+=4;
		PkgTools.Word2Byte(byteBody,iOffset,(short) msg_len);	//seg len
		iOffset+=2;
		// A single segment is always sent, so max div and cur div stay 0.
		PkgTools.Word2Byte(byteBody,iOffset,(short) 0x01);		//seg cnt
		iOffset+=2;
		byteBody[iOffset]=(byte)0x00;		//max div
		iOffset+=1;
		byteBody[iOffset]=(byte)0x00;		//cur div
		iOffset+=1;
		PkgTools.Word2Byte(byteBody,iOffset,(short)(0x00));			// SeqScr
		iOffset+=2;
		PkgTools.DWord2Byte(byteBody,iOffset,0x00000000L);					// FrdBusiId
		iOffset+=4;
		PkgTools.copyData(byteBody,iOffset,byteMsg,byteMsg.length);
		
		return makeGrpPkg(lUin, sCurrSeq, iBodyLen, byteBody);
	}
	
	public short getCmd(byte[] dataEncrypt)
	{
		if (dataEncrypt==null)
			return -1;
		int iDataLen=dataEncrypt.length;

		// Packages shorter than 15 bytes are rejected: 14 bytes come before the encrypted data,
		// and one end marker byte follows it.
		if (iDataLen<15)
			return -1;
		
		// The two bytes at offset 1 hold the total package length, and they must equal the array
		// length. A mismatch returns -1 rather than reading a command from a truncated or merged
		// buffer.
		int iPkgLen=PkgTools.getShortData(dataEncrypt, 1);
		if (iPkgLen!=iDataLen)
			return -1;
		
		// The command is the short at offset 5, which sits inside the 14-byte plain header, so no
		// decryption is needed to read it.
		return PkgTools.getShortData(dataEncrypt, 5);
	}
	
	/**
	 * 解密并获取包的消息体
	 */
	public byte[] decryptData(byte[] dataEncrypt,short shPackageSize)
	{
		if (shPackageSize<15)
			return null;
		// Here the length comes from the caller instead of the array, but it must still match the
		// header's length field.
		int iPkgLen=PkgTools.getShortData(dataEncrypt, 1);
		if (iPkgLen!=shPackageSize)
			return null;
		
		byte[] data=null;
		// The encrypted region starts at offset 14 and excludes the final end marker byte. For
		// example, a 40-byte package decrypts bytes 14 to 38, which is 25 bytes. A package of
		// exactly 15 bytes has no body and returns null.
		if (iPkgLen-15>0) {
			Cryptor cryptor=new Cryptor();
			data=cryptor.decrypt(dataEncrypt, 14, iPkgLen-15, KEY_IM);
		}
		return data;
	}
	
	/**
	 * 从解密后的body获取CC系列指令中的子命令
	 * @param decryptBody
	 * @return 子命令, 数据不足时为-1
	 */
	public short getCCSubCmd(byte[] decryptBody)
	{
		final int CC_SUB_CMD_OFFSET		=32;
		// The length must be strictly greater than 32, so a 33-byte body is accepted. The two-byte
		// read at offset 32 then depends on getShortData's own bounds handling.
		if (decryptBody==null || decryptBody.length<=CC_SUB_CMD_OFFSET)
			return -1;
		return PkgTools.getShortData(decryptBody, CC_SUB_CMD_OFFSET);
	}
	
	/**
	 * 使用KEY_IM解密包体
	 * @param dataEncrypt
	 * @return 解密后的数据, 密钥为空或数据不足时为null
	 */
	public byte[] decryptBody(byte[] dataEncrypt)
	{
		if (KEY_IM==null)
			return null;
		
		final int ENC_DATA_OFFSET=14;				//加密数据之前的字节数
		final int MIN_ENC_DATA_SIZE=ENC_DATA_OFFSET
									+1;			//当前包的结束标志
		
		// Unlike decryptData, this trusts the array length and does not compare it with the
		// header's length field.
		int iPkgLen=dataEncrypt.length;
		
		if (iPkgLen-MIN_ENC_DATA_SIZE<=0)
			return null;
	
		Cryptor cryptor=new Cryptor();
		return cryptor.decrypt(dataEncrypt, ENC_DATA_OFFSET, iPkgLen-MIN_ENC_DATA_SIZE, KEY_IM);
	}
	
	/**
	 * 使用固定密钥解密body
	 * @param dataEncrypt
	 * @return 解密后的数据, KEY_IM为空或数据不足时为null
	 */
	public byte[] decryptBodyUseZeroKey(byte[] dataEncrypt)
	{
		// This returns null when KEY_IM is null, even though decryption below uses its own fixed
		// key instead of KEY_IM.
		if (KEY_IM==null)
			return null;
		
		final int ENC_DATA_OFFSET=14;				//加密数据之前的字节数
		final int MIN_ENC_DATA_SIZE=ENC_DATA_OFFSET
									+1;			//当前包的结束标志
		
		int iPkgLen=dataEncrypt.length;
		
		if (iPkgLen-MIN_ENC_DATA_SIZE<=0)
			return null;
		
		Cryptor cryptor=new Cryptor();
		// The key comes from the default-charset bytes of a constant string, not from KEY_IM.
		byte[] keyZero="KEY_PLACEHOLDER_".getBytes();
		return cryptor.decrypt(dataEncrypt, ENC_DATA_OFFSET, iPkgLen-MIN_ENC_DATA_SIZE, keyZero);
	}
	
}
