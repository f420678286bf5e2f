/*
 * Drives the help screen end to end under Robolectric, with the chain field's host and stop
 * bracketing each test. The first test opens help from the login screen's menu and expects the
 * up-to-date message. It then logs in and waits until the configuration holds an update
 * destination. Next it reopens help from the contact list's default menu and checks three things:
 * the about text, the usage page, and an update offer whose OK starts a view intent. The second
 * test starts the browser tab through MainActivity's local activity manager and follows one
 * navigation item to its page.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.q1.widget.QqDialog;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Help: the update check before any offer, then the about page, the usage page and the update the configuration
 * offers, from the default menu; the browser tab's navigation page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * JUnit makes a new instance of the class for every test, so each test gets its own chain;
     * host and stop run on it around that test.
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

    @Test
    public void aboutPageAndUpdateCheck() throws Exception {
        // from the login screen, before any configuration has offered an update
        LoginActivity login = StartChainTest.loginScreen();
        shadowOf(login).clickMenuItem(R.id.help);
        HelpActivity help = (HelpActivity) StartChainTest.next(login);
        ListView list = (ListView) help.findViewById(R.id.help_list);
        // Runs pending main-looper work so the list has laid out child rows; getChildAt returns
        // null for rows not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the update entry. With no update offered yet, it shows the latest-version
        // message instead of an offer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        QqDialog latest = StartChainTest.latestDialog();
        assertEquals(help.getString(R.string.QTJ_QQ_CHKUPDT_LATEST), ((TextView) latest.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        latest.getOkBtn().performClick();

        // the stand-in's configuration offers version 2 after login
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(login, "10001", "alice123"));
        // Without this wait, the later click on position 1 could still find no update destination
        // and show the up-to-date message again.
        StartChainTest.await(() -> Config.manager.updateStruct.updateDest != null);
        // Index 2 of the default menu is the entry that leads to help here. SettingsTest uses
        // index 0 for settings.
        StartChainTest.defaultMenu(contacts, 2);
        help = (HelpActivity) StartChainTest.next(contacts);
        list = (ListView) help.findViewById(R.id.help_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the about entry, which starts a QqViewActivityForPad rather than showing a
        // dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        QqViewActivityForPad about = (QqViewActivityForPad) StartChainTest.next(help);
        assertTrue(((TextView) about.findViewById(R.id.contentText)).getText().toString().contains("Build0201"));
        // the usage page, with the extras the help list's usage entry gives (no list item opens it yet)
        QqViewActivity usage = Robolectric.buildActivity(QqViewActivity.class, new Intent(help, QqViewActivity.class)
                .putExtra("titleStr", "?").putExtra("bodyViewID", R.layout.help_view_layout)
                .putExtra("bodyStringID", R.string.help_text)).setup().get();
        assertEquals(help.getString(R.string.help_text), ((TextView) usage.findViewById(R.id.contentText)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        QqDialog update = StartChainTest.latestDialog();
        assertEquals("Version 2.0: faster login and new skins.", ((TextView) update.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        update.getOkBtn().performClick();
        // OK on the offer hands the download to the system: the next started activity is a VIEW
        // intent on the configured package link.
        Intent download = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/messenger-2.0.apk", download.getDataString());
    }

    @Test
    public void browserTabListsTheNavigationPageAndAnItemOpensItsPage() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        MainActivity main = MainActivity.getInstance();
        // Tab id 2 is started directly in the local activity manager. getContext on the returned
        // window is the activity itself.
        QQBrowserActivity browser = (QQBrowserActivity) main.getLocalActivityManager().startActivity("2",
                new Intent(main, QQBrowserActivity.class)).getContext();
        ExpandableListView navigation = (ExpandableListView) browser.findViewById(R.id.navigationList);
        WebView page = (WebView) browser.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        ExpandableListAdapter columns = navigation.getExpandableListAdapter();
        assertEquals(2, columns.getGroupCount());
        // The row is built straight from the adapter for group 1, child 0, so this check needs
        // neither an expanded group nor a layout pass.
        View item = columns.getChildView(1, 0, false, null, navigation);
        assertEquals("娱乐", ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.icon_entertainment, shadowOf(((ImageView) item.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        navigation.expandGroup(1);
        // Once group 1 is expanded, flat positions run 0 for group 0's header, 1 for group 1's
        // header, and 2 for its first child. That holds only while group 0 stays collapsed.
        navigation.performItemClick(navigation, 2, 0); // the first item of the second column
        assertEquals(View.GONE, navigation.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("http://fun.example/", shadowOf(page).getLastLoadedUrl());
    }
}
