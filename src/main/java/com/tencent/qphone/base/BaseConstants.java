/*
 * Shared constants for the base service layer and the sub services that bind to it. Result codes
 * for service dispatch fall in 1000–1008 and those for login state in 2001–2004, while LOGIN_SUCC
 * is 0. String keys name the extras passed between components, and dotted command strings name
 * each request. Intent actions, flags and metadata keys are used to find and bind the main
 * service, and the __base_tag_ attribute names mark ToServiceMsg objects. BaseSubService uses
 * MAIN_SERVICE as its bind action, Attribute_TAG_BID to stamp the business id and CODE_FAIL when a
 * send cannot complete.
 */
package com.tencent.qphone.base;

/**
 * Has only static members, so callers read every value through the class name and never need an
 * instance.
 */
public class BaseConstants {
	
	/**
	 * Generic outcome codes. BaseSubService passes CODE_FAIL to setBusinessFail when the main
	 * service is still unconnected after its wait, or when the remote send throws.
	 */
	public static final int CODE_OK = 1000;
	public static final int CODE_FAIL = 1001;
	public static final int CODE_TIMEOUT = 1002;
	/** 当找不到 服务 处理对应cmd的请求时，会返回此码*/
	public static final int CODE_NO_SERVICE_FOUND = 1003;
	/** 当加载业务服务时出现异常 */
	public static final int CODE_LOAD_SERVICE_FAIL = 1004;
	/** 当请求 业务服务 时出现异常 */
	public static final int CODE_EXCEPITON = 1005;
	/** 当请求 业务服务 时没找到 基础服务  */
	public static final int CODE_BASESERVICENOTFOUND = 1006;
	/** 请求 业务服务时 提供了非法的request参数 */
	public static final int CODE_INVALIDREQUEST = 1007;
	/** 加载的 业务服务 数量已到上限 */
	public static final int CODE_QUEUEFULL = 1008;
	
	/** 登陆成功*/
	public static final int LOGIN_SUCC = 0;
	/** 未登陆*/
	public static final int CODE_NO_LOGIN = 2001;
	/** 需要验证*/
	public static final int CODE_VERIFY_CODE = 2002;
	/** 验证码过期*/
	public static final int CODE_VERIFY_CODETIMEOUT = 2003;
	/** 用户过期*/
	public static final int CODE_USER_EXPIRED = 2004;
	
	/**
	 * Shares the 2000 range with the login codes below it: it is one less than CODE_NO_LOGIN, so a
	 * check for a whole range of codes has to tell them apart.
	 */
	public static final int RECEIVE_SERVICE_START = 2000;

	/** 错误信息 */
	public static final String EXTRA_ERROR = "errorstring";
	/** 吐给前台的 证书格式的sid */
	public static final String EXTRA_STOREPASS = "storePass";
	/** 吐给前台的 sid在显示层的内容 */
	public static final String EXTRA_KEY = "key";
	/** 吐给前台的 Push信息  包含Push类型和Push包*/
	public static final String EXTRA_PUSHMSG = "pushMsgs";
	/** 吐给前台的 Push类型*/
	public static final String EXTRA_PUSHID = "pushId"; 
	
	/** 验证Id */
	public static final String EXTRA_VERIFYCODE = "verifyCode"; 
	/** 验证App*/
	public static final String EXTRA_VERIFY_SEQ = "verifyAppSeq";
	
	/**
	 * Grouped with the verification extras above. A sender and a receiver must use the same exact
	 * string for a value to be found.
	 */
	public static final String EXTRA_VERIFY_NOTE = "notestr"; 
	
	public static final String EXTRA_VERIFY_PIC = "pic"; 
	
	
	/** 验证Sid */
	public static final String EXTRA_VERIFY_SID = "verifySid";
	

