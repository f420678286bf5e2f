package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.NewAddFriendMsg;
import com.tencent.gqq2010.core.comm.struct.TempTalkMsgEcho;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.MD5;

/**
 * Builds outgoing packets for upload messages, frugal mode, group management,
 * and friend-add requests, and parses the replies for temp talk, frugal mode,
 * and new friend add.
 */
public class ImMsgPkger
{


  	/**
	   *
	   * @param uin
	   * @param seq
	   * @param count
	   * @param cSend 每条消息的转发类型
	   * @param friendUin
	   * @param message
	   * @return
	   */
	public byte[] makeUploadMsgPkg(long uin, short seq,int count,byte[] cSend,long friendUin,String[] message){

		// Each message costs 7 fixed bytes (1 send type, 4 friend uin, 2 length) plus its encoded
		// text, plus 1 count byte at the front; e.g. two 10-byte messages give 1 + 14 + 20 = 35.
		int pkgLen = 1 + 7*count;
		byte bymsg[][] = new byte[count][];

		//计算总包长
		for(int i=0;i<count;i++){
			bymsg[i] = PkgTools.Unicode2Byte(message[i]);
			pkgLen += bymsg[i].length;
		}
		byte bBuffer[] = new byte[pkgLen];
		int offset = 0;
		//填充包内容
		bBuffer[offset] = (byte)count;
		offset += 1;
		for(int i=0;i<count;i++){
			bBuffer[offset] = cSend[i];
			offset += 1;
			PkgTools.DWord2Byte(bBuffer, offset, friendUin);
			offset += 4;
			PkgTools.Word2Byte(bBuffer, offset, (short)bymsg[i].length);
			offset += 2;
			PkgTools.copyData(bBuffer, offset, bymsg[i], bymsg[i].length);
			offset += bymsg[i].length;
		}
		return makeImPkg(uin,seq,(short) 133,bBuffer.length,bBuffer);
	}


	/**
	 * 解析临时聊天的相应包
	 * @param msg
	 * @param bytePkg
	 * @return
	 */
	public boolean analyzeTempTalkMsg(ImMsg msg,byte bytePkg[]){

		boolean rt = false;

		try{
			TempTalkMsgEcho msgPkg = (TempTalkMsgEcho)msg;

			int offset = 0;
			msgPkg.cResult = bytePkg[offset];
			offset += 1;

			if(msgPkg.cResult==0)//成功
			{

			}else if(msgPkg.cResult>=1 && msgPkg.cResult<=6)//失败
			{
				//根据错误码填充错误原因
				int remainlen = bytePkg.length-offset;
				byte[] temp = new byte[remainlen];
				PkgTools.getBytesData(bytePkg, offset, temp, remainlen);
				msgPkg.strError = PkgTools.byte2Unicode(temp).trim();
			}else if(msgPkg.cResult==7)
			{

			}else//未知错误
			{

			}
			// Returns true whenever the cast and reads succeed, even for unknown result codes; any
			// exception gives false.
			rt = true;
		}catch(Exception e){

		}
		return rt;
	}


	/**
	 *
	 * @param uin
	 * @param seq
	 * @return
	 */
	public byte[] makeFrugalModePkg(long uin, short seq) {
		return makeImPkg(uin,seq,(short) 138,0,new byte[0]);
	}

	/**
	 *
	 * @param uin
	 * @param seq
	 * @param cMsgNum
	 * @return
	 */
	public byte[] makeFrugalGetMsgPkg(long uin, short seq,byte cMsgNum ) {
		byte bybuf[] = new byte[1];
		bybuf[0] = cMsgNum;
		return makeImPkg(uin,seq,(short) 139,bybuf.length,bybuf);
	}

