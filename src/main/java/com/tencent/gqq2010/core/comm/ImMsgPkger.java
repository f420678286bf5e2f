/*
 * Encodes requests to the IM server and decodes its replies, all framed in one packet shape: a
 * 14-byte head (length at offset 1, version at 3, command at 5, sequence at 7, uin at 9, reply
 * code at 13), then the body, then one closing byte. Each make* method lays out a command-specific
 * body with the PkgTools writers and hands it to makeImPkg, which encrypts the body and builds the
 * head through ImMsg. Inbound packets go through analyzePkg, which checks the length field, reads
 * the head and dispatches on the command to a typed ImMsg subclass and a private parser; it
 * returns null whenever that parser fails. The instance carries KEY_IM, set by setKeyIm or taken
 * from a command-73 reply, and selfUin, used to drop the user's own group card messages. Until a
 * key exists, bodies are encrypted with a fixed key and decryptBody returns null.
 */
package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;
import com.tencent.gqq2010.core.comm.struct.AddFriendQuestionMsg;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.CCMsg;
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
import com.tencent.gqq2010.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.HelloEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NewAddFriendMsg;
import com.tencent.gqq2010.core.comm.struct.NoMsgBodyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NoteRedirectMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileInfo;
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
import com.tencent.gqq2010.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2010.core.comm.struct.stGrpInfoRqstDataC2S;
import com.tencent.gqq2010.core.comm.struct.stGrpUpdtInfoRqstDataC2S;
import com.tencent.gqq2010.core.comm.struct.stSmsMsgC2S;
import com.tencent.gqq2010.core.im.QQ;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Instance state is limited to KEY_IM and selfUin; the builders and parsers otherwise keep their
 * working data in locals. Two sessions with different keys therefore need two instances.
 */
public class ImMsgPkger {
	
	/**
	 * Sender uin that analyzeGrpCardImMsg compares against; a group card message whose sender
	 * equals it is rejected. Stays 0 until setSelfUin is called.
	 */
	private long selfUin = 0;
	
	/**
	 * Has to run before group card messages are parsed, otherwise the self-sender check compares
	 * against 0.
	 */
	public void setSelfUin(long uin){
		this.selfUin = uin;
	}
	
	/**
	 * ImMsg的包头长度
	 */
	public final static short HEADLEN = (short) 15;
	
	/**
	 * IMMNG协议版本
	 */
	public final static short VERSION = (short)0x608;
	
	public final static byte REPLAYCODE = 0;

	/**
	 * Same value as the literal 9999 in analyzeServerMsgPkg, which returns false for text-type
	 * messages from this uin, so analyzePkg yields null for them.
	 */
	public static final long C2CUIN = 9999L;

	/**
	 * 以下为命令字
	 */
	public final static short CMD_GET_KEY = 0x49;
	
	/**
	 * Command words below go into the head's command field at offset 5. analyzePkg switches on the
	 * same values written as decimal literals, and several builders write them as hex literals
	 * (for example 0x6D for CMD_GROUP_OPER), so renumbering one has to be done in all three
	 * places.
	 */
	public final static short CMD_LOGIN = 80;

	public final static short CMD_LOGOUT = 81;

	public final static short CMD_HELLO = 82;

	public final static short CMD_LIST = 84;

	public final static short CMD_CLIENT_MSG = 85;

	public final static short CMD_SERVER_MSG = 86;
	
	/**
	 * 改变在线状态
	 */
	public final static short CMD_CHG_STAT = 87;

	public final static short CMD_UPDATE_STAT = 88;
	
	/**
	 * 查找好友和群
	 */
	public final static short CMD_FINGER = 91;
	/**
	 * 查找群和好友 只查这几项 nick, email, qq
	 */
	public final static short CMD_FINGER_BY_NICK = 120;

	public final static short CMD_ADD_TO_LIST = 92;
	
	public final static short CMD_ACK_ADDTOLIST = 93;

	public final static short CMD_DEL_FROM_LIST = 94;
	
	
	/**
	 * The reply to this command is parsed by analyzeFrugalModePkg into a result byte and a
	 * four-byte interval.
	 */
	public final static short CMD_FRUGAL_MODE = 138;  //通知服务器前台或这后台身份
	
	/**
	 * The request body is a single message-count byte (makeFrugalGetMsgPkg); the first byte of the
	 * reply is stored as cMsgNum.
	 */
	public final static short CMD_FRUGAL_GET_MSG = 139;
	
	/**
	 * makeImPkg encrypts bodies of this command with the fixed key even when KEY_IM is set.
	 */
	public final static short CMD_FRUGAL_LITE_LOGIN = 140;//后台登陆命令
	
	
	/**
	 * The request body is the four-byte uin (makeReverselyDelPkg); the reply is a result byte
	 * followed by a message text.
	 */
	public final static short CMD_REVERSELY_DELETE_FROM_LIST = 154;//删除一个 不再是他的好友
	
	/**
	 * 有谁加我为好友
	 */
	public final static short CMD_ADD_FRIEND_NEW = 147;
	
	/**
	 * 某某某想加你为好友，请问什么问题
	 */
	public final static short CMD_ADD_FRIEND_QUESTION = 146;
	
	/**
	 * 加好友系统消息
	 */
	public final static short CMD_ADD_FRIEND_SYS_MSG = 149;
	
	
	
	/**
	 * 获取个性签名
	 */
	public final static short CMD_GET_SIG = 100;

	/**
	 * makeSmsMsgPkg writes this command as the literal 0x0063, and analyzeSmsMsgPkg reads the
	 * reply.
	 */
	public final static short CMD_SMS_MSG = 99;
	
	/**
	 * makeC2CMsgPkg sends under 0x0065. Inbound packets with this command are routed by the CC
	 * sub-command read at body offset 32.
	 */
	public final static short CMD_CC_MSG = 101;
	
	/**
	 * 踢出服务器
	 */
	public final static short CMD_FORCE_QUIT = 102;

	/**
	 * GPRS状态上报
	 */
	public final static short CMD_REPORT_STAT = 128;
	
	/**
	 * 获取10号段情况
	 */
	public final static short CMD_FRIEND_FLAG_EX = 114;
	
	/**
	 * makeGetCustomFaceUrlPkg writes this as 0x82; its reply goes to analyzeGetCustomFaceUrl.
	 */
	public final static short CMD_GET_CUSTOMFACE = 130;
	
	/**
	 * Written as 0x83 by makeGetMQQInfoPkg; replies go to analyzeGetMQQInfo.
	 */
	public final static short CMD_GET_MQQ_INFO = 131;
	
	/**
	 * Written as 0x84 by makeGetMQQIngInfoPkg; replies go to analyzeGetMQQIngInfo.
	 */
	public final static short CMD_GET_MQQIng_INFO = 132;
	
	/**
	 * Used by makeUploadMsgPkg; analyzePkg answers this command with a head-only ImMsg.
	 */
	public final static short CMD_UPLOAD_MSG = 133; 
	
	/**
	 * makeTempTalkMsg writes this as 0x0086; replies are parsed by analyzeTempTalkMsg.
	 */
	public final static short CMD_TMP_TALK = 134; 
	
	/**
	 * 更新个人信息
	 */
	public final static short CMD_UPDATE_PROFILE = 136;
	
	/**
	 * makeClientSettingPkg writes this as 0x89; the reply comes back as a head-only ImMsg.
	 */
	public final static short CMD_NOTIFY_CLIENT_SETTING = 137;
	
	/**
	 * All offline-file requests share this command and differ in the first body byte: 1 applies
	 * for an upload, 2 sets a transfer state, 3 queries a list and 6 gets a signature.
	 */
	public final static short CMD_OFFLINE_FILE = 144; 
	
	/**
	 * makeGetQzoneUpdatesPkg sends under 0x8E, the same number, and replies with that command are
	 * parsed by analyzeGetProfile.
	 */
	public final static short CMD_GET_PROFILE = 142; 
	
	/**
	 * makeGetMutilBuddyInfoPkg writes this command as the literal 0x8F.
	 */
	public final static short CMD_GET_MUTIL_BUDDY_INFO = 143; 
	
	/**
	 * 获取某人的验证信息
	 */
	public final static short CMD_GET_FRIEND_VALIDATE_INFO = 145;
	
	/**
	 * 通知
	 */
	public final static short CMD_NOTE_REDIRECT = 117;
	
	/**
	 * makeValidateCode sends under the literal 119; the reply is parsed by analyzeValidateCode.
	 */
	public final static short CMD_VALIDATE_CODE = 119;
	
	/**
	 * 获取mail信息 
	 */
	public final static short CMD_MAIL_INFO = 121;
	
	/**
	 * oicq的获取详细资料信息
	 */
	public final static short CMD_GETINFO = 90;
	
	/**
	 * oicq获取离线消息
	 */
	public final static short CMD_GETOFFINFO = 106;
	
	/**
	 * 获取备注
	 */
	public final static short CMD_GET_FREIND_MEMO = 107;
	
	/**
	 * Several builders share this command, written as 0x006C or 108: makeGetFriendGroupInfoPkg,
	 * makeAddGroupPkg, makeModGroupNamePkg, makeDelGroupPkg, makeModGroupSeqPkg and
	 * makeSwitchFriendsGroupPkg.
	 */
	public final static short CMD_GET_FRIEND_GROUP_INFO = 108;
	
	/**
	 * Every group request goes out through makeGrpPkg under this command (0x6D), and its replies
	 * come back to anlyzGrpMsgPkg.
	 */
	public final static short CMD_GROUP_OPER = 109;
	
	/**
	 * makeFingerMPkg writes this as 0x006F; the reply parser is anlyzFingerMPkg.
	 */
	public final static short CMD_FINGER_M = 111;
	
	/**
	 * makeSetGroupMaskPkg writes this as 0x0070; analyzePkg returns the reply as a head-only ImMsg
	 * without parsing it.
	 */
	public final static short CMD_SET_GROUP_MASK = 112;
	
	/**
	 * makeQueryStat2Pkg writes this as 0x0071; the reply parser is anlyzQueyStat2Pkg.
	 */
	public final static short CMD_QUERY_STAT_2 = 113;
	
	/**
	 * analyzeGrpCardImMsg parses packets with this command.
	 */
	public final static short CMD_GRP_CARD_MSG = 148; 
	
	/**
	 * 获取群成员名片
	 */
	public final static short CMD_GET_SIMPLE_INFO = 105;
	
	/**
	 * 消息中图片占位符的字节 (UTF-16BE)
	 */
	private final static byte[] strPicBytes = { 0x00, 0x5B, 0x56, (byte)0xFE, 0x72, 0x47, 0x00, 0x5D };
	/**
	 * 消息中离线图片占位符的字节 (UTF-16BE)
	 */
	private final static byte[] strOLPicBytes = { 0x00, 0x5B, 0x79, (byte)0xBB, 0x7E, (byte)0xBF, 0x56, (byte)0xFE, 0x72, 0x47,
			0x00, 0x5D };

	/**
	 * Tip text appended by checkAndDelSelfCustomEmo after a line break whenever it removed at
	 * least one custom emoticon; it is encoded once, when the class loads.
	 */
	private final static byte[] strTipBytes = PkgTools.Unicode2Byte("(群成员发送了图片，此版本暂时无法接收)");

	/**
	 * makeSmsMsgPkg and analyzeSmsMsgPkg use the same 40-byte width for a phone number field,
	 * written there as local literals.
	 */
	public static final int GSM_PHONE_NUM_BYTE_LEN = 40;

	/**
	 * parseCCHead and analyzeGetSignPkg copy session keys of this size, written there as the
	 * literal 16.
	 */
	public static final int C2C_SESSIONKEY_LEN = 16;
	public static final int C2C_HEAD_LEN = 12;
	
	/**
	 * 设置key
	 * @param keyIm
	 */
	public void setKeyIm(byte[] keyIm)
	{
		// Copies the key element by element, so later changes to the caller's array do not reach
		// KEY_IM; a null argument throws NullPointerException. makeImPkg, decryptData and
		// decryptBody read the copy.
		KEY_IM = new byte[keyIm.length];
		for(int i=0;i<keyIm.length;i++){
			KEY_IM[i] = keyIm[i];
		}
	}
	
	
	
	/**
	 * Null until setKeyIm runs or analyzePkg stores the key from a command-73 reply. While null,
	 * makeImPkg falls back to the fixed key and decryptBody returns null. Public and mutable, so
	 * any caller can replace it between packets.
	 */
	public byte[] KEY_IM;
	
	/**
	 * 获得通信密钥
	 * @return 通信密钥
	 */
	public byte[] getKeyIm()
	{
		// Returns the live array rather than a copy, so writes into it change the key used for the
		// next packet.
		return KEY_IM;
	}
	
	/**
	 * 获取通信密钥包
	 */
	
	public byte[] makeGetKeyPkg(long uin, short sequence, String qe,String mobilePhone){
			// Builds the key request, whose body is sent unencrypted. Body: the qe bytes in the
			// platform charset with no length prefix, a protocol byte 1, a key-type byte 1, a
			// two-byte length, then the mobilePhone bytes. A null or empty qe gives null; a null
			// mobilePhone throws. Example: a 2-byte qe and a 3-byte phone give bodyLen 2+1+3+3 = 9
			// and a 24-byte packet.
			if( qe ==null || qe.length()<=0 )
				return null;
			
			int protocolType = 1;
			// The 1+3 counts the protocol byte, the key-type byte and the two-byte phone length.
			int bodyLen = qe.getBytes().length+1+3+mobilePhone.getBytes().length;
			byte[] bodyData = new byte[bodyLen];
			int index = 0;
			
			//QE
			PkgTools.copyData(bodyData, index, qe.getBytes(), qe.getBytes().length);
			index += qe.getBytes().length;
			
			bodyData[index] = (byte) protocolType; //协议id
			index += 1;
			bodyData[index] = 0x01; //密钥类型
			index += 1;
			
			byte[] imeiBytes = mobilePhone.getBytes();
			int imeiLength = imeiBytes.length;
			PkgTools.Word2Byte(bodyData, index, (short)imeiLength);
			index += 2;
			PkgTools.copyData(bodyData, index, imeiBytes, imeiLength);
			
			// 密钥请求包的包体不加密
			ImMsg outbound = new ImMsg();
			// Building the ImMsg here instead of calling makeImPkg is what keeps the body
			// unencrypted; the length field is HEADLEN plus the plain body length.
			outbound.setHead((short) (HEADLEN + bodyLen), VERSION, CMD_GET_KEY, sequence, uin, (byte) 0);
			outbound.setBody(bodyData, bodyLen);
			return outbound.encdToByte();
		
	}
	/**
	 * 创建完整的IMMNG服务器交互包
	 * @param uin 当前用户uin
	 * @param sequence 序列号
	 * @param cmdType 操作类型命令字
	 * @param bodylen 消息长度
	 * @param body 消息内容
	 * @return 编码后的包
	 */
	public byte[] makeImPkg(long uin, short sequence, short cmdType, int bodylen, byte[] body) {
		// Common wrapper for every encrypted request. A body is attached only when bodylen is
		// positive and body is non-empty; the encrypted bytes, not bodylen, set both the attached
		// length and the head's length field. Example: makeHelloPkg passes 0 and null, so its
		// packet is a 15-byte head with no body.
		ImMsg outbound = new ImMsg();

		int nBodyLength = 0;

		Cryptor crptr = new Cryptor();

		// Both the length argument and the array are tested, so a caller passing a non-empty array
		// with bodylen 0 still gets a body-less packet.
		if (bodylen > 0 && body != null && body.length > 0) {
			byte[] encbody;

			// Lite login bodies always use the fixed key, and every other command falls back to it
			// while KEY_IM is null.
			if (cmdType == CMD_FRUGAL_LITE_LOGIN || KEY_IM == null) {
				encbody = crptr.encrypt(body, "KEY_PLACEHOLDER_".getBytes());
				
			} else {
				encbody = crptr.encrypt(body, KEY_IM);
			}

			// Cipher output length can differ from the plain length, which is why encbody.length
			// is used from here on.
			outbound.setBody(encbody, encbody.length);
			nBodyLength = encbody.length;
		} else {
			outbound.setBody(null, 0);
		}

		// The head is set after the body because its length field depends on the encrypted size.
		outbound.setHead((short) (HEADLEN + nBodyLength), VERSION, cmdType, sequence, uin,
				(byte) 0);
		

		return outbound.encdToByte();
	}

