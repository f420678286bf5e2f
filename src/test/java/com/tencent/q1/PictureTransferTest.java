/*
 * Drives picture transfer in the chat window end to end: one account runs in the app under
 * Robolectric, while the buddy's account uses the wire protocol on a socket of its own. bobLogsIn
 * starts a daemon thread that decodes every package the buddy receives into the shared bobGot
 * queue. next and cc drain that queue until the wanted command turns up, discarding everything
 * before it. sendCC and interaction build the buddy's CC messages, upload and fetch act out his
 * side of the offline-file HTTP exchange, and pickAndSend and the row helpers steer and read the
 * app's screens. Tests call chatWithBob, and usually bobLogsIn, before any helper that reads rows
 * or sends through bob.
 */
package com.tencent.q1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileInfo;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.MD5;
import com.tencent.q1.ui.MessageItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Pictures between buddies from the chat window: Alice (10001) in the app, Bob (10002) on a raw
 * connection of his own, against the IM server stand-in and its file endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTransferTest {
    /**
     * Account numbers of the app's user and the buddy; chatWithBob and bobLogsIn log in with them,
     * so they must match accounts the hosted servers know.
     */
    private static final long ALICE = 10001, BOB = 10002;
    /**
     * Hosts the servers for each test; host and stop delegate to it, and its static helpers drive
     * logins, screens and polling.
     */
    private final StartChainTest chain = new StartChainTest();
    /**
     * Packs and parses the buddy's packages; both the reader thread (analyzePkg, decryptBody) and
     * the test thread (the make methods) use this one instance.
     */
    private final ImMsgPkger pkger = new ImMsgPkger();
    /**
     * The buddy's raw connection, null until bobLogsIn; closing it in stop makes the reader
     * thread's blocking read end in an IOException.
     */
    private Socket bob;
    /**
     * Every message the buddy receives that analyzePkg can decode, in arrival order; the reader
     * thread fills it and next drains it, dropping whatever does not match, so each message can be
     * consumed only once.
     */
    private final BlockingQueue<ImMsg> bobGot = new LinkedBlockingQueue<>();
    /**
     * Sequence number of the buddy's outgoing packages; every send post-increments it, and sendCC
     * writes the same value into the CC head and into the package.
     */
    private short seq = 100;
    /**
     * The app's contact list after chatWithBob logs in; the account-switching test starts its menu
     * from it.
     */
    private ContactListActivity contacts;

    @Before
    public void host() throws IOException {
        // The servers must be up before anything connects, since both the app and the buddy's
        // socket reach them.
        chain.host();
        // Mounted storage lets jpeg write under DCIM and lets the app save received pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the pictures' folder as a new process finds it: on this run's storage
        FileMsg.SAVE_PIC_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Tencent/QQ/photo/";
    }

    @After
    public void stop() throws IOException {
        // Null when the test never logged the buddy in; closing the socket first ends the reader
        // thread before the servers stop.
        if (bob != null)
            bob.close();
        chain.stop();
    }

    /**
     * The app sends a gallery picture to an online buddy. The buddy first gets an interaction ask
     * (subtype 1, file type 2) carrying the picture's size, MD5 and a .jpg name. The row then
     * reaches state 6 with a preview bitmap, and the CC 169 notice carries a UUID from which fetch
     * downloads exactly the sent bytes.
     */
    @Test
    public void aPictureFromTheGalleryIsShownSentAndFetchedByTheBuddy() throws Exception {
        bobLogsIn();
        ChatWindowsActivity chat = chatWithBob(true);
        // At least 50 KB, written under DCIM on the mounted storage so the gallery result can
        // point at it.
        File jpeg = jpeg(50, "a.jpg");
        byte[] pic = Files.readAllBytes(jpeg.toPath());
        pickAndSend(chat, jpeg);

        // cc discards every other message until the first CC 181, so the ask must arrive before
        // the 169 read below; a 169 coming first would be dropped here.
        OLFileInteractionCCMsg ask = (OLFileInteractionCCMsg) cc(181);
        assertEquals(1, ask.cSubType);
        assertEquals(2, ask.cFileType);
        assertEquals(pic.length, ask.dwFileSize);
        assertArrayEquals(MD5.toMD5Byte(pic), ask.cbFileMD5);
        assertTrue(ask.wsFileName.endsWith(".jpg"));
        // rowInState waits until the file model reaches state 6 and the state label is hidden, so
        // the row now shows the picture.
        View row = rowInState(chat, 6);
        assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.image_preview)).getDrawable()).getBitmap() != null);
        // The UUID from the 169 notice is what fetch queries; the download must equal the file
        // byte for byte.
        assertArrayEquals(pic, fetch(((OLFileCCMsg) cc(169)).sUUID));
    }

    /**
     * The buddy offers a picture; the app shows the request with accept and refuse links, answers
     * an accept (subtype 2, reply 1), downloads what the buddy then uploads, and opens it in
     * ImageLooker from the preview.
     */
    @Test
    public void aPictureAskedByTheBuddyIsAcceptedReceivedAndViewed() throws Exception {
        bobLogsIn();
        ChatWindowsActivity chat = chatWithBob(true);
        // At least 250 KB; the expected size text uses integer division, e.g. 256,100 bytes / 1024
        // = 250, so it reads 250KB.
        byte[] pic = Files.readAllBytes(jpeg(250, "b.jpg").toPath());
        byte[] md5 = MD5.toMD5Byte(pic);
        // Type 1 fields in order: name length and the name as Unicode2Byte encodes it, MD5 length
        // and bytes, file type 2, then the size as an int.
        sendCC(181, interaction(1, fields -> {
            byte[] name = PkgTools.Unicode2Byte("b.jpg");
            fields.writeShort(name.length);
            fields.write(name);
            fields.writeByte(md5.length);
            fields.write(md5);
            fields.writeByte(2);
            fields.writeInt(pic.length);
        }));
        // The row is drawn before its links are read, since the links follow the row's state only
        // once it has been drawn.
        View row = drawn(rowShowing(chat, "收到文件请求..." + pic.length / 1024 + "KB"));
        TextView accept = (TextView) row.findViewById(R.id.operate_accept);
        assertEquals("接收", accept.getText().toString());
        assertEquals("拒绝", ((TextView) row.findViewById(R.id.operate_action)).getText().toString());
        // Accepting must send the buddy an answer before he uploads; the cc read below checks it.
        accept.performClick();
        OLFileInteractionCCMsg answer = (OLFileInteractionCCMsg) cc(181);
        assertEquals(2, answer.cSubType);
        assertEquals(1, answer.cReply);

        // upload runs the buddy's whole offline-file path (signature, store, POST, state report)
        // and returns the UUID the server assigned.
        byte[] uuid = upload(pic, md5, "b.jpg");
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream(); // a picture (0x81), sub-command 1
        // The bytes before the UUID end with its length as a single byte cast from uuid.length, so
        // a UUID of 256 bytes or more would not fit this body.
        uploaded.write(new byte[] { (byte) 0x81, 0, 0, 0, 0, 1, 0, 0, 0, (byte) uuid.length });
        uploaded.write(uuid);
        // Two zero bytes close the body after the UUID.
        uploaded.write(new byte[2]);
        sendCC(169, uploaded.toByteArray());
        // After the notice the app downloads the file; the test waits for state 31 with the label
        // hidden, then reads the saved copy from fileRealName.
        row = rowInState(chat, 31);
        FileMsg got = lastFile(chat);
        assertArrayEquals(pic, Files.readAllBytes(new File(got.fileRealName).toPath()));
        // Tapping the preview starts an activity for result; resolving its intent shows that it
        // targets ImageLooker, which is then built by hand because Robolectric does not launch
        // started activities itself.
        row.findViewById(R.id.image_preview).performClick();
        Intent view = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImageLooker.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ImageLooker looker = Robolectric.buildActivity(ImageLooker.class, view).setup().get();
        assertLooks(looker, pic);
    }

    /**
     * An accepted picture from the buddy that is not yet uploaded must survive the app sending its
     * own picture in between: afterwards the accepted file still reaches state 31 with the buddy's
     * exact bytes.
     */
    @Test
    public void aPictureSentWhileAnAcceptedOneIsStillToComeLeavesThatOneWhole() throws Exception {
        bobLogsIn();
        ChatWindowsActivity chat = chatWithBob(true);
        byte[] pic = Files.readAllBytes(jpeg(250, "f.jpg").toPath());
        byte[] md5 = MD5.toMD5Byte(pic);
        sendCC(181, interaction(1, fields -> {
            // A zero name length: the request carries no file name.
            fields.writeShort(0);
            fields.writeByte(md5.length);
            fields.write(md5);
            fields.writeByte(2);
            fields.writeInt(pic.length);
        }));
        drawn(rowShowing(chat, "收到文件请求..." + pic.length / 1024 + "KB")).findViewById(R.id.operate_accept).performClick();
        assertEquals(1, ((OLFileInteractionCCMsg) cc(181)).cReply);
        // Taken before the app's own send, because after it the last row is the outgoing picture;
        // the check below follows this file model directly.
        FileMsg got = lastFile(chat);
        // Alice's own picture goes whole to Bob before his comes
        pickAndSend(chat, jpeg(50, "g.jpg"));
        // The app's picture must finish first; only then does the buddy upload his.
        rowInState(chat, 6);

        byte[] uuid = upload(pic, md5, "f.jpg");
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
        uploaded.write(new byte[] { (byte) 0x81, 0, 0, 0, 0, 1, 0, 0, 0, (byte) uuid.length });
        uploaded.write(uuid);
        uploaded.write(new byte[2]);
        sendCC(169, uploaded.toByteArray());
        // Polls the held model rather than the last row, which now belongs to the outgoing
        // picture.
        StartChainTest.await(() -> got.getState() == 31);
        assertArrayEquals(pic, Files.readAllBytes(new File(got.fileRealName).toPath()));
    }

    /**
     * Three endings: the app refuses the buddy's request (subtype 2, reply 2), the buddy refuses
     * the app's ask (an interaction type 2 with reply 2 and the ask's MD5), and the app cancels
     * its own waiting ask, which sends subtype 3 carrying the asked MD5.
     */
    @Test
    public void picturesAreRefusedByEitherSideAndCancelledWhileWaiting() throws Exception {
        bobLogsIn();
        ChatWindowsActivity chat = chatWithBob(true);
        // Random(3) gives the same 16 bytes on every run; no file lies behind this MD5, since the
        // request is only refused.
        byte[] md5 = new byte[16];
        new Random(3).nextBytes(md5);
        sendCC(181, interaction(1, fields -> {
            fields.writeShort(0);
            fields.writeByte(md5.length);
            fields.write(md5);
            fields.writeByte(2);
            // 256,000 bytes, which shows as exactly 250KB.
            fields.writeInt(250 * 1024);
        }));
        TextView refuse = (TextView) drawn(rowShowing(chat, "收到文件请求...250KB")).findViewById(R.id.operate_action);
        assertEquals("拒绝", refuse.getText().toString());
        refuse.performClick();
        OLFileInteractionCCMsg answer = (OLFileInteractionCCMsg) cc(181);
        assertEquals(2, answer.cSubType);
        assertEquals(2, answer.cReply);

        // The ask must reach the buddy before he can refuse it, since his refusal repeats its MD5.
        pickAndSend(chat, jpeg(250, "c1.jpg"));
        rowShowing(chat, "等待好友接收...");
        OLFileInteractionCCMsg ask = (OLFileInteractionCCMsg) cc(181);
        // Interaction type 2 with reply byte 2, then the MD5 length and bytes taken from the app's
        // ask.
        sendCC(181, interaction(2, fields -> {
            fields.writeByte(2);
            fields.writeByte(ask.cbFileMD5.length);
            fields.write(ask.cbFileMD5);
        }));
        rowShowing(chat, "好友拒绝接收");

        // A different name and size give the second picture an MD5 other than the refused one.
        pickAndSend(chat, jpeg(260, "c2.jpg"));
        TextView cancel = (TextView) drawn(rowShowing(chat, "等待好友接收...")).findViewById(R.id.operate_action);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick(); // at once: the signature asked at the send is answered after the cancel
        ImMsg asked = null; // Bob writes as the ask comes, so Alice reads his message with that answer
        // Skips whatever else arrived until the ask, failing if nothing comes within 10 seconds.
        while (!(asked instanceof OLFileInteractionCCMsg))
            assertNotNull(asked = bobGot.poll(10, TimeUnit.SECONDS));
        // A plain text message becomes the newest row, which lets the test find the cancelled
        // picture as the row before it.
        bob.getOutputStream().write(pkger.makeCltMsgPkg(BOB, seq++, ALICE, PkgTools.Unicode2Byte("Hi Alice")));
        // cc continues from the queue past the ask taken above, to the stop that the cancel
        // produced.
        OLFileInteractionCCMsg stop = (OLFileInteractionCCMsg) cc(181);
        assertEquals(3, stop.cSubType);
        assertArrayEquals(((OLFileInteractionCCMsg) asked).cbFileMD5, stop.cbFileMD5);
        ListView list = (ListView) chat.findViewById(R.id.MessageList);
        StartChainTest.await(() -> "Hi Alice".equals(((TextView) lastRow(chat).findViewById(R.id.chat_msg)).getText().toString()));
        // Second-to-last child, because the buddy's message row follows the cancelled picture.
        assertEquals("您已经取消发送此图片", ((TextView) list.getChildAt(list.getChildCount() - 2)
                .findViewById(R.id.transceiver_state)).getText().toString());
    }

    /**
     * With the buddy offline, the app still completes its side of the send (state 6); once he logs
     * in he gets the ask and the 169 notice and can fetch the picture.
     */
    @Test
    public void aPictureToAnOfflineBuddyReachesHimAtHisLogin() throws Exception {
        // false skips waiting for the buddy's online status, which he cannot have yet.
        ChatWindowsActivity chat = chatWithBob(false);
        File jpeg = jpeg(50, "d.jpg");
        pickAndSend(chat, jpeg);
        rowInState(chat, 6);

        // The reader starts only now, so the queue holds just what the buddy gets at and after his
        // login.
        bobLogsIn();
        OLFileInteractionCCMsg ask = (OLFileInteractionCCMsg) cc(181);
        assertEquals(1, ask.cSubType);
        byte[] pic = Files.readAllBytes(jpeg.toPath());
        assertArrayEquals(MD5.toMD5Byte(pic), ask.cbFileMD5);
        assertArrayEquals(pic, fetch(((OLFileCCMsg) cc(169)).sUUID));
    }

    /**
     * After sending to an offline buddy, the app switches to the buddy's account and back; each
     * login has to reach the contact list at once, without a retried login.
     */
    @Test
    public void afterAPictureToAnOfflineBuddyHeThenTheSenderLogInOnThisAppAtTheFirstTry() throws Exception {
        ChatWindowsActivity chat = chatWithBob(false);
        pickAndSend(chat, jpeg(50, "e.jpg"));
        rowInState(chat, 6);

        // switch account to Bob, who gets the picture's notices at his login, and back (a login resent waits 15 s)
        shadowOf(contacts).clearNextStartedActivities(); // the gallery and ImageLooker
        // Menu item 1 starts the login screen, which StartChainTest.next then picks up.
        StartChainTest.defaultMenu(contacts, 1);
        ContactListActivity bobs = StartChainTest.mainScreen(
                StartChainTest.login((LoginActivity) StartChainTest.next(contacts), "10002", "bob123"));
        StartChainTest.defaultMenu(bobs, 1);
        StartChainTest.mainScreen(StartChainTest.login((LoginActivity) StartChainTest.next(bobs), "10001", "alice123"));
    }

    // ---------------------------------------------------------------- Alice's app

    private ChatWindowsActivity chatWithBob(boolean bobOnline) throws Exception {
        // Logs the app in and keeps the contact list for later account switches.
        contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Waits until the app is online and holds the buddy's record under his name; with
        // bobOnline it also needs status 10 and the mobile flag that his raw login produces.
        StartChainTest.await(() -> {
            BuddyRecord b = UICore.core().getBuddyRecordUseUin(BOB);
            return OffLineModeController.instance().isOnLine() && b != null && "Bob".equals(b.getName())
                    && (!bobOnline || b.getOnlineStatus() == 10 && b.isMobileUser());
        });
        // The extras id and type 0 open the one-to-one chat with the buddy; the window is built
        // directly instead of through the contact list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class).putExtra("id", BOB).putExtra("type", 0);
        return Robolectric.buildActivity(ChatWindowsActivity.class, open).setup().get();
    }

    /** Picture button, browse, the gallery's answer, ImageLooker showing the picture, send. */
    private void pickAndSend(ChatWindowsActivity chat, File jpeg) throws Exception {
        // The picture button opens a dialog whose browse button starts the gallery for result.
        chat.findViewById(R.id.send_pic_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonBrowse).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery request by hand with the file's URI; the chat window then starts
        // ImageLooker for it.
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Intent look = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageLooker looker = Robolectric.buildActivity(ImageLooker.class, look).setup().get();
        assertLooks(looker, Files.readAllBytes(jpeg.toPath()));
        looker.findViewById(R.id.send).performClick();
        // Hands ImageLooker's result code and intent back to the chat window, which goes on to
        // send the picture.
        shadowOf(chat).receiveResult(look, shadowOf(looker).getResultCode(), shadowOf(looker).getResultIntent());
    }

    /** ImageLooker shows the picture with its size in pixels and kilobytes. */
    private static void assertLooks(ImageLooker looker, byte[] pic) throws Exception {
        TextView size = (TextView) looker.findViewById(R.id.TextView_Size);
        // The size text is filled in the background, so waiting for it means the picture has been
        // read.
        StartChainTest.await(() -> size.getText().length() > 0);
        BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(pic));
        assertEquals("图片尺寸:" + img.getWidth() + " x " + img.getHeight(),
                ((TextView) looker.findViewById(R.id.TextView_LW)).getText().toString());
        // Kilobytes rounded to two decimals: 51,300 bytes gives 50.0977, times 100 is 5009.77,
        // rounded 5010, divided by 100 is 50.1, so 50.1KB.
        assertEquals("图片大小:" + Math.round(pic.length / 1024f * 100) / 100f + "KB", size.getText().toString());
    }

    /**
     * Reads the model behind the adapter's last item rather than its view, so it works before the
     * row is laid out; that item must carry a send/receive file model.
     */
    private static FileMsg lastFile(ChatWindowsActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.MessageList);
        MessageItem item = (MessageItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        return item.getSendRevFileDataModel()[0].getFileMsg();
    }

    /** The last row as the list shows it. */
    private static View lastRow(ChatWindowsActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.MessageList);
        // Runs pending main-thread work so the list lays out its newest rows before its children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the list has no children, which the callers' await conditions treat as not
        // ready.
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The row drawn as the screen draws it: its links follow its state then. */
    private static View drawn(View row) {
        // Drawing into an off-screen bitmap of the row's size runs its draw path; the row needs a
        // non-zero size, since createBitmap rejects zero.
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
        return row;
    }

    /**
     * Polls until the last row's state label shows exactly this text, then returns a freshly read
     * last row.
     */
    private static View rowShowing(ChatWindowsActivity chat, String state) throws InterruptedException {
        View[] row = new View[1];
        StartChainTest.await(() -> (row[0] = lastRow(chat)) != null
                && state.equals(((TextView) row[0].findViewById(R.id.transceiver_state)).getText().toString()));
        return lastRow(chat);
    }

    /** The last row once its picture is done: the picture itself in place of the state. */
    private static View rowInState(ChatWindowsActivity chat, int state) throws InterruptedException {
        View[] row = new View[1];
        // Needs both the model's state and the hidden label, because the view can lag behind the
        // model.
        StartChainTest.await(() -> lastFile(chat).getState() == state && (row[0] = lastRow(chat)) != null
                && row[0].findViewById(R.id.transceiver_state).getVisibility() == View.GONE);
        return row[0];
    }

    /** A noisy JPEG of at least kb kilobytes in the gallery's folder. */
    private static File jpeg(int kb, String name) throws IOException {
        // Seeding with the name's hash makes each named picture identical on every run.
        Random random = new Random(name.hashCode());
        // Grows a 4:3 image by 8 pixels a side, from 64 x 48 upward, until its JPEG reaches kb
        // kilobytes; random noise compresses poorly, so the size rises with the area and the loop
        // ends.
        for (int side = 64;; side += 8) {
            BufferedImage img = new BufferedImage(side, side * 3 / 4, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < img.getWidth(); x++)
                for (int y = 0; y < img.getHeight(); y++)
                    img.setRGB(x, y, random.nextInt());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            if (out.size() >= kb * 1024) {
                // Written only once large enough, under DCIM on external storage, creating the
                // folder if needed.
                File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), out.toByteArray());
                return f;
            }
        }
    }

    // ---------------------------------------------------------------- Bob's raw connection

    /** Bob logs in; then what he gets is read as it comes, while the app runs on. */
    private void bobLogsIn() throws IOException {
        bob = ChatWindowTest.connect();
        // Logs the buddy in on the raw socket and returns the input stream that the reader thread
        // then owns.
        DataInputStream in = ChatWindowTest.logsIn(bob, BOB, "bob123", pkger);
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] head = new byte[3];
                    // The length at bytes 1 and 2 counts the whole package including these three
                    // bytes, so they are copied in and length minus three bytes follow; the mask
                    // reads it unsigned, up to 65535.
                    in.readFully(head);
                    byte[] pkg = new byte[PkgTools.getShortData(head, 1) & 0xffff];
                    System.arraycopy(head, 0, pkg, 0, 3);
                    in.readFully(pkg, 3, pkg.length - 3);
                    ImMsg msg = pkger.analyzePkg(pkg, pkger.decryptBody(pkg));
                    // Packages analyzePkg cannot turn into a message come back null and are
                    // dropped.
                    if (msg != null)
                        bobGot.add(msg);
                }
            } catch (IOException e) {
                // closed
            }
        });
        // A daemon, so a reader still blocked on the socket never keeps the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    /** The next message of the command (and CC command, for 101) that Bob gets. */
    private ImMsg next(int cmd, int ccCmd) throws InterruptedException {
        // The array lets the polling lambda hand back the match; every non-matching message it
        // polls is lost, so callers must ask in arrival order.
        ImMsg[] got = new ImMsg[1];
        StartChainTest.await(() -> {
            // Only command 101 is also matched on its CC sub-command; for any other command ccCmd
            // is ignored.
            while ((got[0] = bobGot.poll()) != null)
                if (got[0].getCmd() == cmd && (cmd != 101 || ((CCHead) got[0]).ccSubCmd == ccCmd))
                    return true;
            return false;
        });
        return got[0];
    }

    private ImMsg cc(int cmd) throws InterruptedException {
        // CC messages travel as command 101, told apart by their sub-command.
        return next(101, cmd);
    }

    private void sendCC(int cmd, byte[] body) throws IOException {
        CCHead head = new CCHead();
        // The head takes seq before makeC2CMsgPkg advances it, so head and package share one
        // number.
        head.initCCHead(BOB, ALICE, (short) cmd, seq);
        ByteArrayOutputStream cc = new ByteArrayOutputStream();
        cc.write(head.toByte());
        cc.write(body);
        // The CC length is passed as a short, which caps head plus body at 32767 bytes.
        bob.getOutputStream().write(pkger.makeC2CMsgPkg(BOB, seq++, ALICE, (short) cc.size(), cc.toByteArray()));
    }

    /**
     * Writes the type-specific fields of an interaction; each test passes a lambda.
     */
    interface Fields {
        void write(DataOutputStream out) throws IOException;
    }

    /** A file interaction (181) body: 5 reserved bytes, action 1, the interaction type, its fields. */
    private static byte[] interaction(int type, Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[5]);
        // The action 1 as a two-byte big-endian value, then the type in one byte.
        out.writeShort(1);
        out.writeByte(type);
        fields.write(out);
        return bytes.toByteArray();
    }

    /**
     * Sends a prepared package and waits for the buddy's next command-144 reply; ccCmd 0 is
     * ignored because next checks sub-commands only for 101.
     */
    private OfflineFileMsg request(byte[] pkg) throws Exception {
        bob.getOutputStream().write(pkg);
        return (OfflineFileMsg) next(144, 0);
    }

    /** Bob's upload of a picture for Alice: signature, store, the POST, the whole file reported. */
    private byte[] upload(byte[] pic, byte[] md5, String name) throws Exception {
        // Asks for an upload signature; its sSig is passed twice into the upload request.
        OfflineFileMsg sig = request(pkger.makeGetOfflineFileSigPkg(BOB, ALICE, 0, 0, seq++));
        OfflineFileMsg store = request(pkger.makeApplyUploadOfflineFilePkg(BOB, seq++, 0, sig.sSig, sig.sSig, (short) 0,
                pic.length, name, md5, md5, "C:\\"));
        // The MD5 in hex serves as both filekey and bmd5 in the upload URL.
        String key = PkgTools.toHexStr(md5);
        // The upload goes to the host in the store reply's dwIp, with its check key in hex as
        // ukey.
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + PkgTools.int2IP(store.dwIp) + "/?ver=1223&ukey="
                + PkgTools.toHexStr(store.sCheckKey) + "&filekey=" + key + "&filesize=" + pic.length + "&bmd5=" + key)
                .openConnection();
        post.setRequestMethod("POST");
        // A range from byte 0 posts the whole file in one request.
        post.setRequestProperty("Range", "bytes=0-");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(pic);
        }
        // The test requires a return code of 0; reading the header also completes the request.
        assertEquals("0", post.getHeaderField("User-ReturnCode"));
        // Reporting state 0 with the stored UUID must answer dwResult 0 before the app is told of
        // the upload.
        assertEquals(0, request(pkger.makeSetOfflineFileStatePkg(BOB, seq++, (byte) 0, ALICE, (short) store.sUuid.length,
                store.sUuid)).dwResult);
        return store.sUuid;
    }

    /** What Bob downloads of a picture sent to him: the 144/3 answer's address, then a GET. */
    private byte[] fetch(byte[] uuid) throws Exception {
        // Queries one file by its UUID and uses the first info entry for the download host and
        // key.
        OfflineFileInfo file = request(pkger.makeQuerySingleOfflineFilePkg(BOB, seq++, uuid)).stFileInfoN[0];
        HttpURLConnection get = (HttpURLConnection) new URL("http://" + PkgTools.int2IP(file.dwIp) + "/?ver=1223&rkey="
                + PkgTools.toHexStr(file.sUrl)).openConnection();
        get.setRequestProperty("Range", "bytes=0-");
        // The ranged GET must answer 206.
        assertEquals(206, get.getResponseCode());
        return get.getInputStream().readAllBytes();
    }
}
