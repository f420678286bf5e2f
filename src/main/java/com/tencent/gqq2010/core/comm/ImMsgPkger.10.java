package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.AddFriendQuestionMsg;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileInfo;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.core.comm.struct.ReverselyDelMsg;
import com.tencent.gqq2010.utils.PkgTools;

import java.io.ByteArrayOutputStream;

/**
 * 即时消息包工具，提供打包和解析即时消息报文的接口
 */
public class ImMsgPkger {
    private static final byte[] strPicBytes;
    private static final byte[] strTipBytes;
    private long selfUin = 0;


    /**
     * 解析添加好友系统消息
     */
    private boolean analyzeAddFriendSysMsg(ImMsg msg, byte[] bytePkg) {
        boolean rt = false;
        try {
            int offSet = 0;
            byte[] tempBuf;
            int tempLen;

            AddFriendSysMsg addFriendSysMsg = (AddFriendSysMsg)msg;

            /* From UIN */
            addFriendSysMsg.dwFromUin = PkgTools.getLongData(bytePkg, offSet);
            offSet += 4;

            /* Message Type */
            addFriendSysMsg.wMsgType = PkgTools.getShortData(bytePkg, offSet);
            offSet += 2;

            switch (addFriendSysMsg.wMsgType) {
                case 0x28:
                    /* 签名  长度(1byte)から始まり */
                    addFriendSysMsg.cSignatureLen = bytePkg[offSet];
                    offSet += 1;
                    tempLen = addFriendSysMsg.cSignatureLen &0x000000FF;
                    addFriendSysMsg.strSignature = new byte[tempLen];
                    PkgTools.copyData(addFriendSysMsg.strSignature, 0, bytePkg, offSet, tempLen);
                    break;
                case 0x29:
                    /* 留言  长度(1byte)から始まり、Unicode */
                    addFriendSysMsg.cMsgLen = bytePkg[offSet];
                    offSet += 1;
                    tempLen = addFriendSysMsg.cMsgLen &0x000000FF;
                    tempBuf = new byte[tempLen];
                    PkgTools.copyData(tempBuf, 0, bytePkg, offSet, tempLen);
                    addFriendSysMsg.strMsg = PkgTools.byte2Unicode(tempBuf);
                    break;
                case 0x2a:
                    /* MyAllowFlag */
                    addFriendSysMsg.cMyAllowFlag = bytePkg[offSet];
                    offSet += 1;
                    break;
                case 0x2b:
                    /* 好友の組ID */
                    addFriendSysMsg.cMyFriendGroupID = bytePkg[offSet];
                    offSet += 1;
                    break;
                case 0x2c:
                    /* 留言  长度(1byte)から始まり、Unicode */
                    addFriendSysMsg.cMsgLen = bytePkg[offSet];
                    offSet += 1;
                    tempLen = addFriendSysMsg.cMsgLen &0x000000FF;
                    tempBuf = new byte[tempLen];
                    PkgTools.copyData(tempBuf, 0, bytePkg, offSet, tempLen);
                    addFriendSysMsg.strMsg = PkgTools.byte2Unicode(tempBuf);
                    offSet += tempLen;

                    /* 我の好友の組ID */
                    addFriendSysMsg.cMyFriendGroupID = bytePkg[offSet];
                    offSet += 1;
                    break;
                default:
                    break;
            }

            rt = true;
        } catch (Exception ex) {
        }

        return rt;
    }

