/*
 * Shows a fixed list of eight web apps and, when one is tapped, replaces the list with an embedded
 * WebView that loads that app's URL with the user's uin and sid appended. Two view modes share the
 * screen: the list with its bottom bar, and the browser with its back, forward, refresh and home
 * board. Item clicks, the home button and the back key switch between the modes by changing
 * visibility. The WebViewClient records started pages, runs a progress command, and clears WebView
 * history after the first page of each opened app. Bottom-bar buttons and the exit menu finish the
 * activity with a result code for the caller.
 */
package com.tencent.qzone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.view.QZoneUIUtil;
import com.tencent.qzone.view.component.ViewGroupBarFacade;

import java.util.ArrayList;

public class QZoneAppActivity extends QZoneBaseActivity {
	/**
	 * Static and shared by all instances; it is overwritten on every list click and holds the last
	 * URL built there.
	 */
	public static String url = null;
	public MainAdapter mainAdapter = null;
	LinearLayout btnLayout;
	LinearLayout webBtnLayout;
	ListView mainView;
	WebView webview;
	private ViewGroupBarFacade barFacade;
	private ImageView back;
	private ImageView forward;
	private ImageView refresh;
	private ImageView home;
	ArrayList<String> history = null;
	LayoutInflater inf;
	/**
	 * Set when an app is opened and cleared by onPageFinished, so that only the first finished
	 * page of each app triggers clearHistory.
	 */
	private boolean firstLoadUrl;

	/**
	 * Indexed by list position, in parallel with imgId and textId. All three arrays need at least
	 * itemCount entries, or getView and onItemClick index past their ends.
	 */
	public String[] itemUrl = { "http://app.example/qzone_app/index.jsp?appid=353",
								"http://app.example/qzone_app/index.jsp?appid=347",
								"http://app.example/qzone_app/index.jsp?appid=345",
								"http://pet.example/index.jsp?channel=qzone&amp;g_ut=1&amp;g_f=226",
								"http://app.example/love_qzone/love.jsp?",
								"http://blog.example/privblog/bloglist.jsp?",
								"http://blog.example/friend_article_list.jsp?",
								"http://blog.example/info_share/info_share_friend.jsp?dl=0&amp;offset=0&amp;type=share" };

	int[] imgId = {
			(R.drawable.farm),
			(R.drawable.carport),
			(R.drawable.friendshop),
			(R.drawable.phonepet),
			(R.drawable.loverszone),
			(R.drawable.personnalnote),
			(R.drawable.friendnote),
			(R.drawable.qqshare)};
	
	int[] textId = {
			(R.string.farm),
			(R.string.carport),
			(R.string.friendshop),
			(R.string.phonepet),
			(R.string.loverszone),
			(R.string.personnalnote),
			(R.string.friendnote),
			(R.string.qqshare)};
	
	/**
	 * Wraps the inflated appitem layout at full width and wrapped height, and exposes its icon and
	 * label for the adapter to fill.
	 */
	class AppItemView extends LinearLayout {

		LayoutInflater inf;
		public ImageView appIcon;
		public TextView appText;

		public AppItemView(Context context) {
			super(context);
			inf = LayoutInflater.from(context);
			ViewGroup view = (ViewGroup) inf.inflate(R.layout.appitem, null);
			appIcon = (ImageView) view.findViewById(R.id.ImageViewAppIcon);
			appText = (TextView) view.findViewById(R.id.TextViewAppname);
			addView(view, new LinearLayout.LayoutParams(-1, -2));
		}
	}

	public class MainAdapter extends BaseAdapter {
		/**
		 * Matches the eight entries in itemUrl, imgId and textId.
		 */
		public int itemCount = 8;

