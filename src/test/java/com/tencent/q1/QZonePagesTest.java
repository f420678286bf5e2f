/*
 * Robolectric tests drive the social tab through the blog, message-board, photo-comment, album,
 * mood-publishing, app-centre and profile-card screens against the local servers that
 * StartChainTest hosts. Each test opens the tab as account 10001 through
 * QZoneFeedListViewTest.socialTab. It then waits for a feed with feed(), opens it with a simulated
 * item click, and types replies. StartChainTest.await polls until the server's answer is rendered.
 * Screens the tab starts are built by StartChainTest.next, and returnTo plays their result back
 * the way the system would.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cannon.Photo;
import cannon.PhotoCmt;
import cannon.PhotoReply;

import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.stGetOffInfoC2S;
import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.qzone.QZoneActivity;
import com.tencent.qzone.QZoneAppActivity;
import com.tencent.qzone.QZonePhotoCommentActivity;
import com.tencent.qzone.QZonePhotoReplyActivity;
import com.tencent.qzone.QZonePublishMoodActivity;
import com.tencent.qzone.QZoneSinglePhotoActivity;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneViewFeed;
import com.tencent.qzone.view.component.ViewGroupBarFacade;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The social pages beyond the feed home and moods, from the social tab against the social-page
 * stand-in: blogs, the message board, albums and photos, publishing, the app centre, the profile card.
 */
@RunWith(RobolectricTestRunner.class)
public class QZonePagesTest {
    /**
     * A plain instance whose host() and stop() this class calls from its own setup and teardown,
     * so the IM server, HTTP front and bound services come up and go down for each test just as in
     * StartChainTest.
     */
    private final StartChainTest chain = new StartChainTest();

    @Before
    public void host() throws IOException {
        // Runs before chain.host(), so this reset is done before this test's servers and service
        // bindings are created.
        QZoneFeedListViewTest.resetSocialPages();
        chain.host();
        // Robolectric's Gallery reports a selection before it has one (-1); a device does not.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stop() throws IOException {
        // Cleared before the chain stops, so later test classes in the same JVM get Robolectric's
        // default Gallery selection again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        chain.stop();
    }