	/**
	 * 生成登陆包, 带分组、选项7和sksid等选项
	 * @param uin 
	 * @param sequence
	 * @param clientTypeH
	 * @param clientTypeL
	 * @param language
	 * @param inbuf 16字节licence
	 * @param strPassword
	 * @param loginStatus
	 * @param nNumOfGroup
	 * @param pdwGroupCode
	 * @param sksid
	 * @return 编码后的包
	 */
	public byte[] makeLoginPkg(long uin, short sequence, short clientTypeH, short clientTypeL, short language,
			byte[] inbuf, String strPassword, short loginStatus,
			short nNumOfGroup, long [] pdwGroupCode, byte[] sksid)
	{
		//	1 - 密码
		byte[] pwd = MD5.toMD5Byte(strPassword);
		// Full login body: four two-byte fields (clientTypeH, clientTypeL, language, loginStatus),
		// a 16-byte licence from inbuf, a length-prefixed MD5 digest of the password, an option
		// count, then options written as tag byte, two-byte length and data. Options appear in tag
		// order 1 (group codes), 2 (push token, not sent here since apn stays null), 7 (one data
		// byte) and 9 (sksid).
		int pwlen = pwd.length;
		
		//2 - 推送token
		byte[] apn = null;
		
		// The fixed part is 2+2+2+2+16 = 24 bytes, then the digest with its length byte and the
		// option count byte; with a 16-byte MD5 digest that is 42 bytes before any option.
		int bodylen = 2 + 2 + 2 + 2 + 16  //clientTypeH + clientTypeL + language + loginStatus + licence
					+ 1 + pwlen + 1; //passwd(len+body) + cOptionNum
		
		// The group option is included only when the count is positive and matches the array
		// length. The same test is repeated when counting options and when writing them, so size,
		// count and content stay in step.
		if (nNumOfGroup > 0 && pdwGroupCode != null && pdwGroupCode.length == nNumOfGroup) {
			bodylen += 1 + 2 + 1 + 2 + (nNumOfGroup * 4);  // 0x01, len, 01, nNumOfGroup, groups
		}
		
		//0x07, len, 1byte
		bodylen += 4;
		
		//sksid
		if(sksid != null){
			// The sksid option costs a tag byte, a two-byte length and the sksid bytes.
			bodylen += 2 + 1 + sksid.length;
		}
		
		if (apn != null) {
			bodylen += 2 + 1 + apn.length;
		}

		byte[] bodyData = new byte[bodylen];

		int offset = 0;
		PkgTools.Word2Byte(bodyData, offset, clientTypeH);
		offset += 2;
		PkgTools.Word2Byte(bodyData, offset, clientTypeL);
		offset += 2;
		PkgTools.Word2Byte(bodyData, offset, language);
		offset += 2;
		PkgTools.Word2Byte(bodyData, offset, loginStatus);
		offset += 2;
		// inbuf must hold at least 16 bytes.
		PkgTools.copyData(bodyData, offset, inbuf, 16);
		offset += 16;
		bodyData[offset] = (byte) pwd.length;
		offset += 1;
		PkgTools.copyData(bodyData, offset, pwd, pwlen);
		offset += pwlen;
		
		// Counted in the same order as the bodylen additions above; a change to one condition must
		// be mirrored in all three places.
		byte cOptionNum = 0;
		if (nNumOfGroup > 0 && pdwGroupCode != null && pdwGroupCode.length == nNumOfGroup) {
			cOptionNum++;
		}
		cOptionNum ++;//0x07
		if(sksid != null){
			cOptionNum++;
		}
		if (apn != null) {
			cOptionNum++;
		}
		bodyData[offset] = cOptionNum;
		offset += 1;

		int index;
		// One byte array per option, filled in tag order; the loop at the end copies them into the
		// body in that order.
		byte[][] optDatas = new byte[cOptionNum][];
		index = 0;

		if (nNumOfGroup > 0 && pdwGroupCode != null && pdwGroupCode.length == nNumOfGroup) {
			// The group option size 2+2+1+1+4n equals tag 1 + length 2 + sub-byte 1 + count 2 +
			// the codes. Example: two groups give 14 bytes, with 11 in the length field.
			optDatas[index] = new byte[2 + 2 + 1 + 1 + (nNumOfGroup * 4)];
			int opoffset = 0;
			optDatas[index][opoffset] = 1;
			opoffset += 1;
			// The length field excludes the tag and the length word themselves: it counts the
			// sub-byte, the count word and the four-byte codes.
			PkgTools.Word2Byte(optDatas[index], opoffset, (short) (1 + 2 + (nNumOfGroup * 4)));
			opoffset += 2;
			optDatas[index][opoffset] = 1;
			opoffset += 1;
			PkgTools.Word2Byte(optDatas[index], opoffset, nNumOfGroup);
			opoffset += 2;

			for (int i = 0; i < nNumOfGroup; i++) {
				PkgTools.DWord2Byte(optDatas[index], opoffset, pdwGroupCode[i]);
				opoffset += 4;
			}
			
			index++;
		}
		
		if (apn != null) {
			optDatas[index] = new byte[2 + 1 + apn.length];
			int opoffset = 0;
			optDatas[index][opoffset] = 2;
			opoffset += 1;
			PkgTools.Word2Byte(optDatas[index], opoffset, (short) apn.length);
			opoffset += 2;
			PkgTools.copyData(optDatas[index], opoffset, apn, apn.length);
			
			index++;
		}
		
		//0x07: 2 bytes len, 1 byte data
			optDatas[index] = new byte[2 + 2];
			// Tag 7 option: length 1 and a single data byte. It is written whatever the arguments
			// are, matching the unconditional cOptionNum++ above.
			int opoffset = 0;
			optDatas[index][opoffset] = 7;
			opoffset += 1;
			PkgTools.Word2Byte(optDatas[index], opoffset, (short) 1);
			opoffset += 2;
			optDatas[index][opoffset++] = 10;
			index++;
		
		if(sksid != null){
			optDatas[index] = new byte[2 + 1 + sksid.length];
			opoffset = 0;
			optDatas[index][opoffset] = 9;
			opoffset += 1;
			PkgTools.Word2Byte(optDatas[index], opoffset, (short) sksid.length);
			opoffset += 2;
			PkgTools.copyData(optDatas[index], opoffset, sksid, sksid.length);
			
			index++;
		}

				
		
		// optDatas holds exactly cOptionNum entries, each filled above, so the copied bytes end at
		// bodylen.
		for (int i = 0; i < optDatas.length; i++) {
			PkgTools.copyData(bodyData, offset, optDatas[i], optDatas[i].length);
			offset += optDatas[i].length;
		}

		// bodylen is the plain body size; makeImPkg encrypts it under KEY_IM or the fixed key.
		return makeImPkg(uin, sequence, CMD_LOGIN, bodylen, bodyData);
	}
	
	
	
	/**
	 * Older fixed-size login: 48 bytes made of the same four two-byte fields, the 16-byte licence,
	 * and a 24-byte password field holding the MD5 digest in its first 16 bytes with the rest
	 * zero. Unlike the long overload it has no length byte and no options.
	 */
	public byte[] makeLoginPkg(long uin, short sequence, short clientTypeH, short clientTypeL, short language,
			byte[] inbuf, String strPassword, short loginStatus)
	{
		// 8 bytes of short fields + 16 licence bytes + 24-byte password field = 48.
		int bodyLen = 48;
		byte[] bodyData = new byte[bodyLen];
		
		
		int offsetIdx = 0;
		
		//加入客户端ID
		short bodyClientId = clientTypeH;
		PkgTools.Word2Byte(bodyData, offsetIdx, bodyClientId);
		offsetIdx += 2;

		short bodyClientId2 = clientTypeL;
		PkgTools.Word2Byte(bodyData, offsetIdx, bodyClientId2);
		offsetIdx += 2;

		short bodyLanguageId = language;
		PkgTools.Word2Byte(bodyData, offsetIdx, bodyLanguageId);
		offsetIdx += 2;

		short bodyLoginStatuse = loginStatus;
		PkgTools.Word2Byte(bodyData, offsetIdx, bodyLoginStatuse);
		offsetIdx += 2;

		PkgTools.copyData(bodyData, offsetIdx, inbuf, 16);
		offsetIdx += 16;

		byte[] bodyPasswordHash = new byte[24];
		
		//将密码转化位MD5
		byte[] bodyPasswordHashTemp = MD5.toMD5Byte(strPassword);
		short nLength = (short) bodyPasswordHashTemp.length;
		// Caps the copy at 16 bytes so the digest stays inside the 24-byte field.
		if(nLength > 16){
			nLength = (short) 16;
		}
		PkgTools.copyData(bodyPasswordHash, 0, bodyPasswordHashTemp, nLength);
		
		PkgTools.copyData(bodyData, offsetIdx, bodyPasswordHash, bodyPasswordHash.length);
		offsetIdx += bodyPasswordHash.length;

		return makeImPkg(uin, sequence, CMD_LOGIN, bodyLen, bodyData);
		
	}
	
	/**
	 * 状态包
	 * @param uin 来源UIN
	 * @param sequence 序列号
	 * @param token 16字节
	 * @param status 状态字
	 * @return 编码后的包
	 */
	public byte[] makeStatPkg(long uin, short sequence, byte[] token, String status) {		
		// Report-status body: the two-byte value 8, the 16-byte token, a two-byte length and the
		// status text encoded by PkgTools.Unicode2Byte; the extra 20 bytes cover the three fixed
		// fields. Example: a status encoding to 10 bytes gives a 30-byte body. token must hold at
		// least 16 bytes.
		byte[] bdSignature = PkgTools.Unicode2Byte(status);

		byte[] crypedStatus = new byte[bdSignature.length + 20];
		int statIndex = 0;
		PkgTools.Word2Byte(crypedStatus, statIndex, (short) 8);
		statIndex += 2;
		PkgTools.copyData(crypedStatus, statIndex, token, 16);
		statIndex += 16;
		PkgTools.Word2Byte(crypedStatus, statIndex, (short) bdSignature.length);
		statIndex += 2;
		PkgTools.copyData(crypedStatus, statIndex, bdSignature, bdSignature.length);
		statIndex += bdSignature.length;
			
		return makeImPkg(uin, sequence, CMD_REPORT_STAT, crypedStatus.length, crypedStatus);
	}

	public final static byte STMASK_SUBCMD = 1;

	/**
	 * LOGOUT包
	 * @param uin 来源UIN
	 * @param sequence 序列号
	 * @return 编码后的包
	 */
	public byte[] makeLogoutPkg(long uin, short sequence) {
		// No body: makeImPkg attaches nothing, so the packet is the bare 15-byte head.
		int bodylen = 0;
		return makeImPkg(uin, sequence, CMD_LOGOUT, bodylen, null);
	}

	/**
	 * HELLO包
	 * @param uin 来源UIN
	 * @param sequence 序列号
	 * @return 编码后的包
	 */
	public byte[] makeHelloPkg(long uin, short sequence) {
		// Keep-alive with no body; the reply is accepted by analyzeHelloPkg without reading
		// anything.
		int bodylen = 0;
		return makeImPkg(uin, sequence, CMD_HELLO, bodylen, null);
	}

	/**
	 * LIST包
	 * @param uin 来源UIN
	 * @param sequence 序列号
	 * @param nUin 包体中的uin
	 * @param nSequence 包体中的序列号
	 * @return 编码后的包
	 */
	public byte[] makeListPkg(long uin, short sequence, long nUin, long nSequence) {
		// Body is two four-byte fields, nUin then nSequence; the reply is parsed by
		// analyzeListPkg.
		int bodylen = 8;
		byte[] body = new byte[bodylen];

		int offset = 0;

		PkgTools.DWord2Byte(body, offset, nUin);
		offset += 4;
		PkgTools.DWord2Byte(body, offset, nSequence);
		offset += 4;

		return makeImPkg(uin, sequence, CMD_LIST, bodylen, body);
	}
	
	/**
	 * 发送消息包
	 * @param uin 来源uin
	 * @param sequence
	 * @param targetUin 目标uin
	 * @param msg
	 * @return 编码后的包
	 */
	public byte[] makeCltMsgPkg(long uin, short sequence, long targetUin, byte[] msg) {
		// msg is sent as given, so the caller chooses its encoding. The body is the target uin, a
		// two-byte length and the bytes, 6 + msg.length in all.
		int msglen = msg.length;
		int bodylen = 4 + 2 + msglen;

		byte[] body = new byte[bodylen];

		int offset = 0;

		PkgTools.DWord2Byte(body, offset, targetUin);
		offset += 4;
		PkgTools.Word2Byte(body, offset, (short) msglen);
		offset += 2;
		PkgTools.copyData(body, offset, msg, msglen);

		return makeImPkg(uin, sequence, CMD_CLIENT_MSG, bodylen, body);
	}

	/**
	 * 改变在线状态包
	 * @param uin 来源uin
	 * @param sequence 序列号
	 * @param status 状态
	 * @return 编码后的包
	 */
	public byte[] makeChngStatPkg(long uin, short sequence, short status) {
		// Body is only the two-byte status; analyzePkg treats the command-87 reply as having no
		// body.
		int bodylen = 0 + 2;
		byte[] body = new byte[bodylen];
		PkgTools.Word2Byte(body, 0, status);
		return makeImPkg(uin, sequence, CMD_CHG_STAT, bodylen, body);
	}

	/**
	 *  获得详细资料包
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param cSubCmd 子命令
	 * @param lctuin 目标uin
	 * @return 编码后的包
	 */
	public byte[] makeGetRichInfoPkg(long uin, short seq, short cSubCmd, long lctuin) {
		// Body: a two-byte sub-command then the target uin. The first word of the reply (wLevel)
		// decides which fields analyzeGetInfoPkg reads.
		int bodylen = 2 + 4;
		byte[] body = new byte[bodylen];
		int idx = 0;
		PkgTools.Word2Byte(body, idx, cSubCmd);
		idx += 2;
		PkgTools.DWord2Byte(body, idx, lctuin);
		return makeImPkg(uin, seq, CMD_GETINFO, bodylen, body);
	}

	/**
	 * 获得离线消息通知包
	 * 客户端主动请求服务器发送离线消息
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param pGetOffInfoC2S 请求参数
	 * @return 编码后的包, 子命令不支持时为null
	 */
	public byte[] makeGetOffInfoPkg(long uin, short seq, stGetOffInfoC2S pGetOffInfoC2S) {
		// Only sub-commands 3 and 1 produce a packet; any other value returns null. Sub-command 3
		// asks about each listed uin with its sequence, sub-command 1 carries an offline status
		// text.
		int bodylen;
		byte[] body;
		int idx;
		if (pGetOffInfoC2S.cSubCmd == 3){
			// Sub-command byte, two-byte count, then eight bytes per uin; two uins give 3 + 16 =
			// 19 bytes. dwUinBody and dwSeq need at least wUinNum entries.
			bodylen = 3 + pGetOffInfoC2S.wUinNum * 8;
			body = new byte[bodylen];
			idx = 0;
			body[idx ++] = pGetOffInfoC2S.cSubCmd;
			PkgTools.Word2Byte(body, idx, pGetOffInfoC2S.wUinNum);
			idx += 2;
			for (int t = 0; t < pGetOffInfoC2S.wUinNum; t++){
				PkgTools.DWord2Byte(body, idx, pGetOffInfoC2S.dwUinBody[t]);
				idx += 4;
				PkgTools.DWord2Byte(body, idx, pGetOffInfoC2S.dwSeq[t]);
				idx += 4;
			}
			
			return makeImPkg(uin, seq, CMD_GETOFFINFO, bodylen, body);
		}else if (pGetOffInfoC2S.cSubCmd == 1){
			byte[] bdStatus = null;
			if (pGetOffInfoC2S.sOfflineStatus != null){
				bdStatus = PkgTools.Unicode2Byte(pGetOffInfoC2S.sOfflineStatus);
				// Writes the encoded length back into the request, so wLen matches the bytes
				// copied below when a status is present; with no status the caller's wLen is used
				// and the text area stays zero.
				pGetOffInfoC2S.wLen = (short) bdStatus.length;
			}
			
			bodylen = 4 + pGetOffInfoC2S.wLen;
			body = new byte[bodylen];
			idx = 0;
			// The second byte is a fixed 0, so the text length sits at offset 2 and the text at 4,
			// matching bodylen = 4 + wLen.
			body[idx++] = 01; // 子命令
			body[idx++] = 00;
			PkgTools.Word2Byte(body, idx, pGetOffInfoC2S.wLen);
			idx += 2;
			if (pGetOffInfoC2S.sOfflineStatus != null){
				PkgTools.copyData(body, idx, bdStatus, pGetOffInfoC2S.wLen);
			}
			
			return makeImPkg(uin, seq, CMD_GETOFFINFO, bodylen, body);
		}
	
		return null;
	}

