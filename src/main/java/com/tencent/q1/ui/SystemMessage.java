/*
 * Shows the text passed in the "sysMsg" intent extra in the srvmsg layout, under a back bar. It
 * stops right after the parent setup when checkRestart reports a restart.
 */
package com.tencent.q1.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.q1.QqActivity;
import com.tencent.q1.R;

public class SystemMessage extends QqActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(checkRestart(savedInstanceState)){
			return;
		}
		String str= getIntent().getStringExtra("sysMsg");

		View body=getLayoutInflater().inflate(R.layout.srvmsg ,null);
		View view= generateQqAppContent(-1,null,-1,body,-1, generateQqView_BackBar());
		setContentView(view);
		TextView txt=(TextView) body.findViewById(R.id.srvmsg_txt);

		txt.setText(str);
	}

}
