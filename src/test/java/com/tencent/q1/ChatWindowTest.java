/*
 * Runs the chat window against the ImServer started by StartChainTest.host for each test. Bob logs
 * in on a raw socket through ImMsgPkger, while Alice logs in through the app's screens. The first
 * test sends text with a face to Bob, checks the packet he reads, and then lists his reply. The
 * second leaves Bob's chat window with userLeaving, then checks that his next message raises a
 * notification whose intent reopens the chat. The static helpers are also used by GroupChatTest.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.ui.EmoWindow;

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

/** The one-to-one chat window against the IM server stand-in, with Bob on a raw connection of his own. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {
    private static final long ALICE = 10001, BOB = 10002;
    /**
     * The instance whose host and stop bracket each test.
     */
    private final StartChainTest chain = new StartChainTest();
    /**
     * Package-visible so GroupChatTest can write on and close Bob's socket through its own
     * ChatWindowTest.
     */
    Socket bob;

    @Before
    public void host() throws IOException {
        chain.host();
    }

    @After
    public void stop() throws IOException {
        // bob stays null if a test fails before connecting.
        if (bob != null)
            bob.close();
        chain.stop();
    }

    @Test
    public void aTextWithAFaceReachesTheBuddyAndHisReplyIsListed() throws Exception {
        ImMsgPkger pkger = new ImMsgPkger();
        DataInputStream in = bobLogsIn(pkger);
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Waits until Alice is online and Bob's record carries his name, so the chat header can
        // show "Bob".
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine() && UICore.core().getBuddyRecordUseUin(BOB) != null
                && "Bob".equals(UICore.core().getBuddyRecordUseUin(BOB).getName()));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class).putExtra("id", BOB).putExtra("type", 0);
        ChatWindowsActivity chat = Robolectric.buildActivity(ChatWindowsActivity.class, open).setup().get();
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.chatbuddy_lin_name)).getText().toString());
        EditText editor = (EditText) chat.findViewById(R.id.chat_text_editor);
        editor.setText("Hi Bob ");
        // The cursor goes after the seven typed characters, so the face is inserted at the end of
        // the text.
        editor.setSelection(7);
        chat.findViewById(R.id.chat_emo_button).performClick();
        GridView faces = (GridView) StartChainTest.find(chat.findViewById(R.id.chat_bottom_panel), GridView.class);
        // Idling lets the grid lay out its children; without it getChildAt(12) has nothing to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        // Face 12 is what EmoWindow.emoMsg(12) is expected to add to the sent text.
        faces.performItemClick(faces.getChildAt(12), 12, 12);
        chat.findViewById(R.id.chat_send_button).performClick();
        // Bob's reader drops other packets until command 86 arrives.
        ServerMsg got = (ServerMsg) await(pkger, in, 86);
        assertEquals(ALICE, got.dwFromUin);
        assertEquals("Hi Bob " + EmoWindow.emoMsg(12), got.sMsg);

        // Bob's reply to Alice is sent with sequence 3.
        bob.getOutputStream().write(pkger.makeCltMsgPkg(BOB, (short) 3, ALICE, PkgTools.Unicode2Byte("Hi Alice")));
        ListView list = (ListView) chat.findViewById(R.id.MessageList);
        // Two rows are expected: Alice's message first, then Bob's reply.
        StartChainTest.await(() -> list.getAdapter().getCount() == 2);
        Spanned mine = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_msg)).getText();
        // In Alice's own row, the face shows as one ImageSpan.
        assertEquals(1, mine.getSpans(0, mine.length(), ImageSpan.class).length);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Hi Alice", ((TextView) row.findViewById(R.id.chat_msg)).getText().toString());
    }

    @Test
    public void aMessageWhileInTheBackgroundIsNotified() throws Exception {
        ImMsgPkger pkger = new ImMsgPkger();
        bobLogsIn(pkger);
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> UICore.core().isLoginFinished() && UICore.core().getBuddyRecordUseUin(BOB) != null
                && "Bob".equals(UICore.core().getBuddyRecordUseUin(BOB).getName()));
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class).putExtra("id", BOB).putExtra("type", 0);
        // userLeaving acts as pressing Home, so Bob's next message is notified instead of only
        // listed.
        Robolectric.buildActivity(ChatWindowsActivity.class, chat).setup().userLeaving(); // the Home key in Bob's chat window

        bob.getOutputStream().write(pkger.makeCltMsgPkg(BOB, (short) 3, ALICE, PkgTools.Unicode2Byte("Hi Alice")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StartChainTest.await(() -> shadowOf(nm).getNotification(R.drawable.icon_unread_msg) != null);
        Notification n = shadowOf(nm).getNotification(R.drawable.icon_unread_msg);
        assertEquals("Bob:Hi Alice", n.tickerText.toString());
        // The title for one unread message.
        assertEquals("您有1条新消息", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatWindowsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BOB, open.getLongExtra("id", 0));
        ChatWindowsActivity back = Robolectric.buildActivity(ChatWindowsActivity.class, open).setup().get();
        ListView list = (ListView) back.findViewById(R.id.MessageList);
        // Opened from the notification, the chat already lists Bob's message.
        StartChainTest.await(() -> list.getAdapter().getCount() == 1);
    }

    /** Bob logs in through his own connection, as ImCoreEndToEndTest's peers do. */
    DataInputStream bobLogsIn(ImMsgPkger pkger) throws IOException {
        bob = connect();
        return logsIn(bob, BOB, "bob123", pkger);
    }

    /** A raw connection to the IM server stand-in the app is pointed at. */
    static Socket connect() throws IOException {
        // The property holds "host:port", split on the colon.
        String[] server = System.getProperty(Config.IM_SERVER_PROPERTY).split(":");
        return new Socket(server[0], Integer.parseInt(server[1]));
    }

    /** Logs an account in on a raw connection; returns the stream its packets arrive on. */
    static DataInputStream logsIn(Socket peer, long uin, String password, ImMsgPkger pkger) throws IOException {
        // A 30-second read timeout makes a missing packet fail the test instead of hanging it.
        peer.setSoTimeout(30000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // The key request goes out with sequence 1. The packet with command 73 must arrive before
        // setSelfUin and the login packet.
        peer.getOutputStream().write(pkger.makeGetKeyPkg(uin, (short) 1, DefaultSetting.lc, "PEER"));
        await(pkger, in, 73);
        pkger.setSelfUin(uin);
        peer.getOutputStream().write(pkger.makeLoginPkg(uin, (short) 2, (short) 9, (short) 1, (short) 0,
                DefaultSetting.lc.getBytes(), password, (short) 10, (short) 0, null, null));
        // Login must answer command 80 with reply code 0, or the helper fails.
        assertEquals(0, await(pkger, in, 80).getReplyCode());
        return in;
    }

    /** The next packet of the given command on a raw connection, the others read and dropped. */
    static ImMsg await(ImMsgPkger pkger, DataInputStream in, int cmd) throws IOException {
        // Reads one frame per pass: a 3-byte head whose bytes 1 and 2 give the whole length as an
        // unsigned short. For example, 0x0040 gives 64 bytes, 61 of them after the head.
        while (true) {
            byte[] head = new byte[3];
            in.readFully(head);
            byte[] pkg = new byte[PkgTools.getShortData(head, 1) & 0xffff];
            System.arraycopy(head, 0, pkg, 0, 3);
            in.readFully(pkg, 3, pkg.length - 3);
            // Frames that analyzePkg turns into null, and frames with other commands, are dropped.
            // Only a matching command or the socket timeout ends the loop.
            ImMsg msg = pkger.analyzePkg(pkg, pkger.decryptBody(pkg));
            if (msg != null && msg.getCmd() == cmd)
                return msg;
        }
    }
}