  /*
   *精简版登录包 
   */
  public byte[] makeFrugalLiteLoginPkg(long uin, short seq, byte[] dwSid,
      byte[] key ,String password, short wLoginStatus,long[] groupMaskList,byte[] msgMaskList ) {

    //计算各可选字段的个数
    byte cOptionNum = 0;
    // Body starts with 4 bytes of dwSid and 1 option-count byte; each option below adds 1 type
    // byte, a 2-byte length and its value, so the sum must match what the second pass writes.
    int bodylen = 4 + 1;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      cOptionNum++;
      bodylen += 3 + key.length;
    }

    //可选字段0x02: 密码的md5
    byte[] md5pswd =null;
    // md5pswd is built once here so the same bytes and length are used by both passes.
    if(password!=null&&password.length()>0) {
      md5pswd = MD5.toMD5Byte(password);
      cOptionNum++;
      bodylen += 3 + md5pswd.length;
    }

    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      cOptionNum++;
      bodylen += 5;
    }

    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      cOptionNum++;
      bodylen += 6 + groupMaskList.length*4;
    }

    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      cOptionNum++;
      bodylen += 4 + msgMaskList.length;
    }

    //可选字段0x06：客户端版本
    cOptionNum++;
    bodylen += 5;

    //设置各字段的长度
    byte data[][] = new byte[cOptionNum][];

    int op_i = 0;
    int opoffset = 0;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      data[op_i] = new byte[key.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)key.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, key, key.length);
      op_i++;
    }

    //可选字段0x02: 密码的md5
    if(md5pswd!=null&&md5pswd.length>0) {
      data[op_i] = new byte[md5pswd.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x02;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)md5pswd.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, md5pswd, md5pswd.length);
      op_i++;
    }

    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      data[op_i] = new byte[5];
      opoffset = 0;
      data[op_i][opoffset] = 0x03;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
      opoffset += 2;
      PkgTools.Word2Byte(data[op_i], opoffset, wLoginStatus);
      op_i++;
    }

    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      int groupNum = groupMaskList.length;
      data[op_i] = new byte[6+4*groupNum];
      opoffset = 0;
      data[op_i][opoffset] = 0x04;
      opoffset += 1;
      // Length covers the 0x01 sub-byte, the 2-byte group count and 4 bytes per group, e.g. 2
      // groups give 11 and a 14-byte option.
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (4*groupNum+3));
      opoffset += 2;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)groupNum);
      opoffset += 2;
      for(int i=0;i<groupNum;i++)
      {
        PkgTools.DWord2Byte(data[op_i], opoffset, groupMaskList[i]);
        opoffset += 4;
      }
      op_i++;
    }

    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      data[op_i] = new byte[4+msgMaskList.length];
      opoffset = 0;
      data[op_i][opoffset] = 0x05;
      opoffset += 1;
      // The length field counts the count byte plus the list, e.g. 6 mask bytes give length 7,
      // count 3 and a 10-byte option.
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (msgMaskList.length+1));
      opoffset += 2;
      data[op_i][opoffset] = (byte)(msgMaskList.length/2);
      opoffset += 1;
      PkgTools.copyData(data[op_i], opoffset, msgMaskList, msgMaskList.length);
      op_i++;
    }

    //可选字段0x06：客户端版本
    data[op_i] = new byte[5];
    opoffset = 0;
    data[op_i][opoffset] = 0x06;
    opoffset += 1;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
    opoffset += 2;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 9);

    //填充包内容
    int offset = 0;
    byte bBuffer[] = new byte[bodylen];
    //填写sid
    PkgTools.copyData(bBuffer, offset, dwSid, dwSid.length);
    offset += dwSid.length;
    //填写可选字段数
    bBuffer[offset] = cOptionNum;
    offset += 1;
    // Options are copied in the order they were filled; cOptionNum is a byte, so more than 127
    // options would go negative and copy nothing.
    for(int i=0;i<cOptionNum;i++)
    {
      int len = data[i].length;
      PkgTools.copyData(bBuffer, offset, data[i], len);
      offset += len;
    }
    //返回打包后的
    return makeImPkg(uin,seq,(short) 140,bBuffer.length,bBuffer);
  }
  
  /**
   * Overload of the lite login that also carries lite cookie (0x08), sSid (0x09) and lc (0x0A),
   * drops the password option, and always adds 0x06 and 0x07; options are written in ascending
   * type order.
   */
  public byte[] makeFrugalLiteLoginPkg(long uin, short seq, byte[] dwSid, byte[] sSid, byte[] sLiteCookie,
      byte[] key ,String password, short wLoginStatus,long[] groupMaskList,byte[] msgMaskList ) {

    //计算各可选字段的个数
    byte cOptionNum = 0;
    int bodylen = 4 + 1;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      cOptionNum++;
      bodylen += 3 + key.length;
    }
    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      cOptionNum++;
      bodylen += 5;
    }    
    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      cOptionNum++;
      bodylen += 6 + groupMaskList.length*4;
    }
    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      cOptionNum++;
      bodylen += 4 + msgMaskList.length;
    }
    //可选字段0x06：客户端版本
    cOptionNum++;
    bodylen += 5;
    //可选字段0x07：是否是轻量级登陆
    cOptionNum++;
    bodylen += 4;
    //可选字段0x08: lite cookie
    if ( sLiteCookie!=null && sLiteCookie.length>0 )
    {
      cOptionNum++;
      bodylen +=  3 + sLiteCookie.length;
    }
    //可选字段0x09: sid
    if ( sSid!=null && sSid.length>0 )
    {
      cOptionNum++;
      bodylen += 3 + sSid.length;
    }
    //可选字段0x0A: lc
    byte[] lc = null;
    // QQ.getLc() is read once here and reused below so both passes see the same value; getBytes()
    // uses the platform default charset.
    if ( QQ.getLc()!=null ) lc = QQ.getLc().getBytes();
    if ( lc!=null && lc.length>0 )
    {
      cOptionNum++;
      bodylen += 3 + lc.length;
    }

    //设置各字段的长度
    byte data[][] = new byte[cOptionNum][];

    int op_i = 0;
    int opoffset = 0;

    //可选字段0x01: sessionkey
    if(key!=null&&key.length>0) {
      data[op_i] = new byte[key.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)key.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, key, key.length);
      op_i++;
    }

    //可选字段0x03：登陆状态
    if(wLoginStatus>=0) {
      data[op_i] = new byte[5];
      opoffset = 0;
      data[op_i][opoffset] = 0x03;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
      opoffset += 2;
      PkgTools.Word2Byte(data[op_i], opoffset, wLoginStatus);
      op_i++;
    }

    //可选字段0x04：群弹信息屏蔽
    if(groupMaskList!=null&&groupMaskList.length>0) {
      int groupNum = groupMaskList.length;
      data[op_i] = new byte[6+4*groupNum];
      opoffset = 0;
      data[op_i][opoffset] = 0x04;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (4*groupNum+3));
      opoffset += 2;
      data[op_i][opoffset] = 0x01;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)groupNum);
      opoffset += 2;
      for(int i=0;i<groupNum;i++)
      {
        PkgTools.DWord2Byte(data[op_i], opoffset, groupMaskList[i]);
        opoffset += 4;
      }
      op_i++;
    }

    //可选字段0x05：离线信息屏蔽
    if(msgMaskList!=null&&msgMaskList.length>0&&msgMaskList.length%2==0) {
      data[op_i] = new byte[4+msgMaskList.length];
      opoffset = 0;
      data[op_i][opoffset] = 0x05;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short) (msgMaskList.length+1));
      opoffset += 2;
      data[op_i][opoffset] = (byte)(msgMaskList.length/2);
      opoffset += 1;
      PkgTools.copyData(data[op_i], opoffset, msgMaskList, msgMaskList.length);
      op_i++;
    }

    //可选字段0x06：客户端版本
    data[op_i] = new byte[5];
    opoffset = 0;
    data[op_i][opoffset] = 0x06;
    opoffset += 1;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 2);
    opoffset += 2;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 9);
    op_i++;

    //可选字段0x07：是否是轻量级登陆
    data[op_i] = new byte[4];
    opoffset = 0;
    data[op_i][opoffset] = 0x07;
    opoffset += 1;
    PkgTools.Word2Byte(data[op_i], opoffset, (short) 1);
    opoffset += 2;
    data[op_i][opoffset] = 0x02;
    op_i++;

    
    //可选字段0x08: lite cookie
    if ( sLiteCookie!=null && sLiteCookie.length>0 )
    {
      data[op_i] = new byte[sLiteCookie.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x08;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)sLiteCookie.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, sLiteCookie, sLiteCookie.length);
      op_i++;
    }

    //可选字段0x09: sid
    if ( sSid!=null && sSid.length>0 )
    {
      data[op_i] = new byte[sSid.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x09;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)sSid.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, sSid, sSid.length);
      op_i++;
    }
    
    //可选字段0x0A: lc
    if ( lc!=null && lc.length>0 )
    {
      data[op_i] = new byte[lc.length+3];
      opoffset = 0;
      data[op_i][opoffset] = 0x0A;
      opoffset += 1;
      PkgTools.Word2Byte(data[op_i], opoffset, (short)lc.length);
      opoffset += 2;
      PkgTools.copyData(data[op_i], opoffset, lc, lc.length);
      op_i++;
    }
    
    //填充包内容
    int offset = 0;
    // bodylen assumes dwSid is exactly 4 bytes; a longer dwSid overruns bBuffer, a shorter one
    // leaves zero bytes at the end.
    byte bBuffer[] = new byte[bodylen];
    //填写sid
    PkgTools.copyData(bBuffer, offset, dwSid, dwSid.length);
    offset += dwSid.length;
    //填写可选字段数
    bBuffer[offset] = cOptionNum;
    offset += 1;
    for(int i=0;i<cOptionNum;i++)
    {
      int len = data[i].length;
      PkgTools.copyData(bBuffer, offset, data[i], len);
      offset += len;
    }
    //返回打包后的
    return makeImPkg(uin,seq,(short) 140,bBuffer.length,bBuffer);
  }


	private boolean analyzeFrugalModePkg(ImMsg msg, byte[] bytePkg) {
		boolean rt = false;
		try{

				FrugalModeMsg msgPkg = (FrugalModeMsg)msg;
				msgPkg.cResult = bytePkg[0];
				// dwInterval is read from offset 1, right after the one-byte result.
				msgPkg.dwInterval = PkgTools.getLongData(bytePkg, 1);

				rt = true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return rt;
	}

	private boolean analyzeFrugalGetMsgPkg(ImMsg msg, byte[] bytePkg) {
		boolean rt = false;
		try{

				FrugalModeMsg msgPkg = (FrugalModeMsg)msg;
				msgPkg.cMsgNum = bytePkg[0];

				rt = true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return rt;
	}

	private boolean analyzeFrugalLiteLoginPkg(ImMsg msg, byte[] bytePkg) {
		boolean rt = false;
		try{
				FrugalModeMsg msgPkg = (FrugalModeMsg)msg;
				int offset = 0;
				// Options are parsed only when cResult is 0; a short or truncated reply throws, is
				// caught, and returns false.
				msgPkg.cResult = bytePkg[offset++];
				if ( msgPkg.cResult==0 ) { //成功
					byte cOptionNum = bytePkg[offset++];
					if ( cOptionNum>0 ) {
						//解析各可选字段
						for ( int i=0; i<cOptionNum; i++ ) {
							//可选字段类型
							byte cOptionType = bytePkg[offset++]; 
							// wOptionLen is taken from the reply; an unknown option type does not
							// advance offset past its value, so later options would be read from
							// the wrong place.
							int wOptionLen = PkgTools.getShortData(bytePkg,offset); offset+=2;

							if ( cOptionType==0x01 ) {
								//签名，长度 40
								if ( wOptionLen==40 ) {
									msgPkg.sSignature = new byte[32];
									PkgTools.getBytesData( bytePkg, offset, msgPkg.sSignature, 32 );
									offset += 32;
									msgPkg.sShortSig = new byte[4];
									PkgTools.getBytesData( bytePkg, offset, msgPkg.sShortSig, 4 );
									offset += 4;
									msgPkg.dwsid = new byte[4];
									PkgTools.getBytesData( bytePkg, offset, msgPkg.dwsid, 4 );
									offset += 4;
								}else {
									offset += wOptionLen;
								}
							}else if ( cOptionType==0x02 ) {
								//Lightweight Login Cookie
								byte[] sLiteCookie = new byte[wOptionLen];
								PkgTools.getBytesData( bytePkg, offset, sLiteCookie, wOptionLen ); offset += wOptionLen;
								msgPkg.sLiteCookie = sLiteCookie;
							}
						}
					}
				}
				rt = true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return rt;
	}


	public byte[] makeModGroupNamePkg(long uin, short seq, byte cStartTime, long dwGroupIndex, byte cGroupNumber, String strNewGroupName ) {
		int offset = 0;
		int bodylen = 0;
		byte[] bNewGroup = PkgTools.Unicode2Byte(strNewGroupName);
		int cNameLen = bNewGroup.length;

		// Body is 1 start time, 4 group index, 1 group number, 1 name length and the name, e.g. a
		// 6-byte name gives 13.
		bodylen = 6+cNameLen+1;
		byte bBuffer[] = new byte[bodylen];

		bBuffer[offset] = cStartTime;
		offset += 1;
		PkgTools.DWord2Byte(bBuffer, offset, dwGroupIndex);
		offset += 4;
		bBuffer[offset] = cGroupNumber;
		offset += 1;
		// Name length is stored in one byte, so names over 255 encoded bytes get a truncated
		// length.
		bBuffer[offset] = (byte)cNameLen;
		offset += 1;
		PkgTools.copyData(bBuffer, offset, PkgTools.Unicode2Byte(strNewGroupName), cNameLen);

		return makeImPkg(uin,seq,(short) 108,bBuffer.length,bBuffer);
	}

	public byte[] makeDelGroupPkg(long uin, short seq, byte cStartTime, long dwGroupIndex, byte cGroupNumber ) {
		int offset = 0;
		int bodylen = 0;
		// Same 1+4+1 layout as the rename body without the name part.
		bodylen = 5+1;
		byte bBuffer[] = new byte[bodylen];

		bBuffer[offset] = cStartTime;
		offset += 1;
		PkgTools.DWord2Byte(bBuffer, offset, dwGroupIndex);
		offset += 4;
		bBuffer[offset] = cGroupNumber;

		return makeImPkg(uin,seq,(short) 108,bBuffer.length,bBuffer);
	}

	public byte[] makeModGroupSeqPkg(long uin, short seq, byte cStartTime, long dwGroupIndex, byte cGroupNums, byte[] sGroupsInfo ) {
		int offset = 0;
		int bodylen = 0;
		bodylen = 5 + sGroupsInfo.length + 1;
		byte bBuffer[] = new byte[bodylen];

		bBuffer[offset] = cStartTime;
		offset += 1;
		PkgTools.DWord2Byte(bBuffer, offset, dwGroupIndex);
		offset += 4;
		bBuffer[offset] = cGroupNums;
		offset += 1;
		PkgTools.copyData(bBuffer, offset, sGroupsInfo, sGroupsInfo.length);

		return makeImPkg(uin,seq,(short) 108,bBuffer.length,bBuffer);
	}
	

	public byte[] makeSwitchFriendsGroupPkg(long uin, short seq, byte cStart, long dwSeq, short wFriendNum, byte[] sFriends ) {
		int offset = 0;
		int bodyLen = 0;
		// 1 start byte, 4-byte seq and 2-byte friend count precede sFriends, e.g. 8 bytes of
		// friends give 15.
		bodyLen = 7 + sFriends.length;
		byte buffer[] = new byte[bodyLen];

		buffer[offset] = cStart;
		offset += 1;
		PkgTools.DWord2Byte(buffer, offset, dwSeq);
		offset += 4;
		PkgTools.Word2Byte(buffer, offset, wFriendNum);
		offset += 2;
		PkgTools.copyData(buffer, offset, sFriends, sFriends.length);

		return makeImPkg( uin, seq, (short) 108, bodyLen, buffer );
	}

	public byte[] makeGetFriendValidateInfoPkg(long uin, short seq, long dwFriendUin ) {
		int offSet = 0;
		byte bBuffer[] = new byte[4];

		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);

		return makeImPkg(uin,seq,(short) 145,bBuffer.length,bBuffer);
	}

	public byte[] makeGetAddFriendQuestionPkg(long uin, short seq, long dwFriendUin ) {
		int offSet = 0;
		byte bBuffer[] = new byte[7];
		
		bBuffer[offSet] =  (byte) 0x07;
		offSet++;
		PkgTools.Word2Byte(bBuffer, offSet, (short)0);
		offSet += 2;
		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);

		return makeImPkg(uin,seq,(short) 146,bBuffer.length,bBuffer);
	}


	public byte[] makeAnswerAddFriendQuestionPkg(long uin, short seq, long dwFriendUin, byte cAnswerLen, byte[] bufAnswer ) {
		int offSet = 0;
		// Layout is 1 subcommand, 2 zero bytes, 4 uin, 1 answer length and the answer; cAnswerLen
		// is signed, so over 127 makes the size negative and throws.
		byte bBuffer[] = new byte[cAnswerLen+8];

		bBuffer[offSet] =  (byte) 0x08;
		offSet++;
		PkgTools.Word2Byte(bBuffer, offSet, (short)0);
		offSet += 2;
		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);
		offSet += 4;
		bBuffer[offSet] = cAnswerLen;
		offSet++;
		PkgTools.copyData(bBuffer, offSet, bufAnswer, 0, cAnswerLen);
		
		return makeImPkg(uin,seq,(short) 146,bBuffer.length,bBuffer);
	}

	public byte[] makeNewAddFriendPkg(long bySelfUin, short seq,byte cType, long dwFriendUin, byte[] addData ) {

		int offSet = 0;
		int bodyLen = 5;
		// addData may be null, leaving a 5-byte body of type and friend uin.
		if ( addData!=null ) bodyLen += addData.length;
		byte[] bBuffer = new byte[bodyLen];

		bBuffer[offSet] =  cType;
		offSet ++;
		PkgTools.DWord2Byte(bBuffer, offSet, dwFriendUin);
		offSet += 4;
		if ( addData!=null ) PkgTools.copyData(bBuffer, offSet, addData, addData.length);
		
		return makeImPkg(bySelfUin,seq,(short) 147,bBuffer.length,bBuffer);
	}

	private boolean analyzeNewAddFriendPkg(ImMsg msgPkg, byte[] bBodyData) {
		boolean rt = false;
		try{
			NewAddFriendMsg newAddFriendMsg = (NewAddFriendMsg)msgPkg;
			int offSet = 0;
			newAddFriendMsg.cType = bBodyData[offSet];
			offSet++;
			newAddFriendMsg.dwFriendUin = PkgTools.getLongData( bBodyData, offSet ); //4个字节
			offSet += 4;
			newAddFriendMsg.cResult = bBodyData[offSet];
			offSet++;
			switch ( newAddFriendMsg.cResult ) {
				case 0x00 :
					break;
				default :
					// Any nonzero result carries a length byte and text; the length is masked to
					// 0..255 so it is read unsigned.
					newAddFriendMsg.cMsgLen = bBodyData[offSet];
					offSet++;
					int tempLen = (newAddFriendMsg.cMsgLen&0xFF);
					byte[] tempBuf = new byte[tempLen];
					PkgTools.copyData(tempBuf, 0, bBodyData, offSet, tempLen);
					newAddFriendMsg.strMsg = PkgTools.byte2Unicode(tempBuf);
					break;
			}
			rt = true;
		}catch(Exception e){

		}
		return rt;
	}



}
