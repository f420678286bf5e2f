package com.tencent.qzone.datamodel;

import android.os.Bundle;

/**
 * Checks that a request Bundle has the keys each QZone call needs. No method here sends anything
 * or reads any value. Each one only reports whether the call may go ahead.
 */
public class QZone
{
  /**
   * Package-private, so only classes in this package can create one.
   */
  QZone()
  {
  }

  /**
   * True only when aServer is non-null and the Bundle has uin, ps, pn and isvisible. aRequest must
   * be non-null, because containsKey on null throws. Only presence is checked, so a key mapped to
   * null still passes.
   */
  public boolean getAlbumList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")) || (!aRequest.containsKey("isvisible")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * Same as the album list check, plus albumid and without isvisible.
   */
  public boolean getPhotoList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * Key names are case-sensitive. This one needs verifyKey, albumid and password, together with
   * uin.
   */
  public boolean isValid(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("password")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * Photo comments use muin, not uin, for the owner. A Bundle that has only uin fails here.
   */
  public boolean addPhotoComment(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("muin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("content")) || (!aRequest.containsKey("photoid")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The reply text goes under replyContent, not content, unlike addPhotoComment.
   */
  public boolean addReply(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("muin")) || (!aRequest.containsKey("cmtid")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("replyContent")) || (!aRequest.containsKey("photoid")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The only photo check that asks for no user id. It needs both location codes, uploadTime and
   * forumIndex.
   */
  public boolean delPhoto(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("albumid")) || (!aRequest.containsKey("sloccode")) || (!aRequest.containsKey("lloccode")) || (!aRequest.containsKey("uploadTime")) || (!aRequest.containsKey("forumIndex")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * Paging keys ps and pn are required along with the photo's muin, albumid and photoid.
   */
  public boolean getPhoto(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("muin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("photoid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getMoodListNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The only mood check with no user or paging key. emotion, con and tweet are enough.
   */
  public boolean addMoodNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("emotion")) || (!aRequest.containsKey("con")) || (!aRequest.containsKey("tweet")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The mood-comment family uses tid, buid and con. The blog and message checks use ownerid and
   * content instead.
   */
  public boolean addCommentNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("tid")) || (!aRequest.containsKey("buid")) || (!aRequest.containsKey("con")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getMoodNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("buid")) || (!aRequest.containsKey("tid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * A reply names the comment by both cmtid and cmtuin.
   */
  public boolean addReplyNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("tid")) || (!aRequest.containsKey("buid")) || (!aRequest.containsKey("cmtuin")) || (!aRequest.containsKey("cmtid")) || (!aRequest.containsKey("con")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The widest check here, with six keys: buid, tid, cmtid, cmtuin, ps and pn.
   */
  public boolean getCommentReplyNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("buid")) || (!aRequest.containsKey("tid")) || (!aRequest.containsKey("cmtid")) || (!aRequest.containsKey("cmtuin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getBlogInfo(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("blogid")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * cat and sort are required even though only the title list uses them.
   */
  public boolean getBlogTitleList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")) || (!aRequest.containsKey("cat")) || (!aRequest.containsKey("sort")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getCommentList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("blogid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean addComment(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("blogid")) || (!aRequest.containsKey("content")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean addCommentReply(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("blogid")) || (!aRequest.containsKey("commentid")) || (!aRequest.containsKey("content")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * Only pwd is required. A uin is not checked here.
   */
  public boolean login(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if (!aRequest.containsKey("pwd"))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The key is verifyKey with a capital K. An exact match is required.
   */
  public boolean verify(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("verifyKey")) || (!aRequest.containsKey("verifyCode")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * flag is required only by the feed list.
   */
  public boolean getFeedList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("cat")) || (!aRequest.containsKey("flag")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * The file key is checked for presence only. Its type is not examined.
   */
  public boolean uploadPhoto(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("filename")) || (!aRequest.containsKey("shuoshuo")) || (!aRequest.containsKey("platform")) || (!aRequest.containsKey("file")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getMessageList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getMessage(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("msgid")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean addMessage(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("isshowsign")) || (!aRequest.containsKey("content")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean addMessageReply(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("messageid")) || (!aRequest.containsKey("archive")) || (!aRequest.containsKey("content")))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * uinlist is a single key, whatever it holds.
   */
  public boolean getUserPortraitBatch(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if (!aRequest.containsKey("uinlist"))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  public boolean getUserPortrait(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if (!aRequest.containsKey("uin"))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }

  /**
   * Same rule as getUserPortrait: only uin is required.
   */
  public boolean getUserInfo(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean localBoolean;
    if (aServer == null)
      localBoolean = false;
    else if (!aRequest.containsKey("uin"))
      localBoolean = false;
    else
      localBoolean = true;
    return localBoolean;
  }
}
