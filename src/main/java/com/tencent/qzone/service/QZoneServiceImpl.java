/*
 * Builds requests for the "qzone.service" service from Android Bundles and hands them to a shared
 * message helper. Each request method works the same way. It returns false when data is null, then
 * checks that every key it needs is in the caller's bundle. It copies those values, sometimes
 * renamed or retyped, into the extraData of a new ToServiceMsg that carries the sender uin and a
 * command name, then calls sendToService. sendToService attaches a QzoneServiceListener built from
 * the caller's bundle and data, sends the message, and turns a RemoteException into false. The
 * single instance, reached through get(), holds the helper and the sender uin, both captured once
 * when the class loads.
 */
package com.tencent.qzone.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseServiceHelper;
import com.tencent.qzone.datamodel.QZoneBaseData;

public class QZoneServiceImpl {
	/**
	 * Created eagerly when the class is initialized, so MSFServicer and QQ must already be usable
	 * at that point. An exception thrown by the constructor surfaces as an
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final QZoneServiceImpl instance = new QZoneServiceImpl();
	/**
	 * The sender uin as decimal text, passed as the second ToServiceMsg argument in every request
	 * and reused by verify. It is set only in the constructor and never reassigned, so a later
	 * change of the logged-in uin is not reflected here.
	 */
	private String uin;
	/**
	 * Obtained once in the constructor and shared by every request through sendToService.
	 */
	private BaseServiceHelper helper;

	private QZoneServiceImpl() {
		this.helper = MSFServicer.getInstance().getHelper();
		// Concatenating with "" turns the long into decimal text; for example, a self uin of 10001
		// is stored as "10001".
		this.uin = ("" + QQ.getSelfUin());
	}

	/**
	 * No lazy creation or locking is needed, because the instance already exists once the class is
	 * initialized.
	 */
	public static QZoneServiceImpl get()
	{
		return instance;
	}

