/*
 * Shared constants for talking to the QZone service: service and servant names, function names,
 * cache-control keys, byte feed type codes, command strings all prefixed "QzoneService.FS", and
 * parameter keys. Commands are grouped into browsing ones and operation ones, as the section
 * headings mark. Keys are matched as exact, case-sensitive strings, and several look alike but
 * differ: "messageid" and "msgid", "verifykey" and "verifycode", "isshowsign" and
 * "isShowSignature". Most keys are lowercase, but a few use camel case, such as "targetUin",
 * "blogId", "smoodId", "commentId", "newFeedDate", "forumIndex" and "uploadTime", and must be
 * written exactly so.
 */
package com.tencent.qzone.service;

/**
 * Every field is a static final primitive or String initialized with a literal, so Java inlines
 * the values into the classes that use them. After changing a value, recompile those classes as
 * well, or they keep the old one.
 */
public class QZoneConstants {
	
	/**
	 * As a compile-time constant boolean, any branch that tests it is fixed when the using code is
	 * built and cannot be switched at run time.
	 */
	public final static boolean TOSERVICE = false;

	/**
	 * The service name and the servant name are plain identifiers, unlike the dotted command
	 * strings below.
	 */
	public final static String SERVICE_QZONE = "qzone.service";
	public final static String SERVANT_FEED_SERVER = "FeedServer";
	
	/**
	 * All three cache keys start with "$_", which no parameter key below does, so a cache entry
	 * cannot share a name with a request parameter.
	 */
	public final static String CACHE_REQUEST = "$_cache_request";
	public final static String CACHE_REFRESH = "$_cache_refresh";
	public final static String CACHE_DURATION = "$_cache_duration";
	
	/**
	 * These bare function names differ from the CMD_ strings that share their suffix, e.g.
	 * "getFriendFeed" versus "QzoneService.FSgetFriendFeed", so the two kinds are not
	 * interchangeable.
	 */
	public final static String FUNC_getFeedList = "getFeedList";
	public final static String FUNC_getFriendFeed = "getFriendFeed";
	
	/**
	 * Seven distinct byte codes numbered 1 through 7 in declaration order; none uses 0.
	 */
	public final static byte BlogFeed = 1;
	public final static byte MessageFeed = 2;
	public final static byte MoodFeed = 3;
	public final static byte PhotoUploadFeed = 4;
	public final static byte PhotoCommentFeed = 5;
	public final static byte CommentFeed = 6;
	public final static byte MoreFeed = 7;


	//****************	浏览相关命令	****************/
	
	/** 读取好友动态feed*/
	public final static String CMD_QZONE_getFriendFeed = "QzoneService.FSgetFriendFeed";
	/** 读取好友动态feedV2*/
	public final static String CMD_QZONE_getFriendFeedV2 = "QzoneService.FSgetFriendFeedV2";
	/** 获取未读Feed数*/
	public final static String CMD_QZONE_getUnreadFeedCount = "QzoneService.FSgetUnreadFeedCount";
	/** 获取用户信息*/
	public final static String CMD_QZONE_getUserInfo = "QzoneService.FSgetUserInfo";
	/** 获取用户信息banner*/
	public final static String CMD_QZONE_getUserPortrait = "QzoneService.FSgetUserPortrait";
	/** 获取用户信息banner批量*/
	public final static String CMD_QZONE_getUserPortraitBatch = "QzoneService.FSgetUserPortraitBatch";
	/** 批量获取好友信息*/
	public final static String CMD_QZONE_getUserNickBatch = "QzoneService.FSgetUserNickBatch";
	/** 读取说说feed新版*/
	public final static String CMD_QZONE_getMoodNew = "QzoneService.FSgetMoodNew";
	/** 读取好友说说列表新版*/
	public final static String CMD_QZONE_getMoodListNew = "QzoneService.FSgetMoodListNew";
	/** 获取相册列表*/
	public final static String CMD_QZONE_getAlbumList = "QzoneService.FSgetAlbumList";
	/** 获取相册中照片ID列表*/
	public final static String CMD_QZONE_getPhotoIdList = "QzoneService.FSgetPhotoIdList";
	/** 获取照片列表*/
	public final static String CMD_QZONE_getPhotoList = "QzoneService.FSgetPhotoList";
	/** 获取照片列表索引*/
	public final static String CMD_QZONE_getPhotoListNew = "QzoneService.FSgetPhotoListNew";
	/** 获取照片*/
	public final static String CMD_QZONE_getPhoto = "QzoneService.FSgetPhoto";
	/** 获取访问权限*/
	public final static String CMD_QZONE_verify = "QzoneService.FSverify";
	/** 获取权限访问相册数*/
	public final static String CMD_QZONE_getAlbumCount = "QzoneService.FSgetAlbumCount";
	/** 获取权限访问相册列表*/
	public final static String CMD_QZONE_getPhotoListByPassword = "QzoneService.FSgetPhotoListByPassword";
	/** 获取权限访问照片内容*/
	public final static String CMD_QZONE_getPhotoByPassword = "QzoneService.FSgetPhotoByPassword";
	/** 获取照片评论列表*/
	public final static String CMD_QZONE_getCommentList = "QzoneService.FSgetCommentList";
	/** 获取评论的回复*/
	public final static String CMD_QZONE_getCommentReplyNew = "QzoneService.FSgetCommentReplyNew";
	/** 获取blog列表*/
	public final static String CMD_QZONE_getBlogTitleList = "QzoneService.FSgetBlogTitleList";
	/** 获取Blog内容*/
	public final static String CMD_QZONE_getBlogInfo = "QzoneService.FSgetBlogInfo";
	/** 获取Feed列表*/
	public final static String CMD_QZONE_getFeedList = "QzoneService.FSgetFeedList";
	

