/*
 * Callbacks that a group-messaging part of the client invokes to report incoming group messages,
 * member add or remove events, mask and send results, member lists, group info and error text.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

public interface GroupEventHandler {
	
	/**
	 * Result codes for notifyGetMemberInfoSeccess; the values are not in listed order: success 0,
	 * empty member 1, failure 2.
	 */
	public static final int QGROUP_GET_MEMBER_INFO_SECCESS = 0;
	public static final int QGROUP_GET_MEMBER_INFO_FAIL = 2;
	public static final int QGROUP_NULL_MEMBER = 1;
	
	//获取群消息成功
	public boolean notifyQGroupMsgReceived(QGroupInfoRecord info ,MsgRecord msg);
	public void notifyQGroupAddDelSystemMsg(long lGroupCode ,long lMemData,long oprData ,byte type );
	public void notifySetMaskSuccess();
	public void notifyQGroupMsgSendSeccess();
	/**
	 * @param result one of QGROUP_GET_MEMBER_INFO_SECCESS,
	 * QGROUP_NULL_MEMBER, QGROUP_GET_MEMBER_INFO_FAIL
	 * @param members group members
	 */
	public void notifyGetMemberInfoSeccess(int result, Vector members);
	
	public void notifyGetInfoReceived(QGroupInfoRecord record);
	
	/**
	 * 
	 * @param buf error text
	 */
	public void notifyErrorMsg(StringBuffer buf,boolean scrDispLogin,int scrCmdPrefix);
}
