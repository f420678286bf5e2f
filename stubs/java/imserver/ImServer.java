package imserver;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the IM server the client logs in to (the TCP service behind "socket://host:port"
 * in the client's IM server list). It is not the real server: it serves the client's own
 * protocol (envelope, TEA session key, login, buddy list and its categories, memo names, deleting
 * buddies, status, messages, Qun, finding and adding friends, the verify code asked at login,
 * relayed CC messages, mobile presence and offline files with their file endpoint) on
 * 127.0.0.1, for tests and local runs. Accounts, buddies and groups come from a
 * data file (stubs/im-server.properties). Every reply is computed from the request and the
 * server's state; commands it does not serve are ignored.
 *
 * Start: java -cp target/classes:target/test-classes imserver.ImServer [port] [data file]
 */
public class ImServer implements Runnable {
	private static final short VERSION = 0x0608;
	private static final byte[] FIXED_KEY = "KEY_PLACEHOLDER_".getBytes();
	private static final int PAGE = 20;
	private static final short OFFLINE = 20, INVISIBLE = 40;

	static class Account {
		long uin;
		String password, nick, signature;
		String verifyCode; // asked at login (command 119) when set
		int face, age, gender, allow;
		int province = -1; // area number of the condition search
		long listTime;
		LinkedHashMap<Integer, String> categories = new LinkedHashMap<>(); // in the order of their sequence
		Map<Long, String> memos = new HashMap<>(); // buddy uin -> memo name (alias)
		TreeMap<Long, Integer> buddies = new TreeMap<>();
		short status = OFFLINE;
		Session session;
		List<byte[]> held = new ArrayList<>(); // one-to-one messages kept while offline
		Map<Long, Integer> groupMasks = new HashMap<>(); // group code -> option of 112 (1 receive)
	}

	static class Group {
		long uin, code, owner, msgSeq;
		String name;
		List<Long> members = new ArrayList<>();
	}

	class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		byte[] key;
		long uin;
		Account account;
		Account verifying; // passed the password, waits for the verify code
		int loginSeq;
		short loginStatus;
		short pushSeq = (short) random.nextInt();

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] head = new byte[3];
					in.readFully(head);
					int len = ((head[1] & 0xff) << 8) | (head[2] & 0xff);
					if (len < 15) {
						break;
					}
					byte[] pkg = Arrays.copyOf(head, len);
					in.readFully(pkg, 3, len - 3);
					synchronized (ImServer.this) {
						handle(this, pkg);
					}
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				synchronized (ImServer.this) {
					goOffline(this);
				}
			}
		}

		void send(int cmd, int seq, int reply, byte[] body) {
			byte[] data = body;
			if (cmd != 73 && body.length > 0) {
				data = cryptor.encrypt(body, key);
			}
			ImMsg msg = new ImMsg();
			msg.setHead((short) (15 + data.length), VERSION, (short) cmd, (short) seq,
					uin, (byte) reply);
			msg.setBody(data, data.length);
			try {
				out.write(msg.encdToByte());
				out.flush();
			} catch (IOException e) {
				// the reader thread sees the closed socket
			}
		}

		void push(int cmd, byte[] body) {
			send(cmd, ++pushSeq, 0, body);
		}
	}

	/** An account whose status queries (the login's last step) go unanswered, so that a login can be cut mid-way (0: none). */
	public volatile long unansweredStatusQuery;
	private final Map<Long, Account> accounts = new HashMap<>();
	private final Map<Long, Group> groups = new TreeMap<>();
	private final ServerSocket server;
	private final Cryptor cryptor = new Cryptor();
	private final SecureRandom random = new SecureRandom();

	public ImServer(int port, InputStream data) throws IOException {
		load(data);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static ImServer start(int port, String dataFile) throws IOException {
		ImServer s;
		try (InputStream in = new FileInputStream(dataFile)) {
			s = new ImServer(port, in);
		}
		Thread t = new Thread(s, "im-server");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ImServer s = new ImServer(port, new FileInputStream(args.length > 1 ? args[1] : "stubs/im-server.properties"));
		System.out.println("IM server stand-in on socket://127.0.0.1:" + s.getPort());
		s.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Drops the connection of a logged-in account, as a lost network does. */
	public synchronized void drop(long uin) throws IOException {
		Account a = accounts.get(uin);
		if (a != null && a.session != null) {
			a.session.socket.setSoLinger(true, 0);
			a.session.socket.close();
		}
	}

	/** Sets an account's signature, as its client's change does (command 106, 1), for its buddies' queries. */
	public synchronized void setSignature(long uin, String signature) {
		accounts.get(uin).signature = signature;
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Session s = new Session(server.accept());
				Thread t = new Thread(s, "im-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void load(InputStream data) throws IOException {
		Properties p = new Properties();
		p.load(new java.io.InputStreamReader(data, StandardCharsets.UTF_8));
		long now = System.currentTimeMillis() / 1000;
		for (String name : p.stringPropertyNames()) {
			String[] f = p.getProperty(name).split("\\|", -1);
			if (name.startsWith("account.")) {
				Account a = account(Long.parseLong(name.substring(8)));
				a.password = f[0];
				a.nick = f[1];
				a.face = Integer.parseInt(f[2]);
				a.age = Integer.parseInt(f[3]);
				a.gender = Integer.parseInt(f[4]);
				a.allow = Integer.parseInt(f[5]);
				a.signature = f[6];
				a.verifyCode = f.length > 7 && !f[7].isEmpty() ? f[7] : null;
				a.province = f.length > 8 && !f[8].isEmpty() ? Integer.parseInt(f[8]) : -1;
				a.listTime = now;
			} else if (name.startsWith("group.")) {
				Group g = new Group();
				g.uin = Long.parseLong(name.substring(6));
				g.code = Long.parseLong(f[0]);
				g.name = f[1];
				g.owner = Long.parseLong(f[2]);
				for (String m : f[3].split(",")) {
					g.members.add(Long.parseLong(m.trim()));
				}
				groups.put(g.uin, g);
			}
		}
		for (String name : p.stringPropertyNames()) {
			String list = p.getProperty(name);
			if (name.startsWith("categories.")) {
				Account a = account(Long.parseLong(name.substring(11)));
				for (String c : list.split(",")) {
					String[] kv = c.split(":", 2);
					a.categories.put(Integer.parseInt(kv[0].trim()), kv[1]);
				}
			} else if (name.startsWith("buddies.")) {
				Account a = account(Long.parseLong(name.substring(8)));
				for (String c : list.split(",")) {
					String[] kv = c.split(":");
					a.buddies.put(Long.parseLong(kv[0].trim()), Integer.parseInt(kv[1].trim()));
				}
			}
		}
	}

	private Account account(long uin) {
		return accounts.computeIfAbsent(uin, u -> {
			Account a = new Account();
			a.uin = u;
			return a;
		});
	}

	// ---------------------------------------------------------------- requests

	private void handle(Session s, byte[] pkg) {
		int cmd = u16(pkg, 5);
		int seq = u16(pkg, 7);
		long uin = u32(pkg, 9);
		byte[] body = Arrays.copyOfRange(pkg, 14, pkg.length - 1);
		if (s.account == null) {
			s.uin = uin;
		}
		if (cmd == 73) {
			// fresh session key, sent in clear
			s.key = new byte[16];
			random.nextBytes(s.key);
			s.send(73, seq, 0, new Out().raw(s.key).b(0).bytes());
			return;
		}
		if (body.length > 0) {
			body = cryptor.decrypt(body, s.key != null ? s.key : FIXED_KEY);
			if (body == null) {
				return;
			}
		}
		if (cmd == 80) {
			login(s, seq, uin, new In(body));
			return;
		}
		if (cmd == 119) {
			verifyCode(s, seq, new In(body));
			return;
		}
		if (s.account == null || s.account.uin != uin) {
			return; // not logged in on this connection
		}
		In in = new In(body);
		switch (cmd) {
		case 81:
			s.send(81, seq, 0, new byte[0]);
			goOffline(s);
			break;
		case 84:
			list(s, seq, in);
			break;
		case 85:
			clientMsg(s, seq, in);
			break;
		case 87:
			s.send(87, seq, 0, new byte[0]);
			changeStatus(s.account, (short) in.u16());
			break;
		case 90:
			info(s, seq, in);
			break;
		case 91:
			fingerByCondition(s, seq, in);
			break;
		case 93:
			ackAddToList(s, seq, in);
			break;
		case 94:
			s.send(94, seq, 0, new byte[0]);
			long gone = in.u32();
			s.account.buddies.remove(gone);
			s.account.memos.remove(gone);
			touch(s.account);
			break;
		case 105:
			simpleInfo(s, seq, in);
			break;
		case 106:
			signatures(s, seq, in);
			break;
		case 107:
			memo(s, seq, in);
			break;
		case 108:
			categories(s, seq, in);
			break;
		case 109:
			qun(s, seq, in);
			break;
		case 112:
			for (int n = in.u16(); n > 0; n--) {
				int option = in.u8();
				s.account.groupMasks.put(in.u32(), option);
			}
			s.send(112, seq, 0, new byte[0]);
			break;
		case 113:
			if (s.account.uin != unansweredStatusQuery) {
				queryStatus(s, seq, in);
			}
			break;
		case 114:
			flags(s, seq, in);
			break;
		case 139:
			heldMessages(s, seq, in);
			break;
		case 120:
			fingerByNick(s, seq, in);
			break;
		case 145:
			validateInfo(s, seq, in);
			break;
		case 147:
			addFriend(s, seq, in);
			break;
		case 101:
			relayCC(s, in);
			break;
		case 132:
			mobileStatus(s, seq, in);
			break;
		case 144:
			offlineFile(s, seq, in);
			break;
		case 154: // reverse delete: off the other one's list too
			Account other = accounts.get(in.u32());
			if (other != null && other.buddies.remove(s.account.uin) != null) {
				touch(other);
			}
			s.send(154, seq, 0, new byte[] {0});
			break;
		default:
			break; // not served
		}
	}

	private void login(Session s, int seq, long uin, In in) {
		Account a = accounts.get(uin);
		in.skip(6);
		short status = (short) in.u16();
		in.skip(16);
		byte[] pwd = in.bytes(in.u8());
		if (a == null || a.password == null) {
			s.send(80, seq, 1, utf16("Account " + uin + " does not exist"));
			return;
		}
		if (!Arrays.equals(pwd, MD5.toMD5Byte(a.password))) {
			s.send(80, seq, 3, new Out().str("Wrong password").bytes()); // 3: the client's wrong-password answer
			return;
		}
		if (a.verifyCode != null) {
			s.verifying = a;
			s.loginSeq = seq;
			s.loginStatus = status;
			s.push(119, new Out().b(1).str("Enter the code in the picture").raw(codePicture(a.verifyCode)).bytes());
			return;
		}
		accept(s, seq, a, status);
	}

	/** 119 sub-command 2: the code typed; an empty one asks for a new picture. */
	private void verifyCode(Session s, int seq, In in) {
		Account a = s.verifying;
		if (a == null || in.u8() != 2) {
			return;
		}
		String code = new String(in.bytes(in.u16()), StandardCharsets.UTF_16BE);
		byte[] pic = codePicture(a.verifyCode);
		if (code.isEmpty()) {
			s.send(119, seq, 0, new Out().b(1).str("Enter the code in the picture").raw(pic).bytes());
		} else if (!code.equalsIgnoreCase(a.verifyCode)) {
			s.send(119, seq, 0, new Out().b(2).b(1).raw(pic).bytes());
		} else {
			s.verifying = null;
			s.send(119, seq, 0, new byte[] {2, 0});
			accept(s, s.loginSeq, a, s.loginStatus);
		}
	}

	/** A PNG of the code (length-prefixed), drawn on a noisy background. */
	private byte[] codePicture(String code) {
		BufferedImage img = new BufferedImage(130, 53, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xeeeedd));
		g.fillRect(0, 0, 130, 53);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(random.nextInt(0xffffff)));
			g.drawLine(random.nextInt(130), random.nextInt(53), random.nextInt(130), random.nextInt(53));
		}
		g.setColor(new Color(0x203080));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.drawString(code, 10, 40);
		g.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Out().w(png.size()).raw(png.toByteArray()).bytes();
	}

	private void accept(Session s, int seq, Account a, short status) {
		if (a.session != null && a.session != s) {
			a.session.push(102, new byte[0]); // logged in elsewhere
			a.session.account = null;
		}
		s.account = a;
		a.session = s;
		byte[] sig = new byte[32], shortKey = new byte[4], sid = new byte[4];
		random.nextBytes(sig);
		random.nextBytes(shortKey);
		random.nextBytes(sid);
		byte[] ip = s.socket.getInetAddress().getAddress();
		s.send(80, seq, 0, new Out().raw(ip).w(s.socket.getPort()).dw(a.listTime).w(60).w(60)
				.raw(sig).raw(shortKey).b(1).b(1).w(4).raw(sid).bytes());
		changeStatus(a, status);
		filesAtLogin(a);
	}

	/** Buddies (type 1, category in flag bits 2-5) and Qun (type 4), paged by uin. */
	private void list(Session s, int seq, In in) {
		long start = in.u32();
		long listSeq = in.u32();
		Account a = s.account;
		TreeMap<Long, int[]> all = new TreeMap<>();
		for (Map.Entry<Long, Integer> b : a.buddies.entrySet()) {
			all.put(b.getKey(), new int[] {1, b.getValue() << 2});
		}
		for (Group g : groups.values()) {
			if (g.members.contains(a.uin)) {
				all.put(g.uin, new int[] {4, 0});
			}
		}
		Out out = new Out().b(0).dw(listSeq);
		List<Long> page = new ArrayList<>(all.tailMap(start, false).keySet());
		boolean last = page.size() <= PAGE;
		page = page.subList(0, Math.min(PAGE, page.size()));
		out.dw(last ? 0 : page.get(page.size() - 1));
		for (long u : page) {
			out.dw(u).b(all.get(u)[0]).b(all.get(u)[1]);
		}
		s.send(84, seq, 0, out.bytes());
	}

	private void clientMsg(Session s, int seq, In in) {
		long to = in.u32();
		byte[] text = stripFont(in.bytes(in.u16()));
		s.send(85, seq, 0, new byte[0]);
		Account dest = accounts.get(to);
		if (dest == null || dest.password == null) {
			return;
		}
		byte[] msg = new Out().w(9).dw(System.currentTimeMillis() / 1000).dw(s.account.uin).w(text.length).raw(text).bytes();
		if (dest.session != null) {
			dest.session.push(86, msg);
		} else {
			dest.held.add(msg);
		}
	}

	/** 139: the client fetches up to n held messages; the reply tells how many are left. */
	private void heldMessages(Session s, int seq, In in) {
		List<byte[]> held = s.account.held;
		for (int n = in.u8(); n > 0 && !held.isEmpty(); n--) {
			s.push(86, held.remove(0));
		}
		s.send(139, seq, 0, new byte[] {(byte) held.size()});
	}

	private void changeStatus(Account a, short status) {
		a.status = status;
		short seen = status == INVISIBLE ? OFFLINE : status;
		for (Account b : accounts.values()) {
			if (b.session != null && b != a && b.buddies.containsKey(a.uin)) {
				b.session.push(88, new Out().dw(a.uin).w(seen).bytes());
			}
		}
	}

	private void goOffline(Session s) {
		Account a = s.account;
		if (a != null && a.session == s) {
			a.session = null;
			changeStatus(a, OFFLINE);
		}
		s.account = null;
	}

	private short seenStatus(Account a) {
		return a.session == null || a.status == INVISIBLE ? OFFLINE : a.status;
	}

	private void info(Session s, int seq, In in) {
		int level = in.u16();
		long uin = in.u32();
		Account a = accounts.get(uin);
		if (a == null || a.password == null) { // unknown number: blank details, which the client takes for "not found"
			a = new Account();
			a.uin = uin;
			a.nick = "";
		}
		Out out = new Out().w(level).dw(a.uin);
		if (level == 1) {
			out.str(a.nick);
		} else if (level == 2) {
			out.w(a.face).w(a.age).w(a.gender).str(a.nick).str("");
		} else if (level == 3) {
			out.str(a.nick).str("").str("").str("").str("").str("").w(a.age).w(a.gender);
			for (int i = 0; i < 11; i++) {
				out.str(""); // real name, email, 5 pager fields, occupation, homepage, allow, micq no
			}
			out.w(a.face);
			for (int i = 0; i < 6; i++) {
				out.str(""); // gsm no, security, personal, city, secret email, id card
			}
			out.b(0).b(0).b(0).str("").b(0).b(0).b(0);
		} else {
			return;
		}
		s.send(90, seq, 0, out.bytes());
	}

	private List<Account> buddyAccounts(Account a) {
		List<Account> r = new ArrayList<>();
		for (long u : a.buddies.keySet()) {
			Account b = accounts.get(u);
			if (b != null && b.password != null) {
				r.add(b);
			}
		}
		return r;
	}

	private void simpleInfo(Session s, int seq, In in) {
		int pos = in.u16();
		List<Account> buddies = buddyAccounts(s.account);
		int end = Math.min(buddies.size(), pos + 10);
		Out out = new Out().w(end >= buddies.size() ? -1 : end).w(Math.max(0, end - pos));
		for (int i = pos; i < end; i++) {
			Account b = buddies.get(i);
			byte[] nick = utf16(b.nick);
			out.dw(b.uin).dw(0).w(b.face).b(b.age).b(b.gender).b(nick.length).raw(nick);
		}
		s.send(105, seq, 0, out.bytes());
	}

	private void signatures(Session s, int seq, In in) {
		int sub = in.u8();
		if (sub == 1) {
			// set the own signature
			in.u8();
			setSignature(s.account.uin, new String(in.bytes(in.u16()), StandardCharsets.UTF_16BE));
			s.send(106, seq, 0, new byte[] {1, 0});
			return;
		}
		if (sub != 3) {
			return;
		}
		Out out = new Out().b(3).b(0).dw(0);
		for (int n = in.u16(); n > 0; n--) {
			Account b = accounts.get(in.u32());
			in.u32();
			if (b != null && b.signature != null) {
				out.dw(b.uin).dw(b.signature.isEmpty() ? 0 : 1).str(b.signature);
			}
		}
		s.send(106, seq, 0, out.bytes());
	}

	/** 1 sets one memo name (an empty one clears it); 0 lists them all in one last page, 3 one buddy's. */
	private void memo(Session s, int seq, In in) {
		int sub = in.u8();
		Map<Long, String> memos = s.account.memos;
		Out out = new Out().b(sub);
		if (sub == 1) {
			in.u8();
			long uin = in.u32();
			in.u8();
			String name = new String(in.bytes(in.u16()), StandardCharsets.UTF_16BE);
			if (name.isEmpty()) {
				memos.remove(uin);
			} else {
				memos.put(uin, name);
			}
			out.b(0);
		} else if (sub == 0) {
			out.b(1);
			for (Map.Entry<Long, String> m : memos.entrySet()) {
				memoEntry(out, m.getKey(), m.getValue());
			}
		} else if (sub == 3) {
			long uin = in.u32();
			if (memos.containsKey(uin)) {
				memoEntry(out, uin, memos.get(uin));
			}
		} else {
			return;
		}
		s.send(107, seq, 0, out.bytes());
	}

	/** uin, gender, then real name (the memo), mobile, phone, address, email, post code and memo text. */
	private static void memoEntry(Out out, long uin, String memo) {
		out.dw(uin).b(0).str(memo);
		for (int i = 0; i < 6; i++) {
			out.str("");
		}
	}

	/** No extended flags are kept. */
	private void flags(Session s, int seq, In in) {
		int sub = in.u8();
		if (sub == 1) {
			s.send(114, seq, 0, new Out().b(1).w(-1).b(0).bytes());
		} else if (sub == 2) {
			s.send(114, seq, 0, new Out().b(2).dw(in.u32()).bytes());
		}
	}

	/**
	 * 0x1f lists the categories; 0x1b adds one (result 4 when all 15 numbers are taken), 0x1d
	 * renames, 0x0c deletes one (its buddies go to category 0), 0x10 reorders them and 0xaa moves
	 * buddies between them. A category's sequence is its place in the list.
	 */
	private void categories(Session s, int seq, In in) {
		int sub = in.u8();
		Account a = s.account;
		LinkedHashMap<Integer, String> cats = a.categories;
		Out out = new Out().b(sub);
		if (sub == 0x1f) {
			int type = in.u8();
			long known = in.u32();
			if (type == 1 && known == a.listTime) {
				s.send(108, seq, 0, out.b(1).bytes());
				return;
			}
			out.b(0).dw(a.listTime).w(0);
			int order = 0;
			for (Map.Entry<Integer, String> c : cats.entrySet()) {
				out.b(c.getKey()).b(order++).str(c.getValue());
			}
			s.send(108, seq, 0, out.bytes());
			return;
		}
		in.u32(); // the client's list sequence
		if (sub == 0x1b) {
			in.u8();
			String name = new String(in.bytes(in.u8()), StandardCharsets.UTF_16BE);
			int no = 1;
			while (cats.containsKey(no)) {
				no++;
			}
			if (no > 15) {
				s.send(108, seq, 0, out.b(4).bytes());
				return;
			}
			cats.put(no, name);
			out.b(0).dw(touch(a)).b(no).b(cats.size() - 1);
		} else if (sub == 0x1d || sub == 0x0c) {
			int no = in.u8();
			if (no == 0 || !cats.containsKey(no)) {
				s.send(108, seq, 0, out.b(1).bytes());
				return;
			}
			if (sub == 0x1d) {
				cats.put(no, new String(in.bytes(in.u8()), StandardCharsets.UTF_16BE));
			} else {
				cats.remove(no);
				a.buddies.replaceAll((b, c) -> c == no ? 0 : c);
			}
			out.b(0).dw(touch(a)).b(no).b(0);
		} else if (sub == 0x10) {
			Map<Integer, Integer> order = new HashMap<>();
			for (int c : cats.keySet()) {
				order.put(c, order.size());
			}
			for (int n = in.u8(); n > 0; n--) {
				order.put(in.u8(), in.u8());
			}
			List<Map.Entry<Integer, String>> sorted = new ArrayList<>(cats.entrySet());
			sorted.sort((x, y) -> order.get(x.getKey()) - order.get(y.getKey()));
			cats.clear();
			for (Map.Entry<Integer, String> c : sorted) {
				cats.put(c.getKey(), c.getValue());
			}
			out.b(0).dw(touch(a));
		} else if (sub == 0xaa) {
			for (int n = in.u16(); n > 0; n--) {
				long uin = in.u32();
				int no = in.u8();
				if (a.buddies.containsKey(uin) && cats.containsKey(no)) {
					a.buddies.put(uin, no);
				}
			}
			touch(a);
			out.b(0);
		} else {
			return;
		}
		s.send(108, seq, 0, out.bytes());
	}

	/** A change of the buddy list or its categories: a new list sequence. */
	private static long touch(Account a) {
		return a.listTime = Math.max(System.currentTimeMillis() / 1000, a.listTime + 1);
	}

	private void queryStatus(Session s, int seq, In in) {
		in.u8();
		long begin = in.u32();
		Account a = s.account;
		TreeMap<Long, Account> all = new TreeMap<>();
		for (Account b : buddyAccounts(a)) {
			all.put(b.uin, b);
		}
		all.put(a.uin, a); // the list includes oneself
		List<Account> page = new ArrayList<>(all.tailMap(begin, false).values());
		Out out = new Out().b(page.size() <= PAGE ? 1 : 0);
		page = page.subList(0, Math.min(PAGE, page.size()));
		out.w(page.size());
		for (Account b : page) {
			out.dw(b.uin).b(1).dw(0).w(0).w(b == a ? a.status : seenStatus(b)).w(0).raw(new byte[16]).dw(0).w(0).b(0);
		}
		s.send(113, seq, 0, out.bytes());
		mobilePresence(a);
	}

	// ---------------------------------------------------------------- Qun

	private void qun(Session s, int seq, In in) {
		int sub = in.u8();
		Group g = groups.get(in.u32());
		long me = s.account.uin;
		if (g == null || !g.members.contains(me)) {
			s.send(109, seq, 0, new Out().b(sub).b(2).raw(utf16("Not a member of this group")).bytes());
			return;
		}
		Out out = new Out().b(sub).b(0).dw(g.uin);
		switch (sub) {
		case 4:
			out.dw(g.code).b(1).dw(g.owner).b(0).dw(0).dw(0).str(g.name).w(0).str("").str("");
			for (long m : g.members) {
				out.dw(m).b(m == g.owner ? 1 : 0);
			}
			break;
		case 11:
			out.b(60);
			for (long m : g.members) {
				if (seenStatus(accounts.get(m)) != OFFLINE) {
					out.dw(m);
				}
			}
			break;
		case 12:
			while (in.left() >= 4) {
				Account m = accounts.get(in.u32());
				if (m != null && g.members.contains(m.uin)) {
					out.dw(m.uin).w(m.face).b(m.age).b(m.gender).str(m.nick).dw(0);
				}
			}
			break;
		case 0x1a:
			byte[] segment = in.bytes(in.u16());
			byte[] content = stripFont(segment);
			s.send(109, seq, 0, new byte[] {0x1a, 0});
			byte[] nick = utf16(s.account.nick);
			byte[] tail = new Out().dw(g.code).b(1).dw(me).dw(++g.msgSeq).dw(System.currentTimeMillis() / 1000)
					.dw(0).w(content.length).raw(content).bytes();
			byte[] push = new Out().b(1).b(nick.length).raw(nick).w(tail.length).raw(tail).bytes();
			for (long m : g.members) {
				Account a = accounts.get(m);
				if (m != me && a != null && a.session != null && a.groupMasks.getOrDefault(g.code, 1) == 1) {
					a.session.push(148, push);
				}
			}
			return;
		default:
			return; // not served
		}
		s.send(109, seq, 0, out.bytes());
	}

	// ---------------------------------------------------------------- finding users

	/** 120: users whose nick holds the text (case ignored), oneself left out. */
	private void fingerByNick(Session s, int seq, In in) {
		in.skip(5);
		String nick = new String(in.bytes(in.u16()), StandardCharsets.UTF_16BE).toLowerCase();
		List<Account> found = new ArrayList<>();
		for (Account a : accounts.values()) {
			if (a.password != null && a != s.account && a.nick.toLowerCase().contains(nick)) {
				found.add(a);
			}
		}
		Out out = new Out().w(found.size());
		for (Account a : found) {
			out.dw(a.uin).str(a.nick).str("").w(a.face);
		}
		s.send(120, seq, 0, out.bytes());
	}

	/** Upper ends of the age bands of the condition search: <16, 16-22, 22-30, 30-40, >40. */
	private static final int[] AGE_BANDS = {15, 22, 30, 40, Integer.MAX_VALUE};

	/** 91: users of the age band, gender and area asked, oneself left out. */
	private void fingerByCondition(Session s, int seq, In in) {
		int band = in.u16(), gender = in.u16(), province = in.u16();
		Out out = new Out();
		for (Account a : accounts.values()) {
			int ageBand = 0;
			while (a.age > AGE_BANDS[ageBand]) {
				ageBand++;
			}
			if (a.password != null && a != s.account && ageBand == band && a.gender == gender && a.province == province) {
				out.dw(a.uin).w(a.face).w(a.age).w(a.gender).str(a.nick).str("");
			}
		}
		s.send(91, seq, 0, out.bytes());
	}

	// ---------------------------------------------------------------- adding friends

	private final Map<Long, List<Long>> authRequests = new HashMap<>(); // target -> requesters

	private void validateInfo(Session s, int seq, In in) {
		long uin = in.u32();
		Account a = accounts.get(uin);
		if (a == null || a.password == null) {
			byte[] m = utf16("No such user");
			s.send(145, seq, 0, new Out().dw(uin).b(1).b(m.length).raw(m).bytes());
		} else {
			s.send(145, seq, 0, new Out().dw(uin).b(0).b(a.allow).bytes());
		}
	}

	/** 147 type 0: direct add, allowed when the target lets anyone add it; both become buddies. */
	private void addFriend(Session s, int seq, In in) {
		int type = in.u8();
		long uin = in.u32();
		if (type != 0) {
			return; // not served
		}
		in.u8();
		int category = in.left() > 0 ? in.u8() : 0;
		Account a = s.account, b = accounts.get(uin);
		if (b == null || b.password == null || b.allow != 0) {
			byte[] m = utf16(b == null ? "No such user" : "Authorisation needed");
			s.send(147, seq, 0, new Out().b(type).dw(uin).b(1).b(m.length).raw(m).bytes());
			return;
		}
		s.send(147, seq, 0, new Out().b(type).dw(uin).b(0).bytes());
		befriend(a, b, category);
		if (b.session != null) {
			b.session.push(149, new Out().dw(a.uin).w(0x2c).b(0).b(0).bytes());
		}
	}

	/** 93: answer 2 asks the target for authorisation, 0 accepts a request, 1 denies it. */
	private void ackAddToList(Session s, int seq, In in) {
		long uin = in.u32();
		int answer = in.u16();
		Account a = s.account, b = accounts.get(uin);
		s.send(93, seq, 0, new byte[0]);
		if (b == null || b.password == null) {
			return;
		}
		if (answer == 2) {
			if (b.allow == 2) {
				return;
			}
			authRequests.computeIfAbsent(b.uin, k -> new ArrayList<>()).add(a.uin);
			byte[] note = in.bytes(Math.min(in.u16(), 254)); // 0x29 carries the note with a 1-byte length
			if (b.session != null) {
				b.session.push(149, new Out().dw(a.uin).w(0x29).b(note.length).raw(note).bytes());
			}
			return;
		}
		List<Long> asked = authRequests.get(a.uin);
		if (asked == null || !asked.remove(b.uin)) {
			return; // no pending request from that user
		}
		if (answer == 0) {
			befriend(b, a, 0);
			if (b.session != null) {
				b.session.push(149, new Out().dw(a.uin).w(0x2b).b(0).bytes());
			}
		} else if (b.session != null) {
			b.session.push(149, new Out().dw(a.uin).w(0x2a).b(a.allow).bytes());
		}
	}

	private void befriend(Account a, Account b, int category) {
		long now = System.currentTimeMillis() / 1000;
		a.buddies.put(b.uin, category);
		b.buddies.putIfAbsent(a.uin, 0);
		a.listTime = Math.max(now, a.listTime + 1);
		b.listTime = Math.max(now, b.listTime + 1);
	}

	// ---------------------------------------------------------------- files and pictures

	/** The file host that 144 answers name (a documentation address, outside 127.*, port 80). */
	public static final String FILE_HOST = "192.0.2.80";
	private final FileEndpoint files = new FileEndpoint();
	private final Map<String, long[]> fileSigs = new HashMap<>(); // hex sig -> sender, receiver
	private final Map<String, OfflineFile> offlineFiles = new HashMap<>(); // hex uuid -> file
	private final Map<Long, List<byte[]>> heldCC = new HashMap<>(); // 101 pushes kept while offline

	static class OfflineFile {
		long sender, receiver, time;
		byte[] uuid, md5;
		String name;
		long size;
		boolean whole;
	}

	/** The file endpoint, to be routed for FILE_HOST behind the HTTP front. */
	public FileEndpoint files() {
		return files;
	}

	/** Which buddies are on line on mobile (132), with the statuses the account asks for (113). */
	private void mobilePresence(Account a) {
		List<Long> online = new ArrayList<>();
		for (Account b : buddyAccounts(a)) {
			if (seenStatus(b) != OFFLINE) {
				online.add(b.uin);
			}
		}
		a.session.push(132, mobileList(a.uin, online));
	}

	/** At a login: the buddies on line hear that it is on mobile (132); the CC messages kept for it. */
	private void filesAtLogin(Account a) {
		for (Account b : accounts.values()) {
			if (b.session != null && b != a && b.buddies.containsKey(a.uin) && seenStatus(a) != OFFLINE) {
				b.session.push(132, mobileList(b.uin, List.of(a.uin)));
			}
		}
		List<byte[]> kept = heldCC.remove(a.uin);
		for (byte[] cc : kept == null ? List.<byte[]>of() : kept) {
			a.session.push(101, cc);
		}
	}

	/** 101: a CC message (head and body) relayed to its account as it came, no answer. */
	private void relayCC(Session s, In in) {
		long to = in.u32();
		byte[] cc = in.bytes(in.u16());
		Account dest = accounts.get(to);
		if (dest == null || dest.password == null) {
			return;
		}
		byte[] push = new Out().dw(s.account.uin).w(cc.length).raw(cc).bytes();
		if (dest.session != null) {
			dest.session.push(101, push);
		} else {
			heldCC.computeIfAbsent(to, k -> new ArrayList<>()).add(push);
		}
	}

	/** 132: which of the asked accounts are on line; every client of this server is a mobile one. */
	private void mobileStatus(Session s, int seq, In in) {
		in.skip(5);
		List<Long> online = new ArrayList<>();
		for (int n = in.u16(); n > 0; n--) {
			Account b = accounts.get(in.u32());
			if (b != null && b.password != null && seenStatus(b) != OFFLINE) {
				online.add(b.uin);
			}
		}
		s.send(132, seq, 0, mobileList(s.account.uin, online));
	}

	private static byte[] mobileList(long uin, List<Long> online) {
		Out out = new Out().b(1).dw(30).b(0).dw(uin).w(online.size());
		for (long u : online) {
			out.dw(u).b(1);
		}
		return out.bytes();
	}

	/** 144: offline files; each answer starts with the sub-command, a result and a message. */
	private void offlineFile(Session s, int seq, In in) {
		int sub = in.u8();
		long me = s.account.uin;
		Out out = new Out().b(sub);
		if (sub == 6) {
			long friend = in.u32();
			byte[] sig = new byte[16];
			random.nextBytes(sig);
			boolean ok = accounts.containsKey(friend) && accounts.get(friend).password != null;
			if (ok) {
				fileSigs.put(PkgTools.toHexStr(sig), new long[] {me, friend});
			}
			out.dw(ok ? 0 : 1).w(0).w(ok ? sig.length : 0).raw(ok ? sig : new byte[0]);
		} else if (sub == 1) {
			in.skip(4);
			long[] pair = fileSigs.get(PkgTools.toHexStr(in.bytes(in.u16())));
			in.skip(in.u16() + 2);
			OfflineFile f = new OfflineFile();
			f.size = in.u32();
			f.name = new String(in.bytes(in.u16()), StandardCharsets.UTF_16BE);
			f.md5 = in.bytes(in.u8());
			if (pair == null || pair[0] != me) {
				out.dw(1).w(0).raw(new byte[26]).w(0).w(0).b(0).dw(0);
			} else {
				f.sender = me;
				f.receiver = pair[1];
				f.uuid = new byte[16];
				random.nextBytes(f.uuid);
				byte[] checkKey = new byte[8];
				random.nextBytes(checkKey);
				offlineFiles.put(PkgTools.toHexStr(f.uuid), f);
				out.dw(0).w(0).dw(0).dw(64L << 20).dw(0).dw(0).dw(f.size).raw(fileHost()).w(80)
						.w(f.uuid.length).raw(f.uuid).w(checkKey.length).raw(checkKey).b(0).dw(10240);
			}
		} else if (sub == 2) {
			// 0: the sender's upload is whole; 3: the receiver has it
			int result = in.u8();
			in.skip(4);
			OfflineFile f = offlineFiles.get(PkgTools.toHexStr(in.bytes(in.u16())));
			boolean ok = f != null && (result == 0 && f.sender == me && files.whole(PkgTools.toHexStr(f.md5))
					|| result == 3 && f.receiver == me && f.whole);
			if (ok && result == 0) {
				f.whole = true;
				f.time = System.currentTimeMillis() / 1000;
			}
			out.dw(ok ? 0 : 1).w(0);
		} else if (sub == 3 && in.u8() == 6) {
			int fileSeq = in.u16();
			in.skip(4);
			OfflineFile f = offlineFiles.get(PkgTools.toHexStr(in.bytes(in.u16())));
			if (f == null || !f.whole || f.receiver != me) {
				out.dw(1).w(0).b(6).w(fileSeq).w(0).w(0).w(0).b(1);
			} else {
				byte[] url = PkgTools.toHexStr(f.md5).getBytes(StandardCharsets.US_ASCII);
				out.dw(0).w(0).b(6).w(fileSeq).w(1).w(0).w(1).b(1).dw(f.sender).w(f.uuid.length).raw(f.uuid)
						.w(url.length).raw(url).b(f.md5.length).raw(f.md5).b(f.md5.length).raw(f.md5).str(f.name)
						.b(0).dw(f.size).raw(fileHost()).w(80).dw(7 * 86400).dw(f.time);
			}
		} else {
			return; // not served
		}
		s.send(144, seq, 0, out.bytes());
	}

	private static byte[] fileHost() {
		try {
			return InetAddress.getByName(FILE_HOST).getAddress();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- bytes

	/** Drops the 16-byte font block ("00 20 00 00 09 ...") the client appends to message text. */
	private static byte[] stripFont(byte[] msg) {
		int n = msg.length - 16;
		if (n >= 0 && msg[n] == 0 && msg[n + 1] == 0x20 && msg[n + 2] == 0 && msg[n + 3] == 0 && msg[n + 4] == 9) {
			return Arrays.copyOf(msg, n);
		}
		return msg;
	}

	static byte[] utf16(String s) {
		return s.getBytes(StandardCharsets.UTF_16BE);
	}

	static int u16(byte[] b, int i) {
		return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
	}

	static long u32(byte[] b, int i) {
		return ByteBuffer.wrap(b, i, 4).getInt() & 0xffffffffL;
	}

	static class In {
		final byte[] b;
		int p;

		In(byte[] b) {
			this.b = b;
		}

		int left() {
			return b.length - p;
		}

		void skip(int n) {
			p += n;
		}

		int u8() {
			return b[p++] & 0xff;
		}

		int u16() {
			p += 2;
			return ImServer.u16(b, p - 2);
		}

		long u32() {
			p += 4;
			return ImServer.u32(b, p - 4);
		}

		byte[] bytes(int n) {
			p += n;
			return Arrays.copyOfRange(b, p - n, p);
		}
	}

	static class Out {
		private final java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();

		Out b(int v) {
			o.write(v);
			return this;
		}

		Out w(int v) {
			return b(v >> 8).b(v);
		}

		Out dw(long v) {
			return w((int) (v >> 16)).w((int) v);
		}

		Out raw(byte[] v) {
			o.write(v, 0, v.length);
			return this;
		}

		/** length (2 bytes) and UTF-16BE text */
		Out str(String s) {
			byte[] v = utf16(s);
			return w(v.length).raw(v);
		}

		byte[] bytes() {
			return o.toByteArray();
		}
	}
}
