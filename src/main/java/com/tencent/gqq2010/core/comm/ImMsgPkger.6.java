package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSigEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.PkgTools;

public class ImMsgPkger
{
	//解析资料回包，wLevel 决定包内字段的多少
	private boolean analyzeGetInfoPkg(ImMsg msg,byte[] bytePkg)
	{
		boolean r = false;
		try
		{
			GetInfoEchoMsg msgPkg = (GetInfoEchoMsg)msg;
			if((msgPkg.cReplyCode)==0)
			{
				int offset = 0;
				msgPkg.wLevel = PkgTools.getShortData(bytePkg,offset);
				offset += 2;
				if(msgPkg.wLevel == 1)
				{
					msgPkg.dwUinBody = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.wNickLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					// A negative length makes the array allocation throw; the catch below turns
					// that into a false return, with some fields possibly already filled.
					byte[] temp = new byte[msgPkg.wNickLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wNickLength);
					msgPkg.sNick = PkgTools.byte2Unicode(temp);
					// The offset is set absolutely rather than advanced: 2 (level) + 4 (uin) + 2
					// (length) = 8, plus the nick bytes. With a 6-byte nick, the next field would
					// start at 14, which is also the buffer end for this level.
					offset = 8 + msgPkg.wNickLength;
					r = true;
				}
				else if(msgPkg.wLevel == 2)
				{
					msgPkg.dwUinBody = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.wFace = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.wAge = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.wGender = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.wNickLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					byte[] temp = new byte[msgPkg.wNickLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wNickLength);
					msgPkg.sNick = PkgTools.byte2Unicode(temp);
					// Absolute offset again: 2 (level) + 4 (uin) + 2 + 2 + 2 (face, age, gender) +
					// 2 (nick length) = 14, plus the nick bytes. The province length is read right
					// after the nick.
					offset = 14 + msgPkg.wNickLength;
					msgPkg.wProvinceLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wProvinceLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wProvinceLength);
					msgPkg.sProvince = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wProvinceLength;
					r = true;
				}
				else if(msgPkg.wLevel == 3)
				{
					msgPkg.dwUinBody = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.wNickLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					byte[] temp = new byte[msgPkg.wNickLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wNickLength);
					msgPkg.sNick = PkgTools.byte2Unicode(temp);
					// Same absolute layout as level 1: 8 header bytes plus the nick, so the
					// country length follows the nick directly.
					offset = 8 + msgPkg.wNickLength;
					msgPkg.wCountryLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wCountryLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wCountryLength);
					msgPkg.sCountry = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wCountryLength;
					msgPkg.wProvinceLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wProvinceLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wProvinceLength);
					msgPkg.sProvince = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wProvinceLength;
					msgPkg.wPostCodeLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPostCodeLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPostCodeLength);
					msgPkg.sPostcode = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPostCodeLength;
					msgPkg.wAddressLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wAddressLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wAddressLen);
					msgPkg.sAddress = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wAddressLen;
					msgPkg.wPhoneLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPhoneLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPhoneLen);
					msgPkg.sPhone = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPhoneLen;
					msgPkg.wAge = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.wGender = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.wRealNameLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wRealNameLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wRealNameLen);
					msgPkg.sRealName = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wRealNameLen;
					msgPkg.wEmailLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wEmailLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wEmailLen);
					msgPkg.sEmail = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wEmailLen;
					msgPkg.wPageProviderLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPageProviderLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPageProviderLen);
					msgPkg.sPageProvider = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPageProviderLen;
					msgPkg.wPageRealStnLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPageRealStnLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPageRealStnLen);
					msgPkg.sPageRealStn = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPageRealStnLen;
					msgPkg.wPageStationLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPageStationLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPageStationLen);
					msgPkg.sPageStation = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPageStationLen;
					msgPkg.wPageNoLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPageNoLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPageNoLen);
					msgPkg.sPageNo = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPageNoLen;
					msgPkg.wPageTypeLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPageTypeLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPageTypeLen);
					msgPkg.sPageType = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPageTypeLen;
					msgPkg.wOccupationLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wOccupationLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wOccupationLen);
					msgPkg.sOccupation = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wOccupationLen;
					msgPkg.wHomePageLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wHomePageLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wHomePageLen);
					msgPkg.sHomepage = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wHomePageLen;
					msgPkg.wAllowLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wAllowLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wAllowLen);
					msgPkg.sAllow = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wAllowLen;
					msgPkg.wMicqNoLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wMicqNoLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wMicqNoLen);
					msgPkg.sMicqNo = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wMicqNoLen;
					msgPkg.wFace = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.wGsmNoLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wGsmNoLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wGsmNoLen);
					msgPkg.sGsmNo = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wGsmNoLen;
					msgPkg.wSecurityLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wSecurityLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wSecurityLen);
					msgPkg.sSecurity = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wSecurityLen;
					msgPkg.wPersonalLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wPersonalLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wPersonalLen);
					msgPkg.sPersonal = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wPersonalLen;
					msgPkg.wCityLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wCityLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wCityLen);
					msgPkg.sCity = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wCityLen;
					msgPkg.wSecretEmailLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wSecretEmailLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wSecretEmailLen);
					msgPkg.sSecretEmail = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wSecretEmailLen;
					msgPkg.wIdCardLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wIdCardLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wIdCardLen);
					msgPkg.sIdCard = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wIdCardLen;
					// Three single-byte flags sit between the ID card string and the college
					// string; each advances the offset by one.
					msgPkg.cMobileType = bytePkg[offset++];
					msgPkg.cMobileVisible = bytePkg[offset++];
					msgPkg.cCommuVisible = bytePkg[offset++];
					msgPkg.wCollegeLen = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					temp = new byte[msgPkg.wCollegeLen];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wCollegeLen);
					msgPkg.sCollege = PkgTools.byte2Unicode(temp);
					offset += msgPkg.wCollegeLen;
					msgPkg.cConstellation = bytePkg[offset++];
					// Only 0..12 is kept here; a byte read outside that range is replaced by 0, so
					// callers never see a negative or larger value.
					if((msgPkg.cConstellation<0)||(msgPkg.cConstellation>12))
						msgPkg.cConstellation=0;
					msgPkg.cShengXiao = bytePkg[offset++];
					if((msgPkg.cShengXiao<0)||(msgPkg.cShengXiao>12))
						msgPkg.cShengXiao=0;
					msgPkg.cBloodType = bytePkg[offset++];
					r = true;
				}
			}
		}
		catch(Exception err)
		{
			err.printStackTrace();
			r = false;
		}
		return r;
	}
	
	/**
	 * First pass walks the records only to count them, so the arrays can be sized before the
	 * second pass fills them. Only sub-command 3 carries records; for any other sub-command only
	 * the two header bytes are stored and true is returned.
	 */
	public boolean analyzeGetOffInfoPkg(ImMsg msg,byte[] bytePkg)
	{
		boolean r = false;
		try
		{
			GetOffInfoEchoMsg msgPkg = (GetOffInfoEchoMsg)msg;
			int offset = 0;
			msgPkg.cSubCmd = bytePkg[offset++];
			msgPkg.cResult = bytePkg[offset++];
			int tmp = offset;
			if(msgPkg.cSubCmd == 3)
			{
				int num = 0;
				// Skips the 4-byte next-begin uin that precedes the records; the second pass reads
				// it from offset 2.
				tmp += 4;
				while(tmp<bytePkg.length)
				{
					// Each record is uin (4) + seq (4) + status length (2) + status bytes.
					// Example: a 5-byte status takes 4 + 4 + 2 + 5 = 15 bytes.
					tmp += 4;
					tmp += 4;
					short shLen = PkgTools.getShortData(bytePkg, tmp);
					// A negative length would move the scan backwards; it is rejected so the count
					// stays consistent with the second pass.
					if(shLen < 0)
						throw new IllegalArgumentException("invalid status length: " + shLen);
					tmp += 2 + shLen;
					num++;
				}
				msgPkg.dwNextBeginUin = PkgTools.getLongData(bytePkg,offset);
				offset += 4;
				msgPkg.dwUinBody = new long[num];
				msgPkg.dwSeq = new long[num];
				msgPkg.wLen = new short[num];
				msgPkg.sOfflineStatus = new String[num];
				for(int i=0; i<num; i++)
				{
					msgPkg.dwUinBody[i] = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.dwSeq[i] = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.wLen[i] = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					// A zero-length status leaves that array slot null instead of holding an empty
					// string.
					if(msgPkg.wLen[i]>0)
					{
						msgPkg.sOfflineStatus[i] = PkgTools.byte2Unicode(bytePkg,offset,msgPkg.wLen[i]);
						offset += msgPkg.wLen[i];
					}
				}
				
			}
			r = true;
		}
		catch(Exception e)
		{
			// Any short or malformed buffer lands here and reports false without a stack trace,
			// unlike the other parsers.
			r = false;
		}
		return r;
	}
	
	/**
	 * Two passes over the same buffer: count records, allocate arrays, then decode. Each record is
	 * uin (4) + face, age, gender (2 each) + nick length and bytes + province length and bytes.
	 */
	private boolean analyzeFingerPkg(ImMsg msg,byte[] bytePkg)
	{
		boolean r = false;
		try
		{
			FingerEchoMsg msgPkg = (FingerEchoMsg)msg;
			if((msgPkg.cReplyCode)==0)
			{
				int offset = 0;
				int num = 0;
				while(offset<bytePkg.length)
				{
					// Skips the 10 fixed bytes (4 + 2 + 2 + 2) so the nick length can be read
					// while counting.
					offset+=10;
					short wNickLength = PkgTools.getShortData(bytePkg,offset);
					if(wNickLength < 0)
						throw new IllegalArgumentException("invalid nick length: " + wNickLength);
					offset += 2+wNickLength;
					short wProvinceLength = PkgTools.getShortData(bytePkg,offset);
					if(wProvinceLength < 0)
						throw new IllegalArgumentException("invalid province length: " + wProvinceLength);
					offset += 2+wProvinceLength;
					num++;
				}
				msgPkg.dwUinBody = new long[num];
				msgPkg.wFace = new short[num];
				msgPkg.wAge = new short[num];
				msgPkg.wGender = new short[num];
				msgPkg.strNick = new String[num];
				msgPkg.strProvince = new String[num];
				// The second pass must start from zero because the counting loop moved the offset
				// to the end.
				offset = 0;
				for(int i=0;i<num;i++)
				{
					msgPkg.dwUinBody[i] = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.wFace[i] = PkgTools.getShortData(bytePkg, offset);
					offset += 2;
					msgPkg.wAge[i] = PkgTools.getShortData(bytePkg, offset);
					offset += 2;
					msgPkg.wGender[i] = PkgTools.getShortData(bytePkg, offset);
					offset += 2;
					short wNickLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.strNick[i] = PkgTools.byte2Unicode(bytePkg,offset,wNickLength);
					offset += wNickLength;
					short wProvinceLength = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.strProvince[i] = PkgTools.byte2Unicode(bytePkg,offset,wProvinceLength);
					offset += wProvinceLength;
				}
			}
			// True is returned even when the reply code is non-zero; in that case no arrays are
			// allocated.
			r = true;
		}
		catch(Exception err)
		{
			err.printStackTrace();
			r = false;
		}
		return r;
	}
	/**
	 * 解析拿签名回包
	 */
	private boolean analyzeGetSignPkg(ImMsg msg,byte[] bytePkg)
	{
		boolean r = false;
		try
		{
			GetSigEchoMsg msgPkg = (GetSigEchoMsg)msg;
			if((msgPkg.cReplyCode)==0)
			{
				int offset = 0;
				msgPkg.cType = bytePkg[offset++];
				msgPkg.cReplyCodeBody = bytePkg[offset++];
				// The session key is always 16 bytes, read directly after the type and reply-code
				// bytes.
				msgPkg.sessionKey = new byte[16];
				PkgTools.getBytesData(bytePkg,offset,msgPkg.sessionKey,16);
				offset+=16;
				byte cSignatureLen = bytePkg[offset];
				offset++;
				// The signature length is one unsigned byte, so the mask maps it to 0..255. For
				// example, a stored 0xC8 becomes 200, not -56.
				msgPkg.wSignatureLen = (short)(cSignatureLen&0xff);
				msgPkg.signature = new byte[msgPkg.wSignatureLen];
				PkgTools.getBytesData(bytePkg,offset,msgPkg.signature,msgPkg.wSignatureLen);
			}
			r = true;
		}
		catch(Exception err)
		{
			err.printStackTrace();
			r = false;
		}
		return r;
	}
	
	/**
	 * Unlike the other parsers, this one takes the record count from the header instead of
	 * scanning for it. Each record is uin (4) + level (4) + face (2) + age, gender and nick length
	 * (1 each) + nick bytes.
	 */
	private boolean anlyzGetSmplInfoMsgPkg(ImMsg msg, byte[] bytePkg)
	{
		boolean r = false;
		try
		{
			GetSmpInfoEchoMsg msgPkg = (GetSmpInfoEchoMsg)msg;
			int offset = 0;
			msgPkg.wNextFriendPos = PkgTools.getShortData(bytePkg,offset);
			offset += 2;
			msgPkg.wNum = PkgTools.getShortData(bytePkg,offset);
			offset += 2;
			// A zero or negative count leaves the arrays unallocated but still returns true.
			if(msgPkg.wNum>0)
			{
				msgPkg.dwUinBody = new long[msgPkg.wNum];
				msgPkg.dwUinLevel = new long[msgPkg.wNum];
				msgPkg.wFace = new short[msgPkg.wNum];
				msgPkg.cAge = new byte[msgPkg.wNum];
				msgPkg.cGender = new byte[msgPkg.wNum];
				msgPkg.cNickLen = new byte[msgPkg.wNum];
				msgPkg.sNick = new String[msgPkg.wNum];
				for(int i=0; i<msgPkg.wNum; i++)
				{
					msgPkg.dwUinBody[i] = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.dwUinLevel[i] = PkgTools.getLongData(bytePkg,offset);
					offset += 4;
					msgPkg.wFace[i] = PkgTools.getShortData(bytePkg,offset);
					offset += 2;
					msgPkg.cAge[i] = bytePkg[offset++];
					msgPkg.cGender[i] = bytePkg[offset++];
					// The nick length is a signed byte here, so a length of 128 or more reads as
					// negative, and the decode or the offset step then fails into the catch.
					msgPkg.cNickLen[i] = bytePkg[offset++];
					msgPkg.sNick[i] = PkgTools.byte2Unicode(bytePkg,offset,msgPkg.cNickLen[i]);
					offset += msgPkg.cNickLen[i];
				}
				
			}
			r = true;
		}
		catch(Exception e)
		{
			r = false;
		}
		return r;
	}
	
}
