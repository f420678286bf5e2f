package com.tencent.q1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one system or ad message from the message box: title, time and text. When the message
 * carries a link (extra "url"), the OK button is labelled with the extra "button" and opens the
 * link in the app's browser; otherwise it closes the page. "url" and "button" may each be a
 * String or a String[] (the first entry is used).
 */
public class AdMsgActivity extends QqActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkRestart(savedInstanceState)) {
			return;
		}
		setContentView(R.layout.ad_msg);
		Bundle extras = getIntent().getExtras();
		String title = first(extras, "title");
		((TextView) findViewById(R.id.ad_msg_title)).setText(title);
		((TextView) findViewById(R.id.ad_msg_text_title)).setText(title);
		((TextView) findViewById(R.id.ad_msg_text_time)).setText(first(extras, "time"));
		((TextView) findViewById(R.id.ad_msg_text_context)).setText(first(extras, "body"));

		final String url = first(extras, "url");
		String label = first(extras, "button");
		Button ok = (Button) findViewById(R.id.ad_msg_ok);
		if (url.length() > 0 && label.length() > 0) {
			ok.setText(label);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				if (url.length() > 0) {
					UICore.getInstance().gotoWeb(url, AdMsgActivity.this);
				}
				finish();
			}
		});
	}

	/** The extra as text: a String, or the first entry of a String[]; "" when absent. */
	private static String first(Bundle extras, String key) {
		Object value = extras == null ? null : extras.get(key);
		if (value instanceof String[]) {
			value = ((String[]) value).length > 0 ? ((String[]) value)[0] : null;
		}
		return value == null ? "" : value.toString();
	}
}
