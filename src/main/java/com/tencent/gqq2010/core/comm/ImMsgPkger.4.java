package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.AddFriendQuestionMsg;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2010.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendValidateInfoMsg;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSigEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2010.core.comm.struct.HelloEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NewAddFriendMsg;
import com.tencent.gqq2010.core.comm.struct.NoMsgBodyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NoteRedirectMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.core.comm.struct.ProfileEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QMailInfoEcho;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.comm.struct.ReverselyDelMsg;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2010.core.comm.struct.TempTalkMsgEcho;
import com.tencent.gqq2010.core.comm.struct.UpdateProfileEchoMsg;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2010.utils.PkgTools;

/*
 * Decoding of incoming packets: the head is read, then the body is routed
 * by command code to the matching message type and parser.
 */
public class ImMsgPkger {
    /**
     *获取到的key
     */
    public byte[] KEY_IM;
    

    /**
     * 解析接收来自服务器的数据
     * @param dataEncrypt 即整包
     * @param bytePkg 即Data部分
     * @return
     */
    public ImMsg analyzePkg(byte[] dataEncrypt, byte[] bytePkg) {
        if (dataEncrypt == null)
            return null;
        try {
            int shPackageSize = dataEncrypt.length;
            // 15 bytes is the shortest packet accepted: a 14-byte head (through the reply code at
            // offset 13) plus at least one more byte.
            if (shPackageSize < 15)
                return null;
            int pkglen = PkgTools.getShortData(dataEncrypt, 0x01);
            // The length stored at offset 1 must equal the received length exactly; a truncated or
            // padded packet is dropped here.
            if (pkglen != shPackageSize)
                return null;
            int cmd = PkgTools.getShortData(dataEncrypt, 0x05);
            int replyCode = dataEncrypt[13] & 0xff;
            ImMsg pkgMsg = new ImMsg();
            boolean r = false;
            // The head is parsed into a plain ImMsg first so the error branch below has it; each
            // case then builds its own type and must parse the head again, since the fields are
            // not carried over.
            analyzePkgHead(pkgMsg, dataEncrypt);
            int ofst = 0;
            int len = 0;
            if (cmd == 73) // 获取密钥的应答包
            {
                // The key reply is not encrypted, so its data is read straight from the whole
                // packet, starting after the 14-byte head.
                ofst = 14;
                bytePkg = dataEncrypt;
                // The length excludes 15 bytes, not 14; for a 40-byte packet this gives 25, one
                // less than the 26 bytes after the head.
                len = pkgMsg.wPkgLength - 15;
            }
            else 
            {
                // When the header says there is no body or the caller passed no decrypted data,
                // the whole packet is read from offset 0 instead, so an error text then starts at
                // the header bytes.
                if (pkglen - 15 <= 0 || bytePkg == null || bytePkg.length <= 0)
                {
                    ofst = 0;
                    bytePkg = dataEncrypt;
                    len = pkgMsg.wPkgLength - 15;
                }
                else
                {
                    len = bytePkg.length;
                }
            }
            // 如果回复0x01则表示错误
            if (replyCode == 0x01) {
                // A reply code of 1 means the body is an error text of len bytes; no command
                // parser runs and the plain ImMsg is returned with strError set.
                byte[] byMsg = new byte[len];
                PkgTools.getBytesData(bytePkg, ofst, byMsg, len);
                pkgMsg.strError = PkgTools.byte2Unicode(byMsg);
            } else {
                switch (cmd) {
                    case 73:
                        pkgMsg = new GetKeyEchoMsg();
                        // This parser reads its own head and key from the whole packet, so the
                        // decrypted data passed in here is that same whole packet.
                        r = anlyzGetKeyPkg(pkgMsg, bytePkg);
                        // The received key is kept on this instance so later packets can be
                        // decrypted with it; it is replaced on every key reply, by null if the
                        // parser never set it.
                        KEY_IM = ((GetKeyEchoMsg) pkgMsg).byteArrKey;
                        break;
                    case 80:
                        pkgMsg = new LoginEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeLoginPkg(pkgMsg, bytePkg);
                        break;
                    case 81:
                        pkgMsg = new NoMsgBodyEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 82:
                        pkgMsg = new HelloEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeHelloPkg(pkgMsg, bytePkg);
                        break;
                    case 84:
                        pkgMsg = new ListEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeListPkg(pkgMsg, bytePkg);
                        break;
                    case 85:
                        pkgMsg = new NoMsgBodyEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 86:
                        pkgMsg = new ServerMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeServerMsgPkg(pkgMsg, bytePkg, dataEncrypt);
                        break;
                    case 87:
                        pkgMsg = new NoMsgBodyEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 88:
                        pkgMsg = new UpdateStatEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeUpdateStatPkg(pkgMsg, bytePkg);
                        break;
                    case 90:
                        pkgMsg = new GetInfoEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetInfoPkg(pkgMsg, bytePkg);
                        break;
                    case 91:
                        pkgMsg = new FingerEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeFingerPkg(pkgMsg, bytePkg);
                        break;
                    case 93:
                        pkgMsg = new NoMsgBodyEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 94:
                        pkgMsg = new NoMsgBodyEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 99:
                        pkgMsg = new SmsEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeSmsMsgPkg(pkgMsg, bytePkg);
                        break;
                    case 100:
                        pkgMsg = new GetSigEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetSignPkg(pkgMsg, bytePkg);
                        break;
                    case 101:
                        // Command 101 carries a sub-command as a short at offset 0x20 of the body;
                        // any value other than 11, 169 or 181 leaves r false and the packet is
                        // dropped.
                        short ccSubCmd = PkgTools.getShortData(bytePkg, 0x20);
                        if(ccSubCmd == 11)
                        {
                            pkgMsg = new CCTxtMsg();
                            analyzePkgHead(pkgMsg, dataEncrypt);
                            r = parseCCTxtMsg(pkgMsg, bytePkg);
                        }
                        else if(ccSubCmd == 169)
                        {
                            pkgMsg = new OLFileCCMsg();
                            analyzePkgHead(pkgMsg, dataEncrypt);
                            r = parseOLFileCCMsg(pkgMsg, bytePkg);
                        }
                        else if(ccSubCmd == 181)
                        {
                            pkgMsg = new OLFileInteractionCCMsg();
                            analyzePkgHead(pkgMsg, dataEncrypt);
                            r = parseOLFileInteractionCCMsg(pkgMsg, bytePkg);
                        }
                        break;
                    case 102:
                        pkgMsg = new NoMsgBodyEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 105:
                        pkgMsg = new GetSmpInfoEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = anlyzGetSmplInfoMsgPkg(pkgMsg, bytePkg);
                        break;
                    case 106:
                        pkgMsg = new GetOffInfoEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetOffInfoPkg(pkgMsg, bytePkg);
                        break;
                    case 107:
                        pkgMsg = new GetFriendMemEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetFriendMemPkg(pkgMsg, bytePkg);
                        break;
                    case 108:
                        pkgMsg = new FriendGroupInfoEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetFriendGroupInfoPkg(pkgMsg, bytePkg);
                        break;
                    case 109:
                        pkgMsg = new GrpEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        // The group parser may hand back a different object than the one passed
                        // in, and null marks failure.
                        pkgMsg = anlyzGrpMsgPkg(pkgMsg, bytePkg);
                        r = pkgMsg != null;
                        break;
                    case 111:
                        pkgMsg = new FingerMEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = anlyzFingerMPkg(pkgMsg, bytePkg);
                        break;
                    case 112:
                        // Command 112 succeeds with the plain ImMsg built above, so only the head
                        // is filled in.
                        r = true;
                        break;
                    case 113:
                        pkgMsg = new QueryStat2EchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = anlyzQueyStat2Pkg(pkgMsg, bytePkg);
                        break;
                    case 114:
                        pkgMsg = new FriendFlagExEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = anlyzFriendFlagExPkg(pkgMsg, bytePkg);
                        break;
                    case 117:
                        pkgMsg = new NoteRedirectMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeNoteRedirect(pkgMsg, bytePkg);
                        break;
                    case 119:
                        pkgMsg = new ValidateCodeEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeValidateCode(pkgMsg, bytePkg);
                        break;
                    case 120:
                        pkgMsg = new FingerByNickEcho();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeFingerByNick(pkgMsg, bytePkg);
                        break;
                    //邮件信息
                    case 121:
                        pkgMsg = new QMailInfoEcho();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeMailPkg(pkgMsg, bytePkg);
                        break;
                    case 130:
                        pkgMsg = new CustomFaceItem();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetCustomFaceUrl(pkgMsg, bytePkg);
                        break;
                    case 131:
                        pkgMsg = new MQQInfoEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetMQQInfo(pkgMsg, bytePkg);
                        break;
                    case 132:
                        pkgMsg = new MQQIngInfoEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetMQQIngInfo(pkgMsg, bytePkg);
                        break;
                    case 133:
                        pkgMsg = new ImMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 134:
                        pkgMsg = new TempTalkMsgEcho();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeTempTalkMsg(pkgMsg, bytePkg);
                        break;
                    case 136:
                        pkgMsg = new UpdateProfileEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeUpdateProfile(pkgMsg, bytePkg);
                        break;
                    case 137:
                        pkgMsg = new ImMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = true;
                        break;
                    case 138:
                        pkgMsg = new FrugalModeMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeFrugalModePkg(pkgMsg, bytePkg);
                        break;
                    case 139:
                        pkgMsg = new FrugalModeMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeFrugalGetMsgPkg(pkgMsg, bytePkg);
                        break;
                    case 140:
                        pkgMsg = new FrugalModeMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeFrugalLiteLoginPkg(pkgMsg, bytePkg);
                        break;
                    //获取用户自定义信息
                    case 142:
                        pkgMsg = new ProfileEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGetProfile(pkgMsg, bytePkg);
                        break;
                    //离线文件传送消息
                    case 144:
                        pkgMsg = new OfflineFileMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeOfflineFileMsg(pkgMsg, bytePkg);
                        break;
                    //好友验证回复
                    case 145:
                        pkgMsg = new FriendValidateInfoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeFriendValidateInfoMsg(pkgMsg, bytePkg);
                        break;
                    //添加好友问题
                    case 146:
                        pkgMsg = new AddFriendQuestionMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeAddFriendQuestionPkg(pkgMsg, bytePkg);
                        break;
                    //新好友相关操作
                    case 147:
                        pkgMsg = new NewAddFriendMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeNewAddFriendPkg(pkgMsg, bytePkg);
                        break;
                    //群名片
                    case 148:
                        pkgMsg = new GrpCardImMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeGrpCardImMsg(pkgMsg, bytePkg);
                        break;
                    //系统添加好友信息
                    case 149:
                        pkgMsg = new AddFriendSysMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeAddFriendSysMsg(pkgMsg, bytePkg);
                        break;
                    case 154:
                        pkgMsg = new ReverselyDelMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = analyzeReverselyDelPkg(pkgMsg, bytePkg);
                        break;
                    // Unknown commands leave r false, so the method returns null for them.
                    default:
                        break;
                }
                // Any parser that returns false discards the message, even if some fields were
                // already filled.
                pkgMsg = r == true ? pkgMsg : null;
            }
            return pkgMsg;
        }
        catch(Exception err) {
            // Any exception while parsing, such as reading past the end of a short buffer, turns
            // into null instead of being passed up.
            return null;
        }
    }
    
    
    /**
     * 解析重定向的服务器IP和端口
     * @param msg
     * @param bytePkg
     * @return
     */
    private boolean analyzeNoteRedirect(ImMsg msg, byte[] bytePkg) {
        // Body layout: a 4-byte server IP, then a 2-byte port copied as raw bytes. Only an empty
        // body is rejected, so a body shorter than 6 bytes fails inside PkgTools.
        boolean r;
        if (bytePkg == null || bytePkg.length < 1) {
            r = false;
            return r;
        }
        r = true;
        int ofst = 0;
        NoteRedirectMsg msgPkg = (NoteRedirectMsg) msg;
        msgPkg.dwServerIP = PkgTools.getLongData(bytePkg, ofst);
        ofst += 4;
        // The port keeps its byte order as received, because it is copied rather than read as a
        // number.
        PkgTools.copyData(msgPkg.wServerPort, 0, bytePkg, ofst, 2);
        ofst += 2;
        return r;
    }


