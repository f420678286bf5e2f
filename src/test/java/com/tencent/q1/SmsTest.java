/*
 * Logs in once so that the SMS and space configurations both reach sequence 1. It then starts a
 * new process, drops account 10001 at the server and logs in again, so the configuration must come
 * from storage. Next it activates SMS items directly: item 1 is refused with a dialog, and item 0
 * shows its form. OK on that form sends an SMS through the shadow SmsManager, whose destination
 * and text are checked.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.widget.QqDialog;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** An SMS item of the server configuration (SMSConf), as stored: its form, and the SMS sent through SMSSender on OK. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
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
    public void anSmsItemOfTheConfigurationReadBackInANewProcessSendsItsInstructionWithTheOwnNumberAndKey() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Both configurations must arrive before newProcess, or nothing would be stored for the
        // second run to read.
        StartChainTest.await(() -> Config.smsConfig.dwSEQ == 1 && Config.spaceConfig.dwSEQ == 1);
        StartChainTest.newProcess();
        chain.server().drop(10001);
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // The short key has to exist before the send, because the expected SMS text embeds its hex
        // form.
        StartChainTest.await(() -> UICore.core().isLoginFinished() && Config.qq.getShortKey() != null);
        // the space entry as stored: its number, so that its ads are taken
        assertTrue(UICore.core().getQQSpaceView().stream().anyMatch(space -> ((ReservedBuddyRecord) space).getUin() == 9907));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams(); // the shadow outlives a test
        // the second item's number is not all digits: the code refuses it
        Config.smsConfig.active((byte) 1, 10001);
        // Dismisses the refusal dialog, so that latestDialog below returns item 0's form.
        StartChainTest.latestDialog().getOkBtn().performClick();

        Config.smsConfig.active((byte) 0, 10001);
        QqDialog form = StartChainTest.latestDialog();
        assertEquals("Always on", text(form, R.id.qq_dialog_frame_title));
        assertEquals("Keep your account online by SMS, 10 a month.", text(form, R.id.qq_dialog_msg_id));
        // Showing the form sends nothing; only OK does.
        assertNull(sms.getLastSentTextMessageParams());
        form.getOkBtn().performClick();
        StartChainTest.await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("10600000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The expected text is three comma-separated parts: the item's instruction, the own
        // number, and the short key in hex, as in 83,10001,<hex key>.
        assertEquals("83,10001," + PkgTools.toHexStr(Config.qq.getShortKey()), sms.getLastSentTextMessageParams().getText());
        // After the send, a further dialog reports success.
        assertEquals("发送成功", text(StartChainTest.latestDialog(), R.id.qq_dialog_msg_id));
    }

    private static String text(QqDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
