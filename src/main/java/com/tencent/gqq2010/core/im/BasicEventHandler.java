/*
 * Defines the callbacks through which the IM core reports events to its listener: login handshake
 * progress, connection and reconnect changes, received and sent messages, changes to the buddy,
 * stranger, black and recent lists, group info results and file transfer progress. Three message
 * callbacks return a boolean to the core; all the others return void. The constant groups are
 * codes carried in the short and int arguments. Groups reuse the same numbers, so a code only has
 * meaning together with the method that carries it.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

/**
 * Imcore丢出事件的接口
 */
public interface BasicEventHandler {

	/**	登陆握手通知	 */
	public static final short LOGIN_STATE_SERVER_LIST = 0;
	/**
	 * Declared as short to match the short parameter of notifyLoginState.
	 */
	public static final short LOGIN_STATE_GET_KEY = 1;
	public static final short LOGIN_STATE_SEND_LOGIN = 2;
	public static final short LOGIN_STATE_LIST = 3;
	public static final short LOGIN_STATE_QUERY_STATE = 4;
	public static final short LOGIN_STATE_SIMPLE_INFO = 5;
	public static final short LOGIN_STATE_GROUP_INFO = 6;
	public static final short LOGIN_STATE_LOGON = 7;
	public static final short LOGIN_STATE_GET_CONFIG = 8;
	
	
	/**	用户操作通知	 */
	public static final short OPERATION_VALID = 0;
	/**
	 * These operation codes share the short type of notifyIllegalUserOperation's argument.
	 */
	public static final short DELETE_TOO_FAST = 1;
	public static final short ADD_TOO_FAST = 2;
	public static final short ADD_ALREADY_YOUR_FRIEND = 3;
	public static final short ADD_SELF_NOT_ALLOWED = 4;
	public static final short CHANGE_MEMO_TOO_FAST = 5;
	public static final short REQUEST_AUTHORITION = 6;
	public static final short CHANGE_MEMO_ILLEGAL_BUDDY = 6;
	public static final short ADD_YOU2HIS_BUDDYLIST = 7;
	
	public static final short REMOVED_YOU_FROM_BUDDYLIST = 8;
	/**
	 * Numbering starts again at 0. AUTHORITION_PASSED, MEMO_CHANGE_SECCESS, OPERATION_VALID and
	 * LOGIN_STATE_SERVER_LIST all equal 0, so which group applies depends on the receiving method.
	 */
	public static final short AUTHORITION_PASSED = 0;
	public static final short AUTHORITION_DENIED = 1;
	public static final short ADD_REQUEST_PASSED = 2;
	public static final short ADD_REQUEST_FAILED_DENY_ALL = 3;
	public static final short ADD_REQUEST_FAILED_NEED_AUTHORITION = 4;
	public static final short ADD_REQUEST_FAILED_OTHER = 5;
	/**
	 * Memo codes use the short type taken by notifyChangeMemoResult.
	 */
	public static final short MEMO_CHANGE_SECCESS = 0;
	public static final short MEMO_CHANGE_LIST_FULL = 1;
	public static final short MEMO_CHANGE_UNKNOW_RESULT = 2;
	
	/**
	 * At -1, this lies below every other short code here, all of which are zero or positive.
	 */
	public static final short ILLEGAL_ARGUMENT = -1;

	/**	服务器消息通知	 */
	public static final short COMMON_SERVER_MSG = 9;
	/**	系统Ad消息，通知时已经下载完毕	 */
	public static final short COMMON_SERVER_AD_MSG = 10;
	/**
	 * The server message codes do not run in a row (9, 10, 11, 12, 14, 15, 112), and none here
	 * uses 13.
	 */
	public static final short SERVER_AD_MSG_PRELOAD = 15;
	public static final short COMMON_SERVER_MAIL_MSG = 12;
	public static final short COMMON_SERVER_QZONE_MSG = 14;
	/**
	 * Well above the other codes, yet still inside the short range.
	 */
	public static final short SERVER_AD_MSG_AUTO = 112;
	public static final short SERVER_AD_MSG_SEMI_AUTO = 11;

	
	// 新增好友密码失败
	public static final short NEW_ADDFRIEND_QUESTION_GETTED = 16;
	/**
	 * Codes 16 to 21 carry on after the server message group without overlapping it.
	 */
	public static final short NEW_ADDFRIEND_FAILED = 17;
	public static final short NEW_ADDFRIEND_WRONG_ANSWER = 18;
	
	// 群操作服务器回包
	public static final short QGROUP_OPERATE_SERVER_MSG = 19;
	// 群加入操作回包
	public static final short QGROUP_ADD_ACPT_SERVER_MSG = 20;
	// 群被申请加入回包
	public static final short QGROUP_REQUEST_ADDIN_SERVER_MSG = 21;

	/**
	 * 连接建立成功
	 */
	public void notifyLoginSeccess();

	/**
	 * 连接关闭成功
	 */
	public void notifyLogoutSecess();

