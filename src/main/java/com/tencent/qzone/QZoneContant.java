/*
 * Collects the constants shared across the app: server function names, int codes for requests,
 * results, refreshes and errors, string keys for bundles and settings, and the names of view
 * classes. A few fields are mutable statics (screen size, font sizes) that start at zero because
 * nothing here assigns them. The view-name strings come from the view classes' own names. getMyUin
 * is the one method: it reads the current user's uin from the QZoneCheckData singleton. Many int
 * codes share a value with codes from other groups, so a handler must know which group it is
 * reading.
 */
package com.tencent.qzone;

import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.view.QZoneAlbumView;
import com.tencent.qzone.view.QZoneBlogFeedView;
import com.tencent.qzone.view.QZoneFeedCommentView;
import com.tencent.qzone.view.QZoneFeedListView;

/**
 * Qzone共用常量
 * 
 */
public class QZoneContant {
	/**
	 * Non-final and never assigned in this class, so SCREEN_WIDTH and SCREEN_HEIGHT read as 0
	 * until some other code sets them; any layout maths using them before then gets zero.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static final String QZ_HOST_Name = "http://mqzone.3g.qq.com/api";// 服务器地址
	/**
	 * These request and result codes are plain ints with no enforced uniqueness. A switch or an
	 * onActivityResult-style check can only tell two codes apart if their values differ, so keep
	 * new values distinct from the others the same handler compares against.
	 */
	public static final int QZ_START_QZAPP_REQ = 707070;
	public static final int SWITCH_ACCOUT = 1002;
	public static final int QZ_RESULT_EXIT_QZAPP = 464646;
	public static final int QZ_START_QZPHOTOCOMMENT_REQ = 737373;
	public static final int QZ_RESULT_SHIFT_PERSONCENTER = 727272;
	public static final int QZ_RESULT_SHIFT_FEEDLIST = 717171;
	public static final int SHIFT_APPCENTER = 676767;
	public static final int CHANGE_APP_TITLE = 868686;
	public static final int SHIFT_PHOTO_COMMENT_REPLY = 636363;
	public static final int SHIFT_PHOTO_COMMENT = 646464;
	public static final int QZ_CLEAN_FOOTFRESH_TYPE = 3080;
	/**
	 *  QZ_DB
	 */
	public static final String QZ_DB_PROFILE = "Profile";
	/**
	 * Keys for stored profile data; they are matched as exact, case-sensitive strings, so readers
	 * and writers must use these constants rather than retyped literals.
	 */
	public static final String QZ_DB_PORTRAIT_URL = "PortraitUrl";
    /**
     * The values from QZ_FUN_LOGIN through QZ_GET_USER_INFO are function names for server calls,
     * not keys; changing one changes what the server is asked for.
     */
    public static final String QZ_FUN_LOGIN = "login";//登陆
    public static final String QZ_FUN_GET_FEED_LIST = "getFeedList";//获取FEED列表
    public static final String QZ_FUN_GET_MOOD_LIST = "getMoodList";//获取MOODLIST
    public static final String QZ_FUN_GET_USER_PORTRAIT = "getUserPortrait";//获取用户头像
    public static final String QZ_FUN_GET_USER_PORTRAIT_BATCH = "getUserPortraitBatch";//获取用户头像（批量）
    public static final String QZ_GET_BLOG_COMMENT_LIST = "getCommentList";
    public static final String QZ_GET_BLOG_INFO = "getBlogInfo";
    public static final String QZ_GET_BLOG_TITLE_LIST = "getBlogTitleList";
    public static final String QZ_GET_USER_INFO = "getUserInfo";
    public static final String QZ_HELP_HTML_URL = "file:///android_asset/qzone_help.html";//帮助的html本地存放的地址

	/**
	 * The mood success codes run 2001 to 2004. MOOD_ADDCOMMENTREPLY_SUCCESS has the same value,
	 * 2004, as QZ_SHOW_INPUTDIALOG_MESSAGE, so one handler cannot separate them by value alone.
	 */
	public static final int MOOD_ADDMOOD_SUCCESS = 2001; // 添加说说成功
	public static final int MOOD_ADDCOMMENT_SUCCESS = 2002; // 添加说说评论成功
	public static final int MOOD_ADDMOODCOMMENT_SCROLL_BOTTOM = 2003; // 添加说说评论成功滚动到底部
	public static final int MOOD_ADDCOMMENTREPLY_SUCCESS = 2004; // 添加说说评论回复成功
	public static final int FEED_ADDMOOD_SUCCESS = 1001; // 添加说说成功

