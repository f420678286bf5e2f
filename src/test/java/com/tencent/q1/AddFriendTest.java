/*
 * Drives the add-friend screens as Alice, while Frank is a raw socket client that reads what the
 * app sends and can send requests of his own. The chain from StartChainTest hosts the servers
 * before each test and stops them after, once Frank's socket is closed. Searching by number walks
 * AddFriend to Buddylist, then either to SendVerifyNoteActivity, for a user who wants a note, or
 * straight to RequestDone, for one who lets anyone add him. The app's outgoing requests are read
 * on Frank's stream as command 149, and the buddy record's name shows an alias.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.q1.ui.AddFriend;
import com.tencent.q1.ui.Buddylist;
import com.tencent.q1.ui.RequestAuthorition;
import com.tencent.q1.ui.RequestDone;
import com.tencent.q1.ui.SendVerifyNoteActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding a user by number and asking him to be a friend; his own request answered in the request screen. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {
    /**
     * ALICE and FRANK are the numbers the hosted server knows; 10004 (Dave) is used directly in
     * the second test.
     */
    private static final long ALICE = 10001, FRANK = 10006;
    private final StartChainTest chain = new StartChainTest();
    /**
     * Left null until the first test connects, which is why stop checks it before closing.
     */
    private Socket frank;

    @Before
    public void host() throws IOException {
        chain.host();
    }

    @After
    public void stop() throws IOException {
        // Frank's connection is closed before the chain stops so the server does not outlive a
        // client it is still serving.
        if (frank != null)
            frank.close();
        chain.stop();
    }

    @Test
    public void aUserFoundByNumberIsAskedForAuthorisationAndHisRequestIsAccepted() throws Exception {
        ImMsgPkger pkger = new ImMsgPkger();
        // Frank connects and logs in before Alice, so the server can route her request to his
        // stream.
        frank = ChatWindowTest.connect();
        DataInputStream in = ChatWindowTest.logsIn(frank, FRANK, "frank123", pkger);
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // the own details come last at login; Buddylist takes any details arriving first for a number not found
        StartChainTest.await(() -> UICore.core().getSelfDetails4Chatroom().age == 25);

        // Menu item 4 opens the add-friend screen.
        StartChainTest.defaultMenu(contacts, 4);
        AddFriend add = (AddFriend) StartChainTest.next(contacts);
        add.findViewById(R.id.addByID).performClick();
        // Choosing "by number" changes the screen through posted work, so the main looper is idled
        // before the input is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.input1)).setText("123456789012345678901"); // too long for a number
        add.findViewById(R.id.Button01).performClick();
        assertEquals("非法QQ号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.input1)).setText("99999"); // no such user
        add.findViewById(R.id.Button01).performClick();
        // A missing user still opens the next screen; the not-found toast then arrives
        // asynchronously, so it is awaited rather than asserted.
        StartChainTest.next(add);
        StartChainTest.await(() -> "查找好友不存在".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.input1)).setText("10006");
        add.findViewById(R.id.Button01).performClick();
        Buddylist found = (Buddylist) StartChainTest.next(add);
        ListView list = (ListView) found.findViewById(R.id.buddy_list);
        // The found user is awaited in row 1 of the result list, and that row is the one clicked.
        StartChainTest.await(() -> "Frank".equals(((BuddyRecord) list.getItemAtPosition(1)).getName()));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Button02 of the details dialog asks to add the user; for Frank it leads to the note
        // page.
        StartChainTest.latestDialog().findViewById(R.id.Button02).performClick();
        SendVerifyNoteActivity note = (SendVerifyNoteActivity) StartChainTest.next(found);
        assertEquals("Frank(10006)", ((TextView) note.findViewById(R.id.name)).getText().toString());
        ((EditText) note.findViewById(R.id.input)).setText("Alice here");
        note.findViewById(R.id.Button01).performClick();
        // Frank's stream is read until a command 149 arrives; 0x29 is the type asserted for a
        // request that carries a note.
        AddFriendSysMsg got = (AddFriendSysMsg) ChatWindowTest.await(pkger, in, 149);
        assertEquals(ALICE, got.dwFromUin);
        assertEquals(0x29, got.wMsgType); // a request, with its note
        assertEquals("Alice here", got.strMsg);

        // Frank asks too; Alice agrees in the screen the message box opens for his request
        frank.getOutputStream().write(pkger.makeAckAddToListPkg(FRANK, (short) 3, ALICE, (short) 2, "Hi"));
        // A one-element array lets the polling lambda hand back the record it finds.
        MsgRecord[] shown = new MsgRecord[1];
        StartChainTest.await(() -> {
            for (Object m : UICore.core().get10000().getMsgToShow())
                if (((MsgRecord) m).getSenderUin() == FRANK)
                    shown[0] = (MsgRecord) m;
            return shown[0] != null;
        });
        MsgRecord asked = shown[0];
        // The request page is built directly with the same two extras the message box passes,
        // since the record's sender is all it needs.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RequestAuthorition.class)
                .putExtra("senderUin", asked.getSenderUin()).putExtra("senderName", asked.getSenderName());
        RequestAuthorition request = Robolectric.buildActivity(RequestAuthorition.class, open).setup().get();
        ListView options = (ListView) request.findViewById(R.id.request_op);
        TextView head = (TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.TextView01);
        assertEquals(asked.getSenderName() + "(10006)请求添加您为好友", head.getText().toString());
        // Row 0 is the heading; row 2 is the option that agrees, which sends command 149 again
        // with type 0x2b.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        got = (AddFriendSysMsg) ChatWindowTest.await(pkger, in, 149);
        assertEquals(0x2b, got.wMsgType);
    }

    @Test
    public void aUserWhoLetsAnyoneAddHimIsAddedAndTheAliasTypedIsListed() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // The own details arrive last at login, so waiting for age 25 keeps Buddylist from taking
        // them as a search result.
        StartChainTest.await(() -> UICore.core().getSelfDetails4Chatroom().age == 25);
        StartChainTest.defaultMenu(contacts, 4);
        AddFriend add = (AddFriend) StartChainTest.next(contacts);
        add.findViewById(R.id.addByID).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.input1)).setText("10004");
        add.findViewById(R.id.Button01).performClick();
        Buddylist found = (Buddylist) StartChainTest.next(add);
        ListView list = (ListView) found.findViewById(R.id.buddy_list);
        StartChainTest.await(() -> "Dave".equals(((BuddyRecord) list.getItemAtPosition(1)).getName()));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        StartChainTest.latestDialog().findViewById(R.id.Button02).performClick();
        // Dave accepts anyone, so clicking add skips the note page and lands on RequestDone, where
        // an alias is typed.
        RequestDone done = (RequestDone) StartChainTest.next(found);
        ((EditText) done.findViewById(R.id.input)).setText("Davy");
        done.findViewById(R.id.Button01).performClick();
        // The alias typed on RequestDone becomes the name of the buddy record kept for 10004.
        StartChainTest.await(() -> "Davy".equals(UICore.core().getBuddyRecordUseUin(10004).getName())); // the buddy the list shows
    }
}
