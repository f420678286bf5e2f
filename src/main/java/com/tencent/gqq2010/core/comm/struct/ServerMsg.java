/*
 * Extends ImMsg with a received message's type, time, sender, length, text and sub-type, plus one
 * holder per specialised body.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 包体header-7
 * 
 */
public class ServerMsg extends ImMsg {
	// msg subType for msg9
	public static final int MSG9_SUB_TYPE_NORMAL = 0;
	public static final int MSG9_SUB_TYPE_SELF_DEFINAT_EMO = 1;
	public static final int MSG9_SUB_TYPE_CLOUD_ERROR_CODE = 2;
	public static final int MSG9_SUB_TYPE_OLDE_VIDEO = 3;
	
	public short wMsgType;
	public long dwSendTime;
	public long dwFromUin;
	public short wMsgLength;
	public int msgSubType;// subType of msgType 0x0009
	public String sMsg = "";
	public String picName = "";//cloud code
	
	/**
	 * Each body holder is created with the message, so it can be filled or read without a null
	 * check unless it is replaced.
	 */
	public stMobileMsgWithUin11 pMobileMsgWithUin = new stMobileMsgWithUin11();
	public stMobileMsgNoUin12 pMoblemsgNoUin = new stMobileMsgNoUin12();
	public stGroupMemExitMsg34 pGroupMemExitMsg = new stGroupMemExitMsg34();
	public stGroupDownMSG43 pGroupDownMsg43 = new stGroupDownMSG43();
	public stQzoneMsg pQzoneMsg = new stQzoneMsg();
	public stTempDialogMsg pTempDialogMsg = new stTempDialogMsg();
}
