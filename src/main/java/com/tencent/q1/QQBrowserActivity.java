package com.tencent.q1;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

/**
 * The browser tab of the main screen: shows the page of the tab intent's extra url
 * (MainActivity.EXTRA_URL), which MainActivity sets before switching to this tab.
 */
public class QQBrowserActivity extends QqActivity implements TabHost.OnTabChangeListener
{
	private WebView webView;
	private String loadedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkRestart(savedInstanceState))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = getIntent().getStringExtra(MainActivity.EXTRA_URL);
		if (url != null && !url.equals(loadedUrl)) {
			loadedUrl = url;
			webView.loadUrl(url);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().setBrowserHeader();
	}
}
