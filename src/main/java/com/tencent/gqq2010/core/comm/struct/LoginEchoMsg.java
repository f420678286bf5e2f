/*
 * Login reply: short key, session ids, signature and cookie bytes, the list and hello intervals,
 * client and server addresses, the last list change time and a left-day count. The server port is
 * held as two raw bytes, while the client port is a short.
 */
package com.tencent.gqq2010.core.comm.struct;

public class LoginEchoMsg extends ImMsg
{

    public byte[] byteArrShortKey;
    public byte[] sKSid;
    public byte[] sLiteCookie;
    public short wListInterval;
    public byte[] sSid;
    public byte[] sSignature;
    public long dwClientIP;
    public short wClientPort ;
    public long dwLastModifyListTime;
    public byte[] dwSid;
    public short wHelloInterval;
    public long dwServerIP;
    public byte[] wServerPort = new byte[2];
    public short wLeftDay;
}
