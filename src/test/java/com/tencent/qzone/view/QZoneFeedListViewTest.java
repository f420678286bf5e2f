package com.tencent.qzone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cannon.MoodFeed;
import cannon.QzoneFeed;

import com.sun.net.httpserver.HttpServer;
import com.tencent.q1.R;
import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.UIDataObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The feed home against a local HTTP server reached through the JVM proxy settings, which
 * answers FeedServer requests in the packet form the data classes read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QZoneFeedListViewTest {
    private HttpServer server;
    private final AtomicInteger friendFeedCalls = new AtomicInteger();
    private volatile int failFriendFeedCalls = 0;
    private QZoneFeedListView view;
    private final List<Bundle> shifts = new ArrayList<Bundle>();

    @Before
    public void setUp() throws Exception {
        deleteFeedCache();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = answer(readAll(exchange.getRequestBody()));
            exchange.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : reply.length);
            if (reply != null) {
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        QZoneFeedData.getInstance().dataReset();
        QZoneCheckData.getInstance().setUin(10001L);
        QZoneCheckData.getInstance().setSid("sid");
        QZoneTempData.curFrame = -1;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dispatches as QZoneBaseActivity/QZoneActivity do: the view first, then refresh (203)
        // and view shift (202) commands.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (view.onHanlderMessage(msg) || msg.what != 0) {
                    return;
                }
                Bundle b = (Bundle) msg.obj;
                if (b.getInt("QZ_messageType") == 202) {
                    shifts.add(b);
                } else if (b.getInt("QZ_messageType") == 203) {
                    int type = b.getInt("QZ_refreshType");
                    if (type == 903) {
                        view.refreshunreadfeed();
                    } else {
                        view.refresh(Message.obtain(null, type));
                    }
                }
            }
        };
        QZoneFeedData.getInstance().setDataObsver(new UIDataObserver(handler, null, activity));
        view = new QZoneFeedListView(activity, handler);
        activity.setContentView(view.getView());
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        deleteFeedCache();
    }

    /** The feed cache (BaseAccess) keeps the feeds of earlier runs under a fixed path. */
    private static void deleteFeedCache() {
        delete(new File("/sdcard/Tencent/QQ/Qzone/DataFileAccessNew6/10001"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Test
    public void showsFriendFeedsFromTheServerAndOpensAMood() throws Exception {
        view.refresh(Message.obtain(null, 313));
        ListView list = (ListView) view.getView().findViewById(R.id.ListViewFeeds);
        waitFor(() -> list.getAdapter().getCount() == 3 && !view.isRefresh);

        // header, one feed, footer
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.TextViewUserName)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.TextViewContent)).getText().toString());
        assertEquals("评论(3)", ((TextView) row.findViewById(R.id.TextViewCommentCnt)).getText().toString());
        waitFor(() -> "与我相关(2)".equals(
                ((TextView) view.getView().findViewById(R.id.unreadcnt)).getText().toString()));

        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle shift = shifts.get(0);
        assertEquals(QZoneContant.QZONE_MOOD_FEED_VIEW, shift.getString("QZ_ViewName"));
        assertEquals("t1", shift.getBundle("QZ_para_1").getString("moodid"));
        assertEquals(20002L, shift.getBundle("QZ_para_1").getLong("buid"));
    }

    @Test
    public void aFailedRequestDoesNotBlockTheNextOne() throws Exception {
        failFriendFeedCalls = 1;
        view.refresh(Message.obtain(null, 313));
        waitFor(() -> friendFeedCalls.get() == 1);
        ListView list = (ListView) view.getView().findViewById(R.id.ListViewFeeds);
        // A request still pending is dropped, so the refresh is repeated until the server sees it.
        waitFor(() -> {
            if (friendFeedCalls.get() < 2) {
                view.onMenuRefresh();
            }
            return list.getAdapter().getCount() == 3 && !view.isRefresh;
        });
        assertEquals(2, friendFeedCalls.get());
    }

    /** Server side: decodes the request packet and answers the feed calls, else fails. */
    private byte[] answer(byte[] request) {
        UniPacket in = new UniPacket();
        in.decode(request);
        String func = new JceInputStream(request).read("", 1, true);
        UniAttribute args = new UniAttribute();
        args.decode(new Cryptor().decrypt((byte[]) in.get("cannon"), QZoneContant.QZ_TEAKEY));
        UniAttribute out = new UniAttribute();
        out.put("ret", 0);
        if ("getFriendFeedV2".equals(func) && args.get("buid").equals(10001L)) {
            if (friendFeedCalls.incrementAndGet() <= failFriendFeedCalls) {
                return null;
            }
            MoodFeed mood = new MoodFeed();
            mood.uin = 20002L;
            mood.tid = "t1";
            mood.nickname = "Alice";
            mood.content = "hello";
            mood.cmtnum = 3;
            UniAttribute feeddata = new UniAttribute();
            feeddata.put("MoodFeed", mood);
            QzoneFeed feed = new QzoneFeed();
            feed.opname = "Alice";
            feed.opuin = 20002L;
            feed.pubdate = (int) (System.currentTimeMillis() / 1000) - 60;
            feed.feedname = "MoodFeed";
            feed.feeddata = feeddata.encode();
            ArrayList<QzoneFeed> feeds = new ArrayList<QzoneFeed>();
            feeds.add(feed);
            out.put("cachedtimestamp", "");
            out.put("feedlist", feeds);
        } else if ("getUnreadFeedCount".equals(func)) {
            out.put("count", 2);
        } else {
            return null;
        }
        UniPacket reply = new UniPacket();
        reply.put("iRet", 0);
        reply.put("cannon", new Cryptor().encrypt(out.encode(), QZoneContant.QZ_TEAKEY));
        return reply.encode();
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            baos.write(buf, 0, n);
        }
        return baos.toByteArray();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
