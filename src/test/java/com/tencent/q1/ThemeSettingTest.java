package com.tencent.q1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqProgressDialog;

import skinserver.SkinServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Skins from the skin server stand-in (reached as the HTTP proxy), one downloaded and handed to the installer; the
 * tip when the skin in use is uninstalled. The skin screen is reached as a user reaches it: Menu, 设置, the skin row.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingTest {
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void host() throws IOException {
        chain.host();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThemeSettingActivity.mySkinlistItems = null; // a new process has read no skin list yet
        ReflectionHelpers.setStaticField(ThemeSettingActivity.class, "isFirstStart", true); // nor asked the server for one
    }

    @After
    public void stop() throws IOException {
        chain.stop();
    }

    /** Logs in from the login screen and opens the skin screen through the default menu's settings and its skin row. */
    static ThemeSettingActivity themes(LoginActivity login) throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(login, "10001", "alice123"));
        StartChainTest.defaultMenu(contacts, 0);
        SettingManagerActivity settings = (SettingManagerActivity) StartChainTest.next(contacts);
        ArrayList<View> row = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(row, settings.getString(R.string.theme_set), View.FIND_VIEWS_WITH_TEXT);
        row.get(0).performClick();
        return (ThemeSettingActivity) StartChainTest.next(settings);
    }

    @Test
    public void withTheSkinServerAwayTheFirstRunsListAndPreviewsAreShown() throws Exception {
        StartChainTest.front.close();
        ThemeSettingActivity themes = themes(StartChainTest.loginScreen());
        ListView list = (ListView) StartChainTest.find(themes.getWindow().getDecorView(), ListView.class);
        StartChainTest.await(() -> list.getChildCount() == 5);
        String[] names = { "深海之城", "清新绿", "酷黑", "户外", "夜色" };
        for (int i = 0; i < 5; i++)
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.TextView01)).getText().toString());
        ImageView green = (ImageView) list.getChildAt(1).findViewById(R.id.ImageView01);
        assertEquals(0xFF30B050, ((BitmapDrawable) green.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aServerListLongerThanTheCachedOneIsShownWhole() throws Exception {
        // a later start: an earlier run cached a list that had only the green skin, and its icon
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("QQ", 0).edit().putString("qq_version", "Build0201").commit();
        Files.write(new File(app.getFilesDir(), "skinconfig.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<skins>\n"
                + "<item>\n <title data=\"清新绿\"/>\n <downdir data=\"http://skin-test.example/\"/>\n <file data=\"skin/qq.skin.green.apk\"/>\n"
                + " <size data=\"3786\"/>\n <icon data=\"skin/qq.skin.green.png\"/>\n <packagename data=\"qq.skin.green\"/>\n</item>\n</skins>\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("stubs/skins/qq.skin.green.png"), new File(app.getFilesDir(), "qq.skin.green.png").toPath());
        // the skin server is away when the screen first asks for the list, and back when the user retries
        StartChainTest.front.otherwise(null);
        ThemeSettingActivity themes = themes(StartChainTest.loginScreen());
        ListView list = (ListView) StartChainTest.find(themes.getWindow().getDecorView(), ListView.class);
        StartChainTest.await(() -> list.getChildCount() == 2);
        QqDialog error = StartChainTest.latestDialog();
        assertEquals(themes.getString(R.string.confirm_skindownloaderror_text),
                ((TextView) error.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        StartChainTest.front.otherwise(new SkinServer(new File("stubs/skins")));
        error.getOkBtn().performClick();
        StartChainTest.await(() -> list.getChildCount() == 3);
        String[] names = { "深海之城", "清新绿", "夜色" };
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.TextView01)).getText().toString());
    }

    @Test
    public void theServersSkinsAreListedAndOneIsDownloadedForTheInstaller() throws Exception {
        // the first run's splash fetches the list; the skin chosen before is not installed
        LoginActivity login = StartChainTest.loginScreen();
        StartChainTest.await(() -> ThemeSettingActivity.mySkinlistItems != null);
        RuntimeEnvironment.getApplication().getSharedPreferences("QQSharePrefs", 0).edit().putString("skin", "qq.skin.night").commit();

        ThemeSettingActivity themes = themes(login);
        assertEquals("default", themes.getSkinName());
        ListView list = (ListView) StartChainTest.find(themes.getWindow().getDecorView(), ListView.class);
        StartChainTest.await(() -> list.getChildCount() == 3);
        String[] names = { "深海之城", "清新绿", "夜色" };
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.TextView01)).getText().toString());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.RadioButton01)).isChecked());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Dialog confirm = StartChainTest.latestDialog();
        ((QqDialog) confirm).getOkBtn().performClick();
        StartChainTest.await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof QqDialog
                && !(ShadowDialog.getLatestDialog() instanceof QqProgressDialog));
        ((QqDialog) ShadowDialog.getLatestDialog()).getOkBtn().performClick();
        Intent install = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/skins/qq.skin.green.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));

        // the skin in use is uninstalled: the default skin takes its place, with a tip
        RuntimeEnvironment.getApplication().getSharedPreferences("QQSharePrefs", 0).edit().putString("skin", "qq.skin.green").commit();
        // delivered as on a device, where a receiver registered by an activity gets that activity as its context
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:qq.skin.green"));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(removed))
            if (receiver.getClass().getEnclosingClass() == SkinEngine.class)
                receiver.onReceive(themes, removed);
        Intent tip = shadowOf(themes).getNextStartedActivity();
        assertEquals(UsingSkinUninstallTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("default", RuntimeEnvironment.getApplication().getSharedPreferences("QQSharePrefs", 0).getString("skin", null));
        Robolectric.buildActivity(UsingSkinUninstallTipActivity.class, tip).setup();
    }
}
