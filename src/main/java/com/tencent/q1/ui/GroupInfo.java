/*
 * Displays a group's details in a disabled list and refreshes it once the core reports them.
 * onCreate asks the core for the group's data when the uin extra is positive, renders the list at
 * once with whatever the fields hold, and shows an indefinite loading toast. The update handler,
 * bound in onResume, fills the fields from message code 16, closes the toast and renders again
 * through init. Both back paths close any open toast before finishing, and the canceler is set to
 * null once cancelled.
 */
package com.tencent.q1.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.q1.MainActivity;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.q1.widget.IndefiniteLoadingToastUtils;
import com.tencent.q1.widget.QqListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupInfo extends QqActivity implements View.OnClickListener {
    private final static String tag = "GroupInfo";

    private long uin;
    private long groupid;
    private long groupCreater;
    private String groupName;
    private String groupNotice;
    private String groupInfo;
    private View.OnClickListener backLis;

    /**
     * Non-null only while the loading toast is up; set back to null after cancel so neither back
     * nor a later message cancels it twice.
     */
    private IndefiniteLoadingToastUtils.Canceler canceler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backLis = new View.OnClickListener() {
            public void onClick(View v) {
                UICore.hapticFeedback(v);
                if (canceler != null) {
                    canceler.cancel();
                    canceler = null;
                }
                finish();
            }
        };
        View content = generateQqAppContent(
                -1, null,
                R.layout.info_show_group_for_pad, null,
                -1, generateQqView_BackBar(backLis));
        setContentView(content);
        uin = getIntent().getLongExtra("uin", -1);
        groupid = getIntent().getLongExtra("groupid", -1);
        // 首先通知core查询群资料,结果由handler回填
        if (uin > 0) UICore.core().getQGroupInfo(uin);

        // This first render runs before any reply, so the group id comes from the extra, the
        // creator row reads 0 and the text fields are still null.
        init();

        canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
    }

    public void onResume() {
        super.onResume();
        UICore.bindHandler(getUpdateHandler());
    }

    /**
     * init UI
     * 初始化UI
     */
    private void init() {
        QqListView list01 = (QqListView) findViewById(R.id.group_detial_list);
        Drawable div = getResources().getDrawable(R.drawable.info_divider);
        list01.setDivider(div);
        list01.setFocusable(false);
        list01.setEnabled(false);

        List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
        addItem(myData, "群号码：", String.valueOf(groupid));
        addItem(myData, "创建人：", String.valueOf(groupCreater));
        addItem(myData, "名称：", groupName);
        addItem(myData, "群内公告：", PkgTools.dealString(groupNotice));
        addItem(myData, "群的简介：", PkgTools.dealString(groupInfo));

        final SimpleAdapter list01Data = new SimpleAdapter(this,
                myData,
                R.layout.qq_info_list_item_2,
                new String[]{"name", "value"},
                new int[]{R.id.TextView01, R.id.TextView02}) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setFocusable(true);
                return v;
            }
        };

        // init runs again on each update, so the old adapter is detached and the previous row
        // views are dropped before the new adapter is set.
        list01.setAdapter(null);
        list01.removeAllViewsInLayout();
        list01.setAdapter(list01Data);
    }
    Handler hUpdate;

    public Handler getUpdateHandler() {
        // Created once and reused, so each onResume binds the same handler; it is built in
        // onResume on the UI thread and handles messages there.
        if (hUpdate == null)
            hUpdate = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every message goes to the main handler first; only code 16 also carries this
                    // screen's group data.
                    MainActivity.getMainHandler().handleMessage(msg);
                    if (msg.what == 16) {
                        Bundle data = msg.getData();
                        uin = data.getLong("uin");
                        groupid = data.getLong("groupid");
                        groupCreater = data.getLong("groupCreater");
                        groupName = data.getString("groupName");
                        groupNotice = data.getString("groupNotice");
                        groupInfo = data.getString("groupInfo");
                        if (canceler != null) {
                            canceler.cancel();
                            canceler = null;
                        }
                        init();
                    }
                }
            };
        return hUpdate;
    }

    public void onClick(View v) {
        UICore.hapticFeedback(v);
        int viewId = v.getId();
        if (viewId == R.id.groupinfo_btn_back) {
            finish();
        }
    }

    /**
     * Each row is a map whose "name" and "value" keys match the from-keys given to the
     * SimpleAdapter in init.
     */
    private void addItem(List<HashMap<String, Object>> myData, String name, String value) {
        HashMap<String, Object> entries = new HashMap<String, Object>();
        entries.put("name", name);
        entries.put("value", value);
        myData.add(entries);
    }

    @Override
    protected boolean onSysBackClick() {
        // System back takes the same route as the back bar, cancelling any pending toast before
        // finishing.
        backLis.onClick(null);
        return true;
    }
}
