/*
 * Offline-status reply: result, subcommand, the next start number for paging, and arrays of
 * sequence, number, text length and status text.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GetOffInfoEchoMsg extends ImMsg
{
    public byte cResult;
    public byte cSubCmd;
    public long dwNextBeginUin;
    
    public long[] dwSeq;
    public long[] dwUinBody;
    public short[] wLen;
    public String[] sOfflineStatus;
}
