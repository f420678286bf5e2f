package com.tencent.gqq2010.core.comm;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.utils.PkgTools;

import java.io.ByteArrayOutputStream;

public class ImMsgPkger {

    private static final byte[] strOLPicBytes;
    
  
    
    private boolean parseOLFileCCMsg(ImMsg msgPkg, byte[] bytePkg) {
		boolean r = false;
		try {
        	int offSet;
        	
        	OLFileCCMsg msg;
        	msg = (OLFileCCMsg) msgPkg;
        	
        	parseCCHead(msg, bytePkg);
        	
        	offSet = 46;

        	offSet += 5;

    		msg.cSubCmd = bytePkg[offSet];
    		offSet += 1;

    		msg.cType = bytePkg[offSet];
    		offSet += 1;

    		
    		switch (msg.cSubCmd) 
    		{
    		case 1:
    			msg.dSigLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;

    			msg.sSig = new byte[msg.dSigLen];
    			System.arraycopy(bytePkg, offSet, msg.sSig, 0, msg.dSigLen);
    			offSet += msg.dSigLen;

    			msg.cUUIDLen = bytePkg[offSet];
    			offSet += 1;

    			msg.sUUID = new byte[msg.cUUIDLen];
    			System.arraycopy(bytePkg, offSet, msg.sUUID, 0, msg.cUUIDLen);
    			offSet += msg.cUUIDLen;

    			msg.dNoteLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;
    			
    			msg.sNote = new byte[msg.dNoteLen];
    			System.arraycopy(bytePkg, offSet, msg.sNote, 0, msg.dNoteLen);
    			offSet += msg.dNoteLen;
    			r = true;
    			break;
    		case 2:
    			int fileNameLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;
    			
    			byte[] fileNamebuf = new byte[fileNameLen];
    			System.arraycopy(bytePkg, offSet, fileNamebuf, 0, fileNameLen);
    			offSet += fileNameLen;

    			msg.sFileName = PkgTools.byte2Unicode(fileNamebuf);
    			msg.dwFileSize = PkgTools.getLongData(bytePkg, offSet);
    			offSet += 4;

    			msg.dwReserved = PkgTools.getLongData(bytePkg, offSet);
    			offSet += 4;
    			r = true;
    			break;
    		}
		} catch (Exception e) {
		}
		return r;
	}
    
    private boolean parseOLFileInteractionCCMsg(ImMsg msgPkg, byte[] bytePkg) {
    	boolean r= false;
    	try{
        	int offSet;
        	
        	byte md5len;
        	
        	OLFileInteractionCCMsg olFileInteractionCCMsg;

        	olFileInteractionCCMsg = (OLFileInteractionCCMsg) msgPkg;
        	
        	parseCCHead(olFileInteractionCCMsg, bytePkg);
        	
        	offSet = 46;
    		
        	olFileInteractionCCMsg.cTotalPack = bytePkg[offSet];
    		offSet += 5;

    		olFileInteractionCCMsg.wType = PkgTools.getShortData(bytePkg, offSet);
    		offSet += 2;
    		
    		olFileInteractionCCMsg.cSubType = bytePkg[offSet];
    		offSet += 1;
    		
    		short fileNameLen;
    		
    		switch (olFileInteractionCCMsg.cSubType) 
    		{
    		case 1:
    		case 5:
    			
    			fileNameLen = PkgTools.getShortData(bytePkg, offSet);
    			offSet += 2;
    			
    			olFileInteractionCCMsg.wsFileName = PkgTools.byte2Unicode(bytePkg, offSet, fileNameLen);
    			offSet += fileNameLen;
    			
    			md5len = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.cbFileMD5 = new byte[md5len];
    			System.arraycopy(bytePkg, offSet, olFileInteractionCCMsg.cbFileMD5, 0, md5len);
    			offSet += md5len;
    			
    			olFileInteractionCCMsg.cFileType = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.dwFileSize = PkgTools.getLongData(bytePkg, offSet);
    			offSet += 4;
    			break;
    		case 2:
    			
    			olFileInteractionCCMsg.cReply = bytePkg[offSet];
    			offSet += 1;
    			
    			md5len = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.cbFileMD5 = new byte[md5len];
    			System.arraycopy(bytePkg, offSet, olFileInteractionCCMsg.cbFileMD5, 0, md5len);
    			offSet += md5len;
    			
    			break;
    		case 3:

    		case 7:
    			md5len = bytePkg[offSet];
    			offSet += 1;
    			
    			olFileInteractionCCMsg.cbFileMD5 = new byte[md5len];
    			System.arraycopy(bytePkg, offSet, olFileInteractionCCMsg.cbFileMD5, 0, md5len);
    			offSet += md5len;
    			
    			break;
    		}
    		r = true;
    	}catch (Exception e){
    	}
    	return r;
	}
    
    private boolean isOLPicMsg(byte[] buf)
    {
    	for (int i = 0; i < buf.length-1; i++)
    	{
    		if (buf[i] == 0 && buf[i+1] == 0x16) 
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Replaces each offline picture block in the buffer with strOLPicBytes and appends
     * the collected picture parameters (uuid, size, type) after "wapOLPicParam=".
     * @param buf the raw message bytes
     * @return the decoded text, or null on a null buffer or a parse error
     */
    private String getOLPicNameAndPath(byte[] buf)
    {
    	if (buf == null)
    		return null;
    	
        int offSet = 0;
        int len;
        int counter = 0;
        StringBuffer sBuffer = new StringBuffer();
        StringBuffer sBuffer1 = new StringBuffer();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
        
	        while (offSet < buf.length)
	    	{
	    		if (buf[offSet] == 0 && buf[offSet+1] == 0x16)
	    		{	
	    			len = Integer.parseInt(PkgTools.byte2Unicode(buf, offSet+2, 6).trim());
	    			if (len <= 0)
	    			{
	    				return null;
	    			}

	    			byte chk = buf[offSet + 11];
	    			if (chk == 'A')
	    			{
	    				counter++;
	    				baos.write(strOLPicBytes);
	    				
		    			int fileSize =  Integer.parseInt(PkgTools.byte2Unicode(buf, offSet+14, 20).trim());

	    				byte fileType = (byte) (buf[offSet + 13] - 65);
		    			int uuidLen = Integer.parseInt(PkgTools.byte2Unicode(buf, offSet+34, 6).trim());
		    			String uuidStr = PkgTools.byte2Unicode(buf, offSet + 40, uuidLen * 2);
		    			if (sBuffer1.length() > 0)
		    			{
		    				sBuffer1.append('&');
		    			}
		    			sBuffer1.append("uuid=").append(uuidStr).append("&sz=").append(fileSize).append("&tp=").append(fileType);
	    			}
	    			offSet = offSet + len*2;
	    		}
	    		else {
	    			baos.write(buf[offSet++]);
	    			baos.write(buf[offSet++]);
	    		}
	    	}

	        sBuffer.append(PkgTools.byte2Unicode(baos.toByteArray()));
	        
	        if (sBuffer1.length() > 0)
	        {
	        	sBuffer.append("wapOLPicParam=").append(sBuffer1);
	        }
	        
	        return sBuffer.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	return null;
    }
    
}