	/**
	 * Account, credential and upload keys. Lookups by key are case-sensitive, so each string must
	 * match exactly on both ends.
	 */
	public static final String EXTRA_UIN = "uin";
	public static final String EXTRA_PWD = "pwd";
	public static final String EXTRA_PWD_MD5 = "pwd_md5";
	public static final String EXTRA_AUTH_HA3 = "authHA3";
	public static final String EXTRA_HA3 = "hA3";
	public static final String EXTRA_FILE_PATH = "filePath";
	public static final String EXTRA_URI = "uriToUpload";
	public static final String EXTRA_LOGIN_RESULT = "login_result";
	public static final String EXTRA_FAIL_CODE = "fail_code";
	public static final String EXTRA_PWD_TYPE = "pwd_type";
	public static final String EXTRA_WUP = "wup";
	public static final String EXTRA_WUP_SEQ = "wupRequestId";
	public static final String EXTRA_VALIDATION_URL = "validationURL";
	/**
	 * Unlike most keys here it starts with a capital letter, so "requestId" would not find a value
	 * stored under it.
	 */
	public static final String EXTRA_REQUEST_ID = "RequestId";
	
	/**
	 * Command names identify which handler a request goes to, so each string must match the one
	 * the receiving side registers.
	 */
	public static final String CMD_LOGIN_AUTH = "login.auth";
	public static final String CMD_ALIVE = "Heartbeat.Alive";
	public static final String CMD_PING = "Heartbeat.Ping";
	public static final String CMD_CONFIG_CLIENTREQ = "ConfigService.ClientReq";
	public static final String CMD_UPLOAD_FILE = "Upload.file";
	public static final String CMD_GET_HA3 = "Upload.gethA3";
	/**
	 * Commands under the baseSdk.Msf prefix cover push registration, push replies, ping and
	 * keeping the connection alive.
	 */
	public static final String CMD_MSF_QUERYPUSH = "baseSdk.Msf.QueryPush";
	public static final String CMD_MSF_REGISTERPUSH = "baseSdk.Msf.RegisterPush";
	public static final String CMD_MSF_UNREGISTERPUSH = "baseSdk.Msf.UnregisterPush";
	public static final String CMD_MSF_PUSHRESP = "baseSdk.Msf.PushResp";
	public static final String CMD_MSF_PING = "baseSdk.Msf.Ping";
	public static final String CMD_MSF_KEEPCONN = "baseSdk.Msf.KeepConn";
	public static final String CMD_MSF_REGISTERPING = "baseSdk.Msf.PingCallback";
	
	/**
	 * Account commands under the baseSdk.auth prefix. getSid is grouped here but uses the Msf
	 * prefix.
	 */
	public static final String CMD_ACCOUNT_STATUS = "baseSdk.auth.status";
	public static final String CMD_GET_ACCOUNT = "baseSdk.auth.getUser";
	public static final String CMD_GET_SID = "baseSdk.Msf.getSid";
	/** 设置账号 */
	public static final String CMD_SET_SIMPLEACCOUNT = "baseSdk.auth.setSimpleUser";
	/** 获取账号 */
	public static final String CMD_GET_SIMPLEACCOUNT = "baseSdk.auth.getSimpleUser";
	/** 移除账号 */
	public static final String CMD_REMOVE_ACCOUNT = "baseSdk.auth.remove";
	/** 请求验证码 */
	public static final String CMD_REFER_VERIFYCODE = "baseSdk.refer.verifyCode";
	/** 发送验证码 */
	public static final String CMD_SEND_VERIFYCODE = "baseSdk.send.verifyCode";
	/** 设置昵称 */
	public static final String CMD_SET_NICKNAME = "baseSdk.setNickName";
	
	/** 请求签名验证 */
	public static String CMD_REQ_SIGNATURE = "PhSigLcId.Check";
	/** 请求签名验证 */
	public static String CMD_REQ_SIGNATURE_LCID = "PhSigLcId.Check.lcid";
	
	/** 连接wifi状态*/
	public static final int CONN_STATE_WIFI = 1;
	/** 连接3g状态*/
	public static final int CONN_STATE_MOBILE = 0;
	/** 表示没连接网络*/
	public static final int CONN_STATE_NONE = -1;
	
	/**
	 * Each suffix starts with a dot, so adding one to a command keeps the dotted form; for
	 * example, CMD_LOGIN_AUTH plus the refresh suffix gives "login.auth.__refresh".
	 */
	public static final String CMD_SUFFIX_REFRESH_VERIFY_CODE = ".__refresh";
	public static final String CMD_SUFFIX_SEND_VERIFY_CODE = ".__verify";
	