	/**
	 * BLOG_ADDCOMMENT_SUCCESS (3001) has the same value as QZ_REFRESH_FROM_MENU.
	 */
	public static final int BLOG_ADDCOMMENT_SUCCESS = 3001; // 添加日志评论成功
	public static final int BLOG_ADDCOMMENTREPLY_SUCCESS = 3003; // 添加日志评论回复成功
	public static final int ALBUM_ADDCOMMENT_SUCCESS = 4001; // 添加相册评论成功
	public static final int ALBUM_ADDCOMMENTREPLY_SUCCESS = 4002; // 添加相册回复成功

	public static final int MESSAGE_ADDREPLY_SUCCESS = 5001; // 添加留言回复成功

	public static final String QZ_CUR_PAGE = "currentPage";
	public static final String QZ_VERSION = "1091030";
	/**
	 * If passed to Charset.forName or String.getBytes, Java resolves "utf8" as an alias of UTF-8,
	 * because charset names are matched case-insensitively.
	 */
	public static final String QZ_CODE_NAME = "utf8";

	public static final int QZONE_BACKT0_PERSONHOME = 515151;
	public static final int QZONE_BACKT0_PERSONCENTER = 969696;
	public static final int QZ_TAKE_PICTURE_REQUEST = 600;
	/**
	 * The value 100 is reused by PUBLISMOOD_REQUESTCODE, QZ_BACK, QZ_MY_STATUS_LIST_TYPE and
	 * QZ_NET_TYPE_GETMESSAGELIST, so each is only meaningful inside its own handler.
	 */
	public static final int PUBLISMOOD_REQUESTCODE = 100;
	public static final int QZ_SHIFT_FEED_LIST = 500; // 跳转到FeedList界面
	/**
	 * The 300-series refresh types (300 to 310) tell a receiver which kind of data just arrived.
	 * Several of them collide with request types elsewhere, for example QZ_REFRESH_MESSGE_DETAIL
	 * 309 and QZ_NET_TYPE_DELBLOGINFO 309.
	 */
	public static final int QZ_REFRESH_INIT_TYPE = 300; // 跳转到FeedList后刷新的默认类型
	public static final int QZ_REFRESH_PORTRAIT_TYPE = 303; // 获取头像后的频道
	public static final int QZ_REFRESH_FEED_LIST_TYPE = 301; // 获取FeedList后的频道
	public static final int QZ_REFRESH_BLOG_INFO_TYPE = 302; // 获取BlogInfo后的频道
	public static final int QZ_REFRESH_MOOD_LIST = 305; // 刷新说说列表
	public static final int QZ_REFRESH_MOOD_COMMENT = 307; // 获取说说评论列表后的频道
	public static final int QZ_REFRESH_BLOG_TITLE_LIST_TYPE = 306; // 获取日志列表后的频道
	public static final int QZ_REFRESH_USER_INFO_TYPE = 310; // 获取用户信息后的频道
	public static final int QZ_REFRESH_MESSGE_LIST_TYPE = 308; // 获取留言列表后的频道
	public static final int QZ_REFRESH_MESSGE_DETAIL = 309;
	public static final int QZ_SHOW_PHOTOUPLOAD_MESSAGE = 2006;
	public static final int QZ_SHOW_INPUTDIALOG_MESSAGE = 2004;
	public static final int BLOG_QUOTE_SUCCESS = 3021;

	public static final int BLOG_ADD_SUCCESS = 3011; // 写日志成功

	public static final int BLOG_ADDCOMMENT_SCROLL_BOTTOM = 3002;
	public static final int DISMISSLOADING = 3111; // 转菊花发送
	public static final int QZ_REFRESH_FROM_MENU = 3001; // 从Menu点击刷新FeedList

