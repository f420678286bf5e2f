package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2010.core.comm.struct.stGrpInfoRqstDataC2S;
import com.tencent.gqq2010.core.comm.struct.stSmsMsgC2S;
import com.tencent.gqq2010.utils.PkgTools;

public class ImMsgPkger {	
	
	public byte[] makeSetGroupMaskPkg(
			 long uin
			,short seq
			,short wNum
			,byte[] cOption
			,long[] dwGroupCode)
		{
			// Each group entry takes 5 bytes (1 option byte and a 4-byte code) after a 2-byte
			// count; for wNum = 3 that is 3*5+2 = 17.
			int bodylen = wNum * 5 + 2;
			int offset = 0;
			byte[] buf =new byte[bodylen];
			
			PkgTools.Word2Byte(buf, offset, wNum); offset += 2;
			// If either array is null or empty, the count is still written and the entries stay
			// zeroed, so the body length never changes. When the arrays are present, both must
			// hold at least wNum items.
			if( wNum > 0 && cOption != null && dwGroupCode != null && cOption.length > 0 && dwGroupCode.length > 0)
			{
				for( int i=0; i<wNum; i++ )
				{
					buf[offset] = cOption[i];offset += 1;
					PkgTools.DWord2Byte( buf, offset, dwGroupCode[i]); offset += 4;
				}
			}
			return makeImPkg(uin, seq ,(short)0x0070, bodylen, buf);
		}
		
	public byte[] makeQueryStat2Pkg(
			 long uin
			,short seq
			,byte cSubCmd
			,long dwBeginUin)
		{
			int bodylen = 1+4;
			int offset = 0;
			byte[] buf = new byte[bodylen];
			buf[offset] = cSubCmd; offset += 1;
			PkgTools.DWord2Byte(buf, offset, dwBeginUin); offset += 4;
			return makeImPkg(uin, seq, (short)0x0071, bodylen, buf);
		}
	
	public byte[] makeFriendFlagExPkg(
			 long uin
			,short seq
			,byte subCmd
			,short pos
			,long dwUin)
		{
			int bodylen = 0;
			byte[] buf = null;
			int offset = 0;
			
			// Sub-commands other than 0x01 and 0x02 leave buf null and bodylen 0 when passed on to
			// makeImPkg.
			if( subCmd == 0x01 )
			{
				bodylen = 3;
				buf = new byte[bodylen];
				buf[offset] = subCmd;offset += 1;
				PkgTools.Word2Byte(buf,offset, pos);offset += 2;
			}
			
			if( subCmd == 0x02 )
			{
				bodylen = 5;
				buf = new byte[bodylen];
				buf[offset] = subCmd;offset +=1;
				PkgTools.DWord2Byte(buf, offset, dwUin);offset += 4;
			}
			
			return makeImPkg(uin, seq, (short)0x0072, bodylen, buf);
		}
	
	public byte[] makeTempTalkMsg(
			 long uin
			,short seq
			,long dwFromUin
			,long dwToUin
			,byte[] stC2CInfo
			,short wFace
			,byte[] msgBytes
			)
		{
			// Body is the 10-byte lead (from, to, info length), the C2C info, the 45-byte head
			// from makeCCHead, then the message. For a 6-byte info and a 20-byte message:
			// 4+4+2+45+20+6 = 81.
			int bodylen = 4 + 4 + 2 +45 +msgBytes.length + stC2CInfo.length;
			
			short wCmd = 11;
			byte[] CCHead = makeCCHead(wCmd,wFace,seq,dwFromUin,dwToUin);
			
			byte[] buf = new byte[bodylen];
			int offset = 0;
			PkgTools.DWord2Byte(buf, offset, dwFromUin); offset += 4;
			PkgTools.DWord2Byte(buf, offset, dwToUin);   offset += 4;
			PkgTools.Word2Byte(buf, offset, (short)stC2CInfo.length); offset += 2;
			// Offset is reset to 10 plus the info length rather than added to, which comes to the
			// same position because exactly 10 bytes precede the info.
			PkgTools.copyData(buf, offset, stC2CInfo, stC2CInfo.length); offset = 10 + stC2CInfo.length;
			PkgTools.copyData(buf, offset, CCHead, CCHead.length); offset += CCHead.length;
			PkgTools.copyData(buf, offset, msgBytes, msgBytes.length);
			
			return makeImPkg(uin, seq, (short)0x0086, bodylen, buf);
		}
	
