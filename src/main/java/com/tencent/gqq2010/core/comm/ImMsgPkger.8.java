package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.CCMsg;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ProfileEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QMailInfoEcho;
import com.tencent.gqq2010.core.comm.struct.UpdateProfileEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.PkgTools;

public class ImMsgPkger {
	/**
	 * Reads a fixed header and returns the offset just past it, which is always 46. Field sizes
	 * 4+2+1+1+4+4+16+2+2+4+2+4 add up to 46, so the body starts there.
	 */
	public int parseCCHead(CCMsg msgPkg, byte[] data) {
		int cursor = 0;
		CCHead msg = (CCHead) msgPkg;
		// Read before the cursor moves, so it uses an absolute position. Offset 32 is where
		// wCmdCCHead is read below (4+2+1+1+4+4+16 = 32), so both fields get the same two bytes.
		msg.ccSubCmd = PkgTools.getShortData(data, cursor + 32);
		msg.dwFromUin = PkgTools.getLongData(data, cursor);
		cursor += 4;
		msg.wCCMsgLen = PkgTools.getShortData(data, cursor);
		cursor += 2;
		msg.chMainVerCCHead = data[cursor];
		cursor += 1;
		msg.chSubVerCCHead = data[cursor];
		cursor += 1;
		msg.dwFromUinCCHead = PkgTools.getLongData(data, cursor);
		cursor += 4;
		msg.dwToUinCCHead = PkgTools.getLongData(data, cursor);
		cursor += 4;
		// The 16-byte session key is copied into msg.sessionKey, which must already be at least 16
		// bytes long.
		PkgTools.copyData(msg.sessionKey, 0, data, cursor, 16);
		cursor += 16;
		msg.wCmdCCHead = PkgTools.getShortData(data, cursor);
		cursor += 2;
		msg.wSeqCCHead = PkgTools.getShortData(data, cursor);
		cursor += 2;
		msg.dwDataTime = PkgTools.getLongData(data, cursor);
		cursor += 4;
		msg.wFaceCCHead = PkgTools.getShortData(data, cursor);
		cursor += 2;
		msg.dwLastChangeTime = PkgTools.getLongData(data, cursor);
		cursor += 4;
		return cursor;
	}

	// *********验证码******************************************************************************************

	public byte[] makeValidateCode(long from, short seq, byte cSubCmd,
			String code) {
		// Body layout is subCmd (1), code length (2), then the code bytes. For a 6-byte encoded
		// code, bodylen = 6 + 3 = 9.
		byte[] byteCode = PkgTools.Unicode2Byte(code);
		int len = byteCode.length;
		int bodylen = len + 3;
		byte[] buf = new byte[bodylen];
		int offset = 0;
		buf[offset] = cSubCmd;
		offset++;
		// The length is the encoded byte count, not the character count of the string.
		PkgTools.Word2Byte(buf, offset, (short) len);
		offset += 2;
		PkgTools.copyData(buf, offset, byteCode, len);
		offset += len;
		byte[] pkg = makeImPkg(from, seq, (short) 119, bodylen, buf);
		return pkg;
	}

