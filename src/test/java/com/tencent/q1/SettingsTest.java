/*
 * Logs in, waits for online, and opens settings from default menu index 0. It then checks three
 * toggles and a signature sent through SignatureSettingActivity, and finally the NewSign dialog on
 * its own. The signature check reads the test server's private accounts map by reflection and
 * waits until account 10001 holds the new text. The NewSign part gives the dialog a main-looper
 * handler whose callback copies each message it receives.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.ui.NewSign;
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

        // Each toggle gets exactly one click; the assertions below expect all three to end up on.
        settings.findViewById(R.id.soundItem).performClick();
        settings.findViewById(R.id.groupMsgItem).performClick();
        settings.findViewById(R.id.autoLogin).performClick();
        assertTrue(UICore.core().getSelfQuietHint());
        assertTrue(UICore.core().isBlockGroupMsg());
        // Only bit 0x400 of the current user setting is asserted; the other bits are not checked.
        assertTrue((UICore.core().getCurrentUserSetting() & 0x400) != 0);
        assertTrue(((MyCheckBox) settings.findViewById(R.id.autoLogin)).isChecked());

        settings.findViewById(R.id.signatureItem).performClick();
        SignatureSettingActivity sign = (SignatureSettingActivity) StartChainTest.next(settings);
        ((EditText) sign.findViewById(R.id.EditText01)).setText("新签名");
        sign.findViewById(R.id.Button01).performClick();
        // The fields are read by name through reflection, so renaming accounts or signature in
        // ImServer breaks this test at run time, not at compile time.
        Map<Long, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        StartChainTest.await(() -> "新签名".equals(ReflectionHelpers.getField(accounts.get(10001L), "signature")));
        assertEquals("新签名", UICore.core().getSelfOffInfo());
        assertTrue(sign.isFinishing());

        // the signature editor at the bottom of the screen (no screen opens it yet) hands the text on as message 12
        Message[] sent = new Message[1];
        // Message.obtain(m) copies the message because the looper recycles m after dispatch. The
        // callback always returns true, marking each message as handled.
        NewSign editor = new NewSign(settings, new Handler(Looper.getMainLooper(), m -> (sent[0] = Message.obtain(m)) != null));
        editor.setSign("新签名");
        editor.show();
        EditText field = (EditText) editor.findViewById(R.id.signature);
        assertEquals("新签名", field.getText().toString());
        field.setText("又一个签名");
        editor.findViewById(R.id.Button01).performClick();
        // The message is delivered through the main looper, so the looper runs before sent[0] is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, sent[0].what);
        assertEquals("又一个签名", sent[0].getData().getString("sign"));
        assertFalse(editor.isShowing());
    }
}