	private byte[] makeCCHead(
			short wCmd
			,short wFace
			,short wSeq
			,long dwFromUin
			,long dwToUin
			)
			{
				// The head is always 45 bytes: 2 version bytes, two 4-byte uins, 16 zero bytes,
				// command and seq words, a 4-byte time, the face word and a second 4-byte time.
				// That is 2+4+4+16+2+2+4+2+4 = 40, so the last 5 bytes stay zero.
				byte[] data = new byte[45];
				
				int offset = 0;
				byte cMainVer = 12;		
				byte cSubVer = 23;		
				data[offset] = cMainVer; offset += 1;		

				data[offset] = cSubVer;		offset += 1;	
				PkgTools.DWord2Byte(data, offset, dwFromUin); offset += 4;
				PkgTools.DWord2Byte(data, offset, dwToUin); offset += 4;
				
				// These 16 bytes are left as zeros and only skipped over.
				offset += 16;

				PkgTools.Word2Byte(data, offset, wCmd); offset += 2;
				PkgTools.Word2Byte(data, offset, wSeq); offset += 2;
				
				long curTime = System.currentTimeMillis();
				// Seconds since the epoch, taken from one clock reading so both time fields carry
				// the same value.
				PkgTools.DWord2Byte(data, offset,  curTime / 1000);offset += 4;
				
				PkgTools.Word2Byte(data, offset, wFace); offset += 2;
				PkgTools.DWord2Byte(data, offset,  curTime / 1000);offset += 4;
				
				return data;
			}



	public byte[] makeC2CMsgPkg(
			 long fromUin
			,short seq
			,long dwToUin
			,short wLen
			,byte[] ccBody)
		{
			// wLen sets both the length field and how many bytes are taken from ccBody, so ccBody
			// must hold at least wLen bytes.
			int bodylen = 4+2 + wLen;
			byte[] buf = new byte[bodylen];
			int offset = 0;
			PkgTools.DWord2Byte(buf, offset, dwToUin); offset += 4;
			PkgTools.Word2Byte(buf, offset, wLen); offset += 2;
			PkgTools.copyData(buf, offset, ccBody, wLen);
			return makeImPkg(fromUin, seq , (short)0x0065, bodylen, buf);
		}

	public byte[] makeGetSmplInfoPkg(
			long uin
		   	,short seq
		   	,short wFriendPos
		)
		{
			int bodylen = 3;
			byte[] buf = new byte[bodylen];
			int offset = 0;
			
			PkgTools.Word2Byte(buf, offset, wFriendPos); offset += 2;
			buf[offset] = 0x00; offset += 1;
			
			return makeImPkg(uin, seq, (short)0x0069, bodylen, buf);
		}

	public byte[] makeSetSingleFriendMemoPkg(
			 long uin	
		   	,short seq
		   	,byte cClearList
		   	,long dstUin
		   	,String sRealName
		)
		{
			// 21 fixed bytes are reserved, but only 9 of them (1+1+4+1+2) are written, so the 12
			// bytes after the name stay zero.
			int bodylen = 21;
			short nameLen = 0;
			byte[] nameByte = null;
			if(sRealName != null)
			{
				nameByte = PkgTools.Unicode2Byte(sRealName);
				// The length is sent as a 16-bit word, so a name longer than 32767 bytes would
				// wrap when cast to short.
				nameLen = (short) nameByte.length;
			}
			bodylen += nameLen;
			byte[] buf = new byte[bodylen];
			int offset = 0;			
			
			buf[offset] = 1; offset += 1;
			buf[offset] = cClearList; offset += 1;
			PkgTools.DWord2Byte(buf, offset, dstUin); offset += 4;
			buf[offset] = 0x00;	offset += 1;
			
			PkgTools.Word2Byte(buf, offset, nameLen); offset += 2;
			if(sRealName != null)
			{
				PkgTools.copyData(buf, offset, nameByte, nameLen);
				offset += nameLen;
			}
			
			return makeImPkg(uin, seq, (short)0x006b, bodylen, buf);
			
		}
	