	/**
	 * Keys for bundle extras and saved settings. The stored key is the string value, not the field
	 * name: QZ_LOGIN_PASSWORD writes under "QZ_ps", for example.
	 */
	public static final String QZ_LOGIN_LOGINSUCCESS = "QZ_LOGIN_LOGINSUCCESS"; // 登陆的时候是否用登陆成功返回的值
	public static final String QZ_LOGIN_SETTING_RMBPASS = "QZ_LOGIN_SETTING_RMBPASS";
	public static final String QZ_LOGIN_SETTING_AUTOLOGIN = "QZ_LOGIN_SETTING_AUTOLOGIN";
	public static final String QZ_LOGIN_SETTING_PASSWORD = "QZ_LOGIN_SETTING_PASSWORD";
	public static final String QZ_LOGIN_PASSWORD = "QZ_ps";
	public static final String QZ_NEW_BUNDLE = "QZ_newBundle";
	public static final String QZ_REQUEST_ID = "QZ_requestId";
	/**
	 * The mixed-case "QZ_requestTyPe" must be used exactly as written, because bundle and
	 * preference lookups are case-sensitive.
	 */
	public static final String QZ_REQUEST_TYPE = "QZ_requestTyPe"; // 网络通信请求类型
	public static final String QZ_REQUEST_URL = "QZ_requestUrl"; // 网络通信请求地址
	public static final String QZ_ACY_NAME = "QZ_actName";
	public static final String QZ_ALBUM_SERVER = "AlbumServer";
	public static final String QZ_BLOG_SERVER = "BlogServer";
	public static final String QZ_FEED_SERVER = "FeedServer";
	public static final String QZ_MESSAGE_SERVER = "MessageServer";
	public static final String QZ_MOOD_SERVER = "MoodServer";
	public static final String QZ_FEED_UPDATE_TIME = "QZ_feedUpdateTime";
	public static final String QZ_BUNDLE = "QZ_bundle";
	public static final String QZ_ERROR_CODE = "QZ_errorCode";
	public static final String QZ_ERROR_STR = "QZ_errorStr"; // 错误信息
	public static final String QZ_AUTHOR_ID = "QZ_authorId";
	public static final String QZ_SETTING_LOGIN_QQID = "QZ_id";
	public static final int QZ_PHOTOS_UPLOAD = 606;
	public static final int QZ_PHOTOS_UPLOAD_CANCEL = 607;
	public static final int QZ_PHOTOS_VIEW = 605;
	public static final int QZ_PHOTO_UPLOAD_SUCCESS = 601;
	public static final int QZ_PHOTO_UPLOAD_FAILED = 602;
	public static final int QZ_UPLOADER_DIALOG_DISMISS = 696969;
	public static final String QZ_PHOTO_UPLOAD_FEED = "PhotoUploadFeed";
	public static final int QZ_BACK = 100;
	/**
	 * Server status codes: negative values are failures, while 101 and 102 ask the user for an
	 * extra verification step.
	 */
	public static final int QZ_NOT_LOGIN = -3; // 没有登陆
	public static final int QZ_SERVER_ERROR = -5; // 内部服务错误
	public static final int QZ_NOT_GRAY_USER = -2; // 不是灰度账户
	public static final int QZ_NEED_CHECK_CODE = 101; // 需要输入验证码
	public static final int QZ_NEED_SMS_CHECK = 102; // 需要发短信验证
	/**
	 * QZ_MAIN_FINISH_MESSAGE (201) has the same value as QZ_FAIL and QZ_NET_TYPE_GETMOODLIST.
	 */
	public static final int QZ_MAIN_FINISH_MESSAGE = 201;
	public static final int QZ_QZONE_NOT_OPEN = -100;// QZone账号未开通
	public static final int QZ_FEED_TIME = 168;
	public static final String QZ_GET_MESSAGE_LIST = "getMessageList";
	/**
	 * Generic numbered parameter keys. Sender and receiver must agree on which slot carries which
	 * value, because nothing here fixes that.
	 */
	public static final String QZ_PARA_1 = "QZ_para_1";
	public static final String QZ_PARA_2 = "QZ_para_2";
	public static final String QZ_PARA_3 = "QZ_para_3";
	public static final String QZ_PARA_4 = "QZ_para_4";
	public static final String QZ_MESSAGE_PARA_1 = "QZ_messagePara1";
	public static final String QZ_MESSAGE_PARA_2 = "QZ_messagePara2";
	public static final String QZ_MESSAGE_PARA_3 = "QZ_messagePara3";
	public static final String QZ_MESSAGE_PARA_4 = "QZ_messagePara4";
	public static final String QZ_PHOTO_COMMENT = "QZ_PHOTO_COMMENT";
	public static final String QZ_PHOTO_ID = "QZ_PHOTO_ID";
	public static final String QZ_PHOTO_URL = "QZ_PHOTO_URL";
	public static final String QZ_PHOTO_THUMB = "QZ_PHOTO_THUMB";

