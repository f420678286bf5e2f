package com.tencent.gqq2010.core.comm;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2010.utils.PkgTools;

/**
 * im 消息package 打包/反解
 */

public class ImMsgPkger {


	
	/***
	 * 登陆返回解析
	 * 
	 * @param msg
	 * @param bytePkg
	 * @return
	 */
	private boolean analyzeLoginPkg(ImMsg msg, byte[] bytePkg) {
		try {
			int iOffset = 0;
			LoginEchoMsg msgPkg = (LoginEchoMsg) msg;

			if (msgPkg.cReplyCode == 0) // 登录成功
			{
				// 客户端公网IP
				msgPkg.dwClientIP = PkgTools.getLongData(bytePkg, iOffset);
				iOffset += 4;
				// 客户端公网端口
				msgPkg.wClientPort = PkgTools.getShortData(bytePkg, iOffset);
				iOffset += 2;
				// 上次修改列表的时间
				msgPkg.dwLastModifyListTime = PkgTools.getLongData(bytePkg,
						iOffset);
				iOffset += 4;
				// 与服务器Hello间隔
				msgPkg.wHelloInterval = PkgTools
						.getShortData(bytePkg, iOffset);
				iOffset += 2;
				// 与服务器列表间隔
				msgPkg.wListInterval = PkgTools.getShortData(bytePkg, iOffset);
				iOffset += 2;
				// 签名
				msgPkg.sSignature = new byte[32];
				PkgTools
						.getBytesData(bytePkg, iOffset, msgPkg.sSignature, 32);
				iOffset += 32;

				if (iOffset + 4 <= bytePkg.length) {
					msgPkg.byteArrShortKey = new byte[4];
					PkgTools.getBytesData(bytePkg, iOffset,
							msgPkg.byteArrShortKey, 4);
					iOffset += 4;
				}

				byte cOptionNum = bytePkg[iOffset]; // 可选域个数
				iOffset += 1;

				for (int iOptionIndex = 0; iOptionIndex < cOptionNum; iOptionIndex++) {
					byte cOptionType = bytePkg[iOffset];
					iOffset += 1;
					int wOptionLen = PkgTools.getShortData(bytePkg, iOffset);
					iOffset += 2;

					byte[] data = new byte[wOptionLen];
					PkgTools.getBytesData(bytePkg, iOffset, data, wOptionLen);
					iOffset += wOptionLen;

					if (cOptionType == 1 && wOptionLen == 4) {
						msgPkg.dwSid = data;
					}
					if (cOptionType == 2) {
						msgPkg.sLiteCookie = data;
					}
					if (cOptionType == 3) {
						msgPkg.sSid = data;
					}
					if (cOptionType == 4) {
						msgPkg.sKSid = data;
					}
				}
			}

			else if (msgPkg.cReplyCode == 2) {
				// IP + Port
				msgPkg.dwServerIP = PkgTools.getLongData(bytePkg, iOffset);
				iOffset += 4;
				PkgTools.copyData(msgPkg.wServerPort, 0, bytePkg, 2);
				iOffset += 2;
			} else if (msgPkg.cReplyCode == 12) {
				msgPkg.wLeftDay = PkgTools.getShortData(bytePkg, iOffset);
				iOffset += 2;
			} else if (msgPkg.cReplyCode == 3
					|| msgPkg.cReplyCode == 4) {
				short wErrInfoLength = PkgTools.getShortData(bytePkg, iOffset);
				iOffset += 2;
				msgPkg.strError = PkgTools.byte2Unicode(bytePkg, iOffset,
						wErrInfoLength);
				iOffset += wErrInfoLength;

			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

		return true;
	}

	/***
	 * 保活包解析
	 * 
	 * @param msg
	 * @param bytePkg
	 *            数据缓存
	 * @return 是否读到数据
	 */
	private boolean analyzeHelloPkg(ImMsg msg, byte[] bytePkg) {

		return true;
	}

	/***
	 * 好友列表解析
	 * 
	 * @param msg
	 * @param bytePkg
	 *            数据缓存
	 * @return 是否读到数据
	 */
	private boolean analyzeListPkg(ImMsg msg, byte[] bytePkg) {
		try {
			ListEchoMsg msgPkg = (ListEchoMsg) msg;

			if (msgPkg.cReplyCode == 0) {

				int iOffset = 0;
				if (msgPkg.wVer >= 1538) {
					msgPkg.cResult = bytePkg[iOffset];
					iOffset += 1;
					if (msgPkg.cResult == 0) {

						msgPkg.uSeq = PkgTools.getLongData(bytePkg, iOffset);
						iOffset += 4;
						msgPkg.uQQUin = PkgTools.getLongData(bytePkg, iOffset);
						iOffset += 4;
						int pkgBodySize = bytePkg.length;
						int count = (pkgBodySize - (1 + 4 + 4)) / 6;

						msgPkg.dwUinBody = new long[count];
						msgPkg.cType = new byte[count];
						msgPkg.cFlag = new byte[count];

						count = 0;
						while (iOffset < bytePkg.length) {
							msgPkg.dwUinBody[count] = PkgTools.getLongData(
									bytePkg, iOffset);
							iOffset += 4;
							msgPkg.cType[count] = bytePkg[iOffset];
							iOffset += 1;
							byte temp = bytePkg[iOffset];
							msgPkg.cFlag[count] = (byte) ((temp >> 2) & 0x0F);
							iOffset += 1;
							count++;
						}
					}
				} else {
					msgPkg.dwUinBody0 = new long[bytePkg.length / 4];
					int count = 0;
					while (iOffset < bytePkg.length) {
						msgPkg.dwUinBody0[count] = PkgTools.getLongData(
								bytePkg, iOffset);
						iOffset += 4;
						count++;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

		return true;
	}

	/**
	 * 解析消息中的图片信息(同时识别抖动窗口、视频音频消息)
	 * 
	 * @return 是否为图片消息
	 */
	private boolean parseMsgForPic(byte[] byMsg, ServerMsg msgPkg) {

		// 解析彩信包 start
		boolean b2long = false;
		// 记录0x7b 出现位置
		int iNameFirstPos = -1;
		// 记录0x7d 出现位置
		int iNameEndPos = 0;
		byte[] sPICName = new byte[100];

		try {
			byte[] VideoAudioByte = new byte[20];
			VideoAudioByte[0] = 0x00;
			VideoAudioByte[1] = 0x47;
			VideoAudioByte[2] = 0x7D;
			VideoAudioByte[3] = 0x3E;
			VideoAudioByte[4] = 0x20;
			VideoAudioByte[5] = 0x20;
			VideoAudioByte[6] = 0x00;
			VideoAudioByte[7] = 0x56;
			VideoAudioByte[8] = 0x00;
			VideoAudioByte[9] = 0x42;
			VideoAudioByte[10] = 0x6D;
			VideoAudioByte[11] = (byte) 0xDB;
			VideoAudioByte[12] = 0x64;
			VideoAudioByte[13] = 0x7A;
			// 解析彩信包
			for (int i = 1; i < byMsg.length; i += 2) {
				if (0x7B == byMsg[i]) {
					iNameFirstPos = i;
				}
				if (0x7D == byMsg[i]) {
					iNameEndPos = i;
				}
				if (0x0013 == byMsg[i] && i + 2 < byMsg.length
						&& 0x004C == byMsg[i + 2]) {
					// 解析图片名称
					if (0 == iNameEndPos || -1 == iNameFirstPos) {
						return b2long;
					}
					int iPos0x15 = -1;
					for (int tmpJ = i; tmpJ < byMsg.length; tmpJ += 2) {
						if (0x15 == byMsg[tmpJ]) {
							iPos0x15 = tmpJ;
							break;
						}
					}
					if (-1 == iPos0x15) {
						return false;
					}
					PkgTools.copyData(sPICName, 0, byMsg, iNameFirstPos - 1,
							iNameEndPos + 1 - iNameFirstPos);
					byte cPICType = byMsg[iPos0x15 + 4];
					byte cPICIndex = byMsg[iPos0x15 + 6];

					sPICName[iNameEndPos + 1 - iNameFirstPos] = (byte) (cPICIndex
							- 'A' + '0');
					sPICName[iNameEndPos + 1 - iNameFirstPos + 2] = '.';
					switch (cPICType) {
					case 'A':
						sPICName[iNameEndPos + 1 - iNameFirstPos + 4] = 'j';
						sPICName[iNameEndPos + 1 - iNameFirstPos + 6] = 'p';
						sPICName[iNameEndPos + 1 - iNameFirstPos + 8] = 'g';
						break;

					case 'C':
						sPICName[iNameEndPos + 1 - iNameFirstPos + 4] = 'g';
						sPICName[iNameEndPos + 1 - iNameFirstPos + 6] = 'i';
						sPICName[iNameEndPos + 1 - iNameFirstPos + 8] = 'f';
						break;

					case 'D':
						sPICName[iNameEndPos + 1 - iNameFirstPos + 4] = 'b';
						sPICName[iNameEndPos + 1 - iNameFirstPos + 6] = 'm';
						sPICName[iNameEndPos + 1 - iNameFirstPos + 8] = 'p';
						break;

					default:
						break;
					}
					b2long = true;

					break;
				} else if (0x15 == byMsg[i] && i + 2 < byMsg.length
						&& 0x0033 == byMsg[i + 2]) {
					// 抖动窗口
					msgPkg.msgSubType = 1;

					break;
				} else if (PkgTools.memcmp(VideoAudioByte, byMsg, 14)) {
					// 视频音频
					msgPkg.msgSubType = 3;

					break;
				}
				// 0x0047文字
				if (i + 2 < byMsg.length && 0x0047 == byMsg[i + 2]) {
					break;
				}
			}
		} catch (Exception e) {

		}

		if (b2long) {
			msgPkg.picName = PkgTools.byte2Unicode(sPICName);

		}
		// 彩信包解析 end

		return b2long;
	}

	/***
	 * 消息解析(文字、手机彩信，图片...)
	 * 
	 * @return 是否读到数据
	 */
	private boolean analyzeServerMsgPkg(ImMsg msg, byte[] byteMsg,
			byte[] byPkgMsg) {
		boolean b2long = false;
		try {
			ServerMsg msgPkg = (ServerMsg) msg;

			if (msgPkg.cReplyCode == 0) {
				int iOffset = 0;
				if (msgPkg.wVer > 1537) {
					msgPkg.wMsgType = PkgTools.getShortData(byteMsg, iOffset);
					iOffset += 2;
				} else {
					msgPkg.wMsgType = byteMsg[iOffset];
					iOffset += 1;
				}

				if (msgPkg.wVer >= 1541) {
					msgPkg.dwSendTime = PkgTools.getLongData(byteMsg, iOffset);
					iOffset += 4;
				}
				msgPkg.dwFromUin = PkgTools.getLongData(byteMsg, iOffset);
				iOffset += 4;
				short wMsgLength = PkgTools.getShortData(byteMsg, iOffset);
				iOffset += 2;

				int iLen;

				switch (msgPkg.wMsgType) {
				case 11: // 来自手机的短信(有UIN)
					msgPkg.pMobileMsgWithUin.cStatus = byteMsg[iOffset];
					iOffset += 1;
					msgPkg.pMobileMsgWithUin.dwFromUinOfBody = PkgTools
							.getLongData(byteMsg, iOffset);
					iOffset += 4;
					msgPkg.pMobileMsgWithUin.wFace = PkgTools.getShortData(
							byteMsg, iOffset);
					iOffset += 2;
					msgPkg.pMobileMsgWithUin.wNickLen = PkgTools.getShortData(
							byteMsg, iOffset);
					iOffset += 2;
					iLen = msgPkg.pMobileMsgWithUin.wNickLen;
					byte[] byNick = new byte[iLen];
					PkgTools.getBytesData(byteMsg, iOffset, byNick, iLen);
					msgPkg.pMobileMsgWithUin.sNick = PkgTools
							.byte2Unicode(byNick);
					iOffset += iLen;
					msgPkg.pMobileMsgWithUin.cGender = byteMsg[iOffset];
					iOffset += 1;
					msgPkg.pMobileMsgWithUin.wMsglen = PkgTools.getShortData(
							byteMsg, iOffset);
					iOffset += 2;
					iLen = msgPkg.pMobileMsgWithUin.wMsglen;
					byte[] temp = new byte[iLen];
					PkgTools.getBytesData(byteMsg, iOffset, temp, iLen);
					msgPkg.pMobileMsgWithUin.sMsg = PkgTools.byte2Unicode(temp)
							.trim();
					iOffset += iLen;
					b2long = true;
					break;

				case 12:// 来自手机的短信(没有UIN)
					msgPkg.pMoblemsgNoUin.cStatus = byteMsg[iOffset];
					iOffset += 1;
					msgPkg.pMoblemsgNoUin.wMobileLen = PkgTools.getShortData(
							byteMsg, iOffset);
					iOffset += 2;
					iLen = msgPkg.pMoblemsgNoUin.wMobileLen;
					byte[] temp1 = new byte[iLen];
					PkgTools.getBytesData(byteMsg, iOffset, temp1, iLen);
					String phoneTemp = PkgTools.byte2Unicode(temp1).trim();
					msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp;
					if (phoneTemp != null && phoneTemp.length() > 0) {
						if (phoneTemp.startsWith("86")) {
							msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp
									.substring(2);
						} else if (phoneTemp.startsWith("+86")) {
							msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp
									.substring(3);
						}
					}
					iOffset += iLen;

					msgPkg.pMoblemsgNoUin.wMsgLen = PkgTools.getShortData(
							byteMsg, iOffset);
					iOffset += 2;
					iLen = msgPkg.pMoblemsgNoUin.wMsgLen;
					temp1 = new byte[iLen];
					PkgTools.getBytesData(byteMsg, iOffset, temp1, iLen);
					msgPkg.pMoblemsgNoUin.sMsg = PkgTools.byte2Unicode(temp1)
							.trim();
					iOffset += iLen;
					b2long = true;
					break;

				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 513:
				case 514:// 其他自定义消息 文字、 图片消息等
					if (msgPkg.dwFromUin == 9999)
						return false;

					// 解析是否是彩信包，如果是，设定格式msgSubType，并取出图片名称
					byte[] byMsg = new byte[wMsgLength];
					PkgTools.getBytesData(byteMsg, iOffset, byMsg, wMsgLength);
					boolean isPic = parseMsgForPic(byMsg, msgPkg);
					if (isPic) {
						b2long = false;
						break;
					}

					if (msgPkg.msgSubType == 0) {
						// 判断是否 是On-Line图片包
						if (!isOLPicMsg(byMsg)) {
							String msgStr = PkgTools.byte2Unicode(byMsg);
							msgPkg.sMsg = msgStr;
							b2long = true;
						}
						break;
					} else if (msgPkg.msgSubType == 1) {
						// 抖动窗口
						b2long = true;
						break;
					} else {
						b2long = false;
						break;
					}

				case 13:
				case 14:
				case 43:
				case 149:
					break;
				case 18:
					b2long = true;
					break;
				case 24: // 动作类消息
					byte cMainAppType = byteMsg[iOffset];
					iOffset += 1;
					byte cSubAppType = byteMsg[iOffset];
					iOffset += 1;
					if (cMainAppType == 5 && cSubAppType == 0) {
						// 跳过2字节
						iOffset += 2;
						// 获得分享提示内容
						iLen = PkgTools.getShortData(byteMsg, iOffset);
						iOffset += 2;
						byte[] tmp = new byte[iLen];
						PkgTools.getBytesData(byteMsg, iOffset, tmp, iLen);
						iOffset += iLen;
						msgPkg.pQzoneMsg.title = PkgTools.byte2Unicode(tmp);
						// 分享描述
						iLen = PkgTools.getShortData(byteMsg, iOffset);
						iOffset += 2;
						tmp = new byte[iLen];
						PkgTools.getBytesData(byteMsg, iOffset, tmp, iLen);
						iOffset += iLen;
						msgPkg.pQzoneMsg.content = PkgTools.byte2Unicode(tmp);

						// 空间URL
						iLen = PkgTools.getShortData(byteMsg, iOffset);
						iOffset += 2;
						tmp = new byte[iLen];
						PkgTools.getBytesData(byteMsg, iOffset, tmp, iLen);
						iOffset += iLen;
						msgPkg.pQzoneMsg.url = PkgTools.byte2Unicode(tmp);

						iOffset = iOffset + 4 + 1;
						b2long = true;
					}

					break;

				case 32:
				case 33:
				case 34:
					// 群成员管理信息
					msgPkg.pGroupMemExitMsg.dwGroupCode = PkgTools.getLongData(
							byteMsg, iOffset);
					iOffset += 4;
					msgPkg.pGroupMemExitMsg.cGroupType = byteMsg[iOffset];
					iOffset += 1;
					msgPkg.pGroupMemExitMsg.dwMemberUin = PkgTools.getLongData(
							byteMsg, iOffset);
					iOffset += 4;
					msgPkg.pGroupMemExitMsg.cOpType = byteMsg[iOffset];
					iOffset += 1;
					if (msgPkg.pGroupMemExitMsg.cOpType == 1
							|| msgPkg.pGroupMemExitMsg.cOpType == 3) {
						msgPkg.pGroupMemExitMsg.dwAdminUin = PkgTools
								.getLongData(byteMsg, iOffset);
						iOffset += 4;
					}
					if (msgPkg.pGroupMemExitMsg.cOpType == 1
							|| msgPkg.pGroupMemExitMsg.cOpType == 3) {
						msgPkg.pGroupMemExitMsg.wAdminLen = PkgTools
								.getShortData(byteMsg, iOffset);
						iOffset += 2;
						iLen = msgPkg.pGroupMemExitMsg.wAdminLen;
						byte[] adminTemp = new byte[iLen];
						PkgTools.getBytesData(byteMsg, iOffset, adminTemp, iLen);
						msgPkg.pGroupMemExitMsg.sAdmin = PkgTools
								.byte2Unicode(adminTemp);
						iOffset += iLen;
					}
					msgPkg.pGroupMemExitMsg.wEmailSigLen = PkgTools
							.getShortData(byteMsg, iOffset);
					iOffset += 2;
					iLen = msgPkg.pGroupMemExitMsg.wEmailSigLen;
					byte[] emailSigTemp = new byte[iLen];
					PkgTools.getBytesData(byteMsg, iOffset, emailSigTemp, iLen);
					msgPkg.pGroupMemExitMsg.sEmailSig = PkgTools
							.byte2Unicode(emailSigTemp);
					iOffset += iLen;
					b2long = true;
					break;

				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 44:
					// 可忽略
					b2long = false;
					break;
				case 96: // 空间消息
					byte cQQSpaceMsgType = byteMsg[iOffset];
					iOffset += 1;
					byte cSysType = byteMsg[iOffset];
					iOffset += 1;
					if (cQQSpaceMsgType == 2 && cSysType == 1) {

						msgPkg.pQzoneMsg.dwUin = PkgTools.getLongData(byteMsg,
								iOffset);
						iOffset += 4;
						// 消息内容
						iLen = PkgTools.getShortData(byteMsg, iOffset);
						iOffset += 2;
						byte[] tmp = new byte[iLen];
						PkgTools.getBytesData(byteMsg, iOffset, tmp, iLen);
						iOffset += iLen;
						// 解析
						msgPkg.pQzoneMsg.content = PkgTools.byte2Unicode(tmp)
								.trim();

						// 消息携带的url地址
						iLen = PkgTools.getShortData(byteMsg, iOffset);
						iOffset += 2;
						tmp = new byte[iLen];
						PkgTools.getBytesData(byteMsg, iOffset, tmp, iLen);
						iOffset += iLen;
						// 解析
						msgPkg.pQzoneMsg.url = PkgTools.byte2Unicode(tmp)
								.trim();
						b2long = true;
					}

					break;
				case 140: // 临时会话消息
					msgPkg.pTempDialogMsg.wC2CInfoLen = PkgTools
							.getShortData(byteMsg, iOffset);
					iOffset += 2;
					int startPos = iOffset;

					msgPkg.pTempDialogMsg.cVer = byteMsg[iOffset];
					iOffset += 1;

					msgPkg.pTempDialogMsg.cC2CType = byteMsg[iOffset];
					iOffset += 1;

					msgPkg.pTempDialogMsg.cServiceType = byteMsg[iOffset];
					iOffset += 1;

					// 跳过8字节
					iOffset += 8;
					short decrypedSigLen = PkgTools.getShortData(byteMsg,
							iOffset);
					iOffset += 2;
					msgPkg.pTempDialogMsg.SigC2CMsg = new byte[decrypedSigLen];
					PkgTools.getBytesData(byteMsg, iOffset,
							msgPkg.pTempDialogMsg.SigC2CMsg, decrypedSigLen);
					iOffset += decrypedSigLen;

					short enSigLen = PkgTools.getShortData(byteMsg, iOffset);
					iOffset += 2;
					msgPkg.pTempDialogMsg.DecryptedSigC2CMsg = new byte[enSigLen];
					PkgTools.getBytesData(byteMsg, iOffset,
							msgPkg.pTempDialogMsg.DecryptedSigC2CMsg,
							enSigLen);
					iOffset += enSigLen;

					// 签名解析结束，跳到消息信息
					iOffset = startPos + msgPkg.pTempDialogMsg.wC2CInfoLen;
					short msgInfoLen = PkgTools.getShortData(byteMsg, iOffset);
					iOffset += 2;

					// 跳过消息信息
					iOffset = iOffset + msgInfoLen;
					PkgTools.getBytesData(byteMsg, iOffset,
							msgPkg.pTempDialogMsg.C2CMsgHead,
							msgPkg.pTempDialogMsg.C2CMsgHead.length);
					iOffset += msgPkg.pTempDialogMsg.C2CMsgHead.length;

					int pkgBodySize = byteMsg.length - iOffset;
					byte[] tmp = new byte[pkgBodySize];

					PkgTools.getBytesData(byteMsg, iOffset, tmp, pkgBodySize);
					msgPkg.sMsg = PkgTools.byte2Unicode(tmp);
					b2long = true;
					break;
				default:

					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

		return b2long;
	}

	/***
	 * 更新在线状态阶信息
	 * 
	 * @param msg
	 * @param
	 * @return
	 */
	private boolean analyzeUpdateStatPkg(ImMsg msg, byte[] bytePkg) {

		try {
			UpdateStatEchoMsg msgPkg = (UpdateStatEchoMsg) msg;

			if (msgPkg.cReplyCode == 0) {
				int iOffset = 0;
				msgPkg.dwUinBody = PkgTools.getLongData(bytePkg, iOffset);
				iOffset += 4;
				msgPkg.wStatus = PkgTools.getShortData(bytePkg, iOffset);
				iOffset += 2;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

		return true;
	}

}
