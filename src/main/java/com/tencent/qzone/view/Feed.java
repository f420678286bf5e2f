/*
 * Carries one feed entry for display as a bag of public fields, with int constants for its kind
 * and a second set of display codes. Which fields are filled depends on the kind of feed. The four
 * cannon objects hold the raw records beside the flattened strings. It implements Parcelable, but
 * writeToParcel puts nothing into the parcel.
 */
package com.tencent.qzone.view;

import android.os.Parcel;
import android.os.Parcelable;

import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;

public class Feed implements Parcelable {

  /**
   * The kind codes are 0 to 12 and then 41, so code that switches on feedType cannot assume a
   * dense range.
   */
  public static final int TYPE_BLOG = 0;

  protected long mooduin;

  public static final int TYPE_MOOD = 1;

  public static final int TYPE_MESSAGE_REPLY = 2;

  public static final int TYPE_PHOTO_UPLOAD = 3;

  public static final int TYPE_PHOTO_COMMENT = 4;

  public static final int TYPE_MOOD_COMMENT = 5;

  public static final int TYPE_MOOD_COMMENTREPLY = 6;

  public static final int TYPE_BLOG_COMMENT = 7;

  public static final int TYPE_BLOG_FREINDSHARE = 8;

  public static final int TYPE_BLOG_FREINDSHAREMINE = 9;

  public static final int TYPE_BLOG_COMMENTREPLY = 10;

  public static final int TYPE_BLOG_MODIFY = 11;

  public static final int TYPE_MESSAGE = 12;

  public static final int TYPE_PHOTO_COMMENTREPLY = 41;

  /**
   * NORMAL, FOCUS and EXPAND form a separate 0 to 2 scale that overlaps numerically with the kind
   * codes, so the two sets must not be mixed.
   */
  public static final int NORMAL = 0;

  public static final int FOCUS = 1;

  public static final int EXPAND = 2;

  /**
   * 新鲜事类型，取值见 TYPE_ 常量
   */
  public int feedType;

  /**
   * Starts at 0, the same number as NORMAL.
   */
  public int status = 0;

  /**
   * 用户头像url
   */
  public String userIcon;

  /**
   * 用户名
   */
  public String userName;

  /**
   * 用户id
   */
  public String userid;

  /**
   * 时间
   */
  public int time;

  /**
   * 心情标题
   */
  public String title;

  /**
   * 心情描述
   */
  public String summary;

  /**
   * 原心情缩略图
   */
  public String photourl;

  /**
   * 照片上传图片集合
   */
  public String[] images;

  public String blogTitle;

  public int blogid;

  /**
   * 评论的心情
   */
  public String commentedmood;

  /**
   * 评论昵称
   */
  public String commentnick;

  /**
   * 评论内容
   */
  public String photocomment;

  /**
   * 评论回复内容
   */
  public String photocommentreply;

  public String photocommentreplynickname;

  public long photocommentuin;

  public String blogcomment;

  public String blogcommentreply;

  public String blogcommentreplytime;

  public String blogcommentreplyusername;

  public long qqid;

  public String messageUserName;

  /** 留言人的uin */
  public long messageUin;

  public int messageReplyTime;

  public String comment;

  public String mood;

  /**
   * 心情昵称
   */
  public String moodnick;

  /**
   * 心情id 用于原心情直接评论
   */
  public String moodid;

  public long albumuin;

  public String albumid;

  public String photoid;

  /** 原心情缩略图 */
  public String moodimage1;

  public long buid;

  public long authorid;

  public String authorname;

  public int commentcnt;

  public String message;

  /** 留言回复内容 */
  public String messageReply;

  public String key;

  /**
   * 心情相关信息
   */
  public MoodFeed moodFeed;

  /**
   * 留言信息
   */
  public MessageFeed messageFeed;

  /**
   * 评论信息
   */
  public CommentFeed commentFeed;

  /**
   * 照片评论信息
   */
  public PhotoCommentFeed photoCommentFeed;

  /**
   * Has no initializer, so a new Feed reads 0 here.
   */
  public int feedState;

  @Override
  public int describeContents() {
    // Zero means the parcelled content holds no special objects such as file descriptors.
    return 0;
  }

  /**
   * Empty body: no field of this object is written to dest.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }
}
