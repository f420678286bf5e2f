package socialserver;

import cannon.Album;
import cannon.BlogComment;
import cannon.BlogFeed;
import cannon.BlogInfo;
import cannon.BlogTitle;
import cannon.CommentFeed;
import cannon.CommentReply;
import cannon.GuestMessage;
import cannon.MessageFeed;
import cannon.MessageReply;
import cannon.Mood;
import cannon.MoodFeed;
import cannon.Photo;
import cannon.PhotoCmt;
import cannon.PhotoCommentFeed;
import cannon.PhotoReply;
import cannon.PhotoUploadFeed;
import cannon.Profile;
import cannon.QzoneFeed;

import com.sun.net.httpserver.HttpExchange;
import com.tencent.gqq2010.core.config.ConfigParser;
import com.tencent.gqq2010.core.config.struct.URLConf;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZonePhotoUploadCMD;

import httpfront.HttpFront;
import imserver.ImServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the social-page server, not the real one: the HTTP API the social pages post
 * UniPacket requests to (servant and function, uin, sid, and the TEA-encrypted UniAttribute of
 * arguments under "cannon"), the photo upload, the pictures it names, and the 3G session id the IM
 * core asks for after login. Users, moods, comments, replies, blogs, board messages, albums, photos
 * and pictures are kept in memory, seeded from a data file (stubs/social-server.properties); what is
 * added comes back in later lists and feeds. Another stand-in calls a function on the same state
 * with call(uin, servant, function, args). A "qm" mood (one sent to the signature) sets the
 * account's signature in the IM stand-in, where one runs beside it (im).
 *
 * Start: routed behind httpfront.HttpFront (StartChainTest.startHost, HttpFront.main).
 */
public class SocialServer implements HttpHandler {
	private static final String ENCODING = "utf8";

	static class User {
		Profile profile = new Profile();
		String portrait;
		List<Long> friends = new ArrayList<>();
		int feedsRead; // newest pubdate of the feeds about the user already fetched
	}

	private final String host;
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final List<Mood> moods = new ArrayList<>();
	private final Map<String, String> moodImages = new HashMap<>();
	private final Map<String, List<Mood>> moodComments = new HashMap<>(); // mood tid -> comments
	private final Map<String, List<Mood>> moodReplies = new HashMap<>(); // tid_cmtid -> replies
	private final List<BlogInfo> blogs = new ArrayList<>();
	private final Map<Integer, List<BlogComment>> blogComments = new HashMap<>();
	private final List<GuestMessage> messages = new ArrayList<>();
	private final Map<Integer, Long> boardOwners = new HashMap<>(); // message id -> owner
	private final List<Album> albums = new ArrayList<>();
	private final List<Photo> photos = new ArrayList<>();
	private final Map<String, List<PhotoCmt>> photoComments = new HashMap<>();
	private final Map<String, byte[]> pictures = new HashMap<>(); // path -> image
	private final Map<Long, String> sids = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final int seededAt = (int) (System.currentTimeMillis() / 1000);
	private int clock = seededAt;
	private int nextId = 1000;
	/** The IM stand-in that gets the signature of a "qm" mood, where both run (StartChainTest.startHost). */
	public ImServer im;

