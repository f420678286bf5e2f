package com.tencent.q1.jce.wup;

import com.tencent.q1.taf.jce.JceOutputStream;

/**
 * A request or reply: the servant and function it calls, a request id, and its named values
 * encoded as a UniAttribute (tags 0 to 3).
 */
public class UniPacket extends UniAttribute
{
    private String servantName="";
    private String funcName="";
    private int requestId=0;

    public UniPacket()
    {
    }
    public void setServantName(String servantName)
    {
        this.servantName=servantName;
    }
    public void setFuncName(String funcName)
    {
        this.funcName=funcName;
    }
    public void setRequestId(int requestId)
    {
        this.requestId=requestId;
    }
    public byte[] encode()
    {
        JceOutputStream os=newOutput();
        os.write(servantName,0);
        os.write(funcName,1);
        os.write(requestId,2);
        // The attributes go as one byte array under tag 3, encoded with the same encodeName.
        os.write(super.encode(),3);
        return os.toByteArray();
    }
    public void decode(byte[] buffer)
    {
        // Only tag 3 is read: the servant name, function name and request id are skipped, and the
        // fields keep their values.
        super.decode(newInput(buffer).read(new byte[0],3,true));
    }
}
