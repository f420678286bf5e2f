package com.tencent.q1;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import com.tencent.q1.data.NavigationPageListAdapter;

import org.w3c.dom.Element;

/**
 * The browser tab of the main screen: with no url the navigation page (raw/navigation), whose
 * items open their address in the tab; else the page of the tab intent's extra url
 * (MainActivity.EXTRA_URL), which MainActivity sets before switching to this tab.
 */
public class QQBrowserActivity extends QqActivity implements TabHost.OnTabChangeListener,
		ExpandableListView.OnChildClickListener
{
	private WebView webView;
	private ExpandableListView navigationList;
	private String loadedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a process restart the restore screen takes over, so nothing is built here.
		if (checkRestart(savedInstanceState))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);
		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another browser.
		webView.setWebViewClient(new WebViewClient());
		navigationList = (ExpandableListView) findViewById(R.id.navigationList);
		navigationList.setAdapter(new NavigationPageListAdapter(this));
		navigationList.setOnChildClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The url is read on each resume because MainActivity sets the extra before switching
		// tabs. Comparing with loadedUrl avoids reloading the same page.
		String url = getIntent().getStringExtra(MainActivity.EXTRA_URL);
		if (url != null && !url.equals(loadedUrl))
			open(url);
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		UICore.hapticFeedback(v);
		Element item = (Element) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		// Each navigation item is an XML element whose url attribute is the address.
		open(item.getAttribute("url"));
		return true;
	}

	private void open(String url) {
		loadedUrl = url;
		// Once a page opens, the navigation list is hidden; nothing in this class shows it again.
		navigationList.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().setBrowserHeader();
	}
}
