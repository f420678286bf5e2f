/*
 * Base class for the group replies here. It holds the result code, subcommand and error text, and
 * subclasses add group-specific fields. Each getter and setter reads or writes its public field
 * directly, so direct field access and the accessors always agree.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GrpEchoMsg extends ImMsg
{
    /**
     * Signed Java byte, so result codes above 127 come back negative from getResult unless masked
     * with 0xFF.
     */
    public byte cResult;
    public byte cSubCmd;
    public String sErrorInfo;
    
    public  byte getResult()
    {
    	return cResult;
    }
    
    public void setResult(byte m_cResult)
    {
    	cResult = m_cResult;
    }
    
    public byte getSubCmd()
    {
    	return cSubCmd;
    }
    
    public void setSubCmd(byte m_cSubCmd)
    {
    	cSubCmd = m_cSubCmd;
    }
    
    public String getErrorInfo()
    {
    	return sErrorInfo;
    }
    
    public void setErrorInfo(String m_sErrorInfo)
    {
    	sErrorInfo = m_sErrorInfo;
    }
}