	public static final String QZ_MESSAGE_FEED = "MessageFeed";
	public static final String QZ_BLOG_FEED = "BlogFeed";
	public static final String QZ_MOOD_FEED = "MoodFeed";
	public static final String QZ_COMMENT_FEED = "CommentFeed";
	public static final String QZ_PHOTO_COMMENT_FEED = "PhotoCommentFeed";
	public static final String QZ_CHANGE_UIN = "QZ_changeUin";
	public static final String QZ_UIN = "QZ_uin";
	public static final String QZ_UIN_PS = "QZ_uin_ps";
	public static final String QZ_SERVER = "QzoneServer";
	public static final String QZ_SETTING = "QZ_setting";
	public static final String QZ_SETTING_LASTUPDATE = "QZ_SETTING_LASTUPDATE";
	public static final String QZ_SETTING_TYPE = "QZ_settingType";
	/**
	 * The toast message and its display time travel in one bundle under these two keys.
	 */
	public static final String QZ_MSG_TOAST_MSG = "QZ_MSG_TOAST_MSG"; // 显示toast消息，调用QZMainMessage
	public static final String QZ_MSG_TOAST_TIME = "QZ_MSG_TOAST_TIME"; // 显示时间
	public static final int QZ_SHOW_TOAST_MESSAGE = 205;
	public static final int QZ_SHOW_ALERT_MESSAGE = 204;

	/**
	 * QZ_MSG_DIALOG_MSG and QZ_MSG_DIALOG_TYPE hold the same strings as QZ_MSG_TOAST_MSG and
	 * QZ_MSG_TOAST_TIME. Writing a dialog entry into a bundle therefore replaces a toast entry of
	 * the same slot, and a toast reader will see it.
	 */
	public static final String QZ_MSG_DIALOG_MSG = "QZ_MSG_TOAST_MSG";
	public static final String QZ_MSG_DIALOG_TYPE = "QZ_MSG_TOAST_TIME";
	public static final String QZ_MSG_PROGRASS_TYPE = "QZ_MSG_PROGRASS_TYPE";
	public static final String QZ_MSG_PROGRASS_BLOCK = "QZ_MSG_PROGRASS_BLOCK";
	public static final String QZ_VIEW_NAME = "QZ_ViewName"; // view名字
	public static final String QZ_VIEW_CANBACK = "QZ_VIEW_CANBACK";
	public static final String QZ_ALBUM_UIN = "QZ_ALBUM_UIN"; // 相册Uin
	public static final String QZ_ALBUM_ID = "QZ_ALBUM_ID"; // 相册ID
	public static final String QZ_ALBUM_USERNAME = "QZ_ALBUM_USERNAME"; // 相册用户名
	public static final String QZ_BLOG_ID = "QZ_blogId"; // 日志ID
	public static final String QZ_NEED_RELOAD = "QZ_needReload";
	public static final String QZ_ALERT_DIALOG_STR = "QZ_alertDialogStr"; // 弹出框显示提醒字符串
	public static final String QZ_ALERT_DIALOG_TIRLE = "QZ_alertDialogTitle"; // 弹出框显示提醒标题
	public static final String QZ_MESSAGE_TYPE = "QZ_messageType";
	public static final String QZ_SID = "QZ_sid"; // 登陆结果的sid
	// *********************************************************************
	// 定义网络请求类型
	// *********************************************************************
	public static final int QZ_NET_TIME_OUT = 5000; // 网络超时时长
	// MOOD的请求类型
	public static final int QZ_NET_TYPE_GETMOODLIST = 201; // 获取MOODLIST
	/**
	 * The mood request types are 201 to 207 out of order, with no 205 among them; add new ones by
	 * value, not by position.
	 */
	public static final int QZ_NET_TYPE_ADDMOOD = 202; // 添加一条MOOD
	public static final int QZ_NET_TYPE_GETMOOD = 204;
	public static final int QZ_NET_TYPE_MOODADDCOMMENT = 203; // MOOD添加评论
	public static final int QZ_NET_TYPE_ADDMOODCOMMENTREPLY = 206; // MOOD添加评论回复
	public static final int QZ_NET_TYPE_GETMOODCOMMENTREPLY = 207; // 获取评论回复
	// 留言的请求类型
	public static final int QZ_NET_TYPE_ADDMESSAGE = 102; // 发表留言
	public static final int QZ_NET_TYPE_ADDMESSAGEPEPLY = 103; // 发表留言回复
	public static final int QZ_NET_TYPE_GETMESSAGE = 101; // 获取留言
	/**
	 * These view names are fixed strings, unlike the class-derived names at the end of the file.
	 */
	public static final String QZONE_PHOTO_COMMENTREPLY_VIEW = "photocommentview";
	public static final String QZONE_MOOD_COMMENTREPLY_VIEW = "moodcommentreplyview";
	public static final String QZONE_BLOG_COMMENTREPLY_VIEW = "blogcommentview";
	public static final String QZONE_BLOG_MESSAGE_VIEW = "messageview";

