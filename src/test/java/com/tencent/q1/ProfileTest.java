/*
 * Logs in, waits until the client reports online, and checks two profile pages: the own details
 * reached through settings, and a buddy's page built directly with a uin extra. Both pages fill
 * their rows as replies arrive, so the checks run inside await conditions. The values helper reads
 * each row as a map.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.q1.ui.ShowMyUserInfo;
import com.tencent.q1.ui.ShowUserInfo;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One's own details and a buddy's, as the IM server stand-in gives them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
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
    public void ownAndABuddysDetailsAreListed() throws Exception {
        ContactListActivity contacts = StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine());

        StartChainTest.defaultMenu(contacts, 0);
        SettingManagerActivity settings = (SettingManagerActivity) StartChainTest.next(contacts);
        settings.findViewById(R.id.myDetailItem).performClick();
        ShowMyUserInfo my = (ShowMyUserInfo) StartChainTest.next(settings);
        // Children 0, 1, 4 and 6 of group 0 are the rows compared; the rows between them are not
        // checked.
        ExpandableListAdapter mine = ((ExpandableListView) my.findViewById(R.id.my_detial_list)).getExpandableListAdapter();
        // number, nick, gender, age; the own details may come after the page opens
        StartChainTest.await(() -> "10001 Alice 女 25".equals(values(mine.getChild(0, 0), mine.getChild(0, 1), mine.getChild(0, 4), mine.getChild(0, 6))));
        assertEquals("Alice的资料", ((TextView) my.findViewById(R.id.setting_manager_title)).getText().toString());

        // no screen opens this page; it reads the uin extra
        Intent bobs = new Intent(RuntimeEnvironment.getApplication(), ShowUserInfo.class).putExtra("uin", 10002L);
        // The page is built without a launching screen, so the uin extra in the intent is its only
        // input.
        ShowUserInfo info = Robolectric.buildActivity(ShowUserInfo.class, bobs).setup().get();
        // The buddy rows are in the first child of LinearLayout02 inside include01. The cast fails
        // if that layout puts any other view first.
        ListAdapter rows = ((ListView) ((ViewGroup) info.findViewById(R.id.include01).findViewById(R.id.LinearLayout02)).getChildAt(0)).getAdapter();
        // number, nick, signature, gender, age: the details and the signature are two replies
        StartChainTest.await(() -> rows.getCount() > 6
                && "10002 Bob Out fishing 男 30".equals(values(rows.getItem(0), rows.getItem(1), rows.getItem(2), rows.getItem(4), rows.getItem(6))));
    }

    /**
     * Joins the "value" entry of each row map with single spaces, so four rows give a string such
     * as 10001 Alice 女 25. A row with no "value" key adds the text null, since append of a null
     * Object writes null.
     */
    private static String values(Object... rows) {
        StringBuilder s = new StringBuilder();
        // A separator goes in only once the builder is non-empty, so there is no leading space. An
        // empty first value therefore also drops the space before the second value.
        for (Object row : rows)
            s.append(s.length() > 0 ? " " : "").append(((Map<?, ?>) row).get("value"));
        return s.toString();
    }
}
