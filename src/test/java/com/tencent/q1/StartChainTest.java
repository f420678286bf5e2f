/*
 * Hosts the local servers that this class and the other tests in the package use, and tests the
 * app's start chain from splash to main screen. startHost starts the IM server and an HTTP front
 * with skin, file, social and configuration routes, and points the app at them through system
 * properties. It registers QQService and PlatformService binders with Robolectric and switches off
 * one sandbox flag. stop() clears the app's statics with newProcess and closes the servers. Static
 * helpers such as await, next, login, mainScreen, pickStatus and defaultMenu are shared with other
 * test classes.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.QQError;
import com.tencent.gqq2010.core.im.QQManager;
import com.tencent.q1.ui.ChatHeader;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;
import com.tencent.qphone.base.BaseConstants;

import configserver.ConfigServer;
import httpfront.HttpFront;
import imserver.ImServer;
import platformservice.PlatformService;
import socialserver.SocialServer;
import skinserver.SkinServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start chain as the app runs it against the IM server stand-in: splash, login screen, login,
 * main screen, status and the default menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * Per instance, because one test restarts it; the static fields are read by static helpers and
     * other test classes.
     */
    private ImServer server;
    /** The HTTP stand-ins' one listener, the app's HTTP proxy while a test runs. */
    static HttpFront front;
    /** The social-page stand-in behind the front. */
    static SocialServer social;
    /** The platform service stand-in, bound by the app's platform-service library. */
    static PlatformService platform;
    /** The configuration stand-in routed behind the front for the configuration server's host. */
    static ConfigServer configServer;

    /**
     * The IM server and HTTP stand-ins on this machine with the app pointed at them; and what a device does and
     * Robolectric does not: a bound QQService and platform service, and tab activities started by the TabHost.
     */
    @Before
    public void host() throws IOException {
        server = startHost();
    }

    static ImServer startHost() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back with getPort.
        ImServer server = ImServer.start(0, "stubs/im-server.properties");
        // The app finds the IM server through this property.
        System.setProperty(com.tencent.gqq2010.core.config.Config.IM_SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
        // Hosts without a route fall through to the skin server; the IM file host is served from
        // the IM server's files.
        front = HttpFront.start(0).otherwise(new SkinServer(new File("stubs/skins")))
                .route(ImServer.FILE_HOST, server.files());
        social = SocialServer.start(front, "stubs/social-server.properties");
        // Linking the social server to the IM server lets a mood signature reach IM buddies, as
        // QZonePagesTest checks.
        social.im = server;
        configServer = new ConfigServer(ConfigServer.read("stubs/config-server.properties"));
        // Only the host of the app's configured config-server URL is routed to configServer.
        front.route(URI.create(com.tencent.gqq2010.core.config.Config.getConfigServer()).getHost(), configServer);
        // The proxy properties send the app's plain HTTP to the front, which picks a handler by
        // host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(front.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        // The service is set up and its binder registered for the explicit intent, so the app's
        // bindService gets it.
        QQService service = Robolectric.setupService(QQService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, QQService.class),
                new ComponentName(app, QQService.class), service.onBind(null));
        platform = Robolectric.setupService(PlatformService.class);
        platform.social = social;
        // The same is done for the platform service's action and package intent, which the
        // platform-service library binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BaseConstants.MAIN_SERVICE).setPackage(BaseConstants.MAIN_SERVICE_PACKAGE),
                new ComponentName(BaseConstants.MAIN_SERVICE_PACKAGE, PlatformService.class.getName()), platform.onBind(null));
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Replaces the static FEATURE_FLAGS in Flags with a fake that reports the sandbox-activity
        // flag as off.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        return server;
    }

    @After
    public void stop() throws IOException {
        // Statics are cleared before the servers close.
        newProcess();
        server.close();
        front.close();
    }

    /** The core and UI singletons live in statics; the saved data stays. */
    static void newProcess() {
        // Stops the core, frees UICore, nulls the global settings and user data, drops the
        // offline-mode controller, clears ChatHeader sessions and zeroes widget info.
        QQManager.stopQQ();
        UICore.freeInstance();
        QQ.globalSettings = null;
        ReflectionHelpers.setStaticField(QQ.class, "userData", null);
        ReflectionHelpers.setStaticField(OffLineModeController.class, "offLineModeController", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ChatHeader.class, "sSessions").clear();
        new Widget().zeroInfo();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds: each runs 50 ms of main-looper time and then checks; if the check
        // fails it sleeps 50 ms of real time. That gives about 10 s of real sleep before "timed
        // out", and a condition already met returns with no sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static Activity next(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        // Waits until the screen has started something, and takes that intent off Robolectric's
        // queue.
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Needs an explicit component: the class named by the intent is built with that intent and
        // taken through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class),
                intent[0]).setup().get();
    }

    static LoginActivity loginScreen() throws Exception {
        // On a first start the splash's next screen is the login screen.
        return (LoginActivity) next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    static LoginProcessActivity login(LoginActivity login, String uin, String pwd) throws Exception {
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(uin);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn_login).performClick();
        // The login click starts the logging-in screen, which the caller receives.
        return (LoginProcessActivity) next(login);
    }

    /** The main screen after login, with the QQ tab started as its TabHost does. */
    static ContactListActivity mainScreen(LoginProcessActivity process) throws Exception {
        MainActivity main = (MainActivity) next(process);
        // MainActivity hosts its tabs in a LocalActivityManager; tab "1" is started by hand here
        // because Robolectric's TabHost does not start it.
        ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().startActivity("1",
                new Intent(main, ContactListActivity.class)).getContext();
        ((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(contacts);
        return contacts;
    }

    ImServer server() {
        return server;
    }

    short serverStatus(long uin) {
        // Reads the server's private accounts map and then that account's status field by
        // reflection.
        Map<Long, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        return ReflectionHelpers.<Short>getField(accounts.get(uin), "status");
    }

    static QqDialog latestDialog() throws InterruptedException {
        // The latest dialog must be both a QqDialog and showing; a dismissed earlier one does not
        // count.
        await(() -> ShadowDialog.getLatestDialog() instanceof QqDialog && ShadowDialog.getLatestDialog().isShowing());
        return (QqDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartGoesFromTheSplashToTheLoginScreen() throws Exception {
        LoginActivity login = loginScreen();
        // A first start leaves the account field empty.
        assertEquals("", ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());
    }

    @Test
    public void loginReachesTheMainScreenWithSelfNameStatusAndBuddies() throws Exception {
        ContactListActivity contacts = mainScreen(login(loginScreen(), "10001", "alice123"));
        MainActivity main = MainActivity.getInstance();
        TextView title = (TextView) main.findViewById(R.id.title);
        await(() -> "Alice".equals(title.getText().toString()));
        ImageView status = (ImageView) main.findViewById(R.id.statuicons1);
        assertEquals(R.drawable.self_online, shadowOf(status.getDrawable()).getCreatedFromResId());
        ExpandableListView buddies = (ExpandableListView) contacts.findViewById(R.id.contactlist);
        // Three groups are expected, with Bob first in group 0 and Carol first in group 1.
        await(() -> buddies.getExpandableListAdapter().getGroupCount() == 3
                && "Bob".equals(((CommonBuddyRecord) buddies.getExpandableListAdapter().getChild(0, 0)).getName())
                && "Carol".equals(((CommonBuddyRecord) buddies.getExpandableListAdapter().getChild(1, 0)).getName())); // Family
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.login_edit_account)).setText("10001");
        // With only the account filled in, the click shows a toast and starts nothing.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // an account too long for a number gets the format error, whose Ok closes the logging-in screen
        LoginProcessActivity tooLong = login(login, "123456789012345678901", "alice123");
        AlertDialog format = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tooLong.getString(R.string.QTJ_QQ_WARN_FORMAT_ERR), shadowOf(format).getMessage().toString());
        format.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(tooLong::isFinishing);

        LoginProcessActivity process = login(login, "10001", "wrong");
        QqDialog dialog = latestDialog();
        assertEquals("Wrong password", ((TextView) dialog.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        assertTrue(LoginActivity.isErrPass); // the login screen empties the password when it shows again
        dialog.getOkBtn().performClick();
        // Pressing Ok starts the login screen again, and its password field is empty.
        assertEquals("", ((EditText) ((LoginActivity) next(process)).findViewById(R.id.login_edit_pwd)).getText().toString());
    }

    @Test
    public void statusChangesFromTheMainScreenReachTheServer() throws Exception {
        // going online again from offline logs in with the saved password
        LoginActivity login = loginScreen();
        ((MyCheckBox) login.findViewById(R.id.login_cb_savepwd)).setChecked(true);
        mainScreen(login(login, "10001", "alice123"));
        MainActivity main = MainActivity.getInstance();
        // 10 is the status the server holds for this account right after login.
        await(() -> serverStatus(10001) == 10);
        // Indexed by row: for example, row 2 (away) expects 30 and row 3 (offline) expects 20, so
        // the loop ends by going online from offline.
        short[] statuses = { 10, 40, 30, 20 };
        for (int row : new int[] { 2, 1, 3, 0 }) {
            pickStatus(main, row);
            // The server, the UI core and the offline-mode controller must all agree before the
            // next pick.
            await(() -> serverStatus(10001) == statuses[row] && UICore.core().getSelfOnlineState() == statuses[row]
                    && !OffLineModeController.instance().isChangeStatusing());
        }
    }

    /** Picks a status in the main screen's status dialog: row 0 online, 1 invisible, 2 away, 3 offline. */
    static void pickStatus(MainActivity main, int row) throws InterruptedException {
        // Tapping the title area opens the status dialog.
        main.findViewById(R.id.status_and_title).performClick();
        QqDialog dialog = latestDialog();
        ListView rows = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
        // Lays out the dialog's list, so its rows exist as children before the loop.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++)
            ((MyCheckBox) rows.getChildAt(i).findViewById(R.id.radio_btn)).setChecked(i == row);
        dialog.findViewById(R.id.qq_dialog_ok_btn_id).performClick();
    }

    static View find(View v, Class<?> type) {
        // Depth-first in child order, including v itself; the first match wins, and null is
        // returned when none is found.
        if (type.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Opens the default menu of a screen and picks the item at the given position. */
    static void defaultMenu(QqMenuActivity screen, int position) {
        RoboMenu menu = new RoboMenu(screen);
        // Create, prepare and opened are called in the framework's order; the app then shows its
        // menu as a dialog holding a GridView.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        screen.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is idled first, so the child at that position exists when it is clicked.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void switchAccountFromTheDefaultMenuLogsOutToTheLoginScreen() throws Exception {
        ContactListActivity contacts = mainScreen(login(loginScreen(), "10001", "alice123"));
        await(() -> serverStatus(10001) == 10);
        // Item 1 switches account; the server then sees status 20.
        defaultMenu(contacts, 1);
        await(() -> serverStatus(10001) == 20);
        assertTrue(next(contacts) instanceof LoginActivity);
        // the core has told the UI of the logout and of the disconnect that follows it
        await(() -> ReflectionHelpers.getField(UICore.core(), "QQTimer") == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(contacts).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheDefaultMenuEndsTheApp() throws Exception {
        ContactListActivity contacts = mainScreen(login(loginScreen(), "10001", "alice123"));
        await(() -> serverStatus(10001) == 10);
        // Item 3 asks for confirmation; the app then logs out and the contact screen finishes.
        defaultMenu(contacts, 3);
        latestDialog().getOkBtn().performClick();
        await(() -> serverStatus(10001) == 20 && contacts.isFinishing());
        assertTrue(UICore.getInstance().isUIIsExitQq());
    }

    @Test
    public void savedPasswordWithAutoLoginStartsCachedIntoTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        ((MyCheckBox) login.findViewById(R.id.login_cb_auto)).setChecked(true);
        mainScreen(login(login, "10001", "alice123"));
        await(() -> serverStatus(10001) == 10);
        // Acts as a process restart: statics go, saved data stays, and the server restarts on a
        // new port that the property then points to.
        newProcess();
        server.close();
        server = ImServer.start(0, "stubs/im-server.properties");
        System.setProperty(com.tencent.gqq2010.core.config.Config.IM_SERVER_PROPERTY, "127.0.0.1:" + server.getPort());

        // With auto login saved, the splash goes straight to MainActivity with the offline extra
        // set, and the account then comes online.
        Activity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getIntent().getBooleanExtra("offline", false));
        await(() -> serverStatus(10001) == 10);
    }

    @Test
    public void retryAfterALoginTimeoutOnTheReconnectScreenLogsInAgain() throws Exception {
        ContactListActivity contacts = mainScreen(login(loginScreen(), "10001", "alice123"));
        await(() -> serverStatus(10001) == 10);
        UICore.getInstance().basicHandler.notifyReconnect(); // the core's reconnect shows the logging-in screen
        LoginProcessActivity process = (LoginProcessActivity) next(contacts);
        // The timeout error's Ok retries: the logging-in screen stays open and goes on to the main
        // screen.
        QQError.onNetError(QQError.LOGIN_OUTTIME_ERROR);
        latestDialog().getOkBtn().performClick();
        assertFalse(process.isFinishing());
        assertTrue(next(process) instanceof MainActivity);
    }

    @Test
    public void verifyCodeAskedByTheServerIsTypedBackWrongThenRight() throws Exception {
        // The server asks account 10007 for a verify code before login.
        LoginProcessActivity process = login(loginScreen(), "10007", "grace123");
        QqDialog verify = latestDialog();
        ImageView picture = (ImageView) verify.findViewById(R.id.login_verify_img);
        // The verify picture must have decoded to a drawable with a width.
        assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
        ((EditText) verify.findViewById(R.id.login_verify_edittext)).setText("XXXX");
        verify.findViewById(R.id.login_verify_ok_btn).performClick();
        // A wrong code brings a dialog with a retry button, and the account stays at status 20.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_verify_err_retrybtn) != null);
        assertEquals(20, serverStatus(10007));
        ShadowDialog.getLatestDialog().findViewById(R.id.login_verify_err_retrybtn).performClick();
        verify = latestDialog();
        ((EditText) verify.findViewById(R.id.login_verify_edittext)).setText("7kp3");
        // After the retry, the right code completes login and the account reaches status 10.
        verify.findViewById(R.id.login_verify_ok_btn).performClick();
        assertTrue(next(process) instanceof MainActivity);
        await(() -> serverStatus(10007) == 10);
    }
}
