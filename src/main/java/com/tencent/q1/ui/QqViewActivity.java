package com.tencent.q1.ui;

import android.os.Bundle;

import com.tencent.q1.QqActivity;

/**
 * A bare activity that adds no behaviour to QqActivity.
 */
public class QqViewActivity extends QqActivity {
    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
