/*
 * Opens a Qun from the main screen's Qun list and chats in it with Bob, who logs in on a raw
 * socket through ChatWindowTest's helpers. After a leave hint, a broadcast raises a notification
 * whose intent reopens the chat, which keeps receiving. The test then opens the Qun's management
 * page, reads its info rows and member list, and unchecks receiving messages. It waits until both
 * the app's record and the server's stored option read 0.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.ui.Buddylist;
import com.tencent.q1.ui.GroupInfo;
import com.tencent.q1.widget.MyCheckBox;

import java.io.DataInputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A Qun from the main screen's Qun list: chat with Bob in it, its info, its members, masking it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * CHESS is the number used in packets to the server; CHESS_CODE is the number the app looks
     * the Qun up by and shows on its info page.
     */
    private static final long ALICE = 10001, BOB = 10002, CHESS = 20001, CHESS_CODE = 300001;
    private final StartChainTest chain = new StartChainTest();
    /**
     * Used only for bobLogsIn and the socket it leaves in bob.bob.
     */
    private final ChatWindowTest bob = new ChatWindowTest();

    @Before
    public void host() throws Exception {
        chain.host();
    }

    @After
    public void stop() throws Exception {
        if (bob.bob != null)
            bob.bob.close();
        chain.stop();
    }

    @Test
    public void chatInfoMembersAndMaskOfAQun() throws Exception {
        ImMsgPkger pkger = new ImMsgPkger();
        DataInputStream in = bob.bobLogsIn(pkger);
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        ListView qGroups = (ListView) contacts.findViewById(R.id.grouplist);
        // Waits for one Qun row and for the app's record of that Qun before opening it.
        StartChainTest.await(() -> qGroups.getAdapter().getCount() == 1 && UICore.core().getGroupRecord(CHESS_CODE) != null);
        qGroups.performItemClick(qGroups.getAdapter().getView(0, null, qGroups), 0, 0);
        ChatWindowsActivity chat = (ChatWindowsActivity) StartChainTest.next(contacts);

        ((TextView) chat.findViewById(R.id.chat_text_editor)).setText("e4");
        chat.findViewById(R.id.chat_send_button).performClick();
        // Bob reads the Qun message as command 148, with Alice as sender.
        GrpCardImMsg got = (GrpCardImMsg) ChatWindowTest.await(pkger, in, 148);
        assertEquals(ALICE, got.sGroupMsg.dwSendUin);
        assertEquals("e4", got.sGroupMsg.sMsg);
        // Bob's broadcasts to the Qun use sequences 5, 6 and 7.
        bob.bob.getOutputStream().write(pkger.makeGrpBroadcastMsgNew(BOB, (short) 5, CHESS, PkgTools.Unicode2Byte("c5")));
        ListView list = (ListView) chat.findViewById(R.id.MessageList);
        StartChainTest.await(() -> list.getAdapter().getCount() == 2);
        TextView reply = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat_msg);
        // Only containment is required of the reply row's text.
        assertTrue(reply.getText().toString().contains("c5"));

        chat.onUserLeaveHint(); // the Home key in the Qun's chat window: its next message is notified
        bob.bob.getOutputStream().write(pkger.makeGrpBroadcastMsgNew(BOB, (short) 6, CHESS, PkgTools.Unicode2Byte("c6")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StartChainTest.await(() -> shadowOf(nm).getNotification(R.drawable.icon_unread_msg) != null);
        Notification n = shadowOf(nm).getNotification(R.drawable.icon_unread_msg);
        assertEquals("Chess club:c6", n.tickerText.toString());
        ChatWindowsActivity back = (ChatWindowsActivity) Robolectric.buildActivity(ChatWindowsActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        ListView again = (ListView) back.findViewById(R.id.MessageList);
        // The reopened chat lists e4, c5 and c6.
        StartChainTest.await(() -> again.getAdapter().getCount() == 3);
        bob.bob.getOutputStream().write(pkger.makeGrpBroadcastMsgNew(BOB, (short) 7, CHESS, PkgTools.Unicode2Byte("c7")));
        // The reopened window still takes new messages: c7 makes four rows.
        StartChainTest.await(() -> again.getAdapter().getCount() == 4);

        // the Qun's context button opens its management page
        View row = qGroups.getAdapter().getView(0, null, qGroups);
        row.findViewById(R.id.contextbtn).performClick();
        ContactManagerActivity manager = (ContactManagerActivity) StartChainTest.next(contacts);
        manager.findViewById(R.id.detailInfoItem).performClick();
        GroupInfo info = (GroupInfo) StartChainTest.next(manager);
        ListView details = (ListView) info.findViewById(R.id.group_detial_list);
        // Waits until the name row is filled; rows 0 and 1 are then checked against the code and
        // Alice's uin.
        StartChainTest.await(() -> "Chess club".equals(value(details, 2)));
        assertEquals(String.valueOf(CHESS_CODE), value(details, 0));
        assertEquals(String.valueOf(ALICE), value(details, 1));

        manager.findViewById(R.id.groupMemberItem).performClick();
        Buddylist members = (Buddylist) StartChainTest.next(manager);
        ListView memberList = (ListView) members.findViewById(R.id.buddy_list);
        StartChainTest.await(() -> memberList.getAdapter().getCount() == 4); // a header and three members

        QGroupInfoRecord chess = UICore.core().getGroupRecord(CHESS_CODE);
        MyCheckBox receive = (MyCheckBox) manager.findViewById(R.id.groupEnableItem);
        assertTrue(receive.isChecked());
        receive.performClick();
        // One click must clear both the app's mask for the Qun and the mask the server keeps for
        // Alice.
        StartChainTest.await(() -> chess.getGroupMask() == 0 && serverMask(ALICE) == 0);
    }

    /** The option the server keeps for the Qun from the account's command 112 (1 when none came). */
    private int serverMask(long uin) {
        Map<Long, Object> accounts = ReflectionHelpers.getField(ReflectionHelpers.getField(chain, "server"), "accounts");
        return ReflectionHelpers.<Map<Long, Integer>>getField(accounts.get(uin), "groupMasks").getOrDefault(CHESS_CODE, 1);
    }

    private static String value(ListView list, int row) {
        // Each detail row shows its value in TextView02.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.TextView02)).getText().toString();
    }
}
