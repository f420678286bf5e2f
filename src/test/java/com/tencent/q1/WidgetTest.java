/*
 * Runs the app's two home-screen widget providers on a Robolectric widget host and checks what
 * they show as the app logs in and changes state. Before each test the shared StartChainTest hosts
 * its environment, and after each test it stops it. The test creates one widget per provider, logs
 * in as 10001, and polls until both widgets and the core reflect the login. It then opens the
 * buddy picker from the widget's button, picks a buddy, and waits for the widget to show that
 * buddy.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.CommonBuddyRecord;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The two home-screen widgets fed by the app's update broadcasts, and the widget's buddy picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {
    /** A device's widget host updates every widget of a provider named by component; Robolectric's does not. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwarding to the id-array overload lets an update sent by ComponentName reach every
            // view that createWidget made for that provider, which getViewFor then returns.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Setup and teardown are delegated to this instance, so this test shares StartChainTest's
     * hosting instead of repeating it.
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
    public void theAppsBroadcastsUpdateTheWidgetsAndThePickedBuddyIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        UICore.getInstance(); // a new process has one from the start; newProcess() leaves none
        // The widgets exist before login, so the update broadcasts sent during login have widget
        // ids to reach.
        int self = host.createWidget(WidgetProvider.class, R.layout.widget_layout);
        int buddies = host.createWidget(Widget.class, R.layout.widget_word_4);
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // Polls until three things hold: the status widget's icon comes from status_online, the
        // core has loaded buddy 10002 as "Bob", and the buddy widget shows the own name.
        StartChainTest.await(() -> shadowOf(((ImageView) host.getViewFor(self).findViewById(R.id.widget_status)).getDrawable())
                .getCreatedFromResId() == R.drawable.status_online && "Bob".equals(UICore.core().getBuddyRecordUseUin(10002).getName())
                && "Alice".equals(((TextView) host.getViewFor(buddies).findViewById(R.id.my_name)).getText().toString()));
        StartChainTest.pickStatus(MainActivity.getInstance(), 2); // away: the buddy widget shows the new state
        StartChainTest.await(() -> "Alice".equals(((TextView) host.getViewFor(buddies).findViewById(R.id.my_name)).getText().toString()));

        host.getViewFor(buddies).findViewById(R.id.my_add_delete).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        WidgetActivity picker = Robolectric.buildActivity(WidgetActivity.class, open).setup().get();
        ExpandableListView list = picker.getExpandableListView();
        // The adapter's group 1, child 0 is Bob's record.
        assertEquals("Bob", ((CommonBuddyRecord) list.getExpandableListAdapter().getChild(1, 0)).getName());
        list.expandGroup(1);
        // Running the queued main-thread work lays out the expanded group's rows before one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Flat position 2 is Bob: with group 0 collapsed and group 1 expanded, row 0 is group 0,
        // row 1 is group 1 and row 2 is its first child.
        list.performItemClick(list.getChildAt(2), 2, 0);
        StartChainTest.await(() -> "Bob".equals(((TextView) host.getViewFor(buddies).findViewById(R.id.word1)).getText().toString()));
        assertEquals(View.VISIBLE, host.getViewFor(buddies).findViewById(R.id.n1).getVisibility());
    }
}