	/**
	 * 查找好友和群包 预留
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @return 编码后的包
	 */
	public byte[] makeFingerPkg(long uin, short seq, short age, short gender, short provID) {
		// Three two-byte criteria in the order age, gender, province id, sent as CMD_FINGER and
		// answered through analyzeFingerPkg.
		int bodylen = 2 + 2 + 2;
		byte[] body = new byte[bodylen];
		int idx = 0;
		PkgTools.Word2Byte(body, idx, age);
		idx += 2;
		PkgTools.Word2Byte(body, idx, gender);
		idx += 2;
		PkgTools.Word2Byte(body, idx, provID);
		return makeImPkg(uin, seq, CMD_FINGER, bodylen, body);
	}

	/**
	 * 查找好友和群包. 查找帐号
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param lctuin 查找对象帐号
	 * @param nick 根据昵称查找
	 * @param email 根据邮件查找
	 * @param beginSeq 起始序列号号, 第1页为0
	 * @return 编码后的包
	 */
	public byte[] makeFingerPkg(long uin, short seq, long lctuin, String nick,
			String email, long beginSeq) {
		// Search by account, nick or email, sent as CMD_FINGER_BY_NICK (120). Body: a zero byte,
		// the uin, a length-prefixed nick, a length-prefixed email and the four-byte page start; a
		// null string becomes a zero length with no bytes. Example: a 4-byte nick and no email
		// give 7 + 4 + 2 + 4 = 17 bytes.
		short len;
		// The 1+4+2 covers the leading byte, the uin and the nick length; the email length and the
		// page start are added further down.
		int bodylen = 1 + 4 + 2;

		byte[] bdNick = null;
		if (nick != null) {
			bdNick = PkgTools.Unicode2Byte(nick);
			len = (short) bdNick.length;
			bodylen += len;
		}
		bodylen += 2;

		byte[] bdEmail = null;
		if (email != null) {
			bdEmail = PkgTools.Unicode2Byte(email);
			len = (short) bdEmail.length;
			bodylen += len;
		}
		bodylen += 4;
		byte[] body = new byte[bodylen];

		int idx = 0;
		body[idx++] = 0;
		PkgTools.DWord2Byte(body, idx, lctuin);
		idx += 4;

		if (nick != null) {
			PkgTools.Word2Byte(body, idx, (short) bdNick.length);
			idx += 2;
			PkgTools.copyData(body, idx, bdNick, bdNick.length);
			idx += bdNick.length;
		} else {
			PkgTools.Word2Byte(body, idx, (short) 0);
			idx += 2;
		}

		if (email != null) {
			PkgTools.Word2Byte(body, idx, (short) bdEmail.length);
			idx += 2;
			PkgTools.copyData(body, idx, bdEmail, bdEmail.length);
			idx += bdEmail.length;
		} else {
			PkgTools.Word2Byte(body, idx, (short) 0);
			idx += 2;
		}

		PkgTools.DWord2Byte(body, idx, beginSeq);
		return makeImPkg(uin, seq, CMD_FINGER_BY_NICK, bodylen, body);
	}

	/**
	 * 增加分组包
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param cSubCmd 子命令
	 * @param dwSeq 序列号
	 * @param cGroupSeq 组序列号
	 * @param strGroupName 组名
	 * @return 编码后的包, 组名为null时为null
	 */
	public byte[] makeAddGroupPkg(long uin, short seq, byte cSubCmd, long dwSeq, byte cGroupSeq, String strGroupName) {
		// Returns null without a name. Body: sub-command, four-byte sequence, group sequence byte,
		// a one-byte name length and the encoded name, sent under command 108
		// (CMD_GET_FRIEND_GROUP_INFO).
		if (strGroupName == null) {
			return null;
		}

		byte[] byGroupName = PkgTools.Unicode2Byte(strGroupName);
		short cGroupNameLen = (short) byGroupName.length;
		int bodylen = 1 + 4 + 1 + 1 + cGroupNameLen;
		byte[] body = new byte[bodylen];

		int offSet = 0;
		body[offSet] = cSubCmd;
		offSet += 1;

		PkgTools.DWord2Byte(body, offSet, dwSeq);
		offSet += 4;

		body[offSet] = cGroupSeq;
		offSet += 1;

		body[offSet] = (byte) cGroupNameLen;
		offSet += 1;

		PkgTools.copyData(body, offSet, byGroupName, cGroupNameLen);

		return makeImPkg(uin, seq, CMD_GET_FRIEND_GROUP_INFO, bodylen, body);
	}

	/**
	 * 回应加好友请求包.
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param lctuin 加好友请求用户的uin
	 * @param answer 应答码, 大于0时附带reason
	 * @param reason 附言
	 * @return 编码后的包
	 */
	public byte[] makeAckAddToListPkg(long uin, short seq, long lctuin, short answer, String reason) {
		// Reply to an add request. With answer > 0 the body also carries a two-byte length and the
		// reason text (length 0 when reason is null); otherwise it is just the uin and the answer,
		// 6 bytes. Example: answer 1 and a reason encoding to 6 bytes give 4+2+2+6 = 14.
		short len1 = 0;
		byte[] byRes = null;
		if (reason != null) {
			byRes = PkgTools.Unicode2Byte(reason);
			len1 = (short) byRes.length;
		}

		short bodylen;
		if (answer > 0) {
			bodylen = (short) (4 + 2 + 2 + len1);
		} else {
			bodylen = 4 + 2;
		}
		byte[] body = new byte[bodylen];

		int offSet = 0;
		// 加好友请求用户的uin
		PkgTools.DWord2Byte(body, offSet, lctuin);
		offSet += 4;

		// 应答码
		PkgTools.Word2Byte(body, offSet, answer);
		offSet += 2;

		if (answer > 0) {
			// 附言长度
			PkgTools.Word2Byte(body, offSet, len1);
			offSet += 2;

			if (reason != null) {
				// 附言
				PkgTools.copyData(body, offSet, PkgTools.Unicode2Byte(reason), len1);
			}
		}

		return makeImPkg(uin, seq, CMD_ACK_ADDTOLIST, bodylen, body);
	}

	/**
	 * 删除好友包
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param lctuin 删除好友的uin
	 * @return 编码后的包
	 */
	public byte[] makeDelFromListPkg(long uin, short seq, long lctuin) {
		// Body is the four-byte uin of the friend to remove; analyzePkg treats the command-94
		// reply as having no body.
		int bodylen = 4;
		byte[] body = new byte[bodylen];
		PkgTools.DWord2Byte(body, 0, lctuin);
		return makeImPkg(uin, seq, CMD_DEL_FROM_LIST, bodylen, body);
	}

	/**
	 * 获得签名包
	 * @param uin 来源uin
	 * @param seq 序列号
	 * @param cSubCmd 子命令
	 * @return 编码后的包
	 */
	public byte[] makeGetSignPkg(long uin, short seq, byte cSubCmd) {
		// A single sub-command byte; the reply carries a session key and a signature read by
		// analyzeGetSignPkg.
		int bodylen = 1;
		byte[] body = new byte[bodylen];
		body[0] = cSubCmd;
		return makeImPkg(uin, seq, CMD_GET_SIG, bodylen, body);
	}

	// ////////////////////////////////////////////////////////////////////
	// //// 以下为群操作 //////
	// ////////////////////////////////////////////////////////////////////
	public final static int GRP_SEND_MSG = 0x0a;

	/**
	 * Same value as GRP_EXIT_GROUP.
	 */
	public final static int GRP0_EXIT_GROUP = 0x09; // 群主退出的PDU

	/* 群消息相关定义 */
	public static final int GRP_ADD_DEL_MEMBER = 0x02;
	public static final int GRP_MODIFY_GROUP_INFO = 0x03;
	public static final int GRP_GET_GROUPINFO = 0x04;
	public static final int GRP_FIND_GROUP = 0x06;
	public static final int GRP_APPLY_JOIN_GROUP = 0x07;
	public static final int GRP_ACCEPT_DENY_JOIN_GROUP = 0x08;
	public static final int GRP_EXIT_GROUP = 0x09;
	public static final int GRP_GET_MEMBER_STAT = 0x0b;
	public static final int GRP_GET_MEMBER_INFO = 0x0c;
	public static final int GRP_GET_MEMBER_DETAIL_INFO = 0x10;
	public static final int GRP_GET_OWN_GROUPLIST = 0x0d;
	public static final int GRP_UPDATE_MEMBER_INFO = 0x0e;
	public static final int GRP_GET_MEMBER_BASEINFO = 0x0f;
	public final static int GRP_GET_GROUP_FRAME = 0x12; // 群框架信息
	public final static int GRP_C2C_MSG = 0x15;
	public final static int GRP_BROADCAST_MSG = 0x17;
	public static final int GRP_NEW_SEND_MSG = 0x1a;
	
	
	/**
	 * Body: a two-byte count, then for each group one option byte and the four-byte group code, so
	 * 5n + 2 bytes. Entries are written only when both arrays are present and non-empty, and then
	 * each needs at least wNum entries; otherwise everything after the count stays zero.
	 */
	public byte[] makeSetGroupMaskPkg(
			 long uin
			,short seq
			,short wNum
			,byte[] cOption
			,long[] dwGroupCode)
		{
			int bodylen = wNum * 5 + 2;
			int offset = 0;
			byte[] buf =new byte[bodylen];
			
			PkgTools.Word2Byte(buf, offset, wNum); offset += 2;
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
		
	/**
	 * Body: sub-command and the uin to start from; the per-uin records of the reply are read by
	 * anlyzQueyStat2Pkg.
	 */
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
	
	/**
	 * Sub-command 1 sends the friend position (3 bytes), sub-command 2 a single uin (5 bytes). Any
	 * other value leaves buf null and bodylen 0, so makeImPkg sends a head with no body. Replies
	 * go to anlyzFriendFlagExPkg.
	 */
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
	
	/**
	 * Temporary-talk message: from uin, to uin, a two-byte length and stC2CInfo, then a 45-byte CC
	 * head from makeCCHead, then msgBytes. Example: a 20-byte info and a 30-byte message give
	 * 4+4+2+45+30+20 = 105 bytes.
	 */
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
			int bodylen = 4 + 4 + 2 +45 +msgBytes.length + stC2CInfo.length;
			
			short wCmd = 11;
			// wCmd 11 is the value that the command-101 branch of analyzePkg treats as a text CC
			// message.
			byte[] CCHead = makeCCHead(wCmd,wFace,seq,dwFromUin,dwToUin);
			
			byte[] buf = new byte[bodylen];
			int offset = 0;
			PkgTools.DWord2Byte(buf, offset, dwFromUin); offset += 4;
			PkgTools.DWord2Byte(buf, offset, dwToUin);   offset += 4;
			PkgTools.Word2Byte(buf, offset, (short)stC2CInfo.length); offset += 2;
			// Setting the offset to 10 + info length is the same as advancing by the info length
			// from offset 10.
			PkgTools.copyData(buf, offset, stC2CInfo, stC2CInfo.length); offset = 10 + stC2CInfo.length;
			PkgTools.copyData(buf, offset, CCHead, CCHead.length); offset += CCHead.length;
			PkgTools.copyData(buf, offset, msgBytes, msgBytes.length);
			
			return makeImPkg(uin, seq, (short)0x0086, bodylen, buf);
		}
	
	/**
	 * Builds the 45-byte CC head: main and sub version bytes, from and to uin, 16 zero bytes,
	 * command, sequence, time in seconds, face and the same time again. These fields take 40
	 * bytes, so the last five stay zero. parseCCHead reads the same order after a six-byte prefix.
	 */
	private byte[] makeCCHead(
			short wCmd
			,short wFace
			,short wSeq
			,long dwFromUin
			,long dwToUin
			)
			{
				byte[] data = new byte[45];
				
				int offset = 0;
				byte cMainVer = 12;		
				byte cSubVer = 23;		
				data[offset] = cMainVer; offset += 1;		

				data[offset] = cSubVer;		offset += 1;	
				PkgTools.DWord2Byte(data, offset, dwFromUin); offset += 4;
				PkgTools.DWord2Byte(data, offset, dwToUin); offset += 4;
				
				// The 16 skipped bytes stay zero; on the receiving side parseCCHead copies this
				// range into sessionKey.
				offset += 16;

				PkgTools.Word2Byte(data, offset, wCmd); offset += 2;
				PkgTools.Word2Byte(data, offset, wSeq); offset += 2;
				
				// One clock read feeds both time fields, in seconds (milliseconds / 1000), so they
				// always match.
				long curTime = System.currentTimeMillis();
				PkgTools.DWord2Byte(data, offset,  curTime / 1000);offset += 4;
				
				PkgTools.Word2Byte(data, offset, wFace); offset += 2;
				PkgTools.DWord2Byte(data, offset,  curTime / 1000);offset += 4;
				
				return data;
			}



	/**
	 * Wraps an already built CC body: destination uin, two-byte length, then the first wLen bytes
	 * of ccBody, sent under 0x0065 (CMD_CC_MSG). ccBody must hold at least wLen bytes.
	 */
	public byte[] makeC2CMsgPkg(
			 long fromUin
			,short seq
			,long dwToUin
			,short wLen
			,byte[] ccBody)
		{
			int bodylen = 4+2 + wLen;
			byte[] buf = new byte[bodylen];
			int offset = 0;
			PkgTools.DWord2Byte(buf, offset, dwToUin); offset += 4;
			PkgTools.Word2Byte(buf, offset, wLen); offset += 2;
			PkgTools.copyData(buf, offset, ccBody, wLen);
			return makeImPkg(fromUin, seq , (short)0x0065, bodylen, buf);
		}

	/**
	 * Body: a two-byte friend position and a zero byte. wNextFriendPos in the reply gives the
	 * position for the next page.
	 */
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