	/**
	 * @param host the host its picture URLs name (one the front routes to it)
	 */
	public SocialServer(String dataFile, String host) throws IOException {
		this.host = host;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0)
				continue;
			String key = line.substring(0, eq).trim();
			seed(key.substring(0, key.indexOf('.')), key.substring(key.indexOf('.') + 1), line.substring(eq + 1).trim().split("\\|", -1));
		}
	}

	private void seed(String kind, String id, String[] f) throws IOException {
		switch (kind) {
		case "user": {
			User u = new User();
			Profile p = u.profile;
			p.uin = Long.parseLong(id);
			p.nickname = f[0];
			p.gender = Byte.parseByte(f[1]);
			p.age = Byte.parseByte(f[2]);
			p.astro = Byte.parseByte(f[3]);
			p.birthday = birthday(f[4]);
			p.marriage = Byte.parseByte(f[5]);
			p.country = f[6];
			p.province = f[7];
			p.city = f[8];
			u.portrait = pictureUrl(f[9] + ".png");
			for (String friend : f[10].split(","))
				if (!friend.isEmpty())
					u.friends.add(Long.parseLong(friend));
			users.put(p.uin, u);
			break;
		}
		case "mood":
			addMood(Long.parseLong(f[0]), id, ago(f[1]), f[2], null);
			break;
		case "moodcomment":
			comments(f[0]).add(mood(id, Long.parseLong(f[1]), ago(f[2]), f[3]));
			break;
		case "moodreply":
			replies(f[0], f[1]).add(mood(id, Long.parseLong(f[2]), ago(f[3]), f[4]));
			break;
		case "blog": {
			BlogInfo b = new BlogInfo();
			b.blogid = Integer.parseInt(id);
			b.uin = b.authorid = Long.parseLong(f[0]);
			b.authorname = nick(b.uin);
			b.pubdate = ago(f[1]);
			b.title = f[2];
			b.content = f[3];
			blogs.add(b);
			break;
		}
		case "blogcomment":
			blogComment(Integer.parseInt(f[0]), Integer.parseInt(id), Long.parseLong(f[1]), ago(f[2]), f[3]);
			break;
		case "blogreply":
			for (List<BlogComment> list : blogComments.values())
				for (BlogComment c : list)
					if (c.cmtid == Integer.parseInt(f[0]))
						c.replylist.add(new CommentReply(Long.parseLong(f[1]), nick(Long.parseLong(f[1])), f[3], ago(f[2])));
			break;
		case "message":
			message(Long.parseLong(f[0]), Integer.parseInt(id), Long.parseLong(f[1]), ago(f[2]), f[3]);
			break;
		case "messagereply":
			message(Integer.parseInt(f[0])).replylist.add(new MessageReply(Long.parseLong(f[1]), nick(Long.parseLong(f[1])), f[3], ago(f[2])));
			break;
		case "album":
			album(Long.parseLong(f[0]), id, f[1]);
			break;
		case "photo":
			photo(album(f[0]), id, ago(f[1]), f[2], pictureUrl(f[3] + ".png"));
			break;
		case "photocomment":
			photoComment(photo(f[0]), Integer.parseInt(id), Long.parseLong(f[1]), ago(f[2]), f[3]);
			break;
		case "photoreply":
			for (List<PhotoCmt> list : photoComments.values())
				for (PhotoCmt c : list)
					if (c.cmtid == Integer.parseInt(f[0]))
						c.replylist.add(photoReply(Long.parseLong(f[1]), ago(f[2]), f[3]));
			break;
		case "picture": {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = new Color(Integer.parseInt(f[0], 16)).getRGB();
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			pictures.put("/qzpic/" + id + ".png", png.toByteArray());
			break;
		}
		default:
			throw new IOException("unknown line " + kind + "." + id);
		}
	}

	/**
	 * A stand-in on the data file, routed on the front for the hosts the app names: the API host,
	 * the upload address, and the host of the 3G session URL (the built-in URL 30).
	 */
	public static SocialServer start(HttpFront front, String dataFile) throws IOException {
		try {
			SocialServer server = new SocialServer(dataFile, new URI(QZoneContant.QZ_HOST_Name).getHost());
			Field field = QZonePhotoUploadCMD.class.getDeclaredField("PhotoUploadUrl");
			field.setAccessible(true);
			String upload = (String) field.get(new QZonePhotoUploadCMD(null, null, false, false));
			URLConf urls = new URLConf(ConfigParser.WCID_URL, (byte) 0);
			urls.init();
			front.route(server.host, server).route(new URI(upload).getHost(), server);
			front.route(new URI(urls.getUrl((byte) 30)).getHost(), server.sidHandler);
			return server;
		} catch (ReflectiveOperationException | java.net.URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/** A date yyyymmdd in seconds, as the app reads a birthday (noon UTC: the same day in any time zone). */
	private static int birthday(String date) {
		return (int) java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).atTime(12, 0)
				.toEpochSecond(java.time.ZoneOffset.UTC);
	}

	private int ago(String minutes) {
		return seededAt - Integer.parseInt(minutes) * 60;
	}

	/** A time after every one issued before, so that items added one after another keep their order. */
	private int now() {
		clock = Math.max(clock + 1, (int) (System.currentTimeMillis() / 1000));
		return clock;
	}

	private String pictureUrl(String name) {
		return "http://" + host + "/qzpic/" + name;
	}

	private String nick(long uin) {
		User u = users.get(uin);
		return u == null ? String.valueOf(uin) : u.profile.nickname;
	}

	// ---- the 3G session and the HTTP side

	/** The session id of the uin, issued on its first request. */
	public synchronized String sid(long uin) {
		return sids.computeIfAbsent(uin, u -> Long.toHexString(random.nextLong() | Long.MIN_VALUE));
	}

	/** The IM core's 3G session request (a POST naming the uin): result=0&3g_sid=<sid>. */
	public final HttpHandler sidHandler = ex -> {
		String uin = param(ex.getRequestURI().getRawQuery(), "uin");
		answer(ex, 200, (uin == null || !uin.matches("[1-9][0-9]*") ? "result=1"
				: "result=0&3g_sid=" + sid(Long.parseLong(uin))).getBytes(StandardCharsets.UTF_8));
	};

	public void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(ex.getRequestMethod())) {
			byte[] picture;
			synchronized (this) {
				picture = pictures.get(ex.getRequestURI().getPath());
			}
			answer(ex, picture == null ? 404 : 200, picture);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			answer(ex, 200, upload(param(ex.getRequestURI().getRawQuery(), "sid"), multipart(body,
					type.substring(type.indexOf("boundary=") + 9))).getBytes(StandardCharsets.UTF_8));
		} else {
			answer(ex, 200, api(body));
		}
	}

	private synchronized byte[] api(byte[] body) {
		UniPacket request = new UniPacket();
		request.setEncodeName(ENCODING);
		request.decode(body);
		JceInputStream head = new JceInputStream(body);
		head.setEncodeName(ENCODING);
		String servant = head.read("", 0, true);
		String function = head.read("", 1, true);
		long uin = ((Number) request.get("uin")).longValue();
		UniPacket reply = new UniPacket();
		reply.setEncodeName(ENCODING);
		reply.setServantName(servant);
		reply.setFuncName(function);
		if (!sids.containsKey(uin) || !sids.get(uin).equals(request.get("sid"))) {
			reply.put("iRet", -4);
			return reply.encode();
		}
		UniAttribute args = new UniAttribute();
		args.setEncodeName(ENCODING);
		args.decode(new Cryptor().decrypt((byte[]) request.get("cannon"), QZoneContant.QZ_TEAKEY));
		reply.put("iRet", 0);
		reply.put("cannon", new Cryptor().encrypt(call(uin, servant, function, args).encode(), QZoneContant.QZ_TEAKEY));
		return reply.encode();
	}

	/** The fields of a multipart/form-data body: text as a String, a file as byte[]. */
	private static Map<String, Object> multipart(byte[] body, String boundary) {
		Map<String, Object> fields = new HashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delimiter = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int blank = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (blank < 0 || name < 0 || name > blank)
				continue;
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(blank + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			fields.put(field, part.substring(0, blank).contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The photo upload: picFile into the uploader's album, and a mood when taotao is set. */
	private synchronized String upload(String sid, Map<String, Object> fields) {
		Long uin = null;
		for (Map.Entry<Long, String> e : sids.entrySet())
			if (e.getValue().equals(sid))
				uin = e.getKey();
		if (uin == null || !(fields.get("picFile") instanceof byte[]))
			return "result=1";
		Album album = null;
		for (Album a : albums)
			if (a.uin == uin && album == null)
				album = a;
		if (album == null)
			album = album(uin, "a" + ++nextId, "手机相册");
		String url = pictureUrl("u" + ++nextId + ".jpg");
		pictures.put(url.substring(url.indexOf("/qzpic/")), (byte[]) fields.get("picFile"));
		String name = (String) fields.getOrDefault("filename", "");
		Photo photo = photo(album, "p" + nextId, now(), name, url);
		photo.desc = (String) fields.getOrDefault("filedesc", "");
		String taotao = (String) fields.get("taotao");
		if (taotao != null && !taotao.isEmpty())
			addMood(uin, "m" + ++nextId, now(), moodText(uin, taotao), url);
		return "result=0";
	}

	/** The text of a mood; a "qm" mood's goes to the account's signature too. */
	private String moodText(long uin, String text) {
		if (!text.startsWith("qm"))
			return text;
		if (im != null)
			im.setSignature(uin, text.substring(2));
		return text.substring(2);
	}

	private static String param(String query, String name) {
		if (query != null)
			for (String p : query.split("&"))
				if (p.startsWith(name + "="))
					return p.substring(name.length() + 1);
		return null;
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}

	// ---- the functions

	/**
	 * Runs one function for the user uin, as the HTTP API does once the session is checked, and
	 * gives the reply's values: ret (0 done, -20 no such item, -1 unknown function) and the
	 * function's keys. Arguments may be numbers of any width, or text holding a number.
	 */
	public synchronized UniAttribute call(long uin, String servant, String function, UniAttribute args) {
		UniAttribute out = new UniAttribute();
		out.setEncodeName(ENCODING);
		int ret = 0;
		switch (servant + "." + function) {
		case "FeedServer.getFriendFeedV2": {
			List<QzoneFeed> feeds = friendFeeds(num(args, "buid"));
			int after = (int) num(args, "aftertimestamp");
			if (after != 0)
				feeds.removeIf(f -> f.pubdate > after);
			int ps = (int) num(args, "ps");
			if (feeds.size() > ps) {
				feeds = new ArrayList<>(feeds.subList(0, ps));
				feeds.add(feed(0, feeds.get(ps - 1).pubdate - 1, null));
			}
			Object cached = args.get("cachedtimestamp");
			out.put("cachedtimestamp", cached == null ? "" : cached.toString());
			out.put("feedlist", feeds);
			break;
		}
		case "FeedServer.getFeedList": {
			List<QzoneFeed> feeds = myFeeds(num(args, "uin"));
			int last = (int) num(args, "lastfeedtime");
			feeds.removeIf(f -> f.pubdate <= last);
			feeds = page(feeds, (int) num(args, "ps"), 1);
			User u = users.get(num(args, "uin"));
			if (u != null && !feeds.isEmpty())
				u.feedsRead = Math.max(u.feedsRead, feeds.get(0).pubdate);
			out.put("feedlist", feeds);
			break;
		}
		case "FeedServer.getUnreadFeedCount": {
			int read = users.containsKey(uin) ? users.get(uin).feedsRead : 0;
			List<QzoneFeed> feeds = myFeeds(uin);
			feeds.removeIf(f -> f.pubdate <= read);
			out.put("count", feeds.size());
			break;
		}
		case "MoodServer.addMoodNew": {
			String con = str(args, "con");
			addMood(uin, "m" + ++nextId, now(), moodText(uin, con), null);
			break;
		}
		case "MoodServer.getMoodListNew": {
			List<Mood> list = new ArrayList<>();
			for (Mood m : moods)
				if (m.uin == num(args, "uin"))
					list.add(withCount(m, comments(m.tid).size()));
			Collections.reverse(list);
			out.put("total", list.size());
			out.put("moodlist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "MoodServer.getMoodNew": {
			Mood m = mood(str(args, "tid"));
			if (m == null) {
				ret = -20;
				break;
			}
			List<Mood> list = new ArrayList<>();
			for (Mood c : comments(m.tid))
				list.add(withCount(c, replies(m.tid, c.tid).size()));
			Collections.reverse(list); // newest first; replies stay oldest first
			out.put("mood", withCount(m, list.size()));
			out.put("commentlist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "MoodServer.addCommentNew":
			if (mood(str(args, "tid")) == null)
				ret = -20;
			else
				comments(str(args, "tid")).add(mood("c" + ++nextId, uin, now(), str(args, "con")));
			break;
		case "MoodServer.getCommentReplyNew":
			out.put("replylist", page(replies(str(args, "tid"), str(args, "cmtid")), (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		case "MoodServer.addReplyNew":
			if (mood(str(args, "tid")) == null)
				ret = -20;
			else
				replies(str(args, "tid"), str(args, "cmtid")).add(mood("r" + ++nextId, uin, now(), str(args, "con")));
			break;
		case "QzoneServer.getUserInfo": {
			User u = users.get(num(args, "uin"));
			if (u == null)
				ret = -20;
			else
				out.put("profile", u.profile);
			break;
		}
		case "QzoneServer.getUserPortraitBatch": {
			ArrayList<String> urls = new ArrayList<>();
			for (String each : str(args, "uinlist").split(","))
				if (users.containsKey(Long.parseLong(each.trim())))
					urls.add(each.trim() + "|" + users.get(Long.parseLong(each.trim())).portrait);
			out.put("purllist", urls);
			break;
		}
		case "QzoneServer.getUserPortrait": {
			User u = users.get(num(args, "uin"));
			if (u == null)
				ret = -20;
			else
				out.put("purl", u.portrait);
			break;
		}
		case "MessageServer.getMessageList": {
			List<GuestMessage> list = new ArrayList<>();
			for (GuestMessage m : messages)
				if (boardOwners.get(m.msgid) == num(args, "uin"))
					list.add(m);
			Collections.reverse(list);
			out.put("total", list.size());
			out.put("messagelist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "MessageServer.getMessage": {
			GuestMessage m = message((int) num(args, "msgid"));
			if (m == null)
				ret = -20;
			else
				out.put("message", m);
			break;
		}
		case "MessageServer.addMessage":
			message(num(args, "ownerid"), ++nextId, uin, now(), str(args, "content"));
			break;
		case "MessageServer.addMessageReply": {
			GuestMessage m = message((int) num(args, "messageid"));
			if (m == null)
				ret = -20;
			else
				m.replylist.add(new MessageReply(uin, nick(uin), str(args, "content"), now()));
			break;
		}
		case "BlogServer.getBlogTitleList": {
			List<BlogTitle> list = new ArrayList<>();
			for (BlogInfo b : blogs)
				if (b.uin == num(args, "uin"))
					list.add(new BlogTitle(b.uin, b.blogid, b.title, 0, blogComments(b.blogid).size(), 0, b.pubdate, b.cat));
			Collections.reverse(list);
			out.put("total", list.size());
			out.put("titlelist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "BlogServer.getBlogInfo": {
			BlogInfo b = blog((int) num(args, "blogid"));
			if (b == null) {
				ret = -20;
			} else {
				b.comment = blogComments(b.blogid).size();
				out.put("blog", b);
			}
			break;
		}
		case "BlogServer.getCommentList": {
			List<BlogComment> list = blogComments((int) num(args, "blogid"));
			out.put("total", list.size());
			out.put("commentlist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "BlogServer.addComment":
			if (blog((int) num(args, "blogid")) == null)
				ret = -20;
			else
				blogComment((int) num(args, "blogid"), ++nextId, uin, now(), str(args, "content"));
			break;
		case "BlogServer.addCommentReply": {
			ret = -20;
			for (BlogComment c : blogComments((int) num(args, "blogid")))
				if (c.cmtid == num(args, "commentid")) {
					c.replylist.add(new CommentReply(uin, nick(uin), str(args, "content"), now()));
					ret = 0;
				}
			break;
		}
		case "AlbumServer.getAlbumList": {
			List<Album> list = new ArrayList<>();
			for (Album a : albums)
				if (a.uin == num(args, "uin")) {
					List<Photo> in = photos(a.albumid);
					a.total = in.size();
					a.cover = in.isEmpty() ? "" : in.get(0).thumbnail;
					list.add(a);
				}
			out.put("total", list.size());
			out.put("albumlist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "AlbumServer.getPhotoList": {
			List<Photo> list = photos(str(args, "albumid"));
			out.put("total", list.size());
			out.put("photolist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "AlbumServer.getPhoto": {
			Photo p = photo(str(args, "photoid"));
			if (p == null) {
				ret = -20;
				break;
			}
			List<PhotoCmt> list = photoComments(p.photoid);
			p.cmtnum = list.size();
			out.put("photo", p);
			out.put("commentlist", page(list, (int) num(args, "ps"), (int) num(args, "pn")));
			break;
		}
		case "AlbumServer.addPhotoComment":
			if (photo(str(args, "photoid")) == null)
				ret = -20;
			else
				photoComment(photo(str(args, "photoid")), ++nextId, uin, now(), str(args, "content"));
			break;
		case "AlbumServer.addReply": {
			ret = -20;
			for (PhotoCmt c : photoComments(str(args, "photoid")))
				if (c.cmtid == num(args, "cmtid")) {
					c.replylist.add(photoReply(uin, now(), str(args, "replyContent")));
					c.replynum = c.replylist.size();
					ret = 0;
				}
			break;
		}
		default:
			ret = -1;
		}
		out.put("ret", ret);
		return out;
	}

	private static long num(UniAttribute args, String key) {
		Object v = args.get(key);
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v instanceof Boolean)
			return (Boolean) v ? 1 : 0;
		return v == null || v.toString().trim().isEmpty() ? 0 : Long.parseLong(v.toString().trim());
	}

	private static String str(UniAttribute args, String key) {
		Object v = args.get(key);
		return v == null ? "" : v.toString();
	}

	/** Page pn (from 1) of ps items; all of them when ps is not positive. */
	private static <T> List<T> page(List<T> list, int ps, int pn) {
		if (ps <= 0)
			return new ArrayList<>(list);
		int from = Math.min(list.size(), Math.max(0, pn - 1) * ps);
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + ps)));
	}

	// ---- feeds

	/** Posts of the user and the user's friends, newest first. */
	private List<QzoneFeed> friendFeeds(long uin) {
		List<Long> authors = new ArrayList<>();
		authors.add(uin);
		if (users.containsKey(uin))
			authors.addAll(users.get(uin).friends);
		List<QzoneFeed> feeds = new ArrayList<>();
		for (Mood m : moods)
			if (authors.contains(m.uin))
				feeds.add(feed(m.uin, m.pubdate, moodFeed(m, 0)));
		for (BlogInfo b : blogs)
			if (authors.contains(b.uin))
				feeds.add(feed(b.uin, b.pubdate, new BlogFeed((byte) 0, b.blogid, b.title, summary(b.content), "", b.authorid,
						b.authorname, blogComments(b.blogid).size())));
		for (GuestMessage m : messages)
			if (authors.contains(m.userid))
				feeds.add(feed(m.userid, m.pubdate, messageFeed(m)));
		for (Photo p : photos)
			if (authors.contains(p.uin))
				feeds.add(feed(p.uin, p.pubdate, new PhotoUploadFeed(p.albumid, p.albumname, p.photoid, p.url, album(p.albumid).privacy)));
		return sorted(feeds);
	}

	/** What others did to the user's things: comments on moods, blogs and photos, board messages. */
	private List<QzoneFeed> myFeeds(long uin) {
		List<QzoneFeed> feeds = new ArrayList<>();
		for (Mood m : moods)
			if (m.uin == uin)
				for (Mood c : comments(m.tid))
					if (c.uin != uin)
						feeds.add(feed(c.uin, c.pubdate, moodFeed(m, 1)));
		for (GuestMessage m : messages)
			if (boardOwners.get(m.msgid) == uin && m.userid != uin)
				feeds.add(feed(m.userid, m.pubdate, messageFeed(m)));
		for (BlogInfo b : blogs)
			if (b.uin == uin)
				for (BlogComment c : blogComments(b.blogid))
					if (c.userid != uin)
						feeds.add(feed(c.userid, c.pubdate, new CommentFeed((byte) 0, b.uin, b.blogid, c.cmtid, b.title, c.content,
								c.pubdate, c.replylist.toArray(new CommentReply[0]), c.userid, c.username, c.replylist.size(),
								c.replylist.size(), "")));
		for (Photo p : photos)
			if (p.uin == uin)
				for (PhotoCmt c : photoComments(p.photoid))
					if (c.cmtuserid != uin) {
						ArrayList<CommentReply> replies = new ArrayList<>();
						for (PhotoReply r : c.replylist)
							replies.add(new CommentReply(r.replyuserid, r.replynickname, r.replycontent, r.replytime));
						PhotoCommentFeed f = new PhotoCommentFeed();
						f.albumid = p.albumid;
						f.photoid = p.photoid;
						f.title = p.title;
						f.photourl = p.url;
						f.comment = c.cmtcontent;
						f.pubdate = c.cmttime;
						f.replylist = replies;
						f.cmtuin = c.cmtuserid;
						f.cmtid = c.cmtid;
						f.albumuin = p.uin;
						feeds.add(feed(c.cmtuserid, c.cmttime, f));
					}
		return sorted(feeds);
	}

	private static List<QzoneFeed> sorted(List<QzoneFeed> feeds) {
		feeds.sort(Comparator.comparingInt((QzoneFeed f) -> f.pubdate).reversed());
		return feeds;
	}

	/** A feed carrying data under its class name; without data the "MoreFeed" marker. */
	private QzoneFeed feed(long opuin, int pubdate, JceStruct data) {
		QzoneFeed f = new QzoneFeed();
		f.opuin = opuin;
		f.opname = data == null ? "" : nick(opuin);
		f.pubdate = pubdate;
		f.feedname = data == null ? "MoreFeed" : data.getClass().getSimpleName();
		UniAttribute a = new UniAttribute();
		a.setEncodeName(ENCODING);
		if (data != null)
			a.put(f.feedname, data);
		f.feeddata = a.encode();
		return f;
	}

	private MoodFeed moodFeed(Mood m, int type) {
		MoodFeed f = new MoodFeed();
		f.type = (byte) type;
		f.uin = m.uin;
		f.tid = m.tid;
		f.nickname = m.nickname;
		f.content = m.content;
		f.image = moodImages.getOrDefault(m.tid, "");
		f.cmtnum = comments(m.tid).size();
		return f;
	}

	private MessageFeed messageFeed(GuestMessage m) {
		return new MessageFeed((byte) (m.replylist.isEmpty() ? 0 : 1), boardOwners.get(m.msgid), m.msgid, m.content, m.pubdate, m.replylist);
	}

	private static String summary(String content) {
		return content.length() > 40 ? content.substring(0, 40) : content;
	}

	// ---- the state

	private Mood mood(String tid, long uin, int pubdate, String content) {
		Mood m = new Mood();
		m.tid = m.moodid = tid;
		m.uin = uin;
		m.nickname = nick(uin);
		m.pubdate = pubdate;
		m.content = content;
		return m;
	}

	private Mood mood(String tid) {
		for (Mood m : moods)
			if (m.tid.equals(tid))
				return m;
		return null;
	}

	private void addMood(long uin, String tid, int pubdate, String content, String image) {
		moods.add(mood(tid, uin, pubdate, content));
		if (image != null)
			moodImages.put(tid, image);
	}

	private static Mood withCount(Mood m, int replies) {
		m.replycount = replies;
		return m;
	}

	private List<Mood> comments(String tid) {
		return moodComments.computeIfAbsent(tid, t -> new ArrayList<>());
	}

	private List<Mood> replies(String tid, String cmtid) {
		return moodReplies.computeIfAbsent(tid + "_" + cmtid, t -> new ArrayList<>());
	}

	private BlogInfo blog(int blogid) {
		for (BlogInfo b : blogs)
			if (b.blogid == blogid)
				return b;
		return null;
	}

	private List<BlogComment> blogComments(int blogid) {
		return blogComments.computeIfAbsent(blogid, b -> new ArrayList<>());
	}

	private void blogComment(int blogid, int cmtid, long uin, int pubdate, String content) {
		blogComments(blogid).add(new BlogComment(blogid, cmtid, uin, nick(uin), content, pubdate, "", 0, 0, new ArrayList<>()));
	}

	private GuestMessage message(int msgid) {
		for (GuestMessage m : messages)
			if (m.msgid == msgid)
				return m;
		return null;
	}

	private void message(long owner, int msgid, long uin, int pubdate, String content) {
		messages.add(new GuestMessage(msgid, uin, nick(uin), content, pubdate, "", 0, new ArrayList<>()));
		boardOwners.put(msgid, owner);
	}

	private Album album(String albumid) {
		for (Album a : albums)
			if (a.albumid.equals(albumid))
				return a;
		return null;
	}

	private Album album(long uin, String albumid, String title) {
		Album a = new Album();
		a.uin = uin;
		a.albumid = albumid;
		a.title = title;
		albums.add(a);
		return a;
	}

	private List<Photo> photos(String albumid) {
		List<Photo> list = new ArrayList<>();
		for (Photo p : photos)
			if (p.albumid.equals(albumid))
				list.add(p);
		return list;
	}

	private Photo photo(String photoid) {
		for (Photo p : photos)
			if (p.photoid.equals(photoid))
				return p;
		return null;
	}

	private Photo photo(Album album, String photoid, int pubdate, String title, String url) {
		Photo p = new Photo();
		p.uin = album.uin;
		p.albumid = album.albumid;
		p.albumname = album.title;
		p.photoid = photoid;
		p.pubdate = pubdate;
		p.title = title;
		p.thumbnail = p.url = p.SmarlSizeUrl = url;
		photos.add(p);
		return p;
	}

	private List<PhotoCmt> photoComments(String photoid) {
		return photoComments.computeIfAbsent(photoid, p -> new ArrayList<>());
	}

	private void photoComment(Photo p, int cmtid, long uin, int time, String content) {
		PhotoCmt c = new PhotoCmt();
		c.cmtuserid = uin;
		c.albumid = p.albumid;
		c.cmtid = cmtid;
		c.cmttime = time;
		c.cmtcontent = content;
		c.nickname = nick(uin);
		c.replylist = new ArrayList<>();
		photoComments(p.photoid).add(c);
	}

	private PhotoReply photoReply(long uin, int time, String content) {
		PhotoReply r = new PhotoReply();
		r.replyuserid = uin;
		r.replytime = time;
		r.replycontent = content;
		r.replynickname = nick(uin);
		return r;
	}
}
