/*
 * Power-saving mode reply: result, message count and interval, plus raw session id, signature,
 * short signature and cookie bytes.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 省电模式命令 回包
 * */
public class FrugalModeMsg extends ImMsg{
	
	public byte cResult;
    public byte cMsgNum;
    public long dwInterval;
    public byte[] dwsid;
    public byte[] sSignature;
    public byte[] sShortSig;
    public byte[] sLiteCookie;
}