	public byte[] makeGetFriendMemoPkg(
			 long uin
		   	,short seq
		   	,stGetFriendMemoC2S pGetFriendMemoC2S)
		{
			byte[] buf = null;
			byte[] bytes = null;
			int offset = 0;
			int bodylen =0;
			int i=0;
			int j=0;
			int cnt = 0;
			
			// Sub-protocols 0x00, 0x03 and 0x01 each build their own body; any other value returns
			// null without building a packet.
			if( pGetFriendMemoC2S.cSubProtocol == 0x00 )
			{
				bodylen = 2;
				buf = new byte[bodylen];
				buf[offset] = pGetFriendMemoC2S.cSubProtocol ;
				offset += 1;
				buf[offset] = pGetFriendMemoC2S.cPage; 
				offset += 1;
				
				return makeImPkg(uin, seq, (short)0x006B, bodylen, buf);
			}

			if( pGetFriendMemoC2S.cSubProtocol == 0x03 )
			{
				bodylen = 1 + 4;
				buf = new byte[bodylen];
				buf[offset] = pGetFriendMemoC2S.cSubProtocol;offset += 1;
				PkgTools.DWord2Byte(buf, offset, pGetFriendMemoC2S.uUin);offset += 4;
				
				return makeImPkg(uin, seq, (short)0x006B, bodylen, buf);
			}
			
			if( pGetFriendMemoC2S.cSubProtocol == 0x01 )
			{
				// The uin array sets the entry count. Every non-null text array, and cGender, must
				// be at least as long as dwQQuin.
				cnt = pGetFriendMemoC2S.dwQQuin.length;
				// This first pass sizes the buffer with the same field rules as the writing pass
				// below; both passes must stay in step or the writes overrun or leave a gap.
				bodylen += 1+1;
				if( cnt >0)
				{
					for(i=0; i<cnt; i++)
					{
						// Per entry: 4-byte uin, 1 gender byte, and a 2-byte length before each of
						// six text fields. A null array or null element adds only its 2-byte
						// length, and a zero length is written for it.
						bodylen += 4+1+2;
						if(pGetFriendMemoC2S.sRealName != null && pGetFriendMemoC2S.sRealName[i] != null )
							bodylen += PkgTools.Unicode2Byte(pGetFriendMemoC2S.sRealName[i]).length;
						
						bodylen += 2;
						if(pGetFriendMemoC2S.sMobile != null && pGetFriendMemoC2S.sMobile[i] != null )
							bodylen += PkgTools.Unicode2Byte(pGetFriendMemoC2S.sMobile[i]).length;
						
						bodylen += 2;
						if(pGetFriendMemoC2S.sPhone != null && pGetFriendMemoC2S.sPhone[i] != null )
							bodylen += PkgTools.Unicode2Byte(pGetFriendMemoC2S.sPhone[i]).length;
						
						bodylen += 2;
						if(pGetFriendMemoC2S.sAddress != null && pGetFriendMemoC2S.sAddress[i] != null )
							bodylen += PkgTools.Unicode2Byte(pGetFriendMemoC2S.sAddress[i]).length;
						
						bodylen += 2;
						if(pGetFriendMemoC2S.sEmail != null && pGetFriendMemoC2S.sEmail[i] != null )
							bodylen += PkgTools.Unicode2Byte(pGetFriendMemoC2S.sEmail[i]).length;
						
					    bodylen += 2;
						if(pGetFriendMemoC2S.sPostCode != null && pGetFriendMemoC2S.sPostCode[i] != null )
							bodylen += PkgTools.Unicode2Byte(pGetFriendMemoC2S.sPostCode[i]).length;
					}
				}
				
				buf = new byte[bodylen];
				buf[offset] = pGetFriendMemoC2S.cSubProtocol;
				
				offset += 1;
				buf[offset] =  pGetFriendMemoC2S.cClearList;
				offset += 1;
				
				if( cnt > 0 )
				{
					for(j=0; j<cnt; j++)
					{
						PkgTools.DWord2Byte(buf, offset, pGetFriendMemoC2S.dwQQuin[j]);offset +=4;
						buf[offset] = pGetFriendMemoC2S.cGender[j];offset +=1;
						
						int len = 0;
						if(pGetFriendMemoC2S.sRealName != null && pGetFriendMemoC2S.sRealName[j] != null )
						{
							len = PkgTools.Unicode2Byte(pGetFriendMemoC2S.sRealName[j]).length;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
							PkgTools.copyData( buf, offset, PkgTools.Unicode2Byte(pGetFriendMemoC2S.sRealName[j]), len );
							offset += len;
						}
						else
						{
							len = 0;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
						}
						
						if(pGetFriendMemoC2S.sMobile != null && pGetFriendMemoC2S.sMobile[j] != null )
						{
							len = PkgTools.Unicode2Byte(pGetFriendMemoC2S.sMobile[j]).length;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
							PkgTools.copyData( buf, offset, PkgTools.Unicode2Byte(pGetFriendMemoC2S.sMobile[j]), len );
							offset += len;
						}
						else
						{
							len = 0;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
						}
						
						if(pGetFriendMemoC2S.sPhone != null && pGetFriendMemoC2S.sPhone[j] != null )
						{
							len = PkgTools.Unicode2Byte(pGetFriendMemoC2S.sPhone[j]).length;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
							PkgTools.copyData( buf, offset, PkgTools.Unicode2Byte(pGetFriendMemoC2S.sPhone[j]), len );
							offset += len;
						}
						else
						{
							len = 0;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
						}
						
						if(pGetFriendMemoC2S.sAddress != null && pGetFriendMemoC2S.sAddress[j] != null )
						{
							len = PkgTools.Unicode2Byte(pGetFriendMemoC2S.sAddress[j]).length;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
							PkgTools.copyData( buf, offset, PkgTools.Unicode2Byte(pGetFriendMemoC2S.sAddress[j]), len );
							offset += len;
						}
						else
						{
							len = 0;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
						}
						
						if(pGetFriendMemoC2S.sEmail != null && pGetFriendMemoC2S.sEmail[j] != null )
						{
							len = PkgTools.Unicode2Byte(pGetFriendMemoC2S.sEmail[j]).length;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
							PkgTools.copyData( buf, offset, PkgTools.Unicode2Byte(pGetFriendMemoC2S.sEmail[j]), len );
							offset += len;
						}
						else
						{
							len = 0;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
						}
						
						if(pGetFriendMemoC2S.sPostCode != null && pGetFriendMemoC2S.sPostCode[j] != null )
						{
							len = PkgTools.Unicode2Byte(pGetFriendMemoC2S.sPostCode[j]).length;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
							PkgTools.copyData( buf, offset, PkgTools.Unicode2Byte(pGetFriendMemoC2S.sPostCode[j]), len );
							offset += len;
						}
						else
						{
							len = 0;
							PkgTools.Word2Byte(buf, offset, (short)len);offset += 2;
						}
					}
				}
				
				
				return makeImPkg(uin, seq, (short)0x006B, bodylen, buf);
			}
			
			return bytes;
		}

