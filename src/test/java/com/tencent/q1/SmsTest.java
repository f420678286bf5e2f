package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.struct.SMSConf;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.coreui.Command;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** An SMS item of the server configuration (SMSConf) sent through SMSSender once logged in. */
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
    public void confirmingAnSmsItemSendsItsInstructionWithTheOwnNumberAndKey() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> UICore.core().isLoginFinished() && Config.qq.getShortKey() != null);
        Config.smsConfig.active((byte) 0, 10001);
        Config.smsConfig.commandAction(ReflectionHelpers.<Command>getStaticField(SMSConf.class, "CMD_OK_TRY"), null);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        StartChainTest.await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("10600000", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("83,10001," + PkgTools.toHexStr(Config.qq.getShortKey()), sms.getLastSentTextMessageParams().getText());
    }
}