	//****************	操作相关命令	****************/
	
	/** 添加评论*/
	public final static String CMD_QZONE_addComment = "QzoneService.FSaddComment";
	/** 添加评论说说新版*/
	public final static String CMD_QZONE_addCommentNew = "QzoneService.FSaddCommentNew";
	/** 添加回复评论*/
	public final static String CMD_QZONE_addCommentReply = "QzoneService.FSaddCommentReply";
	/** 添加回复说说新版*/
	public final static String CMD_QZONE_addReplyNew = "QzoneService.FSaddReplyNew";
	/** 发表说说*/
	public final static String CMD_QZONE_addMoodNew = "QzoneService.FSaddMoodNew";
	/** 上传图片*/
	public final static String CMD_QZONE_uploadPhoto = "QzoneService.FSuploadPhoto";
	/** 删除图片*/
	public final static String CMD_QZONE_delPhoto = "QzoneService.FSdelPhoto";
	/** 添加图片评论*/
	public final static String CMD_QZONE_addPhotoComment = "QzoneService.FSaddPhotoComment";
	/** 写博客*/
	public final static String CMD_QZONE_addBlogInfo = "QzoneService.FSaddBlogInfo";
	/** 删除博客*/
	public final static String CMD_QZONE_delBlogInfo = "QzoneService.FSdelBlogInfo";
	/** 获取留言列表*/
	public final static String CMD_QZONE_getMessageList = "QzoneService.FSgetMessageList";
	/** 添加留言*/
	public final static String CMD_QZONE_addMessage = "QzoneService.FSaddMessage";
	/** 添加留言回复*/
	public final static String CMD_QZONE_addMessageReply = "QzoneService.FSaddMessageReply";
	/** 查询某留言*/
	public final static String CMD_QZONE_getMessage = "QzoneService.FSgetMessage";
	
	/** 添加回复照片评论新版*/
	public final static String CMD_QZONE_addReply = "QzoneService.FSaddReply";
	
	/** 相册id*/
	public final static String PARA_ALBUM_ID = "albumid";

	/** 密码访问：照片id*/
	public final static String PARA_PHOTO_ID = "photoid";
	/**
	 * The value is camel case "targetUin", unlike the lowercase keys around it.
	 */
	public final static String PARA_TARGET_UIN = "targetUin";
	/** 密码访问：分类*/
	public final static String PARA_CAT = "cat";
	/** 密码访问*/
	public final static String PARA_PASSWORD = "password";
	/** 密码访问：校验码*/
	public final static String PARA_VERIFYKEY = "verifykey";
	/** 密码访问：错误消息*/
	public final static String PARA_ERRORSTRING = "errorstring";
	