    /**
     * Copies only the head fields from one message to another; the body is left untouched.
     */
    private void copyHead(ImMsg msgSrc, ImMsg msgDest) {
        msgDest.wPkgLength = msgSrc.wPkgLength;
        msgDest.wVer = msgSrc.wVer;
        msgDest.wCmd = msgSrc.wCmd;
        msgDest.wSeq = msgSrc.wSeq;
        msgDest.dwUin = msgSrc.dwUin;
        msgDest.cReplyCode = msgSrc.cReplyCode;
    }


    /**
     * 根据传入的整包数据,分析出包头
     * 
     * @param msgPkg 存放包头的消息
     * @param encryptPkg 整包数据
     */
    public void analyzePkgHead(ImMsg msgPkg, byte[] encryptPkg) {
        msgPkg.wPkgLength = PkgTools.getShortData(encryptPkg, 0x01);
        msgPkg.wVer = PkgTools.getShortData(encryptPkg, 0x03);
        msgPkg.wCmd = PkgTools.getShortData(encryptPkg, 0x05);
        msgPkg.wSeq = PkgTools.getShortData(encryptPkg, 0x07);
        msgPkg.dwUin = PkgTools.getLongData(encryptPkg, 0x09);
        msgPkg.cReplyCode = encryptPkg[0x0D]; // 回复代码
    }
    