	public byte[] makeGetFriendGroupInfoPkg(
			long uin
		   	,short seq
		   	,stGetFriendGroupInfoC2S pGetFriendGroupInfoC2S
		)
		{
			byte[] buf = null;
			int bodylen = 0;
			int offset = 0;
			
			if(pGetFriendGroupInfoC2S.cSubCmd == 0x01)
			{
				bodylen = 1+1+4;
				buf = new byte[bodylen];
				
				buf[offset] = pGetFriendGroupInfoC2S.cSubCmd;offset += 1;
				buf[offset] = pGetFriendGroupInfoC2S.cRqustType;offset += 1;
				// The 4-byte field fills the rest of the 6-byte body, so the offset does not need
				// to be advanced.
				PkgTools.DWord2Byte(buf, offset, pGetFriendGroupInfoC2S.dwRqustwSeq);
				
				return makeImPkg(uin, seq, (short)0x006C, bodylen, buf);
			}
			
			// Any sub-command other than 0x01 or 0x1F sends only the single sub-command byte.
			if(pGetFriendGroupInfoC2S.cSubCmd == 0x1F)
			{
				bodylen = 1+1+4;
				buf = new byte[bodylen];
				
				buf[offset] = pGetFriendGroupInfoC2S.cSubCmd;offset += 1;
				buf[offset] = pGetFriendGroupInfoC2S.cRqustType;offset += 1;
				PkgTools.DWord2Byte(buf, offset, pGetFriendGroupInfoC2S.dwRqustwSeq);
				
				return makeImPkg(uin, seq, (short)0x006C, bodylen, buf);
			}
			else
			{
				bodylen = 1;
				buf = new byte[bodylen];
				
				buf[offset] = pGetFriendGroupInfoC2S.cSubCmd;offset += 1;
				return makeImPkg(uin, seq, (short)0x006C, bodylen, buf);
			}
		}
	