	// 相册的请求类型
	public static final int QZ_NET_TYPE_GETALBUMLIST = 401; // 获取相册列表
	public static final int QZ_NET_TYPE_GETPHOTOLIST = 402; // 获取相片
	public static final int QZ_NET_TYPE_ISVALID = 403; // 判断ReplyID,CommentID是否合法
	public static final int QZ_NET_TYPE_ADDPHOTOCOMMENT = 404; // 添加相片评论
	public static final int QZ_ADD_PHOTO_CMT_SUCC = 410; // 添加相片评论成功
	public static final int QZ_REFRESH_ALBUM_LIST = 400;
	public static final int QZ_REFRESH_PHOTO_LIST = 401; // 刷新相片列表
	public static final int QZ_REFRESH_PHOTO_CMT = 403; // 刷新相片评论
	/**
	 * QZ_NET_TYPE_ADDREPLY (405) and QZ_NET_TYPE_ADDPHOTOCOMMENTREPLY (408) carry the same
	 * description but different values; a sender and its receiver must pick the same one.
	 */
	public static final int QZ_NET_TYPE_ADDREPLY = 405; // 添加相片评论回复
	public static final int QZ_NET_TYPE_ADDPHOTOCOMMENTREPLY = 408; // 添加相片评论回复
	public static final int QZ_NET_TYPE_GETPHOTO = 407; // 获取相片内容
	public static final int QZ_NET_TYPE_DELPHOTO = 406; // 删除相片
	// 博客的请求类型
	public static final int QZ_NET_TYPE_QUOTEBLOGBYID = 312; // 转载日志ById
	public static final int QZ_NET_TYPE_GETCATEGORYLIDT = 311; // 获取分类目录
	public static final int QZ_NET_TYPE_MODIFYBLOGINFO = 310; // 修改日志
	public static final int QZ_NET_TYPE_DELBLOGINFO = 309; // 删除日志
	public static final int QZ_NET_TYPE_ADDBLOGINFO = 308; // 添加日志
	public static final int QZ_NET_TYPE_ADDBLOGCOMMENTREPLY = 307; // 添加日志评论回复
	public static final int QZ_NET_TYPE_ADDBLOGCOMMENT = 306; // 添加日志评论
	public static final int QZ_NET_TYPE_GETCOMMENTLIST = 305; // 获取评论列表_V
	public static final int QZ_NET_TYPE_GETBLOGUBBSRCINFO = 304; // 获取UubSrc
	public static final int QZ_NET_TYPE_GETBLOGSRCINFO = 303; // 获取Src_V
	public static final int QZ_NET_TYPE_GETBLOGINFO = 302; // 获取日志详细信息_V
	public static final int QZ_NET_TYPE_GETBLOGTITLELIST = 301; // 获取日志列表_V
	public static final int QZ_NET_TYPE_ADDBLOG = 3161; // 写日志
	public static final int QZ_NET_TYPE_QUOTEBLOG = 3261; // 转载日志