    /**
     * For rows built from an adapter and for cards; a view that is missing or is not a TextView
     * throws rather than returning a value.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on a whole screen; it throws if the id is absent.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether a progress toast with the text is up. */
    private static boolean showing(String text) {
        // Robolectric adds toasts and similar windows to its window manager, so every added window
        // is searched for TextView01 and its text is compared; false when no window matches.
        WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View progress = v.findViewById(R.id.TextView01);
            if (progress instanceof TextView && text.equals(((TextView) progress).getText().toString()))
                return true;
        }
        return false;
    }

    /** User name and text of a comment row. */
    private static String comment(View row) {
        // For example, user name "Alice" and comment "Looks fun" give "Alice Looks fun", the form
        // the assertions compare.
        return text(row, R.id.TextViewUserName) + " " + text(row, R.id.TextViewComment);
    }

    private static String commentRow(ListView list, int position) {
        // Builds the row straight from the adapter with no recycled view, so it works whether or
        // not the list has laid that position out.
        return comment(list.getAdapter().getView(position, null, list));
    }

    private static ListView comments(Activity screen) {
        return (ListView) screen.findViewById(R.id.ListViewComments);
    }

    private static void reply(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.replyInput)).setText(text);
        // The text is set before the click because the send handler reads whatever the input holds
        // when it is tapped.
        screen.findViewById(R.id.replayButton).performClick();
    }

    /** Waits for the feed home to list a feed that matches, and gives its position. */
    private static int feed(QZoneActivity tab, Predicate<QZoneViewFeed> match) throws InterruptedException {
        // A one-element array lets the lambda hand the position out, since captured locals must be
        // effectively final.
        int[] found = { -1 };
        StartChainTest.await(() -> {
            ListView list = (ListView) tab.findViewById(R.id.ListViewFeeds);
            // The null check covers the list not being inflated yet; on a match the position is
            // stored and the lambda returns true, because i is never negative.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object f = list.getItemAtPosition(i);
                if (f instanceof QZoneViewFeed && match.test((QZoneViewFeed) f))
                    return (found[0] = i) >= 0;
            }
            return false;
        });
        // await throws AssertionError on timeout, so a returned value is always a real position,
        // never the initial -1.
        return found[0];
    }

    private static View openFeed(QZoneActivity tab, Predicate<QZoneViewFeed> match) throws InterruptedException {
        int position = feed(tab, match);
        ListView list = (ListView) tab.findViewById(R.id.ListViewFeeds);
        // The row is built for that position and clicked with the position as both position and
        // id, which fires the list's item listener as a tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    /** What the system does when a screen the tab started finishes: it pauses, the tab gets its result and resumes. */
    private static void returnTo(QZoneActivity tab, int request, Activity finished) throws InterruptedException {
        // Waits until the screen has called finish(); then it pauses, its result code and intent
        // go to the tab under the given request code, and the tab resumes, in the order the system
        // uses.
        StartChainTest.await(finished::isFinishing);
        new Instrumentation().callActivityOnPause(finished);
        shadowOf(tab).callOnActivityResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        new Instrumentation().callActivityOnResume(tab);
    }

    @Test
    public void aBlogShowsTitleBodyAndCommentsAndTakesCommentsAndReplies() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        openFeed(tab, f -> f.getmBlogFeed() != null && f.getmBlogFeed().blogid == 501);

        // The blog view is inflated after the click, so the container is awaited before the cast.
        StartChainTest.await(() -> tab.findViewById(R.id.LinearLayoutListView) != null);
        ViewGroup list = (ViewGroup) tab.findViewById(R.id.LinearLayoutListView);
        // the header, then one comment
        StartChainTest.await(() -> list.getChildCount() == 2 && "Fishing trip".equals(text(tab, R.id.TextViewTitle)));
        // Two children are expected: the header and one comment.
        WebView body = (WebView) tab.findViewById(R.id.webViewBlogFeed);
        // The body is loaded with loadDataWithBaseURL, so the test checks the tail of the data
        // Robolectric recorded.
        StartChainTest.await(() -> shadowOf(body).getLastLoadDataWithBaseURL().data.endsWith("until the sun went down."));
        assertEquals("Alice Looks fun", comment(list.getChildAt(1)));
        // the header under the title gives the author's profile once it is held
        TextView author = ReflectionHelpers.getField(ReflectionHelpers.getField(tab, "mBlogFeedView"), "txtUserInfo");
        StartChainTest.await(() -> author.getText().toString().startsWith("Bob\n男  30岁"));

        reply(tab, "Lovely");
        // The reply is appended as a third child once the server has it.
        StartChainTest.await(() -> list.getChildCount() == 3 && "Alice Lovely".equals(comment(list.getChildAt(2))));
        QZoneFeedListViewTest.settled();

        // Tapping the first comment opens its replies in the tab; that comment shows in
        // TextViewMood and Bob's existing reply is row 1.
        list.getChildAt(1).performClick();
        StartChainTest.await(() -> comments(tab) != null && comments(tab).getAdapter().getCount() == 2
                && "Bob Come along next time".equals(commentRow(comments(tab), 1)));
        // \W* allows any separator or line break between the name and the text.
        assertTrue(text(tab, R.id.TextViewMood).matches("Alice\\W*Looks fun"));
        reply(tab, "Count me in");
        StartChainTest.await(() -> comments(tab).getAdapter().getCount() == 3
                && "Alice Count me in".equals(commentRow(comments(tab), 2)));
    }

    @Test
    public void aBoardMessageTakesAReplyAndBackReturnsToTheFeed() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        openFeed(tab, f -> f.getmMessageFeed() != null && f.getmMessageFeed().msgid == 701);

        // Message 701 opens with its text in TextViewMood and one comment row.
        StartChainTest.await(() -> comments(tab) != null && "Happy birthday Alice".equals(text(tab, R.id.TextViewMood)));
        assertEquals(1, comments(tab).getAdapter().getCount());
        reply(tab, "Thank you Bob");
        StartChainTest.await(() -> comments(tab).getAdapter().getCount() == 2
                && "Alice Thank you Bob".equals(commentRow(comments(tab), 1)));

        // The back key goes straight to the tab's onKeyDown; finding message 701 again shows the
        // feed list is back.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        feed(tab, f -> f.getmMessageFeed() != null && f.getmMessageFeed().msgid == 701);
    }

    @Test
    public void aRepliedMessageAndAPhotoCommentFromTheFeedTakeReplies() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        // The progress toast text; showing() uses it to wait until a send has finished.
        String waiting = tab.getString(R.string.refresh_wating);
        // my message on Carol's board, which she answered, opens with its replies
        openFeed(tab, f -> f.getmMessageFeed() != null && f.getmMessageFeed().msgid == 702);
        StartChainTest.await(() -> comments(tab) != null && comments(tab).getAdapter().getCount() == 2);
        reply(tab, "Bring the cake");
        // The wait also needs the progress toast to be gone, so the send counts only once the tab
        // has stopped waiting.
        StartChainTest.await(() -> !showing(waiting) && comments(tab).getAdapter().getCount() == 3
                && "Alice Bring the cake".equals(commentRow(comments(tab), 2)));

        // Bob's comment on my photo, from the feeds about me, takes one reply after another
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waits for any feed, so the home list is showing before unreadcnt is tapped.
        feed(tab, f -> true);
        tab.findViewById(R.id.unreadcnt).performClick();
        openFeed(tab, f -> f.getmPhotoCommentFeed() != null && f.getmPhotoCommentFeed().cmtid == 802);
        StartChainTest.await(() -> comments(tab) != null && "Yum".equals(text(tab, R.id.TextViewMood)));
        // once Bob's profile is held, only the photo's comments fetched again after a reply take the progress away
        TextView commenter = ReflectionHelpers.getField(ReflectionHelpers.getField(tab, "mMoodFeedView"), "txtUserInfo");
        // commenter is another private txtUserInfo, reached through mMoodFeedView.
        StartChainTest.await(() -> "Bob".equals(commenter.getText().toString()));
        reply(tab, "Thanks Bob");
        // The server's stored replies are checked rather than the screen, and in order, so a
        // second reply must be appended, not replace the first.
        StartChainTest.await(() -> !showing(waiting) && "[Thanks Bob]".equals(repliesToYum()));
        reply(tab, "Have another slice");
        StartChainTest.await(() -> !showing(waiting) && "[Thanks Bob, Have another slice]".equals(repliesToYum()));
    }

    /** The replies the social-page stand-in holds to Bob's comment "Yum" on my photo. */
    @SuppressWarnings("unchecked")
    private static String repliesToYum() {
        // Asks the social server in process, as account 10001, for photo p3 through
        // AlbumServer.getPhoto. It takes the first entry of commentlist and lists its replies'
        // texts; List.toString gives "[Thanks Bob, Have another slice]" for two.
        UniAttribute photo = new UniAttribute();
        photo.put("photoid", "p3");
        List<String> replies = new ArrayList<>();
        for (PhotoReply r : ((List<PhotoCmt>) StartChainTest.social.call(10001, "AlbumServer", "getPhoto", photo).get("commentlist")).get(0).replylist)
            replies.add(r.replycontent);
        return replies.toString();
    }

    @Test
    public void albumsListTheirPhotosWhichTakeCommentsAndReplies() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        feed(tab, f -> true);
        // The album tab is tapped only after a feed is listed, so the tab has finished loading
        // first.
        tab.findViewById(R.id.TextViewTabAlbum).performClick();

        // Exactly one album is expected.
        StartChainTest.await(() -> tab.findViewById(R.id.albumList) != null
                && ((ListView) tab.findViewById(R.id.albumList)).getAdapter().getCount() == 1);
        ListView albums = (ListView) tab.findViewById(R.id.albumList);
        View album = albums.getAdapter().getView(0, null, albums);
        // The name and the count are joined, so album "Food" holding one photo reads "Food 1".
        assertEquals("Food 1", text(album, R.id.albumName) + " " + text(album, R.id.albumNumber));
        albums.performItemClick(album, 0, 0);

        // The album click starts QZoneSinglePhotoActivity; next() builds it from the intent the
        // tab started.
        QZoneSinglePhotoActivity photos = (QZoneSinglePhotoActivity) StartChainTest.next(tab);
        Gallery gallery = (Gallery) photos.findViewById(R.id.photogallery);
        // A selected item exists only because host() turned on the real spinner selection.
        StartChainTest.await(() -> gallery.getAdapter().getCount() == 1 && gallery.getSelectedItem() != null);
        assertEquals("Lemon cake", ((Photo) gallery.getSelectedItem()).title);
        // The bar sits in the private barFacade field; its view at index 1 is the button that
        // starts the photo comment screen.
        ReflectionHelpers.<ViewGroupBarFacade>getField(photos, "barFacade").getView(1).getView().performClick();

        QZonePhotoCommentActivity photoComments = (QZonePhotoCommentActivity) StartChainTest.next(photos);
        ListView list = comments(photoComments);
        // the photo header, then the comments
        StartChainTest.await(() -> list.getAdapter().getCount() == 2 && "Bob Yum".equals(commentRow(list, 1)));
        reply(photoComments, "My best one");
        StartChainTest.await(() -> list.getAdapter().getCount() == 3 && "Alice My best one".equals(commentRow(list, 2)));

        // Tapping Bob's comment row starts the reply screen for that comment.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        QZonePhotoReplyActivity replies = (QZonePhotoReplyActivity) StartChainTest.next(photoComments);
        // The reply screen shows Bob's comment; \W* allows any separator.
        assertTrue(text(replies, R.id.TextViewMood).matches("Bob\\W*Yum"));
        reply(replies, "Thanks Bob");
        StartChainTest.await(() -> comments(replies).getAdapter().getCount() == 2
                && "Alice Thanks Bob".equals(commentRow(comments(replies), 1)));
    }

    @Test
    public void aPublishedMoodAndPhotoReachTheFeedHomeTheSignatureAndTheAlbum() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        feed(tab, f -> true);
        tab.findViewById(R.id.to_shuoshuo).performClick();
        QZonePublishMoodActivity publish = (QZonePublishMoodActivity) StartChainTest.next(tab);
        View ok = publish.findViewById(R.id.ok);
        EditText entry = (EditText) publish.findViewById(R.id.entry);
        // Text that is only whitespace leaves the send button disabled.
        entry.setText("   ");
        assertFalse(ok.isEnabled());
        // Both toggles are switched before sending; the signature result is checked next, and the
        // blog toggle is checked again on the photo screen.
        publish.findViewById(R.id.synchronize_signature).performClick();
        publish.findViewById(R.id.synchronize_blog).performClick();
        entry.setText("Off to the lake");
        ok.performClick();
        // The publish screen was started with request code 100, so its result goes back under that
        // code.
        returnTo(tab, 100, publish);
        feed(tab, f -> f.getmMoodFeed() != null && "Off to the lake".equals(f.getmMoodFeed().content));
        // The signature sync changes the self offline info in UICore to the mood text.
        assertEquals("Off to the lake", UICore.core().getSelfOffInfo());
        // the social-page server passed it on to the IM server: Bob, a buddy, gets it when he asks for Alice's signature
        ImMsgPkger pkger = new ImMsgPkger();
        try (Socket bob = ChatWindowTest.connect()) {
            // Bob logs in as 10002 on a second socket, using his own packer and stream.
            DataInputStream in = ChatWindowTest.logsIn(bob, 10002, "bob123", pkger);
            stGetOffInfoC2S ask = new stGetOffInfoC2S();
            ask.cSubCmd = 3;
            // Asks about one account, to match the single-element dwUinBody and dwSeq arrays.
            ask.wUinNum = 1;
            ask.dwUinBody = new long[] { 10001 };
            ask.dwSeq = new long[1];
            bob.getOutputStream().write(pkger.makeGetOffInfoPkg(10002, (short) 3, ask));
            // Bob's stream is read until the offline-info echo arrives; its first status must be
            // Alice's new mood.
            assertEquals("Off to the lake", ((GetOffInfoEchoMsg) ChatWindowTest.await(pkger, in, 106)).sOfflineStatus[0]);
        }

        // a picture from the gallery: the upload puts it into my album
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An 8x8 PNG is written to the cache directory to be the picked file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tab.findViewById(R.id.send_pic_button).performClick();
        Intent[] pick = new Intent[1];
        // The picture button starts a GET_CONTENT chooser. next() cannot build an implicit intent,
        // so it is read here.
        StartChainTest.await(() -> (pick[0] = shadowOf(tab).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_GET_CONTENT, pick[0].getAction());
        // The pick is returned as request 605 with the file's URI, and the tab then starts a new
        // publish screen that carries the picture.
        shadowOf(tab).callOnActivityResult(605, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        QZonePublishMoodActivity withPhoto = (QZonePublishMoodActivity) StartChainTest.next(tab);
        assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.preview).getVisibility());
        // the toggles are kept
        assertEquals(R.drawable.synchronize_blog_enable,
                shadowOf(((ImageView) withPhoto.findViewById(R.id.synchronize_blog)).getDrawable()).getCreatedFromResId());
        // without a card the post stops at a warning, and the sending indicator goes away
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        withPhoto.findViewById(R.id.ok).performClick();
        // Runs the toast and the hiding of the sending indicator that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withPhoto.getString(R.string.nosdcard), SessionTest.lastQqToast());
        assertFalse(showing(withPhoto.getString(R.string.sSending)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        withPhoto.findViewById(R.id.ok).performClick();
        // Storage is back, so this send goes through, and its result returns under request code
        // 100.
        returnTo(tab, 100, withPhoto);
        // Opening the upload feed starts the photo screen for that album.
        openFeed(tab, f -> f.getmPhotoUpLoadFeed() != null);

        QZoneSinglePhotoActivity photos = (QZoneSinglePhotoActivity) StartChainTest.next(tab);
        Gallery gallery = (Gallery) photos.findViewById(R.id.photogallery);
        // the album Food held one photo
        StartChainTest.await(() -> gallery.getAdapter().getCount() == 2);
    }

    @Test
    public void theAppCentreListsItsAppsAndOpensOneWithTheSession() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        feed(tab, f -> true);
        tab.findViewById(R.id.TextViewTabAlbum).performClick();
        // The album view with its button bar is inflated after the tap, so it is awaited.
        StartChainTest.await(() -> tab.findViewById(R.id.btnBar) != null);
        // The bar belongs to the private mAlbumView; its view at index 2 starts the app centre.
        ReflectionHelpers.<ViewGroupBarFacade>getField(ReflectionHelpers.getField(tab, "mAlbumView"), "barFacade")
                .getView(2).getView().performClick();

        QZoneAppActivity apps = (QZoneAppActivity) StartChainTest.next(tab);
        ListView list = (ListView) apps.findViewById(R.id.AppViewList);
        // The list shows eight apps, and the first is the one opened below.
        assertEquals(8, list.getAdapter().getCount());
        View farm = list.getAdapter().getView(0, null, list);
        assertEquals("农场", text(farm, R.id.TextViewAppname));
        list.performItemClick(farm, 0, 0);
        WebView web = (WebView) apps.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The loaded URL must end with the app id, the account and the current session id from
        // QZoneCheckData.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("appid=353&B_UID=10001&sid=" + QZoneCheckData.getInstance().getSid()));
    }

    @Test
    public void aTappedPortraitShowsTheAuthorsProfileCard() throws Exception {
        QZoneActivity tab = QZoneFeedListViewTest.socialTab("10001", "alice123");
        ListView list = (ListView) tab.findViewById(R.id.ListViewFeeds);
        // The row for blog 501 is built from the adapter at the position feed() found.
        View row = list.getAdapter().getView(feed(tab, f -> f.getmBlogFeed() != null && f.getmBlogFeed().blogid == 501), null, list);
        // the first tap asks for the profile, which the card shows once it is held
        row.findViewById(R.id.ImageViewUserIcon).performClick();
        // Each poll taps the portrait again until the profile card has a parent and is visible,
        // since the card appears only on a tap after the profile is held.
        StartChainTest.await(() -> {
            row.findViewById(R.id.ImageViewUserIcon).performClick();
            return tab.getProfileView().getParent() != null && tab.getProfileView().getVisibility() == View.VISIBLE;
        });
        ViewGroup card = tab.getProfileView();
        // Runs of spaces collapse to one, so padding inside the labels does not change the
        // comparison.
        assertEquals("昵称 Bob|性别 男|年龄 30|生日 1995-09-03", (text(card, R.id.profileName) + "|" + text(card, R.id.profileSex) + "|"
                + text(card, R.id.profileAge) + "|" + text(card, R.id.profileBirth)).replaceAll(" +", " "));
    }
}