	/**
	 * Sets one friend's memo name using sub-protocol 1, the value makeGetFriendMemoPkg uses for
	 * uploads, under 0x006B. Layout: 1, clear flag, uin, a zero byte, a two-byte name length, the
	 * name; bodylen starts at 21 and grows by the name length.
	 */
	public byte[] makeSetSingleFriendMemoPkg(
			 long uin	
		   	,short seq
		   	,byte cClearList
		   	,long dstUin
		   	,String sRealName
		)
		{
			int bodylen = 21;
			short nameLen = 0;
			byte[] nameByte = null;
			if(sRealName != null)
			{
				nameByte = PkgTools.Unicode2Byte(sRealName);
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
	
	/**
	 * Three sub-protocols build different bodies under command 0x006B: 0 asks for one page, 3 asks
	 * about a single uin, 1 uploads memo entries.
	 */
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
			
			// Page request: sub-protocol and page byte, 2 bytes.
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

			// Single lookup: sub-protocol and the uin, 5 bytes.
			if( pGetFriendMemoC2S.cSubProtocol == 0x03 )
			{
				bodylen = 1 + 4;
				buf = new byte[bodylen];
				buf[offset] = pGetFriendMemoC2S.cSubProtocol;offset += 1;
				PkgTools.DWord2Byte(buf, offset, pGetFriendMemoC2S.uUin);offset += 4;
				
				return makeImPkg(uin, seq, (short)0x006B, bodylen, buf);
			}
			
			// Upload: clear flag, then per entry uin, gender byte and six length-prefixed strings
			// (real name, mobile, phone, address, email, postcode). A first pass sizes the body, a
			// second writes it; a null array or element becomes a zero length. Example: one entry
			// with only a 4-byte name gives 2 + (7+4) + 5×2 = 23 bytes.
			if( pGetFriendMemoC2S.cSubProtocol == 0x01 )
			{
				// dwQQuin must be non-null and cGender at least as long, since both are indexed
				// for every entry.
				cnt = pGetFriendMemoC2S.dwQQuin.length;
				bodylen += 1+1;
				if( cnt >0)
				{
					for(i=0; i<cnt; i++)
					{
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
				
				// The buffer is allocated only after the sizing pass, from the summed bodylen.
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
							// Strings are encoded again here; the bytes equal those counted in the
							// sizing pass, so the offsets end at bodylen.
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
			
			// Sub-protocols other than 0, 1 and 3 end here with null.
			return bytes;
		}

	/**
	 * Sub-commands 1 and 0x1F carry the request type and a four-byte sequence (6 bytes); any other
	 * sub-command is sent as the single byte. Replies go to analyzeGetFriendGroupInfoPkg.
	 */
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
				PkgTools.DWord2Byte(buf, offset, pGetFriendGroupInfoC2S.dwRqustwSeq);
				
				return makeImPkg(uin, seq, (short)0x006C, bodylen, buf);
			}
			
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
	
	/**
	 * Four criteria bytes (count, gender, age, province) sent under 0x006F; results are read by
	 * anlyzFingerMPkg.
	 */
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
				int bodylen = 20;
				buf = new byte[bodylen];
				buf[offset] = cNum; offset += 1;
				buf[offset] = cGender; offset += 1;
				buf[offset] = cAge; offset += 1;
				buf[offset] = cProvinceID; offset += 1;
				return makeImPkg(uin, seq, (short)0x006F , bodylen, buf);
			}
	
	/**
	 * SMS request, null when there is no message text. Body: 8 reserve bytes, the sender name
	 * padded or cut to 26 bytes, gender, message type, SMS type, four-byte id, sender-pay byte,
	 * GSM count with 41 bytes per number, uin count with 4 bytes per uin, code type, a two-byte
	 * text length and the text.
	 */
	public byte[] makeSmsMsgPkg(
			long uin
		   	,short seq
		   	,stSmsMsgC2S pSmsMsg)
		{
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
			// The sum lists the name before the reserve but the order only matters for the total.
			// Example: one number, no uins and 10 text bytes give 26+8+3+4+1+1+41+1+1+2+10 = 98.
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
		
			// A missing reserve is replaced by 8 zero bytes and stored back into the request
			// object.
			if(pSmsMsg.byteArrReserve == null)
				pSmsMsg.byteArrReserve = new byte[8];
			
			PkgTools.copyData(buf, offset, pSmsMsg.byteArrReserve, 8);
			
			offset += 8;
			// nameTemp keeps the name field at exactly 26 bytes: shorter names are zero-padded,
			// longer ones are cut.
			byte[] nameTemp = new byte[maxNameLen];
			byte[] nameSender = PkgTools.Unicode2Byte(pSmsMsg.sNameSender);
			len = Math.min(maxNameLen, nameSender.length);
			for(i=0; i<len; i++)
				nameTemp[i] = nameSender[i];
			PkgTools.copyData(buf, offset, nameTemp, maxNameLen);
			// Absolute offset 34 = 8 reserve bytes + 26 name bytes.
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
				// gsmTemp is cleared for every number, so no bytes of an earlier number remain.
				byte[] gsmTemp = new byte[maxGsmNoLen];
				for(i=0; i<pSmsMsg.charGsmCount; i++)
				{
					// When the number array is missing or its length differs from the count, the
					// loop stops and the number slots stay zero; the count byte and body size
					// still follow charGsmCount.
					if(pSmsMsg.sGsmNos == null || pSmsMsg.charGsmCount != pSmsMsg.sGsmNos.length)
						break;
					byte[] gsmNo = PkgTools.Unicode2Byte(pSmsMsg.sGsmNos[i]);
					len = Math.min(maxGsmNoLen, gsmNo.length);
					Arrays.fill(gsmTemp, (byte) 0);
					for(j=0; j<len; j++)
						gsmTemp[j] = gsmNo[j];
					PkgTools.copyData(buf, offset,gsmTemp , maxGsmNoLen);
					offset += maxGsmNoLen;
					// charGsmType needs an entry per number.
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
					// The same guard for recipient uins: a missing or mismatched array leaves
					// their slots zero.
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
			// Sent as 0x0063 (CMD_SMS_MSG); the reply is read by analyzeSmsMsgPkg.
			return makeImPkg(uin, seq, (short)0x0063, bodylen, buf);
		}
	
	private byte[] makeGrpPkg(
			 long uin
			,short seq
			,int bodylen
			,byte[] body)
		{
			// Every group builder ends here, so all group requests share command 0x6D and differ
			// only in their first body byte.
			return makeImPkg(uin, seq, (short)0x006D ,bodylen, body);
		}

	/**
	 * A null or empty uin list gives null. Body: sub-command 2, group uin, an operation type byte,
	 * then four bytes per uin, 6 + 4n in all.
	 */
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
			
			if( dwUinOper == null || dwUinOper.length <= 0 )
				return buf;
			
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
	
	/**
	 * Sub-command 3 body. Lengths come from the request's c*Len fields and bytes from getBytes()
	 * in the platform charset, so each length field has to equal its string's encoded length. The
	 * fixed fields take 1+4+1+1+4 bytes, then come the name, a two-byte face, the memo and the
	 * finger memo, each string after a one-byte length.
	 */
	public byte[] makeGrpChngInfo(
			 long uin
			,short seq
			,stGrpInfoRqstDataC2S pInfo)
		{
			byte[] buf = null;
			int offset = 0;
			int bodylen = 0;
			
			byte cSubCmd = 0x03;
			bodylen = 1+4+1+1+4+1+pInfo.cGroupNameLen+2+1+pInfo.cMemoLen +1+pInfo.cFingerMemoLen;
			buf = new byte[bodylen];
			
			buf[offset] = cSubCmd; offset += 1;
			PkgTools.DWord2Byte(buf, offset, pInfo.dwGroupUin); offset += 4;
			buf[offset] = pInfo.cOperateType; offset += 1;
			buf[offset] = pInfo.cGroupOption; offset += 1;
			PkgTools.DWord2Byte(buf, offset, pInfo.dwGroupClass); offset += 4;
			buf[offset] = pInfo.cGroupNameLen; offset += 1;
			// Copies exactly cGroupNameLen bytes from the string's encoding.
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
		
		/**
		 * Sub-command 4 with the group uin; the reply is decoded by parsGrpGetInfoMsg.
		 */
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

       
       /**
        * Sub-command 6; finger type 1 adds the four-byte group code, other types send only two
        * bytes.
        */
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

	
	
	//////////////////////////////////////////// 群信息相关 //////////////////////////////////////////
	/**
	 * 加入群
	 */
	public byte[] makeGrpJoinGrp(long lUin,short sCurrSeq,long dwGrpUin)
	{
		// Sub-command 7 with the group uin, 5 bytes; EXTRA_DATA_OFFSET is 0, so the sub-command
		// sits at body offset 0.
		final int EXTRA_DATA_OFFSET	=0;
		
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
		// Sub-command 8: group uin, type, requester uin, a one-byte message length and the message
		// in the platform charset; a null message gives length 0 and no text. Example: a 12-byte
		// message gives 11 + 12 = 23 bytes.
		final int EXTRA_DATA_OFFSET	=0;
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
		// Sub-command 9 with the group uin.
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
		// Sub-command 0x0a: group uin, a two-byte length and the message in the platform charset;
		// sMsg must be non-null.
		final int EXTRA_DATA_OFFSET	=0;
		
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
		// Sub-command 0x0b with the group uin; the uin list of the reply is read by
		// parsGrpGetMemStatMsg.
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
		// Sub-command 0x0c: the group uin, then four bytes per member; a null or empty dwUin gives
		// null. parsGrpGetMemInfoMsg reads the reply.
		final int EXTRA_DATA_OFFSET	=0;
		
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
		// A single sub-command byte, 0x0d.
		final int EXTRA_DATA_OFFSET	=0;
		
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
		// Sub-command 0x0e: per member the uin, name, gender, phone, email and memo, each string
		// after a two-byte length taken from the request's w*Len arrays. Strings are encoded with
		// getBytes() in the platform charset, so each length must equal that encoding's size. A
		// null or empty dwUinBody gives null.
		final int EXTRA_DATA_OFFSET	=0;
		
		if (pInfo.dwUinBody==null || pInfo.dwUinBody.length<=0)
			return null;
		int iUinCnt=pInfo.dwUinBody.length;
		int iBodyLen=EXTRA_DATA_OFFSET
					 + 1							//sub cmd
					 + 4							//group uin
					 ;
		for (int i=0;i<iUinCnt;i++) {
			// Per member: 4 uin + 2 + name + 1 gender + 2 + phone + 2 + email + 2 + memo.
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
		// Sub-command 0x0f with the group uin, sequence and next position, 13 bytes.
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
		// Sub-command 0x10 with the group uin and the member uin, 9 bytes.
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
		// Sub-command 0x12: group uin, an approval type byte and a sequence, 10 bytes.
		final int EXTRA_DATA_OFFSET	=0;
		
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
		// Sub-command 0x15: group uin, receiver uin, a two-byte length and the message in the
		// platform charset.
		final int EXTRA_DATA_OFFSET	=0;
		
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
		// Sub-command 0x1a. The segment length counts a 10-byte segment head (count 1, two zero
		// division bytes, a zero two-byte SeqScr, a zero four-byte FrdBusiId) plus the message.
		// Example: a 20-byte message gives segment length 30 and a body of 1+4+2+30 = 37 bytes.
		// Null or empty messages give null.
		final int EXTRA_DATA_OFFSET	=0;
		if (byteMsg==null || byteMsg.length<=0)
			return null;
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
	
	/**
	 * Reads the command from a raw packet without decrypting it. Returns -1 for null, for less
	 * than the 15-byte minimum, or when the length field differs from the array length.
	 */
	public short getCmd(byte[] dataEncrypt)
	{
		if (dataEncrypt==null)
			return -1;
		int iDataLen=dataEncrypt.length;

		if (iDataLen<15)
			return -1;
		
		// The length field at offset 1 must equal the array length.
		int iPkgLen=PkgTools.getShortData(dataEncrypt, 1);
		if (iPkgLen!=iDataLen)
			return -1;
		
		return PkgTools.getShortData(dataEncrypt, 5);
	}
	
	/**
	 * 解密并获取包的消息体
	 */
	public byte[] decryptData(byte[] dataEncrypt,short shPackageSize)
	{
		// Decrypts the body of a packet whose size the caller passes: the cipher text runs from
		// offset 14 for size - 15 bytes, leaving out the closing byte. Example: a 31-byte packet
		// yields 16 cipher bytes. Returns null when the size is below 15, disagrees with the
		// length field, or leaves no body.
		if (shPackageSize<15)
			return null;
		int iPkgLen=PkgTools.getShortData(dataEncrypt, 1);
		if (iPkgLen!=shPackageSize)
			return null;
		
		byte[] data=null;
		if (iPkgLen-15>0) {
			Cryptor cryptor=new Cryptor();
			// KEY_IM is passed as it is, so a key has to be set before this call.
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
		// Offset 32 is where the CC head's command word sits: 4-byte uin + 2-byte length + 2
		// version bytes + two 4-byte uins + 16-byte key = 32. analyzePkg reads the same offset
		// (0x20) for command 101, and parseCCHead stores it as ccSubCmd.
		final int CC_SUB_CMD_OFFSET		=32;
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
		// Unlike decryptData it uses the array length instead of the head's length field. Returns
		// null until a key is set, or when the packet has nothing beyond its 15 framing bytes.
		if (KEY_IM==null)
			return null;
		
		final int ENC_DATA_OFFSET=14;				//加密数据之前的字节数
		final int MIN_ENC_DATA_SIZE=ENC_DATA_OFFSET
									+1;			//当前包的结束标志
		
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
		// Same slicing as decryptBody, but with the fixed key that makeImPkg uses while no session
		// key exists. Like decryptBody it returns null while KEY_IM is null or the packet is too
		// short.
		if (KEY_IM==null)
			return null;
		
		final int ENC_DATA_OFFSET=14;				//加密数据之前的字节数
		final int MIN_ENC_DATA_SIZE=ENC_DATA_OFFSET
									+1;			//当前包的结束标志
		
		int iPkgLen=dataEncrypt.length;
		
		if (iPkgLen-MIN_ENC_DATA_SIZE<=0)
			return null;
		
		Cryptor cryptor=new Cryptor();
		byte[] keyZero="KEY_PLACEHOLDER_".getBytes();
		return cryptor.decrypt(dataEncrypt, ENC_DATA_OFFSET, iPkgLen-MIN_ENC_DATA_SIZE, keyZero);
	}

    /**
     *获取到的key
     */
    

    /**
     * 解析接收来自服务器的数据
     * @param dataEncrypt 即整包
     * @param bytePkg 即Data部分
     * @return
     */
    public ImMsg analyzePkg(byte[] dataEncrypt, byte[] bytePkg) {
        // Entry point for inbound packets. dataEncrypt is the whole packet; bytePkg is its already
        // decrypted body, or null. The packet must be at least 15 bytes with a length field equal
        // to its size. Replies with code 1 yield an ImMsg holding only the head and strError;
        // other replies are dispatched on the command, and the result is null when the command has
        // no case, the parser returns false, or anything throws.
        if (dataEncrypt == null)
            return null;
        try {
            int shPackageSize = dataEncrypt.length;
            if (shPackageSize < 15)
                return null;
            int pkglen = PkgTools.getShortData(dataEncrypt, 0x01);
            if (pkglen != shPackageSize)
                return null;
            int cmd = PkgTools.getShortData(dataEncrypt, 0x05);
            // Masked to 0..255 so the test against 1 works on the unsigned value.
            int replyCode = dataEncrypt[13] & 0xff;
            ImMsg pkgMsg = new ImMsg();
            boolean r = false;
            // Filled before dispatch so the error path and the head-only cases still carry the
            // head fields.
            analyzePkgHead(pkgMsg, dataEncrypt);
            int ofst = 0;
            int len = 0;
            // The key reply is not encrypted, so its body is read straight from the packet at
            // offset 14.
            if (cmd == 73) // 获取密钥的应答包
            {
                ofst = 14;
                bytePkg = dataEncrypt;
                // wPkgLength - 15 is the body length between the 14-byte prefix and the closing
                // byte.
                len = pkgMsg.wPkgLength - 15;
            }
            else 
            {
                // Without a decrypted body, or for a head-only packet, parsers receive the whole
                // packet from offset 0.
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
                // Error replies: len bytes from ofst are decoded as text into strError, and no
                // command parser runs.
                byte[] byMsg = new byte[len];
                PkgTools.getBytesData(bytePkg, ofst, byMsg, len);
                pkgMsg.strError = PkgTools.byte2Unicode(byMsg);
            } else {
                switch (cmd) {
                    // anlyzGetKeyPkg takes the whole packet and reads the head itself. KEY_IM is
                    // overwritten with the parsed key before r is checked.
                    case 73:
                        pkgMsg = new GetKeyEchoMsg();
                        r = anlyzGetKeyPkg(pkgMsg, bytePkg);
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
                        // The CC sub-command at body offset 32 picks the message class: 11 text,
                        // 169 online file, 181 online file interaction. Any other value leaves r
                        // false, so the packet yields null.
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
                        // The group parser returns a new object, or null, in place of the
                        // GrpEchoMsg passed in.
                        pkgMsg = anlyzGrpMsgPkg(pkgMsg, bytePkg);
                        r = pkgMsg != null;
                        break;
                    case 111:
                        pkgMsg = new FingerMEchoMsg();
                        analyzePkgHead(pkgMsg, dataEncrypt);
                        r = anlyzFingerMPkg(pkgMsg, bytePkg);
                        break;
                    // No parsing for this command: r is set directly and the base ImMsg with its
                    // head is returned.
                    case 112:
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
                        // The upload acknowledgement carries nothing that is parsed; only the head
                        // is kept.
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
                    default:
                        break;
                }
                // A false parser result turns any half-filled message into null.
                pkgMsg = r == true ? pkgMsg : null;
            }
            return pkgMsg;
        }
        catch(Exception err) {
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
        // Reads the new server address: a four-byte IP, then two port bytes copied raw into the
        // wServerPort array. Only a null or empty body is rejected here; a body shorter than 6
        // bytes throws, and analyzePkg turns that into null.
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
        PkgTools.copyData(msgPkg.wServerPort, 0, bytePkg, ofst, 2);
        ofst += 2;
        return r;
    }


    /**
     * Copies head fields into the messages that anlyzGrpMsgPkg creates itself, since those never
     * went through analyzePkgHead.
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
        // Head layout of every packet: offset 0 is not read, the length is at 1, version at 3,
        // command at 5, sequence at 7, the four-byte uin at 9 and the reply code at 13; the body
        // starts at 14.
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
        // bytePkg is the whole unencrypted packet here, so the head is read again and fields start
        // at 0x0E. Reply 0: a 16-byte key, then an option count with tag-length-data options that
        // are read and discarded. Reply 2: a redirect IP and port. Codes 0x0A and 0x0B, and any
        // other code, leave r false.
        boolean r;
        try {
            r = false;
            int ofst = 0x0E;
            GetKeyEchoMsg msgPkg = (GetKeyEchoMsg) msg;
            analyzePkgHead(msgPkg, bytePkg);
            if (msgPkg.cReplyCode == (byte) 0x00) {
                if (msgPkg.byteArrKey == null) {
                    // Allocated on first use; analyzePkg then stores this array itself as KEY_IM.
                    msgPkg.byteArrKey = new byte[16];
                }
                PkgTools.getBytesData(bytePkg, ofst, msgPkg.byteArrKey,
                        16);
                ofst += 16;

                byte cOptionNum; // 可选域数量
                byte[] byOption; // 可选域数据
                int wOptionlen; // 可选域长度
                cOptionNum = bytePkg[ofst++];
                // Each option is a tag byte, a two-byte length and data; the data is copied and
                // dropped. Example: an option of length 3 advances the offset by 1 + 2 + 3 = 6.
                for (int i = 0; i < cOptionNum; i++) {
                    byte tag = bytePkg[ofst++]; // 可选域标识
                    wOptionlen = PkgTools.getShortData(bytePkg, ofst);
                    ofst += 2;
                    byOption = new byte[wOptionlen];
                    PkgTools.copyData(byOption, 0, bytePkg, ofst, wOptionlen);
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
        // Body: friend uin and a result byte. Result 153 carries nothing more, 0 carries an allow
        // byte, any other result a one-byte length (read as 0..255) and a message text. Returns
        // true unless reading runs past the body.
        boolean r = true;
        int ofst = 0;
        try {
            FriendValidateInfoMsg msgPkg = (FriendValidateInfoMsg) msg;
            msgPkg.friendUin = PkgTools.getLongData(bytePkg, ofst);
            ofst += 4;
            msgPkg.cResult = bytePkg[ofst];
            ofst++;
            // Masked so 153 matches; as a signed byte it would read -103.
            int iResult = msgPkg.cResult & 0xff;
            switch (iResult) {
            case 153:
                break;
            case 0:
                msgPkg.cAllow = bytePkg[ofst];
                break;
            default:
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
        // Sub-command 1: the next friend position, a flag count, then entries of a four-byte uin
        // and cFlagCount flag bytes up to the body end. Sub-command 2: one uin and all remaining
        // bytes as its flags. Other sub-commands, a negative flag count and exceptions return
        // false.
        boolean r = false;
        try {
            int ofst = 0;
            FriendFlagExEchoMsg msgPkg = (FriendFlagExEchoMsg) msg;
            msgPkg.cSubCmd = bytePkg[ofst];
            ofst++;
            switch (msgPkg.cSubCmd) {
            case 1:
                msgPkg.wNextFriendPos = PkgTools.getShortData(bytePkg, ofst);
                ofst += 2;
                msgPkg.cFlagCount = bytePkg[ofst];
                ofst++;
                if (msgPkg.cFlagCount < 0) {
                    break;
                }

                // 每项为4字节号码加 cFlagCount 个标志字节
                int num=0;
                // Counts entries by stepping 4 + cFlagCount bytes until the end. Example: a
                // 14-byte body with entries from offset 4 and cFlagCount 1 steps to 9 then 14, so
                // num is 2.
                for (int ff=ofst ; ff<  bytePkg.length;) {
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
                int len = bytePkg.length-ofst;
                // An existing flagSingle is reused and filled with len bytes, so it must be at
                // least that long.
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
        return r;
    }



	
	/***
	 * 登陆返回解析
	 * 
	 * @param msg
	 * @param bytePkg
	 * @return
	 */
	private boolean analyzeLoginPkg(ImMsg msg, byte[] bytePkg) {
		// Reply 0 carries 46 fixed bytes (client IP, port, last list change time, hello and list
		// intervals, 32-byte signature), an optional 4-byte short key, then an option count with
		// tag-length-data options. Reply 2 is a redirect, 12 a two-byte days-left value, 3 and 4
		// an error text. Other codes parse nothing and still return true.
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

				// The short key is taken only when at least 4 bytes follow the signature; the
				// option count byte must still follow it.
				if (iOffset + 4 <= bytePkg.length) {
					msgPkg.byteArrShortKey = new byte[4];
					PkgTools.getBytesData(bytePkg, iOffset,
							msgPkg.byteArrShortKey, 4);
					iOffset += 4;
				}

				byte cOptionNum = bytePkg[iOffset]; // 可选域个数
				iOffset += 1;

				// Options 1 (only with length 4), 2, 3 and 4 are kept; other tags are read and
				// dropped. Each option's bytes are skipped by its length either way.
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
				PkgTools.copyData(msgPkg.wServerPort, 0, bytePkg, iOffset, 2);
				iOffset += 2;
			} else if (msgPkg.cReplyCode == 12) {
				msgPkg.wLeftDay = PkgTools.getShortData(bytePkg, iOffset);
				iOffset += 2;
			} else if (msgPkg.cReplyCode == 3
					|| msgPkg.cReplyCode == 4) {
				// The error text follows a two-byte length.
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

		// Hello replies have no parsed content.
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
		// Only reply code 0 is parsed; other codes return true with nothing filled.
		try {
			ListEchoMsg msgPkg = (ListEchoMsg) msg;

			if (msgPkg.cReplyCode == 0) {

				int iOffset = 0;
				// From version 1538 on, the body is a result byte, a sequence, a uin and 6-byte
				// entries; older versions send plain four-byte uins.
				if (msgPkg.wVer >= 1538) {
					msgPkg.cResult = bytePkg[iOffset];
					iOffset += 1;
					if (msgPkg.cResult == 0) {

						msgPkg.uSeq = PkgTools.getLongData(bytePkg, iOffset);
						iOffset += 4;
						msgPkg.uQQUin = PkgTools.getLongData(bytePkg, iOffset);
						iOffset += 4;
						int pkgBodySize = bytePkg.length;
						// The entry count comes from the body size, (length - 9) / 6. Example: a
						// 21-byte body gives 2 entries.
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
							// Keeps bits 2 to 5 of the flag byte. Example: 0x2C gives (0x2C >> 2)
							// & 0x0F = 11.
							msgPkg.cFlag[count] = (byte) ((temp >> 2) & 0x0F);
							iOffset += 1;
							count++;
						}
					}
				} else {
					// Older format: length / 4 uins, filled until the end of the body.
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
		// Scans a message for a picture reference, a shake marker or the leading video/audio
		// pattern. Only a picture returns true, after storing its file name in picName; the shake
		// and video/audio cases only set msgSubType. Exceptions are swallowed and count as no
		// picture. The name is built in this 100-byte buffer.
		byte[] sPICName = new byte[100];

		try {
			// Reference pattern compared against the first 14 message bytes by PkgTools.memcmp;
			// positions 14 to 19 are not used.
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
				// The scan steps over odd offsets, the second byte of each two-byte unit, and
				// remembers the last brace positions seen so far.
				if (0x7B == byMsg[i]) {
					iNameFirstPos = i;
				}
				if (0x7D == byMsg[i]) {
					iNameEndPos = i;
				}
				// A unit 0x13 followed by a unit 0x4C marks a picture; if both braces were not
				// seen before it, the scan gives up with false.
				if (0x0013 == byMsg[i] && i + 2 < byMsg.length
						&& 0x004C == byMsg[i + 2]) {
					// 解析图片名称
					if (0 == iNameEndPos || -1 == iNameFirstPos) {
						return b2long;
					}
					int iPos0x15 = -1;
					// Looks for the next unit 0x15, whose neighbours at +4 and +6 hold the picture
					// type letter and index letter; without one the method returns false.
					for (int tmpJ = i; tmpJ < byMsg.length; tmpJ += 2) {
						if (0x15 == byMsg[tmpJ]) {
							iPos0x15 = tmpJ;
							break;
						}
					}
					if (-1 == iPos0x15) {
						return false;
					}
					// Copies from the first byte of the opening-brace unit up to, but not
					// including, the last byte of the closing-brace unit.
					PkgTools.copyData(sPICName, 0, byMsg, iNameFirstPos - 1,
							iNameEndPos + 1 - iNameFirstPos);
					byte cPICType = byMsg[iPos0x15 + 4];
					byte cPICIndex = byMsg[iPos0x15 + 6];

					// The closing brace's second byte becomes the index converted from a letter to
					// a digit ('A' becomes '0', 'C' becomes '2'); then '.' and the three extension
					// letters fill the second bytes of the following units.
					sPICName[iNameEndPos + 1 - iNameFirstPos] = (byte) (cPICIndex
							- 'A' + '0');
					sPICName[iNameEndPos + 1 - iNameFirstPos + 2] = '.';
					// Type letter A gives jpg, C gif, D bmp; any other letter leaves the extension
					// blank.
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

					// The shake marker is a unit 0x15 followed by 0x33; the scan stops there
					// without reporting a picture.
					break;
				} else if (PkgTools.memcmp(VideoAudioByte, byMsg, 14)) {
					// 视频音频
					msgPkg.msgSubType = 3;

					// The video/audio check compares the start of the message, so it matches on
					// the first iteration that reaches it.
					break;
				}
				// 0x0047文字
				if (i + 2 < byMsg.length && 0x0047 == byMsg[i + 2]) {
					// A following unit 0x47 ends the scan.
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
		// Only reply code 0 is parsed. The message head is the type (two bytes above version 1537,
		// one byte otherwise), a four-byte send time from version 1541, the sender uin and a
		// two-byte length; with VERSION 0x608 (1544) that is 12 bytes. The return value says
		// whether the message is delivered: ignored types, pictures and online pictures return
		// false, which makes analyzePkg return null.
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
				// Mobile message with a uin: status, uin, face, length-prefixed nick, gender, and
				// a length-prefixed text trimmed of surrounding whitespace.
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
					// Strips a leading 86 or +86 from the number. Example: '8612345' becomes
					// '12345'; '+8612345' fails the first test and loses three characters in the
					// second.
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

				// Text-type messages. Those from uin 9999 return false at once; the rest are
				// passed to parseMsgForPic, and a picture result is not delivered.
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

					// Plain text is delivered unless it contains an online-picture marker; subtype
					// 1 (set by parseMsgForPic) is delivered with no text; other subtypes are
					// dropped.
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

				// Recognised but ignored types: b2long stays false.
				case 13:
				case 14:
				case 43:
				case 149:
					break;
				// Delivered with no fields read.
				case 18:
					b2long = true;
					break;
				// Action messages: only main type 5 with sub type 0 is read, giving title, content
				// and URL, each after a two-byte length; other combinations return false.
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

						// Skips the five trailing bytes; iOffset is not used after this.
						iOffset = iOffset + 4 + 1;
						b2long = true;
					}

					break;

				// Member-management notices: group code, group type, member uin and operation
				// type; operations 1 and 3 add an admin uin and admin name, and a length-prefixed
				// email signature follows in every case.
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

				// Ignored notice types.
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
				// Space messages: only type 2 with sys type 1 is read (uin, content, URL); others
				// return false.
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
				// Temporary dialog: a C2C info block of the declared length follows its two-byte
				// length; inside are version, C2C type, service type, 8 skipped bytes and two
				// length-prefixed signatures.
				case 140: // 临时会话消息
					msgPkg.pTempDialogMsg.wC2CInfoLen = PkgTools
							.getShortData(byteMsg, iOffset);
					iOffset += 2;
					// Start of the info block, used below to jump past it by its declared length.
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
					// After the info block comes a length-prefixed message info that is skipped,
					// then the fixed C2CMsgHead.
					short msgInfoLen = PkgTools.getShortData(byteMsg, iOffset);
					iOffset += 2;

					// 跳过消息信息
					iOffset = iOffset + msgInfoLen;
					// C2CMsgHead is filled in place, using the array's own length.
					PkgTools.getBytesData(byteMsg, iOffset,
							msgPkg.pTempDialogMsg.C2CMsgHead,
							msgPkg.pTempDialogMsg.C2CMsgHead.length);
					iOffset += msgPkg.pTempDialogMsg.C2CMsgHead.length;

					// Everything after the fixed head is the message text.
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

		// With reply 0, reads the uin and its new two-byte status; other reply codes return true
		// with nothing filled.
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

	//解析资料回包，wLevel 决定包内字段的多少
	private boolean analyzeGetInfoPkg(ImMsg msg,byte[] bytePkg)
	{
		// Reply fields depend on wLevel: 1 gives uin and nick, 2 adds face, age, gender and
		// province, 3 gives the full profile. Any other level or a non-zero reply code returns
		// false.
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
					byte[] temp = new byte[msgPkg.wNickLength];
					PkgTools.getBytesData(bytePkg,offset,temp,msgPkg.wNickLength);
					msgPkg.sNick = PkgTools.byte2Unicode(temp);
					// Absolute offset: 2 (level) + 4 (uin) + 2 (length) + nick.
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
					// Absolute offset 14 = 2 + 4 + 2 + 2 + 2 + 2 fixed bytes before the nick.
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
					// Constellation and zodiac values outside 0..12 are stored as 0.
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
	 * Sub-command and result bytes come first; only sub-command 3 has more: a next-begin uin, then
	 * entries of uin, sequence and a length-prefixed status. A first pass counts the entries, the
	 * second fills the arrays. Other sub-commands return true with just the two bytes.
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
				tmp += 4;
				// Counting pass: each entry takes 4 + 4 + 2 + length bytes. Example: a 4-byte
				// status makes a 14-byte entry. A negative length throws and is caught, giving
				// false.
				while(tmp<bytePkg.length)
				{
					tmp += 4;
					tmp += 4;
					short shLen = PkgTools.getShortData(bytePkg, tmp);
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
					// A zero length leaves that status null.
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
			r = false;
		}
		return r;
	}
	
	/**
	 * Reply 0 holds back-to-back entries: uin, face, age, gender (10 bytes), a length-prefixed
	 * nick and a length-prefixed province. Entries are counted first and then parsed. Other reply
	 * codes return true with no arrays.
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
					// Counting pass: skips the 10 fixed bytes and both strings. Example: a 6-byte
					// nick and a 4-byte province make a 24-byte entry. A negative length throws
					// and yields false.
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
		// Reply 0: type, body reply code, a 16-byte session key, a one-byte signature length and
		// the signature.
		boolean r = false;
		try
		{
			GetSigEchoMsg msgPkg = (GetSigEchoMsg)msg;
			if((msgPkg.cReplyCode)==0)
			{
				int offset = 0;
				msgPkg.cType = bytePkg[offset++];
				msgPkg.cReplyCodeBody = bytePkg[offset++];
				msgPkg.sessionKey = new byte[16];
				PkgTools.getBytesData(bytePkg,offset,msgPkg.sessionKey,16);
				offset+=16;
				byte cSignatureLen = bytePkg[offset];
				offset++;
				// Masked so lengths 128..255 stay positive; 0xC8 reads as 200.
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
	 * Body: next friend position, count, then per friend uin, level, face, age, gender, a one-byte
	 * nick length and the nick. With a count of zero or less the arrays are left untouched and
	 * true is returned.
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

	/**
	 * Reads the group sub-command and result bytes. Only result 0 with sub-command 4, 11 or 12
	 * produces a message, of a sub-class picked here; the other listed sub-commands, unknown ones
	 * and non-zero results return null. On success the head is copied from msg and the result and
	 * sub-command are stored.
	 */
	public GrpEchoMsg anlyzGrpMsgPkg(ImMsg msg, byte[] bytePkg) {
		GrpEchoMsg myMsg = null;
		try {
			boolean bTest = false;
			myMsg = new GrpEchoMsg();

			int idx = 0;
			final byte bSubCmd = bytePkg[idx++];
			final byte bCode = bytePkg[idx++];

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
				// For non-zero results the text after the two leading bytes goes into sErrorInfo
				// before the message is discarded.
				final int msgLen = bytePkg.length - 1 - 1;
				final byte[] bytesInfo = new byte[msgLen];
				PkgTools.getBytesData(bytePkg, idx, bytesInfo, msgLen);
				myMsg.sErrorInfo = PkgTools.byte2Unicode(bytesInfo);
				bTest = false;
			}

			if (bTest) {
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
	 * After the two leading bytes: group uin, code, type, owner, option, class, info sequence,
	 * then a length-prefixed name, a face word, a length-prefixed memo and finger memo, then
	 * 5-byte member entries (uin and flag) up to the end.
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

			int uinCnt = 0;
			int tmpIdx = idx;
			// Counts 5-byte entries until the end. Example: 15 remaining bytes give 3 members.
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
	 * After the two leading bytes: group uin, an interval byte, then four-byte uins up to the body
	 * end.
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
	 * After the two leading bytes and the group uin: entries of uin, face, age, gender (8 bytes),
	 * a length-prefixed nick and a four-byte flag.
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
			// Counting pass: 8 + 2 + nick + 4 bytes per entry. Example: a 6-byte nick makes a
			// 20-byte entry.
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
	 * Sub-protocol 1 is the upload result. Sub-protocol 0 is an end flag followed by entries; 3 is
	 * one entry right after the sub-protocol byte. An entry is uin, gender, then seven
	 * length-prefixed strings: real name, mobile, phone, address, email, postcode, memo. Other
	 * sub-protocols return true with nothing else read.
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

						// Counting pass: 5 fixed bytes and seven strings per entry. Example: all
						// strings empty make a 19-byte entry.
						while (tmpIdx < bytePkg.length) {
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
	 * Reads the sub-command (as 0..255) and result, then per sub-command: 12 gives sequence and
	 * group number, 16 the sequence, 27 sequence, number and group sequence, 29 sequence, number
	 * and name length, 31 sequence, flag and the group list, 170 nothing. Non-zero results keep
	 * only the two bytes; unknown sub-commands return false.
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

							int tmpIdx = idx;
							uinCnt = 0;
							// Counting pass over group entries: number byte, sequence byte and a
							// length-prefixed name. Example: a 6-byte name makes a 10-byte entry.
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
	 * Count, then per result uin, gender, age, face, a length-prefixed nick and a province byte;
	 * an empty nick stays null. Example: a 4-byte nick makes a 15-byte entry.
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
	 * Keep byte and count, then 38-byte records: uin, type, IP, port, status, protocol, a 16-byte
	 * C2C key, level, a two-byte sequence and a refresh byte. Returns true only when the count is
	 * positive, so an empty reply makes analyzePkg return null.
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

	/**
	 * Result, the sender's remaining count, sender status and a length-prefixed server reply; then
	 * GSM results (40-byte number, result, status) and uin results (uin, result, status). Both
	 * loops stop early when too few bytes remain, leaving later array slots at their defaults.
	 */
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

			// Absolute offset 8 = 1 + 4 + 1 + 2 fixed bytes before the reply text.
			idx = 8;
			idx += myMsg.wSvrReplyLen;

			myMsg.charGsmCount = bytePkg[idx++];

			if (myMsg.charGsmCount > 0) {
				myMsg.sGsmNo = new String[myMsg.charGsmCount];
				myMsg.charGsmResult = new byte[myMsg.charGsmCount];
				myMsg.charGsmStatus = new byte[myMsg.charGsmCount];
				by = new byte[40];
				// Each GSM result needs 42 bytes: the number field, a result byte and a status
				// byte.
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
				// Each uin result needs 6 bytes.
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
	 * After the CC head, offset 46 holds a four-byte text sequence and a type byte; for any type
	 * except 5 the rest of the body is decoded as the text.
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
			// Type 5 messages leave sCCTxtMsg unset.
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

	/**
	 * Decodes the six-byte prefix (sender uin, CC length) and the CC head that follows: versions,
	 * from and to uin, 16-byte session key, command, sequence, time, face and last change time.
	 * Returns 46, the offset where the CC payload starts. msg.sessionKey must already be allocated
	 * with room for 16 bytes.
	 */
	public int parseCCHead(CCMsg msgPkg, byte[] data) {
		int cursor = 0;
		CCHead msg = (CCHead) msgPkg;
		// Read first, directly at offset 32, before the cursor walks the prefix.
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
		// Copies into the existing sessionKey array.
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
		// 46 = 6-byte prefix + 40-byte CC head.
		return cursor;
	}

	// *********验证码******************************************************************************************

	public byte[] makeValidateCode(long from, short seq, byte cSubCmd,
			String code) {
		// Sends a validation code: sub-command byte, two-byte length and the encoded code, under
		// command 119.
		byte[] byteCode = PkgTools.Unicode2Byte(code);
		int len = byteCode.length;
		int bodylen = len + 3;
		byte[] buf = new byte[bodylen];
		int offset = 0;
		buf[offset] = cSubCmd;
		offset++;
		PkgTools.Word2Byte(buf, offset, (short) len);
		offset += 2;
		PkgTools.copyData(buf, offset, byteCode, len);
		offset += len;
		byte[] pkg = makeImPkg(from, seq, (short) 119, bodylen, buf);
		return pkg;
	}

	/**
	 * Every read is guarded by fits, so a short body returns false instead of throwing.
	 * Sub-command 1 carries a note and a picture, sub-command 2 a result, where result 1 adds a
	 * new picture; other sub-commands return false.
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
			if (msg.cResult == (byte) 0x00) {// 验证成功

			} else if (msg.cResult == (byte) 0x01) {// 验证失败
				if (!fits(bytePkg, offset, 2))
					return false;
				msg.wVerifyCodePicLen = PkgTools.getShortData(bytePkg, offset);
				offset += 2;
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
	 * True when len bytes starting at offset lie inside data. Comparing offset with length - len
	 * avoids overflow of offset + len. Example: with 10 bytes and offset 8, len 2 fits and len 3
	 * does not.
	 */
	private static boolean fits(byte[] data, int offset, int len) {
		return data != null && len >= 0 && offset >= 0
				&& offset <= data.length - len;
	}

	// ************根据nick查找finger

	/** 根据nick查找finger回复包 */
	private boolean analyzeFingerByNick(ImMsg msgPkg, byte[] bytePkg) {
		// Count, then per result uin, a length-prefixed nick, a length-prefixed province and a
		// face; zero-length strings stay null.
		FingerByNickEcho msg = (FingerByNickEcho) msgPkg;
		try {
			if (bytePkg == null || bytePkg.length < 1)
				return false;
			int offset = 0;
			msg.wNum = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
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

	/**
	 * One sub-command byte sent under 0x0079 (CMD_MAIL_INFO).
	 */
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
		// Needs at least 9 bytes: type, unread count and new count. Type 2 adds a mail id, a
		// folder id and four length-prefixed texts (nick, sender mail, title, summary), each
		// bounds-checked before it is read.
		int offset = 0;
		QMailInfoEcho msgPkg = (QMailInfoEcho) msg;
		if (!fits(bytePkg, offset, 9))
			return false;
		msgPkg.cType = bytePkg[offset];
		offset++;
		msgPkg.unRead = PkgTools.getLongData(bytePkg, offset);
		offset += 4;
		msgPkg.newNum = PkgTools.getLongData(bytePkg, offset);
		offset += 4;

		if (msgPkg.cType == 2) {// 2是额外的信息
			if (!fits(bytePkg, offset, 2))
				return false;
			short len = PkgTools.getShortData(bytePkg, offset);
			offset += 2;
			// Checks the id plus the two-byte folder id that follows it.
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
        // Needs non-empty user type, uin and image type arrays, each at least as long as dwDstUin.
        // Body: command word 6, version 1, 4 reserved zero bytes, the user count, then 6 bytes per
        // user. Example: 3 users give 8 + 18 = 26 bytes.
        if (cUserType == null || 0 == cUserType.length || dwDstUin == null
                || 0 == dwDstUin.length)
            return null;
        if (cGetImageType == null || 0 == cGetImageType.length)
            return null;

        byte num = (byte) dwDstUin.length;
        int len = 8 + num * (1 + 4 + 1);
        int offset = 0;
        byte[] body = new byte[len];

        PkgTools.Word2Byte(body, offset, (short) 6);// Command
        offset += 2;
        body[offset++] = 1; // Vesion
        offset += 4;// reserve
        body[offset++] = num;// user number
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
		// The header mirrors the request: sub-command word, version (must be 1, otherwise false),
		// 4 reserved bytes and result. For sub-command 6 with result 0: per user uin, timestamp
		// and image count, then each image's type, hash, flag and file type; then a signature, two
		// download IPs and the next uin. Result 1 carries an error type and text. Other
		// sub-commands return true after the header.
		try {
			CustomFaceItem customFaceItem = (CustomFaceItem) msg;
			int offset = 0;
			customFaceItem.wSubCmd = PkgTools.getShortData(data, offset);
			offset += 2;
			customFaceItem.cMsgVerion = data[offset];
			offset++;
			if (customFaceItem.cMsgVerion != 1)
				return false;
			offset += 4;// Reserve
			customFaceItem.cResult = data[offset];
			offset++;
			byte[] tmp;
			switch (customFaceItem.wSubCmd) {
			case 0x06:
				if (customFaceItem.cResult == 0) {
					customFaceItem.cUserNum = data[offset];
					offset++;
					if (customFaceItem.cUserNum > 0) {
						customFaceItem.dwUinBodyArr = new long[customFaceItem.cUserNum];
						customFaceItem.dwTimestamp = new long[customFaceItem.cUserNum];
						customFaceItem.wImageNum = new short[customFaceItem.cUserNum];
						// Per-image arrays start empty and grow as users are read.
						customFaceItem.cImageType = new byte[0];
						customFaceItem.cstrHashArr = new String[0];
						customFaceItem.dwFlagArr = new long[0];
						customFaceItem.cFileType = new byte[0];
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
								// Each user's images follow the earlier users' ones in the per-image
								// arrays, so the first user's first image stays at index 0.
								int base = customFaceItem.cImageType.length;
								// Example: a first user with 2 images fills indexes 0 and 1; a
								// second user with 1 image grows the arrays to 3 and fills index
								// 2.
								int total = base + customFaceItem.wImageNum[i];
								customFaceItem.cImageType = Arrays.copyOf(customFaceItem.cImageType, total);
								byte[] cstrHashLen = new byte[customFaceItem.wImageNum[i]];
								customFaceItem.cstrHashArr = Arrays.copyOf(customFaceItem.cstrHashArr, total);
								customFaceItem.dwFlagArr = Arrays.copyOf(customFaceItem.dwFlagArr, total);
								customFaceItem.cFileType = Arrays.copyOf(customFaceItem.cFileType, total);
								for (int j = 0; j < customFaceItem.wImageNum[i]; j++) {
									customFaceItem.cImageType[base + j] = data[offset];
									offset++;
									cstrHashLen[j] = data[offset];
									offset++;
									// A zero or negative hash length leaves that hash null.
									if (cstrHashLen[j] > 0) {
										tmp = new byte[cstrHashLen[j]];
										PkgTools.getBytesData(data, offset, tmp,
												cstrHashLen[j]);
										offset += cstrHashLen[j];
										customFaceItem.cstrHashArr[base + j] = PkgTools
												.utf8Byte2String(tmp, 0,
														cstrHashLen[j]);
									}
									customFaceItem.dwFlagArr[base + j] = PkgTools
											.getLongData(data, offset);
									offset += 4;
									customFaceItem.cFileType[base + j] = data[offset];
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
						// The signature is kept as a hex string of its bytes.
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
		// A null or empty uin list gives null. Body: sub-command, own uin, a two-byte count and
		// four bytes per uin. The own-uin field comes from QQ.getSelfUin(), not from the from
		// argument.
		if(null==uin||uin.length<=0){
			return null;
		}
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
		// Like makeGetMQQIngInfoPkg but without the own-uin field: sub-command, count and uins,
		// under 0x83.
		if(null==uin||uin.length<=0){
			return null;
		}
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
	
	
	/**
	 * Sends setting as two-byte pairs after a pair count; an odd trailing byte is left out.
	 * Example: 5 bytes give 2 pairs and a 5-byte body. Null or empty input gives null.
	 */
	public byte[] makeClientSettingPkg(long from, short seq, byte[] setting) {
        if (null == setting || setting.length <= 0) {
            return null;
        }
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

	/**
	 * Sub-command, interval and result; result 0 adds a uin and a count of (uin, status) pairs.
	 * Non-zero results return false.
	 */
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
			if (msgPkg.cResult == 0) {// 处理
				msgPkg.uUin = PkgTools.getLongData(bytePkg, offset);
				offset += 4;
				msgPkg.shUinNum = PkgTools.getShortData(bytePkg, offset);
				offset += 2;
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
		// Sub-command and count; the arrays are sized by the count. Sub-command 1 entries are
		// command, result, uin and level (10 bytes); sub-command 2 entries are uin and result (5
		// bytes). Other sub-commands leave the arrays zero and return true.
		try {	
			int offset = 0;
            MQQInfoEchoMsg msgPkg = (MQQInfoEchoMsg) msg;
			msgPkg.cSubCmd = bytePkg[offset];
			offset += 1;

			msgPkg.num = PkgTools.getShortData(bytePkg, offset);
			offset += 2;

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
		// Count byte, then entries of a type byte, a two-byte length and a value; lengths 1, 2 and
		// 4 are read into lValue. A zero count returns true with empty arrays.
		try {
			int offset = 0;
            ProfileEchoMsg msgPkg = (ProfileEchoMsg) msg;
			// 1个字节的该包返回最新资料数量
			msgPkg.cNum = bytePkg[offset];
			offset += 1;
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
		// Count byte, then per entry an id byte and a four-byte timestamp; timeStamp needs an
		// entry for each id.
		int len = 1 + ids.length*5;
		int offset = 0;
		byte[] body = new byte[len];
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
		// Fixed 5-byte body: type 1, feed type 5, two-byte app id 1 and a zero size byte, under
		// 0x8E. Replies with that command are parsed by analyzeGetProfile.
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
		// Sub-command and a four-byte time under 0x88; the reply holds a sub-command and a result
		// byte.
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
		// Reads sub-command and result; a body shorter than 2 bytes returns false.
		int offset = 0;
		try{
            UpdateProfileEchoMsg msgPkg = (UpdateProfileEchoMsg) msg;
		msgPkg.cSubCmd = bytePkg[offset];
		offset+=1;
		msgPkg.cResult = bytePkg[offset];
		offset+=1;
		}catch(Exception e){
			return false;
		}
		return true;
	}



  	/**
	   *
	   * @param uin
	   * @param seq
	   * @param count
	   * @param cSend 每条消息的转发类型
	   * @param friendUin
	   * @param message
	   * @return
	   */
	public byte[] makeUploadMsgPkg(long uin, short seq,int count,byte[] cSend,long friendUin,String[] message){

		// Each message costs 7 bytes of overhead (send type, friend uin, two-byte length) plus its
		// encoding, after one count byte. Example: two messages of 4 and 6 bytes give 1 + 14 + 10
		// = 25 bytes. cSend and message need at least count entries, and every message goes to the
		// same friendUin.
		int pkgLen = 1 + 7*count;
		byte bymsg[][] = new byte[count][];

		//计算总包长
		for(int i=0;i<count;i++){
			bymsg[i] = PkgTools.Unicode2Byte(message[i]);
			pkgLen += bymsg[i].length;
		}
		byte bBuffer[] = new byte[pkgLen];
		int offset = 0;
		//填充包内容
		bBuffer[offset] = (byte)count;
		offset += 1;
		for(int i=0;i<count;i++){
			bBuffer[offset] = cSend[i];
			offset += 1;
			PkgTools.DWord2Byte(bBuffer, offset, friendUin);
			offset += 4;
			PkgTools.Word2Byte(bBuffer, offset, (short)bymsg[i].length);
			offset += 2;
			PkgTools.copyData(bBuffer, offset, bymsg[i], bymsg[i].length);
			offset += bymsg[i].length;
		}
		return makeImPkg(uin,seq,(short) 133,bBuffer.length,bBuffer);
	}


	/**
	 * 解析临时聊天的相应包
	 * @param msg
	 * @param bytePkg
	 * @return
	 */
	public boolean analyzeTempTalkMsg(ImMsg msg,byte bytePkg[]){

		// Result byte; results 1 to 6 carry the rest of the body as a trimmed error text, other
		// results leave strError alone. True unless reading throws.
		boolean rt = false;

		try{
			TempTalkMsgEcho msgPkg = (TempTalkMsgEcho)msg;

			int offset = 0;
			msgPkg.cResult = bytePkg[offset];
			offset += 1;

			if(msgPkg.cResult==0)//成功
			{

			}else if(msgPkg.cResult>=1 && msgPkg.cResult<=6)//失败
			{
				//根据错误码填充错误原因
				int remainlen = bytePkg.length-offset;
				byte[] temp = new byte[remainlen];
				PkgTools.getBytesData(bytePkg, offset, temp, remainlen);
				msgPkg.strError = PkgTools.byte2Unicode(temp).trim();
			}else if(msgPkg.cResult==7)
			{

			}else//未知错误
			{

			}
			rt = true;
		}catch(Exception e){

		}
		return rt;
	}


	/**
	 *
	 * @param uin
	 * @param seq
	 * @return
	 */
	public byte[] makeFrugalModePkg(long uin, short seq) {
		// An empty array counts as no body in makeImPkg, so this is a bare 15-byte packet.
		return makeImPkg(uin,seq,(short) 138,0,new byte[0]);
	}

	/**
	 *
	 * @param uin
	 * @param seq
	 * @param cMsgNum
	 * @return
	 */
	public byte[] makeFrugalGetMsgPkg(long uin, short seq,byte cMsgNum ) {
		// A single byte: the number of messages to fetch.
		byte bybuf[] = new byte[1];
		bybuf[0] = cMsgNum;
		return makeImPkg(uin,seq,(short) 139,bybuf.length,bybuf);
	}

  /*
   *精简版登录包 
   */
  public byte[] makeFrugalLiteLoginPkg(long uin, short seq, byte[] dwSid,
      byte[] key ,String password, short wLoginStatus,long[] groupMaskList,byte[] msgMaskList ) {

    //计算各可选字段的个数
    byte cOptionNum = 0;
    // Lite login body: dwSid (the size assumes 4 bytes), an option count, then tag-length-data
    // options: 1 session key, 2 password MD5, 3 login status when not negative, 4 group masks, 5
    // message masks (only for an even, non-empty list) and 6 client version, which is always
    // present. Options are counted and sized first and then built in the same order. Example: a
    // 16-byte key, status 0 and nothing else give 5 + 19 + 5 + 5 = 34 bytes.
    int bodylen = 4 + 1;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      cOptionNum++;
      bodylen += 3 + key.length;
    }

    //可选字段0x02: 密码的md5
    byte[] md5pswd =null;
    if(password!=null&&password.length()>0) {
      md5pswd = MD5.toMD5Byte(password);
      cOptionNum++;
      bodylen += 3 + md5pswd.length;
    }

    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      cOptionNum++;
      bodylen += 5;
    }

    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      cOptionNum++;
      bodylen += 6 + groupMaskList.length*4;
    }

    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      cOptionNum++;
      bodylen += 4 + msgMaskList.length;
    }

    //可选字段0x06：客户端版本
    cOptionNum++;
    bodylen += 5;

    //设置各字段的长度
    byte data[][] = new byte[cOptionNum][];

    int op_i = 0;
    int opoffset = 0;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      data[op_i] = new byte[key.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)key.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, key, key.length);
      op_i++;
    }

    //可选字段0x02: 密码的md5
    if(md5pswd!=null&&md5pswd.length>0) {
      data[op_i] = new byte[md5pswd.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x02;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)md5pswd.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, md5pswd, md5pswd.length);
      op_i++;
    }

    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      data[op_i] = new byte[5];
      opoffset = 0;
      data[op_i][opoffset] = 0x03;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
      opoffset += 2;
      PkgTools.Word2Byte(data[op_i], opoffset, wLoginStatus);
      op_i++;
    }

    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      int groupNum = groupMaskList.length;
      data[op_i] = new byte[6+4*groupNum];
      opoffset = 0;
      data[op_i][opoffset] = 0x04;
      opoffset += 1;
      // Length field 4n + 3 covers a sub-byte 1, a two-byte count and the codes; the whole option,
      // with tag and length, is 6 + 4n bytes.
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (4*groupNum+3));
      opoffset += 2;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)groupNum);
      opoffset += 2;
      for(int i=0;i<groupNum;i++)
      {
        PkgTools.DWord2Byte(data[op_i], opoffset, groupMaskList[i]);
        opoffset += 4;
      }
      op_i++;
    }

    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      data[op_i] = new byte[4+msgMaskList.length];
      opoffset = 0;
      data[op_i][opoffset] = 0x05;
      opoffset += 1;
      // The length counts the pair-count byte plus the mask bytes; the pair count is half the list
      // length.
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (msgMaskList.length+1));
      opoffset += 2;
      data[op_i][opoffset] = (byte)(msgMaskList.length/2);
      opoffset += 1;
      PkgTools.copyData(data[op_i], opoffset, msgMaskList, msgMaskList.length);
      op_i++;
    }

    //可选字段0x06：客户端版本
    data[op_i] = new byte[5];
    opoffset = 0;
    data[op_i][opoffset] = 0x06;
    opoffset += 1;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
    opoffset += 2;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 9);

    //填充包内容
    int offset = 0;
    // Sent under command 140, which makeImPkg encrypts with the fixed key.
    byte bBuffer[] = new byte[bodylen];
    //填写sid
    PkgTools.copyData(bBuffer, offset, dwSid, dwSid.length);
    offset += dwSid.length;
    //填写可选字段数
    bBuffer[offset] = cOptionNum;
    offset += 1;
    // Copies the options in the order they were built, each with its tag and length.
    for(int i=0;i<cOptionNum;i++)
    {
      int len = data[i].length;
      PkgTools.copyData(bBuffer, offset, data[i], len);
      offset += len;
    }
    //返回打包后的
    return makeImPkg(uin,seq,(short) 140,bBuffer.length,bBuffer);
  }
  
  /**
   * Variant without the password option but with tag 7 (one byte, 2), tag 8 lite cookie, tag 9 sid
   * and tag 10 from QQ.getLc() in the platform charset. Options are written in tag order 1, 3, 4,
   * 5, 6, 7, 8, 9, 10, and the count and size sums include only the ones present.
   */
  public byte[] makeFrugalLiteLoginPkg(long uin, short seq, byte[] dwSid, byte[] sSid, byte[] sLiteCookie,
      byte[] key ,String password, short wLoginStatus,long[] groupMaskList,byte[] msgMaskList ) {

    //计算各可选字段的个数
    byte cOptionNum = 0;
    int bodylen = 4 + 1;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      cOptionNum++;
      bodylen += 3 + key.length;
    }
    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      cOptionNum++;
      bodylen += 5;
    }    
    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      cOptionNum++;
      bodylen += 6 + groupMaskList.length*4;
    }
    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      cOptionNum++;
      bodylen += 4 + msgMaskList.length;
    }
    //可选字段0x06：客户端版本
    cOptionNum++;
    bodylen += 5;
    //可选字段0x07：是否是轻量级登陆
    cOptionNum++;
    bodylen += 4;
    //可选字段0x08: lite cookie
    if ( sLiteCookie!=null && sLiteCookie.length>0 )
    {
      cOptionNum++;
      bodylen +=  3 + sLiteCookie.length;
    }
    //可选字段0x09: sid
    if ( sSid!=null && sSid.length>0 )
    {
      cOptionNum++;
      bodylen += 3 + sSid.length;
    }
    //可选字段0x0A: lc
    byte[] lc = null;
    // QQ.getLc() is called twice; the bytes come from the second call.
    if ( QQ.getLc()!=null ) lc = QQ.getLc().getBytes();
    if ( lc!=null && lc.length>0 )
    {
      cOptionNum++;
      bodylen += 3 + lc.length;
    }

    //设置各字段的长度
    byte data[][] = new byte[cOptionNum][];

    int op_i = 0;
    int opoffset = 0;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      data[op_i] = new byte[key.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)key.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, key, key.length);
      op_i++;
    }

    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      data[op_i] = new byte[5];
      opoffset = 0;
      data[op_i][opoffset] = 0x03;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
      opoffset += 2;
      PkgTools.Word2Byte(data[op_i], opoffset, wLoginStatus);
      op_i++;
    }

    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      int groupNum = groupMaskList.length;
      data[op_i] = new byte[6+4*groupNum];
      opoffset = 0;
      data[op_i][opoffset] = 0x04;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (4*groupNum+3));
      opoffset += 2;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)groupNum);
      opoffset += 2;
      for(int i=0;i<groupNum;i++)
      {
        PkgTools.DWord2Byte(data[op_i], opoffset, groupMaskList[i]);
        opoffset += 4;
      }
      op_i++;
    }

    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      data[op_i] = new byte[4+msgMaskList.length];
      opoffset = 0;
      data[op_i][opoffset] = 0x05;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (msgMaskList.length+1));
      opoffset += 2;
      data[op_i][opoffset] = (byte)(msgMaskList.length/2);
      opoffset += 1;
      PkgTools.copyData(data[op_i], opoffset, msgMaskList, msgMaskList.length);
      op_i++;
    }