	// FEED的请求类型
	public static final int QZ_NET_TYPE_LOGIN = 0; // 登陆
	public static final int QZ_NET_TYPE_INITV_FEED_LIST = 1;
	public static final int QZ_NET_TYPE_PASSV_FEED_LIST = 2; // 初始化FEED_LIST
	public static final int QZ_NET_TYPE_MOOD_FEED_LIST = 3; // 初始化MOOD_FEED_LIST

	public static final int QZ_NET_TYPE_BLOG_TITLE_LIST = 7;

	public static final int QZ_NET_TYPE_UNREAD_FEED_COUNT = 31; // 获取未读FEED条目的数目
	// BLOG的请求类型
	public static final int QZ_NET_TYPE_BLOG_INFO = 4; // 获取blog(日记)内容
	// 用户的请求类型
	public static final int QZ_NET_TYPE_USER_INFO = 8;
	// 其他的
	public static final int QZ_NET_TYPE_CHECK = 91; // 检查密码是否正确
	// 消息列表的请求类型
	public static final int QZ_NET_TYPE_MESSAGE_LIST = 9;
	public static final int QZ_NET_TYPE_GETMESSAGELIST = 100; // 获取消息列表
	// 头像的请求类型
	public static final int QZ_NET_TYPE_POTRAIT = 6;
	public static final int QZ_NET_TYPE_POTRAIT_BATCH = 5;
	// TEA 加密密钥
	public static final byte QZ_TEAKEY[] = { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * QZ_NET_TYPE_GET_FRIEND (600) has the same value as QZ_TAKE_PICTURE_REQUEST.
	 */
	public static final int QZ_NET_TYPE_GET_FRIEND = 600;
	public static final int QZ_REFRESH_ADD_MOOD = 320;
	public static final int QZ_REFRESH_ADD_BLOG = 321;
	public static final int QZ_REFRESH_ADD_MESSAGE = 322;

	public static final int QZ_REFRESH_GET_FRIEND_FEED = 324;
	public static final int QZ_REFRESH_GET_MY_FEED = 323;
	/**
	 * The list-type codes 100, 101 and 102 select between own status, friend feeds and mood feeds.
	 */
	public static final int QZ_MY_STATUS_LIST_TYPE = 100;
	public static final int QZ_FRIED_FEED_LIST_TYPE = 101;
	public static final int QZ_MOOD_FEED_LIST_TYPE = 102;
	// 数据异常的状态
	public static final int QZ_PS_ERROR = 203; // PS串不正确
	public static final int QZ_SHIFT_VIEW_MESSAGE = 202;
	public static final int QZ_REFRESH_VIEW_MESSAGE = 203; // 刷新当前的View
	/**
	 * Data-state codes run from -10004 to -10006, just past the parameter and permission errors at
	 * -10001 and -10003.
	 */
	public static final int QZ_SEND_ANALOGICAL_DATA = -10004; // 没有此数据，发送模拟数据
	public static final int QZ_NOT_HAVA_NOTE = -10005; // 没有最新微讯
	public static final int QZ_DATA_HAVA_DELETE = -10006; // 数据已经被删除
	// 刷新类型
	public static final String QZ_REFRESH_TYPE = "QZ_refreshType";
	public static final int QZ_REFRESH_ERROE_BACK = 8001; // 出现错误，点击返回刷新界面
	public static final int QZ_REFRESH_NOMORE_FEED = 315; // 没有更多FEED
	public static final int QZ_REFRESH_GETMORE_FEED = 314; // 获取更多FEED
	public static final int QZ_REFRESH_GETNEW_FEED = 312; // 获取新FEED
	public static final int QZ_REFRESH_GETDEFAULT_FEED = 313; // 获取默认的FEED
	public static final int QZ_REFRESH_CURRENT_VIEW = 311;
	/**
	 * Six of the seven update codes follow the pattern refresh code times ten plus 1 or 2. For
	 * example, QZ_REFRESH_MOOD_LIST 305 gives 3051 for an update and 3052 for loading more, and
	 * 306 and 308 do the same. QZ_UPDATE_MORE_ALBUM_LIST_TYPE (3083) does not follow it.
	 */
	public static final int QZ_UPDATE_MOOD_LIST_TYPE = 3051;
	public static final int QZ_UPDATE_BLOG_TITLE_LIST_TYPE = 3061;
	public static final int QZ_UPDATE_MESSGE_LIST_TYPE = 3081;
	public static final int QZ_UPDATE_MORE_MESSAGE_LIST_TYPE = 3082;
	public static final int QZ_UPDATE_MORE_ALBUM_LIST_TYPE = 3083;
	public static final int QZ_UPDATE_MORE_MOOD_LIST_TYPE = 3052;
	public static final int QZ_UPDATE_MORE_BLOG_TITLE_LIST_TYPE = 3062;
	public static final int QZ_REFRESH_BLOG_COMMENTREPLY = 3032;
	public static final int QZ_REFRESH_PHOTOCOMMENTREPLY = 3035;
	public static final int QZ_REFRESH_MESSAGE = 3033;
	public static final int QZ_REFRESH_MOODCOMMENTREPLY = 3034;
	public static final int QZ_REFRESH_BLOG_COMMENT = 3063;
	public static final int QZ_REFRESH_USERINFO = 900; // 刷新用户信息
	public static final int QZ_REFRESH_LOCK = 901;
	public static final int QZ_REFRESH_TITLE = 800;
	public static final int QZ_REFRESH_UNREAD_FEED = 903;
	public static final int QZ_GET_UNREAD_FEED_COUNT_OK = 902; // 获取未读的条目,有更新
	/**
	 * Error magnitudes grow with scope: -10001 for a bad parameter, -100000 for the network and
	 * -1000000 for anything unknown.
	 */
	public static final int QZ_PARA_ERROR = -10001; // 参数错误
	public static final int QZ_NOT_ACCESS_AUTHORITY = -10003; // 没有权限访问
	public static final int QZ_NET_ERROR = -100000; // 网络错误
	public static final int QZ_OTHER_ERROR = -1000000; // 其他未知的错误
	/**
	 * QZ_FREQUENCY_LIMIT (202) has the same value as QZ_SHIFT_VIEW_MESSAGE, so result codes must
	 * be read apart from view messages.
	 */
	public static final int QZ_VERSION_ERROR = -1;
	public static final int QZ_UIN_SID_NOMATCH = -4;
	public static final int QZ_FAIL = 201;
	public static final int QZ_FREQUENCY_LIMIT = 202;
	public static final int QZ_CHECK_CODE_ERROE = 209;
	/**
	 * Unlike the rest of the file, this constant is protected, so only this package and subclasses
	 * can see it.
	 */
	protected static final int QZ_DISMISSINPUTDIALOG_MESSAGE = 2005;
	public static final int QZ_PORTRAIT_URL_TYPE = 30301;
	public static final String SERVER_URL_IMAGE = "http://xa3g.photo.store.qq.com/http_imgload.cgi";
	/**
	 * The path has no leading slash, so java.io.File resolves it against the process's current
	 * directory.
	 */
	public static final String PHOTO_TMPFILE_PATH = "sdcard/qzonetempphoto.temp";// 用来临时存放photofile的文件
	/**
	 * Mutable and starting at 0, these font sizes hold whatever value other code last assigned.
	 */
	public static int FONT_SIZE_USERNAME = 0;
	public static int FONT_SIZE_USERINFO = 0;

	/**
	 * getName returns the fully qualified class name, so these names follow the view classes when
	 * they are renamed or moved.
	 */
	public static final String QZONE_FEED_LIST_VIEW = QZoneFeedListView.class
			.getName();
	public static final String QZONE_ALBUM_LIST_VIEW = QZoneAlbumView.class
			.getName();

	public static final String QZONE_MOOD_FEED_VIEW = QZoneFeedCommentView.class
			.getName();
	/**
	 * The mood and message views use the same class, so "Message" is appended to give the message
	 * view its own distinct name for lookups by view name.
	 */
	public static final String QZONE_MESSAGE_FEED_VIEW = QZoneFeedCommentView.class
			.getName() + "Message";
	public static final String QZONE_BLOG_FEED_VIEW = QZoneBlogFeedView.class
			.getName();

	/**
	 * Delegates each call to the QZoneCheckData singleton rather than caching, so it reflects the
	 * current account after a switch.
	 */
	public static long getMyUin() {
		return QZoneCheckData.getInstance().getUin();
	}
}