	public byte[] makeFingerMPkg(
			 long uin
			,short seq				   
			,byte cNum				   
			,byte cGender			   
			,byte cAge			   
			,byte cProvinceID)
			{
				byte[] buf = null;
				int offset = 0;
				// The body is 20 bytes, but only the first 4 are written; the rest are sent as
				// zeros.
				int bodylen = 20;
				buf = new byte[bodylen];
				buf[offset] = cNum; offset += 1;
				buf[offset] = cGender; offset += 1;
				buf[offset] = cAge; offset += 1;
				buf[offset] = cProvinceID; offset += 1;
				return makeImPkg(uin, seq, (short)0x006F , bodylen, buf);
			}
	
	public byte[] makeSmsMsgPkg(
			long uin
		   	,short seq
		   	,stSmsMsgC2S pSmsMsg)
		{
			// A null request or an empty message returns null, so callers must expect no packet.
			if (pSmsMsg == null || pSmsMsg.sMsg == null || pSmsMsg.sMsg.length() == 0)
				return null;
			int bodylen = 0;
			int offset = 0;
			int i=0, j=0, len=0;
			byte[] buf = null;
			byte[] temp = null;
			// fixed field widths of the sender name and of each GSM number
			int maxNameLen = 26;
			int maxGsmNoLen = 40;
			
			temp = PkgTools.Unicode2Byte(pSmsMsg.sMsg);
			// The name is 26 bytes padded with zeros and follows 8 reserved bytes. Each GSM number
			// takes 40 bytes plus a type byte, and each uin takes 4 bytes. With one number, no
			// uins and a 10-byte message: 26+8+9+41+1+1+2+10 = 98.
			bodylen = maxNameLen
						+ 8
						+ 1	//pSmsMsg.charGender
						+ 1	//pSmsMsg.charMsgType
						+ 1	//pSmsMsg.charSmsType
						+ 4	//pSmsMsg.dwMsgID
						+ 1 //pSmsMsg.charSenderPay
						+ 1	//pSmsMsg.charGsmCount
						+ pSmsMsg.charGsmCount*(maxGsmNoLen+1)
						+ 1 //pSmsMsg.charUinCount
						+ pSmsMsg.charUinCount*4
						+ 1
						+ 2
						+ temp.length;
			buf = new byte[bodylen];
		
			// A missing reserve is replaced with 8 zero bytes on the request object itself, so the
			// object is changed by this call.
			if(pSmsMsg.byteArrReserve == null)
				pSmsMsg.byteArrReserve = new byte[8];
			
			PkgTools.copyData(buf, offset, pSmsMsg.byteArrReserve, 8);
			
			offset += 8;
			byte[] nameTemp = new byte[maxNameLen];
			byte[] nameSender = PkgTools.Unicode2Byte(pSmsMsg.sNameSender);
			// Names longer than 26 bytes are cut off; shorter ones are padded with zeros.
			len = Math.min(maxNameLen, nameSender.length);
			for(i=0; i<len; i++)
				nameTemp[i] = nameSender[i];
			PkgTools.copyData(buf, offset, nameTemp, maxNameLen);
			offset = maxNameLen + 8;
			buf[offset] = pSmsMsg.charGender;
			offset++;
			buf[offset] = pSmsMsg.charMsgType;
			offset++;
			buf[offset] = pSmsMsg.charSmsType;
			offset++;
			PkgTools.DWord2Byte(buf, offset, pSmsMsg.dwMsgID);
			offset += 4;
			buf[offset] = pSmsMsg.charSenderPay;
			offset++;
			buf[offset] = pSmsMsg.charGsmCount;
			offset++;
			if(pSmsMsg.charGsmCount > 0)
			{
				// gsmTemp is reused for every number, so a shorter number after a longer one keeps
				// the earlier number's trailing bytes.
				byte[] gsmTemp = new byte[maxGsmNoLen];
				for(i=0; i<pSmsMsg.charGsmCount; i++)
				{
					// If the array length does not match the count, the numbers are skipped, but
					// the space counted for them stays zero and the following fields land at the
					// end of that space.
					if(pSmsMsg.sGsmNos == null || pSmsMsg.charGsmCount != pSmsMsg.sGsmNos.length)
						break;
					byte[] gsmNo = PkgTools.Unicode2Byte(pSmsMsg.sGsmNos[i]);
					len = Math.min(maxGsmNoLen, gsmNo.length);
					for(j=0; j<len; j++)
						gsmTemp[j] = gsmNo[j];
					PkgTools.copyData(buf, offset,gsmTemp , maxGsmNoLen);
					offset += maxGsmNoLen;
					buf[offset] = pSmsMsg.charGsmType[i];
					offset++;
				}
			}
			buf[offset] = pSmsMsg.charUinCount;
			offset++;
			if(pSmsMsg.charUinCount > 0)
			{
				for(i=0; i<pSmsMsg.charUinCount; i++)
				{
					// If the array does not match the count, the uins are skipped in the same way
					// and their counted space is left zero.
					if(pSmsMsg.dwUinRecv == null || pSmsMsg.charUinCount != pSmsMsg.dwUinRecv.length)
						break;
					PkgTools.DWord2Byte(buf, offset, pSmsMsg.dwUinRecv[i]);
					offset += 4;
				}
			}
			buf[offset] = pSmsMsg.charCodeType;
			offset++;
			PkgTools.Word2Byte(buf, offset, (short)temp.length);
			offset += 2;
			len = temp.length;
			PkgTools.copyData(buf, offset,temp ,len);
			offset += len;
			return makeImPkg(uin, seq, (short)0x0063, bodylen, buf);
		}
	
