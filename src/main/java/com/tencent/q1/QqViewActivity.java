/*
 * Builds a screen from intent extras, unless checkRestart reports a restart. The screen has a
 * title bar, a caller-supplied body view and a back bar. A nonzero title resource id overrides the
 * titleStr extra. A body id of 0 becomes View.NO_ID. When bodyStringID is 1, the body's
 * contentText view shows abouttext rendered as HTML.
 */
package com.tencent.q1;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QqViewActivity extends QqActivity {

	static final String abouttext="<h5>Mobile QQ HD 1.0(Android Pad)beta1 Build0201</h5>"+
	"<p align=\"right\">               示例公司 " +
	"版权所有<br>Copyright©2010 <br>Example All Rights Reserved </p>"+
	"<p>此版本适用于Android 1.5及1.5以上操作系统系列平板电脑，对于在其他操作系统平台的平板电脑上使用本软件，出现的任何问题，" +
	"示例公司不承担责任。</p>" +
	"<p>本软件的下载，安装和使用完全免费，示例公司不收取任何费用，下载使用过程中产生的GPRS数据流量费用，由运营商收取。</p>" +
	"<p>本软件的安装使用受《示例Mobile QQ软件许可服务协议》的约束。</p>" +
	"<p>客服电话：<br>000-55500000</p>";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!checkRestart(savedInstanceState)){

		Intent UseIntent=getIntent();
		// getInt yields 0 for a missing key, so a title id of 0 falls back to the plain titleStr
		// extra.
		int nTitleID=UseIntent.getExtras().getInt("title");
		String strTitle=UseIntent.getExtras().getString("titleStr");
		if(nTitleID!=0) strTitle=getResources().getString(nTitleID);
		View bodyView=(View)UseIntent.getExtras().get("bodyView");
		int bodyViewID=UseIntent.getExtras().getInt("bodyViewID");
		if(bodyViewID==0) bodyViewID=View.NO_ID;
		View parent=generateQqAppContent(
				ViewGroup.LayoutParams.FILL_PARENT,
				generateQqView_Title(strTitle),
				bodyViewID,bodyView,
				View.NO_ID,
				generateQqView_BackBar());
		// Looked up in the generated layout; the body view must contain contentText whenever
		// bodyStringID is 1.
		TextView mTextView=(TextView)parent.findViewById(R.id.contentText);
		if(UseIntent.getExtras().getInt("bodyStringID")==1)
			mTextView.setText(Html.fromHtml(abouttext));
		setContentView(parent);
        }
	}
}
