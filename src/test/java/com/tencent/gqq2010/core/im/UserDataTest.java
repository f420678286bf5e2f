/*
 * Tests UserData against a real SQLite database under Robolectric. setUp closes any open database,
 * points SQLiteManager at the test application and installs fresh GlobalData. It then puts a new
 * UserData for SELF into QQ.userData. The first test saves groups, a buddy and the recent list,
 * then loads them into a second UserData for the same uin. The second test pages stored chat
 * history in both directions, and the third reads the saved-account table and removes an account
 * only with its password. tearDown closes the database so each test reopens it.
 */
package com.tencent.gqq2010.core.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gqq2010.utils.db.SQLiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDataTest {
	private static final long SELF = 10001L;
	private static final long BUDDY = 20002L;

	private UserData userData;

	@Before
	public void setUp() {
		// Closing before setTmpContext drops a connection a previous test may have left open, so
		// the database is opened against this test's application.
		SQLiteManager.closeDatabase();
		SQLiteManager.setTmpContext(RuntimeEnvironment.getApplication());
		QQ.globalSettings = new GlobalData();
		userData = QQ.userData = new UserData();
		// This call also records SELF among the saved accounts: the third test reads it back in
		// slot 0 with its password.
		userData.setUserInfo(SELF, "secret", true, true, false);
	}

	@After
	public void tearDown() {
		SQLiteManager.closeDatabase();
	}

	@Test
	public void buddyListComesBackWithGroupsAndAlias() {
		userData.addGroup((byte) 1, "Friends", (byte) 2);
		userData.addGroup((byte) 2, "Work", (byte) 1);
		BuddyRecord buddy = new BuddyRecord(BUDDY, (short) 1);
		buddy.setGroup((byte) 2);
		buddy.setNickname("bobby");
		buddy.setAlterName("Bob");
		userData.getFriendList().addElement(buddy);
		userData.getFriendListHashTable().put(BUDDY, buddy);
		// The per-group count is kept by hand beside the list and the table; after reloading,
		// group 2 must read 1.
		userData.getGroupUinNum()[2]++;
		userData.getRecentList().addElement(buddy);
		userData.saveAllList();

		// The reloaded instance is also put in QQ.userData and needs the same uin before
		// loadAllList, since the assertions expect SELF's saved data.
		UserData loaded = QQ.userData = new UserData();
		loaded.setUserInfo(SELF, "secret", true, true, false);
		loaded.loadAllList();

		BuddyRecord back = loaded.getBuddyByUinFromFriendList(BUDDY);
		// getName gives the alias "Bob", not the nickname, when both are set.
		assertEquals("Bob", back.getName());
		assertEquals("bobby", back.getNickname());
		assertEquals(2, back.getGroup());
		// The recent entry is the very object found in the friend list, so loading links recent
		// entries to friend records rather than making copies.
		assertSame(back, loaded.getRecentList().elementAt(0));
		assertEquals("Work", loaded.getGroupNameById(2));
		assertEquals("Friends", loaded.getGroupNameById(1));
		assertEquals(1, loaded.getGroupUinNum()[2]);
		// slots follow the group order: Work (order 1) before Friends (order 2)
		assertEquals(2, loaded.getGroupNo()[1]);
		assertEquals(1, loaded.getGroupNo()[2]);
	}

	@Test
	public void historyIsPagedNewestFirst() {
		// Five messages m0 to m4 are stored with timeflags 1000 to 1004.
		for (int i = 0; i < 5; i++) {
			MsgRecord msg = new MsgRecord(0, BUDDY, SELF, 1, "m" + i);
			msg.setTimeflag(1000 + i);
			userData.addMsg(BUDDY, msg);
		}
		BuddyRecord buddy = new BuddyRecord(BUDDY, (short) 1);
		buddy.appendUnsavedMsg(new MsgRecord(0, SELF, BUDDY, 1, "unsaved")); // stored as it comes
		// Six counts the five added messages plus the one appended through a separate BuddyRecord
		// for the same uin.
		assertEquals(6, userData.countHistoryMsg(BUDDY));

		// A page of 3 from anchor 0 with direction 0 gives the newest three, newest first:
		// unsaved, m4, m3.
		Vector<MsgRecord> first = userData.getHistoryMsgByPage(BUDDY, 1, 3, 0, 0);
		assertEquals("unsaved", first.get(0).getMsgBody());
		assertEquals("m3", first.get(2).getMsgBody());
		// Anchored on m3's dbId with direction -1, the page holds the two older messages: m2 then
		// m1.
		Vector<MsgRecord> older = userData.getHistoryMsgByPage(BUDDY, 1, 2,
				first.lastElement().getDbId(), -1);
		assertEquals("m2", older.get(0).getMsgBody());
		assertEquals("m1", older.get(1).getMsgBody());
		// Anchored on m1's dbId with direction 1, the page holds the two newer messages, still
		// newest first: m3 then m2.
		Vector<MsgRecord> newer = userData.getHistoryMsgByPage(BUDDY, 1, 2,
				older.lastElement().getDbId(), 1);
		assertEquals("m3", newer.get(0).getMsgBody());
		assertEquals("m2", newer.get(1).getMsgBody());
	}

	@Test
	public void savedAccountsGivePasswordOnlyWhenSaved() {
		// A second account is stored with all flags false, so its password is not given back.
		userData.setUserInfo(30003L, "other", false, false, false);

		long[] uins = new long[3];
		String[] pwds = new String[3];
		// Three slots are offered for two accounts; the unused slot keeps uin 0.
		assertTrue(userData.getSavedUser(uins, pwds, new int[3], new byte[3], new byte[3][],
				new short[3]));
		assertEquals(SELF, uins[0]);
		assertEquals("secret", pwds[0]);
		assertEquals(30003L, uins[1]);
		assertEquals("", pwds[1]);
		assertEquals(0, uins[2]);

		// A wrong password leaves the account in place and returns false.
		assertFalse(userData.clearLoginInfoByUin(SELF, true, "wrong"));
		assertTrue(userData.clearLoginInfoByUin(SELF, true, "secret"));
		long[] left = new long[3];
		assertTrue(userData.getSavedUser(left, new String[3], new int[3], new byte[3],
				new byte[3][], new String[3]));
		// After removal the remaining account moves up to slot 0.
		assertEquals(30003L, left[0]);
		assertEquals(0, left[1]);
	}
}