	private byte[] makeGrpPkg(
			 long uin
			,short seq
			,int bodylen
			,byte[] body)
		{
			// All group requests share command 0x006D and differ by the leading sub-command byte.
			return makeImPkg(uin, seq, (short)0x006D ,bodylen, body);
		}

	public byte[] makeGrpAddDelMemPkg(
			 long uin
			,short seq
			,long dwGroupUin
			,byte cOperateType
			,long[] dwUinOper
			)
		{
			byte[] buf = null;
			int bodylen = 0;
			int offset = 0;
			int i = 0;
			
			// Returns null when there are no uins, since a member operation needs at least one.
			if( dwUinOper == null || dwUinOper.length <= 0 )
				return buf;
			
			// 1 sub-command byte, 4-byte group uin, 1 operation byte, then 4 bytes for each uin; 3
			// uins give 1+4+1+12 = 18.
			bodylen = 1 + 4 + 1 + dwUinOper.length * 4;

			buf = new byte[bodylen];
			byte cSubCmd = 0x02;
			buf[offset] = cSubCmd; offset += 1;
			PkgTools.DWord2Byte(buf, offset, dwGroupUin); offset += 4;			
			buf[offset] = cOperateType; offset += 1;
			
			for( i=0; i<dwUinOper.length; i++)			
			{
				PkgTools.DWord2Byte(buf, offset, dwUinOper[i]); offset += 4;
			}

			return makeGrpPkg(uin, seq, bodylen, buf);
		}
	
