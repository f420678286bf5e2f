package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2010.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2010.utils.PkgTools;

// Parsers that decode incoming packet bytes into their message objects,
// plus the entry points for group and chat-text messages.
public class ImMsgPkger {
	/**
	 * Reads the sub-command and result code, then hands sub-commands 4, 11 and 12 to their own
	 * parser. The listed sub-commands with no body, and any unknown one, return null. Any
	 * exception while reading also returns null.
	 */
	public GrpEchoMsg anlyzGrpMsgPkg(ImMsg msg, byte[] bytePkg) {
		GrpEchoMsg myMsg = null;
		try {
			boolean bTest = false;
			myMsg = new GrpEchoMsg();

			int idx = 0;
			final byte bSubCmd = bytePkg[idx++];
			final byte bCode = bytePkg[idx++];

			// A non-zero code means the rest of the packet is error text. That text is stored, but
			// the method still returns null because bTest stays false.
			if (bCode == 0) {
				switch (bSubCmd) {
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 13:
					case 14:
					case 15:
					case 16:
					case 18:
					case 21:
					case 23:
					case 26:
						break;
					case 4:{
						myMsg = new GrpGetInfoEchoMsg();
						bTest = parsGrpGetInfoMsg(myMsg, bytePkg);
						break;
					}
					case 11:{
						myMsg = new GrpGetMemStatEchoMsg();
						bTest = parsGrpGetMemStatMsg(myMsg, bytePkg);
						break;
					}
					case 12:{
						myMsg = new GrpGetMemInfoEchoMsg();
						bTest = parsGrpGetMemInfoMsg(myMsg, bytePkg);
						break;
					}
					default:
						bTest = false;
						break;
				}
			}
			else {
				// The length is everything after the sub-command and code bytes.
				final int msgLen = bytePkg.length - 1 - 1;
				final byte[] bytesInfo = new byte[msgLen];
				PkgTools.getBytesData(bytePkg, idx, bytesInfo, msgLen);
				myMsg.sErrorInfo = PkgTools.byte2Unicode(bytesInfo);
				bTest = false;
			}

			if (bTest) {
				// Head, result and sub-command are copied only after a parser reports success.
				copyHead(msg, myMsg);
				myMsg.cResult = bCode;
				myMsg.cSubCmd = bSubCmd;
			}
			else {
				myMsg = null;
			}
		}
		catch (Exception e) {
			myMsg = null;
		}
		return myMsg;
	}

	/**
	 * The body starts at offset 2, after the sub-command and code bytes. It holds fixed fields,
	 * three length-prefixed strings, then 5-byte records of uin plus flag until the packet ends.
	 */
	private boolean parsGrpGetInfoMsg(GrpEchoMsg msg, byte[] bytePkg) {
		GrpGetInfoEchoMsg myMsg = (GrpGetInfoEchoMsg) msg;
		if (myMsg.cResult == 0) {
			int idx = 0;
			idx += 2;
			myMsg.dwGroupUin = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.dwGroupCode = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.cGroupType = bytePkg[idx++];
			myMsg.dwGroupOwnerUin = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.cGroupOption = bytePkg[idx++];
			myMsg.dwGroupClass = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.dwGroupInfoSeq = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.wGroupNameLen = PkgTools.getShortData(bytePkg, idx);
			idx += 2;

			byte[] bytesInfo = new byte[myMsg.wGroupNameLen];
			PkgTools.getBytesData(bytePkg, idx, bytesInfo, myMsg.wGroupNameLen);
			myMsg.sGroupName = PkgTools.byte2Unicode(bytesInfo);

			idx += myMsg.wGroupNameLen;
			myMsg.wGroupFace = PkgTools.getShortData(bytePkg, idx);
			idx += 2;
			myMsg.wMemoLen = PkgTools.getShortData(bytePkg, idx);
			idx += 2;

			bytesInfo = new byte[myMsg.wMemoLen];
			PkgTools.getBytesData(bytePkg, idx, bytesInfo, myMsg.wMemoLen);
			myMsg.sGroupMemo = PkgTools.byte2Unicode(bytesInfo);
			idx += myMsg.wMemoLen;
			myMsg.wFingerMemoLen = PkgTools.getShortData(bytePkg, idx);
			idx += 2;

			bytesInfo = new byte[myMsg.wFingerMemoLen];
			PkgTools.getBytesData(bytePkg, idx, bytesInfo, myMsg.wFingerMemoLen);
			myMsg.sFingerMemo = PkgTools.byte2Unicode(bytesInfo);
			idx += myMsg.wFingerMemoLen;

			// This first pass only counts the records so the arrays can be sized before the second
			// pass fills them.
			int uinCnt = 0;
			int tmpIdx = idx;
			while (tmpIdx < bytePkg.length) {
				tmpIdx += 4;
				tmpIdx += 1;
				uinCnt++;
			}
			myMsg.dwUinBody = new long[uinCnt];
			myMsg.cUinFlag = new byte[uinCnt];

			uinCnt = 0;
			while (idx < bytePkg.length) {
				myMsg.dwUinBody[uinCnt] = PkgTools.getLongData(bytePkg, idx);
				idx += 4;
				myMsg.cUinFlag[uinCnt] = bytePkg[idx++];
				uinCnt++;
			}
		}
		return true;
	}

