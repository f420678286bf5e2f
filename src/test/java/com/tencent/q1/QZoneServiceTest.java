/*
 * Tests QZoneServiceImpl requests that travel through the platform service the app binds, watching
 * what reaches the mood data's observer. login() logs in and waits for the account and session. It
 * then resets QZMoodData and attaches a UIDataObserver whose main-looper Handler writes each
 * message into seen as text. Tests send requests, poll seen, and inspect what PlatformService
 * received through taken().
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cannon.Mood;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qzone.QZoneBaseActivity;
import com.tencent.qzone.datamodel.MoodWithComment;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.UIDataObserver;
import com.tencent.qzone.service.MSFServicer;
import com.tencent.qzone.service.QZoneServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Social pages through the platform service: QZoneServiceImpl over the app's platform-service
 * library, bound by the app's own QQApplication, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QZoneServiceTest {
    /**
     * Supplies the servers and bindings; host() and stop() below only call into it.
     */
    private final StartChainTest chain = new StartChainTest();
    /** What reached the mood data's observer: refresh types, UI messages, errors with code and text. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Set by login(); null in any test before login runs.
     */
    private QZMoodData moods;

    @Before
    public void host() throws IOException {
        chain.host();
    }

    @After
    public void stop() throws IOException {
        chain.stop();
    }

    /** Logs in as 10001, with the mood data observed as the social pages observe it. */
    private void login() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Waits until fetchUinAndSid reports true, so requests are made only once they can carry
        // the account and session.
        StartChainTest.await(QZoneBaseActivity::fetchUinAndSid);
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // What 0 becomes "refresh <QZ_refreshType>". Any other message becomes "<what>
                // <arg1> <obj>", or only what when obj is null: 2002 with no obj gives "2002", and
                // 501 with arg1 -1000000 gives "501 -1000000 " plus its text.
                if (msg.what == 0)
                    seen.add("refresh " + ((Bundle) msg.obj).getInt("QZ_refreshType"));
                else
                    seen.add(msg.what + (msg.obj == null ? "" : " " + msg.arg1 + " " + msg.obj));
            }
        };
        // Reset happens before the observer is attached, so each test begins from the reset mood
        // data.
        QZMoodData.getInstance().dataReset();
        moods = QZMoodData.getInstance();
        moods.setDataObsver(new UIDataObserver(handler, null, contacts));
    }

    private static Bundle firstMoodPage() {
        // uin 10001, ps 10 and pn 1 match the values later passed to getMood(10001, "m3", 10, 1).
        Bundle page = new Bundle();
        page.putLong("uin", 10001);
        page.putInt("ps", 10);
        page.putInt("pn", 1);
        return page;
    }

    @Test
    public void theAppBindsThePlatformServiceWhichTakesRequestsAsTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App start has already started the platform service; its action and package are checked
        // before login.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BaseConstants.MAIN_SERVICE, started.getAction());
        assertEquals(BaseConstants.MAIN_SERVICE_PACKAGE, started.getPackage());
        login();

        assertTrue(QZoneServiceImpl.get().getMoodListNew(firstMoodPage(), moods));
        StartChainTest.await(() -> seen.contains("refresh 3052"));
        // The request carries the account as a string, tag 0 for __base_tag_bid and a 30000
        // timeout.
        ToServiceMsg request = taken("QzoneService.FSgetMoodListNew");
        assertEquals("10001", request.getUin());
        assertEquals(0, request.getAttribute("__base_tag_bid"));
        assertEquals(30000, request.getTimeout());

        // Terminating the app must unbind exactly one connection, taking the bound count down by
        // one.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        app.onTerminate();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void theAccountsMoodsComeThroughTheServiceAndACommentAddedThereIsInTheRefetchedMood() throws Exception {
        login();
        assertTrue(QZoneServiceImpl.get().getMoodListNew(firstMoodPage(), moods));
        StartChainTest.await(() -> seen.contains("refresh 3052"));
        List<String> texts = new ArrayList<>();
        // the list the reply stored (getMoodList would first fetch it anew over HTTP)
        for (Mood m : ReflectionHelpers.<List<Mood>>getField(moods, "mMoodList"))
            texts.add(m.tid + " " + m.content);
        // The stored list holds the one mood of account 10001.
        assertEquals("[m3 Hello from Alice]", texts.toString());

        Bundle comment = new Bundle();
        comment.putString("tid", "m3");
        comment.putLong("buid", 10001);
        comment.putString("con", "Sunny here");
        // The comment goes to mood m3 of account 10001; both a 2002 message and a refresh of type
        // 307 must then reach the observer.
        assertTrue(QZoneServiceImpl.get().addCommentNew(comment, moods));
        StartChainTest.await(() -> seen.contains("2002") && seen.contains("refresh 307"));
        MoodWithComment mood = moods.getMood(10001, "m3", 10, 1);
        // The mood refetched afterwards has two comments, with the new one last.
        assertEquals(2, mood.commentlist.size());
        assertEquals("Sunny here", mood.commentlist.get(1).content);
    }

    /** The last request of the command that the platform stand-in took, once it has one. */
    private static ToServiceMsg taken(String cmd) throws Exception {
        // The loop keeps overwriting, so the result is the latest request with that command, not
        // the first.
        ToServiceMsg[] last = new ToServiceMsg[1];
        StartChainTest.await(() -> {
            for (ToServiceMsg m : StartChainTest.platform.received)
                if (cmd.equals(m.getServiceCmd()))
                    last[0] = m;
            return last[0] != null;
        });
        return last[0];
    }

    @Test
    public void aTenDigitAccountGoesToTheServiceWhole() throws Exception {
        login();
        Bundle page = firstMoodPage();
        // 3000000001 is above the int maximum of 2147483647, so a value cut to 32 bits would fail
        // the check.
        page.putLong("uin", 3000000001L);
        assertTrue(QZoneServiceImpl.get().getMoodListNew(page, moods));
        // Read through Number so the check holds whichever integer type the extra is stored as.
        assertEquals(3000000001L, ((Number) taken("QzoneService.FSgetMoodListNew").extraData.get("targetUin")).longValue());
    }

    @Test
    public void keepingTheConnectionOffReachesTheServiceAsOff() throws Exception {
        login();
        MSFServicer.getInstance().getHelper().setKeepConn(false);
        // The default of true means a missing extra fails the assertion too.
        assertFalse(taken(BaseConstants.CMD_MSF_KEEPCONN).extraData.getBoolean(BaseConstants.CMD_MSF_KEEPCONN, true));
    }

    @Test
    public void withoutThePlatformServiceARequestEndsInAnUnknownError() throws Exception {
        // Robolectric will refuse to bind the platform action. The request is still accepted but
        // ends in the observer's error 501 with code -1000000, and nothing reaches the platform.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BaseConstants.MAIN_SERVICE);
        login();
        assertTrue(QZoneServiceImpl.get().getMoodListNew(firstMoodPage(), moods));
        StartChainTest.await(() -> seen.contains("501 -1000000 出现未知错误"));
        assertTrue(StartChainTest.platform.received.isEmpty());
    }
}