    //可选字段0x06：客户端版本
    data[op_i] = new byte[5];
    opoffset = 0;
    data[op_i][opoffset] = 0x06;
    opoffset += 1;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
    opoffset += 2;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 9);
    op_i++;

    //可选字段0x07：是否是轻量级登陆
    data[op_i] = new byte[4];
    opoffset = 0;
    data[op_i][opoffset] = 0x07;
    opoffset += 1;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 1);
    opoffset += 2;
    data[op_i][opoffset] = 0x02;
    op_i++;

    
    //可选字段0x08: lite cookie
    if ( sLiteCookie!=null && sLiteCookie.length>0 )
    {
      data[op_i] = new byte[sLiteCookie.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x08;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)sLiteCookie.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, sLiteCookie, sLiteCookie.length);
      op_i++;
    }

    //可选字段0x09: sid
    if ( sSid!=null && sSid.length>0 )
    {
      data[op_i] = new byte[sSid.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x09;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)sSid.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, sSid, sSid.length);
      op_i++;
    }
    
    //可选字段0x0A: lc
    if ( lc!=null && lc.length>0 )
    {
      data[op_i] = new byte[lc.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x0A;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)lc.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, lc, lc.length);
      op_i++;
    }
    
    //填充包内容
    int offset = 0;
    byte bBuffer[] = new byte[bodylen];
    //填写sid
    PkgTools.copyData(bBuffer, offset, dwSid, dwSid.length);
    offset += dwSid.length;
    //填写可选字段数
    bBuffer[offset] = cOptionNum;
    offset += 1;
    for(int i=0;i<cOptionNum;i++)
    {
      int len = data[i].length;
      PkgTools.copyData(bBuffer, offset, data[i], len);
      offset += len;
    }
    //返回打包后的
    return makeImPkg(uin,seq,(short) 140,bBuffer.length,bBuffer);
  }


	/**
	 * Result byte, then a four-byte interval at offset 1.
	 */
	private boolean analyzeFrugalModePkg(ImMsg msg, byte[] bytePkg) {
		boolean rt = false;
		try{

				FrugalModeMsg msgPkg = (FrugalModeMsg)msg;
				msgPkg.cResult = bytePkg[0];
				msgPkg.dwInterval = PkgTools.getLongData(bytePkg, 1);

				rt = true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return rt;
	}

	/**
	 * Keeps the first body byte as the message count.
	 */
	private boolean analyzeFrugalGetMsgPkg(ImMsg msg, byte[] bytePkg) {
		boolean rt = false;
		try{

				FrugalModeMsg msgPkg = (FrugalModeMsg)msg;
				msgPkg.cMsgNum = bytePkg[0];

				rt = true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return rt;
	}

	/**
	 * Result byte; result 0 adds an option count and options. Type 1 with length 40 holds a
	 * 32-byte signature, a 4-byte short signature and a 4-byte sid; type 1 of another length is
	 * skipped; type 2 is the lite login cookie.
	 */
	private boolean analyzeFrugalLiteLoginPkg(ImMsg msg, byte[] bytePkg) {
		boolean rt = false;
		try{
				FrugalModeMsg msgPkg = (FrugalModeMsg)msg;
				int offset = 0;
				msgPkg.cResult = bytePkg[offset++];
				if ( msgPkg.cResult==0 ) { //成功
					byte cOptionNum = bytePkg[offset++];
					if ( cOptionNum>0 ) {
						//解析各可选字段
						for ( int i=0; i<cOptionNum; i++ ) {
							//可选字段类型
							byte cOptionType = bytePkg[offset++]; 
							int wOptionLen = PkgTools.getShortData(bytePkg,offset); offset+=2;

							if ( cOptionType==0x01 ) {
								//签名，长度 40
								if ( wOptionLen==40 ) {
									msgPkg.sSignature = new byte[32];
									PkgTools.getBytesData( bytePkg, offset, msgPkg.sSignature, 32 );
									offset += 32;
									msgPkg.sShortSig = new byte[4];
									PkgTools.getBytesData( bytePkg, offset, msgPkg.sShortSig, 4 );
									offset += 4;
									msgPkg.dwsid = new byte[4];
									PkgTools.getBytesData( bytePkg, offset, msgPkg.dwsid, 4 );
									offset += 4;
								}else {
									offset += wOptionLen;
								}
							}else if ( cOptionType==0x02 ) {
								//Lightweight Login Cookie
								byte[] sLiteCookie = new byte[wOptionLen];
								PkgTools.getBytesData( bytePkg, offset, sLiteCookie, wOptionLen ); offset += wOptionLen;
								msgPkg.sLiteCookie = sLiteCookie;
							}
						}
					}
				}
				rt = true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return rt;
	}


	/**
	 * Start-time byte, group index, group number, a one-byte name length and the name: 6 + name +
	 * 1 bytes under command 108.
	 */
	public byte[] makeModGroupNamePkg(long uin, short seq, byte cStartTime, long dwGroupIndex, byte cGroupNumber, String strNewGroupName ) {
		int offset = 0;
		int bodylen = 0;
		byte[] bNewGroup = PkgTools.Unicode2Byte(strNewGroupName);
		int cNameLen = bNewGroup.length;

		bodylen = 6+cNameLen+1;
		byte bBuffer[] = new byte[bodylen];

		bBuffer[offset] = cStartTime;
		offset += 1;
		PkgTools.DWord2Byte(bBuffer, offset, dwGroupIndex);
		offset += 4;
		bBuffer[offset] = cGroupNumber;
		offset += 1;
		bBuffer[offset] = (byte)cNameLen;
		offset += 1;
		PkgTools.copyData(bBuffer, offset, PkgTools.Unicode2Byte(strNewGroupName), cNameLen);

		return makeImPkg(uin,seq,(short) 108,bBuffer.length,bBuffer);
	}

	/**
	 * The same prefix without a name: start-time byte, group index and group number, 6 bytes.
	 */
	public byte[] makeDelGroupPkg(long uin, short seq, byte cStartTime, long dwGroupIndex, byte cGroupNumber ) {
		int offset = 0;
		int bodylen = 0;
		bodylen = 5+1;
		byte bBuffer[] = new byte[bodylen];

		bBuffer[offset] = cStartTime;
		offset += 1;
		PkgTools.DWord2Byte(bBuffer, offset, dwGroupIndex);
		offset += 4;
		bBuffer[offset] = cGroupNumber;

		return makeImPkg(uin,seq,(short) 108,bBuffer.length,bBuffer);
	}

	/**
	 * Start-time byte, group index, group count and the caller's packed group data, 6 + data
	 * length bytes.
	 */
	public byte[] makeModGroupSeqPkg(long uin, short seq, byte cStartTime, long dwGroupIndex, byte cGroupNums, byte[] sGroupsInfo ) {
		int offset = 0;
		int bodylen = 0;
		bodylen = 5 + sGroupsInfo.length + 1;
		byte bBuffer[] = new byte[bodylen];

		bBuffer[offset] = cStartTime;
		offset += 1;
		PkgTools.DWord2Byte(bBuffer, offset, dwGroupIndex);
		offset += 4;
		bBuffer[offset] = cGroupNums;
		offset += 1;
		PkgTools.copyData(bBuffer, offset, sGroupsInfo, sGroupsInfo.length);

		return makeImPkg(uin,seq,(short) 108,bBuffer.length,bBuffer);
	}
	

	/**
	 * Start byte, sequence, a two-byte friend count and the caller's packed friend data, 7 + data
	 * length bytes.
	 */
	public byte[] makeSwitchFriendsGroupPkg(long uin, short seq, byte cStart, long dwSeq, short wFriendNum, byte[] sFriends ) {
		int offset = 0;
		int bodyLen = 0;
		bodyLen = 7 + sFriends.length;
		byte buffer[] = new byte[bodyLen];

		buffer[offset] = cStart;
		offset += 1;
		PkgTools.DWord2Byte(buffer, offset, dwSeq);
		offset += 4;
		PkgTools.Word2Byte(buffer, offset, wFriendNum);
		offset += 2;
		PkgTools.copyData(buffer, offset, sFriends, sFriends.length);

		return makeImPkg( uin, seq, (short) 108, bodyLen, buffer );
	}

	/**
	 * The four-byte friend uin under command 145; the reply goes to analyzeFriendValidateInfoMsg.
	 */
	public byte[] makeGetFriendValidateInfoPkg(long uin, short seq, long dwFriendUin ) {
		int offSet = 0;
		byte bBuffer[] = new byte[4];

		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);

		return makeImPkg(uin,seq,(short) 145,bBuffer.length,bBuffer);
	}

	/**
	 * Sub-command 7, a zero two-byte app type and the friend uin, 7 bytes; a reply with
	 * sub-command 7 and result 0 carries the question text.
	 */
	public byte[] makeGetAddFriendQuestionPkg(long uin, short seq, long dwFriendUin ) {
		int offSet = 0;
		byte bBuffer[] = new byte[7];
		
		bBuffer[offSet] =  (byte) 0x07;
		offSet++;
		PkgTools.Word2Byte(bBuffer, offSet, (short)0);
		offSet += 2;
		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);

		return makeImPkg(uin,seq,(short) 146,bBuffer.length,bBuffer);
	}


	/**
	 * Sub-command 8, a zero app type, the friend uin, a one-byte answer length and the answer:
	 * cAnswerLen + 8 bytes, and bufAnswer needs cAnswerLen bytes. A reply with sub-command 8 and
	 * result 0 carries a question signature.
	 */
	public byte[] makeAnswerAddFriendQuestionPkg(long uin, short seq, long dwFriendUin, byte cAnswerLen, byte[] bufAnswer ) {
		int offSet = 0;
		byte bBuffer[] = new byte[cAnswerLen+8];

		bBuffer[offSet] =  (byte) 0x08;
		offSet++;
		PkgTools.Word2Byte(bBuffer, offSet, (short)0);
		offSet += 2;
		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);
		offSet += 4;
		bBuffer[offSet] = cAnswerLen;
		offSet++;
		PkgTools.copyData(bBuffer, offSet, bufAnswer, 0, cAnswerLen);
		
		return makeImPkg(uin,seq,(short) 146,bBuffer.length,bBuffer);
	}

	/**
	 * Type byte and friend uin, followed by addData when given: 5 bytes plus the extra data, under
	 * command 147.
	 */
	public byte[] makeNewAddFriendPkg(long bySelfUin, short seq,byte cType, long dwFriendUin, byte[] addData ) {

		int offSet = 0;
		int bodyLen = 5;
		if ( addData!=null ) bodyLen += addData.length;
		byte[] bBuffer = new byte[bodyLen];

		bBuffer[offSet] =  cType;
		offSet ++;
		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);
		offSet += 4;
		if ( addData!=null ) PkgTools.copyData(bBuffer, offSet, addData, addData.length);
		
		return makeImPkg(bySelfUin,seq,(short) 147,bBuffer.length,bBuffer);
	}

	/**
	 * Type, friend uin and result; a non-zero result adds a one-byte length (0..255) and a message
	 * text.
	 */
	private boolean analyzeNewAddFriendPkg(ImMsg msgPkg, byte[] bBodyData) {
		boolean rt = false;
		try{
			NewAddFriendMsg newAddFriendMsg = (NewAddFriendMsg)msgPkg;
			int offSet = 0;
			newAddFriendMsg.cType = bBodyData[offSet];
			offSet++;
			newAddFriendMsg.dwFriendUin = PkgTools.getLongData( bBodyData, offSet ); //4个字节
			offSet += 4;
			newAddFriendMsg.cResult = bBodyData[offSet];
			offSet++;
			switch ( newAddFriendMsg.cResult ) {
				case 0x00 :
					break;
				default :
					newAddFriendMsg.cMsgLen = bBodyData[offSet];
					offSet++;
					int tempLen = (newAddFriendMsg.cMsgLen&0xFF);
					byte[] tempBuf = new byte[tempLen];
					PkgTools.copyData(tempBuf, 0, bBodyData, offSet, tempLen);
					newAddFriendMsg.strMsg = PkgTools.byte2Unicode(tempBuf);
					break;
			}
			rt = true;
		}catch(Exception e){

		}
		return rt;
	}



    /**
     * 解析添加好友系统消息
     */
    private boolean analyzeAddFriendSysMsg(ImMsg msg, byte[] bytePkg) {
        // Sender uin and a two-byte type. 0x28 gives raw signature bytes, 0x29 a message, 0x2a an
        // allow flag, 0x2b a friend group id, 0x2c a message followed by a group id; each length
        // is one byte read as 0..255. Other types return true with only the first two fields.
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
        // Sub-command, two-byte app type and result. Sub-command 7 with result 0 gives the
        // question after a one-byte length; sub-command 8 with result 0 gives a question signature
        // with a two-byte length read as 0..65535.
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
		// Reads the result, the nick, the group message head (code, type, sender, sequence, time,
		// info sequence, length) and then the text. Messages whose sender equals selfUin return
		// false. The text skips its first 10 bytes, ends at the first 0x20 0x00 unit, and its
		// custom emoticons are replaced by checkAndDelSelfCustomEmo.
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
			
			// Only messages from other members are decoded; the user's own group card messages
			// give false.
			if (grpCardImMsg.sGroupMsg.dwSendUin != selfUin) {
	            int len = grpCardImMsg.sGroupMsg.wMsgLen;
	            int subOffset = 0;
	            byte[] msgContent = new byte[len];
	            PkgTools.copyData(msgContent, 0, bytePkg, offSet, len);
	
	            subOffset += 5 * 2;
	            // Text length after the 10-byte prefix, rounded down to an even number of bytes.
	            len -= 5 * 2;
	            if (len % 2 != 0) len--;
	
	            // 查找消息内容中的第一个空格，其后的内容不取
	            while (subOffset + 1 < grpCardImMsg.sGroupMsg.wMsgLen &&
	                    !(msgContent[subOffset] == 0x20 && msgContent[subOffset + 1] == 0x00))
	                subOffset += 2;
	            // If a space unit was found, the text is cut there. Example: wMsgLen 30 with the
	            // space at 18 keeps bytes 10..17, 8 bytes; without a space the scan ends at 30 and
	            // all 20 bytes are kept.
	            if (subOffset != msgContent.length)
	                len = subOffset - 5 * 2;
	
	            byte[] newMsgBytes = new byte[len];
	            subOffset = 5 * 2;
	            System.arraycopy(msgContent, subOffset, newMsgBytes, 0, len);
	
	            // 去除消息中的自定义表情
	            byte[] modifiedMsg = checkAndDelSelfCustomEmo(newMsgBytes);
	            grpCardImMsg.sGroupMsg.msgSubType = 0x00;
	            // msgSubType is set to 0 for every decoded card message.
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
        // Walks the text in two-byte units. A unit 0x00 0x15 whose fourth byte is 0x36 or 0x37
        // starts a custom emoticon; its length in units is the two decimal digits at bytes +7 and
        // +9, doubled to bytes, and it is replaced by strPicBytes. If any was replaced, a line
        // break and strTipBytes are appended. data must have an even length.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean bHasPic = false;
        for (int i = 0; i < data.length; ) {
            // 自定义表情的总长度
            int len = 0;
            // 判断是不是自定义表情
            if (data[i] == 0x00 && i + 9 < data.length && data[i + 1] == 0x15 &&
                    (data[i + 3] == 0x36 || data[i + 3] == 0x37)) {
                // Example: digits '1' and '2' give (1×10 + 2) × 2 = 24 bytes skipped.
                len = ((data[i + 7] - '0') * 10 + (data[i + 9] - '0')) * 2;
            }
            if (len > 0) {
                bHasPic = true;

                // Skips the whole emoticon, however many units it spans.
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

        // The appended line break is the two units 0x00 0x0D and 0x00 0x0A, followed by the tip.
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
        // The four-byte uin under command 154.
        int bodyLen = 4;
        byte[] body = new byte[bodyLen];
        PkgTools.DWord2Byte(body, 0, deluin);
        return makeImPkg(uin, seq, (short) 154, bodyLen, body);
    }

    /**
     * 解析反向删除好友的回应包
     */
    public boolean analyzeReverselyDelPkg(ImMsg msg, byte[] bytePkg) {
        // Result byte, then any remaining bytes decoded as the message.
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
        // Common prefix: sub-command, a four-byte result and a length-prefixed message.
        // Sub-command 1 adds space usage, file size, upload address, uuid, check key, an exists
        // flag and pack size; 2 adds nothing; 3 a paged file list; 6 a signature. Other
        // sub-commands return false.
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
                    // shCount entries follow; each is sender uin, length-prefixed uuid and URL
                    // (two-byte lengths), part and triple MD5 (one-byte lengths), a
                    // length-prefixed name, danger level, size, IP, port, lifetime and upload
                    // time.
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
        // Sub-command 6 with friend uin, VIP level and online level, 13 bytes; sub-command 6 of
        // the reply carries the signature.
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
        // Sub-command 1 body in the order listed below; sig, relationSig, partMD5 and triMD5 must
        // be non-null. Example: a 16-byte sig, an empty relation sig, a 10-byte name, two 16-byte
        // MD5s and a 20-byte path give 99 bytes.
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
        // Sub-command 2 with result, peer uin, a two-byte uuid length and the uuid; fileUUID needs
        // uuidLen bytes.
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
        // Sub-command 3 with query type 5, file sequence, begin and count, 8 bytes; the reply list
        // is parsed in case 3 of analyzeOfflineFileMsg.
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

    /**
     * Sub-command 3 with query type 6, zero sequence and begin, count 1, then the length-prefixed
     * uuid: 10 + uuid length bytes.
     */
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


    
  
    
    /**
     * After the CC head, 5 bytes are skipped, then come the sub-command and type. Sub-command 1
     * gives a signature (two-byte length), a uuid (one-byte length) and a note (two-byte length);
     * sub-command 2 gives a file name, size and a reserved word. Other sub-commands return false.
     */
    private boolean parseOLFileCCMsg(ImMsg msgPkg, byte[] bytePkg) {
		boolean r = false;
		try {
        	int offSet;
        	
        	OLFileCCMsg msg;
        	msg = (OLFileCCMsg) msgPkg;
        	
        	parseCCHead(msg, bytePkg);
        	
        	offSet = 46;

        	offSet += 5;

    		msg.cSubCmd = bytePkg[offSet];
    		offSet += 1;

    		msg.cType = bytePkg[offSet];
    		offSet += 1;

    		
    		switch (msg.cSubCmd) 
    		{
    		case 1:
    			msg.dSigLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;

    			msg.sSig = new byte[msg.dSigLen];
    			System.arraycopy(bytePkg, offSet, msg.sSig, 0, msg.dSigLen);
    			offSet += msg.dSigLen;

    			msg.cUUIDLen = bytePkg[offSet];
    			offSet += 1;

    			msg.sUUID = new byte[msg.cUUIDLen];
    			System.arraycopy(bytePkg, offSet, msg.sUUID, 0, msg.cUUIDLen);
    			offSet += msg.cUUIDLen;

    			msg.dNoteLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;
    			
    			msg.sNote = new byte[msg.dNoteLen];
    			System.arraycopy(bytePkg, offSet, msg.sNote, 0, msg.dNoteLen);
    			offSet += msg.dNoteLen;
    			r = true;
    			break;
    		case 2:
    			int fileNameLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;
    			
    			byte[] fileNamebuf = new byte[fileNameLen];
    			System.arraycopy(bytePkg, offSet, fileNamebuf, 0, fileNameLen);
    			offSet += fileNameLen;

    			msg.sFileName = PkgTools.byte2Unicode(fileNamebuf);
    			msg.dwFileSize = PkgTools.getLongData(bytePkg, offSet);
    			offSet += 4;

    			msg.dwReserved = PkgTools.getLongData(bytePkg, offSet);
    			offSet += 4;
    			r = true;
    			break;
    		}
		} catch (Exception e) {
		}
		return r;
	}
    
    /**
     * Total-pack byte at 46, then from 51 a two-byte type and a sub-type. Sub-types 1 and 5 give
     * file name, MD5, file type and size; 2 gives a reply byte and the MD5; 3 and 7 give only the
     * MD5. Other sub-types return true with the header fields.
     */
    private boolean parseOLFileInteractionCCMsg(ImMsg msgPkg, byte[] bytePkg) {
    	boolean r= false;
    	try{
        	int offSet;
        	
        	byte md5len;
        	
        	OLFileInteractionCCMsg olFileInteractionCCMsg;

        	olFileInteractionCCMsg = (OLFileInteractionCCMsg) msgPkg;
        	
        	parseCCHead(olFileInteractionCCMsg, bytePkg);
        	
        	offSet = 46;
    		
        	olFileInteractionCCMsg.cTotalPack = bytePkg[offSet];
    		offSet += 5;

    		olFileInteractionCCMsg.wType = PkgTools.getShortData(bytePkg, offSet);
    		offSet += 2;
    		
    		olFileInteractionCCMsg.cSubType = bytePkg[offSet];
    		offSet += 1;
    		
    		short fileNameLen;
    		
    		switch (olFileInteractionCCMsg.cSubType) 
    		{
    		case 1:
    		case 5:
    			
    			fileNameLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;
    			
    			olFileInteractionCCMsg.wsFileName = PkgTools.byte2Unicode(bytePkg, offSet, fileNameLen);
    			offSet += fileNameLen;
    			
    			md5len = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.cbFileMD5 = new byte[md5len];
    			System.arraycopy(bytePkg, offSet, olFileInteractionCCMsg.cbFileMD5, 0, md5len);
    			offSet += md5len;
    			
    			olFileInteractionCCMsg.cFileType = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.dwFileSize = PkgTools.getLongData(bytePkg, offSet);
    			offSet += 4;
    			break;
    		case 2:
    			
    			olFileInteractionCCMsg.cReply = bytePkg[offSet];
    			offSet += 1;
    			
    			md5len = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.cbFileMD5 = new byte[md5len];
    			System.arraycopy(bytePkg, offSet, olFileInteractionCCMsg.cbFileMD5, 0, md5len);
    			offSet += md5len;
    			
    			break;
    		case 3:

    		case 7:
    			md5len = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.cbFileMD5 = new byte[md5len];
    			System.arraycopy(bytePkg, offSet, olFileInteractionCCMsg.cbFileMD5, 0, md5len);
    			offSet += md5len;
    			
    			break;
    		}
    		r = true;
    	}catch (Exception e){
    	}
    	return r;
	}
    
    /**
     * True if the pair 0x00 0x16 appears at any byte position, aligned to units or not;
     * analyzeServerMsgPkg then drops the message.
     */
    private boolean isOLPicMsg(byte[] buf)
    {
    	for (int i = 0; i < buf.length-1; i++)
    	{
    		if (buf[i] == 0 && buf[i+1] == 0x16) 
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Replaces each offline picture block in the buffer with strOLPicBytes and appends
     * the collected picture parameters (uuid, size, type) after "wapOLPicParam=".
     * @param buf the raw message bytes
     * @return the decoded text, or null on a null buffer or a parse error
     */
    private String getOLPicNameAndPath(byte[] buf)
    {
    	if (buf == null)
    		return null;
    	
        int offSet = 0;
        int len;
        int counter = 0;
        StringBuffer sBuffer = new StringBuffer();
        StringBuffer sBuffer1 = new StringBuffer();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
        
	        while (offSet < buf.length)
	    	{
	    		if (buf[offSet] == 0 && buf[offSet+1] == 0x16)
	    		{	
	    			len = Integer.parseInt(PkgTools.byte2Unicode(buf, offSet+2, 6).trim());
	    			if (len <= 0)
	    			{
	    				return null;
	    			}

	    			byte chk = buf[offSet + 11];
	    			if (chk == 'A')
	    			{
	    				counter++;
	    				baos.write(strOLPicBytes);
	    				
		    			int fileSize =  Integer.parseInt(PkgTools.byte2Unicode(buf, offSet+14, 20).trim());

	    				byte fileType = (byte) (buf[offSet + 13] - 65);
		    			int uuidLen = Integer.parseInt(PkgTools.byte2Unicode(buf, offSet+34, 6).trim());
		    			String uuidStr = PkgTools.byte2Unicode(buf, offSet + 40, uuidLen * 2);
		    			if (sBuffer1.length() > 0)
		    			{
		    				sBuffer1.append('&');
		    			}
		    			sBuffer1.append("uuid=").append(uuidStr).append("&sz=").append(fileSize).append("&tp=").append(fileType);
	    			}
	    			offSet = offSet + len*2;
	    		}
	    		else {
	    			baos.write(buf[offSet++]);
	    			baos.write(buf[offSet++]);
	    		}
	    	}

	        sBuffer.append(PkgTools.byte2Unicode(baos.toByteArray()));
	        
	        if (sBuffer1.length() > 0)
	        {
	        	sBuffer.append("wapOLPicParam=").append(sBuffer1);
	        }
	        
	        return sBuffer.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	return null;
    }
}