	/**
	 * Key, receiver and broadcast names used to find the main service and reach it by broadcast.
	 */
	public static final String MAIN_SERVICE_KEY = "MAIN_SERVICE";
	public static final String SERVICE_RECEIVER = "com.tencent.qphone.base.receiver";
	public static final String SERVICE_BROADCAST = "Service_Broadcast";
		
	
	/**  在BaseSubService中使用context.bindService绑定主服务 主服务要符合这条Intent  */
	public static String MAIN_SERVICE = "com.tencent.qphone.base";
	/**  主服务所在package  */
	public static String MAIN_SERVICE_PACKAGE = "com.tencent.wxplatform";
	
	/**
	 * Flag name and the value that marks a component as a sub service.
	 */
	public static final String RECEIVE_FLAG = "receive-flag";
	public static final String FLAG_SUB_SERVICE = "com.tencent.qphone.base.subservice";
	
	/**
	 * Key strings for a service's name, version and id entries.
	 */
	public static final String META_SERVICE_NAME = "SERVICE_NAME";
	public static final String META_SERVICE_VERSION = "SERVICE_VERSION";
	public static final String META_SERVICE_ID = "SERVICE_ID";
	
	
	
	public static final byte UINTYPE_QQ = 0;
	public static final byte UINTYPE_MAIL = 0;
	
	/**
	 * This is a String, so compare it with equals; == can fail for equal text held in another
	 * String object.
	 */
	public static final String UIN_NOUIN = "0";
	
	/** 推送ID */
	public static final long PUSHID_MSG = 1;
	/**
	 * Each push id is its own bit (1, 2, 4), so they can be combined, e.g. PUSHID_MSG |
	 * PUSHID_MAIL = 5, and each one tested with &.
	 */
	public static final long PUSHID_QZONE = 2;
	public static final long PUSHID_MAIL = 4;
	
	/** 广播相应的action */
	public static final String BROADCAST_ACTION_LOGIN = "com.tencent.wxplatform.broadcast.login";
	/**
	 * Broadcast action strings, one for a completed login and one for a removed user.
	 */
	public static final String BROADCAST_ACTION_USER_REMOVED = "com.tencent.wxplatform.broadcast.userRemoved";
	
	/** 升级 cmd类型*/
	public static final int CONFIG_CMD_SDK_UPGRADE = 1;
	/**
	 * The config command values are also separate bits, so CONFIG_CMD_SDK_UPGRADE |
	 * CONFIG_CMD_SERVERLIST_UPGRADE = 5 holds both requests.
	 */
	public static final int CONFIG_CMD_SDK_CONFIG = 2;
	public static final int CONFIG_CMD_SERVERLIST_UPGRADE = 4;
	
	/** 定义一些服务名字*/
	public static final String SERVICE_MESSAGE = "message.service";
	/**
	 * Service name strings for the message and qzone services.
	 */
	public static final String SERVICE_QZONE = "qzone.service";
	
	
	
	/** log level*/
	public static int LOG_LEVEL = 1;
	
	
	/**升级*/
	public static final String Attribute_TAG_UPGRADE = "__base_tag_updateConfig";
	/** business id 会在ToServiceMsg收到时加上这个属性*/
	public static final String Attribute_TAG_BID = "__base_tag_bid";
	/** callback 请求者需要在request msg上添加此属性。 表示此请求需要回发FromServiceMsg*/
	public static final String Attribute_TAG_NEEDCALLBACK = "__base_tag_needCallback";
	/** request object 请求者需要在request msg上添加此属性。此属性在FromServiceMsg回发的时候仍然会放进去*/
	public static final String Attribute_TAG_RESPOBJ = "__base_tag_respObj";
	/** 当请求SUB Service 时传递过去的business 版本 */
	public static final String Attribute_TAG_BUS_REFVER = "__base_tag_businessRefVer";

	/** 当请求SUB Service 时传递过去的business 子版本 */
	public static final String Attribute_TAG_BUS_SUBVER = "__base_tag_businessSubVer";
	
	/** 用来标记push消息*/
	public static final String Attribute_TAG_PUSHFLAG = "__base_tag_pushFlag";
	
}