	/** uinlist */
	public final static String PARA_UIN_LIST = "uinlist";
	/** blog id */
	public final static String PARA_BLOG_ID = "blogId";
	/** tid */
	public final static String PARA_TID = "tid";
	/** message id */
	public final static String PARA_MESSAGE_ID = "messageid";
	/** message id */
	public final static String PARA_MSGID = "msgid";
	
	/** 客户端本地缓存的时间戳 */
	public final static String PARA_CACHEDTIMESTAMP = "cachedtimestamp";
	/** 读Feed请求中的时间戳 */
	public final static String PARA_AFTERTIMESTAMP = "aftertimestamp";

	/** 说说信息*/
	public final static String PARA_SHUOSHUO = "shuoshuo";
	/** 好友的说说id*/
	public final static String PARA_MOOD_SID = "smoodId";
	/**
	 * The value is "commentId", while the mood key above is "smoodId"; the two do not follow the
	 * same pattern.
	 */
	public final static String PARA_COMMENT_SID = "commentId";
	/** 说说内容*/
	public final static String PARA_CONTENT = "content";
	/** 文本*/
	public final static String PARA_TEXT = "text";
	/** 获取博客类型 */
	public final static String PARA_FLAG = "flag";
	/** 获取blog的分类 */
	public final static String PARA_CATEGORY = "category";
	/** blog的标题 */
	public final static String PARA_TITLE = "title";
	/** 是否归档 */
	public final static String PARA_ARCHIVE = "archive";
	/** 获取条数 */
	public final static String PARA_COUNT = "count";
	
	/** 说说*/
	public final static String PARA_TWEET = "tweet";
	/**
	 * Two-letter keys used exactly as written.
	 */
	public final static String PARA_NT = "nt";
	public final static String PARA_OT = "ot";
	/** 源位置编码*/
	public final static String PARA_SLOC_CODE = "sloccode";
	/** 是否已登录空间*/
	public final static String PARA_LOGINEDQZONE = "loginedqzone";
	/** 是否验证*/
	public final static String PARA_ISVERIFIED = "isverified";
	
	/** 上传的文件*/
	public final static String PARA_FILE = "file";
	/** 上传的文件描述*/
	public final static String PARA_FILEDESC = "filedesc";
	/** 上传的文件名*/
	public final static String PARA_FILENAME = "filename";

	/** 移动标志*/
	public final static String PARA_MASK = "mask";
	/** 是否排序*/
	public final static String PARA_SORT = "sort";
	
	/** 被回复者uin*/
	public final static String PARA_CMT_UIN = "cmtuin";
	/** 被回复者msgid*/
	public final static String PARA_CMT_ID = "cmtid";
	
	/** 参数lloc_code */
	public final static String PARA_LLOC_CODE = "lloccode";
	public final static String PARA_ANSWER = "answer";
	/**
	 * "verifycode" is a different key from PARA_VERIFYKEY's "verifykey" used for password access.
	 */
	public final static String PARA_VERIFYCODE = "verifycode";
	public final static String PARA_COMREL = "comrel";
	/** 参数pn */
	public final static String PARA_PN = "pn";
	/** 参数ps */
	public final static String PARA_PS = "ps";
	/**
	 * The feed time keys are all separate from PARA_CACHEDTIMESTAMP and PARA_AFTERTIMESTAMP above.
	 */
	public final static String PARA_LAST_FEED_TIME = "lastfeedtime";
	public final static String PARA_END_FEED_TIME = "endfeedtime";
	public final static String PARA_BEGIN_FEED_TIME = "beginfeedtime";
	public final static String PARA_NEW_FEED_DATE = "newFeedDate";
	/**
	 * "isshowsign" differs from PARA_SHOW_SIGNATURE's "isShowSignature" in more than case, so one
	 * will not match where the other is expected.
	 */
	public final static String PARA_IS_SHOWSIGN = "isshowsign";
	public final static String PARA_BUID = "buid";
	public final static String PARA_PLATFORM = "platform";
	public final static String PARA_MUIN = "muin";
	public final static String PARA_IS_VALID = "isvalid";
	public final static String PARA_IS_VISIBLE = "isvisible";
	public final static String PARA_SHOW_SIGNATURE = "isShowSignature";
	/**
	 * The last two values are camel case, "forumIndex" and "uploadTime".
	 */
	public final static String PARA_FORUM_INDEX = "forumIndex";
	public final static String PARA_UPLOAD_TIME = "uploadTime";
}