    /**
     * 解析添加好友验证消息
     */
    private boolean analyzeAddFriendQuestionPkg(ImMsg msg, byte[] bytePkg) {
        boolean rt = false;
        try {
            int offSet = 0;
            byte[] tempBuf;
            int tempLen;

            AddFriendQuestionMsg addFriendQuestionMsg = (AddFriendQuestionMsg)msg;

            /* 子命令 */
            addFriendQuestionMsg.cSubCmd = bytePkg[offSet];
            offSet += 1;

            /* 应用类型 */
            addFriendQuestionMsg.wAppType = PkgTools.getShortData(bytePkg, offSet);
            offSet += 2;

            /* 返回代码 */
            addFriendQuestionMsg.cResult = bytePkg[offSet];
            offSet += 1;

            switch (addFriendQuestionMsg.cSubCmd) {
                case 7:
                    switch (addFriendQuestionMsg.cResult) {
                        case 0:
                            /* 问题（长度付き、Unicode） */
                            addFriendQuestionMsg.cQuestionLen = bytePkg[offSet];
                            offSet += 1;

                            tempLen = addFriendQuestionMsg.cQuestionLen &0x000000FF;
                            tempBuf = new byte[tempLen];
                            PkgTools.copyData(tempBuf, 0, bytePkg, offSet, tempLen);
                            addFriendQuestionMsg.strQuestion = PkgTools.byte2Unicode(tempBuf);
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    switch (addFriendQuestionMsg.cResult) {
                        case 0:
                            /* 问题签名（长度付き） */
                            addFriendQuestionMsg.wQuestionSigLen = PkgTools.getShortData(bytePkg, offSet);
                            offSet += 2;
                            tempLen = addFriendQuestionMsg.wQuestionSigLen &0x0000FFFF;
                            addFriendQuestionMsg.questionSig = new byte[tempLen];
                            PkgTools.copyData(addFriendQuestionMsg.questionSig, 0, bytePkg, offSet, tempLen);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            rt = true;
        } catch (Exception ex) {
        }

        return rt;
    }
    
    /**
	 * 分析群卡片消息包信息
	 */
	public boolean analyzeGrpCardImMsg(ImMsg msg, byte[] bytePkg)
	{
		boolean rt = false;
		try
		{
			int offSet = 0;
			
			GrpCardImMsg grpCardImMsg = (GrpCardImMsg) msg;
			
			// 返回代码
			grpCardImMsg.cResult = bytePkg[offSet];
			offSet++;
			
			// 昵称+昵称长度
			grpCardImMsg.cNickLen = bytePkg[offSet];
			offSet++;
			grpCardImMsg.sNick = PkgTools.byte2Unicode(bytePkg, offSet, grpCardImMsg.cNickLen);
			offSet += grpCardImMsg.cNickLen;
			
			// 群消息长度
			grpCardImMsg.wGroupMsgLen = PkgTools.getShortData(bytePkg, offSet);
			offSet += 2;
			
			// 群号码
			grpCardImMsg.sGroupMsg.dwGroupCode = PkgTools.getLongData(bytePkg, offSet);
			offSet += 4;
			
			// 群类型
			grpCardImMsg.sGroupMsg.cConfType = bytePkg[offSet];
			offSet++;
			
			// 发送者QQ号码
			grpCardImMsg.sGroupMsg.dwSendUin = PkgTools.getLongData(bytePkg, offSet);
			offSet += 4;
			
			// 消息序列号
			grpCardImMsg.sGroupMsg.dwMsgSeq = PkgTools.getLongData(bytePkg, offSet);
			offSet += 4;
			
			// 消息发送时间
			grpCardImMsg.sGroupMsg.dwMsgTime = PkgTools.getLongData(bytePkg, offSet);
			offSet += 4;
			grpCardImMsg.sGroupMsg.dwGroupInfoSeq = PkgTools.getLongData(bytePkg, offSet);
			offSet += 4;
			
			// 消息长度
			grpCardImMsg.sGroupMsg.wMsgLen = PkgTools.getShortData(bytePkg, offSet);
			offSet += 2;
			
			if (grpCardImMsg.sGroupMsg.dwSendUin != selfUin) {
	            int len = grpCardImMsg.sGroupMsg.wMsgLen;
	            int subOffset = 0;
	            byte[] msgContent = new byte[len];
	            PkgTools.copyData(msgContent, 0, bytePkg, offSet, len);
	
	            subOffset += 5 * 2;
	            len -= 5 * 2;
	            if (len % 2 != 0) len--;
	
	            // 查找消息内容中的第一个空格，其后的内容不取
	            while (subOffset + 1 < grpCardImMsg.sGroupMsg.wMsgLen &&
	                    !(msgContent[subOffset] == 0x20 && msgContent[subOffset + 1] == 0x00))
	                subOffset += 2;
	            if (subOffset != msgContent.length)
	                len = subOffset - 5 * 2;
	
	            byte[] newMsgBytes = new byte[len];
	            subOffset = 5 * 2;
	            System.arraycopy(msgContent, subOffset, newMsgBytes, 0, len);
	
	            // 去除消息中的自定义表情
	            byte[] modifiedMsg = checkAndDelSelfCustomEmo(newMsgBytes);
	            grpCardImMsg.sGroupMsg.msgSubType = 0x00;
	            grpCardImMsg.sGroupMsg.sMsg = PkgTools.byte2Unicode(modifiedMsg, 0, modifiedMsg.length);
	
	            offSet += grpCardImMsg.sGroupMsg.wMsgLen;
			} else {
				grpCardImMsg.sGroupMsg.sMsg = null;
				return false;
			}
			rt = true;
		}
		catch (Exception ex)
		{
		}
		return rt;
	}
	
	/**
     * 去除自定义表情，以图片占位文字代替，并在末尾附加提示
     */
    private byte[] checkAndDelSelfCustomEmo(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean bHasPic = false;
        for (int i = 0; i < data.length; ) {
            // 自定义表情的总长度
            int len = 0;
            // 判断是不是自定义表情
            if (data[i] == 0x00 && i + 9 < data.length && data[i + 1] == 0x15 &&
                    (data[i + 3] == 0x36 || data[i + 3] == 0x37)) {
                len = ((int)(data[i + 7] - '0') * 10 + (int)(data[i + 9] - '0')) * 2;
            }
            if (len > 0) {
                bHasPic = true;

                i += len;
                try {
                    baos.write(strPicBytes);
                } catch (Exception e) {
                    // nothing
                }

            } else {
                baos.write(data[i]);
                baos.write(data[i + 1]);
                i += 2;
            }
        }

        if (bHasPic) {
            try {
                baos.write(0x00);
                baos.write(0x0D);
                baos.write(0x00);
                baos.write(0x0A);
                baos.write(strTipBytes);
            } catch (Exception e) {
                // nothing
            }
        }

        return baos.toByteArray();
    }

    /**
     * 生成反向删除好友的请求包
     */
    public byte[] makeReverselyDelPkg(long uin, short seq, long deluin) {
        int bodyLen = 4;
        byte[] body = new byte[bodyLen];
        PkgTools.DWord2Byte(body, 0, deluin);
        return makeImPkg(uin, seq, (short) 154, bodyLen, body);
    }

    /**
     * 解析反向删除好友的回应包
     */
    public boolean analyzeReverselyDelPkg(ImMsg msg, byte[] bytePkg) {
        boolean rt = false;
        try {
            ReverselyDelMsg rdm = (ReverselyDelMsg) msg;

            // 返回代码
            rdm.cResult = bytePkg[0];

            // 其余部分为提示消息
            int len = bytePkg.length;
            if (len > 1) {
                byte[] tempBuf = new byte[len - 1];
                PkgTools.copyData(tempBuf, 0, bytePkg, 1, len - 1);
                rdm.wsMsg = PkgTools.byte2Unicode(tempBuf);
            }
            rt = true;
        } catch (Exception ex) {
        }
        return rt;
    }


    //==============================文件离线传送相关==========================================

    /**
     * 解析离线文件相关的回应包
     */
    private boolean analyzeOfflineFileMsg(ImMsg msg, byte[] bytePkg) {
        boolean rt = false;
        try {
            int offSet = 0;
            OfflineFileMsg offlineFileMsg = (OfflineFileMsg) msg;

            // 子命令
            offlineFileMsg.cSubCmd = bytePkg[offSet];
            offSet += 1;
            // 返回代码
            offlineFileMsg.dwResult = PkgTools.getLongData(bytePkg, offSet);
            offSet += 4;
            // 返回消息
            offlineFileMsg.shRetMsg = PkgTools.getShortData(bytePkg, offSet);
            offSet += 2;
            byte[] sMsg = new byte[offlineFileMsg.shRetMsg];
            PkgTools.getBytesData(bytePkg, offSet, sMsg, offlineFileMsg.shRetMsg);
            offlineFileMsg.sRetMsg = PkgTools.byte2Unicode(sMsg);
            offSet += offlineFileMsg.shRetMsg;

            switch (offlineFileMsg.cSubCmd) {
                case 1:
                    offlineFileMsg.llTotalSpace = PkgTools.getLongLongData(bytePkg, offSet);
                    offSet += 8;
                    offlineFileMsg.llUsedSpace = PkgTools.getLongLongData(bytePkg, offSet);
                    offSet += 8;
                    offlineFileMsg.dwFileSize = PkgTools.getLongData(bytePkg, offSet);
                    offSet += 4;
                    offlineFileMsg.dwIp = PkgTools.getLongData(bytePkg, offSet);
                    offSet += 4;
                    offlineFileMsg.wPort = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.shUuidLen = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.sUuid = new byte[offlineFileMsg.shUuidLen];
                    PkgTools.getBytesData(bytePkg, offSet, offlineFileMsg.sUuid, offlineFileMsg.shUuidLen);
                    offSet += offlineFileMsg.shUuidLen;
                    offlineFileMsg.shCheckKeyLen = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.sCheckKey = new byte[offlineFileMsg.shCheckKeyLen];
                    PkgTools.getBytesData(bytePkg, offSet, offlineFileMsg.sCheckKey, offlineFileMsg.shCheckKeyLen);
                    offSet += offlineFileMsg.shCheckKeyLen;
                    offlineFileMsg.cFileExist = bytePkg[offSet];
                    offSet += 1;
                    offlineFileMsg.dwPackSize = PkgTools.getLongData(bytePkg, offSet);
                    break;
                case 2:
                    break;
                case 3:
                    offlineFileMsg.cType = bytePkg[offSet];
                    offSet += 1;
                    offlineFileMsg.shSeq = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.shTotalCount = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.shBegin = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.shCount = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.cIsEnd = bytePkg[offSet];
                    offSet += 1;

                    // 文件信息列表
                    OfflineFileInfo[] stFileInfoN = new OfflineFileInfo[offlineFileMsg.shCount];
                    offlineFileMsg.stFileInfoN = stFileInfoN;
                    for (int i = 0; i < stFileInfoN.length; i++) {
                        stFileInfoN[i] = new OfflineFileInfo();
                        stFileInfoN[i].dwSendUin = PkgTools.getLongData(bytePkg, offSet);
                        offSet += 4;
                        stFileInfoN[i].shUuidLen = PkgTools.getShortData(bytePkg, offSet);
                        offSet += 2;
                        stFileInfoN[i].sUuid = new byte[stFileInfoN[i].shUuidLen];
                        System.arraycopy(bytePkg, offSet, stFileInfoN[i].sUuid, 0, stFileInfoN[i].shUuidLen);
                        offSet += stFileInfoN[i].shUuidLen;
                        stFileInfoN[i].shUrlLen = PkgTools.getShortData(bytePkg, offSet);
                        offSet += 2;
                        stFileInfoN[i].sUrl = new byte[stFileInfoN[i].shUrlLen];
                        System.arraycopy(bytePkg, offSet, stFileInfoN[i].sUrl, 0, stFileInfoN[i].shUrlLen);
                        offSet += stFileInfoN[i].shUrlLen;
                        stFileInfoN[i].cPartMd5Len = bytePkg[offSet];
                        offSet += 1;
                        stFileInfoN[i].sPartMd5 = new byte[stFileInfoN[i].cPartMd5Len];
                        System.arraycopy(bytePkg, offSet, stFileInfoN[i].sPartMd5, 0, stFileInfoN[i].cPartMd5Len);
                        offSet += stFileInfoN[i].cPartMd5Len;
                        stFileInfoN[i].cTriMd5Len = bytePkg[offSet];
                        offSet += 1;
                        stFileInfoN[i].sTriMd5 = new byte[stFileInfoN[i].cTriMd5Len];
                        System.arraycopy(bytePkg, offSet, stFileInfoN[i].sTriMd5, 0, stFileInfoN[i].cTriMd5Len);
                        offSet += stFileInfoN[i].cTriMd5Len;
                        stFileInfoN[i].shFileNameLen = PkgTools.getShortData(bytePkg, offSet);
                        offSet += 2;
                        stFileInfoN[i].sFileName = new byte[stFileInfoN[i].shFileNameLen];
                        System.arraycopy(bytePkg, offSet, stFileInfoN[i].sFileName, 0, stFileInfoN[i].shFileNameLen);
                        offSet += stFileInfoN[i].shFileNameLen;
                        stFileInfoN[i].cDangerLevel = bytePkg[offSet];
                        offSet += 1;
                        stFileInfoN[i].dwFileSize = PkgTools.getLongData(bytePkg, offSet);
                        offSet += 4;
                        stFileInfoN[i].dwIp = PkgTools.getLongData(bytePkg, offSet);
                        offSet += 4;
                        stFileInfoN[i].wPort = PkgTools.getShortData(bytePkg, offSet);
                        offSet += 2;
                        stFileInfoN[i].dwLifeTime = PkgTools.getLongData(bytePkg, offSet);
                        offSet += 4;
                        stFileInfoN[i].dwUploadTime = PkgTools.getLongData(bytePkg, offSet);
                        offSet += 4;
                    }
                    break;
                case 6:
                    offlineFileMsg.shSigLen = PkgTools.getShortData(bytePkg, offSet);
                    offSet += 2;
                    offlineFileMsg.sSig = new byte[offlineFileMsg.shSigLen];
                    PkgTools.getBytesData(bytePkg, offSet, offlineFileMsg.sSig, offlineFileMsg.shSigLen);
                    break;
                default:
                    return false;
            }

            rt = true;
        } catch (Exception ex) {
        }
        return rt;
    }

    /**
     * 获取发送/接收离线文件申请的Sig
     * @param uin
     * @param friendUin
     * @param friendVipLevel
     * @param friendOnlineLevel
     * @param seq
     * @return
     */
    public byte[] makeGetOfflineFileSigPkg(long uin, long friendUin, long friendVipLevel,
                                           long friendOnlineLevel, short seq) {
        int bodyLen = 13;
        byte[] body = new byte[bodyLen];
        int offSet = 0;

        // 子命令
        body[offSet] = 6;
        offSet += 1;
        // 好友UIN
        PkgTools.DWord2Byte(body, offSet, friendUin);
        offSet += 4;
        // 好友VIP等级
        PkgTools.DWord2Byte(body, offSet, friendVipLevel);
        offSet += 4;
        // 好友在线等级
        PkgTools.DWord2Byte(body, offSet, friendOnlineLevel);

        return makeImPkg(uin, seq, (short) 144, bodyLen, body);
    }

    /**
     * 申请上传离线文件
     * @param uin
     * @param seq
     * @param senderVipLevel
     * @param sig
     * @param relationSig
     * @param fileTypeID
     * @param filesize
     * @param fileName
     * @param partMD5
     * @param triMD5
     * @param filePath
     * @return
     */
    public byte[] makeApplyUploadOfflineFilePkg(long uin, short seq, long senderVipLevel,
                                                byte[] sig, byte[] relationSig, short fileTypeID,
                                                long filesize, String fileName, byte[] partMD5,
                                                byte[] triMD5, String filePath) {
        byte[] sFileName = PkgTools.Unicode2Byte(fileName);
        byte[] sFilePath = PkgTools.Unicode2Byte(filePath);

        // body长度计算
        // 子命令(1b) + VIP等级(4b) + SIGLen(2b) + SIG + relationSigLen(2B) + relationSig
        // + fileTypeId(2b) + size(4b) + fileNameLen(2b) + fileName + partMD5Len(1b) + partMD5
        // + triMD5Len(1b) + triMD5 + filePathLen(2b) + filePath
        int bodyLen = 1 + 4 + 2 + sig.length + 2 + relationSig.length + 2 + 4 + 2
                + sFileName.length + 1 + partMD5.length + 1 + triMD5.length + 2 + sFilePath.length;
        byte[] body = new byte[bodyLen];
        int offSet = 0;

        body[offSet] = 1;
        offSet += 1;
        PkgTools.DWord2Byte(body, offSet, senderVipLevel);
        offSet += 4;
        PkgTools.Word2Byte(body, offSet, (short) sig.length);
        offSet += 2;
        PkgTools.copyData(body, offSet, sig, sig.length);
        offSet += (short) sig.length;
        PkgTools.Word2Byte(body, offSet, (short) relationSig.length);
        offSet += 2;
        PkgTools.copyData(body, offSet, relationSig, relationSig.length);
        offSet += (short) relationSig.length;
        PkgTools.Word2Byte(body, offSet, fileTypeID);
        offSet += 2;
        PkgTools.DWord2Byte(body, offSet, filesize);
        offSet += 4;
        PkgTools.Word2Byte(body, offSet, (short) sFileName.length);
        offSet += 2;
        PkgTools.copyData(body, offSet, sFileName, sFileName.length);
        offSet += (short) sFileName.length;
        body[offSet] = (byte) partMD5.length;
        offSet += 1;
        PkgTools.copyData(body, offSet, partMD5, partMD5.length);
        offSet += (byte) partMD5.length;
        body[offSet] = (byte) triMD5.length;
        offSet += 1;
        PkgTools.copyData(body, offSet, triMD5, triMD5.length);
        offSet += (byte) triMD5.length;
        PkgTools.Word2Byte(body, offSet, (short) sFilePath.length);
        offSet += 2;
        PkgTools.copyData(body, offSet, sFilePath, sFilePath.length);

        return makeImPkg(uin, seq, (short) 144, bodyLen, body);
    }

    /**
     * 设置离线文件传送状态
     *
     * @param uin
     * @param seq
     * @param result
     * @param peerUin
     * @param uuidLen
     * @param fileUUID
     * @return
     */
    public byte[] makeSetOfflineFileStatePkg(long uin, short seq, byte result, long peerUin,
            short uuidLen, byte[] fileUUID) {

        // 长度计算：子命令(1b) + 结果(1b) + PeerUin(4b) + UUIDLen(2b) + UUID
        byte[] body = new byte[8 + uuidLen];
        int offSet = 0;

        body[offSet] = 2;
        offSet += 1;
        body[offSet] = result;
        offSet += 1;
        PkgTools.DWord2Byte(body, offSet, peerUin);
        offSet+=4;
        PkgTools.Word2Byte(body, offSet, uuidLen);
        offSet+=2;
        PkgTools.copyData(body, offSet, fileUUID, uuidLen);

        return makeImPkg(uin, seq, (short) 144, 8 + uuidLen, body);
    }

    /**
     * 查询自己的离线文件列表
     * @param uin
     * @param seq
     * @param fileSeq
     * @param begin
     * @param count
     * @return
     */
    public byte[] makeQueryOfflineFileListPkg(long uin, short seq, short fileSeq, short begin, short count) {
        // 长度计算：子命令(1b) + 查询类型(1b) + 文件序列号(2b) + 起始位置(2b) + 个数(2b)
        byte[] body = new byte[8];
        int offSet = 0;
        body[offSet] = 3;
        offSet += 1;
        body[offSet] = 5;
        offSet += 1;
        PkgTools.Word2Byte(body, offSet, fileSeq);
        offSet += 2;
        PkgTools.Word2Byte(body, offSet, begin);
        offSet += 2;
        PkgTools.Word2Byte(body, offSet, count);

        return makeImPkg(uin, seq, (short) 144, 8, body);
    }

    public byte[] makeQuerySingleOfflineFilePkg(long uin, short seq, byte[] fileUUID) {

        // 长度计算：子命令(1b) + 查询类型(1b) + 文件序列号(2b) + 起始位置(2b) + 个数(2b) + UUIDLen(2b) + UUID
        byte[] body = new byte[10+fileUUID.length];
        int offSet = 0;
        body[offSet] = 3;
        offSet += 1;
        body[offSet] = 6;
        offSet += 1;
        PkgTools.Word2Byte(body, offSet, (short) 0);
        offSet += 2;
        PkgTools.Word2Byte(body, offSet, (short) 0);
        offSet += 2;
        PkgTools.Word2Byte(body, offSet, (short) 1);
        offSet += 2;
        PkgTools.Word2Byte(body, offSet, (short) fileUUID.length);
        offSet += 2;
        PkgTools.copyData(body, offSet, fileUUID, fileUUID.length);

        return makeImPkg(uin, seq, (short) 144, 10 + fileUUID.length, body);
    }

}
