/*
 * Validates request bundles before a QZone call is made: each public method takes a Bundle of
 * request parameters and a QZoneBaseData handler, and returns true only when the handler is
 * non-null and every key that call needs is present. The checks look only at whether a key is
 * present, so a key mapped to null or to a value of the wrong type still passes. No values are
 * read or changed. The methods share no state and can be called in any order, and the handler is
 * only tested for null, never used. A null bundle reaches containsKey only after a non-null
 * handler, where it throws NullPointerException.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

public class QZone
{
  /**
   * Package-private, so only classes in com.tencent.qzone.datamodel can create instances; there
   * are no fields to set up.
   */
  QZone()
  {
  }

  /**
   * Needs uin, ps, pn and isvisible; for example, a bundle with uin, ps and pn but no isvisible
   * yields false.
   */
  public boolean getAlbumList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    // The handler is tested first, so a null handler returns false even for a complete bundle, and
    // the bundle is never touched.
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")) || (!aRequest.containsKey("isvisible")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Uses the same paging keys ps and pn as getAlbumList, but needs albumid instead of isvisible,
   * alongside uin.
   */
  public boolean getPhotoList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin, albumid and password; unlike the other album checks, it asks for no paging keys.
   */
  public boolean isValid(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("password")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Keys on muin rather than uin, and also needs albumid, photoid and content; a bundle carrying
   * only uin fails.
   */
  public boolean addPhotoComment(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("muin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("content")) || (!aRequest.containsKey("photoid")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Extends the addPhotoComment set with cmtid and uses replyContent in place of content, so a
   * bundle built for addPhotoComment fails here.
   */
  public boolean addReply(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("muin")) || (!aRequest.containsKey("cmtid")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("replyContent")) || (!aRequest.containsKey("photoid")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * The only album check that needs no user key: it requires albumid, sloccode, lloccode,
   * uploadTime and forumIndex.
   */
  public boolean delPhoto(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("albumid")) || (!aRequest.containsKey("sloccode")) || (!aRequest.containsKey("lloccode")) || (!aRequest.containsKey("uploadTime")) || (!aRequest.containsKey("forumIndex")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs muin, albumid and photoid, plus the paging pair ps and pn.
   */
  public boolean getPhoto(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("muin")) || (!aRequest.containsKey("albumid")) || (!aRequest.containsKey("photoid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin and the paging pair ps and pn; getMessageList applies the identical rule.
   */
  public boolean getMoodListNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs emotion, con and tweet, and no user key at all.
   */
  public boolean addMoodNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("emotion")) || (!aRequest.containsKey("con")) || (!aRequest.containsKey("tweet")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs tid, buid and con; addReplyNew needs these same three plus cmtuin and cmtid.
   */
  public boolean addCommentNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("tid")) || (!aRequest.containsKey("buid")) || (!aRequest.containsKey("con")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs buid and tid, plus ps and pn for paging.
   */
  public boolean getMoodNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("buid")) || (!aRequest.containsKey("tid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * A superset of addCommentNew: tid, buid and con, plus cmtuin and cmtid; a bundle that passes
   * addCommentNew fails here without the last two.
   */
  public boolean addReplyNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("tid")) || (!aRequest.containsKey("buid")) || (!aRequest.containsKey("cmtuin")) || (!aRequest.containsKey("cmtid")) || (!aRequest.containsKey("con")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * The widest check here, with six keys: buid, tid, cmtid, cmtuin, ps and pn. Missing any one of
   * them gives false.
   */
  public boolean getCommentReplyNew(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("buid")) || (!aRequest.containsKey("tid")) || (!aRequest.containsKey("cmtid")) || (!aRequest.containsKey("cmtuin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin and blogid.
   */
  public boolean getBlogInfo(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("blogid")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin, ps, pn, cat and sort.
   */
  public boolean getBlogTitleList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")) || (!aRequest.containsKey("cat")) || (!aRequest.containsKey("sort")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin, blogid, ps and pn.
   */
  public boolean getCommentList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("blogid")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Keys on ownerid instead of uin, together with blogid and content.
   */
  public boolean addComment(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("blogid")) || (!aRequest.containsKey("content")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * The same rule as addComment, with commentid added.
   */
  public boolean addCommentReply(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("blogid")) || (!aRequest.containsKey("commentid")) || (!aRequest.containsKey("content")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs only pwd; no user key is checked here.
   */
  public boolean login(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if (!aRequest.containsKey("pwd"))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs verifyKey and verifyCode, with the capital K and C exactly as written; keys that differ
   * only in case do not match.
   */
  public boolean verify(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("verifyKey")) || (!aRequest.containsKey("verifyCode")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin, cat, flag, ps and pn.
   */
  public boolean getFeedList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("cat")) || (!aRequest.containsKey("flag")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs filename, shuoshuo, platform and file.
   */
  public boolean uploadPhoto(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("filename")) || (!aRequest.containsKey("shuoshuo")) || (!aRequest.containsKey("platform")) || (!aRequest.containsKey("file")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * The same rule as getMoodListNew: uin, ps and pn.
   */
  public boolean getMessageList(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("ps")) || (!aRequest.containsKey("pn")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs uin and msgid.
   */
  public boolean getMessage(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("uin")) || (!aRequest.containsKey("msgid")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs ownerid, isshowsign and content.
   */
  public boolean addMessage(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("isshowsign")) || (!aRequest.containsKey("content")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs ownerid, messageid, archive and content.
   */
  public boolean addMessageReply(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if ((!aRequest.containsKey("ownerid")) || (!aRequest.containsKey("messageid")) || (!aRequest.containsKey("archive")) || (!aRequest.containsKey("content")))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs only uinlist; its contents are never inspected, so an empty list still passes.
   */
  public boolean getUserPortraitBatch(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if (!aRequest.containsKey("uinlist"))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Needs only uin, the same rule that getUserInfo applies.
   */
  public boolean getUserPortrait(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if (!aRequest.containsKey("uin"))
      valid = false;
    else
      valid = true;
    return valid;
  }

  /**
   * Identical to getUserPortrait: a non-null handler and a uin key.
   */
  public boolean getUserInfo(Bundle aRequest, QZoneBaseData aServer)
  {
    boolean valid;
    if (aServer == null)
      valid = false;
    else if (!aRequest.containsKey("uin"))
      valid = false;
    else
      valid = true;
    return valid;
  }
}
