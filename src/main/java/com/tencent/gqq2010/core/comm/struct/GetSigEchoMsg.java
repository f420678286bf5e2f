/*
 * Signature reply: reply code, type, signature length and bytes, and a session key.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GetSigEchoMsg extends ImMsg
{
    public byte cReplyCodeBody;
    public byte cType;
    public short wSignatureLen;
    
    public byte[] signature;
    public byte[] sessionKey;
}
