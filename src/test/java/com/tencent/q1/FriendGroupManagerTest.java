/*
 * Starts an ImServer for each test and logs Alice in. The test then goes from the main screen's
 * default menu to the settings screen and on to its group manager. There it adds, renames and
 * deletes a group, then drags one to a new position and confirms saving on the way back. After
 * each step it polls the server's record of Alice's categories, read by reflection, until it
 * matches.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.q1.widget.QqDialog;

import imserver.ImServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Buddy groups managed from the settings screen: add, rename, delete and drag to a new order, each kept by the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupManagerTest {
    private ImServer server;
    private ListView list;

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

    /** Alice's categories on the server, number to name, in their order. */
    private Map<Integer, String> categories() {
        // Reads the server's private accounts map and, for 10001, its categories map in key order.
        Map<Long, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        return ReflectionHelpers.getField(accounts.get(10001L), "categories");
    }

    private View row(int position) {
        // Idling first applies any pending layout, so the position is an index among the visible
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private void typeAndConfirm(String text) throws InterruptedException {
        // The newest dialog takes the typed name in its group_name field; OK confirms it.
        QqDialog dialog = StartChainTest.latestDialog();
        ((EditText) dialog.findViewById(R.id.group_name)).setText(text);
        dialog.findViewById(R.id.qq_dialog_ok_btn_id).performClick();
    }

    private void touch(int action, View at) {
        View handle = at.findViewById(R.id.name);
        // The touch lands at x 10, halfway down the row's name view, where the drag is taken.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, at.getTop() + handle.getBottom() / 2, 0));
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndReordered() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine() && "Work".equals(UICore.core().getGroupName(2)));
        StartChainTest.defaultMenu(contacts, 0);
        SettingManagerActivity settings = (SettingManagerActivity) StartChainTest.next(contacts);
        settings.findViewById(R.id.friend_group_manager).performClick();
        FriendGroupManagerListActivity groups = (FriendGroupManagerListActivity) StartChainTest.next(settings);
        list = (ListView) groups.findViewById(R.id.frind_group_list);
        assertEquals("Work", ((TextView) row(1).findViewById(R.id.name)).getText().toString());

        groups.findViewById(R.id.friend_group_list_add_group).performClick();
        typeAndConfirm("School");
        // The new group is kept as category 3, and the list grows to three rows.
        StartChainTest.await(() -> "School".equals(categories().get(3)) && list.getCount() == 3);

        // The row is clicked before its rename button is used.
        row(2).performClick();
        row(2).findViewById(R.id.group_manager_rename).performClick();
        typeAndConfirm("Classmates");
        StartChainTest.await(() -> "Classmates".equals(categories().get(3)) && "Classmates".equals(UICore.core().getGroupName(3)));

        row(0).performClick();
        row(0).findViewById(R.id.group_manager_delete).performClick();
        StartChainTest.latestDialog().getOkBtn().performClick();
        // Deleting row 0 removes category 1 on the server and leaves two rows.
        StartChainTest.await(() -> !categories().containsKey(1) && list.getCount() == 2);

        // Classmates dragged by its name above Work, then the new order saved on the way back
        row(1).performClick();
        // Down on Classmates, moved to the first row's position, then released there.
        touch(MotionEvent.ACTION_DOWN, row(1));
        touch(MotionEvent.ACTION_MOVE, row(0));
        touch(MotionEvent.ACTION_UP, row(0));
        assertEquals("Classmates", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        groups.findViewById(R.id.back_btn_id).performClick();
        // Leaving asks whether to save the new order; OK saves it.
        StartChainTest.latestDialog().getOkBtn().performClick();
        // Category 0 is not a row in this list but stays first on the server; after it come
        // Classmates (3), then Work (2).
        StartChainTest.await(() -> new ArrayList<>(categories().keySet()).equals(Arrays.asList(0, 3, 2)) && groups.isFinishing());
    }
}
