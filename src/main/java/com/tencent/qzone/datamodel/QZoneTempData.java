/*
 * Static fields shared across screens: the last message and photo-comment feeds with their user
 * names, and the current tab, which starts at -1, outside both tab constants.
 */
package com.tencent.qzone.datamodel;

import cannon.MessageFeed;
import cannon.PhotoCommentFeed;

public class QZoneTempData
{
	public static MessageFeed messageFeed;
	public static PhotoCommentFeed photocommentFeed;
	static public String photoCommentUserName;
	static public String messageUserName;
	static public final int TAB_PERSONCENTER = 0;
	static public final int TAB_PERSONHOME = 1;// 个人主页
	static public int curFrame = -1;

}
