/*
 * Integer codes for messages sent to UI handlers, grouped by range. Codes 0 to 22 cover login,
 * buddy, message and profile events, 50 to 52 group verification results, 61 to 65 group deletion,
 * reconnection and UICore binding, and 101 to 105 chat window and own-profile updates. The values
 * are not contiguous, so a new code must be chosen to avoid every value already listed.
 */
package com.tencent.q1;

///Message Definations for Msg Handler
public class MsgDef 
{
	public static final int LOGIN_TIPS_CHANGE = 0;						///登录界面：登录提示切换
	public static final int LOGIN_SUCESSED = 1;							///登录界面：登录成功，转向联系人界面
	public static final int ERROR_INFO = 2;								///显示错误提示
	public static final int RETURN_TO_LOGIN = 3;						///QQ连接断开，返回到登录界面
	public static final int NEED_VALID_CODE = 4;						///在登录时需要显示验证码
	public static final int ADD_BUDDY_RESULT = 5;						///添加好友后的操作结果处理
	public static final int GET_MEMBER_INFO = 6;						///获取好友（临时会话）信息
	public static final int REFRESH_BUDDY_LIST = 7;
	public static final int NEW_MESSAGE_RECEIVED = 8;
	public static final int CONTEXT_MENU_RET = 9;
	public static final int TO_SHOW_IME = 10;							///启动输入法
	public static final int GET_INFO_RET = 11;
	public static final int NEW_SIGNATURE = 12;
	public static final int LOGIN_SELECT_ACCOUNT = 13;							///用户选择过去时登陆过的某个帐号
	public static final int LOGIN_DEL_ACCOUNT = 14;
	public static final int EMO_ID = 15;
	public static final int GET_GROUPINFO_RET = 16;
	public static final int GET_GROUPMEMBER_RET = 17;
	public static final int COMMONSRV_MESSAGE_RECEIVED = 18;
	public static final int GET_FINGERMEMBER_RET = 19;
	public static final int GET_ADDMEMBER_RET = 20;
	public static final int CONFIG_AD_MESSAGE_RECEIVED = 21;
	public static final int NEW_SIGNATURE_SET_RET = 21;
	public static final int UPDATED_CUSTOM_FACE = 22;
	
	public static final int GROUP_MSG_SUCCESS = 50; // 群验证消息发送成功
	public static final int GROUP_MSG_FAILED =51; // 群验证消息发送失败(存在验证回绝)
	public static final int GROUP_MSG_GRP_FULL = 52; // 群人数已满
	public static final int QGROUP_MSG_DELETE = 61;

	public static final int BIND_TO_UICORE = 65;
	
	public static final int CHAT_WINDOW_SIZE_CLOSED = 101;				///软键盘按下并弹出，聊天窗体显示区缩小
	public static final int CHAT_WINDOW_SIZE_OPENED = 102;				///软键盘收回，聊天窗体显示区恢复
	public static final int CHAT_REFRESH_MSG_LIST = 103;				///刷新聊天窗体的消息列表
	public static final int SELF_FACE_UPDATE = 104;					///更新自己的头像
	public static final int SELF_INFO_UPDATE = 105;					///更新自己的签名等个人信息	
	
	/**
	 * The reconnection codes 62 to 64 sit between QGROUP_MSG_DELETE and BIND_TO_UICORE, which
	 * leaves that band full.
	 */
	public static final int reConnectStart = 62;
	public static final int reConnectSucess = 63;
	public static final int reConnectFail = 64;
	
}
