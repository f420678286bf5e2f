package com.tencent.q1.jce.wup;

import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;

/**
 * A request or reply: the servant and function it calls, a request id, and its named values
 * encoded as a UniAttribute (tags 0 to 3). The receiving side routes by servant and function name.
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
    public String getServantName()
    {
        return servantName;
    }
    public void setFuncName(String funcName)
    {
        this.funcName=funcName;
    }
    public String getFuncName()
    {
        return funcName;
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
        os.write(super.encode(),3);
        return os.toByteArray();
    }
    public void decode(byte[] buffer)
    {
        JceInputStream is=newInput(buffer);
        servantName=is.read("",0,true);
        funcName=is.read("",1,true);
        requestId=is.read(0,2,true);
        super.decode(is.read(new byte[0],3,true));
    }
}
