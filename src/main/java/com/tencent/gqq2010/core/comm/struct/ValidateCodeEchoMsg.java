/*
 * Extends ImMsg with sub-command, result, note text, and picture bytes with a length.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * 验证码回复结构
 * 
 * 
 */
public class ValidateCodeEchoMsg extends ImMsg {
	public byte cSubCmd;
	public byte cResult;
	public short wNoteLen;
	public String sNote = "";
	public byte byteArrVerifyCodePic[];
	public short wVerifyCodePicLen;
}
