/*
 * Drives the app through login against a locally started IM server, then disturbs the session from
 * the server side and checks how the app recovers. The four cases are a dropped connection after
 * login, a server-pushed move to a second server, a drop while the login is still in its last
 * step, and a process killed and recreated from saved instance state. Setup and teardown go
 * through a StartChainTest instance, whose static helpers step through the screens and whose
 * serverStatus reads the status the server holds for an account. Every wait polls a condition
 * instead of sleeping for a fixed time.
 */
package com.tencent.q1;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.tencent.q1.widget.MyCheckBox;

import imserver.ImServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The session against the IM server stand-in: a lost connection, a redirect and a killed process. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Used as a plain object, not run as a test: its host and stop give this class the same
     * servers, proxy settings and bound services, and its serverStatus reads the server it
     * started.
     */
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void host() throws IOException {
        chain.host();
    }

    @After
    public void stop() throws IOException {
        chain.stop();
    }

    /** The text of the app's own toast (QqToast) shown last, if any. */
    static String lastQqToast() {
        WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        String text = null;
        // Walks every view the shadow window manager holds; the last one whose message view is a
        // TextView overwrites earlier ones, so null means no such view is showing.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View message = v.findViewById(R.id.message);
            if (message instanceof TextView)
                text = ((TextView) message).getText().toString();
        }
        return text;
    }

    @Test
    public void aLostConnectionLogsInAgain() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // the login has run through its last step (status query)
        StartChainTest.await(() -> chain.serverStatus(10001) == 10 && UICore.core().isLoginPausedByNet());
        // The server closes the account's connection; it then records 20, and the app must log in
        // again by itself, back to 10, and show the toast compared below.
        chain.server().drop(10001);
        StartChainTest.await(() -> chain.serverStatus(10001) == 20);
        StartChainTest.await(() -> chain.serverStatus(10001) == 10 && "登录成功".equals(lastQqToast()));
    }

    @Test
    public void aRedirectFromTheServerMovesTheSessionToTheServerNamed() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> chain.serverStatus(10001) == 10 && UICore.core().isLoginPausedByNet());
        ImServer other = ImServer.start(0, "stubs/im-server.properties");
        try { // the server names another one (command 117): the app goes there, not to the next of its list
            // Reaches into the first server's private accounts map by reflection to get account
            // 10001's live session, then pushes command 117 down that connection.
            Object session = ReflectionHelpers.getField(ReflectionHelpers.<Map<Long, Object>>getField(chain.server(), "accounts").get(10001L), "session");
            // Six bytes: the four loopback address bytes followed by the other server's port as a
            // short, big-endian because that is ByteBuffer's default order; a port above 32767
            // still keeps the same 16 bits.
            byte[] to = ByteBuffer.allocate(6).put(new byte[] { 127, 0, 0, 1 }).putShort((short) other.getPort()).array();
            ReflectionHelpers.callInstanceMethod(session, "push", ClassParameter.from(int.class, 117), ClassParameter.from(byte[].class, to));
            Map<Long, Object> accounts = ReflectionHelpers.getField(other, "accounts");
            // Success is judged on the second server only, by its own record for account 10001;
            // closing it in finally releases its port even when the await times out.
            StartChainTest.await(() -> ReflectionHelpers.<Short>getField(accounts.get(10001L), "status") == 10);
        } finally {
            other.close();
        }
    }

    @Test
    public void aConnectionLostDuringLoginShowsTheNetworkError() throws Exception {
        chain.server().unansweredStatusQuery = 10001; // the login stays in its last step
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        chain.server().drop(10001);
        // startsWith lets the toast carry more text after this message; the null check covers the
        // rounds before any toast view exists.
        StartChainTest.await(() -> lastQqToast() != null && lastQqToast().startsWith("网络错误，请检查网络设置。"));
    }

    @Test
    public void aKilledProcessIsRestoredOnlineFromTheSavedState() throws Exception {
        LoginActivity login = StartChainTest.loginScreen();
        ((MyCheckBox) login.findViewById(R.id.login_cb_savepwd)).setChecked(true);
        StartChainTest.mainScreen(StartChainTest.login(login, "10001", "alice123"));
        StartChainTest.await(() -> chain.serverStatus(10001) == 10);
        Bundle saved = new Bundle();
        // The bundle is filled while the old statics still exist; newProcess then clears them, so
        // the recreated activity has only this bundle and the data saved to storage.
        MainActivity.getInstance().onSaveInstanceState(saved);
        StartChainTest.newProcess();
        // The drop comes after the reset, and the await confirms status 20 before the restore
        // chain runs, so the final 10 can only come from the restored session.
        chain.server().drop(10001);
        StartChainTest.await(() -> chain.serverStatus(10001) == 20);

        // a device skips onStart/onResume of an activity finished in onCreate
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).create(saved).get();
        // The first start must be RestoreActivity and the one it starts must be MainActivity
        // again; next builds both with setup, so they run their full lifecycle.
        Activity restore = StartChainTest.next(recreated);
        assertTrue(restore instanceof RestoreActivity);
        assertTrue(StartChainTest.next(restore) instanceof MainActivity);
        StartChainTest.await(() -> chain.serverStatus(10001) == 10);
    }
}
