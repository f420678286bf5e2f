/*
 * Shows a web page inside a WebView, with the shared bottom bar under it. The constructor inflates
 * the appview layout, enables JavaScript and sets its own WebViewClient. No page loads until
 * refresh is called, which loads one fixed address. The remaining lifecycle callbacks do nothing.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tencent.q1.R;
import com.tencent.qzone.view.component.ViewGroupBarFacade;

public class QZoneAppView extends QZoneBaseView {

  ViewGroup root;

  LayoutInflater inf;

  WebView webview;

  LinearLayout btnLayout;

  private ViewGroupBarFacade barFacade;

  /** 点击链接不弹出默认浏览器 */
  private WebViewClient client = new WebViewClient() {

    // Returns the base client's answer, so the decision is the default one for this WebView.
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      return super.shouldOverrideUrlLoading(view, url);
    }

  };

  /**
   * Creates a new instance of QZoneAppView.
   * 
   * @param c
   * @param handler
   */
  public QZoneAppView(Context c, Handler handler) {
    super(c, handler);
    inf = LayoutInflater.from(c);
    root = (ViewGroup) inf.inflate(R.layout.appview, null);
    webview = (WebView) root.findViewById(R.id.webview);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setWebViewClient(client);

    btnLayout = (LinearLayout) root.findViewById(R.id.LinearLayoutBottom);
    barFacade = QZoneUIUtil.createBottom(c, handler);
    // Clears whatever the layout placed in the bottom container, so the bar is its only child.
    btnLayout.removeAllViews();
    btnLayout.addView(barFacade.getViewInstance());
  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#getView() */
  @Override
  public ViewGroup getView() {

    return root;
  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#onDestroy() */
  @Override
  public void onDestroy() {

  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#onHanlderMessage(android.os.Message) */
  @Override
  public boolean onHanlderMessage(Message msg) {

    return false;
  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#onKeyDown(int) */
  @Override
  public boolean onKeyDown(int keycode) {

    // Returns false for every key, so no key event is consumed here.
    return false;
  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#onMenuRefresh() */
  @Override
  public void onMenuRefresh() {

  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#onOrientationChange(int, int) */
  @Override
  public void onOrientationChange(int w, int h) {

  }

  /* (non-Javadoc)
   * @see com.tencent.qzone.view.QZoneBaseView#refresh(android.os.Message) */
  @Override
  public String refresh(Message msg) {
    // The address is a fixed string; nothing passed in msg changes it.
    String s = "http://portal.example/p?i_url=http%3A%2F%2Fapps.example%2Fqzone_app%2Findex.jsp%3Fsid%3DYOUR_SESSION_ID%26appid%3DYOUR_APP_ID";

    webview.loadUrl(s);

    // Returns a fixed label, unlike QZoneAlbumView, whose refresh returns null.
    return "应用";
  }

}
