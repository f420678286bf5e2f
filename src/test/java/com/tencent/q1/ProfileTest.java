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
import org.robolectric.annotation.Config;

/** One's own details and a buddy's, as the IM server stand-in gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartChainTest.App.class)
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
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        StartChainTest.await(() -> OffLineModeController.instance().isOnLine());

        // as the settings screen opens one's own details
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), ShowMyUserInfo.class).putExtra("uin", UICore.core().getSelfUin());
        ShowMyUserInfo my = Robolectric.buildActivity(ShowMyUserInfo.class, mine).setup().get();
        TextView title = (TextView) my.findViewById(R.id.setting_manager_title);
        StartChainTest.await(() -> "Alice的资料".equals(title.getText().toString()));
        ExpandableListAdapter basic = ((ExpandableListView) my.findViewById(R.id.my_detial_list)).getExpandableListAdapter();
        assertEquals("10001 Alice 女 25", value(basic.getChild(0, 0)) + " " + value(basic.getChild(0, 1)) + " "
                + value(basic.getChild(0, 4)) + " " + value(basic.getChild(0, 6)));

        Intent bobs = new Intent(RuntimeEnvironment.getApplication(), ShowUserInfo.class).putExtra("uin", 10002L);
        ShowUserInfo info = Robolectric.buildActivity(ShowUserInfo.class, bobs).setup().get();
        ListAdapter rows = ((ListView) ((ViewGroup) info.findViewById(R.id.include01).findViewById(R.id.LinearLayout02)).getChildAt(0)).getAdapter();
        StartChainTest.await(() -> rows.getCount() > 6 && "Out fishing".equals(value(rows.getItem(2))));
        assertEquals("10002 Bob 男 30", value(rows.getItem(0)) + " " + value(rows.getItem(1)) + " "
                + value(rows.getItem(4)) + " " + value(rows.getItem(6)));
    }

    private static Object value(Object row) {
        return ((Map<?, ?>) row).get("value");
    }
}
