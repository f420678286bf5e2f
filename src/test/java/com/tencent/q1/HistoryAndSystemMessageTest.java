/*
 * Plays a session in which Bob, on his own socket through a ChatWindowTest instance, asks Alice
 * for authorisation and sends 16 messages, while the server pushes a system notice and two more
 * messages straight into Alice's session. The request and notice land under system number 10000
 * and its badge. There they are listed in the message box and open RequestAuthorition and
 * AdMsgActivity. The chat messages are then checked page by page in ChatHistory, exported to a
 * file and deleted. Every step waits on the app's state before the next, since messages arrive on
 * background threads.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.ui.RequestAuthorition;
import com.tencent.q1.ui.SystemMessage;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Bob, on a connection of his own, asks Alice for authorisation and sends her 16 messages: the
 * request waits in the system messages behind the main screen's system badge, beside a server message
 * whose page opens from there, and the messages, saved as they come, are paged, exported and deleted
 * in the chat history while she is online.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSystemMessageTest {
    private static final long ALICE = 10001;
    private final StartChainTest chain = new StartChainTest();
    /**
     * Gives access to Bob's login helper and his socket; stop closes that socket only if login got
     * as far as opening it.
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
    public void systemMessagesAndAPagedHistory() throws Exception {
        ImMsgPkger pkger = new ImMsgPkger();
        bob.bobLogsIn(pkger);
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine());
        // The add request uses the value 3 as its second argument; the chat messages below
        // continue from it, with 4 for m1.
        bob.bob.getOutputStream().write(pkger.makeAckAddToListPkg(10002, (short) 3, ALICE, (short) 2, "Hello"));
        StartChainTest.await(() -> UICore.core().get10000().getUnreadMsgNum() == 1);
        // then a server message about Bob (type 5), as the server pushes one
        byte[] text = PkgTools.Unicode2Byte("Bob 已回复");
        // Same 12-byte head as the pushed ads: type 5, time in seconds, sender 10002, text length,
        // then the text.
        ByteBuffer serverMsg = ByteBuffer.allocate(12 + text.length).putShort((short) 5).putInt((int) (System.currentTimeMillis() / 1000))
                .putInt(10002).putShort((short) text.length).put(text);
        Object session = ReflectionHelpers.getField(ReflectionHelpers.<Map<Long, Object>>getField(chain.server(), "accounts").get(ALICE), "session");
        ReflectionHelpers.callInstanceMethod(session, "push", ClassParameter.from(int.class, 86), ClassParameter.from(byte[].class, serverMsg.array()));
        MainActivity main = MainActivity.getInstance();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        // The system-message badge must appear on the QQ tab, and the count under 10000 must reach
        // 2, before the box is opened.
        StartChainTest.await(() -> shadowOf(((ImageView) tabs.getChildAt(MainActivity.TAB_QQ)).getDrawable()).getCreatedFromResId() == R.drawable.icon_unread_system_msg);
        StartChainTest.await(() -> UICore.core().get10000().getUnreadMsgNum() == 2);
        tabs.getChildAt(MainActivity.TAB_QQ).performClick();
        MessageBox box = (MessageBox) StartChainTest.next(main);
        ListView requests = (ListView) box.findViewById(R.id.HistoryMsgList);
        assertEquals("1/1", ((TextView) box.findViewById(R.id.chat_his_page)).getText().toString());
        assertTrue(text(requests, 0).startsWith(MessageBox.NAME_10000 + ": (10002)") && text(requests, 0).endsWith("Hello"));
        // a long press offers to copy the message and opens nothing when the finger lifts
        float y = requests.getChildAt(0).getTop() + requests.getChildAt(0).getHeight() / 2f;
        // A down event, a one-second wait that passes the long-press timeout, then an up event.
        // This long press must offer Copy and start nothing.
        requests.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        requests.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(box.getString(R.string.copy), StartChainTest.latestDialog().getOkBtn().getText().toString());
        assertNull(shadowOf(box).getNextStartedActivity());
        requests.performItemClick(requests.getChildAt(0), 0, 0);
        Intent asked = shadowOf(box).getNextStartedActivity();
        assertEquals(RequestAuthorition.class.getName(), asked.getComponent().getClassName());
        // Clicking the request row opens the request page for the sender, 10002.
        assertEquals(10002, asked.getLongExtra("senderUin", 0));
        assertTrue(text(requests, 1).endsWith("Bob 已回复"));
        requests.performItemClick(requests.getChildAt(1), 1, 1);
        AdMsgActivity adPage = (AdMsgActivity) StartChainTest.next(box);
        assertEquals("Bob 已回复", ((TextView) adPage.findViewById(R.id.ad_msg_text_context)).getText().toString());
        adPage.findViewById(R.id.ad_msg_ok).performClick();
        // The notice page's OK button only closes the page.
        assertTrue(adPage.isFinishing());

        // A server time an hour ahead, in seconds, used for the two pushed messages.
        long ahead = System.currentTimeMillis() / 1000 + 3600;
        // Each message is sent only after the previous one raised Bob's unread count to its
        // number, so arrival order is fixed.
        for (int i = 1; i <= 16; i++) { // one at a time: history pages by the time of arrival
            int n = i;
            if (i < 15) {
                bob.bob.getOutputStream().write(pkger.makeCltMsgPkg(10002, (short) (3 + i), ALICE, PkgTools.Unicode2Byte("m" + i)));
            } else { // m15 and m16 in one second of a server clock an hour ahead: the app files both at that time
                byte[] body = PkgTools.Unicode2Byte("m" + i);
                // Type 9, pushed as if the server relayed a message from 10002, bypassing Bob's
                // socket.
                ByteBuffer msg = ByteBuffer.allocate(12 + body.length).putShort((short) 9).putInt((int) ahead).putInt(10002)
                        .putShort((short) body.length).put(body);
                ReflectionHelpers.callInstanceMethod(session, "push", ClassParameter.from(int.class, 86), ClassParameter.from(byte[].class, msg.array()));
            }
            StartChainTest.await(() -> UICore.core().getBuddyRecordUseUin(10002).getUnreadMsgNum() == n);
        }
        // Once only chat messages are unread, the tab shows the ordinary unread badge instead of
        // the system one.
        StartChainTest.await(() -> shadowOf(((ImageView) tabs.getChildAt(MainActivity.TAB_QQ)).getDrawable()).getCreatedFromResId() == R.drawable.icon_unread_msg);
        assertEquals(16, UICore.core().getBuddyRecordUseUin(10002).countHistoryMsg());

        ExpandableListView buddies = (ExpandableListView) contacts.findViewById(R.id.contactlist);
        buddies.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child, Bob.
        buddies.performItemClick(buddies, 1, 0); // Bob, the first buddy of the first group
        ChatWindowsActivity chat = (ChatWindowsActivity) StartChainTest.next(contacts);
        chat.findViewById(R.id.chat_history_button).performClick();
        ChatHistory history = (ChatHistory) StartChainTest.next(chat);
        TextView page = (TextView) history.findViewById(R.id.chat_his_page);
        ListView rows = (ListView) history.findViewById(R.id.HistoryMsgList);
        // Pages hold 15 messages: 16 give two pages, and the history opens on the last one, which
        // holds m16 alone.
        assertEquals("2/2", page.getText().toString());
        assertTrue(text(rows, 0).endsWith(": m16"));
        history.findViewById(R.id.chat_his_prev).performClick();
        assertEquals("1/2", page.getText().toString());
        // Page 1 holds m1 to m15, even though m15 shares its time with m16.
        assertEquals(15, rows.getAdapter().getCount());
        assertTrue(text(rows, 0).endsWith(": m1"));
        assertTrue(text(rows, 14).endsWith(": m15"));
        history.findViewById(R.id.chat_his_next).performClick();
        assertEquals("2/2", page.getText().toString());
        assertTrue(text(rows, 0).endsWith(": m16"));

        history.findViewById(R.id.chat_export_button).performClick();
        StartChainTest.latestDialog().getOkBtn().performClick();
        // The export is found as the first file in the directory named by ChatHistory's private
        // static exportFilePath.
        File[] exported = new File(ReflectionHelpers.<String>getStaticField(ChatHistory.class, "exportFilePath")).listFiles();
        String saved = new String(Files.readAllBytes(exported[0].toPath()), "UTF-8");
        assertTrue(saved.contains("m15") && saved.contains("m16"));

        history.findViewById(R.id.del_history_button).performClick();
        StartChainTest.latestDialog().getOkBtn().performClick();
        // After deletion Bob's history count is 0, and the history screen finishes.
        assertEquals(0, UICore.core().getBuddyRecordUseUin(10002).countHistoryMsg());
        assertTrue(history.isFinishing());

        // a server message's page (no screen opens it yet)
        SystemMessage notice = Robolectric.buildActivity(SystemMessage.class,
                new Intent(RuntimeEnvironment.getApplication(), SystemMessage.class).putExtra("sysMsg", "维护通知")).setup().get();
        assertEquals("维护通知", ((TextView) notice.findViewById(R.id.srvmsg_txt)).getText().toString());
    }

    /**
     * Builds the row's view from the adapter, so any row can be read whether or not the list has
     * laid it out.
     */
    private static String text(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.chat_msg)).getText().toString();
    }
}