	/**
	 * Parses a validate-code reply. It returns false on an unknown sub-command or when any
	 * declared length runs past the buffer, and may leave msg partly filled.
	 */
	private boolean analyzeValidateCode(ImMsg msgPkg, byte[] bytePkg) {
		if (bytePkg == null || bytePkg.length < 1)
			return false;
		int offset = 0;
		ValidateCodeEchoMsg msg = (ValidateCodeEchoMsg) msgPkg;
		msg.cSubCmd = bytePkg[offset];
		offset++;
		switch (msg.cSubCmd) {
		case (byte) 0x01:// 得到验证码的answer结果
			// Every length-prefixed field is checked with fits before it is read, so a short or
			// truncated packet returns false instead of throwing.
			if (!fits(bytePkg, offset, 2))
				return false;
			msg.wNoteLen = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			if (msg.wNoteLen > 0) {
				if (!fits(bytePkg, offset, msg.wNoteLen))
					return false;
				byte[] temp = new byte[msg.wNoteLen];
				PkgTools.getBytesData(bytePkg, offset, temp, msg.wNoteLen);
				msg.sNote = PkgTools.byte2Unicode(temp);
				offset += msg.wNoteLen;
			}
			if (!fits(bytePkg, offset, 2))
				return false;
			msg.wVerifyCodePicLen = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			if (!fits(bytePkg, offset, msg.wVerifyCodePicLen))
				return false;
			msg.byteArrVerifyCodePic = new byte[msg.wVerifyCodePicLen];
			PkgTools.getBytesData(bytePkg, offset, msg.byteArrVerifyCodePic,
					msg.wVerifyCodePicLen);
			offset += msg.wVerifyCodePicLen;
			break;
		case (byte) 0x02:// 验证回复
			if (!fits(bytePkg, offset, 1))
				return false;
			msg.cResult = bytePkg[offset];
			offset++;
			// A success result carries no further fields.
			if (msg.cResult == (byte) 0x00) {// 验证成功

			} else if (msg.cResult == (byte) 0x01) {// 验证失败
				if (!fits(bytePkg, offset, 2))
					return false;
				msg.wVerifyCodePicLen = PkgTools.getShortData(bytePkg, offset);
				offset += 2;
				// A failed check may carry a new picture. When the length is 0,
				// byteArrVerifyCodePic is left as it was.
				if (msg.wVerifyCodePicLen > 0) {
					if (!fits(bytePkg, offset, msg.wVerifyCodePicLen))
						return false;
					msg.byteArrVerifyCodePic = new byte[msg.wVerifyCodePicLen];
					PkgTools.getBytesData(bytePkg, offset,
							msg.byteArrVerifyCodePic, msg.wVerifyCodePicLen);
					offset += msg.wVerifyCodePicLen;
				}
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * The test is written as offset <= length - len rather than offset + len <= length, so a large
	 * len cannot overflow int. For a 10-byte buffer, offset 8 with len 2 fits, and offset 9 with
	 * len 2 does not. Negative lengths and a null buffer also return false.
	 */
	private static boolean fits(byte[] data, int offset, int len) {
		return data != null && len >= 0 && offset >= 0
				&& offset <= data.length - len;
	}

	// ************根据nick查找finger

	/** 根据nick查找finger回复包 */
	private boolean analyzeFingerByNick(ImMsg msgPkg, byte[] bytePkg) {
		// This parser does no bounds checks of its own. Any read past the end throws, and the
		// catch turns that into false.
		FingerByNickEcho msg = (FingerByNickEcho) msgPkg;
		try {
			if (bytePkg == null || bytePkg.length < 1)
				return false;
			int offset = 0;
			msg.wNum = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			// A count of 0 or less leaves the result arrays untouched.
			if (msg.wNum > 0) {
				msg.dwUinBody = new long[msg.wNum];
				msg.wNickLen = new short[msg.wNum];
				msg.sNick = new String[msg.wNum];
				msg.wProvinceLen = new short[msg.wNum];
				msg.sProvince = new String[msg.wNum];
				msg.wFace = new short[msg.wNum];
				for (int i = 0; i < msg.wNum; i++) {
					msg.dwUinBody[i] = PkgTools.getLongData(bytePkg, offset);
					offset += 4;
					msg.wNickLen[i] = PkgTools.getShortData(bytePkg, offset);
					offset += 2;
					// A nick or province with a length of 0 leaves that array slot null.
					if (msg.wNickLen[i] > 0) {
						msg.sNick[i] = PkgTools.byte2Unicode(bytePkg, offset,
								msg.wNickLen[i]);
						offset += msg.wNickLen[i];
					}
					msg.wProvinceLen[i] = PkgTools.getShortData(bytePkg, offset);
					offset += 2;
					if (msg.wProvinceLen[i] > 0) {
						msg.sProvince[i] = PkgTools.byte2Unicode(bytePkg,
								offset, msg.wProvinceLen[i]);
						offset += msg.wProvinceLen[i];
					}
					msg.wFace[i] = PkgTools.getShortData(bytePkg, offset);
					offset += 2;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public byte[] makeMailPkg(long uin, short seq, byte subCmd) {
		byte[] buf = new byte[1];
		int offset = 0;
		buf[offset] = subCmd;
		offset++;
		byte[] pkg = makeImPkg(uin, seq, (short) 0X0079, buf.length, buf);
		return pkg;
	}

	/** 解析 邮箱提醒回复包 */
	@SuppressWarnings("unused")
    private boolean analyzeMailPkg(ImMsg msg, byte[] bytePkg) {
		int offset = 0;
		QMailInfoEcho msgPkg = (QMailInfoEcho) msg;
		// The fixed part is 9 bytes: cType (1), unRead (4) and newNum (4).
		if (!fits(bytePkg, offset, 9))
			return false;
		msgPkg.cType = bytePkg[offset];
		offset++;
		msgPkg.unRead = PkgTools.getLongData(bytePkg, offset);
		offset += 4;
		msgPkg.newNum = PkgTools.getLongData(bytePkg, offset);
		offset += 4;

		// Only type 2 carries the extra group of strings. Any other type stops after the fixed 9
		// bytes.
		if (msgPkg.cType == 2) {// 2是额外的信息
			if (!fits(bytePkg, offset, 2))
				return false;
			short len = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			// Adds 2 to the length so the folder id that follows the mail id is covered by the
			// same check.
			if (len < 0 || !fits(bytePkg, offset, len + 2))
				return false;
			byte[] data = new byte[len];
			PkgTools.getBytesData(bytePkg, offset, data, len);
			msgPkg.strMailId = PkgTools.byte2Unicode(data);
			offset += len;
			msgPkg.uFolderId = PkgTools.getShortData(bytePkg, offset);// Folder
																		// id
			offset += 2;
			// 附加信息组
			if (!fits(bytePkg, offset, 2))
				return false;
			len = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			if (!fits(bytePkg, offset, len))
				return false;
			data = new byte[len];
			PkgTools.getBytesData(bytePkg, offset, data, len);
			msgPkg.strNick = PkgTools.byte2Unicode(data);
			offset += len;

			if (!fits(bytePkg, offset, 2))
				return false;
			len = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			if (!fits(bytePkg, offset, len))
				return false;
			data = new byte[len];
			PkgTools.getBytesData(bytePkg, offset, data, len);
			msgPkg.strSendMail = PkgTools.byte2Unicode(data);
			offset += len;

			if (!fits(bytePkg, offset, 2))
				return false;
			len = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			if (!fits(bytePkg, offset, len))
				return false;
			data = new byte[len];
			PkgTools.getBytesData(bytePkg, offset, data, len);
			msgPkg.strMailTitle = PkgTools.byte2Unicode(data);
			offset += len;

			if (!fits(bytePkg, offset, 2))
				return false;
			len = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			if (!fits(bytePkg, offset, len))
				return false;
			data = new byte[len];
			PkgTools.getBytesData(bytePkg, offset, data, len);
			msgPkg.strMailSum = PkgTools.byte2Unicode(data);
			offset += len;
		}
		return true;
	}

	// ============定制头像========================
    /** 获取头像url请求包 */
    public byte[] makeGetCustomFaceUrlPkg(long from, short seq,
            byte[] cUserType, long[] dwDstUin, byte[] cGetImageType) {
        // Returns null when any input array is null or empty, so callers must check the result
        // before sending.
        if (cUserType == null || 0 == cUserType.length || dwDstUin == null
                || 0 == dwDstUin.length)
            return null;
        if (cGetImageType == null || 0 == cGetImageType.length)
            return null;

        // The user count is sent as one byte, so at most 127 users keep num positive.
        byte num = (byte) dwDstUin.length;
        // The header is command (2), version (1), reserved (4) and count (1), which is 8 bytes.
        // Each user adds 6 bytes. For 3 users, len = 8 + 18 = 26.
        int len = 8 + num * (1 + 4 + 1);
        int offset = 0;
        byte[] body = new byte[len];

        PkgTools.Word2Byte(body, offset, (short) 6);// Command
        offset += 2;
        body[offset++] = 1; // Vesion
        // The reserved bytes are skipped and stay zero from the array allocation.
        offset += 4;// reserve
        body[offset++] = num;// user number
        // cUserType and cGetImageType are indexed by the same i as dwDstUin, so they need at least
        // num entries each.
        for (int i = 0; i < num; i++) {
            body[offset++] = cUserType[i]; // 1 表示好友，0 表示要求定制的对象。
            PkgTools.DWord2Byte(body, offset, dwDstUin[i]);// UIN
            offset += 4;
            body[offset++] = cGetImageType[i]; // 0 纯下载 1 上传后下载
        }
        byte[] pkg = makeImPkg(from, seq, (short) 0x82, len, body);
        return pkg;
    }

	/** 解析定制头像Url回复包 */
	public boolean analyzeGetCustomFaceUrl(ImMsg msg, byte[] data) {
		// All reads are unchecked. Running past the end of data is caught below and reported as
		// false.
		try {
			CustomFaceItem customFaceItem = (CustomFaceItem) msg;
			int offset = 0;
			customFaceItem.wSubCmd = PkgTools.getShortData(data, offset);
			offset += 2;
			customFaceItem.cMsgVerion = data[offset];
			offset++;
			// Only message version 1 is understood. Any other version returns false before the
			// result byte is read.
			if (customFaceItem.cMsgVerion != 1)
				return false;
			offset += 4;// Reserve
			customFaceItem.cResult = data[offset];
			offset++;
			byte[] tmp;
			// Sub-commands other than 0x06 are accepted with only the header fields filled in.
			switch (customFaceItem.wSubCmd) {
			case 0x06:
				if (customFaceItem.cResult == 0) {
					customFaceItem.cUserNum = data[offset];
					offset++;
					if (customFaceItem.cUserNum > 0) {
						customFaceItem.dwUinBodyArr = new long[customFaceItem.cUserNum];
						customFaceItem.dwTimestamp = new long[customFaceItem.cUserNum];
						customFaceItem.wImageNum = new short[customFaceItem.cUserNum];
						for (int i = 0; i < customFaceItem.cUserNum; i++) {
							customFaceItem.dwUinBodyArr[i] = PkgTools
									.getLongData(data, offset);
							offset += 4;
							customFaceItem.dwTimestamp[i] = PkgTools
									.getLongData(data, offset);
							offset += 4;
							customFaceItem.wImageNum[i] = PkgTools
									.getShortData(data, offset);
							offset += 2;
							if (customFaceItem.wImageNum[i] > 0) {
								// These per-image arrays are created again for every user, so
								// after the loop they hold only the last user's images.
								customFaceItem.cImageType = new byte[customFaceItem.wImageNum[i]];
								byte[] cstrHashLen = new byte[customFaceItem.wImageNum[i]];
								customFaceItem.cstrHashArr = new String[customFaceItem.wImageNum[i]];
								customFaceItem.dwFlagArr = new long[customFaceItem.wImageNum[i]];
								customFaceItem.cFileType = new byte[customFaceItem.wImageNum[i]];
								for (int j = 0; j < customFaceItem.wImageNum[i]; j++) {
									customFaceItem.cImageType[j] = data[offset];
									offset++;
									cstrHashLen[j] = data[offset];
									offset++;
									// A hash length of 0 or less leaves that slot in cstrHashArr
									// null.
									if (cstrHashLen[j] > 0) {
										tmp = new byte[cstrHashLen[j]];
										PkgTools.getBytesData(data, offset, tmp,
												cstrHashLen[j]);
										offset += cstrHashLen[j];
										customFaceItem.cstrHashArr[j] = PkgTools
												.utf8Byte2String(tmp, 0,
														cstrHashLen[j]);
									}
									customFaceItem.dwFlagArr[j] = PkgTools
											.getLongData(data, offset);
									offset += 4;
									customFaceItem.cFileType[j] = data[offset];
									offset++;
								}
							}
						}
					}

					short signstringlen = PkgTools
							.getShortData(data, offset);
					offset += 2;
					if (signstringlen > 0) {
						tmp = new byte[signstringlen];
						PkgTools.getBytesData(data, offset, tmp, signstringlen);
						offset += signstringlen;
						// The sign bytes are stored as a hex string rather than decoded as text.
						customFaceItem.signString = PkgTools.toHexStr(tmp);;
					}
					customFaceItem.dwOptionDLIP1 = PkgTools
							.getLongData(data, offset);
					offset += 4;

					customFaceItem.dwOptionDLIP2 = PkgTools
							.getLongData(data, offset);
					offset += 4;

					customFaceItem.dwNextUin = PkgTools
							.getLongData(data, offset);
					offset += 4;
				} else if (customFaceItem.cResult == 1) {
					customFaceItem.dwErrorType = PkgTools
							.getLongData(data, offset);
					offset += 4;
					short errMsgLen = PkgTools.getShortData(data, offset);
					offset += 2;
					if (errMsgLen > 0) {
						tmp = new byte[errMsgLen];
						PkgTools.getBytesData(data, offset, tmp, errMsgLen);
						offset += errMsgLen;
						customFaceItem.errMsg = PkgTools.utf8Byte2String(tmp, 0, errMsgLen);
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// ================QQ联合登陆===================
	
	/** QQ联合登陆取得图片信息 */
	public byte[] makeGetMQQIngInfoPkg(long from, short seq, byte subCmd,long[] uin) {
		if(null==uin||uin.length<=0){
			return null;
		}
		// Body layout is subCmd (1), own uin (4), count (2), then 4 bytes per uin. For 2 uins, len
		// = 7 + 8 = 15.
		short num = (short)uin.length;
		int len = 1 + 4 + 2 + num * 4;
		int offset = 0;
		byte[] body = new byte[len];
		
		body[offset++] = subCmd;
		// My Uin
		PkgTools.DWord2Byte(body, offset, QQ.getSelfUin());
		offset += 4;
		// Uin Number
		PkgTools.Word2Byte(body, offset, num);
		offset += 2;
		for(int i=0;i<num;i++){
			PkgTools.DWord2Byte(body, offset, uin[i]);
			offset += 4;
		}
		
		byte[] pkg = makeImPkg(from, seq, (short) 0x84, len, body);
		return pkg;
	}
	
	/** QQ联合登陆取得额外信息 */
	public byte[] makeGetMQQInfoPkg(long from, short seq, byte subCmd,long[] uin) {
		if(null==uin||uin.length<=0){
			return null;
		}
		// Body layout is subCmd (1), count (2), then 4 bytes per uin. For 3 uins, len = 3 + 12 =
		// 15.
		short num = (short)uin.length;
		int len = 1 + 2 + num * 4;
		int offset = 0;
		byte[] body = new byte[len];
		
		body[offset++] = subCmd;
		// Uin Number
		PkgTools.Word2Byte(body, offset, num);
		offset += 2;
		// Uins
		for(int i=0;i<num;i++){
			PkgTools.DWord2Byte(body, offset, uin[i]);
			offset += 4;
		}
		
		byte[] pkg = makeImPkg(from, seq, (short) 0x83, len, body);
		return pkg;
	}	
	
	
	public byte[] makeClientSettingPkg(long from, short seq, byte[] setting) {
        if (null == setting || setting.length <= 0) {
            return null;
        }
        // Settings are sent as 2-byte pairs, so an odd trailing byte is dropped. For 5 input
        // bytes, num = 2 and len = 5.
        byte num = (byte) (setting.length / 2);
        int len = 1 + num * 2;
        int offset = 0;
        byte[] body = new byte[len];
        body[offset++] = num;
        for (int i = 0; i < num * 2;) {
            body[offset++] = setting[i++];
            body[offset++] = setting[i++];
        }
        byte[] pkg = makeImPkg(from, seq, (short) 0x89, len, body);
        return pkg;
    }

	public boolean analyzeGetMQQIngInfo(ImMsg msg, byte[] bytePkg) {
		try {	
			int offset = 0;
            MQQIngInfoEchoMsg msgPkg = (MQQIngInfoEchoMsg) msg;
			msgPkg.cSubCmd = bytePkg[offset];
			offset += 1;

			msgPkg.dwIntervalTime = PkgTools.getLongData(bytePkg, offset);
			offset += 4;

			msgPkg.cResult = bytePkg[offset];
			offset += 1;
			// Any nonzero result returns false, but the sub-command and interval have already been
			// stored.
			if (msgPkg.cResult == 0) {// 处理
				msgPkg.uUin = PkgTools.getLongData(bytePkg, offset);
				offset += 4;
				msgPkg.shUinNum = PkgTools.getShortData(bytePkg, offset);
				offset += 2;
				// A negative count throws here, and the catch reports it as false.
				msgPkg.dwUinFriend = new long[msgPkg.shUinNum];
				msgPkg.cStatus = new byte[msgPkg.shUinNum];
				for (int i = 0; i < msgPkg.shUinNum; i++) {
					msgPkg.dwUinFriend[i] = PkgTools.getLongData(bytePkg,
							offset);
					offset += 4;
					msgPkg.cStatus[i] = bytePkg[offset];
					offset += 1;
				}
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * QQ联合登陆取得额外信息
	 */
	public boolean analyzeGetMQQInfo(ImMsg msg, byte[] bytePkg) {
		try {	
			int offset = 0;
            MQQInfoEchoMsg msgPkg = (MQQInfoEchoMsg) msg;
			msgPkg.cSubCmd = bytePkg[offset];
			offset += 1;

			msgPkg.num = PkgTools.getShortData(bytePkg, offset);
			offset += 2;

			// Arrays are sized from num before the sub-command is checked. An unknown sub-command
			// leaves them allocated but zero-filled and still returns true.
			msgPkg.cCmd = new byte[msgPkg.num];
			msgPkg.cResults = new byte[msgPkg.num];
			msgPkg.uins = new long[msgPkg.num];
			msgPkg.iLevels = new long[msgPkg.num];
					
			if (msgPkg.cSubCmd == 0x01) {// 用户联合登陆状态上报回复
				for (int i = 0; i < msgPkg.num; i++) {
					msgPkg.cCmd[i] = bytePkg[offset];
					offset += 1;
					msgPkg.cResults[i] = bytePkg[offset];
					offset += 1;
					msgPkg.uins[i] = PkgTools.getLongData(bytePkg,
							offset);
					offset += 4;
					msgPkg.iLevels[i] = PkgTools.getLongData(bytePkg,
							offset);
					offset += 4;
				}
			}else if (msgPkg.cSubCmd == 0x02) {// 关闭联合登录回复
				// In a close reply each entry is a uin (4) followed by a result (1), which is 5
				// bytes, unlike the 10-byte entries of sub-command 0x01.
				for (int i = 0; i < msgPkg.num; i++) {
					msgPkg.uins[i] = PkgTools.getLongData(bytePkg,
							offset);
					offset += 4;
					msgPkg.cResults[i] = bytePkg[offset];
					offset += 1;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	// ============ 个人资料 ========================

	/** 解析对包返回的各种信息报文回复包 */
	public boolean analyzeGetProfile(ImMsg msg, byte[] bytePkg) {
		try {
			int offset = 0;
            ProfileEchoMsg msgPkg = (ProfileEchoMsg) msg;
			// 1个字节的该包返回最新资料数量
			msgPkg.cNum = bytePkg[offset];
			offset += 1;
			// Arrays are allocated before the count check, so a count of 0 leaves them empty
			// rather than null. A negative count throws and returns false.
			msgPkg.cType = new byte[msgPkg.cNum];
			msgPkg.cLen = new short[msgPkg.cNum];
			msgPkg.lValue = new long[msgPkg.cNum];
			if (msgPkg.cNum < 1)
				return true;// 没有数据
			for (int i = 0; i < msgPkg.cNum; i++) {
				msgPkg.cType[i] = bytePkg[offset];
				offset++;
				msgPkg.cLen[i] = PkgTools.getShortData(bytePkg, offset);
				offset += 2;
				switch (msgPkg.cLen[i]) {
				case 1:
					// The byte is sign-extended into the long, so values of 0x80 and above come
					// out negative.
					msgPkg.lValue[i] = bytePkg[offset];// 类型为无符号char
					offset++;
					break;
				case 2:
					msgPkg.lValue[i] = PkgTools.getShortData(bytePkg, offset);// 类型为无符号short
					offset += 2;
					break;
				case 4:
					msgPkg.lValue[i] = PkgTools.getLongData(bytePkg, offset);// 类型为无符号long
					offset += 4;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	// ==================组成员头像包==========================
	/**
	 * 得到组里面所有成员头像的 url 和 下载端口号
	 */
	public byte[] makeGetMutilBuddyInfoPkg(long from, short seq,byte[] ids,long[] timeStamp) {
		// Each id takes 1 byte plus a 4-byte timestamp. For 4 ids, len = 1 + 20 = 21. timeStamp
		// must have at least ids.length entries.
		int len = 1 + ids.length*5;
		int offset = 0;
		byte[] body = new byte[len];
		// The id count is sent as one byte.
		body[offset] = (byte) ids.length;
		offset++;
		for(int i=0;i<ids.length;i++){
			body[offset] = ids[i];
			offset++;
			PkgTools.DWord2Byte(body, offset, timeStamp[i]);
			offset += 4;
		}
		byte[] pkg = makeImPkg(from, seq, (short) 0x8F, len, body);
		return pkg;
	}
	
	// ==================Qzone===========================
	/** 拉取动态包 */
	public byte[] makeGetQzoneUpdatesPkg(long from, short seq) {
		int len = 5;
		int offset = 0;
		byte[] body = new byte[len];
		// type 	
		body[offset] = (byte) 1;
		offset += 1;
		// feedType	
		body[offset] = (byte) 5;
		offset += 1;
		// myappid 	
		PkgTools.Word2Byte(body, offset, (short)1);
		offset += 2;
		// retsize 	
		body[offset] = (byte) 0;
		offset += 1;
		
		byte[] pkg = makeImPkg(from, seq, (short) 0x8E, len, body);
		return pkg;
	}
	
	/** 更新个人资料包  */
	public byte[] makeUpdateProfilePkg(long from, short seq,byte subCmd,long time) {
		// The body is subCmd (1) followed by time as 4 bytes, 5 bytes in all.
		int len = 5;
		int offset = 0;
		byte[] body = new byte[len];
		body[offset] = subCmd;
		offset += 1;
		PkgTools.DWord2Byte(body, offset, time);
		offset += 4;
		byte[] pkg = makeImPkg(from, seq, (short) 0x88, len, body);
		return pkg;
	}
	
	/** 更新个人资料包回复包  */
	public boolean analyzeUpdateProfile(ImMsg msg, byte[] bytePkg){
		int offset = 0;
		try{
            UpdateProfileEchoMsg msgPkg = (UpdateProfileEchoMsg) msg;
		// A reply shorter than 2 bytes throws here, and the catch returns false.
		msgPkg.cSubCmd = bytePkg[offset];
		offset+=1;
		msgPkg.cResult = bytePkg[offset];
		offset+=1;
		}catch(Exception e){
			return false;
		}
		return true;
	}

}