	/**
	 * 文件传输通知
	 */
	public static final int FILE_TRANS_SEND_START = 1;
	/**
	 * File transfer states are ints starting at 1, matching the int parameter of
	 * notifyFileTransStatus.
	 */
	public static final int FILE_TRANS_RECEIVE_START = 2;
	public static final int FILE_TRANS_SEND_FINISH = 3;
	public static final int FILE_TRANS_RECEIVE_FINISH = 4;
	/**
	 * 文件传输处理
	 */
	public void notifyFileTransStatus(int type);
	
	public void notifyFrugalLiteLoginFailed();

	/**
	 * 接收到交换的获取名片信息
	 */
	public void notifyGetInfoReceived();

	/**
	 * Unlike notifyGetInfoReceived, which takes no arguments, this one receives the info object
	 * directly.
	 */
	public void notifyGetInfoReceived4Chatroom(RedundantBuddyInfo info);

	/**
	 * 接收到离线消息的交换
	 */
	public void notifyOffInfoReceived();

	/**
	 * 登陆状态通知
	 */
	public void notifyLoginState(short type);

	/**
	 * 收到留言
	 */
	public void notifyMemoReceived();

	/**
	 * 消息发送成功
	 */
	public void notifyMsgSendSeccess();

	/**
	 * 一些操作错误(不合法)通知
	 */
	public void notifyIllegalUserOperation(short type);


	/**
	 * 非法或者操作不当
	 */
	public void notifyErrorMsg(StringBuffer buffer, boolean allowRetry, int msgType);

	/**
	 * 在线通知(uin/qq)
	 */
	public void buddyComeOnline(BuddyRecord tempBuddy);

	/**
	 * 签名消息
	 */
	public void notifyFingerResult(Vector finger);

	/**
	 * 最近联系人列表修改通知
	 */
	public void recentListChanged();
	
	/**
	 * 申请好友密码问题
	 */
	public void notifyNewAddFriendTips(short resultType, long uin, String tips);

	/**
	 * 陌生人列表修改通知
	 */
	public void strangeListListChanged();
	
	/**
	 * 好友列表群信息刷新通知
	 */
	public void notifyGroupInfoRefreshed();

	/**
	 * 通知程序重置property
	 */
	public void notifyGroupInfoUpToDate(byte[] propertys);
	/**
	 * 通知程序重置property
	 */
	public void notifyGroupInfoUpToDate();
	
	/**
	 * QQ空间更新
	 */
	public void qqSpaceChanged();

	/**
	 * 黑名单修改通知
	 */
	public void blackListChanged();

	/**
	 * 陌生人修改通知
	 */
	public void mobileStrangeListChanged();
	
	/**
	 * 修改群信息成功
	 * @param id 群号
	 */
	public void modGrpInfoSuccess(int id);
	/**
	 * 修改群信息失败
	 * @param id 群号
	 */
	public void modGrpInfoFailed(int id);
	/**
	 * 修改群信息容量满
	 * @param id 群号
	 */
	public void modGrpInfoGrpFull(int id);
	

	/**
	 * 收到好友消息
	 */
	public boolean notifyMsgReceived(BuddyRecord buddy, MsgRecord msg);

	/**
	 * 连接断开通知
	 */
	public void notifyDisconnected();

	/**
	 * 重连开始
	 */
	public void notifyReconnectStart();

	/**
	 * 重连失败
	 */
	public void notifyReconnectFail();

	/**
	 * 重连成功
	 */
	public void notifyReconnectSucess();
	
	/**
	 * 重连上线
	 */
	public void notifyReconnect();

	/**
	 * 回复备注请求的通知
	 */
	public void notifyChangeMemoResult(short chageMemoResult);

	/**
	 * Carries a URL string together with an authorization flag.
	 */
	public void notifyActivation(String url, boolean isAuthorized);

	/**
	 * 删除好友没有执行成功
	 */
	public void notifyDelFriendToFast();
	
	/**
	 * 删除好友
	 */
	public void notifyRemoveBuddyResult(boolean suc);

	/**
	 * 离线关闭QQ
	 * @param isSucc boolean true 则说明成功
	 */
	public void notifyOffInfoSetResult(boolean isSucc);

	/**
	 * resultType is a short, like the ADD_REQUEST_* codes, and the buddy is identified by a long
	 * uin.
	 */
	public void notifyAddBuddyResult(short resultType, long uin);

	/**
	 * 接收服务器消息
	 */
	public boolean notifyServerMsgReceived(int code, MsgRecord msg);

	/**
	 * 收临时聊天的返回结果
	 */
	public boolean notifyTempTalkMsg(BuddyRecord buddy, MsgRecord msg);
	
	/**
	 * 发送临时聊天的返回结果
	 */
	public void notifySendTempTalkMsgResult(int uin);

	/**
	 * This overload carries no data; the next one also delivers the face bytes.
	 */
	public void notifySelfFacesUpdate();
	
	public void notifySelfFacesUpdate(byte[] faces);
	
	public void notifyBuddyViewRefreshed();

	/**
	 * 获取好友自定义头像
	 */
	public void notifyGetFriendCustomFace(BuddyRecord friendUin, byte[] danymicFace);

	/**
	 * Takes no arguments and returns nothing, so any data it needs must come from elsewhere.
	 */
	public void notifyUploadLocalMsg();

}
