/*
 * Exercises ContactManagerActivity: opened from Bob's row in Alice's buddy tree, or built directly
 * for a stranger or blacklist entry. Changes are checked on both sides. Locally, through UICore;
 * on the hosted server, by reading each account's private memos and buddies maps through
 * reflection. The first test renames Bob, moves him to group 2 and deletes him to the blacklist,
 * which removes each from the other's list. The second test shows that a plain delete removes Bob
 * only from Alice's list, and that a further delete is refused while one is pending.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A buddy's management page from the buddy list's context button: alias, history, move to a group, delete to the
 * blacklist; the stranger and blacklist pages, which no screen opens yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
    private static final long ALICE = 10001, BOB = 10002;
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void host() throws Exception {
        chain.host();
    }

    @After
    public void stop() throws Exception {
        chain.stop();
    }

    /** A field of the server's account. */
    private <T> T server(long uin, String field) {
        Map<Long, Object> accounts = ReflectionHelpers.getField(ReflectionHelpers.getField(chain, "server"), "accounts");
        return ReflectionHelpers.getField(accounts.get(uin), field);
    }

    /** Bob's row in the buddy tree, and its context button. */
    private static ContactManagerActivity manager(ContactListActivity contacts) throws Exception {
        ExpandableListView tree = (ExpandableListView) contacts.findViewById(R.id.contactlist);
        ExpandableListAdapter buddies = tree.getExpandableListAdapter();
        View[] row = new View[1];
        // The tree fills asynchronously, so groups and children are polled until Bob's child view
        // can be built; the array carries that view out of the lambda.
        StartChainTest.await(() -> {
            for (int g = 0; g < buddies.getGroupCount(); g++)
                for (int c = 0; c < buddies.getChildrenCount(g); c++)
                    if (((CommonBuddyRecord) buddies.getChild(g, c)).getUin() == BOB)
                        return (row[0] = buddies.getChildView(g, c, false, null, tree)) != null;
            return false;
        });
        row[0].findViewById(R.id.contextbtn).performClick();
        return (ContactManagerActivity) StartChainTest.next(contacts);
    }

    /** The management page of a contact of the given type, started directly. */
    private static ContactManagerActivity page(long uin, int type) {
        // Starts the page directly with the uin and type extras, the two values the page is opened
        // with here.
        return Robolectric.buildActivity(ContactManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContactManagerActivity.class).putExtra("uin", uin).putExtra("type", type)).setup().get();
    }

    @Test
    public void aliasMoveAndDeleteToTheBlacklistReachTheServer() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Group 2 must already be named "Work" because the move step below picks it by its row.
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine() && "Bob".equals(UICore.core().getBuddyRecordUseUin(BOB).getName())
                && "Work".equals(UICore.core().getGroupName(2)));
        ContactManagerActivity manager = manager(contacts);
        // The history item is disabled because Alice and Bob have exchanged no messages yet.
        assertFalse(manager.findViewById(R.id.viewChatHistoryItem).isEnabled()); // no history with Bob yet
        // faces are 1..138, the last one its own picture; 0 is the default one
        assertEquals(R.drawable.h138, shadowOf(ResProvider.getHeadById(138, true, 0)).getCreatedFromResId());
        assertEquals(R.drawable.h001, shadowOf(ResProvider.getHeadById(0, true, 0)).getCreatedFromResId());

        manager.findViewById(R.id.changeAlterNameItem).performClick();
        QqDialog dialog = StartChainTest.latestDialog();
        ((EditText) dialog.findViewById(R.id.change_altername_edittext)).setText("Bobby");
        dialog.findViewById(R.id.change_altername_ok_btn).performClick();
        // The page title changes at once; the server's memo for Bob is updated asynchronously, so
        // it is awaited.
        assertEquals("Bobby", ((TextView) manager.findViewById(R.id.title)).getText().toString());
        StartChainTest.await(() -> "Bobby".equals(this.<Map<Long, String>>server(ALICE, "memos").get(BOB)));

        manager.findViewById(R.id.change_friend_group_item).performClick();
        FriendGroupManagerListActivity groups = (FriendGroupManagerListActivity) StartChainTest.next(manager);
        ListView list = (ListView) groups.findViewById(R.id.frind_group_list);
        // The group list's rows are laid out on the main looper, so it is idled before getChildAt
        // is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        list.getChildAt(2).performClick();
        // Both the server's record and the local record must show group 2 before the test goes on.
        StartChainTest.await(() -> this.<Map<Long, Integer>>server(ALICE, "buddies").get(BOB) == 2
                && UICore.core().getBuddyRecordUseUin(BOB).getGroup() == 2);

        // The earlier page is not reused; a fresh page is opened from Bob's row in the tree.
        manager = manager(contacts);
        manager.findViewById(R.id.delete_contactItem).performClick();
        dialog = StartChainTest.latestDialog();
        ((MyCheckBox) dialog.findViewById(R.id.toblacklist)).setChecked(true);
        dialog.findViewById(R.id.qq_dialog_ok_btn_id).performClick();
        // With the blacklist box checked, the delete removes Bob from Alice's list and Alice from
        // Bob's.
        StartChainTest.await(() -> !this.<Map<Long, Integer>>server(ALICE, "buddies").containsKey(BOB)
                && !this.<Map<Long, Integer>>server(BOB, "buddies").containsKey(ALICE));
        assertFalse(UICore.core().inBuddyList(BOB));

        ContactManagerActivity black = page(BOB, ContactManagerActivity.TYPE_BLACKLIST);
        assertNotNull(black.findViewById(R.id.black_manager_layout));
        assertFalse(black.findViewById(R.id.viewChatHistoryItem).isEnabled());
        ContactManagerActivity stranger = page(10004, ContactManagerActivity.TYPE_STRANGER);
        stranger.findViewById(R.id.addFriendItem).performClick();
        // Adding a stranger from his page closes the page.
        assertTrue(stranger.isFinishing());
    }

    @Test
    public void aPlainDeleteAfterAStrangerWentToTheBlacklistLeavesTheBuddysOwnList() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine() && "Bob".equals(UICore.core().getBuddyRecordUseUin(BOB).getName()));
        // The stranger 10004 is deleted to the blacklist first, so a delete request is already
        // under way when Bob is deleted.
        page(10004, ContactManagerActivity.TYPE_STRANGER).findViewById(R.id.delete_contactItem).performClick();
        QqDialog dialog = StartChainTest.latestDialog();
        ((MyCheckBox) dialog.findViewById(R.id.toblacklist)).setChecked(true);
        dialog.findViewById(R.id.qq_dialog_ok_btn_id).performClick();

        manager(contacts).findViewById(R.id.delete_contactItem).performClick();
        StartChainTest.latestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
        // Carol's delete is refused until Bob's is answered, and reaches the server after all sent before it
        BuddyRecord carol = UICore.core().getBuddyRecordUseUin(10003);
        // removeBuddy returns 0 once it is accepted; the await retries it until the earlier delete
        // has been answered.
        StartChainTest.await(() -> UICore.core().removeBuddy(carol) == 0);
        StartChainTest.await(() -> !this.<Map<Long, Integer>>server(ALICE, "buddies").containsKey(10003L));
        // A plain delete removes Bob from Alice's list only; Bob keeps Alice, unlike the blacklist
        // delete in the first test.
        assertFalse(this.<Map<Long, Integer>>server(ALICE, "buddies").containsKey(BOB));
        assertTrue(this.<Map<Long, Integer>>server(BOB, "buddies").containsKey(ALICE));
    }
}