	public byte[] makeGrpChngInfo(
			 long uin
			,short seq
			,stGrpInfoRqstDataC2S pInfo)
		{
			byte[] buf = null;
			int offset = 0;
			int bodylen = 0;
			
			byte cSubCmd = 0x03;
			// The declared lengths set both the size and how many bytes are copied from each
			// string's default-charset bytes, so each string must encode to at least that many
			// bytes. A length byte above 127 is negative in Java and would shrink the body.
			bodylen = 1+4+1+1+4+1+pInfo.cGroupNameLen+2+1+pInfo.cMemoLen +1+pInfo.cFingerMemoLen;
			buf = new byte[bodylen];
			
			buf[offset] = cSubCmd; offset += 1;
			PkgTools.DWord2Byte(buf, offset, pInfo.dwGroupUin); offset += 4;
			buf[offset] = pInfo.cOperateType; offset += 1;
			buf[offset] = pInfo.cGroupOption; offset += 1;
			PkgTools.DWord2Byte(buf, offset, pInfo.dwGroupClass); offset += 4;
			buf[offset] = pInfo.cGroupNameLen; offset += 1;
			PkgTools.copyData( buf, offset, pInfo.sGroupName.getBytes(), pInfo.cGroupNameLen );
			offset += pInfo.cGroupNameLen;
			PkgTools.Word2Byte(buf, offset, pInfo.wGroupFace); offset += 2;
			buf[offset] = pInfo.cMemoLen; offset += 1;
			PkgTools.copyData(buf, offset, pInfo.sGroupMemo.getBytes(), pInfo.cMemoLen);
			offset += pInfo.cMemoLen;
			buf[offset] = pInfo.cFingerMemoLen; offset += 1;
			PkgTools.copyData(buf, offset, pInfo.sFingerMemo.getBytes(), pInfo.cFingerMemoLen);
			offset += pInfo.cFingerMemoLen;
			
			return makeGrpPkg(uin, seq, bodylen, buf);
		}
		
		public byte[] makeGrpGetInfoPkg(
                long uin
               ,short seq
               ,long dwGrpUin)
           {
               byte cSubCmd = 0x04;
               int bodylen = 1+4;
               byte[] buf = new byte[bodylen];
               int offset = 0;
               
               buf[offset] = cSubCmd; offset += 1;
               PkgTools.DWord2Byte(buf, offset, dwGrpUin); offset += 4;
               return makeGrpPkg(uin, seq, bodylen, buf);
           }

       
       public byte[] makeGrpFingerPkg(
                   long uin
                  ,short seq
                  ,byte cFingerType
                  ,long dwGroupCode)
       {
           byte cSubCmd = 0x06;
           int bodylen = 0;
           int offset = 0;
           
           // finger type 1 carries an extra group code
           if( cFingerType == 1)
               bodylen = 1+1+4;
           else
               bodylen = 1+1;
           
           byte[] buf = new byte[bodylen];
           buf[offset] = cSubCmd; offset += 1;
           buf[offset] = cFingerType; offset += 1;
           
           if( cFingerType == 1 )
           {
               PkgTools.DWord2Byte(buf, offset, dwGroupCode);offset += 4;
           }
           
           return makeGrpPkg(uin, seq, bodylen, buf);
       }
}
