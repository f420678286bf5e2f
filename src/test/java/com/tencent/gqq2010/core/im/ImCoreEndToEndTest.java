/*
 * Runs whole IM scenarios against an ImServer started for each test, with the core pointed at its
 * port through the IM server system property. setUp resets QQ's statics and starts QQManager with
 * UI callbacks that only append strings to events; tests then drive QQ calls and poll events or
 * core state with await. Other accounts log in as Peer objects over their own sockets. They send
 * packets built by ImMsgPkger and wait for replies by command. tearDown stops the core before
 * closing the peer sockets and the server.
 */
package com.tencent.gqq2010.core.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.config.UIInterface4ADConfig;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.coreui.ConfigDialog;

import imserver.ImServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The core's IM jobs, run through QQManager/QQ and the controllers against the IM server
 * stand-in (stubs/java/imserver). The other side of a conversation is a raw connection that
 * speaks the protocol through ImMsgPkger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImCoreEndToEndTest {
	/**
	 * CHESS is the group's uin, used for sending and in events, while CHESS_CODE is what
	 * getGroupRecord looks up and dwGroupCode carries.
	 */
	private static final long ALICE = 10001, BOB = 10002, CAROL = 10003, DAVE = 10004, ERIN = 10005,
			FRANK = 10006, CHESS = 20001, CHESS_CODE = 300001;

	private ImServer server;
	private QQ core;
	/**
	 * Synchronized because core callbacks append to it while the test thread polls it in await.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every peer opened through peer() is kept so that tearDown can close its socket.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void setUp() throws IOException {
		server = ImServer.start(0, "stubs/im-server.properties");
		// Points the core at this run's server port, which getPort reads back.
		System.setProperty(com.tencent.gqq2010.core.config.Config.IM_SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
		// HTTP side requests (error report, 3g sid, faces) go to a closed port of this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		// a fresh process: the core keeps its settings and user data in statics bound to the database
		QQ.globalSettings = null;
		QQ.userData = null;
		// The core is created with Ui for context and database, and started with BasicUi and
		// GroupUi for the events.
		core = QQManager.initQQ(new Ui());
		core.start(new BasicUi(), new GroupUi());
	}

	@After
	public void tearDown() throws IOException {
		// The request timer is stopped first, then the core, then the connections and finally the
		// server they use.
		QQ.commEngine.stopRequestTimer();
		QQManager.stopQQ();
		for (Peer p : peers) {
			p.socket.close();
		}
		server.close();
	}

	@Test
	public void loginLoadsBuddiesWithCategoriesStatusAndGroups() throws Exception {
		// Bob is logged in before Alice, so he is at status 10 when she logs in, while Carol, not
		// yet connected, shows 20.
		Peer bob = peer(BOB, "bob123");
		login();
		BuddyRecord bobRecord = QQ.buddyController.inBuddyList(BOB);
		assertEquals(0, bobRecord.getGroup());
		assertEquals(1, QQ.buddyController.inBuddyList(CAROL).getGroup());
		assertEquals(2, QQ.buddyController.inBuddyList(ERIN).getGroup());
		assertNotNull(QQ.qgroupInfoController.inQGroupList(CHESS));
		// Category names and statuses may arrive after the login event, so they are awaited rather
		// than asserted.
		await("categories", () -> "Family".equals(core.getGroupName(1)));
		await("status", () -> bobRecord.getOnlineStatus() == 10);
		assertEquals(20, QQ.buddyController.inBuddyList(CAROL).getOnlineStatus());

		peer(CAROL, "carol123");
		await("buddy online", () -> events.contains("online " + CAROL));
		assertEquals(10, QQ.buddyController.inBuddyList(CAROL).getOnlineStatus());
		// Dropping Bob's connection is enough for Alice's record of him to go back to 20.
		bob.socket.close();
		await("buddy offline", () -> bobRecord.getOnlineStatus() == 20);
	}

	@Test
	public void wrongPasswordAndUnknownAccountShowTheServerError() throws Exception {
		// The two failures come through different callbacks: the wrong password through
		// notifyActivation, the unknown account through notifyErrorMsg with the server's error ID
		// appended.
		core.login(ALICE, "nope", (short) 0);
		await("wrong password", () -> events.contains("wrong password Wrong password"));
		core.login(10099, "whatever", (short) 0);
		await("error", () -> events.contains("error Account 10099 does not exist.错误ID=80"));
		// Neither attempt reaches notifyLoginSeccess.
		assertFalse(events.contains("login"));
	}

	@Test
	public void messagesReachTheOtherAccountAndArriveHere() throws Exception {
		Peer bob = peer(BOB, "bob123");
		// Sent while Alice is not logged in; it shows up only after her login.
		bob.send(bob.pkger.makeCltMsgPkg(BOB, bob.seq++, ALICE, PkgTools.Unicode2Byte("sent while you were away")));
		login();
		await("held message", () -> events.contains("msg " + BOB + " sent while you were away"));

		core.sendMessage(QQ.buddyController.inBuddyList(BOB), new MsgRecord(0, ALICE, BOB, 0, "Hi Bob"));
		// Bob reads packets until one has command 86, dropping any others on the way.
		ServerMsg got = (ServerMsg) bob.await(86);
		assertEquals(ALICE, got.dwFromUin);
		assertEquals("Hi Bob", got.sMsg);

		bob.send(bob.pkger.makeCltMsgPkg(BOB, bob.seq++, ALICE, PkgTools.Unicode2Byte("Hi Alice")));
		await("message", () -> events.contains("msg " + BOB + " Hi Alice"));
	}

	@Test
	public void groupMessagesGoOutAndComeIn() throws Exception {
		Peer dave = peer(DAVE, "dave123");
		login();
		// The group record is looked up by its code and may appear only some time after the login
		// event.
		await("group info", () -> core.getGroupRecord(CHESS_CODE) != null);
		QGroupInfoRecord chess = core.getGroupRecord(CHESS_CODE);
		assertEquals("Chess club", chess.getName());

		core.sendQGroupMessage(chess, new MsgRecord(2, ALICE, CHESS, 0, "e4"));
		GrpCardImMsg got = (GrpCardImMsg) dave.await(148);
		assertEquals(ALICE, got.sGroupMsg.dwSendUin);
		assertEquals(CHESS_CODE, got.sGroupMsg.dwGroupCode);
		assertEquals("e4", got.sGroupMsg.sMsg);

		dave.send(dave.pkger.makeGrpBroadcastMsgNew(DAVE, dave.seq++, CHESS, PkgTools.Unicode2Byte("c5")));
		// The event carries the group uin, the sender uin and the sender name Dave before the
		// text.
		await("group message", () -> events.contains("qmsg " + CHESS + " " + DAVE + " Dave: c5"));
	}

	@Test
	public void addingAFriendByNumber() throws Exception {
		login();
		assertEquals(3, core.addBuddyByUin(ERIN)); // already a buddy
		assertEquals(0, core.addBuddyByUin(DAVE)); // anyone may add Dave
		assertEquals(2, core.addBuddyByUin(FRANK)); // one add at a time
		// Dave's result also comes back through notifyAddBuddyResult, as type 2, and he is then in
		// the buddy list.
		await("added", () -> events.contains("add 2 " + DAVE));
		assertNotNull(QQ.buddyController.inBuddyList(DAVE));
	}

	@Test
	public void addingAFriendWhoAsksForAuthorisation() throws Exception {
		Peer frank = peer(FRANK, "frank123");
		login();
		core.addBuddyByUin(FRANK);
		// Frank's add is reported with type 4 instead, and sendAuthRequest then sends the request
		// text.
		await("needs authorisation", () -> events.contains("add 4 " + FRANK));
		core.sendAuthRequest(FRANK, "Hello Frank");
		AddFriendSysMsg asked = (AddFriendSysMsg) frank.await(149);
		assertEquals(ALICE, asked.dwFromUin);
		assertEquals(0x29, asked.wMsgType);
		assertEquals("Hello Frank", asked.strMsg);
		// Frank's acknowledgement with 0 ends with him in Alice's buddy list.
		frank.send(frank.pkger.makeAckAddToListPkg(FRANK, frank.seq++, ALICE, (short) 0, null));
		await("accepted", () -> QQ.buddyController.inBuddyList(FRANK) != null);
	}

	private void login() throws InterruptedException {
		// login returning 0 does not yet mean success; that is known only from the login event.
		assertEquals(0, core.login(ALICE, "alice123", (short) 0));
		await("login", () -> events.contains("login"));
	}

	private Peer peer(long uin, String password) throws IOException {
		Peer p = new Peer(uin, password);
		peers.add(p);
		return p;
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms for up to 30 seconds, then fails with the name of what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/** Another account logged in through its own connection. */
	private class Peer {
		final ImMsgPkger pkger = new ImMsgPkger();
		final Socket socket;
		final DataInputStream in;
		/**
		 * Each packet a peer sends takes the next sequence number.
		 */
		short seq = 1;

		Peer(long uin, String password) throws IOException {
			socket = new Socket("127.0.0.1", server.getPort());
			// A 30-second read timeout makes a missing reply fail the test instead of hanging it.
			socket.setSoTimeout(30000);
			in = new DataInputStream(socket.getInputStream());
			// The login package is sent only after the command-73 reply has arrived and setSelfUin
			// has run.
			send(pkger.makeGetKeyPkg(uin, seq++, DefaultSetting.lc, "PEER"));
			await(73);
			pkger.setSelfUin(uin);
			send(pkger.makeLoginPkg(uin, seq++, (short) 9, (short) 1, (short) 0, DefaultSetting.lc.getBytes(),
					password, (short) 10, (short) 0, null, null));
			// A non-zero reply code to the login fails the test while the peer is being created.
			assertEquals(0, await(80).getReplyCode());
		}

		void send(byte[] pkg) throws IOException {
			socket.getOutputStream().write(pkg);
		}

		/** The next packet of the given command, the others read and dropped. */
		ImMsg await(int cmd) throws IOException {
			while (true) {
				byte[] head = new byte[3];
				in.readFully(head);
				// The length at offset 1 covers the whole packet, including the 3 head bytes, and
				// the 0xffff mask keeps lengths above 32767 positive.
				byte[] pkg = new byte[PkgTools.getShortData(head, 1) & 0xffff];
				System.arraycopy(head, 0, pkg, 0, 3);
				in.readFully(pkg, 3, pkg.length - 3);
				// Packets that analyze to null or carry another command are skipped.
				ImMsg msg = pkger.analyzePkg(pkg, pkger.decryptBody(pkg));
				if (msg != null && msg.getCmd() == cmd) {
					return msg;
				}
			}
		}
	}

	/**
	 * Each overridden callback turns a core notification into one string in events; all other
	 * callbacks keep DefaultBasicUI's behaviour.
	 */
	private class BasicUi extends DefaultBasicUI {
		public void notifyLoginSeccess() {
			events.add("login");
		}

		public void notifyErrorMsg(StringBuffer description, boolean btnOK, int retry) {
			events.add("error " + description);
		}

		public void notifyActivation(String msg, boolean getFixedImgReq) {
			events.add("wrong password " + msg);
		}

		public void buddyComeOnline(BuddyRecord record) {
			events.add("online " + record.getUin());
		}

		public boolean notifyMsgReceived(BuddyRecord buddy, MsgRecord msg) {
			events.add("msg " + buddy.getUin() + " " + msg.getMsgBody());
			return true;
		}

		public void notifyAddBuddyResult(short resultType, long uin) {
			events.add("add " + resultType + " " + uin);
		}
	}

	private class GroupUi extends DefaultGroupUI {
		public boolean notifyQGroupMsgReceived(QGroupInfoRecord group, MsgRecord msg) {
			events.add("qmsg " + group.getUin() + " " + msg.getSenderUin() + " " + msg.getSenderName() + ": "
					+ msg.getMsgBody());
			return true;
		}
	}

	/** The app's side of QQManager: its context and database, nothing shown. */
	private static class Ui implements UIInterface4ADConfig {
		public Context getCurContext() {
			return RuntimeEnvironment.getApplication();
		}

		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
			return getCurContext().openOrCreateDatabase(name, mode, factory);
		}

		public void schedule(TimerTask task, long firetime, boolean wait) {
			// Each call makes a new daemon Timer, so pending tasks never keep the JVM alive; the
			// wait flag is ignored.
			new java.util.Timer(true).schedule(task, firetime);
		}

		/**
		 * The core's own user is always Alice.
		 */
		public String getUin() {
			return String.valueOf(ALICE);
		}

		public void onDestroyApp() {
		}

		public void onNextCmd() {
		}

		public void back() {
		}

		public void openIM() {
		}

		public void openQzone() {
		}

		public void openMyQzone(String url) {
		}

		public void openContent() {
		}

		public void openStartPage() {
		}

		public void openChatRoom() {
		}

		public void respWAP(String dest, int browserType, boolean jumpFlag) {
		}

		public void respIVR(String dest) {
		}

		public void respHTTP(String dest) {
		}

		public void respSMS(String dest, String sms) {
		}

		public void setCurrent(ConfigDialog d, boolean popup) {
		}
	}
}
