/*
 * Carries one mail notice and converts it to and from six '='-framed items: text fields as
 * =length=value and the folder id as a bare =number=. cType, newNum and unRead take part in
 * neither direction.
 */
package com.tencent.gqq2010.core.comm.struct;

public class QMailInfoEcho extends ImMsg {


	public String strMailId;	//邮件ID
	public short uFolderId;	//0收件箱，1发件箱
	public String strNick;		//发送人昵称
	public String strSendMail;	//发送人邮件地址
	public String strMailTitle;//邮件主题
	public String strMailSum;	//邮件摘要
	public byte cType;
	public long newNum;
	public long unRead;
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Any null string here throws NullPointerException.
		buff.append("=" + strMailId.length() + "=" + strMailId)
				.append("=" + uFolderId + "=")
				.append("=" + strNick.length() + "=" + strNick)
				.append("=" + strSendMail.length() + "=" + strSendMail)
				.append("=" + strMailTitle.length() + "=" + strMailTitle)
				.append("=" + strMailSum.length() + "=" + strMailSum);
		return buff.toString();
	}
	
	/**
	 * Returns null for null, empty or non-'=' input, or when a '=' is missing; a bad length throws
	 * instead.
	 */
	public static QMailInfoEcho getMailInfo(String data){
		QMailInfoEcho newMailInfo = null;
		if(data != null && data.length() > 0){
			if(data.startsWith("=")){
				newMailInfo = new QMailInfoEcho();
				String itemData[] = new String[6];
				int startIndex = 0;
				for(int i = 0 ; i < 6; i++){
					// Each search begins after the '=' at startIndex, and values are cut by
					// length, so a value may itself contain '='.
					int end = data.indexOf('=', startIndex+1);
					if (end == -1) {
						newMailInfo = null;
						break;
					}else{
						int dataLen = 0;
						String itemLen = data.substring(startIndex+1,end);
						dataLen = Integer.parseInt(itemLen);
						switch(i){
						case 1:
							// 第二项只有数值（文件夹ID），没有内容
							newMailInfo.uFolderId = (short)dataLen;
							startIndex = end+1;
							break;
						default:
							// Example: "=2=ab=1==1=x" yields id "ab" here, folder 1 in case 1,
							// then nick "x".
							itemData[i] = data.substring(end + 1, end+1+dataLen);
							startIndex = end+1+dataLen;
							break;
						}
					}
				}
				
				if(newMailInfo != null){
					newMailInfo.strMailId = itemData[0];
					newMailInfo.strNick = itemData[2];
					newMailInfo.strSendMail = itemData[3];
					newMailInfo.strMailTitle = itemData[4];
					newMailInfo.strMailSum = itemData[5];
				}
			}
		}
		return newMailInfo;
	}
}
