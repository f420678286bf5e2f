package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

public class ImMsgPkger {
	
	private long selfUin = 0;
	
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

	public static final long C2CUIN = 9999L;

	/**
	 * 以下为命令字
	 */
	public final static short CMD_GET_KEY = 0x49;
	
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
	
	
	public final static short CMD_FRUGAL_MODE = 138;  //通知服务器前台或这后台身份
	
	public final static short CMD_FRUGAL_GET_MSG = 139;
	
	public final static short CMD_FRUGAL_LITE_LOGIN = 140;//后台登陆命令
	
	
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

	public final static short CMD_SMS_MSG = 99;
	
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
	
	public final static short CMD_GET_CUSTOMFACE = 130;
	
	public final static short CMD_GET_MQQ_INFO = 131;
	
	public final static short CMD_GET_MQQIng_INFO = 132;
	
	public final static short CMD_UPLOAD_MSG = 133; 
	
	public final static short CMD_TMP_TALK = 134; 
	
	/**
	 * 更新个人信息
	 */
	public final static short CMD_UPDATE_PROFILE = 136;
	
	public final static short CMD_NOTIFY_CLIENT_SETTING = 137;
	
	public final static short CMD_OFFLINE_FILE = 144; 
	
	public final static short CMD_GET_PROFILE = 142; 
	
	public final static short CMD_GET_MUTIL_BUDDY_INFO = 143; 
	
	/**
	 * 获取某人的验证信息
	 */
	public final static short CMD_GET_FRIEND_VALIDATE_INFO = 145;
	
	/**
	 * 通知
	 */
	public final static short CMD_NOTE_REDIRECT = 117;
	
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
	
	public final static short CMD_GET_FRIEND_GROUP_INFO = 108;
	
	public final static short CMD_GROUP_OPER = 109;
	
	public final static short CMD_FINGER_M = 111;
	
	public final static short CMD_SET_GROUP_MASK = 112;
	
	public final static short CMD_QUERY_STAT_2 = 113;
	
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

	private final static byte[] strTipBytes = PkgTools.Unicode2Byte("(群成员发送了图片，此版本暂时无法接收)");

	public static final int GSM_PHONE_NUM_BYTE_LEN = 40;

	public static final int C2C_SESSIONKEY_LEN = 16;
	public static final int C2C_HEAD_LEN = 12;
	
	/**
	 * 设置key
	 * @param keyIm
	 */
	public void setKeyIm(byte[] keyIm)
	{
		KEY_IM = new byte[keyIm.length];
		for(int i=0;i<keyIm.length;i++){
			KEY_IM[i] = keyIm[i];
		}
	}
	
	
	
	public byte[] KEY_IM;
	
	/**
	 * 获得通信密钥
	 * @return 通信密钥
	 */
	public byte[] getKeyIm()
	{
		return KEY_IM;
	}
	
	/**
	 * 获取通信密钥包
	 */
	
	public byte[] makeGetKeyPkg(long uin, short sequence, String qe,String mobilePhone){
			if( qe ==null || qe.length()<=0 )
				return null;
			
			int protocolType = 1;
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
		ImMsg outbound = new ImMsg();

		int nBodyLength = 0;

		Cryptor crptr = new Cryptor();

		if (bodylen > 0 && body != null && body.length > 0) {
			byte[] encbody;

			if (cmdType == CMD_FRUGAL_LITE_LOGIN || KEY_IM == null) {
				encbody = crptr.encrypt(body, "KEY_PLACEHOLDER_".getBytes());
				
			} else {
				encbody = crptr.encrypt(body, KEY_IM);
			}

			outbound.setBody(encbody, encbody.length);
			nBodyLength = encbody.length;
		} else {
			outbound.setBody(null, 0);
		}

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
		int pwlen = pwd.length;
		
		//2 - 推送token
		byte[] apn = null;
		
		int bodylen = 2 + 2 + 2 + 2 + 16  //clientTypeH + clientTypeL + language + loginStatus + licence
					+ 1 + pwlen + 1; //passwd(len+body) + cOptionNum
		
		if (nNumOfGroup > 0 && pdwGroupCode != null && pdwGroupCode.length == nNumOfGroup) {
			bodylen += 1 + 2 + 1 + 2 + (nNumOfGroup * 4);  // 0x01, len, 01, nNumOfGroup, groups
		}
		
		//0x07, len, 1byte
		bodylen += 4;
		
		//sksid
		if(sksid != null){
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
		PkgTools.copyData(bodyData, offset, inbuf, 16);
		offset += 16;
		bodyData[offset] = (byte) pwd.length;
		offset += 1;
		PkgTools.copyData(bodyData, offset, pwd, pwlen);
		offset += pwlen;
		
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
		byte[][] optDatas = new byte[cOptionNum][];
		index = 0;

		if (nNumOfGroup > 0 && pdwGroupCode != null && pdwGroupCode.length == nNumOfGroup) {
			optDatas[index] = new byte[2 + 2 + 1 + 1 + (nNumOfGroup * 4)];
			int opoffset = 0;
			optDatas[index][opoffset] = 1;
			opoffset += 1;
			PkgTools.Word2Byte(optDatas[index], opoffset, (short) (1 + 2 + (nNumOfGroup * 4)));
			opoffset += 2;
			optDatas[index][opoffset] = 1;
			opoffset += 1;
			PkgTools.Word2Byte(optDatas[index], opoffset, (short) nNumOfGroup);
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

				
		
		for (int i = 0; i < optDatas.length; i++) {
			PkgTools.copyData(bodyData, offset, optDatas[i], optDatas[i].length);
			offset += optDatas[i].length;
		}

		return makeImPkg(uin, sequence, CMD_LOGIN, bodylen, bodyData);
	}
	
	
	
	public byte[] makeLoginPkg(long uin, short sequence, short clientTypeH, short clientTypeL, short language,
			byte[] inbuf, String strPassword, short loginStatus)
	{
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
		int bodylen;
		byte[] body;
		int idx;
		if (pGetOffInfoC2S.cSubCmd == 3){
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
				pGetOffInfoC2S.wLen = (short) bdStatus.length;
			}
			
			bodylen = 4 + pGetOffInfoC2S.wLen;
			body = new byte[bodylen];
			idx = 0;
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
		short len;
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
		int bodylen = 1;
		byte[] body = new byte[bodylen];
		body[0] = cSubCmd;
		return makeImPkg(uin, seq, CMD_GET_SIG, bodylen, body);
	}

	// ////////////////////////////////////////////////////////////////////
	// //// 以下为群操作 //////
	// ////////////////////////////////////////////////////////////////////
	public final static int GRP_SEND_MSG = 0x0a;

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

}