		public MainAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int pos) {
			// There is no backing data object, so the position itself is returned, boxed as an
			// Integer.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup g) {
			// Reuses a recycled row when one is given and only creates one when it is null. The
			// icon and text are rebound every time, so a recycled row never shows stale content.
			if (v == null) {
				v = new AppItemView(getApplicationContext());
			}
			((AppItemView) v).appIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(imgId[pos]));
			((AppItemView) v).appText.setText(getApplicationContext().getResources().getString(textId[pos]));
			return v;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos,
				long id) {
			url = null;
			// If the position is not below itemCount, url stays null.
			if ((pos) < mainAdapter.itemCount) {
				// Entries ending in "?" take the parameters directly. For example, position 4
				// becomes "...love.jsp?B_UID=<uin>&sid=<sid>". Position 0 already has an appid
				// query, so it gets "&B_UID=...".
				url = itemUrl[pos];
				// Append the user's id and session to the app URL
				if(url.endsWith("?"))
					url += "B_UID=" + QZoneCheckData.getInstance().getUin()+"&sid="+QZoneCheckData.getInstance().getSid();
				else
					url += "&B_UID=" + QZoneCheckData.getInstance().getUin()+"&sid="+QZoneCheckData.getInstance().getSid();
			}
			webview.setVisibility(View.VISIBLE);
			webBtnLayout.setVisibility(View.VISIBLE);
			mainView.setVisibility(View.GONE);
			btnLayout.setVisibility(View.GONE);
			// Marks the next finished page as the app's first one, so that onPageFinished can drop
			// the history left by a previously opened app.
			firstLoadUrl = true;

			// The buttons stay disabled until onPageFinished sets them from the WebView's history.
			back.setEnabled(false);
			forward.setEnabled(false);
			webview.loadUrl(url);
		}
	}

	private View.OnClickListener browserButtonOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == back) {
				webview.goBack();
			} else if (v == forward) {
				webview.goForward();
			} else if (v == refresh) {
				webview.reload();
			} else if (v == home) {
				// Replaces the current page with a one-space document before hiding the browser,
				// then restores list mode.
				webview.loadData(" ","","");
				webview.setVisibility(View.GONE);
				webBtnLayout.setVisibility(View.GONE);
				mainView.setVisibility(View.VISIBLE);
				btnLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	View.OnClickListener personCenter = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dismissProgress();
			// Dismisses any progress first, then hands result 717171 back to the caller.
			setResult(717171);
			finish();
		}
	};
	View.OnClickListener personHome = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dismissProgress();
			// Same as personCenter, but with result 727272.
			setResult(727272);
			finish();
		}
	};

	private WebViewClient webviewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// While the browser is hidden, this returns false and lets the WebView load the URL
			// itself.
			if (webview.getVisibility() == View.VISIBLE)
				return super.shouldOverrideUrlLoading(view, url);
			else
				return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Pages that start while the browser is hidden are not added to history, and no
			// progress command runs for them.
			if (webview.getVisibility() == View.VISIBLE) {
				history.add(url);
				(new QZonePrograssCMD(handler, true,
						getString(R.string.refresh_wating))).excute();
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			back.setEnabled(webview.canGoBack());
			forward.setEnabled(webview.canGoForward());
			// On the first finished page of an opened app, the WebView history is cleared and both
			// buttons are disabled. As a result, neither the back button nor the back key can step
			// into the previous app's pages. Once canGoBack is false there, the back key returns
			// to the list.
			if (firstLoadUrl) {
				firstLoadUrl = false;
				view.clearHistory();
				back.setEnabled(false);
				forward.setEnabled(false);
			}
		}

	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public boolean onActivityResultImpl(int requestCode, int resultCode, Intent data){
		// An exit result from a child activity is passed up the chain after the data is reset.
		// Every result is reported as handled.
		if (resultCode == QZoneContant.QZ_RESULT_EXIT_QZAPP) {
			dataReset();
			setResult(QZoneContant.QZ_RESULT_EXIT_QZAPP);
			finish();
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inf = LayoutInflater.from(c);
		setContentView(R.layout.appview);
		btnLayout = (LinearLayout) findViewById(R.id.LinearLayoutBottom);
		webBtnLayout = (LinearLayout) findViewById(R.id.board);

		// Bar slot 0 is wired to personCenter and slot 1 to personHome.
		barFacade = QZoneUIUtil.createBottom(c, handler);
		barFacade.addListener(0, personCenter);
		barFacade.addListener(1, personHome);
		btnLayout.removeAllViews();
		btnLayout.addView(barFacade.getViewInstance());
		

		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		// JavaScript is enabled so that the loaded app pages can run scripts.
		settings.setJavaScriptEnabled(true);
		webview.setWebViewClient(webviewClient);
		webview.setWebChromeClient(chromeClient);
		history = new ArrayList<String>();

		mainView = (ListView) findViewById(R.id.AppViewList);
		mainAdapter = new MainAdapter(this);
		mainView.setAdapter(mainAdapter);
		mainView.setOnItemClickListener(new ItemClickListener());

		setTitle(" 应用");

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(browserButtonOnClick);
		forward = (ImageView) findViewById(R.id.forward);
		forward.setOnClickListener(browserButtonOnClick);
		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(browserButtonOnClick);
		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(browserButtonOnClick);

		// The activity always starts in list mode with the browser hidden.
		webview.setVisibility(View.GONE);
		webBtnLayout.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		btnLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// In list mode, the back key opens the home screen and leaves this activity alive. In
		// browser mode, it steps back through web history and falls back to list mode when there
		// is no history. The key is always consumed, so super never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainView.getVisibility() == View.VISIBLE) {
				// Send the app to the background by showing the home screen
				Intent i = new Intent(Intent.ACTION_MAIN);
		         i.addCategory( Intent.CATEGORY_HOME );
		         startActivity(i);
			} else {
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					webview.loadData(" ","","");
					webview.setVisibility(View.GONE);
					webBtnLayout.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
					btnLayout.setVisibility(View.VISIBLE);
				}
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Menu id 13 asks for confirmation before exiting, 11 reloads the current page, and 12
		// switches account. Any other id is passed to super.
		switch (item.getItemId()) {
		case 13:
			AlertDialog.Builder thisDialog2;
			thisDialog2 = new AlertDialog.Builder(this);
			thisDialog2.setTitle("退出程序");
			thisDialog2.setIcon(R.drawable.tipsicon);
			thisDialog2.setMessage("你确定要退出程序吗?");

			thisDialog2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Confirming performs the same reset, exit result and finish as onActivityResultImpl
			// does for a child's exit result.
			thisDialog2.setNeutralButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dataReset();
							setResult(QZoneContant.QZ_RESULT_EXIT_QZAPP);
							finish();
						}
					});

			thisDialog2.create().show();
			break;
		case 11:
			webview.reload();
			break;
		case 12:
			UICore.getInstance().switchAccout();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
