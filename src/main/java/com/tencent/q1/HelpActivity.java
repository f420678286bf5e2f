/*
 * Shows the help menu as a list built from the LoginHelpList string array and acts on a tapped
 * item by its position. It can open the about page, start a manual update check, or open one of
 * two web pages. For the web items, the "ComeFrom" extra picks the route: from LoginActivity the
 * page opens in the system browser through ACTION_VIEW, otherwise inside the app through
 * UICore.gotoWeb.
 */
package com.tencent.q1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.URI;

public class HelpActivity extends QqActivity implements AdapterView.OnItemClickListener {
		
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the flag is already false while the base class's onCreate
    	// runs.
    	needCheckUICore = false;
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.help_activity_body, null);
        ListView bodyView = (ListView)view.findViewById(R.id.help_list);
        //for "no cosmetic defect cause of drawing asynchronously"
		bodyView.setCacheColorHint(0); 
        bodyView.setAdapter(new ArrayAdapter<String>(this, R.layout.qq_option_list_item_2, R.id.text_id, 
        		getResources().getStringArray(R.array.LoginHelpList)));
        bodyView.setOnItemClickListener(this);
        
        setContentView(generateQqAppContent(-1, null, -1, view,
        		-1, generateQqView_BackBar()));
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UICore.hapticFeedback(view);
		// May be null when the launching intent has no such extra; both web branches check for
		// null before comparing.
		String comeFrom = getIntent().getStringExtra("ComeFrom");
		Intent intent;
		
		switch(position) {
		case -1://使用帮助
            intent = new Intent(this, QqViewActivity.class);
            intent.putExtra("titleStr", getResources().getStringArray(R.array.LoginHelpList)[0]);
            intent.putExtra("bodyViewID", R.layout.help_view_layout);
            intent.putExtra("bodyStringID", R.string.help_text);
            startActivity(intent);
			break;
		case 0://关于
			intent = new Intent(this, QqViewActivityForPad.class);
			intent.putExtra("titleStr", getResources().getStringArray(R.array.LoginHelpList)[0]);
			intent.putExtra("bodyViewID", R.layout.about_view_layout);
			intent.putExtra("bodyStringID", 1);
			startActivity(intent);
			break;
		case 1://检查更新
			UICore.updateManager.manulCheckUpdate(this);
			break;
		case 2:
			String haoyouurl = "http://android.3g.qq.com/p?i_url=http%3A%2F%2Fwap.3g.qq.com%2Fg%2Fs%3Faid%3Dwapsupport%26fid%3D460";
			String urloriginal = haoyouurl;
			// generateWapUrl adds parameters to the address. Only the tail from "&g_q=" onward is
			// then escaped and appended to the unmodified original. So the result is original +
			// escape(tail), and anything generateWapUrl inserted before "&g_q=" is dropped.
			haoyouurl = Config.generateWapUrl(haoyouurl, 4, "");
			String urltoencode = haoyouurl.substring(haoyouurl.indexOf("&g_q="));
			String aftertoencode = URI.escapeString(urltoencode, true);
			haoyouurl = urloriginal + aftertoencode;
			// Only a launch from the login screen uses the system browser.
			if(comeFrom != null && comeFrom.equals("LoginActivity")){
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(haoyouurl));
				startActivity(i);
			}else{
				UICore.getInstance().gotoWeb(haoyouurl,this);
			}
			break;
		case 3:
			String complementurl = "http://lt.3g.qq.com/g/topic_list.jsp?forumId=2409";
			complementurl = Config.generateWapUrl(complementurl, 4, "");
			if(comeFrom != null && comeFrom.equals("LoginActivity")){
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(complementurl));
				startActivity(i);
			}else{
				UICore.getInstance().gotoWeb(complementurl,this);
			}
			break;
		default:
			break;
		}
	}
}