	/**
	 * The listener is set on msg before sendMsg runs, so it is in place when the send happens. It
	 * receives the caller's original bundle, not extraData, together with data. The method returns
	 * true whenever sendMsg returns without throwing RemoteException; any other exception is not
	 * caught here and reaches the caller.
	 */
	private boolean sendToService(Bundle bundle, ToServiceMsg msg, QZoneBaseData data)
	{
		msg.actionListener = new QzoneServiceListener(bundle, data);
		boolean isSuccess = true;
		try
		{
			this.helper.sendMsg(msg);
		}
		catch (RemoteException e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Nearly every request below follows this pattern. Null data returns false before the bundle
	 * is touched. A null bundle with non-null data throws NullPointerException at containsKey. A
	 * missing key returns false and nothing is sent. containsKey checks only that a key is
	 * present: if "ps" was stored as a String, getInt returns 0 (Bundle gives the default on a
	 * type mismatch), and 0 is sent.
	 */
	public boolean getAlbumList(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null)
			return false;
		// All four keys must be present. "ps", "pn" and "isvisible" keep their names in the
		// message; only "uin" is renamed.
		if ((bundle.containsKey("uin")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")) && (bundle.containsKey("isvisible")))
		{
			long targetUin = bundle.getLong("uin");
			int ps = bundle.getInt("ps");
			int pn = bundle.getInt("pn");
			boolean isVisible = bundle.getBoolean("isvisible");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetAlbumList");
			Bundle extra = msg.extraData;
			// The caller's "uin" is sent as "targetUin". This method sends it as a long, while
			// several others send the same key as a string.
			extra.putLong("targetUin", targetUin);
			extra.putInt("ps", ps);
			extra.putInt("pn", pn);
			extra.putBoolean("isvisible", isVisible);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * Same request shape as getAlbumList, but it takes "albumid" instead of "isvisible". "albumid"
	 * is read as a String; if the key maps to null, null is forwarded.
	 */
	public boolean getPhotoList(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("albumid")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long targetUin = bundle.getLong("uin");
			int ps = bundle.getInt("ps");
			int pn = bundle.getInt("pn");
			String albumId = bundle.getString("albumid");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetPhotoList");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", targetUin);
			extra.putInt("ps", ps);
			extra.putInt("pn", pn);
			extra.putString("albumid", albumId);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	// Only checks the arguments; nothing is sent.
	public boolean isValid(Bundle bundle, QZoneBaseData data)
	{
		// Short-circuits, so null data returns false without reading the bundle. The values are
		// never inspected, so a "password" key that maps to null still counts as present.
		return (data != null) && (bundle.containsKey("uin")) && (bundle.containsKey("albumid")) && (bundle.containsKey("password"));
	}

	/**
	 * This request has no "uin" key; the target photo is identified by "muin", "albumid" and
	 * "photoid". "albumid" and "photoid" are copied unchanged.
	 */
	public boolean addPhotoComment(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("muin")) && (bundle.containsKey("albumid")) && (bundle.containsKey("content")) && (bundle.containsKey("photoid")))
		{
			// "muin" keeps the same key in the message, as a long. The text under "content" is sent
			// as "text".
			long muin = bundle.getLong("muin");
			String albumId = bundle.getString("albumid");
			String content = bundle.getString("content");
			String photoId = bundle.getString("photoid");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddPhotoComment");
			Bundle extra = msg.extraData;
			extra.putLong("muin", muin);
			extra.putString("albumid", albumId);
			extra.putString("text", content);
			extra.putString("photoid", photoId);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Same shape as addPhotoComment, plus "cmtid", which is read and sent as an int here;
	 * addReplyNew reads the same key as a String. The text comes from "replyContent", not
	 * "content", so a bundle that holds only "content" returns false. The text is sent as "text".
	 */
	public boolean addReply(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("muin")) && (bundle.containsKey("cmtid")) && (bundle.containsKey("albumid")) && (bundle.containsKey("replyContent")) && (bundle.containsKey("photoid")))
		{
			long muin = bundle.getLong("muin");
			int commentId = bundle.getInt("cmtid");
			String albumId = bundle.getString("albumid");
			String content = bundle.getString("replyContent");
			String photoId = bundle.getString("photoid");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddReply");
			Bundle extra = msg.extraData;
			extra.putLong("muin", muin);
			extra.putInt("cmtid", commentId);
			extra.putString("albumid", albumId);
			extra.putString("text", content);
			extra.putString("photoid", photoId);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * No target uin is put into extraData; the only identity sent is the sender uin the message
	 * carries. All five keys keep their names, and "uploadTime" and "forumIndex" travel as ints.
	 */
	public boolean delPhoto(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("albumid")) && (bundle.containsKey("sloccode")) && (bundle.containsKey("lloccode")) && (bundle.containsKey("uploadTime")) && (bundle.containsKey("forumIndex")))
		{
			String albumId = bundle.getString("albumid");
			String sLocCode = bundle.getString("sloccode");
			String lLocCode = bundle.getString("lloccode");
			int uploadTime = bundle.getInt("uploadTime");
			int forumIndex = bundle.getInt("forumIndex");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSdelPhoto");
			Bundle extra = msg.extraData;
			extra.putString("albumid", albumId);
			extra.putString("sloccode", sLocCode);
			extra.putString("lloccode", lLocCode);
			extra.putInt("uploadTime", uploadTime);
			extra.putInt("forumIndex", forumIndex);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Unlike the other paged calls that take "uin", this one identifies the owner by "muin", sent
	 * as a long, alongside the album and photo ids.
	 */
	public boolean getPhoto(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("muin")) && (bundle.containsKey("albumid")) && (bundle.containsKey("photoid")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long muin = bundle.getLong("muin");
			String albumId = bundle.getString("albumid");
			String photoId = bundle.getString("photoid");
			int ps = bundle.getInt("ps");
			int pn = bundle.getInt("pn");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetPhoto");
			Bundle extra = msg.extraData;
			extra.putLong("muin", muin);
			extra.putString("albumid", albumId);
			extra.putString("photoid", photoId);
			extra.putInt("ps", ps);
			extra.putInt("pn", pn);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	// Only checks the arguments; nothing is sent.
	public boolean login(Bundle bundle, QZoneBaseData data) {
		// Null data returns false without reading the bundle. Only the presence of "pwd" matters;
		// its value is neither read nor sent.
		return (data != null) && (bundle.containsKey("pwd"));
	}

	/**
	 * Sends "targetUin" as a long, while getMessageList, which takes the same three keys, sends it
	 * as a string.
	 */
	public boolean getMoodListNew(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long targetUin = bundle.getLong("uin");
			int ps = bundle.getInt("ps");
			int pn = bundle.getInt("pn");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetMoodListNew");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", targetUin);
			extra.putInt("ps", ps);
			extra.putInt("pn", pn);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Requires "emotion" and "con". Here "con" is sent as "content", whereas in the comment and
	 * reply requests the text goes out as "text".
	 */
	public boolean addMoodNew(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("emotion")) && (bundle.containsKey("con")))
		{
			int emotion = bundle.getInt("emotion");
			String content = bundle.getString("con");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddMoodNew");
			Bundle extra = msg.extraData;
			extra.putInt("emotion", emotion);
			// "tweet" is optional. When it is absent, the message has no "tweet" key at all rather
			// than a 0; when it is present with 1, the message gets 1.
			if (bundle.containsKey("tweet"))
			{
				int tweet = bundle.getInt("tweet");
				extra.putInt("tweet", tweet);
			}
			extra.putString("content", content);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * Requires "tid", "buid" and "con". "tid" keeps its name and "con" is sent as "text".
	 */
	public boolean addCommentNew(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("tid")) && (bundle.containsKey("buid")) && (bundle.containsKey("con")))
		{
			// "buid" is sent as a decimal string under "targetUin". For example, 12345 becomes
			// "12345".
			long buid = bundle.getLong("buid");
			String tid = bundle.getString("tid");
			String content = bundle.getString("con");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddCommentNew");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(buid));
			extra.putString("tid", tid);
			extra.putString("text", content);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * "tid" goes out as "smoodId" here, while addCommentNew and addReplyNew keep the name "tid".
	 * Reading "pn" before "ps" has no effect, because the Bundle is keyed by name.
	 */
	public boolean getMoodNew(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("buid")) && (bundle.containsKey("tid")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long buid = bundle.getLong("buid");
			String tid = bundle.getString("tid");
			int pn = bundle.getInt("pn");
			int ps = bundle.getInt("ps");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetMoodNew");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(buid));
			extra.putString("smoodId", tid);
			extra.putInt("pn", pn);
			extra.putInt("ps", ps);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * "cmtid" is read and sent as a String, and "cmtuin" stays a long. "buid" alone is turned into
	 * a decimal string under "targetUin".
	 */
	public boolean addReplyNew(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("tid")) && (bundle.containsKey("buid")) && (bundle.containsKey("cmtuin")) && (bundle.containsKey("cmtid")) && (bundle.containsKey("con")))
		{
			long buid = bundle.getLong("buid");
			String tid = bundle.getString("tid");
			String commentId = bundle.getString("cmtid");
			long commentUin = bundle.getLong("cmtuin");
			String content = bundle.getString("con");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddReplyNew");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(buid));
			extra.putString("tid", tid);
			extra.putString("cmtid", commentId);
			extra.putLong("cmtuin", commentUin);
			extra.putString("text", content);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Carries the same identity keys as addReplyNew, plus "ps" and "pn", and no text. Each of the
	 * six keys must be present or nothing is sent.
	 */
	public boolean getCommentReplyNew(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("buid")) && (bundle.containsKey("tid")) && (bundle.containsKey("cmtid")) && (bundle.containsKey("cmtuin")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long buid = bundle.getLong("buid");
			String tid = bundle.getString("tid");
			String commentId = bundle.getString("cmtid");
			long commentUin = bundle.getLong("cmtuin");
			int pn = bundle.getInt("pn");
			int ps = bundle.getInt("ps");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetCommentReplyNew");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(buid));
			extra.putString("tid", tid);
			extra.putString("cmtid", commentId);
			extra.putLong("cmtuin", commentUin);
			extra.putInt("pn", pn);
			extra.putInt("ps", ps);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * "blogid" is sent as "blogId", with a capital I, as an int. "uin" becomes decimal text under
	 * "targetUin"; for example, 10001 is sent as "10001".
	 */
	public boolean getBlogInfo(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("blogid")))
		{
			long targetUin = bundle.getLong("uin");
			int blogId = bundle.getInt("blogid");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetBlogInfo");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(targetUin));
			extra.putInt("blogId", blogId);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * "cat" is renamed "category" here, while getFeedList and getFriendFeedV2 keep "cat". "sort"
	 * is forwarded as an int.
	 */
	public boolean getBlogTitleList(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")) && (bundle.containsKey("cat")) && (bundle.containsKey("sort")))
		{
			long targetUin = bundle.getLong("uin");
			int pn = bundle.getInt("pn");
			int ps = bundle.getInt("ps");
			String category = bundle.getString("cat");
			int sort = bundle.getInt("sort");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetBlogTitleList");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(targetUin));
			extra.putInt("pn", pn);
			extra.putInt("ps", ps);
			extra.putString("category", category);
			extra.putInt("sort", sort);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Uses the same key mapping as getBlogInfo for "uin" and "blogid", plus "pn" and "ps".
	 */
	public boolean getCommentList(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("blogid")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long targetUin = bundle.getLong("uin");
			int blogId = bundle.getInt("blogid");
			int pn = bundle.getInt("pn");
			int ps = bundle.getInt("ps");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetCommentList");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(targetUin));
			extra.putInt("blogId", blogId);
			extra.putInt("pn", pn);
			extra.putInt("ps", ps);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * "ownerid" becomes a string "targetUin" here, while addMessage sends the same key as a long.
	 * "content" is sent as "text".
	 */
	public boolean addComment(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("ownerid")) && (bundle.containsKey("blogid")) && (bundle.containsKey("content")))
		{
			long ownerId = bundle.getLong("ownerid");
			int blogId = bundle.getInt("blogid");
			String content = bundle.getString("content");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddComment");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(ownerId));
			extra.putInt("blogId", blogId);
			extra.putString("text", content);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Extends addComment with "commentid", which is sent as "commentId", an int.
	 */
	public boolean addCommentReply(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("ownerid")) && (bundle.containsKey("blogid")) && (bundle.containsKey("commentid")) && (bundle.containsKey("content")))
		{
			long ownerId = bundle.getLong("ownerid");
			int blogId = bundle.getInt("blogid");
			int commentId = bundle.getInt("commentid");
			String content = bundle.getString("content");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddCommentReply");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(ownerId));
			extra.putInt("blogId", blogId);
			extra.putInt("commentId", commentId);
			extra.putString("text", content);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * The caller supplies no target. "targetUin" is this object's own uin field, and because that
	 * field is already a String, String.valueOf returns the same text. The key names are
	 * lowercased on the way out: "verifyKey" becomes "verifykey" and "verifyCode" becomes
	 * "verifycode".
	 */
	public boolean verify(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("verifyKey")) && (bundle.containsKey("verifyCode")))
		{
			String verifyKey = bundle.getString("verifyKey");
			String verifyCode = bundle.getString("verifyCode");
			ToServiceMsg toServiceMsg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSverify");
			Bundle extra = toServiceMsg.extraData;
			extra.putString("targetUin", String.valueOf(uin));
			extra.putString("verifykey", verifyKey);
			extra.putString("verifycode", verifyCode);

			isSuccess = sendToService(bundle, toServiceMsg, data);
		}
		return isSuccess;
	}

	/**
	 * "cat" keeps its name here, unlike in getBlogTitleList, and "flag" is forwarded as an int.
	 * All five keys must be present.
	 */
	public boolean getFeedList(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("cat")) && (bundle.containsKey("flag")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long targetUin = bundle.getLong("uin");
			String category = bundle.getString("cat");
			int flag = bundle.getInt("flag");
			int ps = bundle.getInt("ps");
			int pn = bundle.getInt("pn");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetFeedList");
			Bundle extra = msg.extraData;
			// This call sends "targetUin" as a long. getBlogTitleList and getMessageList send the
			// same key as a string.
			extra.putLong("targetUin", targetUin);
			extra.putString("cat", category);
			extra.putInt("flag", flag);
			extra.putInt("ps", ps);
			extra.putInt("pn", pn);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Takes no "ps" or "pn"; "count", "beginfeedtime" and "endfeedtime" are sent instead, each as
	 * an int, together with "comrel".
	 */
	public boolean getFriendFeed(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("count")) && (bundle.containsKey("beginfeedtime")) && (bundle.containsKey("endfeedtime")) && (bundle.containsKey("comrel")))
		{
			long targetUin = bundle.getLong("uin");
			int count = bundle.getInt("count");
			int beginFeedTime = bundle.getInt("beginfeedtime");
			int endFeedTime = bundle.getInt("endfeedtime");
			int comrel = bundle.getInt("comrel");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetFriendFeed");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", targetUin);
			extra.putInt("beginfeedtime", beginFeedTime);
			extra.putInt("endfeedtime", endFeedTime);
			extra.putInt("comrel", comrel);
			extra.putInt("count", count);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * "buid" goes out as a long "targetUin", while addCommentNew sends the same key as a string.
	 * "aftertimestamp" is an int but "cachedtimestamp" is a String; each keeps its own type.
	 */
	public boolean getFriendFeedV2(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("buid")) && (bundle.containsKey("cat")) && (bundle.containsKey("ps")) && (bundle.containsKey("aftertimestamp")) && (bundle.containsKey("cachedtimestamp")) && (bundle.containsKey("comrel")))
		{
			long buid = bundle.getLong("buid");
			String category = bundle.getString("cat");
			int ps = bundle.getInt("ps");
			int afterTimestamp = bundle.getInt("aftertimestamp");
			String cachedTimestamp = bundle.getString("cachedtimestamp");
			int comrel = bundle.getInt("comrel");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetFriendFeedV2");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", buid);
			extra.putString("cat", category);
			extra.putInt("ps", ps);
			extra.putInt("aftertimestamp", afterTimestamp);
			extra.putString("cachedtimestamp", cachedTimestamp);
			extra.putInt("comrel", comrel);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * No uin key is read. extraData carries only the int stored under "file", and no file contents
	 * are read in this method.
	 */
	public boolean uploadPhoto(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("filename")) && (bundle.containsKey("shuoshuo")) && (bundle.containsKey("platform")) && (bundle.containsKey("file")))
		{
			String fileName = bundle.getString("filename");
			String shuoshuo = bundle.getString("shuoshuo");
			int platform = bundle.getInt("platform");
			int picFile = bundle.getInt("file");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSuploadPhoto");
			Bundle extra = msg.extraData;
			extra.putString("filename", fileName);
			extra.putString("shuoshuo", shuoshuo);
			extra.putInt("platform", platform);
			extra.putInt("file", picFile);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Same three keys as getMoodListNew, but "targetUin" is sent as decimal text.
	 */
	public boolean getMessageList(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("ps")) && (bundle.containsKey("pn")))
		{
			long targetUin = bundle.getLong("uin");
			int ps = bundle.getInt("ps");
			int pn = bundle.getInt("pn");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetMessageList");
			Bundle extra = msg.extraData;
			extra.putString("targetUin", String.valueOf(targetUin));
			extra.putInt("ps", ps);
			extra.putInt("pn", pn);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * "msgid" is renamed "messageid", the key that addMessageReply already expects from its
	 * caller.
	 */
	public boolean getMessage(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("uin")) && (bundle.containsKey("msgid")))
		{
			long targetUin = bundle.getLong("uin");
			int messageId = bundle.getInt("msgid");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetMessage");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", targetUin);
			extra.putInt("messageid", messageId);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * "ownerid" is sent as a long "targetUin", while addComment and addCommentReply send it as a
	 * string. "isshowsign" is forwarded as a boolean.
	 */
	public boolean addMessage(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("ownerid")) && (bundle.containsKey("isshowsign")) && (bundle.containsKey("content")))
		{
			long ownerId = bundle.getLong("ownerid");
			boolean isShowSign = bundle.getBoolean("isshowsign");
			String content = bundle.getString("content");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddMessage");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", ownerId);
			extra.putBoolean("isshowsign", isShowSign);
			extra.putString("text", content);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Requires "ownerid", "messageid", "archive" and "content". The ints keep their names, and the
	 * text goes out as "text".
	 */
	public boolean addMessageReply(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if ((bundle.containsKey("ownerid")) && (bundle.containsKey("messageid")) && (bundle.containsKey("archive")) && (bundle.containsKey("content")))
		{
			long ownerId = bundle.getLong("ownerid");
			int messageId = bundle.getInt("messageid");
			int archive = bundle.getInt("archive");
			String content = bundle.getString("content");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSaddMessageReply");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", ownerId);
			extra.putInt("messageid", messageId);
			extra.putInt("archive", archive);
			extra.putString("text", content);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * "uinlist" is a single String, forwarded unchanged; it is not split or checked here.
	 */
	public boolean getUserPortraitBatch(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if (bundle.containsKey("uinlist"))
		{
			String uinlist = bundle.getString("uinlist");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetUserPortraitBatch");
			Bundle extra = msg.extraData;
			extra.putString("uinlist", uinlist);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Needs only "uin", which is sent as a long "targetUin".
	 */
	public boolean getUserPortrait(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if (bundle.containsKey("uin"))
		{
			long targetUin = bundle.getLong("uin");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetUserPortrait");
			Bundle extra = msg.extraData;
			extra.putLong("targetUin", targetUin);

			isSuccess = sendToService(bundle, msg, data);
		}

		return isSuccess;
	}

	/**
	 * Reads "QZ_uin" rather than "uin", so a bundle with only "uin" returns false. The value is
	 * sent under "muin".
	 */
	public boolean getUserInfo(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		if (bundle.containsKey("QZ_uin"))
		{
			long targetUin = bundle.getLong("QZ_uin");
			ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetUserInfo");
			Bundle extra = msg.extraData;
			extra.putLong("muin", targetUin);

			isSuccess = sendToService(bundle, msg, data);
		}
		return isSuccess;
	}

	/**
	 * Checks no keys and adds nothing to extraData, so the request carries only the sender uin and
	 * the command name. The bundle is not read in this method; it is only passed on to the
	 * listener.
	 */
	public boolean getUnreadFeedCount(Bundle bundle, QZoneBaseData data) {
		boolean isSuccess = false;
		if (data == null) return false;
		ToServiceMsg msg = new ToServiceMsg("qzone.service", this.uin, "QzoneService.FSgetUnreadFeedCount");

		isSuccess = sendToService(bundle, msg, data);
		return isSuccess;
	}
}
