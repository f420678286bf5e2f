package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.widget.MyCheckBox;

import imserver.ImServer;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen from the default menu: the system toggles and a new signature sent to the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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
    public void systemTogglesAreKeptAndTheSignatureReachesTheServer() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine());
        StartChainTest.defaultMenu(contacts, 0);
        SettingManagerActivity settings = (SettingManagerActivity) StartChainTest.next(contacts);

        settings.findViewById(R.id.soundItem).performClick();
        settings.findViewById(R.id.groupMsgItem).performClick();
        settings.findViewById(R.id.autoLogin).performClick();
        assertTrue(UICore.core().getSelfQuietHint());
        assertTrue(UICore.core().isBlockGroupMsg());
        assertTrue((UICore.core().getCurrentUserSetting() & 0x400) != 0);
        assertTrue(((MyCheckBox) settings.findViewById(R.id.autoLogin)).isChecked());

        settings.findViewById(R.id.signatureItem).performClick();
        SignatureSettingActivity sign = (SignatureSettingActivity) StartChainTest.next(settings);
        ((EditText) sign.findViewById(R.id.EditText01)).setText("新签名");
        sign.findViewById(R.id.Button01).performClick();
        Map<Long, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        StartChainTest.await(() -> "新签名".equals(ReflectionHelpers.getField(accounts.get(10001L), "signature")));
        assertEquals("新签名", UICore.core().getSelfOffInfo());
        assertTrue(sign.isFinishing());
    }
}
