package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.q1.widget.QqDialog;


import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help: the update check before any offer, then the about page and the update the configuration offers, from the default menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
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
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        QqDialog latest = StartChainTest.latestDialog();
        assertEquals(help.getString(R.string.QTJ_QQ_CHKUPDT_LATEST), ((TextView) latest.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        latest.getOkBtn().performClick();

        // the stand-in's configuration offers version 2 after login
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(login, "10001", "alice123"));
        StartChainTest.await(() -> Config.manager.updateStruct.updateDest != null);
        StartChainTest.defaultMenu(contacts, 2);
        help = (HelpActivity) StartChainTest.next(contacts);
        list = (ListView) help.findViewById(R.id.help_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        QqViewActivityForPad about = (QqViewActivityForPad) StartChainTest.next(help);
        assertTrue(((TextView) about.findViewById(R.id.contentText)).getText().toString().contains("Build0201"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        QqDialog update = StartChainTest.latestDialog();
        assertEquals("Version 2.0: faster login and new skins.", ((TextView) update.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        update.getOkBtn().performClick();
        Intent download = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/messenger-2.0.apk", download.getDataString());
    }
}
