package platformservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

import qzoneserver.QZoneServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform service, a host program of another package that the client library
 * com.tencent.qphone.base binds (action BaseConstants.MAIN_SERVICE, package MAIN_SERVICE_PACKAGE);
 * not the real one. Its binder takes each ToServiceMsg and answers through the message's listener:
 * PingCallback and KeepConn with 1000; a social-page command QzoneService.FS<function> by running
 * the function on the social-page stand-in's in-memory state (QZoneServer.call), with the reply's
 * structs as their own bytes; any other command with 1003 (no such service). It keeps no social data
 * of its own.
 *
 * Start: registered for the library's intent by StartChainTest.startHost (the tests, AppStart).
 */
public class PlatformService extends Service {
	private static final String SOCIAL = "QzoneService.FS";
	/** The servant of each social-page function. */
	private static final Map<String, String> SERVANTS = new HashMap<>();
	/** The request's argument names, then the names the social-page functions read them under. */
	private static final String[][] ARGUMENTS = { { "targetUin", "uin" }, { "targetUin", "buid" }, { "targetUin", "ownerid" },
			{ "muin", "uin" }, { "text", "content" }, { "content", "con" }, { "text", "replyContent" }, { "smoodId", "tid" },
			{ "blogId", "blogid" }, { "messageid", "msgid" }, { "commentId", "commentid" } };
	/** The functions' reply values, then the reply extras the library's readers take. */
	private static final String[][] REPLIES = { { "total", "total" }, { "count", "count" }, { "purl", "purl" },
			{ "purllist", "purllist" }, { "profile", "profile" }, { "mood", "moodBytes" }, { "moodlist", "moodBytesList" },
			{ "commentlist", "commentBytesList" }, { "replylist", "moodReplyListBytes" }, { "feedlist", "feedBytesList" },
			{ "albumlist", "albumBytesList" }, { "photolist", "photoBytesList" }, { "photo", "photoBytes" },
			{ "titlelist", "blogBytesList" }, { "blog", "blogBytes" }, { "messagelist", "messageBytes" },
			{ "message", "messageBytes" } };

	static {
		servant("FeedServer", "getFeedList", "getFriendFeedV2", "getUnreadFeedCount");
		servant("MoodServer", "getMoodListNew", "getMoodNew", "addMoodNew", "addCommentNew", "addReplyNew", "getCommentReplyNew");
		servant("QzoneServer", "getUserInfo", "getUserPortrait", "getUserPortraitBatch");
		servant("MessageServer", "getMessageList", "getMessage", "addMessage", "addMessageReply");
		servant("BlogServer", "getBlogTitleList", "getBlogInfo", "getCommentList", "addComment", "addCommentReply");
		servant("AlbumServer", "getAlbumList", "getPhotoList", "getPhoto", "addPhotoComment", "addReply");
	}

	private static void servant(String servant, String... functions) {
		for (String f : functions)
			SERVANTS.put(f, servant);
	}

	/** The social-page stand-in whose state the functions work on. */
	public QZoneServer social;
	/** The requests taken, in order. */
	public final List<ToServiceMsg> received = new CopyOnWriteArrayList<>();

	private final IBaseService.Stub binder = new IBaseService.Stub() {
		public void sendToServiceMsg(ToServiceMsg m) throws RemoteException {
			received.add(m);
			FromServiceMsg r = new FromServiceMsg(m.getRespObj(), m.getRequestId(), m.getUin(), m.getServiceCmd());
			String cmd = m.getServiceCmd();
			if (BaseConstants.CMD_MSF_REGISTERPING.equals(cmd) || BaseConstants.CMD_MSF_KEEPCONN.equals(cmd))
				r.setMsgSuccess();
			else if (cmd.startsWith(SOCIAL))
				social(cmd.substring(SOCIAL.length()), m, r);
			else
				r.setMsgResult(BaseConstants.CODE_NO_SERVICE_FOUND);
			if (m.isNeedCallback() && m.actionListener != null)
				m.actionListener.onActionResult(r);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Runs the function for the sender; the reply carries its values, or its ret as a business failure. */
	private void social(String function, ToServiceMsg m, FromServiceMsg r) {
		UniAttribute args = new UniAttribute();
		for (String key : m.extraData.keySet())
			args.put(key, m.extraData.get(key));
		for (String[] name : ARGUMENTS)
			if (args.get(name[0]) != null && args.get(name[1]) == null)
				args.put(name[1], args.get(name[0]));
		UniAttribute out = social.call(Long.parseLong(m.getUin()), SERVANTS.getOrDefault(function, ""), function, args);
		Bundle extras = r.extraData;
		for (String[] name : REPLIES) {
			Object v = out.get(name[0]);
			if (v instanceof Integer)
				extras.putInt(name[1], (Integer) v);
			else if (v instanceof String)
				extras.putString(name[1], (String) v);
			else if (v instanceof JceStruct)
				extras.putByteArray(name[1], bytes((JceStruct) v));
			else if (v instanceof List && "purllist".equals(name[0]))
				extras.putStringArrayList(name[1], new ArrayList<>((List<String>) v));
			else if (v instanceof List) {
				ArrayList<byte[]> list = new ArrayList<>();
				for (Object s : (List<?>) v)
					list.add(bytes((JceStruct) s));
				extras.putSerializable(name[1], list);
			}
		}
		int ret = (Integer) out.get("ret");
		if (ret == 0) {
			r.setMsgSuccess();
		} else {
			r.setBusinessFail(ret);
			extras.putInt("ret", ret);
		}
	}

	private static byte[] bytes(JceStruct struct) {
		JceOutputStream os = new JceOutputStream();
		struct.writeTo(os);
		return os.toByteArray();
	}
}
