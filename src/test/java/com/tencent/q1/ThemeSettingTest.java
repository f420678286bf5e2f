package com.tencent.q1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqProgressDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** Skins from the skin server stand-in (reached as the HTTP proxy), one downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingTest {
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void host() throws IOException {
        chain.host();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws IOException {
        chain.stop();
    }

    @Test
    public void theServersSkinsAreListedAndOneIsDownloadedForTheInstaller() throws Exception {
        // the first run's splash fetches the list; the skin chosen before is not installed
        StartChainTest.loginScreen();
        StartChainTest.await(() -> ThemeSettingActivity.mySkinlistItems != null);
        RuntimeEnvironment.getApplication().getSharedPreferences("QQSharePrefs", 0).edit().putString("skin", "qq.skin.night").commit();

        ThemeSettingActivity themes = Robolectric.buildActivity(ThemeSettingActivity.class).setup().get();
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
    }
}
