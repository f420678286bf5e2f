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

import imserver.ImServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Help from the default menu: the about page, the usage page and the update check, with and without an announced
 * version; the browser tab's navigation page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private ImServer server;

    @Before
    public void host() throws IOException {
        server = StartChainTest.startHost();
    }

    @After
    public void stop() throws IOException {
        StartChainTest.newProcess();
        server.close();
        StartChainTest.front.close();
    }

    @Test
    public void aboutPageAndUpdateCheck() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.defaultMenu(contacts, 2);
        HelpActivity help = (HelpActivity) StartChainTest.next(contacts);
        ListView list = (ListView) help.findViewById(R.id.help_list);
        shadowOf(Looper.getMainLooper()).idle();

        list.performItemClick(list.getChildAt(0), 0, 0);
        QqViewActivityForPad about = (QqViewActivityForPad) StartChainTest.next(help);
        assertTrue(((TextView) about.findViewById(R.id.contentText)).getText().toString().contains("Build0201"));
        // the usage page, with the extras the help list's usage entry gives (no list item opens it yet)
        QqViewActivity usage = Robolectric.buildActivity(QqViewActivity.class, new Intent(help, QqViewActivity.class)
                .putExtra("titleStr", "?").putExtra("bodyViewID", R.layout.help_view_layout)
                .putExtra("bodyStringID", R.string.help_text)).setup().get();
        assertEquals(help.getString(R.string.help_text), ((TextView) usage.findViewById(R.id.contentText)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        QqDialog latest = StartChainTest.latestDialog();
        assertEquals(help.getString(R.string.QTJ_QQ_CHKUPDT_LATEST), ((TextView) latest.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        latest.getOkBtn().performClick();

        // a new version announced by the server's configuration
        Config.manager.updateStruct.updateDest = "http://127.0.0.1/new.apk";
        Config.manager.updateStruct.updateDescription = "1.1";
        list.performItemClick(list.getChildAt(1), 1, 1);
        QqDialog update = StartChainTest.latestDialog();
        assertEquals("1.1", ((TextView) update.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        update.getOkBtn().performClick();
        Intent download = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/new.apk", download.getDataString());
    }

    @Test
    public void browserTabListsTheNavigationPageAndAnItemOpensItsPage() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        MainActivity main = MainActivity.getInstance();
        QQBrowserActivity browser = (QQBrowserActivity) main.getLocalActivityManager().startActivity("2",
                new Intent(main, QQBrowserActivity.class)).getContext();
        ExpandableListView navigation = (ExpandableListView) browser.findViewById(R.id.navigationList);
        WebView page = (WebView) browser.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        ExpandableListAdapter columns = navigation.getExpandableListAdapter();
        assertEquals(2, columns.getGroupCount());
        View item = columns.getChildView(1, 0, false, null, navigation);
        assertEquals("娱乐", ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.icon_entertainment, shadowOf(((ImageView) item.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        navigation.expandGroup(1);
        navigation.performItemClick(navigation, 2, 0); // the first item of the second column
        assertEquals(View.GONE, navigation.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("http://fun.example/", shadowOf(page).getLastLoadedUrl());
    }
}