    /**
     * 用于解析建立连接的应答数据,获取用于加密的KEY
     * 
     * @param msg 存放结果的消息
     * @param bytePkg 整包数据
     * @return true or false
     */
    private boolean anlyzGetKeyPkg(ImMsg msg, byte[] bytePkg) {
        boolean r;
        try {
            r = false;
            // The key begins right after the 14-byte head, so bytePkg must be the whole packet and
            // not only the body.
            int ofst = 0x0E;
            GetKeyEchoMsg msgPkg = (GetKeyEchoMsg) msg;
            analyzePkgHead(msgPkg, bytePkg);
            if (msgPkg.cReplyCode == (byte) 0x00) {
                // An existing key array is reused, so a key kept from an earlier packet is
                // overwritten in place.
                if (msgPkg.byteArrKey == null) {
                    msgPkg.byteArrKey = new byte[16];
                }
                PkgTools.getBytesData(bytePkg, ofst, msgPkg.byteArrKey,
                        16);
                ofst += 16;

                byte cOptionNum; // 可选域数量
                byte[] byOption; // 可选域数据
                int wOptionlen; // 可选域长度
                // The option count is a signed byte, so a value above 127 reads as negative and
                // the loop is skipped.
                cOptionNum = bytePkg[ofst++];
                // Each option is a 1-byte tag, a 2-byte length and that many bytes. The options
                // are stepped over and not kept.
                for (int i = 0; i < cOptionNum; i++) {
                    byte tag = bytePkg[ofst++]; // 可选域标识
                    wOptionlen = PkgTools.getShortData(bytePkg, ofst);
                    ofst += 2;
                    byOption = new byte[wOptionlen];
                    PkgTools.copyData(byOption, 0, bytePkg, ofst);
                    ofst += wOptionlen;
                    byOption = null;
                }
                r = true;
            } else if (msgPkg.cReplyCode == (byte) 0x02) {
                // short默认需要两个字节来存储
                msgPkg.dwServerIP = PkgTools.getLongData(bytePkg, ofst);
                ofst += 4;
                PkgTools.getBytesData(bytePkg, ofst, msgPkg.wServerPort, 2);
                ofst += 2;
                r = true;
            } else if (msgPkg.cReplyCode == (byte) 0x0A
                    || msgPkg.cReplyCode == (byte) 0x0B) {
                // 这两种回复码不带数据
            }
        } catch (Exception err) {
            r = false;
            err.printStackTrace();
        }
        return r;
    }
    
    
    /**
     * 分析好友验证回复消息
     * @param msg
     * @param bytePkg
     * @return
     */
    private boolean analyzeFriendValidateInfoMsg(ImMsg msg, byte[] bytePkg) {
        boolean r = true;
        int ofst = 0;
        try {
            FriendValidateInfoMsg msgPkg = (FriendValidateInfoMsg) msg;
            // Body layout: a 4-byte friend UIN, then a 1-byte result; what follows depends on the
            // result.
            msgPkg.friendUin = PkgTools.getLongData(bytePkg, ofst);
            ofst += 4;
            msgPkg.cResult = bytePkg[ofst];
            ofst++;
            int iResult = msgPkg.cResult & 0xff;
            switch (iResult) {
            // Result 153 has nothing more to read.
            case 153:
                break;
            case 0:
                // Result 0 is followed by one allow byte.
                msgPkg.cAllow = bytePkg[ofst];
                break;
            default:
                // Any other result is followed by a 1-byte length and a message of that many
                // bytes; the length is read unsigned, so up to 255.
                msgPkg.cMsgLen = bytePkg[ofst];
                ofst++;
                int tempLen = msgPkg.cMsgLen & 0xff;
                byte[] tempBuf = new byte[tempLen];
                PkgTools.copyData(tempBuf, 0, bytePkg, ofst, tempLen);

                msgPkg.strMsg = PkgTools.byte2Unicode(tempBuf);
                tempBuf = null;
                break;
            }
        }catch (Exception e) {
            r = false;
        }
        return r;
    }
    
    
    /**
     * 子命令 0x1: 好友分组标志
     * 子命令 0x2: 单个好友的勾选状态
     * @param msg
     * @param bytePkg
     * @return
     * */
    private boolean anlyzFriendFlagExPkg(ImMsg msg, byte[] bytePkg) {
        boolean r = false;
        try {
            int ofst = 0;
            FriendFlagExEchoMsg msgPkg = (FriendFlagExEchoMsg) msg;
            // The sub-command byte picks the layout: 1 for a list of UINs with flags, 2 for one
            // UIN with its flags.
            msgPkg.cSubCmd = bytePkg[ofst];
            ofst++;
            switch (msgPkg.cSubCmd) {
            case 1:
                msgPkg.wNextFriendPos = PkgTools.getShortData(bytePkg, ofst);
                ofst += 2;
                msgPkg.cFlagCount = bytePkg[ofst];
                ofst++;
                // A count above 127 reads as negative and ends the case with r still false.
                if (msgPkg.cFlagCount < 0) {
                    break;
                }

                // 每项为4字节号码加 cFlagCount 个标志字节
                int num=0;
                // The entry count comes from the bytes left. With 20 bytes after the count and
                // cFlagCount 1, entries are 5 bytes, so num is 4; a partial last entry still
                // counts and fails when it is read.
                for (int ff=ofst ; ff<  bytePkg.length;) {
                    // With cFlagCount 0, each entry is just a 4-byte UIN and every flag array is
                    // empty.
                    ff+=4;
                    ff+= msgPkg.cFlagCount;
                    num++;
                }
                msgPkg.dwUinBody = new long[num];
                msgPkg.flag = new byte[num][msgPkg.cFlagCount];

                for (int i=0; i< num; i++) {
                    msgPkg.dwUinBody[i] = PkgTools.getLongData(bytePkg, ofst);
                    ofst += 4;
                    PkgTools.getBytesData(bytePkg, ofst, msgPkg.flag[i],
                            msgPkg.cFlagCount);
                    ofst += msgPkg.cFlagCount;
                }
                r=true;
                break;
                
            case 2:
                msgPkg.dwUinBodySingle = PkgTools.getLongData(bytePkg, ofst);
                ofst += 4;
                // Every byte after the UIN is taken as flags, up to the end of the body.
                int len = bytePkg.length-ofst;
                // An existing flagSingle array is reused at its old size, so a longer remainder
                // than before fails when it is copied.
                if(msgPkg.flagSingle ==null)
                {
                    msgPkg.flagSingle = new byte[len];
                }
                PkgTools.getBytesData(bytePkg,ofst,msgPkg.flagSingle,len);
                r=true;
                break;
            default:
                break;
            }

        }
        catch(Exception err) {
            
        }
        // Exceptions are swallowed here, so a short or malformed body just yields false.
        return r;
    }
   
}
