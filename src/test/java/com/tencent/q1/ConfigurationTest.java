/*
 * Runs the whole client against the test servers that StartChainTest hosts and checks what the
 * configuration from login does. It checks the stored URL and text entries, the sequence numbers a
 * second login asks with, and ads from space entries that open a browser page or send an SMS. It
 * also checks that stored space entries survive a restart, and how the alert for an incompatible
 * installed package behaves. Each test logs in through the real screens, then polls state with
 * StartChainTest.await, because the replies arrive on other threads.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.ConfigParser;
import com.tencent.gqq2010.core.config.struct.BaseConf;
import com.tencent.gqq2010.core.config.struct.PicAndAdConf;
import com.tencent.gqq2010.core.config.struct.TextConf;
import com.tencent.gqq2010.core.config.struct.URLConf;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.q1.widget.QqDialog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The configuration the app asks for after login, from the configuration stand-in, and an ad it brings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * One harness per test; host and stop bracket every test with its servers.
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
    public void theConfigurationArrivesAfterLoginAndASecondLoginGetsNothingNew() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        String faces = "http://faces.example/system/";
        String text = "Welcome! Chat with your friends wherever you are.";
        // Polls until both configuration entries have been written to qq_config with the expected
        // values, not just received.
        StartChainTest.await(() -> {
            URLConf urls = (URLConf) stored(new URLConf((short) 0, (byte) 14));
            TextConf texts = (TextConf) stored(new TextConf((short) 0, (byte) 4));
            return urls != null && faces.equals(urls.getUrl((byte) 42)) && texts != null && text.equals(texts.getText(0));
        });
        assertEquals(faces, Config.getUrl((byte) 42));
        assertEquals(text, Config.operateInfoConfig.getText(0));

        // The server must see the account online (status 10) before the switch, and offline
        // (status 20) after it, so the second login starts from a clean session.
        StartChainTest.await(() -> chain.serverStatus(10001) == 10 && OffLineModeController.instance().isOnLine());
        StartChainTest.defaultMenu(contacts, 1); // switch account
        StartChainTest.await(() -> chain.serverStatus(10001) == 20);
        LoginActivity login = (LoginActivity) StartChainTest.next(contacts);
        // Cleared so that the next wait only sees the request from the second login.
        StartChainTest.configServer.lastAsked = null;
        StartChainTest.login(login, "10001", "alice123");
        StartChainTest.await(() -> StartChainTest.configServer.lastAsked != null);
        // Both entries were stored with sequence 1 at the first login, so the second login asks
        // with 1 and the server sends neither again.
        assertEquals(1L, (long) StartChainTest.configServer.lastAsked.get((int) ConfigParser.WCID_URL));
        assertEquals(1L, (long) StartChainTest.configServer.lastAsked.get((int) ConfigParser.WCID_INFO_TEXT));
        // the update offer alone, which the client always asks for with sequence 0
        assertEquals(Arrays.asList((int) ConfigParser.WCID_UPDATE_CLIENT), StartChainTest.configServer.lastAnswered);
    }

    @Test
    public void anAdWithAnAutomaticWapActionOpensItsPageInTheBrowserTab() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Waits until the space configuration from this login has been applied.
        StartChainTest.await(() -> Config.spaceConfig.dwSEQ == 1);
        int news = 0;
        while (Config.spaceConfig.getUin(news) != 9907)
            news++;
        // opening the space entry runs its ad, as the buddy list does
        ADParser.parseSingleAD(((PicAndAdConf.PicStruct) Config.spaceConfig.items.get(news)).adStr);

        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] page = new Intent[1];
        // Keeps taking started activities until one carries a page URL, skipping the screens the
        // login started.
        StartChainTest.await(() -> (page[0] = shadowOf(contacts).getNextStartedActivity()) != null
                && page[0].hasExtra(MainActivity.EXTRA_URL));
        assertEquals(MainActivity.class.getName(), page[0].getComponent().getClassName());
        // The ad's page address gets the logged-in number 10001 filled in.
        assertEquals("http://news.example/today?uin=10001", page[0].getStringExtra(MainActivity.EXTRA_URL));
        MainActivity main = MainActivity.getInstance();
        // Delivers the intent as the system would, so MainActivity can switch tabs.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, page[0]));
        assertEquals(MainActivity.TAB_QQBROWSER, main.getTabHost().getCurrentTab());
    }

    @Test
    public void adsFromASpaceNumberAreListedInTheMessageBoxAndCarriedOutFromTheirPage() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> UICore.core().isLoginFinished() && Config.spaceConfig.dwSEQ == 1);
        // the space entry came with this login's reply; a semi-automatic ad, then a list ad that runs by itself
        pushAd("TYPE=2&SUBJECT=Night%20pack&DESC=Calls%20at%20night&RESPCONDITION=&RESPDESC=Order"
                + "&RESPCONTENTTYPES=SMS&RESPDEST=10600002&RESPCONTENTS=92,||QQNO||");
        pushAd("TYPE=0&SUBJECT=Books&DESC=&RESPCONDITION=AUTO&RESPDESC=Open&RESPCONTENTTYPES=WAP"
                + "&RESPDEST=http://books.example/book?u=||QQNO||");
        // Waits until the space record 9907 shows one unread message, so the pushed ads have been
        // processed before the message box is opened.
        StartChainTest.await(() -> UICore.core().getQQSpaceView().stream()
                .anyMatch(space -> ((ReservedBuddyRecord) space).getUin() == 9907 && ((ReservedBuddyRecord) space).getUnreadMsgNum() == 1));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clears the last SMS so that the null check below sees only what this test sends.
        sms.clearLastSentTextMessageParams(); // the shadow outlives a test
        MainActivity main = MainActivity.getInstance();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(MainActivity.TAB_QQ).performClick();
        MessageBox box = (MessageBox) StartChainTest.next(main);
        // listing carries out nothing
        assertNull(shadowOf(box).getNextStartedActivity());
        assertNull(sms.getLastSentTextMessageParams());

        ListView rows = (ListView) box.findViewById(R.id.HistoryMsgList);
        AdMsgActivity page = open(box, rows, "Night pack");
        assertEquals("Order", ((Button) page.findViewById(R.id.ad_msg_ok)).getText().toString());
        // The Order button sends the SMS: the destination is RESPDEST, and RESPCONTENTS has
        // ||QQNO|| replaced, so "92,||QQNO||" becomes "92,10001".
        page.findViewById(R.id.ad_msg_ok).performClick();
        StartChainTest.await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("10600002", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("92,10001", sms.getLastSentTextMessageParams().getText());

        // The WAP ad's button starts MainActivity with RESPDEST, ||QQNO|| replaced by the
        // logged-in number.
        open(box, rows, "Books").findViewById(R.id.ad_msg_ok).performClick();
        Intent web = shadowOf(box).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://books.example/book?u=10001", web.getStringExtra(MainActivity.EXTRA_URL));
    }

    @Test
    public void spaceEntriesKeepTheirFacesInTheNextStart() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // the URLs are stored after the space entries
        StartChainTest.await(() -> stored(new URLConf((short) 0, (byte) 14)) != null);
        // Simulates a fresh start, so the login screen must load the space configuration from the
        // database.
        StartChainTest.newProcess();
        StartChainTest.loginScreen();
        int news = 0;
        while (news < Config.spaceConfig.items.size() && Config.spaceConfig.getUin(news) != 9907)
            news++;
        // Face -8 comes from the stored entry 9907, not from a new reply.
        assertEquals(-8, Config.spaceConfig.getFaceID(news));
    }

    @Test
    public void aStoredSpaceItemSentAgainWithANewEntryKeepsItInTheNextStart() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> stored(new URLConf((short) 0, (byte) 14)) != null);
        // The server's property data is edited directly: sequence 2 makes it send the space
        // configuration again, now with entry 9908 and face -9.
        Properties data = ReflectionHelpers.getField(StartChainTest.configServer, "data");
        data.setProperty("space.seq", "2");
        data.setProperty("space.9908", "Books;-9;SUBJECT=Books&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://books.example/");
        // The same online, switch and offline steps as the first test force a second login that
        // receives the new entry.
        StartChainTest.await(() -> chain.serverStatus(10001) == 10 && OffLineModeController.instance().isOnLine());
        StartChainTest.defaultMenu(contacts, 1); // switch account
        StartChainTest.await(() -> chain.serverStatus(10001) == 20);
        StartChainTest.mainScreen(StartChainTest.login((LoginActivity) StartChainTest.next(contacts), "10001", "alice123"));
        // Waits until entry 9908 is in qq_config_space exactly once, so the item sent again was
        // not stored twice.
        StartChainTest.await(() -> SQLiteManager.querySimpleCount(Config.spaceConfig, "qq_config_space", "dwUin=?", new String[] { "9908" }) == 1);
        StartChainTest.newProcess();
        StartChainTest.loginScreen();
        int books = 0;
        while (books < Config.spaceConfig.items.size() && Config.spaceConfig.getUin(books) != 9908)
            books++;
        // After the restart, entry 9908 must still be there with its face -9.
        assertEquals(-9, Config.spaceConfig.getFaceID(books));
    }

    @Test
    public void theIncompatibilityAlertWithNoDetailsPageStaysOpenOnDetails() throws Exception {
        StartChainTest.loginScreen();
        // on a first run: a package that the evil-soft configuration names is installed, and that configuration is stored
        // as its reply leaves it, with an empty URL pair; the next start warns of the package
        PackageInfo rogue = new PackageInfo();
        // The installed package's name and signature are the ones named in the stored
        // configuration strings below.
        rogue.packageName = "com.example.rogue";
        rogue.signatures = new Signature[] { new Signature("0a0b") };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rogue);
        CollectiveDataManager.setString(1, "Please uninstall com.example.rogue");
        CollectiveDataManager.setString(2, "ad:0a0b|com.example.rogue");
        // An empty third string leaves the alert with no details page.
        CollectiveDataManager.setString(3, "");
        StartChainTest.newProcess();
        LoginActivity login = StartChainTest.loginScreen();
        QqDialog alert = StartChainTest.latestDialog();
        alert.getOkBtn().performClick(); // 详情
        // With no details page, pressing the button neither closes the dialog nor starts any
        // activity.
        assertTrue(alert.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** An ad from the space number 9907, as the server pushes one (server message 0x201). */
    private void pushAd(String ad) {
        // The message is a 12-byte header followed by the text: a 2-byte type, 4-byte seconds, the
        // sender 9907 and the text's length in 2 bytes.
        byte[] text = PkgTools.Unicode2Byte(ad);
        ByteBuffer msg = ByteBuffer.allocate(12 + text.length).putShort((short) 0x201).putInt((int) (System.currentTimeMillis() / 1000))
                .putInt(9907).putShort((short) text.length).put(text);
        // Reaches the server-side session of account 10001 through reflection and pushes the
        // message under command 86.
        Object session = ReflectionHelpers.getField(ReflectionHelpers.<Map<Long, Object>>getField(chain.server(), "accounts").get(10001L), "session");
        ReflectionHelpers.callInstanceMethod(session, "push", ClassParameter.from(int.class, 86), ClassParameter.from(byte[].class, msg.array()));
    }

    /** The ad page of the message box's row that shows the subject. */
    private static AdMsgActivity open(MessageBox box, ListView rows, String subject) throws Exception {
        // Builds each row's view through the adapter until its text contains the subject; there is
        // no bound, so the subject must be listed.
        int row = 0;
        while (!((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.chat_msg)).getText().toString().contains(subject))
            row++;
        rows.performItemClick(rows.getChildAt(row), row, row);
        return (AdMsgActivity) StartChainTest.next(box);
    }

    /** The item as stored in qq_config, or null. */
    private static BaseConf stored(BaseConf item) {
        // Looks the entry up by cType alone, for example 14 for the URL entry and 4 for the text
        // entry.
        return (BaseConf) SQLiteManager.querySingle(item, "qq_config", null, "cType=?", new String[] { String.valueOf(item.cType) });
    }
}
