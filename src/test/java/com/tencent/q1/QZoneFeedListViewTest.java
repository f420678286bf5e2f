/*
 * Drives the social tab from login through the feed pages against the social-page test server.
 * Data is seeded with StartChainTest.social.call, then the lists are read row by row through their
 * adapters. The social pages keep their data singletons and pending request queue in statics, so
 * resetSocialPages must run before each test's host. socialTab logs in with the password saved,
 * waits for the 3G session and opens the tab inside MainActivity. settled guards steps that open a
 * new page against late answers.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.qzone.QZoneActivity;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBaseData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.QZoneViewFeed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** The social tab from the start against the social-page stand-in: the feed home, a mood's comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class QZoneFeedListViewTest {
    /**
     * The harness that hosts the servers; stop shuts them down after each test.
     */
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void host() throws IOException {
        // Runs before the servers start, so no earlier test's singleton or queued request reaches
        // this test.
        resetSocialPages();
        chain.host();
    }

    @After
    public void stop() throws IOException {
        chain.stop();
    }

    /** The social pages' data singletons and the pending requests they share live in statics. */
    static void resetSocialPages() {
        // Each listed class is reset to no instance, so its next use creates a fresh one.
        for (Class<?> data : new Class<?>[] { QZoneCheckData.class, QZoneFeedData.class, QZMoodData.class, QZoneBlogData.class,
                QZoneMessageData.class, QZAlbumData.class, QZonePortraitData.class, QZoneUserInfoData.class })
            ReflectionHelpers.setStaticField(data, "mThis", null);
        // An empty queue, which settled also reads as the count of requests in flight.
        ReflectionHelpers.setStaticField(QZoneBaseData.class, "mResquestBundleV", new Vector<Bundle>());
        QZoneTempData.curFrame = -1;
    }

    /**
     * Logs in (saving the password, so the core fetches its 3G session) and opens the social tab as
     * the TabHost does.
     */
    static QZoneActivity socialTab(String uin, String password) throws Exception {
        signIn(uin, password);
        return openTab();
    }

    private static void signIn(String uin, String password) throws Exception {
        LoginActivity login = StartChainTest.loginScreen();
        ((MyCheckBox) login.findViewById(R.id.login_cb_savepwd)).setChecked(true);
        StartChainTest.mainScreen(StartChainTest.login(login, uin, password));
        // Waits until the second element of the session pair is longer than 5 characters, so the
        // tab does not open before a session exists.
        StartChainTest.await(() -> UICore.core().get3gSidUIN(false)[1].length() > 5);
    }

    private static QZoneActivity openTab() {
        MainActivity main = MainActivity.getInstance();
        // Starts the tab under id "0" in MainActivity's local activity manager, sets its parent
        // and announces the tab change, in that order, as the TabHost would.
        QZoneActivity tab = (QZoneActivity) main.getLocalActivityManager().startActivity("0",
                new Intent(main, QZoneActivity.class)).getContext();
        shadowOf(tab).setParent(main);
        main.onTabChanged("0");
        return tab;
    }

    /** Position of the feed row of the mood. */
    private static int moodRow(ListView list, String tid) {
        // Returns -1 when no row carries a mood with that tid; rows without a mood feed are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            QZoneViewFeed feed = (QZoneViewFeed) list.getItemAtPosition(i);
            if (feed != null && feed.getmMoodFeed() != null && tid.equals(feed.getmMoodFeed().tid))
                return i;
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Name, text and comment count of the feed row at the position. */
    private static String feedRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins the three fields with single spaces, for example a row of name, post and "评论(0)".
        return text(row, R.id.TextViewUserName) + " " + text(row, R.id.TextViewContent) + " " + text(row, R.id.TextViewCommentCnt);
    }

    /**
     * Waits until no social-page request is in flight and the answers are shown, so that no late
     * answer redraws the page that the next step opens. The queue is looked at again after the
     * looper, because an answer shown there may ask again.
     */
    static void settled() throws InterruptedException {
        Vector<Bundle> pending = ReflectionHelpers.getStaticField(QZoneBaseData.class, "mResquestBundleV");
        // The queue is checked both before and after the main looper goes idle, since an answer
        // shown on the looper may queue a new request.
        StartChainTest.await(() -> pending.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() && pending.isEmpty());
    }

    private static ListView comments(QZoneActivity tab) {
        return (ListView) tab.findViewById(R.id.ListViewComments);
    }

    private static String commentRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.TextViewUserName) + " " + text(row, R.id.TextViewComment);
    }

    @Test
    public void theFeedHomeListsFriendsPostsByPagesAndTheFeedsAboutMe() throws Exception {
        // a page is 30 feeds: Bob's new moods fill the first one
        for (int i = 0; i < 30; i++) {
            UniAttribute mood = new UniAttribute();
            mood.put("con", "Post " + i);
            StartChainTest.social.call(10002, "MoodServer", "addMoodNew", mood);
        }
        QZoneActivity tab = socialTab("10001", "alice123");
        ListView list = (ListView) tab.findViewById(R.id.ListViewFeeds);
        // header, 30 feeds, footer
        StartChainTest.await(() -> list.getAdapter().getCount() == 32);
        // Row 1 is the newest post, number 29 of 0 to 29.
        assertEquals("Bob Post 29 评论(0)", feedRow(list, 1));
        View footer = list.getAdapter().getView(31, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // the feeds about me: a comment on my mood, a board message, comments on my blog and photo
        TextView mine = (TextView) tab.findViewById(R.id.unreadcnt);
        StartChainTest.await(() -> "与我相关(4)".equals(mine.getText().toString()));

        // The footer loads the next page; 10 more rows bring the count to 42, and the footer hides
        // because nothing remains.
        footer.performClick();
        StartChainTest.await(() -> list.getAdapter().getCount() == 42);
        assertEquals("Bob Out fishing all day 评论(2)", feedRow(list, moodRow(list, "m1")));
        assertEquals(View.GONE, footer.getVisibility());

        mine.performClick();
        // newest first: Bob's comment on my mood
        StartChainTest.await(() -> list.getAdapter().getCount() == 6);
        assertEquals("Bob Hello from Alice 评论(1)", feedRow(list, 1));
        assertEquals("Carol 评论日志《Cake notes》：Send me the recipe 评论(0)", feedRow(list, 4));
    }

    @Test
    public void aMoodShowsItsCommentsAndACommentItsRepliesAndBothTakeNewOnes() throws Exception {
        QZoneActivity tab = socialTab("10001", "alice123");
        ListView feeds = (ListView) tab.findViewById(R.id.ListViewFeeds);
        // 12 rows, the two extra rows and ten feeds, mark the first page as shown.
        StartChainTest.await(() -> feeds.getAdapter().getCount() == 12);
        int fishing = moodRow(feeds, "m1");
        feeds.performItemClick(feeds.getAdapter().getView(fishing, null, feeds), fishing, fishing);

        // Three rows: the top row and the two comments checked at positions 1 and 2.
        StartChainTest.await(() -> comments(tab) != null && comments(tab).getAdapter().getCount() == 3);
        ListView comments = comments(tab);
        assertEquals("Out fishing all day", ((TextView) tab.findViewById(R.id.TextViewMood)).getText().toString());
        assertEquals("Alice Caught anything?", commentRow(comments, 1));
        assertEquals("Carol Bring some back", commentRow(comments, 2));
        // Lets late answers land before sending, so they cannot redraw the list that the reply
        // count below is read from.
        settled();

        ((EditText) tab.findViewById(R.id.replyInput)).setText("Nice weather");
        tab.findViewById(R.id.replayButton).performClick();
        StartChainTest.await(() -> comments.getAdapter().getCount() == 4);
        assertEquals("Alice Nice weather", commentRow(comments, 3));
        settled();

        // Opening comment row 1 replaces the list with that comment's replies, so later checks
        // call comments(tab) again to get the current list.
        comments.performItemClick(comments.getAdapter().getView(1, null, comments), 1, 1);
        StartChainTest.await(() -> comments(tab).getAdapter().getCount() == 2 && "Bob Two trout".equals(commentRow(comments(tab), 1)));

        ((EditText) tab.findViewById(R.id.replyInput)).setText("Well done");
        tab.findViewById(R.id.replayButton).performClick();
        StartChainTest.await(() -> comments(tab).getAdapter().getCount() == 3);
        assertEquals("Alice Well done", commentRow(comments(tab), 2));
    }

    @Test
    public void aFeedRequestLostOnTheNetworkIsAskedAgainFromTheMenu() throws Exception {
        signIn("10001", "alice123");
        String front = System.getProperty("http.proxyPort");
        // Binding and closing an ephemeral port yields a local port where nothing listens.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Pointing the HTTP proxy port there makes the tab's first feed request fail to connect.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        QZoneActivity tab = openTab();
        // The failed request surfaces as this network error toast.
        StartChainTest.await(() -> "网络错误，请稍后重试".equals(SessionTest.lastQqToast()));

        // Restores the saved proxy port before asking again, so the retried request succeeds.
        System.setProperty("http.proxyPort", front);
        // Menu item 11 sends the feed request again; 12 rows mean the first page arrived.
        tab.onOptionsItemSelected(new RoboMenuItem(11));
        ListView list = (ListView) tab.findViewById(R.id.ListViewFeeds);
        StartChainTest.await(() -> list.getAdapter().getCount() == 12);
    }
}