	/**
	 * After the 2 header bytes come the group uin and an interval byte. The rest of the packet is
	 * a run of 4-byte uins.
	 */
	private boolean parsGrpGetMemStatMsg(GrpEchoMsg msg, byte[] bytePkg) {
		GrpGetMemStatEchoMsg myMsg = (GrpGetMemStatEchoMsg) msg;
		if (myMsg.cResult == 0) {
			int idx = 0;
			idx += 2;
			myMsg.dwGroupUin = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.cInterval = bytePkg[idx++];

			int uinCnt = 0;
			int tmpIdx = idx;
			while (tmpIdx < bytePkg.length) {
				tmpIdx += 4;
				uinCnt++;
			}
			myMsg.dwUinBody = new long[uinCnt];

			uinCnt = 0;
			while (idx < bytePkg.length) {
				myMsg.dwUinBody[uinCnt] = PkgTools.getLongData(bytePkg, idx);
				idx += 4;
				uinCnt++;
			}
		}
		return true;
	}

	/**
	 * Each member record is uin(4), face(2), age(1) and gender(1), which is the 8 skipped here.
	 * Then come a 2-byte nick length, the nick, and a 4-byte flag.
	 */
	private boolean parsGrpGetMemInfoMsg(GrpEchoMsg msg, byte[] bytePkg) {
		GrpGetMemInfoEchoMsg myMsg = (GrpGetMemInfoEchoMsg) msg;
		if (myMsg.cResult == 0) {
			int idx = 0;
			idx += 2;
			myMsg.dwGroupUin = PkgTools.getLongData(bytePkg, idx);
			idx += 4;

			int uinCnt = 0;
			int tmpIdx = idx;
			// This counting pass has to walk the nick lengths, because records vary in size.
			while (tmpIdx < bytePkg.length) {
				tmpIdx += 8;
				int len = PkgTools.getShortData(bytePkg, tmpIdx);
				tmpIdx += 2;
				tmpIdx += len;
				tmpIdx += 4;
				uinCnt++;
			}
			myMsg.dwUinBody = new long[uinCnt];
			myMsg.wFace = new short[uinCnt];
			myMsg.cAge = new byte[uinCnt];
			myMsg.cGender = new byte[uinCnt];
			myMsg.wNickLength = new short[uinCnt];
			myMsg.strNick = new String[uinCnt];
			myMsg.dwFlag = new long[uinCnt];

			for (int i = 0; i < uinCnt; i++) {
				myMsg.dwUinBody[i] = PkgTools.getLongData(bytePkg, idx);
				idx += 4;
				myMsg.wFace[i] = PkgTools.getShortData(bytePkg, idx);
				idx += 2;
				myMsg.cAge[i] = bytePkg[idx++];
				myMsg.cGender[i] = bytePkg[idx++];
				myMsg.wNickLength[i] = PkgTools.getShortData(bytePkg, idx);
				idx += 2;

				byte[] bytesInfo = new byte[myMsg.wNickLength[i]];
				PkgTools.getBytesData(bytePkg, idx, bytesInfo, myMsg.wNickLength[i]);
				myMsg.strNick[i] = PkgTools.byte2Unicode(bytesInfo);
				idx += myMsg.wNickLength[i];
				myMsg.dwFlag[i] = PkgTools.getLongData(bytePkg, idx);
				idx += 4;
			}
		}
		return true;
	}

