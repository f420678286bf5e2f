package com.tencent.gqq2010.core.comm.struct;

import com.tencent.gqq2010.utils.PkgTools;

/**
 * 临时会话消息的所有信息
 */
public class stTempDialogMsg {

	public byte cVer;// 定值 12 ; 新协议修改并增加值为 1
	public byte cC2CType;//协议类别 (01、3的一样;04 sig的内容是由 msfs 加密的)
	public byte cServiceType;// 普通就填 0， 腾讯网有业务才填这里

	public byte[] C2CMsgHead = new byte[45];// 身份信息
	/**
	 * wC2CInfoLen must be at least 15 plus both sig lengths, or the copies below overflow the
	 * buffer.
	 */
	public int wC2CInfoLen;// 两个 16 位值组成一个 32 位值
	public byte[] SigC2CMsg;// 见上长
	public byte[] DecryptedSigC2CMsg;// 见上长

	/**
	 * 获取临时会话信息
	 */
	public byte[] getC2CInfo() {
		byte[] C2CInfo = null;
		int index = 0;

		if (wC2CInfoLen > 0) {
			C2CInfo = new byte[wC2CInfoLen];
			C2CInfo[index++] = cVer;
			C2CInfo[index++] = cC2CType;

			C2CInfo[index++] = cServiceType;
			// These 8 bytes stay zero; this is the unencrypted C2C body head.
			index += 8;// --trans C2C Body Head(8 byte not encript)

			// The length is cast to short, so a sig longer than 32767 is written as a negative
			// value.
			PkgTools.Word2Byte(C2CInfo, index, (short) SigC2CMsg.length);
			index += 2;
			PkgTools.copyData(C2CInfo, index, SigC2CMsg, SigC2CMsg.length);
			index += SigC2CMsg.length;

			PkgTools.Word2Byte(C2CInfo, index,
					(short) DecryptedSigC2CMsg.length);
			index += 2;
			PkgTools.copyData(C2CInfo, index, DecryptedSigC2CMsg,
					DecryptedSigC2CMsg.length);
			index += DecryptedSigC2CMsg.length;
		}
		return C2CInfo;
	}

	/**
	 * toStC2CInfo ---临时会话信息via .dialog
	 */
	public byte[] getStC2CInfo4Dialog() {
		byte[] C2CInfo = null;
		int index = 0;

		if (wC2CInfoLen > 0) {
			// The size is taken from SigC2CMsg only, but wC2CInfoLen > 0 still gates the build.
			C2CInfo = new byte[15 + SigC2CMsg.length];
			C2CInfo[index++] = cVer;
			C2CInfo[index++] = cC2CType;

			C2CInfo[index++] = cServiceType;
			index += 8;// 只到 sig 之前所以只压入8字节
			// Leaves 2 zero bytes for the caller to fill with wSigLen.
			index += 2;// 用户自压入 wSigLen

			PkgTools.Word2Byte(C2CInfo, index, (short) SigC2CMsg.length);
			index += 2;
			PkgTools.copyData(C2CInfo, index, SigC2CMsg, SigC2CMsg.length);
			index += SigC2CMsg.length;
		}
		return C2CInfo;
	}
}
