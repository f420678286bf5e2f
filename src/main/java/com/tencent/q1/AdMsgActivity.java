package com.tencent.q1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.struct.ADMsg;

/**
 * A system or ad message from the message box. When it carries a response (first of the extra
 * "url"), the OK button, labelled with the first of "button", carries out the ad (extra "ad").
 */
public class AdMsgActivity extends QqActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkRestart(savedInstanceState)) {
			return;
		}
		setContentView(R.layout.ad_msg);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		((TextView) findViewById(R.id.ad_msg_title)).setText(title);
		((TextView) findViewById(R.id.ad_msg_text_title)).setText(title);
		((TextView) findViewById(R.id.ad_msg_text_time)).setText(intent.getStringExtra("time"));
		((TextView) findViewById(R.id.ad_msg_text_context)).setText(intent.getStringExtra("body"));

		final ADMsg ad = ADParser.parseADs(intent.getStringExtra("ad"), false);
		String url = first(intent.getStringArrayExtra("url"));
		String label = first(intent.getStringArrayExtra("button"));
		Button ok = (Button) findViewById(R.id.ad_msg_ok);
		// The button is relabelled only when both a response and a label exist. Otherwise it keeps
		// the layout's text.
		if (url.length() > 0 && label.length() > 0) {
			ok.setText(label);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				// With no parsed ad, the button only closes the screen.
				if (ad != null) {
					ad.parseAction();
				}
				finish();
			}
		});
	}

	private static String first(String[] values) {
		// A null array, an empty array and a null first entry all give "".
		return values == null || values.length == 0 || values[0] == null ? "" : values[0];
	}
}