	/**
	 * Sub-protocol 1 carries only a result byte. Sub-protocol 3 carries one entry, and a packet of
	 * only the sub-protocol byte yields true with no arrays. Sub-protocol 0 carries an end flag
	 * and then as many entries as fit. Other sub-protocols return true with nothing parsed.
	 */
	private boolean analyzeGetFriendMemPkg(ImMsg msg, byte[] bytePkg) {
		boolean bTest = false;
		final GetFriendMemEchoMsg myMsg = (GetFriendMemEchoMsg) msg;
		try {
			int idx = 0;
			myMsg.cSubProtocol = bytePkg[idx++];
			if (myMsg.cSubProtocol == 1) {
				myMsg.cResult = bytePkg[idx++];
				bTest = true;
			}
			else {
				if (myMsg.cSubProtocol == 0 || myMsg.cSubProtocol == 3) {
					int cnt = 0;
					int len = 0;
					if (myMsg.cSubProtocol == 3) {
						if (bytePkg.length <= 1) {
							return true;
						}
						// a single entry follows the sub-protocol byte
						cnt = 1;
					}
					else {
						myMsg.cEnd = bytePkg[idx++];
						int tmpIdx = idx;

						while (tmpIdx < bytePkg.length) {
							// The 5 bytes are the uin and gender. The seven strings that follow
							// are each prefixed by a 2-byte length.
							tmpIdx += 5;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							len = PkgTools.getShortData(bytePkg, tmpIdx);
							tmpIdx += 2 + len;
							cnt++;
						}
					}

					// When there are no entries the arrays stay unassigned rather than empty.
					if (cnt > 0) {
						myMsg.dwQQuin = new long[cnt];
						myMsg.cGender = new byte[cnt];
						myMsg.sRealName = new String[cnt];
						myMsg.sMobile = new String[cnt];
						myMsg.sPhone = new String[cnt];
						myMsg.sAddress = new String[cnt];
						myMsg.sEmail = new String[cnt];
						myMsg.sPostCode = new String[cnt];
						myMsg.sMemo = new String[cnt];

						for (int i = 0; i < cnt; i++) {
							myMsg.dwQQuin[i] = PkgTools.getLongData(bytePkg, idx);
							idx += 4;
							myMsg.cGender[i] = bytePkg[idx++];

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sRealName[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sMobile[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sPhone[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sAddress[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sEmail[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sPostCode[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;

							len = PkgTools.getShortData(bytePkg, idx);
							idx += 2;
							myMsg.sMemo[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
							idx += len;
						}
					}
				}
				bTest = true;
			}
		}
		catch (Exception e) {
			bTest = false;
		}
		return bTest;
	}

	/**
	 * Only a zero result carries a body. Any other result still counts as success for the known
	 * sub-commands. Unknown sub-commands return false.
	 */
	private boolean analyzeGetFriendGroupInfoPkg(ImMsg msg, byte[] bytePkg) {
		boolean bTest = false;
		try {
			final FriendGroupInfoEchoMsg myMsg = (FriendGroupInfoEchoMsg) msg;
			int idx = 0;
			myMsg.cSubCmd = bytePkg[idx++];
			myMsg.cResult = bytePkg[idx++];

			int uinCnt = 0;
			int len = 0;
			// The mask makes sub-command 170 compare as unsigned, since a signed byte holding it
			// would be negative.
			int nCmd = myMsg.cSubCmd & 0xFF;
			switch (nCmd) {
				case 12:
					switch (myMsg.cResult) {
						case 0:
							myMsg.dwSeq = PkgTools.getLongData(bytePkg, idx);
							idx += 4;
							myMsg.cGroupNumber = bytePkg[idx];
							break;
						default:
							break;
					}
					bTest = true;
					break;
				case 16:
					switch (myMsg.cResult) {
						case 0:
							myMsg.dwSeq = PkgTools.getLongData(bytePkg, idx);
							break;
						default:
							break;
					}
					bTest = true;
					break;
				case 27:
					switch (myMsg.cResult) {
						case 0:
							myMsg.dwSeq = PkgTools.getLongData(bytePkg, idx);
							idx += 4;
							myMsg.cGroupNumber = bytePkg[idx++];
							myMsg.cGroupSeq = bytePkg[idx];
							break;
						default:
							break;
					}
					bTest = true;
					break;
				case 29:
					switch (myMsg.cResult) {
						case 0:
							myMsg.dwSeq = PkgTools.getLongData(bytePkg, idx);
							idx += 4;
							myMsg.cGroupNumber = bytePkg[idx++];
							myMsg.cGroupNameLen = bytePkg[idx];
							break;
						default:
							break;
					}
					bTest = true;
					break;
				case 31:
					switch (myMsg.cResult) {
						case 0:
							myMsg.dwSeq = PkgTools.getLongData(bytePkg, idx);
							idx += 4;
							myMsg.wFlag = PkgTools.getShortData(bytePkg, idx);
							idx += 2;

							// Each group entry is number(1) and seq(1), which is the 2 skipped
							// here, then a 2-byte name length and the name.
							int tmpIdx = idx;
							uinCnt = 0;
							while (tmpIdx < bytePkg.length) {
								tmpIdx += 2;
								len = PkgTools.getShortData(bytePkg, tmpIdx);
								tmpIdx += 2 + len;
								uinCnt++;
							}

							myMsg.cGroupNumbers = new byte[uinCnt];
							myMsg.cGroupSeqs = new byte[uinCnt];
							myMsg.sGroupName = new String[uinCnt];

							for (int i = 0; i < uinCnt; i++) {
								myMsg.cGroupNumbers[i] = bytePkg[idx++];
								myMsg.cGroupSeqs[i] = bytePkg[idx++];

								len = PkgTools.getShortData(bytePkg, idx);
								idx += 2;
								myMsg.sGroupName[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
								idx += len;
							}
							break;
						default:
							break;
					}
					bTest = true;
					break;
				case 170:
					bTest = true;
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			bTest = false;
		}
		return bTest;
	}

	/**
	 * The count comes first, then one record per friend. Each record is uin(4), gender(1), age(1),
	 * face(2), a 2-byte nick length, the nick and a province byte.
	 */
	private boolean anlyzFingerMPkg(ImMsg msg, byte[] bytePkg) {
		boolean bTest = false;
		try {
			FingerMEchoMsg myMsg = (FingerMEchoMsg) msg;
			int idx = 0;
			myMsg.wNum = PkgTools.getShortData(bytePkg, idx);
			idx += 2;
			if (myMsg.wNum > 0) {
				myMsg.dwUinBody = new long[myMsg.wNum];
				myMsg.cGender = new byte[myMsg.wNum];
				myMsg.cAge = new byte[myMsg.wNum];
				myMsg.wFace = new short[myMsg.wNum];
				myMsg.wNickLength = new short[myMsg.wNum];
				myMsg.sNick = new String[myMsg.wNum];
				myMsg.cProvinceID = new byte[myMsg.wNum];

				int len = 0;
				for (int i = 0; i < myMsg.wNum; i++) {
					myMsg.dwUinBody[i] = PkgTools.getLongData(bytePkg, idx);
					idx += 4;
					myMsg.cGender[i] = bytePkg[idx++];
					myMsg.cAge[i] = bytePkg[idx++];
					myMsg.wFace[i] = PkgTools.getShortData(bytePkg, idx);
					idx += 2;
					len = PkgTools.getShortData(bytePkg, idx);
					myMsg.wNickLength[i] = (short) len;
					idx += 2;
					// A zero-length nick leaves that entry of sNick null.
					if (len > 0) {
						myMsg.sNick[i] = PkgTools.byte2Unicode(bytePkg, idx, len);
					}
					idx += len;
					myMsg.cProvinceID[i] = bytePkg[idx++];
				}
			}
			bTest = true;
		}
		catch (Exception e) {
			bTest = false;
		}
		return bTest;
	}

	/**
	 * Unlike the other parsers, a zero count returns false. Each record is 38 bytes: 4+1+4+2+2+2,
	 * then a 16-byte key, then 4+2+1.
	 */
	private boolean anlyzQueyStat2Pkg(ImMsg msg, byte[] bytePkg) {
		boolean bTest = false;
		try {
			final QueryStat2EchoMsg myMsg = (QueryStat2EchoMsg) msg;
			int idx = 0;
			myMsg.cKeep = bytePkg[idx++];
			myMsg.wNum = PkgTools.getShortData(bytePkg, idx);
			idx += 2;
			if (myMsg.wNum > 0) {
				myMsg.dwQQUin = new long[myMsg.wNum];
				myMsg.cType = new byte[myMsg.wNum];
				myMsg.dwIP = new long[myMsg.wNum];
				myMsg.wPort = new short[myMsg.wNum];
				myMsg.wStatus = new short[myMsg.wNum];
				myMsg.wProtocol = new short[myMsg.wNum];
				myMsg.C2CKey = new byte[myMsg.wNum][16];
				myMsg.dwUinLevel = new long[myMsg.wNum];
				myMsg.wRsSeq = new short[myMsg.wNum];
				myMsg.cRsRefresh = new byte[myMsg.wNum];

				for (int i = 0; i < myMsg.wNum; i++) {
					myMsg.dwQQUin[i] = PkgTools.getLongData(bytePkg, idx);
					idx += 4;
					myMsg.cType[i] = bytePkg[idx++];
					myMsg.dwIP[i] = PkgTools.getLongData(bytePkg, idx);
					idx += 4;
					myMsg.wPort[i] = PkgTools.getShortData(bytePkg, idx);
					idx += 2;
					myMsg.wStatus[i] = PkgTools.getShortData(bytePkg, idx);
					idx += 2;
					myMsg.wProtocol[i] = PkgTools.getShortData(bytePkg, idx);
					idx += 2;
					PkgTools.getBytesData(bytePkg, idx, myMsg.C2CKey[i], 16);
					idx += 16;
					myMsg.dwUinLevel[i] = PkgTools.getLongData(bytePkg, idx);
					idx += 4;
					myMsg.wRsSeq[i] = PkgTools.getShortData(bytePkg, idx);
					idx += 2;
					myMsg.cRsRefresh[i] = bytePkg[idx++];
				}
				bTest = true;
			}
		}
		catch (Exception e) {
			bTest = false;
		}
		return bTest;
	}

	private boolean analyzeSmsMsgPkg(ImMsg msg, byte[] bytePkg) {
		boolean bTest = false;

		try {
			final SmsEchoMsg myMsg = (SmsEchoMsg) msg;

			int idx = 0;
			myMsg.charResult = bytePkg[idx++];
			myMsg.dwSenderRemain = PkgTools.getLongData(bytePkg, idx);
			idx += 4;
			myMsg.charSenderStatus = bytePkg[idx++];
			myMsg.wSvrReplyLen = PkgTools.getShortData(bytePkg, idx);
			idx += 2;

			byte[] by = new byte[myMsg.wSvrReplyLen];
			PkgTools.getBytesData(bytePkg, idx, by, myMsg.wSvrReplyLen);
			myMsg.strSvrReply = PkgTools.byte2Unicode(by);

			// 8 is the fixed header length (1 result + 4 remain + 1 status + 2 reply length), so
			// the GSM count sits right after the reply text; e.g. a reply length of 10 puts it at
			// offset 18.
			idx = 8;
			idx += myMsg.wSvrReplyLen;

			myMsg.charGsmCount = bytePkg[idx++];

			if (myMsg.charGsmCount > 0) {
				myMsg.sGsmNo = new String[myMsg.charGsmCount];
				myMsg.charGsmResult = new byte[myMsg.charGsmCount];
				myMsg.charGsmStatus = new byte[myMsg.charGsmCount];
				by = new byte[40];
				// The loop stops early when a full 42-byte entry (40-byte number plus result and
				// status) no longer fits. Any trailing array slots are then left null or zero.
				for (int i = 0; i < myMsg.charGsmCount && (idx + 40 + 2) <= bytePkg.length; i++) {
					PkgTools.getBytesData(bytePkg, idx, by, 40);
					myMsg.sGsmNo[i] = PkgTools.byte2Unicode(by);

					idx += 40;

					myMsg.charGsmResult[i] = bytePkg[idx++];
					myMsg.charGsmStatus[i] = bytePkg[idx++];
				}
			}

			myMsg.charUinCount = bytePkg[idx++];

			if (myMsg.charUinCount > 0) {
				myMsg.dwUinResult = new long[myMsg.charUinCount];
				myMsg.charUinResult = new byte[myMsg.charUinCount];
				myMsg.charUinStats = new byte[myMsg.charUinCount];
				// This loop also stops when a full 6-byte entry (uin, result, status) no longer
				// fits.
				for (int i = 0; i < myMsg.charUinCount && (idx + 6) <= bytePkg.length; i++) {
					myMsg.dwUinResult[i] = PkgTools.getLongData(bytePkg, idx);
					idx += 4;
					myMsg.charUinResult[i] = bytePkg[idx++];
					myMsg.charUinStats[i] = bytePkg[idx++];
				}
			}

			bTest = true;
		}
		catch (Exception e) {
			bTest = false;
		}
		return bTest;
	}

	/**
	 * The text fields start at offset 46, after the part handled by parseCCHead. Any exception
	 * leaves the result false.
	 */
	public boolean parseCCTxtMsg(ImMsg msgPkg, byte[] data) {
		boolean r = false;

		try {
			CCTxtMsg msg = (CCTxtMsg) msgPkg;
			
			parseCCHead(msg, data);
			
			int offset = 46;

			msg.dwCCTxtMsgSeq = PkgTools.getLongData(data, offset);
			offset += 4;

			msg.charCCTxtMsgType = data[offset];
			offset++;
			// Type 5 carries no text, so sCCTxtMsg is left unset for it. Any other type decodes
			// the rest of the packet as the text.
			if (msg.charCCTxtMsgType != 5){
				byte[] temp = new byte[data.length - offset];
				PkgTools.copyData(temp, 0, data, offset, temp.length);
				msg.sCCTxtMsg = PkgTools.byte2Unicode(temp);
			}
			
			r = true;
		}
		catch (Exception e) {
		}

		return r;
	}
}
