/*
 * Shows one list of filter choices, picked by the "type" extra, and returns the tapped row's index
 * to the caller as the activity result code. The caller's current choice comes in as the "value"
 * extra and is preset as the result, so leaving without a tap hands it back unchanged.
 */
package com.tencent.q1.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;

public class ConditionItemActivity extends QqActivity implements AdapterView.OnItemClickListener {

    public final static String mArea[] = {"江苏","湖南","广东","四川","辽宁","湖北"
            ,"浙江","河南","河北","北京","吉林", "黑龙江","安徽","山东","福建"
            ,"重庆","上海","江西","陕西","天津","广西","内蒙","山西","贵州"
            ,"云南","香港","新疆","甘肃","海南","宁夏","青海","澳门","台湾","西藏"};

    public static final String[] mAge ={"<16", "16-22", "22-30", "30-40", ">40"};
    public static final String[] mGender ={"男", "女"};
    private static final String[] title = new String[]{"城市", "年龄", "性别"};
    /**
     * Indexed by the "type" extra in step with title, so type must be 0, 1 or 2: 0 gives the
     * region list, 1 the age ranges, 2 the two gender labels.
     */
    private static final String[][] item = new String[][]{mArea, mAge, mGender};
    private int type, value;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkRestart(savedInstanceState)) return;
        Intent i = getIntent();
        type = i.getIntExtra("type", 0);
        value = i.getIntExtra("value", 0);
        setResult(value);

        ListView body = new ListView(this);
        body.setAdapter(new ArrayAdapter<String>(this, R.layout.qq_option_list_item_1, android.R.id.text1, item[type]));
        body.setOnItemClickListener(this);
        setContentView(generateQqAppContent(
                -1, generateQqView_Title(title[type]),
                -1, body, -1, generateQqView_BackBar()));
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UICore.hapticFeedback(view);
        // The result code is the row index; for example with type 1, tapping "22-30" returns 2.
        setResult(position);
        finish();
    }
}
